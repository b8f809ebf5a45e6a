// Stand-in for the Airpush ad SDK: it only logs the key it was given.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {
    public Airpush(Context context, String appId, String apiKey, boolean test, boolean push, boolean icon) {
        Log.i("Airpush", "start " + appId);
    }
}
