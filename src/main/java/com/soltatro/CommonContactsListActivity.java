package com.soltatro;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.soltatro.dao.ContactInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.fragment.CommonContactsListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the friends the user has in common with one contact (extra DAO, a ContactInfo, or MSG, a
 * notification's JSON with the contact's number). Leaving the list closes the screen.
 */
public class CommonContactsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        ContactInfo info = (ContactInfo) getIntent().getSerializableExtra("DAO");
        if (info == null) {
            info = new ContactInfo();
            try {
                info.setNumber(new JSONObject(getIntent().getStringExtra("MSG")).getString("contactNumber"));
            } catch (JSONException e) {
                finish();
                return;
            }
        }
        if (info.getID() == 0) {
            DbManager.getInstance().openDatabase();
            Cursor c = DbManager.getInstance().getDetails("SELECT cn." + DBHelper.CN_CID + ", trim(c."
                    + DBHelper.CONTACT_FNAME + " || ' ' || c." + DBHelper.CONTACT_LNAME + ") FROM " + DBHelper.TBL_CN
                    + " cn LEFT JOIN " + DBHelper.TBL_CONTACT + " c ON c." + DBHelper.CONTACT_ID + " = cn." + DBHelper.CN_CID
                    + " WHERE cn." + DBHelper.CN_NUMBER + " = ?", info.getNumber());
            if (c.moveToFirst()) {
                info.setID(c.getInt(0));
                if (info.getName() == null || info.getName().trim().isEmpty()) {
                    info.setName(c.getString(1));
                }
            }
            c.close();
            DbManager.getInstance().closeDatabase();
        }
        if (savedInstanceState == null) {
            Bundle b = new Bundle();
            b.putSerializable("DAO", info);
            CommonContactsListFragment fragment = new CommonContactsListFragment();
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "CommonContactList")
                    .addToBackStack("CommonContactList").commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }
}
