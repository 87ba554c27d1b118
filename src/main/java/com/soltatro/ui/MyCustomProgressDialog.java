/*
 * A transparent-styled progress dialog whose content is a custom layout with two image views. Each
 * time it is shown, a black and a pink rotation animation start on those images. The dialog base
 * runs onCreate during the first show, so the views and animations are loaded before show starts
 * them.
 */
package com.soltatro.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soltatro.R;

public class MyCustomProgressDialog extends ProgressDialog {

	ImageView imgLogo, imgLogo1;
	Context contxt;
	Animation animRotate, animRotatePink;

	public MyCustomProgressDialog(Context context) {
		super(context, R.style.TransparentProgressDialog);
		this.contxt = context;
		setIndeterminate(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customprogress);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		imgLogo1 = (ImageView) findViewById(R.id.imgLogo1);
		animRotate = AnimationUtils.loadAnimation(contxt, R.anim.rotate_black);
		animRotatePink = AnimationUtils
				.loadAnimation(contxt, R.anim.rotatepink);

	}

	@Override
	public void show() {
		super.show();
		// This runs directly on the calling thread, not posted. It must follow super.show() so
		// that onCreate has already set the views and animations.
		new Updater().run();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private class Updater implements Runnable {

		@Override
		public void run() {
			imgLogo.startAnimation(animRotate);
			imgLogo1.startAnimation(animRotatePink);
		}

	}

}
