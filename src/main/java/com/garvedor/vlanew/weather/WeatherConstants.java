/*
 * Static switches and the ad unit names passed as adId to the WeatherUtils ad loaders. They are
 * not final, so any code can change them at run time.
 */
package com.garvedor.vlanew.weather;

/**
 * Ad switches and ad unit names; the units are served by the ad stand-in (ViewUtils.loadAd).
 */
public class WeatherConstants {
    public static boolean showAdsTwo = true;
    public static boolean showNativeHomePage = true;
    public static String bannerAdId = "banner";
    public static String nativeHomeAdId = "native_home";
    public static String nativeAdId = "native";
    public static String nativeBottomAdId = "native_bottom";
}
