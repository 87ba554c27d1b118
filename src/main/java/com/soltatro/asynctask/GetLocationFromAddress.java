/*
 * Geocodes a free-text address on a background thread with the platform Geocoder, showing a
 * blocking progress dialog while it runs. On success the listener gets one callback for each
 * returned match. On failure or no match it gets a single callback with a null LatLng and empty
 * address text.
 */
package com.soltatro.asynctask;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.soltatro.ui.MyCustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetLocationFromAddress extends
		AsyncTask<Void, Void, List<Address>> {

	private Context context;
	private String address;
	private OnMarkerFetched listener;
	private MyCustomProgressDialog dialog;

	public interface OnMarkerFetched {
		public void onMarkerFetched(String name, LatLng latLng, String address);
	}

	public GetLocationFromAddress(Activity context, String address,
			OnMarkerFetched listener) {

		this.context = context;
		this.address = address;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new MyCustomProgressDialog(context);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected List<Address> doInBackground(Void... params) {
		Geocoder geo = new Geocoder(context, Locale.getDefault());
		List<Address> data = new ArrayList<Address>();
		try {
			// A maxResults of 1 caps the list at one entry, so the loop in onPostExecute runs at
			// most once.
			data = geo.getFromLocationName(address, 1);
		}

		catch (IOException e) {
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
			// onCancelled dismisses the dialog and reports the empty result.
			cancel(true);

		}

		catch (Exception e) {
			cancel(true);
		}

		return data;
	}

	@Override
	protected void onPostExecute(List<Address> data) {
		super.onPostExecute(data);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (data != null && !data.equals("") && data.size()>0) {
			
			for(int i=0;i<data.size();i++){

			LatLng latLng = new LatLng(data.get(i).getLatitude(),
					data.get(i).getLongitude());
			StringBuilder sb = new StringBuilder();
			// getMaxAddressLineIndex returns the last index, hence the <=. Each line is followed
			// by a space and the trailing space is trimmed, so lines "1 Main St" and "Springfield"
			// become "1 Main St Springfield". A value of -1 skips the loop and leaves the text
			// empty.
			for (int j = 0; j <= data.get(i).getMaxAddressLineIndex(); j++) {
				sb.append(data.get(i).getAddressLine(j)).append(" ");
			}
			 // The first argument is the original query string, not a name from the geocoder.
			 listener.onMarkerFetched(address, latLng, sb.toString()
					.trim());
		}
	} else {
		listener.onMarkerFetched(address, null, "");
	}
	}

	@Override
	protected void onCancelled(List<Address> result) {
		super.onCancelled(result);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		listener.onMarkerFetched(address, null, "");
	}

}
