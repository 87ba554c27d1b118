package com.soltatro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.soltatro.asynctask.SyncContactAsyncTask;
import com.soltatro.asynctask.contactDetailsAsyncTask;
import com.soltatro.asynctask.sendContactAsyncTask;
import com.soltatro.dao.NumberInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Helpers and shared state used across the app: the running sync tasks, connectivity checks,
 * dialogs, device ids and phone number formatting.
 */
public class AppUtils {

	// The sync tasks outlive the screens that start them, so a new screen can re-attach to them.
	public static SyncContactAsyncTask syncTask;
	public static sendContactAsyncTask sendContactTask;
	public static contactDetailsAsyncTask getDetailTask;

	// Text of the sync stage in progress, shown by SyncContactActivity.
	public static String message = "Processing your Data";
	public static boolean isFailed = false;
	public static boolean isCommon = false;

	// Request codes of the invite reminder and of the three tips.
	public static final int REM_ID = 1000;
	public static final int REM_ID_HIDE = 1001;
	public static final int REM_ID_COMMON = 1002;
	public static final int REM_ID_CLOUD = 1003;

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// Upload credentials and region; the server hands out the keys (ServerConnections.getS3).
	public static String MY_ACCESS_KEY_ID = "";
	public static String MY_SECRET_KEY = "";
	public static final String REGION = "us-west-2";

	public static final String SOLTATRO_DIR = Environment.getExternalStorageDirectory() + "/SoltaTro";

	public static boolean checkInternetConnection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void noInternetDialog(Context ctx) {
		noInternetDialog(ctx, "No internet connection. Please check your connection and try again.");
	}

	public static void noInternetDialog(Context ctx, String msg) {
		openUtilityDialog(ctx, msg);
	}

	public static void openUtilityDialog(Context ctx, String msg) {
		try {
			new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** This device's id, sent with every server call. */
	public static String getDeviceToken(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The push registration id RegistrationIntentService stored, "" before one was had. */
	public static String getRegistrationId(Context ctx) {
		return AppPreferences.getID(ctx, "deviceid");
	}

	/** The server answered 101: the number was verified on another device. Splash then routes to DeviceChangeActivity. */
	public static void deviceIdChange(Context ctx) {
		AppPreferences.setIsSameDevice(ctx, false);
	}

	/** Whether a server reply succeeded; a 101 reply means the number was verified on another device. */
	public static boolean isOk(Context ctx, JSONObject main) throws JSONException {
		if (main.getInt("code") == 101) {
			deviceIdChange(ctx);
		}
		return main.getInt("code") == 200;
	}

	/** Time of the last master list fetched from the server, "0" before any. */
	public static String getDate(Context ctx) {
		String date = AppPreferences.getID(ctx, "masterDate");
		return date.equals("") ? "0" : date;
	}

	public static void setDate(Context ctx, String date) {
		AppPreferences.setID(ctx, "masterDate", date);
	}

	/** A stored 16-digit number such as 0000919876543210 shown as +919876543210. */
	public static String trimZero(String number) {
		if (number == null) {
			return "";
		}
		String n = number.replaceFirst("^0+", "");
		return n.equals("") ? number : "+" + n;
	}

	/** A number without its padding and country code, grouped as 987-654-3210. */
	public static String formatPhoneNumber(String number, String code) {
		String n = number == null ? "" : number.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		if (code != null && n.length() > 10 && n.startsWith(code)) {
			n = n.substring(code.length());
		}
		if (n.length() == 10) {
			return n.substring(0, 3) + "-" + n.substring(3, 6) + "-" + n.substring(6);
		}
		return n;
	}

	/** The numbers of a contact as the phone shows them, for calling. */
	public static ArrayList<NumberInfo> getDisplayContacts(int contactId) {
		return getNumbers(contactId, DBHelper.CN_DIS_NUMBER);
	}

	/** The numbers of a contact in the server's 16-digit form. */
	public static ArrayList<NumberInfo> getContacts(int contactId) {
		return getNumbers(contactId, DBHelper.CN_NUMBER);
	}

	private static ArrayList<NumberInfo> getNumbers(int contactId, String column) {
		ArrayList<NumberInfo> list = new ArrayList<NumberInfo>();
		DbManager.getInstance().openDatabase();
		Cursor c = DbManager.getInstance().getDetails("SELECT MIN(" + DBHelper.CN_ID + ") AS " + DBHelper.CN_ID + ", "
				+ column + " FROM " + DBHelper.TBL_CN + " WHERE " + DBHelper.CN_CID + " = ? AND " + DBHelper.CN_DELETED
				+ " = 0 GROUP BY " + column + " ORDER BY " + DBHelper.CN_ID, String.valueOf(contactId));
		while (c.moveToNext()) {
			NumberInfo in = new NumberInfo();
			in.setID(c.getInt(0));
			in.setNumber(c.getString(1));
			list.add(in);
		}
		c.close();
		DbManager.getInstance().closeDatabase();
		return list;
	}

	public static String getAppUrl(Context ctx) {
		return "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
	}
}
