/*
 * Posts a social share or invite for a list of contacts with a message, type and action, then
 * reports the result to an optional listener. The value flag controls all dialog UI. When value is
 * true, a progress dialog is shown and failures open error dialogs. When value is false, the task
 * runs silently except for the invite toast.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soltatro.dao.ContactInfo;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSocialAsyncTask extends AsyncTask<Void, Void, String> {
	private Context ctx;
	private MyCustomProgressDialog pd;
	private FavAsyncTask.onAsyncComplete listener;
	private ArrayList<ContactInfo> info;
	private String msg;
	private String type;
	/**
	 * Gates the progress dialog and both error dialogs; onPreExecute creates pd only when this is
	 * true.
	 */
	private Boolean value;
	private String action;

	public ShareSocialAsyncTask(Context _ctx, FavAsyncTask.onAsyncComplete listener, ArrayList<ContactInfo> info, String msg, String type, String action, Boolean val)
	{
		this.ctx = _ctx;
		this.info = info;
		this.listener = listener;
		this.msg = msg;
		this.type = type;
		this.value = val;
		this.action = action;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String response = ServerConnections.shareSocial(AppPreferences.getphone(ctx), info, msg, type, action,AppUtils.getDeviceToken(ctx));
		return response;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Boolean val = false;
		// These locals shadow the msg and type fields; the field msg was already sent, and this
		// one holds the server's reply message.
		String msg = "";
		if (result != null && !result.equals("")) {
			try {
				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				msg = main.getString("message");
				int code = main.getInt("code");

				if ((code == 200) && type.equalsIgnoreCase("OK")) {
					// A toast appears only when no listener is set and action is "invite". action
					// must not be null here, since equals is called on it.
					if(listener == null && (action.equals("invite"))){
						Toast.makeText(ctx, ""+msg, Toast.LENGTH_SHORT).show();
					}

					val = true;
				} else if (code == 101) {
					AppUtils.deviceIdChange(ctx);
				} else {
					// With value false, server errors are dropped without any UI, and only the
					// listener learns of them.
					if(value){
						AppUtils.openUtilityDialog(ctx,msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(value){
					AppUtils.openUtilityDialog(ctx,"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
				}
			}
		}
		// Called on every outcome, including an empty reply, always with -1 as the second
		// argument.
		if(listener != null) {
			listener.onComplete(val, -1, msg);
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (value) {
			pd = new MyCustomProgressDialog(ctx);
			pd.setCancelable(false);
			pd.show();
		}
	}
}
