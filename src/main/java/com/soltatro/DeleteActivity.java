package com.soltatro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.soltatro.asynctask.UpdateSettingAsyncTask;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

/**
 * Deletes the user's account on the server, then the local data and preferences, and returns
 * RESULT_OK so the app starts over.
 */
public class DeleteActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Delete Account");
        headerView.setBack(true);
        headerView.setListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkInternetConnection(DeleteActivity.this)) {
                    new DeleteTask().execute();
                } else {
                    AppUtils.noInternetDialog(DeleteActivity.this);
                }
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
    }

    private class DeleteTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return ServerConnections.deleteAccount(AppPreferences.getphone(DeleteActivity.this),
                    AppUtils.getDeviceToken(DeleteActivity.this));
        }

        @Override
        protected void onPostExecute(String result) {
            if (UpdateSettingAsyncTask.succeeded(DeleteActivity.this, result)) {
                DbManager.getInstance().openDatabase();
                for (String table : new String[] { DBHelper.TBL_CONTACT, DBHelper.TBL_CN, DBHelper.TBL_CNSERVICE,
                        DBHelper.TBL_COMMON, DBHelper.TBL_RECSEARCH, DBHelper.TBL_SERVICE_RESULT, DBHelper.TBL_NOTI }) {
                    DbManager.getInstance().delete(table);
                }
                DbManager.getInstance().closeDatabase();
                String date = AppUtils.getDate(DeleteActivity.this);
                PreferenceManager.getDefaultSharedPreferences(DeleteActivity.this).edit().clear().commit();
                // The master lists stay, and so does the date they are current to.
                AppUtils.setDate(DeleteActivity.this, date);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
