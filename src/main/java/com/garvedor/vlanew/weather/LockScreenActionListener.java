/*
 * Actions a lock-screen view hands to its host; each implementer decides what they do.
 */
package com.garvedor.vlanew.weather;

public interface LockScreenActionListener {
    void openApp();

    void dismiss();

    void disallowPagerIntercept();
}
