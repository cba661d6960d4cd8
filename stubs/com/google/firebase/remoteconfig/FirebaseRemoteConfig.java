// Stand-in for Firebase Remote Config: there is no server, so the fetch fails and the values are
// the defaults read from the XML resource given to setDefaultsAsync.
package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

/**
 * Defaults load only when a listener joins the fetchAndActivate task, not on setDefaultsAsync as
 * in Firebase; getBoolean accepts only "true", where Firebase also takes values like "1" or "yes";
 * a non-numeric long throws instead of giving 0.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private int defaultsResId;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(int xmlResId) {
        defaultsResId = xmlResId;
    }

    // The defaults are read when the listener is added.
    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>() {
            @Override
            public Task<Boolean> addOnCompleteListener(Activity activity, OnCompleteListener<Boolean> listener) {
                readDefaults(activity);
                return super.addOnCompleteListener(activity, listener);
            }
        };
    }

    private void readDefaults(Activity activity) {
        try {
            XmlResourceParser parser = activity.getResources().getXml(defaultsResId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.END_TAG) {
                    tag = null;
                } else if (event == XmlResourceParser.TEXT && tag != null) {
                    if (tag.equals("key")) key = parser.getText().trim();
                    else if (tag.equals("value")) values.put(key, parser.getText().trim());
                }
            }
            parser.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public long getLong(String key) {
        String value = values.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
