/*
 * A text view that loads the bundled font from assets and applies it in each of its constructors.
 */
package com.telvonor.puzzles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class fontText extends AppCompatTextView {

    public fontText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    public fontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public fontText(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {
        // Unlike the button class, it reads the font from assets again for every instance rather
        // than caching it.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ff.ttf");
        setTypeface(myTypeface);
    }
}
