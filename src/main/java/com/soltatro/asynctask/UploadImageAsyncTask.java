/*
 * Uploads one local image file to S3 in the background and reports the outcome to a callback on
 * the main thread. doInBackground first asks the server for a bucket name and access keys, which
 * it keeps in static fields on AppUtils. It then builds an S3 client from those keys and sends the
 * file, publicly readable, under the given file name. onPostExecute passes the success flag, the
 * bucket and the file name to the onComplete listener.
 */
package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.io.File;

import org.json.JSONObject;

public class UploadImageAsyncTask extends AsyncTask<Void, Void, Boolean> {
	AmazonS3Client s3Client;
	private Context ctx;
	private String path;
	private String bucket;
	private String fileName;
	private onComplete listener;

	public UploadImageAsyncTask(Context _ctx, String path, String bucket,
			String fileName, onComplete listener) {
		this.ctx = _ctx;
		this.path = path;
		this.fileName = fileName;
		this.bucket = bucket;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// If the key request or its JSON parsing fails, the exception is only printed, so the
		// upload goes ahead with the constructor's bucket and whatever keys AppUtils already
		// holds.
		try {
			String result = ServerConnections.getS3(
					AppUtils.getDeviceToken(ctx), AppPreferences.getphone(ctx));
			JSONObject obj = new JSONObject(result);
			obj = obj.getJSONObject("payload");
			bucket = obj.getString("profileImageBucket");
			AppUtils.MY_ACCESS_KEY_ID = obj.getString("AccessKeyId");
			AppUtils.MY_SECRET_KEY = obj.getString("SecretAccessKey");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Boolean b = false;
		// An empty path means there is nothing to upload, and that counts as success.
		if (!path.equals("")) {
			try {
				s3Client = new AmazonS3Client(new BasicAWSCredentials(
						AppUtils.MY_ACCESS_KEY_ID, AppUtils.MY_SECRET_KEY));
				ServerConnections.useS3(s3Client);
				PutObjectRequest por = new PutObjectRequest(bucket, fileName,
						new File(path));
				por.setCannedAcl(CannedAccessControlList.PublicRead);
				s3Client.putObject(por);
				TransferManager manager = new TransferManager(s3Client);
				Upload upload = manager.upload(por);
				upload.waitForCompletion();
				manager.shutdownNow(false);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			// When the server request succeeded, the bucket passed here is the one the server
			// returned, which may differ from the one given to the constructor.
			listener.onResult(result, bucket, fileName);
		}
	}

	public interface onComplete {
		public void onResult(Boolean success, String bucket, String fileName);
	}

}
