/*
 * Forwards each call unchanged to the same-named static method of com.calvaren.tools.Utils and
 * returns its result, so callers in this package need no other import; the behaviour, including
 * what counts as empty, lives in that class.
 */
package com.calvaren.bitmaptools;

import android.app.Activity;
import android.content.Context;

/**
 * The helpers of com.calvaren.tools.Utils that are used through this package's name.
 */
public class Utils {

	public static boolean NotEmpty(String s) {
		return com.calvaren.tools.Utils.NotEmpty(s);
	}

	/**
	 * Sets up com.calvaren.tools.Utils, whose messages need the context given here.
	 */
	public static void InitUtils(Context appContext, boolean isDebug) {
		com.calvaren.tools.Utils.InitUtils(appContext, isDebug);
	}

	public static void HideKeyboard(Activity activity) {
		com.calvaren.tools.Utils.HideKeyboard(activity);
	}
}
