/*
 * Fetches a list of contacts near a coordinate from the server and parses them into ContactInfo
 * objects for a callback the caller supplies. doInBackground sends the stored phone, id, radius,
 * coordinates and device token through ServerConnections.getAdv. onPostExecute then turns the JSON
 * reply into the list on the UI thread and always reports to the listener, passing false and an
 * empty list when nothing usable came back.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.dao.ContactInfo;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvContactAsyncTask extends AsyncTask<Void, Void, String> {

	private String radius, id;
	private Double lat, longi;
	private Context ctx;
	private onAsyncComplete listener;

	/**
	 * Receives true only when the reply had code 200 and type OK; even then the list may be empty.
	 */
	public interface onAsyncComplete {
		public void onComplete(Boolean val, ArrayList<ContactInfo> info);
	}

	public AdvContactAsyncTask(Context _ctx, onAsyncComplete asyncListener,
			Double lat, Double longi, String id, String radius) {
		this.ctx = _ctx;
		this.listener = asyncListener;
		this.id = id;
		this.radius = radius;
		this.lat = lat;
		this.longi = longi;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		// With no context or no stored phone number no request is made and null is returned, which
		// onPostExecute treats as failure.
		if (ctx != null) {

			String phone = AppPreferences.getphone(ctx);
			if (phone != null) {
				response = ServerConnections.getAdv(
						phone, id, radius, lat, longi,
						AppUtils.getDeviceToken(ctx));
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Boolean val = false;
		ArrayList<ContactInfo> advList = new ArrayList<ContactInfo>();
		if (result != null && !result.equals("")) {
			try {

				JSONObject main = new JSONObject(result);
				String type = main.getString("type");
				int code = main.getInt("code");
				// Both conditions must hold; any code other than 200 or 101 leaves val false with
				// no further action.
				if (code == 200 && type.equalsIgnoreCase("OK")) {
					val = true;

					JSONArray arr = main.getJSONArray("payload");
					if (arr.length() > 0) {

						for (int j = 0; j < arr.length(); j++) {

							ContactInfo in = new ContactInfo();
							JSONObject ob = arr.getJSONObject(j);

							in.setName(ob.getString("firstName")
									+ " "
									+ ob.getString("lastName"));
							in.setAddress(ob.getString("location"));
							in.setCompany(ob.getString("webAddress"));
							in.setLat(ob.getString("latitude"));
							in.setLongi(ob.getString("longitude"));
							in.setNumber(ob.getString("mobileNumber"));
							// Base URL and file name are joined directly, with no separator added
							// between them.
							in.setImageUrl(ob.getString("profileImageURL")
									+ ob.getString("profileImageFileName"));
							// avgRating is the only optional field. Every other getString throws
							// JSONException when its key is absent, which ends parsing of the
							// whole array.
							if (ob.has("avgRating")) {

								in.setAvgRate(ob.getString("avgRating"));
							} else {
								in.setAvgRate("");
							}

							in.setSkill(ob.getString("serviceID1"));
							in.setSubskill(ob.getString("serviceID2"));
							in.setType(13);
							advList.add(in);

						}
					}

				} else if (code == 101) {

					AppUtils.deviceIdChange(ctx);
				}
			} catch (JSONException e) {
				// Records parsed before the failing one stay in advList and are still passed to
				// the listener, but with false.
				val = false;
				e.printStackTrace();
			}

		}
		if (listener != null) {
			listener.onComplete(val, advList);
		}
	}

}
