package com.soltatro.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Posts a tweet. The listener hears "Tweeted Successfully" or the reason it failed; without one,
 * the outcome is shown as a toast.
 */
public class TPostAsyncTask extends AsyncTask<Void, Void, String> {

	private static final String SUCCESS = "Tweeted Successfully";

	private Context ctx;
	private Twitter twitter;
	private String text;
	private SyncContactAsyncTask.OnTaskComplete listener;

	public TPostAsyncTask(Context ctx, Twitter twitter, String text) {
		this(ctx, twitter, text, null);
	}

	public TPostAsyncTask(Context ctx, Twitter twitter, String text, SyncContactAsyncTask.OnTaskComplete listener) {
		this.ctx = ctx;
		this.twitter = twitter;
		this.text = text;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			twitter.updateStatus(text);
			return SUCCESS;
		} catch (TwitterException e) {
			e.printStackTrace();
			return "Tweet failed: " + (e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onTaskComplete(0, result.equals(SUCCESS), result);
		} else {
			Toast.makeText(ctx, result, Toast.LENGTH_SHORT).show();
		}
	}
}
