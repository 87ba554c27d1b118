package com.soltatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.soltatro.adapter.ContactListAdapter;
import com.soltatro.dao.ContactInfo;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;

/**
 * Picks, among the contacts on the app (extra DAO), who to share a contact (extra USER) with, then
 * opens ShareContactActivity with them; closes when the share is done.
 */
public class ContactListActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    private static final int SHARE = 1;
    private ContactListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Share With");
        headerView.setLeft("Cancel");
        headerView.setRight("Next");
        headerView.setListener(this);
        @SuppressWarnings("unchecked")
        ArrayList<ContactInfo> contacts = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("DAO");
        adapter = new ContactListAdapter(this, R.layout.contact_linkbooklayout, contacts);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        final CustomSearchView searchView = (CustomSearchView) findViewById(R.id.searchView);
        searchView.setHint("Enter name");
        searchView.setOnQueryTextListener(new CustomSearchView.OnQueryTextListener() {
            @Override
            public void OnQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        if (adapter.getSelectedItem().isEmpty()) {
            AppUtils.openUtilityDialog(this, "Please select atleast one contact.");
            return;
        }
        startActivityForResult(new Intent(this, ShareContactActivity.class)
                .putExtra("DAO", new ArrayList<ContactInfo>(adapter.getSelectedItem().values()))
                .putExtra("USER", getIntent().getSerializableExtra("USER"))
                .putExtra("SERVICE", getIntent().getStringExtra("SERVICE"))
                .putExtra("TYPE", getIntent().getStringExtra("TYPE"))
                .putExtra("SHARETYPE", getIntent().getStringExtra("SHARETYPE")), SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
