/*
 * Puts a view's animatable properties back to rest: full alpha, unit scale, zero translation and
 * rotation, and a pivot at its centre. It also sets the interpolator on its ViewCompat animator to
 * null.
 */
package com.app.faithappsrilanka;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewHelper {

    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view, 0f);
        ViewCompat.setRotationY(view, 0f);
        ViewCompat.setRotationX(view, 0);
        // Integer division puts the pivot at half the measured size, rounded down, e.g. 101 pixels
        // gives 50; before the first measure this is 0.
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null);
    }
}
