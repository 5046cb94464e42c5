/*
 * Holds app-wide constants: the key name "app_config" and the HAS_LOTS flag, which is fixed at
 * true.
 */
package com.ralvovan.synecticswmslite.others;

public class AppConstants {
    public static final String APP_CONFIG_KEY = "app_config";
    public static final boolean HAS_LOTS = true;
}
