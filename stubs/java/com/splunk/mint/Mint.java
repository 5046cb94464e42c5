package com.splunk.mint;

import android.app.Application;

/**
 * Stand-in for the crash-report service's client, which no registry here serves. The app only
 * reports to that service, so starting a session here records nothing and sends nothing.
 */
public class Mint {
    public static void initAndStartSession(Application application, String apiKey) {
    }
}
