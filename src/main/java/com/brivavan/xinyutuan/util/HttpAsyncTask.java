/*
 * Base for background HTTP requests: a subclass does the network work in onExecuteTask, and the
 * body string it returns goes back to the listener on the UI thread. The listener is held weakly,
 * so a listener that has been collected, or that safeCancelSelf has dropped, receives nothing.
 */
package com.brivavan.xinyutuan.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class HttpAsyncTask extends AsyncTask<String, String, String> {

	public static interface OnExecuteListener {
		public void onExecuteResult(String result, HttpAsyncTask self);
	}
	private int eventId;
	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	/**
	 * Runs off the UI thread; returning null is passed on to the listener as-is.
	 */
	abstract String onExecuteTask(String url);

	/**
	 * Weak so the task does not keep the listener alive; if it has been collected, the result is
	 * dropped.
	 */
	private WeakReference<OnExecuteListener> reference;

	HttpAsyncTask(OnExecuteListener listener) {

		if (listener != null) {
			reference = new WeakReference<OnExecuteListener>(listener);
		}

	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first argument given to execute is used as the URL.
		return onExecuteTask(params[0]);
	}

	/**
	 * Cancels only while the task is running, and then clears the reference in any state, so a
	 * result that is already on its way is not delivered.
	 */
	public void safeCancelSelf() {

		if (this.getStatus() == Status.RUNNING) {

			this.cancel(true);
		}

		reference = null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (reference != null) {

			OnExecuteListener listener = reference.get();

			if (listener != null)
				listener.onExecuteResult(result, this);
		}
	}
}
