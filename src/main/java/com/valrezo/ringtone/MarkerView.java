/*
 * Focusable image marker that turns touch and D-pad input into callbacks on a MarkerListener,
 * which does all the moving. Touches report raw X positions relative to the screen. Held left or
 * right keys report a nudge amount that grows with the number of key-down events and resets on
 * key-up.
 */
package com.valrezo.ringtone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {

   private MarkerListener listener;
   private int keyCount;

   public MarkerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setFocusable(true);
      
      keyCount = 0;
      listener = null;
   }
   
   public void setListener(MarkerListener l) {
      listener = l;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Down takes focus before reporting the press. Every touch returns true, so the move and up
      // events of the gesture keep arriving. These calls do not check the listener, so it must be
      // set before the first touch.
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN: {
            requestFocus();
            listener.onMarkerPressed(event.getRawX());
            break;
         }
         case MotionEvent.ACTION_MOVE:
            listener.onMarkerDragged(this, event.getRawX());
            break;
         case MotionEvent.ACTION_UP:
            listener.onMarkerReleased(this);
            break;
         default:
      }

      return true; // We handled the event
   }

   @Override
   protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      // The listener hears only of focus gains, and before the default handling runs.
      if (gainFocus && listener != null) {
         listener.onMarkerFocused(this);
      }

      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

   @Override
   protected void onDraw(Canvas c) {
      super.onDraw(c);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      keyCount++;
      // Integer division makes the nudge grow slowly with repeats: keyCount 1 gives sqrt(1)=1, 6
      // gives sqrt(4)=2 and 16 gives sqrt(9)=3.
      int nudgeAmount = (int) Math.sqrt((keyCount / 2) + 1);

      if (listener != null) {
         if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            listener.onMarkerNudgedLeft(this, nudgeAmount);
            return true;
         }
         if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener.onMarkerNudgedRight(this, nudgeAmount);
            return true;
         }
         // Centre is consumed without a callback when a listener is set. Other keys, or any key
         // when there is no listener, go to the default handling.
         if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // reset the amount to actually nudge
      keyCount = 0;
      // Key-up of any key notifies the listener after the repeat count is cleared.
      if (listener != null) {
         listener.onMarkerKeyReleased();
      }
      return super.onKeyUp(keyCode, event);
   }
   
   public interface MarkerListener
   {
      public void onMarkerReleased(MarkerView marker);

      public void onMarkerDragged(MarkerView marker, float x);

      public void onMarkerNudgedLeft(MarkerView marker, int count);

      public void onMarkerFocused(MarkerView marker);

      public void onMarkerNudgedRight(MarkerView marker, int count);

      public void onMarkerPressed(float rawX);

      public void onMarkerKeyReleased();
   }
}
