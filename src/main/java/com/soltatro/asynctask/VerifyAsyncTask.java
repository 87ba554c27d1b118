/*
 * Sends a phone verification code to the server behind a modal progress dialog. On success it
 * stores the verified profile and number, decides which contact-sync work to start, and then moves
 * on to the next screen. The number is normalised to 16 digits once, in the constructor, and is
 * reused both for the request and for the stored phone. When the verified country code differs
 * from the one stored before, UpdateDbAsyncTask rewrites every stored contact number through
 * getUpdatedNumber, saves the new code as the old one, and then starts a contact sync. Contact
 * tasks are coordinated through the static task fields on AppUtils.
 */
package com.soltatro.asynctask;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.soltatro.RegisterActivity;
import com.soltatro.SyncContactActivity;
import com.soltatro.VerifyNumberActivity;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAsyncTask extends AsyncTask<Void, Void, String> {
	private Context ctx;
	private String number;
	private String code;
	private String country;
	private String lat;
	private String longi;
	private MyCustomProgressDialog pd;
	private Boolean val;
	/**
	 * Country code followed by the number, left-padded with zeros and cut to its last 16
	 * characters.
	 */
	String formatedNumber;

	public VerifyAsyncTask(Context _ctx, String number, String country,
			String code, String lat, String longi, Boolean val) {
		this.ctx = _ctx;
		this.number = number;
		this.code = code;
		this.country = country;
		this.lat = lat;
		this.longi = longi;
		this.val = val;
		this.number = number;
		// Example: country "1" and number "5551234567" give "15551234567", which is padded with 16
		// zeros and cut to "0000015551234567"; anything longer than 16 characters loses its
		// leading characters.
		String newNumber = country + number;
		formatedNumber = "0000000000000000" + newNumber;
		formatedNumber = formatedNumber.substring(
				formatedNumber.length() - 16, formatedNumber.length());
	}

	@Override
	protected String doInBackground(Void... params) {
		String gcmid = AppPreferences.getID(ctx, "deviceid");
		String resp = ServerConnections.verifyCode(formatedNumber, country,
				code, gcmid, AppUtils.getDeviceToken(ctx), lat, longi,
				AppPreferences.getOCode(ctx));
		return resp;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// pd is created in onPreExecute inside a try that swallows failures, so it may be null
			// here.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty response gets the same generic error dialog as a JSON parse failure
		// below.
		if (result != null && !result.equals("")) {
			JSONObject main;
			try {
				main = new JSONObject(result);
				String type = main.getString("type");
				String msg = main.getString("message");
				int code = main.getInt("code");
				int isContact = 0;
				if (code == 200 && type.equalsIgnoreCase("OK")) {
					if (main.has("payload")) {
						JSONObject obj = main.getJSONObject("payload");
						// lastName is read without a has check, so a payload with firstName but no
						// lastName throws JSONException and ends in the generic error dialog.
						if (obj.has("firstName"))
							AppPreferences.setName(ctx,
									obj.getString("firstName") + " "
											+ obj.getString("lastName"));
						if (obj.has("profileImageURL")
								&& obj.has("profileImageFileName")) {
							// An empty file name clears the stored image URL instead of saving the
							// bare base URL.
							if (!obj.getString("profileImageFileName").equals(
									"")) {
								AppPreferences
										.setUrl(ctx,
												obj.getString("profileImageURL")
														+ obj.getString("profileImageFileName"));
							} else {
								AppPreferences.setUrl(ctx, "");
							}
						}
						if (obj.has("serviceID1"))
							AppPreferences.setSkill(ctx,
									obj.getString("serviceID1"));
						if (obj.has("contactAvailable"))
							isContact = obj.getInt("contactAvailable");

					}
					AppPreferences.setIsVerified(ctx, true);
					AppPreferences.setphone(ctx, formatedNumber);
					AppPreferences.setCode(ctx, country);
					// val selects the flow: true handles sync state and opens RegisterActivity,
					// while false always starts a new contact sync and opens SyncContactActivity;
					// both paths then cast ctx to Activity and finish it, so ctx must be an
					// Activity.
					if (val) {
						String oldCode = AppPreferences.getOCode(ctx);
						// Same country code as before, so the stored contact numbers stay valid
						// and only the sync state matters. If the contact upload has finished,
						// contactAvailable 1 means the server already has the contacts and only
						// their details are fetched; otherwise a sync starts if none exists yet.
						if (oldCode.equals(country)) {
							if (AppUtils.sendContactTask != null
									&& AppUtils.sendContactTask.getStatus() == Status.FINISHED) {
								if (isContact == 1) {
									AppPreferences.setSyncedComplete(ctx, true);
									AppUtils.getDetailTask = new contactDetailsAsyncTask(
											ctx, null);
									AppUtils.getDetailTask
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									if (AppUtils.syncTask == null) {
										AppUtils.syncTask = new SyncContactAsyncTask(
												ctx, null, true);
										AppUtils.syncTask
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							} else if (AppUtils.sendContactTask != null
									&& AppUtils.sendContactTask.getStatus() == Status.RUNNING) {
								if (AppPreferences.isContactStored(ctx)) {
									AppUtils.sendContactTask.cancel(true);
									if (AppUtils.syncTask == null) {
										AppUtils.syncTask = new SyncContactAsyncTask(
												ctx, null, true);
										AppUtils.syncTask
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							}else{
								// With no upload task at all, a sync starts only when the server
								// reports no contacts.
								if (isContact == 0) {
									if (AppUtils.syncTask == null) {
										AppUtils.syncTask = new SyncContactAsyncTask(
												ctx, null, true);
										AppUtils.syncTask
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							}
						} else {
							// Country code changed: the change flag stays set until
							// UpdateDbAsyncTask has renumbered the stored contacts. If an upload
							// is running, it is cancelled when contacts are stored, and no
							// renumbering starts here. Otherwise any running sync is cancelled
							// first, and the renumbering starts a new sync itself when done.
							AppPreferences.setIsChange(ctx, true);
							if (AppUtils.sendContactTask != null
									&& AppUtils.sendContactTask.getStatus() == Status.RUNNING) {
								if (AppPreferences.isContactStored(ctx)) {
									AppUtils.sendContactTask.cancel(true);
								}
							} else {
								if (AppUtils.syncTask != null
										&& AppUtils.syncTask.getStatus() == Status.RUNNING) {
									AppUtils.syncTask.cancel(true);
								}
								new UpdateDbAsyncTask(ctx)
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
						ctx.startActivity(new Intent(ctx,
								RegisterActivity.class));
					} else {
						AppUtils.syncTask = new SyncContactAsyncTask(ctx, null,
								true);
						AppUtils.syncTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						ctx.startActivity(new Intent(ctx,
								SyncContactActivity.class));
					}
					((Activity) ctx).finish();
				} else if (code == 402) {
					// 402 also empties the number field on the verify screen, through its static
					// reference, before the server's message is shown.
					VerifyNumberActivity.edtNumber.setText("");
					AppUtils.openUtilityDialog(ctx, msg);
				} else {

					AppUtils.openUtilityDialog(ctx, msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.openUtilityDialog(
						ctx,
						"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
			}
		} else {

			AppUtils.openUtilityDialog(
					ctx,
					"Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
		}
	}

	private class UpdateDbAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;

		public UpdateDbAsyncTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The current code is read before renumbering and saved as the old code afterwards, so
			// a later verification with the same code takes the unchanged path.
			String country = AppPreferences.getCode(ctx);
			String query = "Select id,displayContactNumber from " + "contactsNumber";
			// The database is opened once for the whole scan and every per-row update, and it is
			// closed in finally even if a row fails.
			DbManager.getInstance().openDatabase();
			try {
				Cursor c = DbManager.getInstance().getDetails(query);
				while (c != null && c.moveToNext()) {
					String id = c.getString(c.getColumnIndex(DBHelper.CN_ID));
					String number = c.getString(c.getColumnIndex(DBHelper.CN_DIS_NUMBER));
					getUpdatedNumber(number, id);
				}
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DbManager.getInstance().closeDatabase();
			}
			AppPreferences.setOCode(ctx, country);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The change flag is cleared and a sync is started on the main thread, after every row
			// has been rewritten.
			AppPreferences.setIsChange(ctx, false);
			AppUtils.syncTask = new SyncContactAsyncTask(ctx, null, true);
			AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Rewrites one contact's stored number into the same 16-digit form as the verified number,
	 * using the current country code for local numbers. The updated flag is set to 1 when a
	 * country code was added or a 011 prefix replaced, and left at 0 otherwise. Each branch pads,
	 * strips every non-digit, then keeps the last 16 characters.
	 */
	private void getUpdatedNumber(String number, String id) {
		int isModified = 0;
		String formatedNumber;
		String country = AppPreferences.getCode(ctx);
		// Example: "+44 20 1234" becomes "044 20 1234", then the digits "044201234" after padding,
		// giving "0000000044201234"; every plus sign is replaced, not just the first.
		if (number.startsWith("+")) {
			String newNumber = number.replace("+", "0");
			formatedNumber = "0000000000000000" + newNumber;
			formatedNumber = formatedNumber.replaceAll("[^0-9]", "");
			formatedNumber = formatedNumber.substring(
					formatedNumber.length() - 16, formatedNumber.length());

		} else if (country.equals("1") && number.startsWith("011")) {
			isModified = 1;
			String newNumber = number.replaceFirst("011", "0");
			formatedNumber = "0000000000000000" + newNumber;
			formatedNumber = formatedNumber.replaceAll("[^0-9]", "");
			formatedNumber = formatedNumber.substring(
					formatedNumber.length() - 16, formatedNumber.length());

		} else if (number.startsWith("00")) {
			isModified = 0;
			String newNumber = number;
			formatedNumber = "0000000000000000" + newNumber;
			formatedNumber = formatedNumber.replaceAll("[^0-9]", "");
			formatedNumber = formatedNumber.substring(
					formatedNumber.length() - 16, formatedNumber.length());

		} else if (number.startsWith("0")) {
			isModified = 1;
			String newNumber = number.replaceFirst("0", country);
			formatedNumber = "0000000000000000" + newNumber;
			formatedNumber = formatedNumber.replaceAll("[^0-9]", "");
			formatedNumber = formatedNumber.substring(
					formatedNumber.length() - 16, formatedNumber.length());
		} else {
			isModified = 1;
			String newNumber = country + number;
			formatedNumber = "0000000000000000" + newNumber;
			formatedNumber = formatedNumber.replaceAll("[^0-9]", "");
			formatedNumber = formatedNumber.substring(
					formatedNumber.length() - 16, formatedNumber.length());
		}
		// The row is matched by its id; the display number that was read stays as it was.
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.CN_NUMBER, formatedNumber);
		cv.put(DBHelper.CN_IS_UPDATED, isModified);
		DbManager.getInstance().update(DBHelper.TBL_CN, cv,
				DBHelper.CN_ID, id);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			pd = new MyCustomProgressDialog(ctx);
			pd.setCancelable(false);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
