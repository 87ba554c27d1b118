package com.soltatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

/**
 * Shown when the user's number was verified on another device: this device is signed out, and
 * the user can verify the number here again.
 */
public class DeviceChangeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_change);
        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = AppUtils.formatPhoneNumber(AppPreferences.getphone(DeviceChangeActivity.this),
                        AppPreferences.getCode(DeviceChangeActivity.this)).replace("-", "");
                AppPreferences.setIsSameDevice(DeviceChangeActivity.this, true);
                AppPreferences.setUserLoggedOut(DeviceChangeActivity.this, false);
                AppPreferences.setIsVerified(DeviceChangeActivity.this, false);
                AppPreferences.setIsRegistered(DeviceChangeActivity.this, false);
                AppPreferences.setIsComplete(DeviceChangeActivity.this, false);
                AppPreferences.setSyncedComplete(DeviceChangeActivity.this, false);
                startActivity(new Intent(DeviceChangeActivity.this, RegisterNumberActivity.class)
                        .putExtra("Number", number));
                finish();
            }
        });
    }
}
