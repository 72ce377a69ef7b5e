/*
 * Re-applies the ProgressBar attributes from the layout and the default style after the platform
 * constructor has built the bar. These cover range and progress values, drawables, interpolator
 * and indeterminate mode, and on Android Q and later the size limits. Each value is applied only
 * when its attribute is present, so anything not given keeps the platform's setting.
 */
package com.adobe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.adobe.dps.contentviewer.R;

/**
 * The viewer's progress bar. Its default style comes from the theme attribute progressBarStyle,
 * and the app's own ProgressBar attributes (max, progress, drawables, sizes...) may be given in
 * layouts; each one given is applied over the platform's.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        // Inflated bars come through here, and a theme can restyle all of them through the theme
        // attribute.
        this(context, attrs, R.attr.progressBarStyle);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after super so the setters act on a fully built bar, overriding what the platform
        // read from the same attributes.
        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyle, 0);
        try {
            // Max is set before progress so progress is clamped against the new range. For
            // example, max=200 with progress=150 keeps 150, while the reverse order under the
            // default max of 100 would clamp it to 100.
            if (a.hasValue(R.styleable.ProgressBar_max)) {
                setMax(a.getInt(R.styleable.ProgressBar_max, getMax()));
            }
            if (a.hasValue(R.styleable.ProgressBar_progress)) {
                setProgress(a.getInt(R.styleable.ProgressBar_progress, getProgress()));
            }
            if (a.hasValue(R.styleable.ProgressBar_secondaryProgress)) {
                setSecondaryProgress(a.getInt(R.styleable.ProgressBar_secondaryProgress, getSecondaryProgress()));
            }
            Drawable progressDrawable = a.getDrawable(R.styleable.ProgressBar_progressDrawable);
            if (progressDrawable != null) {
                setProgressDrawable(progressDrawable);
            }
            Drawable indeterminateDrawable = a.getDrawable(R.styleable.ProgressBar_indeterminateDrawable);
            if (indeterminateDrawable != null) {
                setIndeterminateDrawable(indeterminateDrawable);
            }
            // A resource id of 0 means the attribute is absent, so the platform's interpolator is
            // replaced only when one is named.
            int interpolator = a.getResourceId(R.styleable.ProgressBar_interpolator, 0);
            if (interpolator != 0) {
                setInterpolator(context, interpolator);
            }
            // indeterminateOnly implies indeterminate.
            if (a.getBoolean(R.styleable.ProgressBar_indeterminateOnly, false)) {
                setIndeterminate(true);
            } else if (a.hasValue(R.styleable.ProgressBar_indeterminate)) {
                setIndeterminate(a.getBoolean(R.styleable.ProgressBar_indeterminate, isIndeterminate()));
            }
            // setMinWidth, setMaxWidth, setMinHeight and setMaxHeight exist only from API 29, so
            // older devices keep the platform's size limits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (a.hasValue(R.styleable.ProgressBar_minWidth)) {
                    setMinWidth(a.getDimensionPixelSize(R.styleable.ProgressBar_minWidth, getMinWidth()));
                }
                if (a.hasValue(R.styleable.ProgressBar_maxWidth)) {
                    setMaxWidth(a.getDimensionPixelSize(R.styleable.ProgressBar_maxWidth, getMaxWidth()));
                }
                if (a.hasValue(R.styleable.ProgressBar_minHeight)) {
                    setMinHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_minHeight, getMinHeight()));
                }
                if (a.hasValue(R.styleable.ProgressBar_maxHeight)) {
                    setMaxHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_maxHeight, getMaxHeight()));
                }
            }
        } finally {
            // The finally block returns the TypedArray even when a setter throws.
            a.recycle();
        }
    }
}
