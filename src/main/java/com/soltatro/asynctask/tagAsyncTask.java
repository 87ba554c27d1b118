package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.db.DBHelper;

/**
 * Sends the tags given on this phone (pending) to the server and clears the pending mark once the
 * server has them.
 */
public class tagAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context ctx;

	public tagAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return hideAsyncTask.sendPending(ctx, DBHelper.CN_PENDING, DBHelper.CN_TAGGEDID, "serviceId");
	}
}
