// Stand-in for Google Play services' Api token (the Play services app is absent here).
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the real Api<O>, which is typed by its options.
 */
public final class Api {
}
