/*
 * Runs a caller-supplied Runnable once on an AsyncTask background thread, with no parameters, no
 * progress and no result.
 */
package com.galvirix.qmzsmarket.network;

import android.os.AsyncTask;

/**
 * 在后台线程执行一次请求
 */
public class NetworkAsyncTask extends AsyncTask<Void, Void, Void> {
	private final Runnable runnable;

	public NetworkAsyncTask(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	protected Void doInBackground(Void... params) {
		runnable.run();
		return null;
	}
}
