package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push notification switches ("1" on, "0" off) to the server.
 */
public class UpdateSettingAsyncTask extends AsyncTask<Void, Void, String> {

	public interface UpdateListener {
		void onUpdateComplete();

		void onUpdateFailed();
	}

	private Context ctx;
	private JSONObject settings = new JSONObject();
	private UpdateListener listener;

	public UpdateSettingAsyncTask(Context ctx, String push, String commonFriend, String rating, String general,
			String newService, String favoriteService, UpdateListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		try {
			settings.put("push", push).put("commonFriendUpdates", commonFriend).put("ratingUpdates", rating)
					.put("generalUpdates", general).put("newServiceUpdates", newService)
					.put("favoriteServiceUpdates", favoriteService);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return ServerConnections.updateSetting(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx), settings);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (succeeded(ctx, result)) {
			listener.onUpdateComplete();
		} else {
			listener.onUpdateFailed();
		}
	}

	/** Whether a reply is a success; shows the server's message, or leads to the device change, when not. */
	public static boolean succeeded(Context ctx, String result) {
		try {
			JSONObject main = new JSONObject(result);
			if (AppUtils.isOk(ctx, main) && main.getString("type").equalsIgnoreCase("OK")) {
				return true;
			} else if (main.getInt("code") != 101) {
				AppUtils.openUtilityDialog(ctx, main.getString("message"));
			}
		} catch (JSONException e) {
			AppUtils.openUtilityDialog(ctx,
					"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
		}
		return false;
	}
}
