package com.soltatro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatro.R;

/** A tutorial page. */
public class forthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = (TextView) inflater.inflate(R.layout.tutorial_page, container, false);
        page.setText(R.string.tut_common);
        return page;
    }
}
