/*
 * Text view that sets a typeface loaded from a bundled font asset whenever it is inflated from a
 * layout with attributes; the asset is loaded at most once per view and then reused.
 */
package com.jalvatro.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalvatro.R;

/**
 * An extension of TextView that always uses the bundled UnibetPro font.
 * The font attribute is read from the layout but not applied.
 */

public class UnitBetProCustomTextView extends AppCompatTextView {
    private static final String TAG = "TextView";
    /**
     * Null until the first successful load, then cached for this view.
     */
    private Typeface typeface;

    public UnitBetProCustomTextView(Context context) {
        super(context);
    }

    public UnitBetProCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public UnitBetProCustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // Reads index 0 of the styleable array; the TypedArray is recycled only after its value
        // has been passed on.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.app);
        String customFont = typedArray.getString(0);
        setCustomFont(context, customFont);
        typedArray.recycle();
    }

    private boolean setCustomFont(Context context, String asset) {
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "UnibetPro.ttf");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
