/*
 * Callbacks for forecast rows: a press with its position, and a change of selection.
 */
package com.garvedor.vlanew.weather;

import android.view.View;

public interface ForecastItemListener {
    void onItemPressed(View view, int position);

    void onItemSelected(View view, boolean isSelected);
}
