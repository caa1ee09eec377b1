/*
 * Logs each broadcast it receives, passes the intent unchanged to
 * MyIntentService.runIntentInService, and then sets the broadcast result to RESULT_OK with no data
 * or extras.
 */
package com.calvaren.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MY BROADCAST RECEIVER";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(TAG,"RECEIVE MESSAEGE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        MyIntentService.runIntentInService(context, intent);

        setResult(Activity.RESULT_OK, null, null);
    }
}
