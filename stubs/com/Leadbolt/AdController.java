// Stand-in for the LeadBolt ad SDK: it only logs the key it was given.
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {
    private final String key;

    public AdController(Context context, String key) {
        this.key = key;
    }

    public void loadNotification() {
        Log.i("AdController", "loadNotification " + key);
    }
}
