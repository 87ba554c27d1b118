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
 * Fetches the master lists changed on the server since the given date (countries, services,
 * lookups and lookup types), stores them over the local rows and keeps the server's new date.
 */
public class MasterListAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final String[][] TABLES = {
			{ "country", DBHelper.TBL_COUNTRY, DBHelper.COUNTRY_ID, DBHelper.COUNTRY_CODE, DBHelper.COUNTRY_ISO,
					DBHelper.COUNTRY_NAME, DBHelper.COUNTRY_STATUS, DBHelper.COUNTRY_UTIME },
			{ "services", DBHelper.TBL_SERVICE, DBHelper.SERVICE_ID, DBHelper.SERVICE_NAME, DBHelper.SERVICE_PID,
					DBHelper.SERVICE_STATUS, DBHelper.SERVICE_UTIME, DBHelper.SERVICE_SEARCH },
			{ "lookups", DBHelper.TBL_LOOKUP, DBHelper.L_ID, DBHelper.L_NAME, DBHelper.L_LKID, DBHelper.L_STATUS,
					DBHelper.L_UTIME, DBHelper.L_PID },
			{ "lookupstype", DBHelper.TBL_LOOKUPTYPE, DBHelper.LTYPE_ID, DBHelper.LTYPE_NAME, DBHelper.LTYPE_STATUS,
					DBHelper.LTYPE_UTIME } };

	private Context ctx;
	private String date;

	public MasterListAsyncTask(Context _ctx, String date) {
		this.ctx = _ctx;
		this.date = date;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String result = ServerConnections.getMasterList(AppPreferences.getphone(ctx), date, AppUtils.getDeviceToken(ctx));
		try {
			JSONObject main = new JSONObject(result);
			if (main.getInt("code") != 200 || !main.getString("type").equalsIgnoreCase("OK")) {
				return false;
			}
			JSONObject obj = main.getJSONObject("payload");
			DbManager.getInstance().openDatabase();
			try {
				for (String[] t : TABLES) {
					JSONArray arr = obj.optJSONArray(t[0]);
					ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
					for (int i = 0; arr != null && i < arr.length(); i++) {
						JSONObject ob = arr.getJSONObject(i);
						ContentValues values = new ContentValues();
						for (int k = 2; k < t.length; k++) {
							if (ob.has(t[k])) {
								values.put(t[k], ob.getString(t[k]));
							}
						}
						// A service's favourite flag is the user's own, so an update keeps it.
						if (t[1].equals(DBHelper.TBL_SERVICE) && DbManager.getInstance().update(t[1], values, t[2], ob.getString(t[2])) > 0) {
							continue;
						}
						rows.add(values);
					}
					DbManager.getInstance().inserts(t[1], rows);
				}
			} finally {
				DbManager.getInstance().closeDatabase();
			}
			AppUtils.setDate(ctx, obj.getString("date"));
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
