/*
 * ScrollView that reports each scroll change to its Callbacks.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Forwards each scroll change to at most one registered Callbacks object, which receives no
 * offsets and must read the scroll position itself.
 */
public class ObservableScrollView extends ScrollView {

    public interface Callbacks {
        void onScrollChanged();
    }

    private Callbacks callbacks;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held: a new call replaces it, and null stops the reports.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs first, so the view has already moved when the
        // callback fires.
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged();
        }
    }
}
