/*
 * Sends a favourite action for a service to the server and reports the outcome to an onTask
 * listener, together with the caller's positions. onPreExecute may show a blocking progress
 * dialog. doInBackground posts the phone, service id, action string and device token.
 * onPostExecute dismisses the dialog, parses the reply, shows an error dialog on failure and then
 * calls the listener.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.dao.ServiceInfo;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class FavAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private ServiceInfo in;
	private String action;
	private MyCustomProgressDialog pd;
	private int pos, rowPos;
	/**
	 * Decides only whether onPreExecute shows the progress dialog; the constructor without the
	 * flag sets it to true.
	 */
	private Boolean val;
	private onTask listener;

	/**
	 * Used by FeedbackAsyncTask; this class itself reports through onTask.
	 */
	public interface onAsyncComplete {
		public void onComplete(Boolean val, int servicePos, String message);
	}

	public interface onTask {
		public void onComplete(Boolean val, ServiceInfo service, int servicePos, int rowPosition, String message);
	}

	public FavAsyncTask(Context ctx, ServiceInfo in, String action,
			onTask listener, int pos, int rowPos, boolean val) {
		this.ctx = ctx;
		this.in = in;
		this.action = action;
		this.listener = listener;
		this.pos = pos;
		this.rowPos = rowPos;
		this.val = val;
	}

	public FavAsyncTask(Context _ctx,ServiceInfo in,String action,onTask asyncListener,int pos,int rowPos){

		this.ctx = _ctx;
		this.in = in;
		this.action = action;
		this.listener = asyncListener;
		this.pos = pos;
		this.rowPos = rowPos;
		this.val = true;
		
	}

	@Override
	protected String doInBackground(Void... params) {

		String response = ServerConnections.makeFavorite(
				AppPreferences.getphone(ctx), "" + in.getID(), action, AppUtils.getDeviceToken(ctx));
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
		// This local shadows the field: from here on val means the request succeeded, not whether
		// the dialog was shown.
		Boolean val = false;
		String msg = "";
		if (result != null && !result.equals("")) {
			try {

				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				// The message key is required. If it is absent, getString throws and the generic
				// error dialog is shown instead of the server's text.
				msg = main.getString("message");
				int code = main.getInt("code");

				if (code == 200 && type.equalsIgnoreCase("OK")) {

					val = true;
				} else if (code == 101) {

					AppUtils.deviceIdChange(ctx);
				} else{

					// Any code other than 200 or 101 shows the server's message to the user.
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

		// Called on every path, failures included, with the same ServiceInfo that was sent and the
		// positions given to the constructor.
		if (listener != null) {
			listener.onComplete(val, in, pos, rowPos, msg);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(val){
			pd = new MyCustomProgressDialog(ctx);
			pd.setCancelable(false);
			pd.show();
		}
	}

}
