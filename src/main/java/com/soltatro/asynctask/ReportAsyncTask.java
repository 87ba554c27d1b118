/*
 * Reports every phone number of one contact to the server while a progress dialog that cannot be
 * cancelled blocks the screen. onPreExecute shows the dialog. doInBackground loads the contact's
 * numbers if none are set, sends them with the stored phone and device token, and returns the raw
 * reply. onPostExecute closes the dialog, reads the reply's code and type, shows a dialog on
 * failure, and then notifies the listener if one is set.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAsyncTask extends AsyncTask<Void, Void, String> {
	private Context ctx;
	private MyCustomProgressDialog pd;
	private SyncContactAsyncTask.OnTaskComplete listener;
	private ContactInfo info;

	public ReportAsyncTask(Context _ctx, SyncContactAsyncTask.OnTaskComplete listener, ContactInfo data)
	{
		this.ctx = _ctx;
		info = data;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		// A missing or empty list is filled from the device contacts.
		if(info.getInfo() == null || info.getInfo().size() <= 0) {
			// This writes the loaded list back into the shared ContactInfo, so the caller's object
			// holds the device numbers after the task runs.
			info.setInfo(AppUtils.getContacts(info.getID()));
		}

		// Only the number strings go in, in list order; for example, two numbers become a
		// two-element JSON array sent as a single string parameter.
		JSONArray arr = new JSONArray();
		for(NumberInfo in : info.getInfo())
		{
			arr.put(in.getNumber());
		}
		String response = ServerConnections.report(AppPreferences.getphone(ctx), arr.toString(), AppUtils.getDeviceToken(ctx));
		return response;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// These defaults reach the listener unchanged when the reply is empty or cannot be parsed.
		Boolean val = false;
		String msg = "";
		if (result != null && !result.equals("")) {
			try {
				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				msg = main.getString("message");
				int code = main.getInt("code");

				// Success needs both code 200 and type "OK" (case ignored); a 200 with any other
				// type falls through to the message dialog.
				if ((code == 200) && type.equalsIgnoreCase("OK")) {
					val = true;
				} else if (code == 101) {
					// Code 101 goes to AppUtils.deviceIdChange instead of showing the server
					// message.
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
		// The listener runs after every outcome, failures included, always with request id 0.
		if(listener != null) {
			listener.onTaskComplete(0, val, msg);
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
