package com.soltatro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the tip a reminder notification was about (extra TYPE: HideContacts, CommonContacts or
 * CloudTag).
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        String type = getIntent().getStringExtra("TYPE");
        int title = R.string.tip_cloud_title, text = R.string.tip_cloud;
        if ("HideContacts".equals(type)) {
            title = R.string.tip_hide_title;
            text = R.string.tip_hide;
        } else if ("CommonContacts".equals(type)) {
            title = R.string.tip_common_title;
            text = R.string.tip_common;
        }
        setTitle(title);
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        ((TextView) findViewById(R.id.txtMsg)).setText(text);
    }
}
