/*
 * A button that uses the bundled game font, black text and the game button background, whichever
 * constructor builds it.
 */
package com.telvonor.puzzles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class GameButton extends AppCompatButton {
    /**
     * Shared by every instance and read from assets only on first use, so later buttons reuse the
     * same Typeface object.
     */
    private static Typeface typeface;

    public GameButton(Context context) {
        super(context);
        setTypeFace(context);
        setBackgroundResource(R.drawable.game_button);
    }

    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
        setBackgroundResource(R.drawable.game_button);
    }

    public GameButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
        setBackgroundResource(R.drawable.game_button);
    }

    private void setTypeFace(Context context) {
        if ( typeface == null ) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ff.ttf");
        }
        setTypeface(typeface);
        setTextColor(Color.BLACK);
    }
}
