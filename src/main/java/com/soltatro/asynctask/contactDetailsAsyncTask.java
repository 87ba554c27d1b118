/*
 * Fetches per-contact service and rating details from the server and writes them into the local
 * contact and suggested-service tables. It then notifies the UI through a local broadcast and an
 * optional listener. The constructor opens the shared database and doInBackground closes it after
 * the request, whether or not a response arrived, so a built instance should also be executed. The
 * newest stored server update time, together with the logged-out flag, decides whether only the
 * changes since then or all details are requested. The server's current time is stamped on each
 * updated row for the next run.
 */
package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class contactDetailsAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private Context ctx;
	private SyncContactAsyncTask.OnTaskComplete listener;
	/**
	 * Defaults to "0", meaning no earlier update, and stays so if the MAX query throws.
	 */
	private String time = "0";

	public contactDetailsAsyncTask(Context _ctx, SyncContactAsyncTask.OnTaskComplete listener) {
		this.ctx = _ctx;
		this.listener = listener;
		// Opened here and closed at the end of doInBackground.
		DbManager.getInstance().openDatabase();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String query = "SELECT MAX( " + DBHelper.CN_SERVERUTIME + " ) as latestTime FROM " + DBHelper.TBL_CN;
		Cursor c = null;
		try {
			c = DbManager.getInstance().getDetails(query);
			if (c != null && c.moveToFirst()) {
				time = c.getString(0);
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}

		}

		boolean value = false;
		String result = "";
		// The stored time is sent only when isUserLoggedOut is true; otherwise "0" requests every
		// contact's details.
		if (AppPreferences.isUserLoggedOut(ctx)) {
			result = ServerConnections.getContactDetails(AppPreferences.getphone(ctx), time, AppUtils.getDeviceToken(ctx));
		} else {
			result = ServerConnections.getContactDetails(AppPreferences.getphone(ctx), "0", AppUtils.getDeviceToken(ctx));
		}
		if (result != null && !result.equals("")) {
			try {
				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				int code = main.getInt("code");
				if (code == 200 && type.equalsIgnoreCase("OK")) {
					JSONObject obj = main.getJSONObject("payload");
					// This local variable shadows the field: the field holds what was sent, while
					// this one is the server's clock, written to each row.
					String time = "0";
					if (obj.has("serverCurrentTime")) {
						time = obj.getString("serverCurrentTime");
					}
					if (obj.has("contacts")) {
						// A full fetch empties the suggested-services table before refilling it;
						// an incremental one replaces only the services of the contacts it holds.
						if (!AppPreferences.isUserLoggedOut(ctx))
							DbManager.getInstance().delete(DBHelper.TBL_CNSERVICE);
						// Rows are matched by contactNumber, and contacts without one are skipped
						// entirely.
						for (int i = 0; i < obj.getJSONArray("contacts").length(); i++) {
							JSONObject o = obj.getJSONArray("contacts").getJSONObject(i);
							ContentValues cv = new ContentValues();
							if (o.has("contactNumber")) {
								String number = o.getString("contactNumber");
								if (o.has("taggedServicesId")) {
									cv.put(DBHelper.CN_TAGGEDID, o.getString("taggedServicesId"));
								}
								if (o.has("serviceID1")) {
									cv.put(DBHelper.CN_SELFTAG, o.getString("serviceID1"));
								}
								if (o.has("serviceID2")) {
									cv.put(DBHelper.CN_SELGTAG1, o.getString("serviceID2"));
								}
								if (o.has("linkBookServiceId")) {
									cv.put(DBHelper.CN_LINKBOOKID, o.getString("linkBookServiceId"));
								}
								if (o.has("isSubscribers")) {
									cv.put(DBHelper.CN_SUBSRCIBE, o.getString("isSubscribers"));
								}
								if (o.has("commonFriendCount")) {
									cv.put(DBHelper.CN_CFRND, o.getString("commonFriendCount"));
								}
								if (o.has("avgRating")) {
									cv.put(DBHelper.CN_AVGRATE, o.getString("avgRating"));
								}
								if (o.has("ratingCount")) {
									cv.put(DBHelper.CN_COUNT, o.getString("ratingCount"));
								}
								if (o.has("rating")) {
									cv.put(DBHelper.CN_RATE, o.getString("rating"));
								}
								if (o.has("isContactHidden")) {
									cv.put(DBHelper.CN_HIDDEN, o.getString("isContactHidden"));
								}
								cv.put(DBHelper.CN_SERVERUTIME, time);
								DbManager.getInstance().update(DBHelper.TBL_CN, cv, DBHelper.CN_NUMBER, number);
								// Each number's service rows are deleted before the new list is
								// inserted, so repeated incremental fetches do not duplicate them.
								DbManager.getInstance().delete(DBHelper.TBL_CNSERVICE, DBHelper.CNSERVICE_NUMBER, number);
								if (o.has("suggestedService")) {
									for (int k = 0; k < o.getJSONArray("suggestedService").length(); k++) {
										JSONObject ss = o.getJSONArray("suggestedService").getJSONObject(k);
										ContentValues sValues = new ContentValues();
										sValues.put(DBHelper.CNSERVICE_NUMBER, number);
										if (ss.has("isPrimary")) {
											sValues.put(DBHelper.CNSERVICE_PRIMARY, ss.getString("isPrimary"));
										}
										if (ss.has("isSearchable")) {
											sValues.put(DBHelper.CNSERVICE_SEARCHABLE, ss.getString("isSearchable"));
										}
										if (ss.has("serviceId")) {
											sValues.put(DBHelper.CNSERVICE_SID, ss.getString("serviceId"));
										}
										if (ss.has("count")) {
											sValues.put(DBHelper.CNSERVICE_COUNT, ss.getString("count"));
										}
										DbManager.getInstance().insert(DBHelper.TBL_CNSERVICE, sValues);
									}
								}
							}
						}
					}
					value = true;
				} else if (code == 101) {
					AppUtils.deviceIdChange(ctx);
					value = false;
				} else {
					value = false;
				}
			} catch (JSONException e) {
				value = false;
				e.printStackTrace();
			} finally {
				// The refresh broadcast goes out for any non-empty response, including one that
				// fails to parse, but not when the response is empty.
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.soltatro.refresh_data"));
				DbManager.getInstance().closeDatabase();
			}
		} else {
			DbManager.getInstance().closeDatabase();
		}
		return value;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onTaskComplete(1, result, "");
		}
	}

	/**
	 * Lets a caller attach a listener after construction, for example when the task was built with
	 * null; it is called only if it is set before onPostExecute runs.
	 */
	public void setListener(SyncContactAsyncTask.OnTaskComplete listener) {
		this.listener = listener;
	}
}
