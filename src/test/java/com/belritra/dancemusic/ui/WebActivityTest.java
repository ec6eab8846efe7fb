/*
 * Launches WebActivity with a title and a link as extras. It checks that the header shows the
 * title, that the WebView was asked to load the link and that the back control finishes the
 * activity.
 */
package com.belritra.dancemusic.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belritra.dancemusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheTitleLoadsTheLinkAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("HeadetTitle", "Instagram")
                .putExtra("LinkURL", "https://www.instagram.com/belritra.example");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("Instagram", ((TextView) activity.findViewById(R.id.textViewFHTitleWeb)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webview_url_load);
        // Robolectric's WebView shadow only records the URL handed to loadUrl and fetches nothing,
        // so this checks the request, not a loaded page.
        assertEquals("https://www.instagram.com/belritra.example", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.linearLayoutFHBackWeb).performClick();
        assertTrue(activity.isFinishing());
    }
}
