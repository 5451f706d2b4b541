/*
 * Extends StateListDrawable with setters that each add one state rule. A StateListDrawable uses
 * the first rule that matches, so the order of calls decides which drawable wins.
 */
package com.norrivan;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class MultiStateDrawable extends StateListDrawable {
    public void setPressedState(Drawable pressedState) {
        addState(new int[]{android.R.attr.state_pressed}, pressedState);
    }

    public void setFocusedState(Drawable focusedState) {
        addState(new int[]{android.R.attr.state_focused}, focusedState);
    }

    public void setNormalState(Drawable normalState) {
        addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, normalState);
    }
}
