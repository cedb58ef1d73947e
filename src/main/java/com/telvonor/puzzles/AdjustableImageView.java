/*
 * Measures an image view so that, when bounds adjustment is on and the parent fixes only one side
 * exactly, the other side follows the drawable's aspect ratio. The flag passed to
 * setAdjustViewBounds is mirrored in a field so onMeasure can read it. hasDelayingParent decides
 * whether the computed side may exceed the parent's size limit, as it may inside a scrolling
 * container.
 */
package com.telvonor.puzzles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {
    /**
     * Stays false until setAdjustViewBounds is called, and while false the stock measurement
     * always runs.
     */
    boolean adjustBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustBounds) {
        this.adjustBounds = adjustBounds;
        super.setAdjustViewBounds(adjustBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d==null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (adjustBounds) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();

            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize  = View.MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode  = MeasureSpec.getMode(widthMeasureSpec);

            int w, h;

            // Example: an exact height of 300 with a 200x100 drawable gives w = 300*200/100 = 600.
            // With an at-most width of 400 and no delaying ancestor, the view measures 400x300.
            // Inside one, it stays 600x300.
            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY)
            {
                // Fixed Height, variable width
                w = heightSize * dw/dh;

                if (hasDelayingParent()) {
                    setMeasuredDimension(w, heightSize);
                } else {
                    setMeasuredDimension(Math.min(w, widthSize), heightSize);
                }
            }
            else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY)
            {
                // Variable height, fixed width
                h = widthSize * dh/dw;

                // Inside a scrolling ancestor, the height taken from the ratio is kept even when
                // it passes the height limit, so the content can scroll.
                if (hasDelayingParent()) {
                    setMeasuredDimension(widthSize, h);
                } else {
                    setMeasuredDimension(widthSize, Math.min(h, heightSize));
                }
            }
            else    // Both are either fixed OR scroll/unbound
            {
                // Runs when both sides are exact or neither is, leaving the drawable ratio out of
                // the measurement.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean hasDelayingParent()
    {
        ViewParent parent = getParent();

        // Climbs the ancestors until one delays child pressed state, or until a parent that is not
        // a ViewGroup, such as the view root, ends the walk.
        while (parent!=null && parent instanceof ViewGroup)
        {
            ViewGroup pp = (ViewGroup) parent;

            // This will be the case with ScrollView & HorizontalScrollView

            if (pp.shouldDelayChildPressedState()) {
                return true;
            }
            else parent = parent.getParent();
        }

        return false;
    }
}
