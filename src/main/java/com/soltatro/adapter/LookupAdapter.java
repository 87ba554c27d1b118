/*
 * Feeds a spinner from a list of LookupInfo items and shows each item's name. The closed spinner
 * and its drop-down use different row layouts. In the closed view the entry at position 0 is drawn
 * grey and every other entry black. Each call inflates a fresh row from the activity's inflater
 * and does not reuse convertView.
 */
package com.soltatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltatro.R;
import com.soltatro.dao.LookupInfo;

import java.util.List;

public class LookupAdapter extends ArrayAdapter<LookupInfo> {
    private List<LookupInfo> info;
    private Context ctx;


    /**
     * context must be an AppCompatActivity, because both view builders cast it to get its layout
     * inflater; the same list backs both the base adapter and info.
     */
    public LookupAdapter(Context context, int resource, List<LookupInfo> objects) {
        super(context, resource, objects);
        this.ctx = context;
        this.info = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Builds the collapsed spinner view with the spinner_row layout: position 0 gets grey text and
     * any other position black.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row=((AppCompatActivity)ctx).getLayoutInflater().inflate(R.layout.spinner_row, parent, false);
        TextView label=(TextView)row.findViewById(R.id.txtItem);
        if(position!=0) {
            label.setTextColor(Color.BLACK);
        }else{
            label.setTextColor(Color.GRAY);
        }
        label.setText(info.get(position).getName());

        return row;
    }
    /**
     * Builds drop-down entries with the spinner_row1 layout and leaves the text colour unchanged,
     * so position 0 looks like the other entries here.
     */
    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        View row=((AppCompatActivity)ctx).getLayoutInflater().inflate(R.layout.spinner_row1, parent, false);
        TextView label=(TextView)row.findViewById(R.id.txtItem);
        label.setText(info.get(position).getName());
        return row;
    }
}
