package com.soltatro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.FeedbackAsyncTask;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppUtils;

/**
 * Sends the user's feedback to the server; an empty text is refused.
 */
public class FeedbackActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    private EditText edtFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Feedback");
        headerView.setBack(true);
        headerView.setRight("Send");
        headerView.setListener(this);
        edtFeedback = (EditText) findViewById(R.id.edtFeedback);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        String text = edtFeedback.getText().toString().trim();
        if (text.isEmpty()) {
            AppUtils.openUtilityDialog(this, "Please write your feedback");
        } else if (!AppUtils.checkInternetConnection(this)) {
            AppUtils.noInternetDialog(this);
        } else {
            new FeedbackAsyncTask(this, text, new FavAsyncTask.onAsyncComplete() {
                @Override
                public void onComplete(Boolean val, int servicePos, String message) {
                    if (val) {
                        Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }).execute();
        }
    }
}
