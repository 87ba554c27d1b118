/*
 * A three-position sliding toggle: a movable view slides under one of three clickable segments
 * labelled Contact, Network and Advertised with counts. Clicking a segment other than the current
 * one records the new position, reports it through the ToggleListener and animates the slider's x
 * to that segment's x. left, center and right make the same move from code without calling the
 * listener. They also bold and check the chosen label and its count view while clearing the other
 * two.
 */
package com.soltatro.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.soltatro.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SlidingToggleSwitchView extends FrameLayout implements
		View.OnClickListener {

	/**
	 * Each switch has its own listener, position and views.
	 */
	private ToggleListener listener;

	/**
	 * These position codes are passed to onToggle and held in POSITION: 0 is the Contact segment,
	 * 1 Network, 2 Advertised.
	 */
	public static int LEFT_SELECTED = 0;
	public static int LEFT1_SELECTED = 1;
	public static int RIGHT_SELECTED = 2;

	/**
	 * The switch starts at the center code, so a first click on the Network segment does nothing.
	 */
	private int POSITION = LEFT1_SELECTED;

	private RelativeLayout btnRight, btnLeft, btnLeft1;

	private CheckedTextView chkNetwork, chkAdvertise, chkContact,
			chkContactCount, chkNetworkCount, chkAdvertiseCount;
	private View btnMovable;

	public interface ToggleListener {

		public void onToggle(int position);

	}

	public SlidingToggleSwitchView(Context context) {
		this(context, null);
	}

	public SlidingToggleSwitchView(Context context, AttributeSet attrs,
			int defStyle) {
		this(context, attrs);
	}

	public SlidingToggleSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The switch fills the parent's width and wraps its height. Inflating with attach set to
		// true adds the layout's views as children of this frame.
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.sliding_3_switch, this,
				true);
		btnMovable = view.findViewById(R.id.movable_button);

		btnLeft = (RelativeLayout) view.findViewById(R.id.relContact);
		btnLeft1 = (RelativeLayout) view.findViewById(R.id.relNetwork);
		btnRight = (RelativeLayout) view.findViewById(R.id.relAdvertise);

		chkContactCount = (CheckedTextView) view.findViewById(R.id.count1);
		chkNetworkCount = (CheckedTextView) view.findViewById(R.id.count2);
		chkAdvertiseCount = (CheckedTextView) view.findViewById(R.id.count3);

		chkContact = (CheckedTextView) view.findViewById(R.id.chkMy);
		chkNetwork = (CheckedTextView) view.findViewById(R.id.chkNtwrk);
		chkAdvertise = (CheckedTextView) view.findViewById(R.id.chkAdv);

		// All three segments share this view as click handler, and onClick tells them apart by
		// identity.
		btnLeft.setOnClickListener(this);
		btnLeft1.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch runs only when the clicked segment is not already selected, so repeat clicks
		// neither notify nor animate. The listener is called with no null check, so
		// setSwitchListener must come before any click that changes position. Labels are not
		// restyled here.
		if (v.equals(btnLeft)
				&& (POSITION == RIGHT_SELECTED || POSITION == LEFT1_SELECTED)) {
			POSITION = LEFT_SELECTED;
			listener.onToggle(LEFT_SELECTED);
			// The slider animates from its current x to the segment's current x. For example, if
			// the Contact segment sits at x 0, the slider ends at 0.
			float destX = ViewHelper.getX(btnLeft);
			ObjectAnimator shiftLeft = ObjectAnimator.ofFloat(btnMovable, "x",
					destX);
			shiftLeft.start();
		} else if (v.equals(btnLeft1)
				&& (POSITION == LEFT_SELECTED || POSITION == RIGHT_SELECTED)) {
			POSITION = LEFT1_SELECTED;
			listener.onToggle(LEFT1_SELECTED);
			float destX = ViewHelper.getX(btnLeft1);
			ObjectAnimator shiftRight = ObjectAnimator.ofFloat(btnMovable, "x",
					destX);
			shiftRight.start();
		} else if (v.equals(btnRight)
				&& (POSITION == LEFT_SELECTED || POSITION == LEFT1_SELECTED)) {
			POSITION = RIGHT_SELECTED;
			listener.onToggle(RIGHT_SELECTED);
			float destX = ViewHelper.getX(btnRight);
			ObjectAnimator shiftRight = ObjectAnimator.ofFloat(btnMovable, "x",
					destX);
			shiftRight.start();
		}
	}

	/**
	 * Only one listener is kept, and this replaces any earlier one.
	 */
	public void setSwitchListener(ToggleListener onPositionChanged) {

		listener = onPositionChanged;

	}

	/**
	 * This sets the state from code without telling the listener, and it animates even if Contact
	 * was already selected.
	 */
	public void left() {
		chkContact.setTypeface(null, Typeface.BOLD);
		chkAdvertise.setTypeface(null, Typeface.NORMAL);
		chkNetwork.setTypeface(null, Typeface.NORMAL);

		chkAdvertiseCount.setChecked(false);
		chkAdvertise.setChecked(false);
		chkContactCount.setChecked(true);
		chkContact.setChecked(true);
		chkNetworkCount.setChecked(false);
		chkNetwork.setChecked(false);

		POSITION = LEFT_SELECTED;
		float destX = ViewHelper.getX(btnLeft);
		ObjectAnimator shiftLeft = ObjectAnimator.ofFloat(btnMovable, "x",
				destX);
		shiftLeft.start();
	}

	/**
	 * This works the same as left, for the Network segment, code 1.
	 */
	public void center() {
		chkNetwork.setTypeface(null, Typeface.BOLD);
		chkAdvertise.setTypeface(null, Typeface.NORMAL);
		chkContact.setTypeface(null, Typeface.NORMAL);

		chkAdvertiseCount.setChecked(false);
		chkAdvertise.setChecked(false);
		chkContactCount.setChecked(false);
		chkContact.setChecked(false);
		chkNetworkCount.setChecked(true);
		chkNetwork.setChecked(true);
		POSITION = LEFT1_SELECTED;
		float destX = ViewHelper.getX(btnLeft1);
		ObjectAnimator shiftRight = ObjectAnimator.ofFloat(btnMovable, "x",
				destX);
		shiftRight.start();
	}

	/**
	 * This works the same as left, for the Advertised segment, code 2.
	 */
	public void right() {
		chkAdvertise.setTypeface(null, Typeface.BOLD);
		chkContact.setTypeface(null, Typeface.NORMAL);
		chkNetwork.setTypeface(null, Typeface.NORMAL);

		chkAdvertiseCount.setChecked(true);
		chkAdvertise.setChecked(true);
		chkContactCount.setChecked(false);
		chkContact.setChecked(false);
		chkNetworkCount.setChecked(false);
		chkNetwork.setChecked(false);

		POSITION = RIGHT_SELECTED;
		float destX = ViewHelper.getX(btnRight);
		ObjectAnimator shiftRight = ObjectAnimator.ofFloat(btnMovable, "x",
				destX);
		shiftRight.start();
	}

	/**
	 * Only the label text changes, not the separate count view; a count of 3 gives "Contact (3)".
	 */
	public void setContact(int count) {
		chkContact.setText("Contact (" + count + ")");
	}

	public void setNetwork(int count) {
		chkNetwork.setText("Network (" + count + ")");
	}

	public void setAdv(int count) {
		chkAdvertise.setText("Advertised (" + count + ")");
	}
}
