package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's notifications from the server into the notifications table; ones already
 * stored keep their read and deleted state.
 */
public class getNotiAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final String[] FIELDS = { DBHelper.NOTIID, DBHelper.NOTI_MSG, DBHelper.NOTI_NAME, DBHelper.NOTI_MNO,
			DBHelper.NOTI_UTIME, DBHelper.NOTI_MSGTYPE, DBHelper.NOTI_URL, DBHelper.NOTI_DATA };

	private Context ctx;
	private FavAsyncTask.onAsyncComplete listener;

	public getNotiAsyncTask(Context ctx, FavAsyncTask.onAsyncComplete listener) {
		this.ctx = ctx;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String result = ServerConnections.getNotifications(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx));
		try {
			JSONObject main = new JSONObject(result);
			if (!AppUtils.isOk(ctx, main)) {
				return false;
			}
			JSONArray arr = main.getJSONArray("payload");
			DbManager.getInstance().openDatabase();
			try {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Cursor c = DbManager.getInstance().getDetails("SELECT 1 FROM " + DBHelper.TBL_NOTI + " WHERE "
							+ DBHelper.NOTIID + " = ?", o.getString(DBHelper.NOTIID));
					boolean known = c.moveToFirst();
					c.close();
					if (!known) {
						ContentValues cv = new ContentValues();
						for (String f : FIELDS) {
							cv.put(f, o.optString(f));
						}
						DbManager.getInstance().insert(DBHelper.TBL_NOTI, cv);
					}
				}
			} finally {
				DbManager.getInstance().closeDatabase();
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onComplete(result, -1, "");
		}
	}
}
