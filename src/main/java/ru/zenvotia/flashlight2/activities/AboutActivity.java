/*
 * Shows the about screen and fills its version label with the localized "version" string followed
 * by a fixed code and name. Views are found once through a lazily built id-to-view cache and
 * reused after that. Pausing turns off the exit transition animation.
 */
package ru.zenvotia.flashlight2.activities;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import ru.zenvotia.flashlight2.Logger;
import ru.zenvotia.flashlight2.R;
import ru.zenvotia.flashlight2.ResourceIds;
import ru.zenvotia.flashlight2.views.MyTextView;

public final class AboutActivity extends BaseActivity {
    private HashMap viewCache;

    /**
     * Calls findViewById only when the cache has no entry for id. A null result is stored as well,
     * but get then returns null, so the same id is looked up again on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String verName = "";
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        String verCode;
        try {
            verCode = String.valueOf(120);
            verName = "1.20";
        } catch (Exception e) {
            verCode = "";
            Logger.error(e.getMessage());
        }
        // With the try block completing, the label reads the resource text, then " 120 1.20".
        String versionText = getApplicationContext().getString(R.string.version) + " " + verCode + " " + verName;
        ((MyTextView) getCachedView(ResourceIds.versionTV)).setText(versionText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations makes the transition run without animation.
        overridePendingTransition(0, 0);
    }
}
