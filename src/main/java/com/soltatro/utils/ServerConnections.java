package com.soltatro.utils;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The app's calls to its server. Each sends its values as one JSON object and returns the reply
 * text, {type, message, code, payload}, or "" when the server can't be reached.
 */
public class ServerConnections {

	/** Where the server is; the "soltatro.server" system property points it elsewhere. */
	public static String BASE_URL = System.getProperty("soltatro.server", "http://localhost:8080/");

	/** Where uploaded pictures go: the object store's endpoint, the server's own by default. */
	public static String S3_ENDPOINT = System.getProperty("soltatro.s3", "");

	private static final int TIMEOUT = 30000;

	private static String post(String path, Object... keyValues) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				body.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
			}
		} catch (JSONException e) {
			return "";
		}
		return request("POST", BASE_URL + path, body.toString());
	}

	static String request(String method, String url, String body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod(method);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = con.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; is != null && (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** Points an upload client at the object store; buckets are addressed in the path. */
	public static void useS3(AmazonS3Client client) {
		client.setEndpoint(S3_ENDPOINT.isEmpty() ? BASE_URL : S3_ENDPOINT);
		S3ClientOptions options = new S3ClientOptions();
		options.setPathStyleAccess(true);
		client.setS3ClientOptions(options);
	}

	public static String sendSms(String number, String isdCode, String gcmId, String deviceToken) {
		return post("sendSms", "number", number, "isdCode", isdCode, "gcmId", gcmId, "deviceToken", deviceToken);
	}

	public static String verifyCode(String phone, String isdCode, String code, String gcmId, String deviceToken,
			String lat, String longi, String oldCode) {
		return post("verifyCode", "phone", phone, "isdCode", isdCode, "code", code, "gcmId", gcmId, "deviceToken",
				deviceToken, "lat", lat, "longi", longi, "oldIsdCode", oldCode);
	}

	public static String sendDeviceToken(String gcmId, String deviceToken, String phone) {
		return post("sendDeviceToken", "gcmId", gcmId, "deviceToken", deviceToken, "phone", phone);
	}

	public static String getContactDetails(String phone, String time, String deviceToken) {
		return post("getContactDetails", "phone", phone, "time", time, "deviceToken", deviceToken);
	}

	public static String isReady(String deviceToken, String phone) {
		return post("isReady", "deviceToken", deviceToken, "phone", phone);
	}

	public static String getS3(String deviceToken, String phone) {
		return post("getS3", "deviceToken", deviceToken, "phone", phone);
	}

	public static String getAdv(String phone, String serviceId, String radius, Double lat, Double longi,
			String deviceToken) {
		return post("getAdv", "phone", phone, "serviceId", serviceId, "radius", radius, "lat", lat, "longi", longi,
				"deviceToken", deviceToken);
	}

	public static String makeFavorite(String phone, String serviceId, String action, String deviceToken) {
		return post("makeFavorite", "phone", phone, "serviceId", serviceId, "action", action, "deviceToken",
				deviceToken);
	}

	public static String giveFeedback(String phone, String feedback, String deviceToken) {
		return post("giveFeedback", "phone", phone, "feedback", feedback, "deviceToken", deviceToken);
	}

	/** The place at a point, in the geocoding service's reply form. */
	public static String getAddress(Double lat, Double lng) {
		return request("GET", BASE_URL + "maps/api/geocode/json?latlng=" + lat + "," + lng, null);
	}

	public static String liveSearch(String phone, String text, String deviceToken) {
		return post("liveSearch", "phone", phone, "text", text, "deviceToken", deviceToken);
	}

	public static String report(String phone, String numbers, String deviceToken) {
		return post("report", "phone", phone, "numbers", numbers, "deviceToken", deviceToken);
	}

	public static String requestService(String phone, String name, String deviceToken) {
		return post("requestService", "phone", phone, "name", name, "deviceToken", deviceToken);
	}

	public static String getSearch(String phone, String serviceId, String deviceToken) {
		return post("getSearch", "phone", phone, "serviceId", serviceId, "deviceToken", deviceToken);
	}

	/** Shares msg with each contact: by push to those on the app, by SMS to the others. */
	public static String shareSocial(String phone, ArrayList<ContactInfo> contacts, String msg, String type,
			String action, String deviceToken) {
		JSONArray numbers = new JSONArray();
		for (ContactInfo c : contacts) {
			if (c.getNumber() != null && !c.getNumber().equals("")) {
				numbers.put(c.getNumber());
			} else if (c.getInfo() != null && c.getInfo().size() > 0) {
				NumberInfo n = c.getInfo().get(0);
				numbers.put(n.getNumber() != null ? n.getNumber() : n.disNumber);
			}
		}
		return post("shareSocial", "phone", phone, "numbers", numbers, "message", msg, "type", type, "action", action,
				"deviceToken", deviceToken);
	}

	public static String getProfile(String phone, String deviceToken) {
		return post("getProfile", "phone", phone, "deviceToken", deviceToken);
	}

	/** One batch of the phone's numbers; the first batch of a full upload replaces the stored list. */
	public static String sendContacts(String phone, String deviceToken, JSONArray contacts, int batch,
			boolean isLast, boolean isUpdate) {
		return post("sendContacts", "phone", phone, "deviceToken", deviceToken, "contacts", contacts, "batch", batch,
				"isLast", isLast, "isUpdate", isUpdate);
	}

	public static String getMasterList(String phone, String date, String deviceToken) {
		return post("masterList", "phone", phone, "date", date, "deviceToken", deviceToken);
	}

	public static String updateProfile(String phone, String deviceToken, JSONObject profile) {
		return post("updateProfile", "phone", phone, "deviceToken", deviceToken, "profile", profile);
	}

	public static String updateSetting(String phone, String deviceToken, JSONObject settings) {
		return post("updateSetting", "phone", phone, "deviceToken", deviceToken, "settings", settings);
	}

	/** For each contact of mine on the app, the contacts we both have. */
	public static String getFriends(String phone, String deviceToken) {
		return post("getFriends", "phone", phone, "deviceToken", deviceToken);
	}

	/** contacts: [{contactNumber, isHidden}] */
	public static String hideContacts(String phone, String deviceToken, JSONArray contacts) {
		return post("hide", "phone", phone, "deviceToken", deviceToken, "contacts", contacts);
	}

	/** contacts: [{contactNumber, serviceId}] */
	public static String tagContacts(String phone, String deviceToken, JSONArray contacts) {
		return post("tag", "phone", phone, "deviceToken", deviceToken, "contacts", contacts);
	}

	public static String rate(String phone, String deviceToken, JSONArray numbers, String rating) {
		return post("rate", "phone", phone, "deviceToken", deviceToken, "numbers", numbers, "rating", rating);
	}

	public static String getFavorites(String phone, String deviceToken) {
		return post("getFavorites", "phone", phone, "deviceToken", deviceToken);
	}

	public static String getNotifications(String phone, String deviceToken) {
		return post("getNotifications", "phone", phone, "deviceToken", deviceToken);
	}

	public static String deleteAccount(String phone, String deviceToken) {
		return post("deleteAccount", "phone", phone, "deviceToken", deviceToken);
	}
}
