package com.google.firebase.crashlytics;

/**
 * Stand-in for the crash-reporting client of the Firebase SDK, which is not published on the
 * Maven repositories this build can reach. It only keeps the collection switch; no report is
 * ever collected or sent.
 */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // This stub keeps the switch in memory only, unlike Firebase, which keeps it across app
        // restarts.
        collectionEnabled = enabled;
    }
}
