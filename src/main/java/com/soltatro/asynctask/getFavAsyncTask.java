package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's favourite services from the server and marks exactly those as favourites
 * locally, then tells the screens (com.soltatro.favchange).
 */
public class getFavAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context ctx;
	private FavAsyncTask.onAsyncComplete listener;

	public getFavAsyncTask(Context ctx, FavAsyncTask.onAsyncComplete listener) {
		this.ctx = ctx;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String result = ServerConnections.getFavorites(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx));
		try {
			JSONObject main = new JSONObject(result);
			if (!AppUtils.isOk(ctx, main)) {
				return false;
			}
			JSONArray arr = main.getJSONArray("payload");
			DbManager.getInstance().openDatabase();
			ContentValues none = new ContentValues();
			none.put(DBHelper.SERVICE_FAV, 0);
			DbManager.getInstance().update(DBHelper.TBL_SERVICE, none, DBHelper.SERVICE_FAV, "1");
			ContentValues fav = new ContentValues();
			fav.put(DBHelper.SERVICE_FAV, 1);
			for (int i = 0; i < arr.length(); i++) {
				DbManager.getInstance().updateFav(fav, arr.getString(i));
			}
			DbManager.getInstance().closeDatabase();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.soltatro.favchange"));
		}
		if (listener != null) {
			listener.onComplete(result, -1, "");
		}
	}
}
