/*
 * Fills an ad container with one text label from the ad_label string; adId is used only as the
 * label's content description.
 */
package com.garvedor.vlanew.utils;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvedor.vlanew.R;

/**
 * Ad stand-in: there is no ad SDK, so an ad slot shows a plain "Ad" label.
 */
public class ViewUtils {
    public static void loadAd(LinearLayout container, String adId) {
        // Clearing first means that repeated loads leave exactly one label in the container.
        container.removeAllViews();
        TextView label = new TextView(container.getContext());
        label.setText(R.string.ad_label);
        label.setContentDescription(adId);
        container.addView(label);
    }
}
