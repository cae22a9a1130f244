// Stand-in for the Firebase Remote Config client: values held by the stand-in, empty until a test plays the server's.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static Map<String, String> serverValues = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    /** Plays the server: the values the next fetchAndActivate brings in. */
    public static void setServerValues(Map<String, String> values) {
        serverValues = new HashMap<>(values);
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Accepted; the stand-in's fetch is never held back by the minimum interval. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Makes the server's values active; true when that changed them. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(serverValues);
        active = new HashMap<>(serverValues);
        return Tasks.forResult(changed);
    }

    /** The active value, or "" for an unknown key. */
    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
