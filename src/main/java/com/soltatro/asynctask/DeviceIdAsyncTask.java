/*
 * Sends the stored device id, the current device token and the stored phone number to the server
 * in the background. The response is returned, but onPostExecute does nothing with it.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

public class DeviceIdAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;

	public DeviceIdAsyncTask(Context _ctx) {
		this.ctx = _ctx;
	}

	@Override
	protected String doInBackground(Void... params) {
		
		String response = ServerConnections.sendDeviceToken(AppPreferences.getID(ctx,"deviceid"), AppUtils.getDeviceToken(ctx),AppPreferences.getphone(ctx));
		
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
