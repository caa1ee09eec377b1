package com.calvaren.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and helpers shared by the GCM classes.
 */
public class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "PlaceKnow‚ GCM";

    /**
     * Receivers must register for this exact action to get the broadcasts sent by displayMessage.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.impactserious.placeknow.DISPLAY_MESSAGE";

    /**
     * Extra key holding the message text; readers must use the same key.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
