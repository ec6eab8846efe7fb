/*
 * A text view that can load its typeface from an asset file named in XML, and that lets a pending
 * click be dropped. A touch goes to the movement method first, so spans can react, and then to the
 * normal handler while a flag is raised. Code that runs during that normal handling can check the
 * flag to tell a view click from a span click. Click listeners are wrapped so that one click can
 * be swallowed after preventNextClick.
 */
package com.belritra.dancemusic.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belritra.dancemusic.R;

public class TextViewPlus extends AppCompatTextView implements View.OnClickListener {
    private static final String TAG = "TextView";

    private View.OnClickListener clickListener;

    private boolean ignoreSpannableClick;
    private boolean preventClick;

    /**
     * Built without attributes, so no custom font is applied here.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // Index 0 is the first attribute in the TextViewPlus styleable, read as the asset path of
        // the font.
        String customFont = ta.getString(0);
        setCustomFont(ctx, customFont);
        ta.recycle();
    }

    /**
     * Returns true only when the asset loads and is applied. Any exception is logged and gives
     * false, and the view keeps its current typeface.
     */
    public boolean setCustomFont(final Context ctx, final String asset) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (final Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(typeface);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMovementMethod() != null) {
            // When a movement method is set, the text must be Spannable for this cast to succeed.
            getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
        }

        // The flag is true only for the length of the super call, so ignoreSpannableClick()
        // reports true only while that normal touch handling runs.
        ignoreSpannableClick = true;
        boolean consume = super.onTouchEvent(event);
        ignoreSpannableClick = false;

        return consume;
    }

    public boolean ignoreSpannableClick() {
        return ignoreSpannableClick;
    }

    /**
     * One-shot: the next onClick clears the flag and skips the listener, and later clicks reach it
     * again.
     */
    public void preventNextClick() {
        preventClick = true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The caller's listener is kept and the view registers itself, so every click passes
        // through onClick below.
        this.clickListener = l;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (preventClick) {
            preventClick = false;
        } else if (clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
