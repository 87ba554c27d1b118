package com.soltatro.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

/**
 * The upload stage of the first sync: stores the phone's contacts if that has not happened yet,
 * uploads them all, and marks the sync done or failed. Reports as stage 0 to its listener.
 */
public class SyncContactAsyncTask extends AsyncTask<Void, Void, String> {

	public interface OnTaskComplete {
		void onTaskComplete(int cPage, Boolean result, String msg);
	}

	private Context ctx;
	private OnTaskComplete listener;
	private boolean isBroadcast;

	/** isBroadcast: whether the stage is announced to the sync screen (com.soltatro.step2). */
	public SyncContactAsyncTask(Context _ctx, OnTaskComplete listener, boolean isBroadcast) {
		this.ctx = _ctx;
		this.listener = listener;
		this.isBroadcast = isBroadcast;
	}

	public void setListener(OnTaskComplete listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AppUtils.isFailed = false;
		AppUtils.message = "Communicating with our Server on Mars";
		if (isBroadcast) {
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.soltatro.step2"));
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		if (!AppPreferences.isContactStored(ctx)) {
			getContactAsyncTask.storeContacts(ctx, this);
			if (isCancelled()) {
				return "";
			}
			AppPreferences.setContactStored(ctx, true);
		}
		return sendContactAsyncTask.upload(ctx, this, null);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean ok = sendContactAsyncTask.reply(ctx, result, null);
		AppPreferences.setSyncedComplete(ctx, ok);
		AppUtils.isFailed = !ok;
		if (listener != null) {
			listener.onTaskComplete(0, ok, "");
		}
	}
}
