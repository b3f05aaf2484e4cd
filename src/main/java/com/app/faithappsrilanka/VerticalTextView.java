/*
 * Draws a TextView turned a quarter turn: it measures with the size specs swapped, swaps width and
 * height in setFrame, and rotates the canvas in draw. Bottom vertical gravity makes the text read
 * bottom-to-top (rotate -90); any other gravity reads top-to-bottom (rotate 90).
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        // Bottom gravity is used only as the direction flag and is replaced by top, keeping the
        // horizontal bits, so the text lines up with the start of the rotated line.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text measured as 200 wide by 40 tall under swapped specs is reported as 40 wide by 200
        // tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The top-left corner is kept but the sides swap: a parent frame of (0,0,40,200) is stored
        // as (0,0,200,40), so the text lays out in its unrotated size.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }
        // REPLACE sets the clip to the unrotated bounds, so rotated text is not cut off by the
        // parent's clip.
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        super.draw(canvas);
    }
}
