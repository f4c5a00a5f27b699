// Stand-in for Google Play services' ConnectionResult (the Play services app is absent here).
package com.google.android.gms.common;

/**
 * Empty here, unlike the real class, which carries an error code and a resolution.
 */
public class ConnectionResult {
}
