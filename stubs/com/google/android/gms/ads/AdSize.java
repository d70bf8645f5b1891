package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size (play-services-ads is not served here).
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
