package com.soltatro.asynctask;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone's contacts into the local tables, then uploads them to the server in batches,
 * reporting progress. With no contacts read it broadcasts com.soltatro.zerocontacts.
 */
public class sendContactAsyncTask extends AsyncTask<Void, Void, String> {

	public interface PublishResult {
		void onPublish(int count, int total);
	}

	private static final int BATCH = 50;

	private Context ctx;
	private SyncContactAsyncTask.OnTaskComplete listener;
	private PublishResult publishListener;

	public sendContactAsyncTask(Context _ctx) {
		this.ctx = _ctx;
	}

	public void setListener(SyncContactAsyncTask.OnTaskComplete listener) {
		this.listener = listener;
	}

	public void setPublishListener(PublishResult publishListener) {
		this.publishListener = publishListener;
	}

	@Override
	protected String doInBackground(Void... params) {
		getContactAsyncTask.storeContacts(ctx, this);
		if (isCancelled()) {
			return "";
		}
		AppPreferences.setContactStored(ctx, true);
		return upload(ctx, this, publishListener);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		reply(ctx, result, listener);
	}

	/** Reports an upload's reply to the listener as stage 0; answers whether it succeeded. */
	static boolean reply(Context ctx, String result, SyncContactAsyncTask.OnTaskComplete listener) {
		boolean ok = false;
		String msg = "";
		try {
			JSONObject main = new JSONObject(result);
			msg = main.getString("message");
			ok = AppUtils.isOk(ctx, main) && main.getString("type").equalsIgnoreCase("OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onTaskComplete(0, ok, msg);
		}
		return ok;
	}

	/**
	 * Uploads every stored number with its contact's name, BATCH at a time. Answers the last reply,
	 * "" when the server could not be reached.
	 */
	static String upload(Context ctx, AsyncTask<?, ?, ?> task, PublishResult publisher) {
		JSONArray all = new JSONArray();
		DbManager.getInstance().openDatabase();
		Cursor c = DbManager.getInstance().getDetails("SELECT cn." + DBHelper.CN_NUMBER + ", trim(trim("
				+ DBHelper.CONTACT_FNAME + ") || ' ' || trim(" + DBHelper.CONTACT_LNAME + ")) FROM " + DBHelper.TBL_CN
				+ " cn LEFT JOIN " + DBHelper.TBL_CONTACT + " c ON c." + DBHelper.CONTACT_ID + " = cn." + DBHelper.CN_CID
				+ " WHERE cn." + DBHelper.CN_DELETED + " = 0 GROUP BY cn." + DBHelper.CN_NUMBER);
		try {
			while (c.moveToNext()) {
				all.put(new JSONObject().put("contactNumber", c.getString(0)).put("name", c.getString(1)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
			DbManager.getInstance().closeDatabase();
		}
		if (all.length() == 0 && !LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.soltatro.zerocontacts"))) {
			// The number screen is not listening yet: it shows the warning when it resumes.
			AppPreferences.setPopup(ctx, true);
		}
		String result = "";
		int batch = 0;
		for (int start = 0; start == 0 || start < all.length(); start += BATCH) {
			if (task.isCancelled()) {
				return "";
			}
			JSONArray part = new JSONArray();
			for (int i = start; i < Math.min(start + BATCH, all.length()); i++) {
				part.put(all.opt(i));
			}
			int sent = Math.min(start + BATCH, all.length());
			result = ServerConnections.sendContacts(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx), part,
					batch++, sent >= all.length(), false);
			try {
				if (new JSONObject(result).getInt("code") != 200) {
					return result;
				}
			} catch (JSONException e) {
				return result;
			}
			if (publisher != null && all.length() > 0) {
				publisher.onPublish(sent, all.length());
			}
		}
		return result;
	}
}
