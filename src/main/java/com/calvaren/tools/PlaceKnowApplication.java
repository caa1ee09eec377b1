/*
 * Keeps a static flag that marks app start-up as done. Until setInitialized is called,
 * CheckIfAppShouldBeRestarted sends the user back to MainActivity in a fresh task and returns
 * true, so the caller can stop its own setup. Because the flag is static, a new process starts
 * with it false.
 */
package com.calvaren.tools;

import android.app.Activity;
import android.content.Intent;

import com.calvaren.placeknow.MainActivity;

public class PlaceKnowApplication{
	static boolean isInitialized = false;
	
	public static void setInitialized(){
		PlaceKnowApplication.isInitialized = true;
	}
	
	public static boolean CheckIfAppShouldBeRestarted(Activity currentActivity) {
		boolean result = false;
		if (PlaceKnowApplication.isInitialized) {
			Utils.PrintDebug("brak koniecznosci restartu");
			result = false;
		} else {
			Utils.PrintDebug("koniecznosc restartu");
			Intent i = new Intent(currentActivity, MainActivity.class);
			// CLEAR_TASK combined with NEW_TASK removes every activity of the task before
			// MainActivity starts.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			currentActivity.startActivity(i);
			 result = true;
		}
		return result;
	}
}
