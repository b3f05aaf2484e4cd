/*
 * TextView that paints a filled circle behind its text. The colour comes from the first
 * CircularTextView styled attribute, defaulting to #0099cc, or from setCircleColor at runtime.
 */
package com.app.faithappsrilanka.wcviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.app.faithappsrilanka.R;

public class CircularTextView extends AppCompatTextView {
    private int circleColor;
    private Paint circlePaint;
    /**
     * Without attributes circleColor stays 0, a fully transparent colour, until setCircleColor is
     * called.
     */
    public CircularTextView(Context context) {
        super(context);
        circlePaint = new Paint();
    }

    public CircularTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a=context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircularTextView,
                0, 0);

        try {

            // Index 0 is the first attribute declared in the CircularTextView styleable.
            circleColor=a.getColor(0,Color.parseColor("#0099cc"));
        } finally {
            a.recycle();
        }
        circlePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getMeasuredWidth() / 2;
        int y = getMeasuredHeight() / 2;
        // Radius is half the smaller side minus 10 px; a 200x120 view gives centre (100, 60) and
        // radius 50.
        int radius = x > y ? y - 10 : x - 10;

        circlePaint.setColor(circleColor);

        // Drawn before super.onDraw so the text is painted on top of the circle.
        canvas.drawCircle(x, y, radius, circlePaint);
           super.onDraw(canvas);
    }


    public void setCircleColor(int color) {
        circleColor = color;
        // invalidate triggers a redraw with the new colour.
        invalidate();
        requestLayout();
    }
}
