/*
 * GestureDetector that carries an extra integer index, which callers set and read back. Gesture
 * handling itself is left to the superclass.
 */
package com.belderen.components;

import android.content.Context;
import android.view.GestureDetector;

public class DialerGestureDetector extends GestureDetector {
    protected int index;

    public DialerGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public void setCurrIndex(int index) {
        this.index = index;
    }

    public int getCurrIndex() {
        return index;
    }
}
