package com.soltatro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.soltatro.asynctask.SendSmsAsyncTask;
import com.soltatro.dao.CountryInfo;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

/**
 * Explains what changing the number does and takes the new number; a code is sent to it and the
 * verification goes on as for a number that is not the first (ISFIRST false): the account and its
 * contacts move to the new number.
 */
public class ChangeNumberMsgActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    private EditText edtNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_number);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Change Number");
        headerView.setBack(true);
        headerView.setRight("Next");
        headerView.setListener(this);
        edtNumber = (EditText) findViewById(R.id.edtNumber);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        String number = edtNumber.getText().toString().trim();
        if (number.length() != 10) {
            AppUtils.openUtilityDialog(this, "Please enter valid mobile number");
        } else if (!AppUtils.checkInternetConnection(this)) {
            AppUtils.noInternetDialog(this);
        } else {
            CountryInfo info = new CountryInfo();
            info.setID(1);
            info.setName("India");
            info.setIsdCode(AppPreferences.getCode(this).isEmpty() ? "91" : AppPreferences.getCode(this));
            info.setIsoCode("IN");
            new SendSmsAsyncTask(this, number, info, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
