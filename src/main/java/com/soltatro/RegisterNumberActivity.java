/*
 * Collects a mobile number and starts the SMS registration step for it. onCreate sets up the
 * screen and a fixed default country, listens for a local broadcast that raises a
 * contacts-permission dialog, and starts RegistrationIntentService when Play Services is available
 * and no registration id is stored. The start button checks the number and the network, then runs
 * SendSmsAsyncTask with the number and that country. A preference flag set by the dialog makes
 * onResume show it again, and another preference sends the user to TabMainActivity instead.
 */
package com.soltatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.soltatro.asynctask.SendSmsAsyncTask;
import com.soltatro.dao.CountryInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;

public class RegisterNumberActivity extends Activity implements View.OnClickListener {
	private LinearLayout linSpn;
	private Context context;
	private ImageView imgCode;
	private ArrayList<CountryInfo> infoList;
	private CountryAdapter adapter;
	private CountryInfo info;
	private EditText edtNumber;
	private Button btnStart;
	/**
	 * Only ever assigned its initial value in this class.
	 */
	private Boolean isSelected = false;
	/**
	 * Filled from AppUtils only when Play Services is available; empty means no registration id is
	 * stored yet.
	 */
	private String regid;

	/**
	 * Fires on the local "com.soltatro.zerocontacts" broadcast. It is registered in onCreate and
	 * unregistered in onDestroy, so it can only reach an activity that has not been destroyed.
	 */
	BroadcastReceiver rec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the activity rather than the receiver's context, because an AlertDialog needs
			// an Activity window to attach to.
			openDialog(RegisterNumberActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.bg);
		context = this;
		// Fullscreen plus a hidden action bar leave only the R.drawable.bg background and the
		// layout visible.
		getWindow()
				.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		getActionBar().hide();
		Log.e("on", "create");
		setContentView(R.layout.mobile);

		// Registered before the view is built so a broadcast sent during setup still reaches rec;
		// onDestroy removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(rec,
				new IntentFilter("com.soltatro.zerocontacts"));

		// Default country that onClick hands to SendSmsAsyncTask; no code in this activity
		// replaces it, so every number is sent with ISD code "91".
		info = new CountryInfo();

		info.setID(1);
		info.setName("India");
		info.setIsdCode("91");
		info.setIsoCode("IN");

		if (checkPlayServices()) {
			regid = AppUtils.getRegistrationId(getApplicationContext());

			// An empty stored id means no registration yet, so the intent service is started to
			// obtain one; a stored id skips it.
			if (regid.isEmpty()) {
				Intent intent = new Intent(this,
						RegistrationIntentService.class);
				startService(intent);
			}

		}

		setupView();

	}

	private void openDialog(final RegisterNumberActivity registerNumberActivity) {
		try {
			// The flag is set before showing, so if the user leaves and returns, onResume sees it
			// and opens the dialog again; nothing in this file clears it.
			AppPreferences.setPopup(registerNumberActivity, true);
			AlertDialog.Builder dialog = new AlertDialog.Builder(registerNumberActivity);

			dialog.setTitle("Oops!");
			dialog.setMessage("It seems that you have not given permission to read your contacts, Please give access to read your contacts to enjoy your journey with SoltaTro.");
			// The dialog is not cancelable, so Settings is the only way out: it opens this app's
			// details page through a "package:" URI and finishes the activity.
			dialog.setPositiveButton("Settings",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri
									.fromParts(
											"package",
											RegisterNumberActivity.this
													.getApplicationContext()
													.getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
							registerNumberActivity.finish();
						}
					});

			dialog.setCancelable(false);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds infoList from the country table, keeping rows whose status is '1', sorted by name;
	 * a null cursor leaves an empty list.
	 */
	private void getList() {

		DbManager.getInstance().openDatabase();
		try {
			Cursor c = DbManager.getInstance().getDetails(
					"Select * from " + DBHelper.TBL_COUNTRY + " WHERE "
							+ DBHelper.COUNTRY_STATUS + " ='1' order by "
							+ DBHelper.COUNTRY_NAME);
			infoList = new ArrayList<CountryInfo>();
			while (c != null && c.moveToNext()) {
				CountryInfo in = new CountryInfo();
				in.setID(c.getInt(c.getColumnIndex(DBHelper.COUNTRY_ID)));
				in.setName(c.getString(c.getColumnIndex(DBHelper.COUNTRY_NAME)));
				in.setIsdCode(c.getString(c
						.getColumnIndex(DBHelper.COUNTRY_CODE)));
				in.setIsoCode(c.getString(c
						.getColumnIndex(DBHelper.COUNTRY_ISO)));

				infoList.add(in);
			}

			if (c != null)
				c.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the query throws, so each openDatabase call is matched by a
			// close.
			DbManager.getInstance().closeDatabase();
		}

	}

	private void setupView() {
		linSpn = (LinearLayout) findViewById(R.id.linCode);
		imgCode = (ImageView) findViewById(R.id.imgCode);
		edtNumber = (EditText) findViewById(R.id.edtNumber);
		btnStart = (Button) findViewById(R.id.btnStart);
		// Prefills the number passed in the "Number" extra; a missing extra leaves the field
		// empty, and the next line moves the cursor to the end.
		edtNumber.setText(getIntent().getStringExtra("Number"));
		edtNumber.setSelection(edtNumber.getText().length());
		TextView txtReg = (TextView) findViewById(R.id.txtReg);

		txtReg.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/h_thin.ttf"));

		// The activity is the listener for all three views, and onClick tells them apart by
		// identity.
		btnStart.setOnClickListener(this);
		linSpn.setOnClickListener(this);
		imgCode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every tap, before any branch runs.
		hideKeyboard(v);
		if (v.equals(btnStart)) {

			// Checks run in order: empty, then length, then network. trim strips only the ends, so
			// " 98765 43210 " becomes "98765 43210", length 11, and gets the invalid-number
			// message.
			if (!edtNumber.getText().toString().trim().equals("")) {

				if (edtNumber.getText().toString().trim().length() == 10) {

					if (AppUtils.checkInternetConnection(RegisterNumberActivity.this)) {

						SendSmsAsyncTask task = new SendSmsAsyncTask(
								RegisterNumberActivity.this, edtNumber
								.getText().toString().trim(), info,
								false, true);

						// The thread-pool executor lets this task run alongside other AsyncTasks
						// instead of queueing behind them on the default serial executor.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					else {

						AppUtils.noInternetDialog(RegisterNumberActivity.this);
					}
				} else {
					AppUtils.openUtilityDialog(RegisterNumberActivity.this,
							"Please enter valid mobile number");
				}
			} else {
				AppUtils.openUtilityDialog(RegisterNumberActivity.this,
						"Please enter mobile number");
			}
		} else if (v.equals(linSpn)) {

		} else if (v.equals(imgCode)) {

		}
	}

	/**
	 * Shows each country's ISD code in the closed spinner and "name (+code)" in the drop-down;
	 * India with "91" shows "+ 91" and "India (+91)". Each call inflates a new row instead of
	 * reusing convertView.
	 */
	public class CountryAdapter extends ArrayAdapter<CountryInfo> {

		private ArrayList<CountryInfo> info;

		public CountryAdapter(Context context, int textViewResourceId,
				ArrayList<CountryInfo> info) {
			super(context, textViewResourceId, info);
			// Keeps its own reference so rows can be looked up by position.
			this.info = info;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomDropDownView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.spinner_drop,
					parent, false);

			TextView txt = (TextView) row.findViewById(R.id.txtDrop);
			txt.setTextColor(Color.parseColor("#ffffff"));
			txt.setText("+ " + info.get(position).getIsdCode());

			txt.setPadding(10, 0, 10, 0);
			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomDropDownView(int position, View convertView,
				ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.spinner_drop,
					parent, false);

			TextView txt = (TextView) row.findViewById(R.id.txtDrop);
			CountryInfo in = info.get(position);
			txt.setText(in.getName() + " (+" + in.getIsdCode() + ")");
			return row;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Reopens the permission dialog on every resume while the popup preference is set.
		if (AppPreferences.isPopup(this)) {
			openDialog(this);
		}

		if (AppPreferences.isUserLoggedOut(this)) {

			// NEW_TASK with CLEAR_TASK drops this activity's task, so back from TabMainActivity
			// cannot return here; finish() ends this instance right away.
			startActivity(new Intent(RegisterNumberActivity.this,
					TabMainActivity.class).putExtra("TYPE", "").addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		}

		// The result is ignored here; the call is made for its side effect of showing the error
		// dialog or finishing.
		checkPlayServices();
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows Google's fix-it dialog with request
	 * code 9000, any other error finishes the activity, and both return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}


	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}



	/**
	 * The empty body without a call to super means the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {


	}


	@Override
	protected void onPause() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the exception that follows is
			// caught so super.onPause still runs.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rec != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(rec);
	}

	/**
	 * Inserts hyphens as digits are typed and treats deleting a hyphen as deleting it together
	 * with the digit next to it.
	 */
	public class PhoneNumberTextWatcher implements TextWatcher {

		// -- Whether the user is currently deleting a hyphen
		private boolean deletingHyphen;

		// -- Where the deleted hyphen is located
		private int hyphenStart;

		// -- Whether the hyphen is being deleted backward
		private boolean deletingBackward;

		// -- This contains our current "formatting" operation
		private boolean isFormatting;

		@Override
		public void afterTextChanged(Editable text) {
			// setText and the edits below fire the watcher again, and this flag makes those nested
			// calls return without doing anything.
			if (!isFormatting) {
				isFormatting = true;

				// -- If deleting hyphen, also delete character before or after
				// it
				if (deletingHyphen && hyphenStart > 0) {
					if (deletingBackward) {
						if (hyphenStart - 1 < text.length()) {
							text.delete(hyphenStart - 1, hyphenStart);
						}
					} else if (hyphenStart < text.length()) {
						// After a forward delete, the digit that followed the hyphen now sits at
						// hyphenStart.
						text.delete(hyphenStart, hyphenStart + 1);
					}
				}
				// Adds hyphens after the third and seventh characters, so typing "987" gives
				// "987-" and "987-654" gives "987-654-".
				if (text.length() == 3 || text.length() == 7) {
					text.append('-');
				}

				edtNumber.setText(text.toString());

				isFormatting = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!isFormatting) {
				int selStart = Selection.getSelectionStart(s);
				int selEnd = Selection.getSelectionEnd(s);
				// This runs before the change, while the hyphen is still in s, so it is the only
				// point where a hyphen deletion can be detected.
				if (s.length() > 1 // Can delete another character
						&& count == 1 // Deleting only one character
						&& after == 0 // Deleting
						&& s.charAt(start) == '-' // a hyphen
						&& selStart == selEnd) { // no current selection

					deletingHyphen = true;
					hyphenStart = start;
					// A caret just after the hyphen means backspace (delete backward); otherwise
					// the key is a forward delete.
					if (selStart == start + 1) {
						deletingBackward = true;
					} else {
						deletingBackward = false;
					}
				} else {
					deletingHyphen = false;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

}
