package com.soltatro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppPreferences;

/**
 * Chooses which groups of contacts the Contacts tab lists: on the app, with a cloud tag, rated,
 * hidden, with friends in common, or all. Done returns RESULT_OK so the list reloads.
 */
public class GroupActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    private CheckBox chkAll, chkLink, chkCloud, chkRated, chkHide, chkCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Groups");
        headerView.setLeft("Cancel");
        headerView.setRight("Done");
        headerView.setListener(this);
        chkAll = (CheckBox) findViewById(R.id.chkAll);
        chkLink = (CheckBox) findViewById(R.id.chkLink);
        chkCloud = (CheckBox) findViewById(R.id.chkCloud);
        chkRated = (CheckBox) findViewById(R.id.chkRated);
        chkHide = (CheckBox) findViewById(R.id.chkHide);
        chkCommon = (CheckBox) findViewById(R.id.chkCommon);
        chkLink.setChecked(AppPreferences.isLink(this));
        chkCloud.setChecked(AppPreferences.isCloud(this));
        chkRated.setChecked(AppPreferences.isRated(this));
        chkHide.setChecked(AppPreferences.isHide(this));
        chkCommon.setChecked(AppPreferences.isCommonGroup(this));
        chkAll.setChecked(AppPreferences.isAll(this));
        chkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckBox c : new CheckBox[] { chkLink, chkCloud, chkRated, chkHide, chkCommon }) {
                    c.setChecked(chkAll.isChecked());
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
        AppPreferences.setLink(this, chkLink.isChecked());
        AppPreferences.setCloud(this, chkCloud.isChecked());
        AppPreferences.setRated(this, chkRated.isChecked());
        AppPreferences.setHide(this, chkHide.isChecked());
        AppPreferences.setCommonGroup(this, chkCommon.isChecked());
        AppPreferences.setAll(this, chkLink.isChecked() && chkCloud.isChecked() && chkRated.isChecked()
                && chkHide.isChecked() && chkCommon.isChecked());
        setResult(RESULT_OK);
        finish();
    }
}
