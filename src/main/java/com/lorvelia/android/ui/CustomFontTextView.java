package com.lorvelia.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvelia.android.util.AppLanguage;

/**
 * TextView that draws with the app's bundled font for the current language. A bold text style
 * (android:textStyle="bold") takes the bold font; any other style takes the medium one.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        // Runs after super, so any textStyle from the attributes is already set.
        applyFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The typeface here already reflects the textStyle attribute, which decides bold or
        // medium.
        Typeface current = getTypeface();
        AppLanguage.FONT_STYLE style = (current != null && current.isBold())
                ? AppLanguage.FONT_STYLE.BOLD : AppLanguage.FONT_STYLE.MEDIUM;
        // getTypeFace returns null when the font file cannot be read; the default font then
        // stays.
        Typeface tf = AppLanguage.getTypeFace(context, AppLanguage.getFontName(style));
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
