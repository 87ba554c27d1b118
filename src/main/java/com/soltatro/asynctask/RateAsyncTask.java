package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONArray;

/**
 * Sends the user's rating (1 to 5) of a contact and keeps it locally once the server has it. The
 * listener also hears whether the rating is to be shared on Facebook and Twitter.
 */
public class RateAsyncTask extends AsyncTask<Void, Void, String> {

	public interface onComplete {
		void onResult(Boolean val, Boolean isFb, Boolean isTw);
	}

	private Context ctx;
	private onComplete listener;
	private ContactInfo info;
	private String rate;
	private boolean isFb, isTw;

	public RateAsyncTask(Context ctx, onComplete listener, ContactInfo info, String rate, boolean isFb, boolean isTw) {
		this.ctx = ctx;
		this.listener = listener;
		this.info = info;
		// The dialog's rating reads "4.0"; the rating kept is the whole number of stars.
		this.rate = String.valueOf(Math.round(Float.parseFloat(rate)));
		this.isFb = isFb;
		this.isTw = isTw;
	}

	@Override
	protected String doInBackground(Void... params) {
		JSONArray numbers = new JSONArray();
		for (NumberInfo n : AppUtils.getContacts(info.getID())) {
			numbers.put(n.getNumber());
		}
		return ServerConnections.rate(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx), numbers, rate);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean ok = UpdateSettingAsyncTask.succeeded(ctx, result);
		if (ok) {
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.CN_RATE, rate);
			DbManager.getInstance().openDatabase();
			DbManager.getInstance().update(DBHelper.TBL_CN, cv, DBHelper.CN_CID, String.valueOf(info.getID()));
			DbManager.getInstance().closeDatabase();
		}
		listener.onResult(ok, isFb, isTw);
	}
}
