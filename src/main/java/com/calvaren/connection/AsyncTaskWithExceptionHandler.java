/*
 * Lets subclasses write DoBackgroundWork, HandleException and HandleCorrectResult instead of the
 * framework hooks; a failure is carried from the worker thread to the UI thread in the exception
 * field.
 */
package com.calvaren.connection;

import android.os.AsyncTask;

import com.calvaren.tools.Utils;

/**
 * Runs DoBackgroundWork on a worker thread, then on the UI thread calls either HandleException
 * with whatever it threw or HandleCorrectResult with what it returned. onPreExecute shows nothing.
 */
public abstract class AsyncTaskWithExceptionHandler<P, G, R> extends AsyncTask<P, G, R> {
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders those two calls, so no
	 * lock is needed.
	 */
	private Exception exception = null;

	public AsyncTaskWithExceptionHandler() {
	}

	abstract public R DoBackgroundWork(P... params) throws Exception;

	abstract public void HandleException(Exception e);

	abstract public void HandleCorrectResult(R result);

	/**
	 * Every Exception is caught here, RuntimeException included, so a failure always ends in
	 * HandleException and never in a crash of the worker thread.
	 */
	@Override
	protected R doInBackground(P... params) {
		try {
			return DoBackgroundWork(params);
		} catch (Exception e) {
			Utils.HandleException(e);
			exception = e;
			// This null never reaches HandleCorrectResult, because onPostExecute checks the field
			// first.
			return null;
		}
	}

	@Override
	protected void onPostExecute(R result) {
		if (exception != null)
			HandleException(exception);
		else
			HandleCorrectResult(result);
	}
}
