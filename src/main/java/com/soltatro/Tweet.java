/*
 * Shows an editable tweet prefilled from the MSG extra and posts it to Twitter through twitter4j.
 * The post button checks connectivity and a trimmed length of 1 to 140 characters. It then either
 * posts with the stored access token or, when not yet connected, opens the login screen for a
 * result and posts from onActivityResult. Both paths hand the text to TPostAsyncTask with the same
 * listener, which reports the outcome in a dialog.
 */
package com.soltatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.itgc.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.soltatro.asynctask.SyncContactAsyncTask;
import com.soltatro.asynctask.TPostAsyncTask;
import com.soltatro.utils.AppUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class Tweet extends Activity {
    /**
     * Matches the login screen's result to this activity in onActivityResult.
     */
    private final int TWITTER_LOGIN_REQUEST_CODE = 1001;
    private EditText edtTweet;
    private Button btnTweet;

    /**
     * Success, matched by the exact message text ignoring case, goes to this class's dialog, which
     * finishes the screen on Ok. Any other message goes to AppUtils.openUtilityDialog instead,
     * without that finish. cPage and status are not used.
     */
    SyncContactAsyncTask.OnTaskComplete listener = new SyncContactAsyncTask.OnTaskComplete() {

        @Override
        public void onTaskComplete(int cPage, Boolean status, String msg) {
            if (msg
                    .equalsIgnoreCase("Tweeted Successfully")) {
                openUtilityDialog(Tweet.this, msg);
            } else {
                AppUtils.openUtilityDialog(
                        Tweet.this, msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tweet);

        edtTweet = (EditText) findViewById(R.id.edtTweet);

        btnTweet = (Button) findViewById(R.id.btnTweet);

        edtTweet.setText(getIntent().getStringExtra("MSG"));
        // Places the cursor after the prefilled text.
        edtTweet.setSelection(edtTweet.getText().length());

        ImageView imgClose = (ImageView)findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnTweet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppUtils.checkInternetConnection(Tweet.this)) {

                    // Measured after trimming. More than 140 characters is rejected, so the
                    // accepted range is 1 to 140 characters.
                    if (edtTweet.getText().toString().trim().length() > 140) {
                        Toast.makeText(
                                Tweet.this,
                                "Character Length Exceeds. Only 140 Characters are allowed. ",
                                Toast.LENGTH_SHORT).show();
                    } else if (edtTweet.getText().toString().trim().length() <= 0) {
                        Toast.makeText(Tweet.this,
                                "Please enter text to tweet.",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        shareOnTwitter();
                    }
                } else {
                    AppUtils.noInternetDialog(Tweet.this);
                }

            }
        });
    }

    private void shareOnTwitter() {
        // When the login helper reports no connection, the login screen is started with the
        // consumer key and secret, and posting continues in onActivityResult.
        if (!T4JTwitterLoginActivity.isConnected(Tweet.this)) {
            Intent intent = new Intent(Tweet.this,
                    T4JTwitterLoginActivity.class);
            intent.putExtra("twitter_consumer_key",
                    AppUtils.TWITTER_CONSUMER_KEY);
            intent.putExtra("twitter_consumer_secret",
                    AppUtils.TWITTER_CONSUMER_SECRET);
            Tweet.this.startActivityForResult(intent,
                    TWITTER_LOGIN_REQUEST_CODE);
        } else {

            // Builds a client from the app's consumer credentials plus the access token and secret
            // returned by the login helper.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(AppUtils.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(AppUtils.TWITTER_CONSUMER_SECRET);

            // Access Token
            builder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(Tweet.this));
            // Access Token Secret
            builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity
                    .getAccessTokenSecret(Tweet.this));

            Configuration configuration = builder.build();
            Twitter twitter = new TwitterFactory(configuration)
                    .getInstance();

            // Posts the text as typed, without trimming, while the length check above measured the
            // trimmed text.
            new TPostAsyncTask(Tweet.this, twitter, edtTweet.getText().toString(),
                    listener).execute();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TWITTER_LOGIN_REQUEST_CODE) {

            // Result codes come from the login screen: 1 is handled as success, 2 as failure and 0
            // as cancellation, and any other code is ignored. On success, a client is built the
            // same way as in shareOnTwitter and the trimmed text is posted.
            if (resultCode == 1) {

                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(AppUtils.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(AppUtils.TWITTER_CONSUMER_SECRET);

                // Access Token
                builder.setOAuthAccessToken(T4JTwitterLoginActivity
                        .getAccessToken(Tweet.this));
                // Access Token Secret
                builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity
                        .getAccessTokenSecret(Tweet.this));

                Configuration configuration = builder.build();
                Twitter twitter = new TwitterFactory(configuration)
                        .getInstance();

                new TPostAsyncTask(Tweet.this, twitter, edtTweet.getText()
                        .toString().trim(), listener).execute();

            } else if (resultCode == 2) {
                AppUtils.openUtilityDialog(Tweet.this,
                        "Login failed. Try Again!");
            } else if (resultCode == 0) {

                Toast.makeText(Tweet.this, "Sharing Cancelled",
                        Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * ctx only builds the dialog; Ok always finishes this Tweet activity. The dialog is cancelable
     * by default, so dismissing it with back leaves the activity open.
     */
    public void openUtilityDialog(Context ctx, String messageID) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

            dialog.setMessage(messageID);
            dialog.setPositiveButton("Ok",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Tweet.this.finish();
                        }
                    });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
