package com.soltatro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltatro.asynctask.RequestServiceAsyncTask;
import com.soltatro.asynctask.UpdateProfileAsyncTask;
import com.soltatro.asynctask.UpdateSettingAsyncTask;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

/**
 * Sign-up after the number is verified: the user's name and what they do, saved to the server;
 * then the contact sync starts.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,
        UpdateSettingAsyncTask.UpdateListener {

    private static final int GET_SERVICE_RESULTS = 1;

    private EditText edtName;
    private TextView txtService;
    private Button btnSubmit;
    private int skillId;
    private MyCustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        edtName = (EditText) findViewById(R.id.edtName);
        txtService = (TextView) findViewById(R.id.txtService);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        edtName.setText(AppPreferences.getName(this).trim());
        txtService.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(txtService)) {
            startActivityForResult(new Intent(this, ProfessionalServiceActivity.class).putExtra("POS", -1),
                    GET_SERVICE_RESULTS);
        } else if (edtName.getText().toString().trim().equals("")) {
            AppUtils.openUtilityDialog(this, "Please enter your name");
        } else if (skillId == 0) {
            AppUtils.openUtilityDialog(this, "Please select what you do");
        } else if (!AppUtils.checkInternetConnection(this)) {
            AppUtils.noInternetDialog(this);
        } else {
            pd = new MyCustomProgressDialog(this);
            pd.setCancelable(false);
            pd.show();
            new UpdateProfileAsyncTask(this, edtName.getText().toString().trim(), String.valueOf(skillId), "", "", 0,
                    "0", "", "0", "", "", "", "", "", "", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_SERVICE_RESULTS && resultCode == RESULT_OK) {
            ServiceInfo in = (ServiceInfo) data.getSerializableExtra("DAO");
            skillId = in.getID();
            txtService.setText(data.hasExtra("NAME") ? data.getStringExtra("NAME") : in.getName());
            if (data.hasExtra("NAME")) {
                // A role typed under "Other": asked for as the Search tab asks for a missing service.
                new RequestServiceAsyncTask(this, data.getStringExtra("NAME").trim(), null).execute();
            }
        }
    }

    @Override
    public void onUpdateComplete() {
        pd.dismiss();
        AppPreferences.setIsRegistered(this, true);
        startActivity(new Intent(this, SyncContactActivity.class));
        finish();
    }

    @Override
    public void onUpdateFailed() {
        pd.dismiss();
    }
}
