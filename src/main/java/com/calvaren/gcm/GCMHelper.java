/*
 * Registers and unregisters the device with GCM and with the app's server, starting from the
 * registration id that GCMRegistrar has stored. registerGCM asks GCMRegistrar to register when no
 * id is stored. Otherwise it shows a toast if the server already knows the id, or sends the id to
 * the server in a background task. unregisterGCM acts only when both registrations exist. Each
 * background task is kept in a field so onDestroy can cancel it, and the task clears that field
 * when it completes normally.
 */
package com.calvaren.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

public class GCMHelper {
    private AsyncTask<Void, Void, Void> mRegisterTask;
    private AsyncTask<Void, Void, Void> mUnregisterTask;
    private Context mContext;


    public GCMHelper(Context context){

        mContext = context;
    }

    public void registerGCM() {

        final String regId = GCMRegistrar.getRegistrationId(mContext);
        // An empty string from getRegistrationId means no id is stored yet, so registration starts
        // from scratch instead of contacting the server.
        if (regId.equals("")) {
            // Not registered on GCM yet.
            GCMRegistrar.register(mContext, CommonUtilities.SENDER_ID);
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(mContext)) {
                // Skips registration.
                Toast.makeText(mContext, "Jeste\u010f\u017c\u02dd ju\u010f\u017c\u02dd zarejestrowany", Toast.LENGTH_SHORT).show();
            } else {
                // Try to register again, but not on the UI thread.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // An IOException from the server call is only printed. Nothing here
                            // retries it, so a later registerGCM call is the next attempt.
                            ServerUtilities.register(mContext, regId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        mRegisterTask = null;
                    }

                };
                // The network call runs in the task's background thread, and the toast branch
                // above runs on the caller's thread.
                mRegisterTask.execute();
            }
        }
    }

    public void unregisterGCM() {
        // Unregister
        final String regId = GCMRegistrar.getRegistrationId(mContext);
        // With no stored id a toast is shown. If the id exists but the server does not know it,
        // neither branch does anything.
        if (regId.equals("")) {
            Toast.makeText(mContext, "Nie jeste\u010f\u017c\u02dd jeszcze zarejestrowany", Toast.LENGTH_SHORT).show();
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(mContext)) {
                // The GCM unregistration is requested on the calling thread before the server call
                // starts. The id captured above is what the task sends to the server.
                GCMRegistrar.unregister(mContext);
                mUnregisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        ServerUtilities.unregister(mContext, regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        mUnregisterTask = null;
                    }

                };
                mUnregisterTask.execute();
            }
        }
    }

    /**
     * Should be called from the owner's destroy callback. cancel(true) may interrupt a running
     * server call, and a cancelled task skips onPostExecute, so its field keeps the old reference.
     */
    public void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        if (mUnregisterTask != null) {
            mUnregisterTask.cancel(true);
        }

    }
}
