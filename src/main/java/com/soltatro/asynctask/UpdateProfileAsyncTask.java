package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's profile on the server and, once it is accepted, in the preferences the screens
 * read it from.
 */
public class UpdateProfileAsyncTask extends AsyncTask<Void, Void, String> {

	private Context ctx;
	private String name, skill, image, gender, switchStatus, area, subskill, address, profile, lat, longi, web, company;
	private long dob;
	private UpdateSettingAsyncTask.UpdateListener listener;

	/** dob in seconds; image is the picture's file name in the profile bucket, "" for none. */
	public UpdateProfileAsyncTask(Context ctx, String name, String skill, String image, String gender, long dob,
			String switchStatus, String area, String subskill, String address, String profile, String lat,
			String longi, String web, String company, UpdateSettingAsyncTask.UpdateListener listener) {
		this.ctx = ctx;
		this.name = name;
		this.skill = skill;
		this.image = image;
		this.gender = gender;
		this.dob = dob;
		this.switchStatus = switchStatus;
		this.area = area;
		this.subskill = subskill;
		this.address = address;
		this.profile = profile;
		this.lat = lat;
		this.longi = longi;
		this.web = web;
		this.company = company;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String[] names = name.trim().split(" ", 2);
		JSONObject p = new JSONObject();
		try {
			p.put("firstName", names[0]).put("lastName", names.length > 1 ? names[1] : "").put("serviceID1", skill)
					.put("serviceID2", subskill).put("profileImageFileName", image).put("gender", gender)
					.put("dob", dob).put("switchStatus", switchStatus).put("area", area).put("address", address)
					.put("profile", profile).put("latitude", lat).put("longitude", longi).put("webAddress", web)
					.put("companyName", company);
		} catch (JSONException e) {
			return "";
		}
		return ServerConnections.updateProfile(AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx), p);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (UpdateSettingAsyncTask.succeeded(ctx, result)) {
			AppPreferences.saveProfile(ctx, name.trim(), String.valueOf(dob), address, gender, profile, skill, subskill,
					switchStatus, area, web, company, lat, longi);
			try {
				// The picture's address, as VerifyAsyncTask stores it.
				JSONObject pic = new JSONObject(result).optJSONObject("payload");
				if (pic != null && pic.has("profileImageURL") && pic.has("profileImageFileName")) {
					AppPreferences.setUrl(ctx, pic.getString("profileImageFileName").equals("") ? ""
							: pic.getString("profileImageURL") + pic.getString("profileImageFileName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onUpdateComplete();
			}
		} else if (listener != null) {
			listener.onUpdateFailed();
		}
	}
}
