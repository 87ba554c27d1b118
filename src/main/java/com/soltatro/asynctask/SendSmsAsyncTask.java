/*
 * Asks the server to send an SMS to a number, using the country's ISD code, the stored "deviceid"
 * preference and the device token. A progress dialog that cannot be cancelled is shown during the
 * request. On success for a first send, it opens VerifyNumberActivity and finishes the current
 * screen. A successful resend and every failure show a message dialog instead.
 */
package com.soltatro.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.soltatro.VerifyNumberActivity;
import com.soltatro.dao.CountryInfo;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private String number;
	private CountryInfo info;
	/**
	 * Holds the isResend constructor flag, not a result.
	 */
	private Boolean val;
	private Boolean isFirst;
	private MyCustomProgressDialog pd;

	public SendSmsAsyncTask(Context _ctx, String number, CountryInfo info, boolean isResend, boolean isFirst)
	{
		this.ctx = _ctx;
		this.number = number;
		this.val = isResend;
		this.isFirst = isFirst;
		this.info = info;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String gcmid = AppPreferences.getID(ctx, "deviceid");
		String res = ServerConnections.sendSms(number, info.getIsdCode(), gcmid,AppUtils.getDeviceToken(ctx));
		return res;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// Dismissal is wrapped so an exception here still lets the reply be handled below.
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null && !result.equals("")) {
			try {
				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				String msg = main.getString("message");
				int code = main.getInt("code");

				if ((code == 200) && type.equalsIgnoreCase("OK")) {
					// Only a non-resend (val false) moves on; a resend stays on the current screen
					// and shows the server message.
					if (!val) {//move to verification screen
						// Passes the number, the CountryInfo and the isFirst flag as extras. ctx
						// must be an Activity, because it is cast to one to call finish.
						ctx.startActivity(new Intent(ctx, VerifyNumberActivity.class).putExtra("Number", number).putExtra("DAO", info).putExtra("ISFIRST", isFirst));
						((Activity) ctx).finish();
					} else {
						AppUtils.openUtilityDialog(ctx,msg);
					}
				} else {
					// No code 101 branch exists here, so that code also just shows the server
					// message.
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
