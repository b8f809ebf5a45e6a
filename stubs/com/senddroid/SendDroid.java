// Stand-in for the SendDroid ad SDK: it only logs the key it was given.
package com.senddroid;

import android.content.Context;
import android.util.Log;

public class SendDroid {
    public SendDroid(Context context, String key, String packageName, boolean start) {
        Log.i("SendDroid", "start " + key);
    }
}
