package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches, for each contact on the app, the contacts the user has in common with them, into
 * contactCommonFriends. The listener hears true, or false with 1 while the server still prepares
 * the user's contacts and 0 when none of them is on the app.
 */
public class getFrndsAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private FavAsyncTask.onAsyncComplete listener;

	public getFrndsAsyncTask(Context ctx, FavAsyncTask.onAsyncComplete listener) {
		this.ctx = ctx;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = ServerConnections.getFriends(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx));
		try {
			JSONObject main = new JSONObject(result);
			if (main.getInt("code") == 200) {
				JSONArray arr = main.getJSONArray("payload");
				ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					JSONArray friends = o.getJSONArray("friends");
					for (int k = 0; k < friends.length(); k++) {
						ContentValues cv = new ContentValues();
						cv.put(DBHelper.CN_NUMBER, o.getString("contactNumber"));
						cv.put(DBHelper.COMMON_FRIEND_NUMBER, friends.getString(k));
						rows.add(cv);
					}
				}
				DbManager.getInstance().openDatabase();
				DbManager.getInstance().delete(DBHelper.TBL_COMMON);
				DbManager.getInstance().inserts(DBHelper.TBL_COMMON, rows);
				DbManager.getInstance().closeDatabase();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean ok = false;
		int why = -1;
		String msg = "";
		try {
			JSONObject main = new JSONObject(result);
			msg = main.getString("message");
			ok = AppUtils.isOk(ctx, main);
			int code = main.getInt("code");
			why = code == 102 ? 1 : code == 204 ? 0 : -1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onComplete(ok, why, msg);
		}
	}
}
