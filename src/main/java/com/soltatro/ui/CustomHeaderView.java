package com.soltatro.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.R;

/**
 * The screens' title bar: a title with an optional subtitle, a left button (text, back, or
 * notifications with an unread count badge) and a right button (text, add or settings).
 */
public class CustomHeaderView extends RelativeLayout implements View.OnClickListener {

    public interface OnHeaderClick {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    private final TextView txtTitle, txtSubTitle, btnLeft, btnRight, txtCount;
    private OnHeaderClick listener;

    public CustomHeaderView(Context context) {
        this(context, null);
    }

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.header));
        int pad = dp(12);
        setPadding(pad, pad / 2, pad, pad / 2);

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        txtTitle = text(context, 18);
        txtSubTitle = text(context, 12);
        txtSubTitle.setVisibility(GONE);
        center.addView(txtTitle);
        center.addView(txtSubTitle);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);

        btnLeft = text(context, 15);
        btnLeft.setId(R.id.btnLeft);
        btnLeft.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(btnLeft, lp);

        btnRight = text(context, 15);
        btnRight.setId(R.id.btnRight);
        btnRight.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(btnRight, lp);

        txtCount = text(context, 10);
        txtCount.setBackgroundResource(R.drawable.red_circle);
        txtCount.setGravity(Gravity.CENTER);
        txtCount.setVisibility(GONE);
        lp = new LayoutParams(dp(18), dp(18));
        lp.addRule(ALIGN_TOP, R.id.btnLeft);
        lp.addRule(ALIGN_RIGHT, R.id.btnLeft);
        addView(txtCount, lp);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static TextView text(Context context, int sp) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(sp);
        return t;
    }

    public void setListener(OnHeaderClick listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        txtSubTitle.setText(subTitle);
        txtSubTitle.setVisibility(VISIBLE);
    }

    public void setLeft(String text) {
        btnLeft.setText(text);
        btnLeft.setVisibility(VISIBLE);
    }

    public void setRight(String text) {
        btnRight.setText(text);
        btnRight.setVisibility(VISIBLE);
    }

    public void setBack(boolean show) {
        btnLeft.setText("\u2190 Back");
        btnLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSetting(boolean show) {
        btnRight.setText("Settings");
        btnRight.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNoti(boolean show) {
        btnLeft.setText("Notifications");
        btnLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void setAdd() {
        btnRight.setText("+ Add");
        btnRight.setVisibility(VISIBLE);
    }

    /** The unread badge over the left button; hidden at 0. */
    public void setCount(int count) {
        txtCount.setText(String.valueOf(count));
        txtCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == btnLeft) {
            listener.onLeftClick(v);
        } else {
            listener.onRightClick(v);
        }
    }
}
