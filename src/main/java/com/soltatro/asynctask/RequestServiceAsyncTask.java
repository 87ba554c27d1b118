/*
 * Sends a service request for the given name, together with the stored phone and device token,
 * while a progress dialog that cannot be cancelled is shown. The reply is parsed on the UI thread
 * after the dialog closes. The listener is called only on success. Every other outcome ends in a
 * dialog or in the device-id handler.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestServiceAsyncTask extends AsyncTask<Void, Void, String> {
	private Context ctx;
	private MyCustomProgressDialog pd;
	private SyncContactAsyncTask.OnTaskComplete listener;
	private String name;

	public RequestServiceAsyncTask(Context _ctx, String name, SyncContactAsyncTask.OnTaskComplete listener)
	{
		this.ctx = _ctx;
		this.name = name;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		return ServerConnections.requestService(AppPreferences.getphone(ctx), name, AppUtils.getDeviceToken(ctx));
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (result != null && !result.equals("")) {
			try {
				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				String msg = main.getString("message");
				int code = main.getInt("code");

				// Unlike ReportAsyncTask, the listener hears nothing on failure, so a caller that
				// waits for it gets no callback when the request fails.
				if ((code == 200) && type.equalsIgnoreCase("OK")) {
					if(listener != null) {
						listener.onTaskComplete(0, true, msg);
					}
				} else if (code == 101) {
					// Code 101 skips the message dialog and hands off to AppUtils.deviceIdChange.
					AppUtils.deviceIdChange(ctx);
				} else {
					AppUtils.openUtilityDialog(ctx,msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.openUtilityDialog(ctx,"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
			}
		} else {
			AppUtils.openUtilityDialog(ctx,"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		pd = new MyCustomProgressDialog(ctx);
		pd.setCancelable(false);
		pd.show();
	}
}
