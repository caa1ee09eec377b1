/*
 * Provides static helpers used across the app: debug logging and toasts, string and unit
 * formatting, stream copying, alarm-driven service starts, object storage in private files, view
 * lookup and bundle building. InitUtils stores the application context and the debug switch in
 * static fields. It must run before any ShowMessage call, since every toast uses AppContext. Until
 * then PrintDebug logs nothing, because IsDebug starts false.
 */
package com.calvaren.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Utils {

	public static final String LOG_TAG = "MyDebugApp";
	public static Context AppContext;
	public static boolean IsDebug = false;

	public static void InitUtils(Context appContext, boolean isDebug) {
		AppContext = appContext;
		IsDebug = isDebug;
	}

	public static void PrintDebug(String s) {
		if (IsDebug)
			Log.d(LOG_TAG, s);
	}

	public static final void HandleException(Exception e) {
		// The message is logged only when there is one; the stack trace is printed in every case.
		if (e != null && Utils.NotEmpty(e.getMessage()))
			Log.e(LOG_TAG, e.getMessage());
		e.printStackTrace();
	}

	/**
	 * Returns true only for a non-null string of length one or more. Whitespace counts as content,
	 * so " " is not empty.
	 */
	public static boolean NotEmpty(String s) {
		if (s != null && s.length() > 0)
			return true;
		else
			return false;
	}

	public static <T> boolean NotEmpty(List<T> list) {
		if (list != null && list.size() > 0)
			return true;
		else
			return false;
	}

	public static void ShowMessage(String msg) {
		Toast.makeText(AppContext, msg, Toast.LENGTH_LONG).show();
	}

	public static void ShowMessage(int intMsg) {
		Toast.makeText(AppContext, intMsg, Toast.LENGTH_LONG).show();
	}

	public static void ShowMessage(String msg, int gravity) {
		Toast t = Toast.makeText(AppContext, msg, Toast.LENGTH_LONG);
		t.setGravity(gravity, 0, 0);
		t.show();
	}

	public static void ShowMessage(int msg, int gravity) {
		Toast t = Toast.makeText(AppContext, msg, Toast.LENGTH_LONG);
		t.setGravity(gravity, 0, 0);
		t.show();
	}

	static final double MILION = 1000000;

	/**
	 * Each coordinate is multiplied by one million and cast to int, which truncates toward zero.
	 * So 19.5 gives 19500000, and -0.0000009 gives 0.
	 */
	public static int[] DegreesToMilidegrees(double longtitude, double latitude) {
		return new int[] { (int) (longtitude * MILION),
				(int) (latitude * MILION) };
	}

	/**
	 * Divides by one million, the inverse of the scaling above; 19500000 gives 19.5.
	 */
	public static double[] MilidegreesToDegrees(int longtitude, int latitude) {
		return new double[] { longtitude / MILION, latitude / MILION };
	}

	public static String FormatDistanceFromMeters(float meters) {
		// From 1000 m up, the value is shown in whole kilometres rounded half up, so 1500 gives "2
		// km". Smaller values stay in metres, so 999 gives "999 m". Negative input gives an empty
		// string.
		if (meters >= 1000)
			return String.format("%.0f km", meters / 1000);
		else if (meters >= 0)
			return String.format("%.0f m", meters);
		else
			return "";
	}

	public static String FormatTimeFromDays(int days) {
		return String.format("%d %s", days,
				days == 1 ? "dzień" : "dni");
	}

	public static String FormatTimeFromMiliseconds(int miliseconds) {
		// Hours are dropped because minutes wrap at 60. So 125000 ms gives "2:05", and 3725000 ms
		// also gives "2:05".
		int seconds = (miliseconds / 1000) % 60;
		int minutes = (miliseconds / 60000) % 60;
		return String.format("%d:%02d", minutes, seconds);
	}

	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			for (;;) {
				// Each pass reads up to 1024 bytes and writes only the count read; -1 marks the
				// end of input. Neither stream is closed here, and any exception ends the copy
				// without notice.
				int count = is.read(bytes, 0, 1024);
				if (count == -1)
					return;
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
		}
	}

	public static <T> String Join(Collection<T> objs, String delimiter) {
		if (objs == null || objs.isEmpty())
			return "";
		Iterator<T> iter = objs.iterator();
		// The first element is written without a delimiter before it, so ["a","b","c"] joined with
		// ", " gives "a, b, c". A null element throws NullPointerException on toString.
		StringBuffer buffer = new StringBuffer(iter.next().toString());
		while (iter.hasNext()) {
			buffer.append(delimiter).append(iter.next().toString());
		}
		return buffer.toString();
	}

	public static void StartServiceTimer(Activity context, Calendar cal,
			Class<?> s) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long when = cal.getTimeInMillis();
		Intent intent = new Intent(context, s);
		
		// Request code 0 with no flags makes this PendingIntent match any earlier one for the same
		// service class, so each call replaces the alarm set before it. RTC does not wake the
		// device; a sleeping device delivers the alarm when it next wakes.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		alarmManager.set(AlarmManager.RTC, when, pendingIntent);
	}

	public static void StartServiceRegularTimer(Activity context, long when,
			Class<?> s, long frequency) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, s);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		// Unlike StartServiceTimer, this uses RTC_WAKEUP and repeats every frequency milliseconds
		// from when. It shares the same PendingIntent identity, so it also replaces a one-shot
		// alarm for the same service.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when,
				frequency, pendingIntent);
	}

	public static int DaysBetween(Calendar startDate, Calendar endDate) {
		// The start date is cloned so the caller's Calendar is not moved.
		Calendar date = (Calendar) startDate.clone();
		int daysBetween = 0;
		// Counts whole-day steps until the date is no longer before the end, so part days round
		// up. A start at 10:00 and an end at 09:00 two days later gives 2. An end at or before the
		// start gives 0.
		while (date.before(endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	public static String GetAndroidId(Context c) {
		return Settings.System.getString(c.getContentResolver(), "android_id");
	}

	public static <T> void SaveObject(String filename, T object, Context c) {
		// MODE_PRIVATE overwrites any existing file of that name. The object and everything it
		// refers to must be Serializable, or writeObject throws.
		try (FileOutputStream fos = c.openFileOutput(filename, Context.MODE_PRIVATE)) {
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public static <T> T LoadObject(String filename, Context c) {
		try (FileInputStream fis = c.openFileInput(filename)) {
			ObjectInputStream in = new ObjectInputStream(fis);
			T object = (T) in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			// Any failure, including a missing file, is logged and returns null, so callers must
			// handle null.
			Utils.HandleException(e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T Get(View parent, int resourceId) {
		// Because the cast is unchecked, a wrong target type fails with ClassCastException where
		// the caller assigns the result.
		return (T) (parent.findViewById(resourceId));
	}

	@SuppressWarnings("unchecked")
	public static <T> T Get(Dialog parent, int resourceId) {
		return (T) (parent.findViewById(resourceId));
	}

	@SuppressWarnings("unchecked")
	public static <T> T Get(Activity parent, int resourceId) {
		return (T) (parent.findViewById(resourceId));
	}

	@SuppressWarnings("unchecked")
	public static <T> T Get(Fragment parent, int resourceId) {
		// getView returns null before the fragment's view is created, so this works only after
		// onCreateView.
		return (T) (parent.getView().findViewById(resourceId));
	}

	public static void HideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	public static Bundle CreateBundle(String[] tags, Serializable... objects) {
		Bundle b = new Bundle();
		// objects must hold at least tags.length entries; any extra objects are ignored.
		for (int i = 0; i < tags.length; i++)
			b.putSerializable(tags[i], objects[i]);
		return b;
	}

	public static <T extends Fragment> T CreateFragmentWithBundle(Class<T> type, String[] tags, Serializable... objects) throws Exception {
		Bundle b = CreateBundle(tags, objects);
		// newInstance needs a public no-argument constructor, and any exception it throws passes
		// to the caller.
		T fragment = type.newInstance();
		fragment.setArguments(b);
		return fragment;
	}

}
