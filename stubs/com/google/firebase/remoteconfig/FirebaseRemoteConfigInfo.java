// Stand-in for Firebase Remote Config (not served by any registry here): what the client holds.
package com.google.firebase.remoteconfig;

/**
 * Only the settings are held here; the real info also reports the last fetch time and status.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
