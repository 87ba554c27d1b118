/*
 * Looks up a readable address for a coordinate through ServerConnections.getAddress. It takes the
 * formatted address and a locality name from the geocoding-style JSON reply. onPostExecute passes
 * both to the listener with a success flag, and both fields keep their empty defaults on failure.
 */
package com.soltatro.asynctask;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.soltatro.utils.ServerConnections;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddress extends AsyncTask<Void, Void, String> {

	private Context context;
	private Double Lang, Lat;
	private String address = "", city = "";
	private OnCompete listener;

	public interface OnCompete {
		public void onResult(String shortAddress, String address, Boolean val);
	}

	public GetAddress(Activity context, Double lat, Double lang,
			OnCompete listener) {
		this.context = context;
		this.Lang = lang;
		this.Lat = lat;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// Result is not used; the address is taken from the server response below
			geocoder.getFromLocation(Lat, Lang, 1);
		} catch (Exception e) {
		}

		return ServerConnections.getAddress(Lat, Lang);
	}

	@Override
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		Boolean val = false;
		if (data != null && !data.equals("")) {
			try {
				JSONObject main = new JSONObject(data);
				// Only the first result is used. val is set before that result is parsed, so a
				// reply with status OK but a malformed result still reports true with whatever
				// fields were filled in.
				if (main.getString("status").equals("OK")) {
					val = true;

					JSONObject obj = main.getJSONArray("results").getJSONObject(
							0);

					address = obj.getString("formatted_address");
					JSONArray loc = obj.getJSONArray("address_components");
					for (int i = 0; i < loc.length(); i++) {

						JSONObject ob = loc.getJSONObject(i);
						JSONArray ar = ob.getJSONArray("types");
						// The types array is matched as its JSON text, so a component tagged with
						// any administrative level from 2 to 5 matches. The first such component
						// in array order wins, not the most specific level.
						String add = ar.toString();
						if (add.contains("administrative_area_level_5")
								|| add.contains("administrative_area_level_4")
								|| add.contains("administrative_area_level_3")
								|| add.contains("administrative_area_level_2")) {
							city = ob.getString("long_name");
							break;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listener != null) {
			// The formatted address goes into the first parameter and the locality name into the
			// second.
			listener.onResult(address, city, val);
		}
	}
}
