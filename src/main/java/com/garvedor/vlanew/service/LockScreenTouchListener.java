/*
 * Consumes every touch by returning true, so the view's own touch handling never runs.
 */
package com.garvedor.vlanew.service;

import android.view.MotionEvent;
import android.view.View;

class LockScreenTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
