package com.soltatro.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the phone's contacts into the contacts and contactsNumber tables and, for a signed-in
 * user, sends what changed to the server and then fetches the new details.
 */
public class getContactAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context ctx;

	public getContactAsyncTask(Context _ctx) {
		this.ctx = _ctx;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		JSONArray changes = storeContacts(ctx, this);
		if (isCancelled() || changes.length() == 0 || !AppPreferences.isUserLoggedOut(ctx)) {
			return false;
		}
		String result = ServerConnections.sendContacts(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx),
				changes, 0, true, true);
		try {
			return AppUtils.isOk(ctx, new JSONObject(result));
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		super.onPostExecute(sent);
		if (sent) {
			new contactDetailsAsyncTask(ctx, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Stores the phone's contacts and marks the ones gone from the phone deleted. Answers the
	 * numbers that are new or gone, as {contactNumber, name, isDeleted}; all numbers on a first read.
	 */
	public static JSONArray storeContacts(Context ctx, AsyncTask<?, ?, ?> task) {
		JSONArray changes = new JSONArray();
		String country = AppPreferences.getOCode(ctx);
		Cursor phone;
		try {
			phone = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		} catch (SecurityException e) {
			// No permission to read contacts: nothing is read.
			return changes;
		}
		if (phone == null) {
			return changes;
		}
		DbManager db = DbManager.getInstance();
		db.openDatabase();
		Set<String> seen = new HashSet<String>();
		try {
			while (phone.moveToNext() && !task.isCancelled()) {
				String id = phone.getString(0);
				String name = phone.getString(1) == null ? "" : phone.getString(1).trim();
				String display = phone.getString(2);
				if (display == null || display.replaceAll("[^0-9]", "").equals("")) {
					continue;
				}
				int space = name.indexOf(' ');
				ContentValues contact = new ContentValues();
				contact.put(DBHelper.CONTACT_ID, id);
				contact.put(DBHelper.CONTACT_FNAME, space < 0 ? name : name.substring(0, space));
				contact.put(DBHelper.CONTACT_LNAME, space < 0 ? "" : name.substring(space + 1));
				contact.put(DBHelper.CONTACT_DELETED, 0);
				if (db.update(DBHelper.TBL_CONTACT, contact, DBHelper.CONTACT_ID, id) == 0) {
					db.insert(DBHelper.TBL_CONTACT, contact);
				}
				seen.add(id + "\n" + display);
				Cursor c = db.getDetails("SELECT " + DBHelper.CN_ID + " FROM " + DBHelper.TBL_CN + " WHERE "
						+ DBHelper.CN_CID + " = ? AND " + DBHelper.CN_DIS_NUMBER + " = ? AND " + DBHelper.CN_DELETED
						+ " = 0", id, display);
				boolean known = c.moveToFirst();
				c.close();
				if (!known) {
					String number = formatNumber(display, country);
					ContentValues cv = new ContentValues();
					cv.put(DBHelper.CN_CID, id);
					cv.put(DBHelper.CN_DIS_NUMBER, display);
					cv.put(DBHelper.CN_NUMBER, number);
					cv.put(DBHelper.CN_DELETED, 0);
					cv.put(DBHelper.CN_IS_UPDATED, display.startsWith("+") || display.startsWith("00") ? 0 : 1);
					db.insert(DBHelper.TBL_CN, cv);
					changes.put(change(number, name, 0));
				}
			}
			if (!task.isCancelled()) {
				Cursor c = db.getDetails("SELECT " + DBHelper.CN_CID + ", " + DBHelper.CN_DIS_NUMBER + ", "
						+ DBHelper.CN_NUMBER + ", " + DBHelper.CN_ID + " FROM " + DBHelper.TBL_CN + " WHERE " + DBHelper.CN_DELETED
						+ " = 0");
				while (c.moveToNext()) {
					if (!seen.contains(c.getString(0) + "\n" + c.getString(1))) {
						ContentValues cv = new ContentValues();
						cv.put(DBHelper.CN_DELETED, 1);
						db.update(DBHelper.TBL_CN, cv, DBHelper.CN_ID, c.getString(3));
						changes.put(change(c.getString(2), "", 1));
						Cursor left = db.getDetails("SELECT 1 FROM " + DBHelper.TBL_CN + " WHERE " + DBHelper.CN_CID
								+ " = ? AND " + DBHelper.CN_DELETED + " = 0", c.getString(0));
						if (!left.moveToFirst()) {
							ContentValues gone = new ContentValues();
							gone.put(DBHelper.CONTACT_DELETED, 1);
							db.update(DBHelper.TBL_CONTACT, gone, DBHelper.CONTACT_ID, c.getString(0));
						}
						left.close();
					}
				}
				c.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			phone.close();
			db.closeDatabase();
		}
		return changes;
	}

	private static JSONObject change(String number, String name, int deleted) throws JSONException {
		return new JSONObject().put("contactNumber", number).put("name", name).put("isDeleted", deleted);
	}

	/** A number as the phone shows it, in the server's 16-digit form for the given country code. */
	public static String formatNumber(String number, String country) {
		String n;
		if (number.startsWith("+")) {
			n = number.replace("+", "0");
		} else if (country.equals("1") && number.startsWith("011")) {
			n = number.replaceFirst("011", "0");
		} else if (number.startsWith("00")) {
			n = number;
		} else if (number.startsWith("0")) {
			n = number.replaceFirst("0", country);
		} else {
			n = country + number;
		}
		n = ("0000000000000000" + n).replaceAll("[^0-9]", "");
		return n.substring(n.length() - 16);
	}
}
