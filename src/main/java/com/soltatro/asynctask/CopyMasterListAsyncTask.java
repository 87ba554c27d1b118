/*
 * Seeds the local SQLite tables from a JSON file bundled in the app's assets. doInBackground reads
 * the asset and checks its envelope for code 200 and type OK. It then converts the payload's
 * country, services, lookups and lookupstype arrays into ContentValues lists and bulk-inserts each
 * one into its table through the shared DbManager. The database is opened at the start of
 * doInBackground and closed in onPostExecute, so the pair brackets the whole task. The task takes
 * no listener and reports nothing back to its caller.
 */
package com.soltatro.asynctask;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyMasterListAsyncTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog pd;
	private String date;

	private int versionCode;
	private Context ctx;

	public CopyMasterListAsyncTask(Context _ctx) {
		this.ctx = _ctx;
	}

	/**
	 * Reads the whole asset into memory and returns it as a string, or null if opening or reading
	 * fails. It relies on available() giving the full length of the asset, and it decodes the
	 * bytes with the platform default charset.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = ctx.getAssets().open("databaselocalData.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			// A single read call is expected to fill the buffer; the byte count it returns is not
			// checked.
			is.read(buffer);
			is.close();
			json = new String(buffer);
		} catch (IOException ex) {
			return null;
		}
		return json;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = loadJSONFromAsset();
		// Opened before the null check, so the closeDatabase in onPostExecute has a matching open
		// even when the asset could not be read.
		DbManager.getInstance().openDatabase();
		if (result != null) {

			try {

				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				int code = main.getInt("code");
				// Any other envelope skips all four inserts and leaves the tables unchanged.
				if (code == 200 && type.equalsIgnoreCase("OK")) {

					JSONObject obj = main.getJSONObject("payload");
					JSONArray country = obj.getJSONArray("country");
					ArrayList<ContentValues> countryList = new ArrayList<ContentValues>();
					// The JSON keys are the DBHelper column constants themselves, so the asset's
					// field names must match the column names exactly.
					for (int k = 0; k < country.length(); k++) {
						JSONObject ob = country.getJSONObject(k);
						ContentValues values = new ContentValues();
						values.put(DBHelper.COUNTRY_ID,
								ob.getString(DBHelper.COUNTRY_ID));
						values.put(DBHelper.COUNTRY_CODE,
								ob.getString(DBHelper.COUNTRY_CODE));
						values.put(DBHelper.COUNTRY_ISO,
								ob.getString(DBHelper.COUNTRY_ISO));
						values.put(DBHelper.COUNTRY_NAME,
								ob.getString(DBHelper.COUNTRY_NAME));
						values.put(DBHelper.COUNTRY_STATUS,
								ob.getString(DBHelper.COUNTRY_STATUS));
						values.put(DBHelper.COUNTRY_UTIME,
								ob.getString(DBHelper.COUNTRY_UTIME));
						countryList.add(values);
					}
					// Each table is inserted as soon as its list is built. A JSONException in a
					// later array stops the remaining arrays, but tables already inserted keep
					// their rows.
					DbManager.getInstance()
							.inserts(DBHelper.TBL_COUNTRY, countryList);

					JSONArray arr = obj.getJSONArray("services");
					ArrayList<ContentValues> service = new ArrayList<ContentValues>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject ob = arr.getJSONObject(i);
						ContentValues values = new ContentValues();
						values.put(DBHelper.SERVICE_ID,
								ob.getString(DBHelper.SERVICE_ID));
						values.put(DBHelper.SERVICE_NAME,
								ob.getString(DBHelper.SERVICE_NAME));
						values.put(DBHelper.SERVICE_PID,
								ob.getString(DBHelper.SERVICE_PID));
						values.put(DBHelper.SERVICE_STATUS,
								ob.getString(DBHelper.SERVICE_STATUS));
						values.put(DBHelper.SERVICE_UTIME,
								ob.getString(DBHelper.SERVICE_UTIME));
						values.put(DBHelper.SERVICE_SEARCH,
								ob.getString(DBHelper.SERVICE_SEARCH));

						service.add(values);
					}
					DbManager.getInstance()
							.inserts(DBHelper.TBL_SERVICE, service);

					JSONArray arrLookup = obj.getJSONArray("lookups");
					ArrayList<ContentValues> lookups = new ArrayList<ContentValues>();
					for (int k = 0; k < arrLookup.length(); k++) {
						JSONObject ob = arrLookup.getJSONObject(k);
						ContentValues values = new ContentValues();
						values.put(DBHelper.L_ID,
								ob.getString(DBHelper.L_ID));
						values.put(DBHelper.L_NAME,
								ob.getString(DBHelper.L_NAME));
						values.put(DBHelper.L_LKID,
								ob.getString(DBHelper.L_LKID));
						values.put(DBHelper.L_STATUS,
								ob.getString(DBHelper.L_STATUS));
						values.put(DBHelper.L_UTIME,
								ob.getString(DBHelper.L_UTIME));
						values.put(DBHelper.L_PID, ob.getString(DBHelper.L_PID));
						lookups.add(values);
					}
					DbManager.getInstance().inserts(DBHelper.TBL_LOOKUP,
							lookups);

					JSONArray lookupType = obj.getJSONArray("lookupstype");
					ArrayList<ContentValues> listType = new ArrayList<ContentValues>();
					for (int k = 0; k < lookupType.length(); k++) {
						JSONObject ob = lookupType.getJSONObject(k);
						ContentValues values = new ContentValues();
						values.put(DBHelper.LTYPE_ID,
								ob.getString(DBHelper.LTYPE_ID));
						values.put(DBHelper.LTYPE_NAME,
								ob.getString(DBHelper.LTYPE_NAME));
						values.put(DBHelper.LTYPE_STATUS,
								ob.getString(DBHelper.LTYPE_STATUS));
						values.put(DBHelper.LTYPE_UTIME,
								ob.getString(DBHelper.LTYPE_UTIME));
						listType.add(values);
					}
					DbManager.getInstance().inserts(DBHelper.TBL_LOOKUPTYPE,
							listType);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The returned string is ignored by onPostExecute.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}

		}

		// Runs on the UI thread after the background work and pairs with the open at the start of
		// doInBackground.
		DbManager.getInstance().closeDatabase();
	}
}
