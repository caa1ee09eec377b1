/*
 * Adds the shared waiting popup to AsyncTaskWithExceptionHandler: it is shown before the work
 * starts and hidden before the result is handed on.
 */
package com.calvaren.connection;

import android.support.v4.app.FragmentActivity;

/**
 * Same contract as AsyncTaskWithExceptionHandler, with the waiting popup shown over the given
 * activity while the work runs. Tasks of this kind must be started on the UI thread.
 */
public abstract class AsyncTaskWithWaiterAndException<P, G, R> extends
		AsyncTaskWithExceptionHandler<P, G, R> {
	/**
	 * Held strongly, so the activity stays reachable until the task finishes.
	 */
	private FragmentActivity activity;

	public AsyncTaskWithWaiterAndException(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown on the UI thread before the background work starts, so the popup covers the whole
		// run.
		WaitingPopupFragment.Show(activity);
	}

	/**
	 * The popup goes before the result callbacks run. A callback may start the next waiting task,
	 * and a Hide after it would pop that task's popup instead of this one.
	 */
	@Override
	protected void onPostExecute(R result) {
		WaitingPopupFragment.Hide();
		super.onPostExecute(result);
	}
}
