/*
 * Receives clicks on lock screen buttons, with the clicked view and true.
 */
package com.garvedor.vlanew.adapter;

import android.view.View;

public interface ScreenActionListener {
    void handleViewClick(View view, boolean b);
}
