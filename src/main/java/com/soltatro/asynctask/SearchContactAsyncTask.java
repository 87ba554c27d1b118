/*
 * Fetches search results for one service id and stores them in the local service-result table,
 * replacing any rows for that id. No dialog is shown and errors are not shown to the user. The
 * listener receives only a success flag. The database is opened before the reply is parsed and
 * closed afterwards, so all table writes happen inside that window on the UI thread.
 */
package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactAsyncTask extends AsyncTask<Void, Void, String> {
	private Context ctx;
	private onAsyncComplete listener;
	private String id;

	public SearchContactAsyncTask(Context _ctx, onAsyncComplete listener, String id)
	{
		this.ctx = _ctx;
		this.listener = listener;
		this.id = id;
	}

	public interface onAsyncComplete
	{
		void onComplete(Boolean value);
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String res = ServerConnections.getSearch(AppPreferences.getphone(ctx), id,AppUtils.getDeviceToken(ctx));
		return res;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		Boolean val = false;
		// Opened before any parsing so the delete and insert below have a connection; the close at
		// the end runs on every path because JSONException is caught inside.
		DbManager.getInstance().openDatabase();
		if (result != null && !result.equals("")) {
			try {
				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				int code = main.getInt("code");

				if ((code == 200) && type.equalsIgnoreCase("OK")) {
					JSONObject obj = main.getJSONObject("payload");
					val = true;
					// Rows for this id are cleared even when firstDegree is missing or empty, so
					// the table then holds no results for the id.
					DbManager.getInstance().delete(DBHelper.TBL_SERVICE_RESULT,
							DBHelper.SERVICE_ID, id);
					if (obj.has("firstDegree")) {
						JSONArray arrF = obj.getJSONArray("firstDegree");
						if (arrF.length() > 0) {
							ContentValues cv = null;
							ArrayList<ContentValues> cList = new ArrayList<ContentValues>();
							for (int j = 0; j < arrF.length(); j++) {
								cv = new ContentValues();
								JSONObject ob = arrF.getJSONObject(j);
								cv.put(DBHelper.SERVICE_ID, id);
								cv.put(DBHelper.CN_NUMBER,
										ob.getString("contactNumber"));
								// Each row requires contactNumber and count; a missing key throws
								// and ends the loop before updateList runs.
								cv.put(DBHelper.SERVICE_TCOUNT,ob.getInt("count"));
								if(ob.has("totalRated")){
									cv.put(DBHelper.SERVICE_RCOUNT,ob.getInt("totalRated"));
								}else{
									// A missing totalRated is stored as 0, so the column is never
									// left unset.
									cv.put(DBHelper.SERVICE_RCOUNT,0);
								}
								// Stored in whole seconds; for example, 1700000000500 ms becomes
								// 1700000000.
								cv.put(DBHelper.SERVICE_UTIME,System.currentTimeMillis()/1000);
								cList.add(cv);
							}
							DbManager.getInstance().updateList(DBHelper.TBL_SERVICE_RESULT,cList);
						}
					}
				} else if (code == 101) {
					AppUtils.deviceIdChange(ctx);
				}
			} catch (JSONException e) {
				// Reset because val is set true before the rows are parsed, and a bad row throws
				// after that point.
				val = false;
				e.printStackTrace();
			}
		}
		DbManager.getInstance().closeDatabase();
		if(listener != null)
			listener.onComplete(val);
	}

}
