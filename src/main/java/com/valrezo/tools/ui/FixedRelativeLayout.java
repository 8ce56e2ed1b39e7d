/*
 * A RelativeLayout that remembers its most recent width and height each time its size changes. It
 * also holds a key-event listener set from outside. Key and touch handling pass straight to the
 * base class.
 */
package com.valrezo.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FixedRelativeLayout extends RelativeLayout {
    /**
     * Both stay zero until the first onSizeChanged call after layout.
     */
    int width = 0;
    int height = 0;
    private DispatchKeyEventListener dispatchKeyEventListener;

    public FixedRelativeLayout(Context context) {
        super(context);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener listener) {
        dispatchKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recorded after the base call, so they always match the latest size the framework
        // delivered.
        width = w;
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Declares no methods, so any implementation just marks an object as a listener.
     */
    public interface DispatchKeyEventListener {
    }
}
