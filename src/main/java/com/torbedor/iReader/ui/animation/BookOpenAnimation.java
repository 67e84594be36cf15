/*
 * Builds and runs the paired view animations that open a book from its shelf position to fill the
 * screen, or close it back again. The constructor reads both views' absolute-layout positions and
 * sizes. It then builds one 800 ms AnimationSet for the front view (scale, page flip and
 * translate) and one for the back view (scale plus the same translate). start() attaches an
 * AnimationEndListener built with this instance to the front set, then launches both sets
 * together. Both views must carry AbsoluteLayout.LayoutParams, and fontView must be an ImageView,
 * or the constructor's casts throw.
 */
package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.vellelor.iReader.keyboard.R;

public final class BookOpenAnimation implements BookAnimation {
	/**
	 * Set only through setListener and left package-visible, so other classes in this package can
	 * read it.
	 */
	AnimationCallback listener;
	/** Whether this is the opening animation (isFirst), not the closing one. */
	public final boolean opening;
	private AnimationSet fontAnimation;
	private AnimationSet backAnimation;
	private View fontView;
	private View backView;
	private Context context;

	/**
	 * isFirst picks the opening branch; pageBD is used only by the closing branch, where it is
	 * handed to the reverse page flip.
	 */
	public BookOpenAnimation(float screenWidth, float screenHeight, View fontView, View backView,
			boolean isFirst, Context context, BitmapDrawable pageBD) {
		this.opening = isFirst;
		this.fontView = fontView;
		this.backView = backView;
		this.context = context;
		// Both casts throw ClassCastException unless the views sit in an AbsoluteLayout, because
		// the x/y offsets are read from these params.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) fontView.getLayoutParams();
		AbsoluteLayout.LayoutParams dbLayoutParams = (AbsoluteLayout.LayoutParams) backView.getLayoutParams();
		int X1 = layoutParams.x;
		int Y1 = layoutParams.y;
		int X2 = dbLayoutParams.x;
		int Y2 = dbLayoutParams.y;
		int W1 = layoutParams.width;
		int H1 = layoutParams.height;
		int W2 = layoutParams.width;
		int H2 = layoutParams.height;
		if (isFirst) {
			// Moves the view so the back view's left edge lands at the horizontal centre of the
			// screen and its top at the screen top: with screenWidth 1080 and X2 100, dx is 540 -
			// 100 = 440, and dy is -Y2.
			TranslateAnimation translateAnim = new TranslateAnimation(0.0f, (screenWidth / 2.0f) - ((float) X2), 0.0f, (float) (-Y2));
			translateAnim.setInterpolator(this.context, android.R.anim.accelerate_decelerate_interpolator);
			// ScaleAnimation without a pivot scales from the view's top-left corner. The width
			// factor makes the cover half the screen wide, so with W1 270 on a 1080 screen the
			// factor is 1080 / 540 = 2; the height factor makes it full screen height.
			ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, screenWidth / ((float) (W1 * 2)), 1.0f, screenHeight / ((float) H1));
			new AccelerateInterpolator().getInterpolation(0.5f);
			scaleAnim.setInterpolator(this.context, android.R.anim.accelerate_decelerate_interpolator);
			// Flips from 0 to -180 degrees with half the screen height as the third argument, true
			// for the opening direction, and a drawable decoded from open_book_bg.
			PageFlipAnimation flipAnim = new PageFlipAnimation(0.0f, -180.0f, screenHeight / 2.0f, true, (ImageView) fontView, new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.open_book_bg)));
			flipAnim.setInterpolator(this.context, android.R.anim.accelerate_decelerate_interpolator);
			// Duration set on the set is applied to every child, so the scale, flip and translate
			// all run for the same 800 ms; fillAfter keeps the last frame, so the view stays
			// opened when the animation ends.
			this.fontAnimation = new AnimationSet(true);
			this.fontAnimation.addAnimation(scaleAnim);
			this.fontAnimation.addAnimation(flipAnim);
			this.fontAnimation.addAnimation(translateAnim);
			this.fontAnimation.setDuration(800);
			this.fontAnimation.setFillAfter(true);
			ScaleAnimation dbScaleAnim = new ScaleAnimation(1.0f, screenWidth / ((float) (W2 * 2)), 1.0f, screenHeight / ((float) H2));
			this.backAnimation = new AnimationSet(true);
			this.backAnimation.addAnimation(dbScaleAnim);
			// The same TranslateAnimation instance is added to both sets, so the front and back
			// views move by identical offsets.
			this.backAnimation.addAnimation(translateAnim);
			this.backAnimation.setDuration(800);
			this.backAnimation.setFillAfter(true);
			// Returning here skips the closing setup below, so each instance holds exactly one
			// direction.
			return;
		}
		// Closing reverses the opening. It starts at the opened offset, computed here from the
		// front view's X1 and Y1, and ends at zero.
		TranslateAnimation tsAnimationSet = new TranslateAnimation((screenWidth / 2.0f) - ((float) X1), 0.0f, (float) (-Y1), 0.0f);
		ScaleAnimation scAnimation = new ScaleAnimation(screenWidth / ((float) (W1 * 2)), 1.0f, screenHeight / ((float) H1), 1.0f);
		((ImageView) fontView).setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.open_book_bg));
		PageFlipAnimation plAnimation = new PageFlipAnimation(-180.0f, 0.0f, screenHeight / 2.0f, false, (ImageView) fontView, pageBD);
		this.fontAnimation = new AnimationSet(true);
		this.fontAnimation.addAnimation(scAnimation);
		this.fontAnimation.addAnimation(plAnimation);
		this.fontAnimation.addAnimation(tsAnimationSet);
		this.fontAnimation.setDuration(800);
		this.fontAnimation.setFillAfter(true);
		ScaleAnimation dbScAnimation = new ScaleAnimation(screenWidth / ((float) (W2 * 2)), 1.0f, screenHeight / ((float) H2), 1.0f);
		this.backAnimation = new AnimationSet(true);
		this.backAnimation.addAnimation(dbScAnimation);
		this.backAnimation.addAnimation(tsAnimationSet);
		this.backAnimation.setDuration(800);
		this.backAnimation.setFillAfter(true);
	}

	@Override
	public final void start() {
		// The end listener is attached to the front set only; both views start in the same call so
		// their animations stay in step.
		this.fontAnimation.setAnimationListener(new AnimationEndListener(this));
		this.fontView.startAnimation(this.fontAnimation);
		this.backView.startAnimation(this.backAnimation);
	}

	@Override
	public final void setListener(AnimationCallback flipListener) {
		this.listener = flipListener;
	}
}
