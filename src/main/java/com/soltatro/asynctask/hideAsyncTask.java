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
 * Sends the hide flags changed on this phone (pending) to the server and clears the pending mark
 * once the server has them.
 */
public class hideAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context ctx;

	public hideAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return sendPending(ctx, DBHelper.CN_HIDE_PENDING, DBHelper.CN_HIDDEN, "isHidden");
	}

	/**
	 * Sends {contactNumber, key: the value column} for each row marked in the pending column, then
	 * unmarks them. Answers whether the server took them.
	 */
	static boolean sendPending(Context ctx, String pending, String value, String key) {
		DbManager.getInstance().openDatabase();
		try {
			JSONArray arr = new JSONArray();
			Cursor c = DbManager.getInstance().getDetails("SELECT " + DBHelper.CN_NUMBER + ", " + value + " FROM "
					+ DBHelper.TBL_CN + " WHERE " + pending + " = 1");
			while (c.moveToNext()) {
				arr.put(new JSONObject().put("contactNumber", c.getString(0)).put(key, c.getInt(1)));
			}
			c.close();
			if (arr.length() == 0) {
				return true;
			}
			String result = key.equals("isHidden")
					? ServerConnections.hideContacts(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx), arr)
					: ServerConnections.tagContacts(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx), arr);
			if (!AppUtils.isOk(ctx, new JSONObject(result))) {
				return false;
			}
			ContentValues cv = new ContentValues();
			cv.put(pending, 0);
			DbManager.getInstance().update(DBHelper.TBL_CN, cv, pending, "1");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} finally {
			DbManager.getInstance().closeDatabase();
		}
	}
}
