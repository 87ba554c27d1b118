package com.soltatro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.soltatro.asynctask.GetLocationFromAddress;
import com.soltatro.asynctask.UpdateProfileAsyncTask;
import com.soltatro.asynctask.UpdateSettingAsyncTask;
import com.soltatro.dao.Profile;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

/**
 * Advertising the user's profile: on or off, the service advertised, the area served (km), the
 * address with its location, and a web address. Saved with the rest of the profile; returns
 * RESULT_OK.
 */
public class AdvProfileActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick,
        View.OnClickListener, UpdateSettingAsyncTask.UpdateListener {

    private static final int GET_SERVICE_RESULTS = 1;

    private Switch switchAdv;
    private TextView txtService;
    private EditText edtArea, edtAddress, edtWeb;
    private Profile profile;
    private String subskill, lat, longi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_edit);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Advertise My Profile");
        headerView.setBack(true);
        headerView.setRight("Save");
        headerView.setListener(this);
        switchAdv = (Switch) findViewById(R.id.switchAdv);
        txtService = (TextView) findViewById(R.id.txtService);
        edtArea = (EditText) findViewById(R.id.edtArea);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtWeb = (EditText) findViewById(R.id.edtWeb);
        profile = AppPreferences.getProfile(this);
        subskill = profile.getSubskill();
        lat = profile.getLat();
        longi = profile.getLongi();
        switchAdv.setChecked("1".equals(profile.getSwitchstatus()));
        edtArea.setText(profile.getArea());
        edtAddress.setText(profile.getAddress());
        edtWeb.setText(profile.getWeb());
        txtService.setOnClickListener(this);
        findViewById(R.id.btnLocate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(txtService)) {
            startActivityForResult(new Intent(this, ProfessionalServiceActivity.class).putExtra("POS", -2),
                    GET_SERVICE_RESULTS);
        } else if (!edtAddress.getText().toString().trim().isEmpty()) {
            new GetLocationFromAddress(this, edtAddress.getText().toString().trim(), new GetLocationFromAddress.OnMarkerFetched() {
                @Override
                public void onMarkerFetched(String name, LatLng latLng, String address) {
                    if (latLng == null) {
                        Toast.makeText(AdvProfileActivity.this, "Address not found", Toast.LENGTH_LONG).show();
                        return;
                    }
                    lat = String.valueOf(latLng.latitude);
                    longi = String.valueOf(latLng.longitude);
                    if (!address.isEmpty()) {
                        edtAddress.setText(address);
                    }
                }
            }).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_SERVICE_RESULTS && resultCode == RESULT_OK) {
            ServiceInfo in = (ServiceInfo) data.getSerializableExtra("DAO");
            subskill = String.valueOf(in.getID());
            txtService.setText(in.getName());
        }
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        if (switchAdv.isChecked() && (subskill.isEmpty() || subskill.equals("0") || lat.isEmpty() || lat.equals("0.0"))) {
            AppUtils.openUtilityDialog(this, "Please choose the service you advertise and locate your address");
        } else if (!AppUtils.checkInternetConnection(this)) {
            AppUtils.noInternetDialog(this);
        } else {
            long dob = profile.getDob().isEmpty() ? 0 : Long.parseLong(profile.getDob());
            String image = AppPreferences.getUrl(this).isEmpty() ? "" : AppPreferences.getphone(this) + ".jpg";
            new UpdateProfileAsyncTask(this, AppPreferences.getName(this), AppPreferences.getSkill(this), image,
                    profile.getGender(), dob, switchAdv.isChecked() ? "1" : "0", edtArea.getText().toString().trim(),
                    subskill, edtAddress.getText().toString().trim(), profile.getProfile(), lat, longi,
                    edtWeb.getText().toString().trim(), profile.getCompanyName(), this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onUpdateComplete() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onUpdateFailed() {
    }
}
