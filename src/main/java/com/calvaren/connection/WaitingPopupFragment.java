/*
 * Shows an indeterminate progress dialog that cannot be cancelled and keeps the screen on. Show
 * adds it to the activity's back stack and remembers that activity. Hide pops one entry from that
 * activity's stack and forgets it, and does nothing when no Show is pending.
 */
package com.calvaren.connection;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.calvaren.placeknow.R;

public class WaitingPopupFragment extends DialogFragment {
	final static String tag = "WaitingFragment";
	static FragmentActivity LastUsedActivity = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.waiting));
		dialog.setIndeterminate(true);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//ekran niewygaszalny
		// Stops Back and outside touches from dismissing the dialog, so only Hide removes it.
		setCancelable(false);
		return dialog;
	}

	public static void Show(FragmentActivity activity) {
		LastUsedActivity = activity;
		activity.getSupportFragmentManager().beginTransaction()
				.add(new WaitingPopupFragment(), tag).addToBackStack(tag)
				.commit();
	}

	public static void Hide() {
		if (LastUsedActivity != null) {
			// popBackStack removes the top entry, which is this dialog only if nothing else was
			// added to the back stack after Show.
			LastUsedActivity.getSupportFragmentManager().popBackStack();
			LastUsedActivity = null;
		}
	}
}
