/*
 * Builds looping help animations. Each of general, badAngle and badLightning inflates a layout
 * into the given container, chains its animators into the one shared AnimatorSet with
 * playSequentially, and starts it. The constructor's listener restarts that set after each natural
 * end, so a sequence repeats until destroy cancels the set and drops it. The first step of each
 * sequence resets the views' scale, alpha, rotation or translation, which lets every loop begin
 * from the same state. The builders must be called before destroy, because destroy sets the shared
 * field to null.
 */
package com.ixrerex.face.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.face.R;
import com.ixrerex.gui.Colors;

import javax.security.auth.Destroyable;

/**
 * Class containing all face help animations
 */
public class FaceHelpAnimation implements Destroyable {

	/**
	 * Shared by every builder and by the restart listener. It is null once destroyed, and
	 * isDestroyed reads nothing else.
	 */
	private AnimatorSet animatorSet;

	/**
	 * all animators are in one animatorSet which will be the backing animator for all of our animations.
	 * The set restarts itself after a short delay unless it was cancelled.
	 */
	public FaceHelpAnimation() {
		animatorSet = new AnimatorSet();
		animatorSet.addListener(new AnimatorListenerAdapter() {

			// Set when cancel() runs and never cleared. AnimatorSet.cancel() also fires
			// onAnimationEnd, so without this flag a cancel would at once schedule another loop.
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				this.cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!cancelled) {
					// The delay is set on the outer set, so every loop after the first begins 500
					// ms after the previous one ended, while the first start has no delay.
					animation.setStartDelay(500);
					animation.start();
				}
			}
		});
	}

	@Override
	public void destroy() {
		// The null check makes a second destroy call do nothing.
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}
	}

	@Override
	public boolean isDestroyed() {
		return animatorSet == null;
	}

	/**
	 * builds a general help animation
	 *
	 * @param container the container in which this animation shall be added to
	 */
	public void general(final ViewGroup container) {
		final Context context = container.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent ignores the root's XML layout params, so the addView below
		// gives the view the container's default params.
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.face_help_general, null);
		final MaskedView maskedView = (MaskedView) view.findViewById(R.id.nv_liveness_mask);
		final ImageView helpOval = (ImageView) view.findViewById(R.id.nv_liveness_help_oval);
		final ImageView helpFace = (ImageView) view.findViewById(R.id.nv_liveness_face);
		final ImageView helpCheck = (ImageView) view.findViewById(R.id.nv_liveness_checkmark);

		// This builder starts at once, unlike the other two, because none of its steps read
		// laid-out sizes or positions.
		container.addView(view);

		//fade the oval image itself in.
		ObjectAnimator helpOvalFadeInAnimator = ObjectAnimator.ofFloat(helpOval, "alpha", 0F, 1F).setDuration(150);
		helpOvalFadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// Runs at the start of every loop, restarts included. It puts each view back to the values
		// the later animators start from: oval and mask at 0.7, face at 0.5 scale and invisible,
		// check collapsed but opaque. This way the growth steps begin without a jump.
		helpOvalFadeInAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				//initial values... will reach stable state sooner than later
				helpOval.setScaleX(0.7f);
				helpOval.setScaleY(0.7f);
				maskedView.setOvalScale(0.7f);
				helpFace.setScaleX(0.5f);
				helpFace.setScaleY(0.5f);
				helpFace.setAlpha(0);
				helpCheck.setScaleX(0);
				helpCheck.setScaleY(0);
				helpCheck.setAlpha(1);
			}
		});

		//face slides in
		ObjectAnimator faceFadeInAnimator = ObjectAnimator.ofFloat(helpFace, "alpha", 0F, 1F).setDuration(450);
		// The face enters from 100dp left and 100dp below its laid-out spot, moving diagonally to
		// rest while it fades in.
		ObjectAnimator slideInAnimatorX = ObjectAnimator.ofFloat(helpFace, "translationX", -ScreenUtil.dpToPx(context, 100), 0F).setDuration(450);
		ObjectAnimator slideInAnimatorY = ObjectAnimator.ofFloat(helpFace, "translationY", ScreenUtil.dpToPx(context, 100), 0F).setDuration(450);
		AnimatorSet faceInAnimatorSet = new AnimatorSet();
		faceInAnimatorSet.playTogether(faceFadeInAnimator, slideInAnimatorX, slideInAnimatorY);
		faceInAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		//face grows
		ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(helpFace, "scaleX", 0.5F, 1F).setDuration(450);
		ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(helpFace, "scaleY", 0.5F, 1F).setDuration(450);
		AnimatorSet faceScaleAnimatorSet = new AnimatorSet();
		faceScaleAnimatorSet.playTogether(scaleAnimatorX, scaleAnimatorY);
		faceScaleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// In a sequential set, a child's start delay adds a pause before that child, so the face
		// holds still for 850 ms before it grows.
		faceScaleAnimatorSet.setStartDelay(850);

		//oval grows
		ObjectAnimator helpOvalScaleAnimatorX = ObjectAnimator.ofFloat(helpOval, "scaleX", 0.7F, 1F).setDuration(450);
		ObjectAnimator helpOvalScaleAnimatorY = ObjectAnimator.ofFloat(helpOval, "scaleY", 0.7F, 1F).setDuration(450);
		// ObjectAnimator finds setOvalScale on MaskedView by the property name ovalScale. With the
		// same range and duration as the oval image, the mask's cut-out grows in step with it.
		ObjectAnimator maskedvalScaleAnimatorX = ObjectAnimator.ofFloat(maskedView, "ovalScale", 0.7F, 1F).setDuration(450);
		AnimatorSet ovalScaleAnimatorSet = new AnimatorSet();
		ovalScaleAnimatorSet.playTogether(helpOvalScaleAnimatorX, helpOvalScaleAnimatorY, maskedvalScaleAnimatorX);
		ovalScaleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		ovalScaleAnimatorSet.setStartDelay(850);

		//face grows a little more after the oval of the outer mask has grown
		ObjectAnimator faceGrowsAnimatorX = ObjectAnimator.ofFloat(helpFace, "scaleX", 1F, 1.5F).setDuration(450);
		ObjectAnimator faceGrowsAnimatorY = ObjectAnimator.ofFloat(helpFace, "scaleY", 1F, 1.5F).setDuration(450);
		AnimatorSet faceGrowsAnimatorSet = new AnimatorSet();
		faceGrowsAnimatorSet.playTogether(faceGrowsAnimatorX, faceGrowsAnimatorY);
		faceGrowsAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		faceGrowsAnimatorSet.setStartDelay(850);

		//checkmark pops out
		ObjectAnimator popOut = ObjectAnimator.ofFloat(helpCheck, "scaleX", 0, 1).setDuration(300);
		ObjectAnimator popOut2 = ObjectAnimator.ofFloat(helpCheck, "scaleY", 0, 1).setDuration(300);
		AnimatorSet checkInAnimatorSet = new AnimatorSet();
		checkInAnimatorSet.playTogether(popOut, popOut2);
		checkInAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		//and fades back out
		ObjectAnimator checkOutAnimator = ObjectAnimator.ofFloat(helpCheck, "alpha", 1, 0).setDuration(200);
		ObjectAnimator ovalOutAnimator = ObjectAnimator.ofFloat(helpOval, "alpha", 1, 0).setDuration(200);
		ObjectAnimator personOutAnimator = ObjectAnimator.ofFloat(helpFace, "alpha", 1, 0).setDuration(200);
		AnimatorSet checkOutAnimatorSet = new AnimatorSet();
		// One loop lasts 150 + 450 + 3 × (850 + 450) + 300 + (1500 + 200) = 6500 ms, plus the 500
		// ms restart delay after the first loop.
		checkOutAnimatorSet.playTogether(checkOutAnimator, ovalOutAnimator, personOutAnimator);
		checkOutAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// The 1500 ms pause holds the finished state with the check visible before everything
		// fades to zero alpha. The next loop's first step restores alpha.
		checkOutAnimatorSet.setStartDelay(1500);

		//build the animation sequence
		animatorSet.playSequentially(helpOvalFadeInAnimator, faceInAnimatorSet, faceScaleAnimatorSet, ovalScaleAnimatorSet, faceGrowsAnimatorSet, checkInAnimatorSet, checkOutAnimatorSet);
		//start the animation
		animatorSet.start();
	}

	/**
	 * builds the phone angle help animation
	 *
	 * @param container the container in which this animation shall be added to
	 */
	public void badAngle(final ViewGroup container) {
		Context context = container.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.face_help_angle, null);
		final ImageView helpCheck = (ImageView) view.findViewById(R.id.nv_liveness_checkmark);
		final ImageView helpFace = (ImageView) view.findViewById(R.id.nv_liveness_face);
		final ImageView helpPhone = (ImageView) view.findViewById(R.id.nv_liveness_phone);

		container.addView(view);

		ObjectAnimator phoneFadeAnimator = ObjectAnimator.ofFloat(helpPhone, "alpha", 0F, 1F).setDuration(200);
		// Runs as the first step of every loop. It sets the pivot so the later rotation swings the
		// phone around the face centre, tilts the phone to -45 degrees, and collapses the check.
		phoneFadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				//initial values... will reach stable state sooner than later
				float faceCenterX = helpFace.getX() + (helpFace.getWidth() / 2f);
				float faceCenterY = helpFace.getY() + (helpFace.getHeight() / 2f);
				float phoneCenterX = helpPhone.getX() + (helpPhone.getWidth() / 2f);
				float phoneCenterY = helpPhone.getY() + (helpPhone.getHeight() / 2f);
				// The pivot is the face's centre in the phone's own coordinates, from the offset
				// between the face's and the phone's centres. It
				// needs laid-out positions and sizes, which is why the start is posted.
				helpPhone.setPivotX(faceCenterX - phoneCenterX + (helpPhone.getWidth() / 2f));
				helpPhone.setPivotY(faceCenterY - phoneCenterY + (helpPhone.getHeight() / 2f));
				helpPhone.setRotation(-45);
				helpCheck.setScaleX(0);
				helpCheck.setScaleY(0);
				helpCheck.setAlpha(1);
			}
		});
		AnimatorSet phoneFadeInAnimatorSet = new AnimatorSet();
		phoneFadeInAnimatorSet.playTogether(phoneFadeAnimator);
		// A set's interpolator is applied to its children, so the single fade runs on an overshoot
		// curve.
		phoneFadeInAnimatorSet.setInterpolator(new OvershootInterpolator());

		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(helpPhone, "rotation", -45, 0).setDuration(700);
		// The phone turns back upright about the pivot set at loop start, after an 850 ms pause.
		rotationAnimator.setStartDelay(850);

		ObjectAnimator popOut = ObjectAnimator.ofFloat(helpCheck, "scaleX", 0, 1).setDuration(300);
		ObjectAnimator popOut2 = ObjectAnimator.ofFloat(helpCheck, "scaleY", 0, 1).setDuration(300);
		AnimatorSet checkInAnimatorSet = new AnimatorSet();
		checkInAnimatorSet.playTogether(popOut, popOut2);
		checkInAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator checkOutAnimator = ObjectAnimator.ofFloat(helpCheck, "alpha", 1, 0).setDuration(200);
		ObjectAnimator phoneOutAnimator = ObjectAnimator.ofFloat(helpPhone, "alpha", 1, 0).setDuration(200);
		AnimatorSet checkOutAnimatorSet = new AnimatorSet();
		checkOutAnimatorSet.playTogether(checkOutAnimator, phoneOutAnimator);
		checkOutAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// One loop lasts 200 + (850 + 700) + 300 + (1500 + 200) = 3750 ms.
		checkOutAnimatorSet.setStartDelay(1500);

		//build the animation sequence
		animatorSet.playSequentially(phoneFadeInAnimatorSet, rotationAnimator, checkInAnimatorSet, checkOutAnimatorSet);

		helpFace.post(new Runnable() {
			@Override
			public void run() {
				//start the animation
				animatorSet.start();
			}
		});
	}

	/**
	 * builds the lightning help animation
	 *
	 * @param container the container in which this animation shall be added to
	 */
	public void badLightning(final ViewGroup container) {
		final Context context = container.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.face_help_lightning, null);
		final ImageView helpFace = (ImageView) view.findViewById(R.id.nv_liveness_face);
		final ImageView shadowLeft = (ImageView) view.findViewById(R.id.nv_liveness_face_shadow_left);
		final ImageView shadowRight = (ImageView) view.findViewById(R.id.nv_liveness_face_shadow_right);
		final ImageView lightningImage = (ImageView) view.findViewById(R.id.nv_liveness_light);
		final ImageView helpCheck = (ImageView) view.findViewById(R.id.nv_liveness_checkmark);

		TypedValue typedValue = new TypedValue();
		// The data of the resolved theme value is the base color passed on for the shadow tint.
		context.getTheme().resolveAttribute(R.attr.face_helpImage, typedValue, true);

		int semiTransparentHelpImageColor = Colors.getSolidColor(typedValue.data, 0x98000000);

		// SRC_ATOP paints the tint only over the shadow image's non-transparent pixels, so the
		// shadow keeps its shape.
		shadowLeft.setColorFilter(semiTransparentHelpImageColor, PorterDuff.Mode.SRC_ATOP);
		shadowRight.setColorFilter(semiTransparentHelpImageColor, PorterDuff.Mode.SRC_ATOP);

		container.addView(view);

		//initial values... will reach stable state sooner than later
		ObjectAnimator initialEmpty = ObjectAnimator.ofFloat(lightningImage, "translationX", 1).setDuration(0);
		// A zero-length animator used only to run this listener as the first step of each loop.
		// Its target of 1 is replaced at once in onAnimationEnd.
		initialEmpty.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// getX already includes the translation of 1 just applied, so the light's X
				// becomes face width minus light width minus 1. Example: face width 300, light
				// width 60 and left 20 give getX 21, translation 219 and X 239, so the right edge
				// lands at 299.
				lightningImage.setTranslationX(helpFace.getWidth() - lightningImage.getWidth() - lightningImage.getX());
				lightningImage.setScaleX(0);
				lightningImage.setScaleY(0);
				helpCheck.setScaleX(0f);
				helpCheck.setScaleY(0f);
				helpCheck.setAlpha(1f);
			}
		});

		ObjectAnimator lightningAnimator = ObjectAnimator.ofFloat(lightningImage, "alpha", 0F, 1F).setDuration(300);
		ObjectAnimator lightningAnimatorScaleX = ObjectAnimator.ofFloat(lightningImage, "scaleX", 0F, 0.75F).setDuration(300);
		ObjectAnimator lightningAnimatorScaleY = ObjectAnimator.ofFloat(lightningImage, "scaleY", 0F, 0.75F).setDuration(300);
		// The right shadow fades out as the light appears, showing that side of the face lit.
		ObjectAnimator faceAnimator = ObjectAnimator.ofFloat(shadowRight, "alpha", 1F, 0F).setDuration(300);
		AnimatorSet lightningAnimatorSet = new AnimatorSet();
		lightningAnimatorSet.playTogether(lightningAnimator, lightningAnimatorScaleX, lightningAnimatorScaleY, faceAnimator);
		lightningAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		lightningAnimatorSet.setStartDelay(850);

		// With a single value, the start is taken from the current translationX when the step
		// starts. The light slides from the offset set above back to its laid-out spot.
		ObjectAnimator lightningMovesAnimator = ObjectAnimator.ofFloat(lightningImage, "translationX", 0F).setDuration(600);
		ObjectAnimator lightningMovesAnimatorScaleX = ObjectAnimator.ofFloat(lightningImage, "scaleX", 0.75F, 1F).setDuration(600);
		ObjectAnimator lightningMovesAnimatorScaleY = ObjectAnimator.ofFloat(lightningImage, "scaleY", 0.75F, 1F).setDuration(600);
		//fade out the left shadow
		ObjectAnimator faceAnimator2 = ObjectAnimator.ofFloat(shadowLeft, "alpha", 1F, 0F).setDuration(600);
		AnimatorSet lightningMovesAnimatorSet = new AnimatorSet();
		lightningMovesAnimatorSet.playTogether(lightningMovesAnimator, lightningMovesAnimatorScaleX, lightningMovesAnimatorScaleY, faceAnimator2);
		lightningMovesAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		lightningMovesAnimatorSet.setStartDelay(850);

		//checkmark pops out
		ObjectAnimator checkOutAnimator = ObjectAnimator.ofFloat(helpCheck, "scaleX", 0F, 1F).setDuration(300);
		ObjectAnimator checkOutAnimator2 = ObjectAnimator.ofFloat(helpCheck, "scaleY", 0F, 1F).setDuration(300);
		AnimatorSet checkAnimatorSet = new AnimatorSet();
		checkAnimatorSet.playTogether(checkOutAnimator, checkOutAnimator2);
		checkAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		//and fades back out
		ObjectAnimator checkInAnimator = ObjectAnimator.ofFloat(helpCheck, "alpha", 1, 0).setDuration(200);
		ObjectAnimator lightningInAnimator = ObjectAnimator.ofFloat(lightningImage, "alpha", 1, 0).setDuration(200);
		// Both shadows return to full alpha, so the next loop begins with a shadowed face.
		ObjectAnimator faceAnimator3 = ObjectAnimator.ofFloat(shadowLeft, "alpha", 0F, 1F).setDuration(200);
		ObjectAnimator faceAnimator4 = ObjectAnimator.ofFloat(shadowRight, "alpha", 0F, 1F).setDuration(200);
		AnimatorSet checkInAnimatorSet = new AnimatorSet();
		checkInAnimatorSet.playTogether(checkInAnimator, lightningInAnimator, faceAnimator3, faceAnimator4);
		checkInAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// One loop lasts 0 + (850 + 300) + (850 + 600) + 300 + (1500 + 200) = 4600 ms.
		checkInAnimatorSet.setStartDelay(1500);

		animatorSet.playSequentially(initialEmpty, lightningAnimatorSet, lightningMovesAnimatorSet, checkAnimatorSet, checkInAnimatorSet);

		// Posted so that the first step reads the face and light widths after layout.
		helpFace.post(new Runnable() {
			@Override
			public void run() {
				//start the animation
				animatorSet.start();
			}
		});
	}
}
