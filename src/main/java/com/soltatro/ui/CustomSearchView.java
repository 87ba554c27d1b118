package com.soltatro.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A search bar that opens when tapped: it then shows a text field, an optional progress spinner
 * and a Cancel button that closes it again. Listeners hear of opening, closing, typing and the
 * search key.
 */
public class CustomSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        void OnQueryTextChange(String newText);
    }

    public interface OnTextSubmittedListener {
        void OnQueryTextSubmitted(String newText);
    }

    public interface onExpandListener {
        void onExpand();

        void onCollapse();
    }

    private final TextView txtSearch, btnCancel;
    private final EditText edtSearch;
    private final ProgressBar progress;
    private boolean isSearch, useProgress;
    private OnQueryTextListener queryListener;
    private OnTextSubmittedListener submitListener;
    private onExpandListener expandListener;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(230, 230, 230));
        setPadding(16, 8, 16, 8);

        txtSearch = new TextView(context);
        txtSearch.setText("Search");
        txtSearch.setTextColor(Color.DKGRAY);
        txtSearch.setGravity(Gravity.CENTER);
        addView(txtSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        edtSearch = new EditText(context);
        edtSearch.setSingleLine(true);
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edtSearch.setVisibility(GONE);
        addView(edtSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress);

        btnCancel = new TextView(context);
        btnCancel.setText("Cancel");
        btnCancel.setTextColor(Color.DKGRAY);
        btnCancel.setPadding(16, 0, 0, 0);
        btnCancel.setVisibility(GONE);
        addView(btnCancel);

        txtSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSearch && queryListener != null) {
                    queryListener.OnQueryTextChange(s.toString());
                }
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (submitListener != null) {
                    submitListener.OnQueryTextSubmitted(edtSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public void setHint(String hint) {
        edtSearch.setHint(hint);
    }

    /** A lighter bar, for screens on a white background. */
    public void setBackground() {
        setBackgroundColor(Color.WHITE);
    }

    /** Whether the spinner is used while a search runs. */
    public void setProgress(boolean use) {
        useProgress = use;
    }

    public void showProgress() {
        if (useProgress) {
            progress.setVisibility(VISIBLE);
        }
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public boolean isSearch() {
        return isSearch;
    }

    public String getText() {
        return edtSearch.getText().toString();
    }

    public void showSearch() {
        if (isSearch) {
            return;
        }
        isSearch = true;
        txtSearch.setVisibility(GONE);
        edtSearch.setVisibility(VISIBLE);
        btnCancel.setVisibility(VISIBLE);
        edtSearch.requestFocus();
        if (expandListener != null) {
            expandListener.onExpand();
        }
    }

    public void hideSearch() {
        if (!isSearch) {
            return;
        }
        isSearch = false;
        edtSearch.setText("");
        edtSearch.setVisibility(GONE);
        btnCancel.setVisibility(GONE);
        progress.setVisibility(GONE);
        txtSearch.setVisibility(VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        if (expandListener != null) {
            expandListener.onCollapse();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener l) {
        queryListener = l;
    }

    public void setOnTextSubmittedListener(OnTextSubmittedListener l) {
        submitListener = l;
    }

    public void setOnExpandListener(onExpandListener l) {
        expandListener = l;
    }
}
