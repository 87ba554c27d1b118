/*
 * Lets the user enter the 4-digit SMS code for the phone number and country passed in the
 * launching intent, mirroring each character of one edit field into four separate digit boxes.
 * When the field reaches four characters, whether typed or filled by the SMS broadcast receiver,
 * it hides the keyboard and starts VerifyAsyncTask with the number, ISD code, code and
 * coordinates. A location client built in onCreate and connected in onStart fills the coordinates
 * from the last known location, and they stay "0.0" otherwise. Resend starts SendSmsAsyncTask,
 * edit returns to RegisterNumberActivity, and back presses are ignored.
 */
package com.soltatro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.soltatro.asynctask.SendSmsAsyncTask;
import com.soltatro.asynctask.VerifyAsyncTask;
import com.soltatro.dao.CountryInfo;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

/**
 * Activity for verifying number typing
 * 
 * @see Activity
 * @see View.OnClickListener
 * @see Editable 
 */
public class VerifyNumberActivity extends Activity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	// define all class member 
	private TextView txtResend, txtEdit, txtMsg;
	/**
	 * Static, so it holds the field of the most recently created instance; the SMS receiver writes
	 * the received code through this shared reference.
	 */
	public static EditText edtNumber;
	private TextView txtNumber, txtNumber1, txtNumber2, txtNumber3;
	private Button btnStart;
	private CountryInfo info;
	private Boolean isFirst;
	/**
	 * Kept as strings and passed as they are to VerifyAsyncTask; they remain "0.0" if no location
	 * arrives before the code is submitted.
	 */
	private String lat = "0.0", longi = "0.0";
	protected GoogleApiClient mGoogleApiClient;
	protected Location mLastLocation;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		getWindow().setBackgroundDrawableResource(R.drawable.bg);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.verify);

		// Must be built here, before onStart, because onStart calls connect on mGoogleApiClient
		// without a null check.
		buildGoogleApiClient();

		// get data from intent
		isFirst = getIntent().getBooleanExtra("ISFIRST", true);
		// info must be non-null, since setupView and both verify paths read its ISD code without a
		// check.
		info = (CountryInfo) getIntent().getSerializableExtra("DAO");

		// Registered for the activity's whole lifetime and unregistered in onDestroy.
		registerReceiver(sms,
				new IntentFilter("com.soltatro.sms_recieved"));

		// On a first verification the stored name, URL, skill and phone are reset to empty
		// strings.
		if (isFirst) {
			AppPreferences.setName(this, "");
			AppPreferences.setUrl(this, "");
			AppPreferences.setSkill(this, "");
			AppPreferences.setphone(this, "");
		}

		// Runs after setContentView, because every findViewById call in setupView needs the
		// inflated layout.
		setupView();
	}

	/**
	 * Method to setup view and arrange data
	 */
	private void setupView() {
		// get all Ui reference
		edtNumber = (EditText) findViewById(R.id.edtNumber);
		txtResend = (TextView) findViewById(R.id.txtResend);
		txtEdit = (TextView) findViewById(R.id.txtEdit);
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
		txtNumber1 = (TextView) findViewById(R.id.txtNumber1);
		txtNumber2 = (TextView) findViewById(R.id.txtNumber2);
		txtNumber3 = (TextView) findViewById(R.id.txtNumber3);
		btnStart = (Button) findViewById(R.id.btnStart);

		// The edit link is hidden when this is not the first verification, so the number can only
		// be changed on the first pass.
		if (!isFirst)
			txtEdit.setVisibility(View.GONE);

		// The number is formatted by AppUtils using the same ISD code that is shown after the "+".
		txtMsg.setText("We sent a 4-digit confirmation code via \nSMS to +"+info.getIsdCode()
				+ " "
				+AppUtils.formatPhoneNumber(getIntent().getStringExtra("Number"), info.getIsdCode())
				+ ".\n Enter the code below.");

		btnStart.setOnClickListener(this);
		txtResend.setOnClickListener(this);
		txtEdit.setOnClickListener(this);
		txtNumber.setOnClickListener(this);
		txtNumber1.setOnClickListener(this);
		txtNumber2.setOnClickListener(this);
		txtNumber3.setOnClickListener(this);

		showKeyboard(edtNumber);

		edtNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each branch copies the first n characters into the first n boxes and clears the
				// rest; for example "73" yields "7", "3", "", "". A length above 4 matches no
				// branch, so the boxes keep their old contents and nothing is submitted.
				if (s.length() == 0) {
					txtNumber.setText("");
					txtNumber1.setText("");
					txtNumber2.setText("");
					txtNumber3.setText("");
				} else if (s.length() == 1) {
					char[] array = edtNumber.getText().toString().toCharArray();
					txtNumber.setText(array, 0, 1);
					txtNumber1.setText("");
					txtNumber2.setText("");
					txtNumber3.setText("");

				} else if (s.length() == 2) {
					char[] array = edtNumber.getText().toString().toCharArray();
					txtNumber.setText(array, 0, 1);
					txtNumber1.setText(array, 1, 1);
					txtNumber2.setText("");
					txtNumber3.setText("");

				} else if (s.length() == 3) {
					char[] array = edtNumber.getText().toString().toCharArray();
					txtNumber.setText(array, 0, 1);
					txtNumber1.setText(array, 1, 1);
					txtNumber2.setText(array, 2, 1);
					txtNumber3.setText("");

				} else if (s.length() == 4) {
					// Reaching exactly four characters submits at once, so every edit that brings
					// the length back to 4 sends a new verification request.
					char[] array = edtNumber.getText().toString().toCharArray();
					txtNumber.setText(array, 0, 1);
					txtNumber1.setText(array, 1, 1);
					txtNumber2.setText(array, 2, 1);
					txtNumber3.setText(array, 3, 1);
					hideKeyboard(edtNumber);
					if (AppUtils.checkInternetConnection(VerifyNumberActivity.this)) {
						VerifyAsyncTask task = new VerifyAsyncTask(
								VerifyNumberActivity.this,
								getIntent().getStringExtra("Number"),
								info.getIsdCode(), edtNumber.getText()
										.toString().trim(), lat, longi,
								isFirst);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						AppUtils.noInternetDialog(VerifyNumberActivity.this);
					}

				}
			}
		});

		edtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On focus the cursor is moved to the end, so new typing appends after the
					// digits already entered.
					edtNumber.setSelection(edtNumber.getText().length());
				}
			}
		});

	}

	/**
	 * Method that will be called when {@link View} is clicked
	 * 
	 * @param v
	 *            {@link View}
	 * @return nothing
	 */
	public void onClick(View v) {
		// The keyboard is hidden for every click before branching; the digit-box branch then shows
		// it again.
		hideKeyboard(v);
		if (v.equals(btnStart)) {
			// Only the trimmed length is checked, so any four characters pass this test.
			if (edtNumber.getText().toString().trim().length() == 4) {
				if (AppUtils.checkInternetConnection(VerifyNumberActivity.this)) {
					VerifyAsyncTask task = new VerifyAsyncTask(
							VerifyNumberActivity.this,
							getIntent().getStringExtra("Number"),
							info.getIsdCode(), edtNumber.getText().toString()
									.trim(), lat, longi, isFirst);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					AppUtils.noInternetDialog(VerifyNumberActivity.this);
				}
			} else {
				AppUtils.openUtilityDialog(this, "Please enter valid code");
			}
		} else if (v.equals(txtResend)) {
			if (AppUtils.checkInternetConnection(VerifyNumberActivity.this)) {
				// The country is read again from the intent extra rather than from info; true and
				// isFirst are passed on to the task.
				SendSmsAsyncTask task = new SendSmsAsyncTask(
						VerifyNumberActivity.this, getIntent()
								.getStringExtra("Number"),
						(CountryInfo) getIntent().getSerializableExtra("DAO"),
						true, isFirst);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				AppUtils.noInternetDialog(VerifyNumberActivity.this);
			}
		} else if (v.equals(txtEdit)) {
			// Sends the number and country back with ISBACK set, then finishes, so this screen is
			// not left on the back stack.
			startActivity(new Intent(this, RegisterNumberActivity.class)
					.putExtra("Number", getIntent().getStringExtra("Number"))
					.putExtra("DAO", info).putExtra("ISBACK", true));
			finish();
		} else if (v.equals(txtNumber) || v.equals(txtNumber1)
				|| v.equals(txtNumber2) || v.equals(txtNumber3)) {
			// Tapping any digit box focuses the single real input field and puts the cursor at its
			// end.
			edtNumber.requestFocus();
			edtNumber.setSelection(edtNumber.getText().length());
			showKeyboard(edtNumber);
		}
	}

	/**
	 * Back presses are swallowed, so this screen is left only through the edit link or through
	 * code outside this class.
	 */
	@Override
	public void onBackPressed() {
		// do nothing to stop use back press
	}

	/**
	 * Method to hide keyboard
	 * 
	 * @param v
	 *            {@link View}
	 * @return nothing
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Method to show keyboard
	 * 
	 * @param v
	 *            {@link View}
	 * @return nothing
	 */
	private void showKeyboard(View v) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (sms != null)
			unregisterReceiver(sms);
	}

	/**
	 * {@link BroadcastReceiver} that fills in the received SMS code
	 */
	private BroadcastReceiver sms = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Writing the OTP extra into edtNumber fires the text watcher, so a four-character OTP
			// fills the boxes and submits without user input.
			if (intent.getAction().equals("com.soltatro.sms_recieved")) {
				edtNumber.setText(intent.getStringExtra("OTP"));
			}
		}
	};
	/**
	 * Method to build the location API client
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connected in onStart and disconnected in onStop only while connected, which keeps
		// location updates tied to the visible lifetime.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation can return null; lat and longi then keep their earlier values.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		if (mLastLocation != null) {
			lat = String.valueOf(mLastLocation.getLatitude());
			longi = String.valueOf(mLastLocation.getLongitude());
		}
	}

	/**
	 * Connection failures are ignored, leaving the default or last coordinates in place.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	protected void onPause() {
		try {
			// getCurrentFocus can return null; the catch takes the resulting exception so that
			// super.onPause is still reached.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

}
