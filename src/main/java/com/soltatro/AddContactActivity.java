package com.soltatro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.soltatro.ui.CustomHeaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a contact card another user shared (extra MSG: {name, image, phoneNumber[], emails[]}) and
 * adds it to the phone's contacts through the contacts app.
 */
public class AddContactActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    private JSONObject card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);
        CustomHeaderView headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Shared Contact");
        headerView.setBack(true);
        headerView.setRight("Add");
        headerView.setListener(this);
        try {
            card = new JSONObject(getIntent().getStringExtra("MSG"));
            ((TextView) findViewById(R.id.txtName)).setText(card.optString("name"));
            ((TextView) findViewById(R.id.txtNumber)).setText(join(card.optJSONArray("phoneNumber")));
            ((TextView) findViewById(R.id.txtEmail)).setText(join(card.optJSONArray("emails")));
        } catch (JSONException e) {
            finish();
        }
    }

    private static String join(JSONArray arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            sb.append(i > 0 ? "\n" : "").append(arr.optString(i));
        }
        return sb.toString();
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        Intent insert = new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, card.optString("name"));
        JSONArray numbers = card.optJSONArray("phoneNumber");
        if (numbers != null && numbers.length() > 0) {
            insert.putExtra(ContactsContract.Intents.Insert.PHONE, numbers.optString(0));
        }
        JSONArray emails = card.optJSONArray("emails");
        if (emails != null && emails.length() > 0) {
            insert.putExtra(ContactsContract.Intents.Insert.EMAIL, emails.optString(0));
        }
        startActivity(insert);
        finish();
    }
}
