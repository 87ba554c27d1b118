/*
 * Posts free-text feedback with the stored phone number and device token, showing a progress
 * dialog the user cannot cancel while it runs. The reply is handled the same way as in
 * FavAsyncTask: code 200 with type OK is success, 101 goes to AppUtils.deviceIdChange, and other
 * codes show the server message. Empty or unparsable replies show a generic error, and the
 * listener then receives the outcome and the message.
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

public class FeedbackAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private String feedback;
	private MyCustomProgressDialog pd;
	private int pos;
	private FavAsyncTask.onAsyncComplete listener;

	public FeedbackAsyncTask(Context _ctx, String feedback,
			FavAsyncTask.onAsyncComplete listener) {
		this.ctx = _ctx;
		this.feedback = feedback;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {

		String response = ServerConnections.giveFeedback(
				AppPreferences.getphone(ctx), feedback, AppUtils.getDeviceToken(ctx));
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
		Boolean val = false;
		// Stays empty when the reply is missing or fails to parse before the message is read, so
		// the listener can get an empty message along with false.
		String msg = "";
		if (result != null && !result.equals("")) {
			try {

				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				msg = main.getString("message");
				int code = main.getInt("code");

				if (code == 200 && type.equalsIgnoreCase("OK")) {

					val = true;
				} else if (code == 101) {

					AppUtils.deviceIdChange(ctx);
				} else{

					AppUtils.openUtilityDialog(ctx, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
                AppUtils.openUtilityDialog(ctx,
                		"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");

            }

		} else {
			AppUtils.openUtilityDialog(ctx,
					"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
		}

		if (listener != null) {
			listener.onComplete(val, pos, msg);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The user cannot dismiss the dialog; only onPostExecute closes it.
		pd = new MyCustomProgressDialog(ctx);
		pd.setCancelable(false);
		pd.show();
	}

}
