// Stand-in for the Google Play services Task: it is complete and unsuccessful; the listener is
// called directly.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return false;
    }
}
