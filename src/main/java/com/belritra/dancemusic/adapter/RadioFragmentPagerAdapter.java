/*
 * Supplies a two-page pager: position 1 builds a new share fragment and every other position
 * builds a new player fragment, and each new instance is also stored in the matching field.
 */
package com.belritra.dancemusic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belritra.dancemusic.fragments.PlayeExoplayerFragment;
import com.belritra.dancemusic.fragments.ShareFragment;

public class RadioFragmentPagerAdapter extends FragmentPagerAdapter {
    private PlayeExoplayerFragment mPlayerFragment;
    private ShareFragment mShareFragment;

    public RadioFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 1:
                return mShareFragment = ShareFragment.newInstance();
            // Position 0 lands here, and so would any position outside the count of 2 returned
            // below.
            default:
                return mPlayerFragment = PlayeExoplayerFragment.newInstance();
        }
    }
    @Override
    public int getCount() {
        return 2;
    }
}
