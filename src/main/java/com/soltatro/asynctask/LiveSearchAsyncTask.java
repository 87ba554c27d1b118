/*
 * Runs a server-side search for a text query and builds ServiceInfo results, marking each as a
 * favourite according to the local service table. doInBackground sends the phone, query and device
 * token. onPostExecute parses the reply on the UI thread and, for each match, checks the database
 * through getFav before adding it to the list given to the listener.
 */
package com.soltatro.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSearchAsyncTask extends AsyncTask<Void, Void, String> {

	private String str;
	private Context ctx;
	private onSearchComplete listener;
	private ProgressDialog pd;

	public interface onSearchComplete {
		public void onComplete(Boolean val, ArrayList<ServiceInfo> arr);
	}

	public LiveSearchAsyncTask(Context _ctx,onSearchComplete listener,String str) {
		this.ctx = _ctx;
		this.listener = listener;
		this.str = str;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = ServerConnections.liveSearch(AppPreferences.getphone(ctx), str, AppUtils.getDeviceToken(ctx));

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

		Boolean val = false;
		// Opened before parsing because getFav reads the service table once for every result.
		DbManager.getInstance().openDatabase();
		ArrayList<ServiceInfo> info = new ArrayList<ServiceInfo>();
		if (result != null && !result.equals("")) {
			try {

				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				// The message key is still required: if it is absent, getString throws, val stays
				// false and no results are returned.
				main.getString("message");
				int code = main.getInt("code");

				if (code == 200 && type.equalsIgnoreCase("OK")) {
					val = true;
					JSONArray arr = main.getJSONArray("payload");
					for (int i = 0; i < arr.length(); i++) {
						ServiceInfo in = new ServiceInfo();
						JSONObject obj = arr.getJSONObject(i);
						
						// First id is the service itself, the rest go to the id list
						JSONArray arrId = obj.getJSONArray("services");
						ArrayList<Integer> didList = new ArrayList<Integer>();
						// For example, services [12, 40, 41] gives ID 12 and the list [40, 41]. An
						// empty array leaves setID uncalled and the list empty.
						for(int j = 0;j<arrId.length();j++){
							if(j==0){
								in.setID(arrId.getInt(j));
							}else{
								didList.add(arrId.getInt(j));	
							}
						}
						in.setDidList(didList);
						in.setName(obj.getString("name"));
						in.setIsSearch(true);
						// Favourite state comes from the local table, not from the server reply.
						in.setIsFav(getFav(in.getID()));
						info.add(in);

					}

				} else if (code == 101) {

					AppUtils.deviceIdChange(ctx);
				} 
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}

		if (listener != null) {
			listener.onComplete(val, info);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Returns true only if a row exists with this service id, status '1' and search flag '1', and
	 * its favourite column equals 1. No matching row, a query failure or any other value gives
	 * false. Only the first matching row is checked, and the cursor is closed on every path.
	 */
	public Boolean getFav(int id) {
		Boolean val = false;
		String selectQuery = "SELECT *  FROM " + DBHelper.TBL_SERVICE
				+ " where " + DBHelper.SERVICE_STATUS + "='1' AND "
				+ DBHelper.SERVICE_SEARCH + "='1' AND " + DBHelper.SERVICE_ID
				+ " ='" + id + "'";
		Cursor c = null;
		try {
			c =
			DbManager.getInstance().getDetails(selectQuery);

			if (c != null) {
				if (c.moveToFirst()) {

					if (c.getInt(c.getColumnIndex(DBHelper.SERVICE_FAV)) == 1) {
						val = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

           if(c!=null) {

               c.close();
           }

		}
		return val;
	}

}
