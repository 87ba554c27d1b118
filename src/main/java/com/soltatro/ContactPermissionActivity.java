package com.soltatro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.soltatro.asynctask.sendContactAsyncTask;
import com.soltatro.utils.AppUtils;

/**
 * A new user's first screen: asks to read the contacts, starts reading and uploading them while
 * the user registers the number, then opens RegisterNumberActivity. Without the permission no
 * contacts are read, and RegisterNumberActivity hears so (com.soltatro.zerocontacts).
 */
public class ContactPermissionActivity extends AppCompatActivity {

    private static final int REQUEST_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_permission);
        findViewById(R.id.btnAllow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ContactPermissionActivity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    next();
                } else {
                    ActivityCompat.requestPermissions(ContactPermissionActivity.this,
                            new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS }, REQUEST_CONTACTS);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            next();
        }
    }

    private void next() {
        if (AppUtils.sendContactTask == null || AppUtils.sendContactTask.getStatus() == AsyncTask.Status.FINISHED) {
            AppUtils.sendContactTask = new sendContactAsyncTask(getApplicationContext());
            AppUtils.sendContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        startActivity(new Intent(this, RegisterNumberActivity.class));
        finish();
    }
}
