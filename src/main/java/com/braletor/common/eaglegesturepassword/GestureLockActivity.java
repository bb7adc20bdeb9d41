/*
 * Shows a gesture-pattern screen that either records a new pattern (draw it, draw it again to
 * confirm, then press confirm) or checks a drawn pattern against the one stored for a named store,
 * depending on intent extras. prepareActivity reads the extras, selects the store in the
 * GestureHolder singleton, and calls initPatternView, which attaches patternListener. Each
 * finished draw goes through onPatternComplete into updateStatus, a switch on Status that drives
 * the message, indicator, buttons and lockout. On success saveChosenPattern hands the pattern
 * bytes to GestureHolder and the activity finishes with RESULT_OK. mChosenPattern,
 * mVerifyErrorTimes and mCountDownTimer carry state between draws and across re-runs of
 * initPatternView.
 */
package com.braletor.common.eaglegesturepassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.GestureHolder;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.LockPatternIndicator;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.LockPatternView;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.callback.BottomBtnCallback;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.callback.TopBtnCallback;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.util.LockPatternUtil;
import com.braletor.eagle.base.core.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@Route(path = GestureConstants.ROUTER.GESTUREPASSWORDMODULE_GESTURELOCKACTIVITY)
public class GestureLockActivity extends BaseActivity {

	private LinearLayout mLlContent;
	@Override
	public int bindLayoutID() {
		return R.layout.activity_gesture_lock;
	}

	@Override
	public void prepareActivity() {
		mLlContent = findView(R.id.llContent);
		mTitle_img = findView(R.id.title_img);
		mBtn_new_user = findView(R.id.btn_new_user);
		final Bundle data = getIntentData();
		// Defaults to true; the same flag later chooses the back icon and whether onBackPressed
		// does anything.
		mCanBack = data.getBoolean("can_back", true);
		// Defaults to -1, and any value other than MODE_VERIFY_GESTURE takes the set-pattern
		// branches in initPatternView and onPatternComplete.
		mGestureMode = data.getInt("GestureMode", -1);
		String storeName = data.getString("gesture_store_name");
		mData2DesEncrypt = data.getString("data_2_encrypt");
		mVerifyErrorMaxTime = data.getInt("error_limit", VERIFY_MAX_DEFAULT);

		foreground_color = data.getString("foreground_color");
		background_color = data.getString("background_color");

		show_title = data.getBoolean("SHOW_TITLE", true);

		// Read as a drawable resource id; 0 means no logo, so the image keeps whatever visibility
		// the layout gives it.
		show_logo = data.getInt("SHOW_LOGO", 0);

		mShowButton = data.getBoolean("SHOW_BUTTON", false);

	    if(show_logo != 0) {
	        mTitle_img.setImageResource(show_logo);
	        mTitle_img.setVisibility(View.VISIBLE);
	    }
		if(show_title) {
			showActionBar();
		} else {
			hideActionBar();
		}

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
		// background_color extra fails here.
		if(!TextUtils.isEmpty(background_color)) {
			mLlContent.setBackgroundColor(Color.parseColor(background_color));
		}

		// The bottom button is shown only when a callback is registered; INVISIBLE rather than
		// GONE keeps its space in the layout.
		final BottomBtnCallback bottomBtnCallback = GestureHolder.getInstance().getBottomBtnCallback();
	    if(bottomBtnCallback != null) {
	        mBtn_new_user.setVisibility(View.VISIBLE);
	        mBtn_new_user.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                bottomBtnCallback.onClick();
	            }
	        });
	    } else {
	        mBtn_new_user.setVisibility(View.INVISIBLE);
	    }

		// Without a store name nothing can be read or saved, so the screen closes before any
		// pattern view is set up; no result is set, so the caller gets RESULT_CANCELED.
		if(TextUtils.isEmpty(storeName)) {
			Log.e("GestureLockActivity", "手势密码storeName不可以为空！");
			finish();
			return;
		}

		// The store is selected before the stored password is read on the next line and before
		// initPatternView reads it as bytes.
		GestureHolder.getInstance().switchStore(storeName);

		String encryptedPassword = GestureHolder.getInstance().getEncryptedGesturePassword();

		// Verifying with no stored password cannot succeed, so the screen closes early without a
		// result.
		if(mGestureMode == GestureConstants.MODE_VERIFY_GESTURE
				&& TextUtils.isEmpty(encryptedPassword)) {
			Log.e("GestureLockActivity", "验证密码却没找到已设置的密码！");
			finish();
			return;
		}

		if(mCanBack) {
			showBackIcon();
		} else {
			hideBackIcon();
		}

		initPatternView();

		findView(R.id.change_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopBtnCallback topBtnCallback = GestureHolder.getInstance().getTopBtnCallback();
				if(topBtnCallback != null) {
					topBtnCallback.onClick();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When back is disallowed the key press is swallowed and the user must finish the gesture
		// flow.
		if(mCanBack) {
			super.onBackPressed();
		}
	}

	@Override
	public void createRegister() {

	}

	@Override
	public ViewDataBinding createBinding() {
		return null;
	}

	/**
	 * Null until the first draw of at least four cells in set mode; after that, each new draw is
	 * compared against it. Only the reset button clears it.
	 */
	List<LockPatternView.Cell> mChosenPattern = null;
	Button mConfirmBtn;
	View mSetGestureBtnContainer;
	LockPatternIndicator mLockPatternIndicator;
	LockPatternView mLockPatternView;
	Button mResetBtn;
	Button mForgetGestureBtn;
	TextView mMessageTv;
	CountDownTimer mCountDownTimer;
//	手势验证模式
	int mGestureMode = 0;
	String mData2DesEncrypt;
	/**
	 * Counts wrong draws in verify mode; initPatternView sets it back to zero, including when the
	 * lockout timer finishes.
	 */
	private int mVerifyErrorTimes = 0;
//	默认5次
	private final int VERIFY_MAX_DEFAULT = 5;
	private int mVerifyErrorMaxTime;
	boolean mCanBack = true;
	private byte[] mGesturePassword;
	private ImageView mTitle_img;
	private Button mBtn_new_user;
	/**
	 * Runs on first setup, after the lockout timer ends, and from both reset buttons, so it
	 * re-finds the views, re-attaches the listener, clears the error count and re-applies the
	 * mode-specific UI each time.
	 */
	void initPatternView() {
		mLockPatternIndicator = findViewById(R.id.lockPatterIndicator);
		mLockPatternView = findViewById(R.id.lockPatternView);
		mLockPatternView.setPaintColors("#E2E2E2", "#FFFFFF", null);
        mResetBtn = findViewById(R.id.resetBtn);
        mMessageTv = findViewById(R.id.messageTv);
		mSetGestureBtnContainer = findView(R.id.btn_container);
		mConfirmBtn = findView(R.id.confirmBtn);
        mForgetGestureBtn = findViewById(R.id.forgetGestureBtn);
        mLockPatternView.setOnPatternListener(patternListener);
        mVerifyErrorTimes = 0;
		mSetGestureBtnContainer.setVisibility(View.INVISIBLE);
        mLockPatternView.setEnabled(true);
        if (mGestureMode == GestureConstants.MODE_VERIFY_GESTURE) {
			// If conversion fails, mGesturePassword keeps its previous value, which is null on
			// first setup.
			try {
				mGesturePassword = GestureHolder.getInstance().getEncryptedGesturePasswordInByte();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			updateStatus(Status.VERIFY_DEFAULT ,null);
            mLockPatternIndicator.setVisibility(View.INVISIBLE);
            mResetBtn.setVisibility(View.INVISIBLE);
            mForgetGestureBtn.setVisibility(View.VISIBLE);
			setTitle(R.string.title_verify_gesture);
		} else  {
			mLockPatternIndicator.setVisibility(View.VISIBLE);
			mLockPatternIndicator.setDefaultIndicator();
            mResetBtn.setVisibility(View.VISIBLE);
            mForgetGestureBtn.setVisibility(View.INVISIBLE);
			updateStatus(Status.DEFAULT, null);
			setTitle(R.string.title_set_gesture);
		}

		// A white foreground switches the buttons and dividers to a white background with
		// primary-colored text.
		if("#FFFFFF".equalsIgnoreCase(foreground_color)) {
			mResetBtn.setBackgroundColor(getResources().getColor(R.color.white));
			mResetBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

			mConfirmBtn.setBackgroundColor(getResources().getColor(R.color.white));
			mConfirmBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

			mForgetGestureBtn.setBackgroundColor(getResources().getColor(R.color.white));
			mForgetGestureBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

			findView(R.id.divider).setBackgroundColor(getResources().getColor(R.color.white));
			findView(R.id.divider1).setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Each constant pairs the message shown in mMessageTv with its text color; the error states
	 * use red.
	 */
	private enum Status {
        DEFAULT(R.string.create_gesture_default, R.color.grey_a5a5a5),
        CORRECT(R.string.create_gesture_correct, R.color.grey_a5a5a5),
        LESS_ERROR(R.string.create_gesture_less_error, R.color.red_f4333c),
        CONFIRM_ERROR(R.string.create_gesture_confirm_error, R.color.red_f4333c),
        CONFIRM_CORRECT(R.string.create_gesture_confirm_correct, R.color.grey_a5a5a5),
        VERIFY_DEFAULT(R.string.gesture_default, R.color.grey_a5a5a5),
        VERIFY_ERROR(R.string.gesture_error, R.color.red_f4333c),
        VERIFY_CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

	private String foreground_color;

	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
        	Log.e("GESTURE", "--onPatternStart--");
            // Cancels a clear still pending from an earlier error so it does not wipe the pattern
            // now being drawn.
            mLockPatternView.removePostClearPatternRunnable();
			mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

		@Override
		public void onPatternComplete(List<LockPatternView.Cell> pattern) {
			Log.e("GESTURE", "--onPatternDetected--");
            if(mGestureMode == GestureConstants.MODE_VERIFY_GESTURE) {
				// A null pattern in verify mode is ignored and does not count as an error.
				if (pattern != null) {
					if (LockPatternUtil.checkPattern(pattern, mGesturePassword)) {
						updateStatus(Status.VERIFY_CORRECT, pattern);
					} else {
						updateStatus(Status.VERIFY_ERROR, null);
					}
				}
				return;
			}

			// At least four cells are needed. For example, a 3-cell first draw gives LESS_ERROR
			// and keeps mChosenPattern null, while a 5-cell draw is stored and gives CORRECT.
			if(mChosenPattern == null && pattern.size() >= 4) {
				// Copies the cells into a list owned by the activity, so the stored first draw is
				// kept separately from the list the view passed in.
				mChosenPattern = new ArrayList<>(pattern);
                updateStatus(Status.CORRECT, pattern);
			} else if(mChosenPattern == null && pattern.size() < 4) {
                updateStatus(Status.LESS_ERROR, pattern);
			} else if(mChosenPattern != null) {
				if(mChosenPattern.equals(pattern)) {
                    updateStatus(Status.CONFIRM_CORRECT, pattern);
				} else {
                    updateStatus(Status.CONFIRM_ERROR, pattern);
				}
			}
		}


    };

	private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
		// With a white foreground, the grey message color becomes white, while red error colors
		// are kept.
		if("#FFFFFF".equalsIgnoreCase(foreground_color) && status.colorId == R.color.grey_a5a5a5) {
			mMessageTv.setTextColor(getResources().getColor(R.color.white));
		} else {
			mMessageTv.setTextColor(getResources().getColor(status.colorId));
		}
		mMessageTv.setText(status.strId);
		switch (status) {
            case DEFAULT:
                mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
				break;

            // The button row appears, but confirm stays disabled and greyed until a second draw
            // matches.
            case CORRECT:
                updateLockPatternIndicator(true);
				mSetGestureBtnContainer.setVisibility(View.VISIBLE);
				mConfirmBtn.setEnabled(false);
				mConfirmBtn.setTextColor(ContextCompat.getColor(this,R.color.color_b9b9b9));
				mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
				break;

            case LESS_ERROR:
                mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
				break;

            case CONFIRM_ERROR:
                mLockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
				// The red pattern stays for DELAY_TIME (600 ms) before the view clears it.
				mLockPatternView.postClearPatternRunnable(DELAY_TIME);
				break;

            // The view is disabled so the confirmed pattern cannot be redrawn; nothing is saved
            // until confirmLockPattern runs.
            case CONFIRM_CORRECT:
                updateLockPatternIndicator(false);
				mLockPatternView.setEnabled(false);
				mConfirmBtn.setEnabled(true);
				if("#FFFFFF".equalsIgnoreCase(foreground_color)) {
					mConfirmBtn.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
				} else {
					mConfirmBtn.setTextColor(ContextCompat.getColor(this,R.color.color_282828));
				}

				break;

            case VERIFY_DEFAULT:
                mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
				break;

            case VERIFY_ERROR:
				// The count is raised before the limit check. With the default limit of 5, wrong
				// draws 1 to 4 flash red for 600 ms, and the fifth starts the lockout.
				mVerifyErrorTimes++;
                if(!showErrorLimitView()) {
					mLockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
					mLockPatternView.postClearPatternRunnable(DELAY_TIME);
				}
                break;

            // In verify mode only the raw bytes are handed over (needSaveEncryptedPwd is false),
            // and the screen finishes with RESULT_OK.
            case VERIFY_CORRECT:
				saveChosenPattern(pattern, false);
				mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);

				loginGestureSuccess();
				break;
        }
	}

	/**
	 * Returns true when the error count has reached the limit. It then disables the view and
	 * starts a 30-second countdown unless one is already running.
	 */
	private boolean showErrorLimitView() {
		if(mVerifyErrorTimes >= mVerifyErrorMaxTime) {
			mLockPatternView.setEnabled(false);
			mLockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
			if(mCountDownTimer == null) {
				mCountDownTimer = new CountDownTimer(30000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Shows whole seconds left, truncated; for example, 12400 ms remaining
						// shows "12".
						mMessageTv.setText(getString(R.string.verify_limit, millisUntilFinished / 1000 + ""));
					}

					@Override
					public void onFinish() {
						// Re-running setup re-enables the view and zeroes the error count, ending
						// the lockout.
						initPatternView();
						mCountDownTimer = null;
					}
				};
				mCountDownTimer.start();
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows the first pattern on the indicator. When wantReset is true, it reverts to the default
	 * indicator after 400 ms; when false, it stays shown.
	 */
	private void updateLockPatternIndicator(boolean wantReset) {
		if (mChosenPattern == null) {
			return;
		}

		mLockPatternIndicator.setIndicator(mChosenPattern);
		if(wantReset) {
			mLockPatternView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLockPatternIndicator.setDefaultIndicator();
				}
			}, 400);
		}
	}

	public void onResetLockPattern(View v) {
		int id = v.getId();
		// Forgetting the pattern switches to set mode and cancels any lockout countdown, so its
		// onFinish cannot re-run setup later.
		if(id == R.id.forgetGestureBtn) {
			mGestureMode = GestureConstants.MODE_SET_GESTURE;
			if(mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			initPatternView();
		} else if(id == R.id.resetBtn) {
			// Clears the first draw, so the next pattern starts a new set-and-confirm cycle.
			mChosenPattern = null;
			initPatternView();
		}
	}

	public void confirmLockPattern(View v) {
		// Does nothing until a first pattern has been stored.
		if (mChosenPattern == null)
			return;

		// Setting a pattern stores both the raw bytes and the hash, unlike verification, which
		// hands over only the raw bytes.
		saveChosenPattern(mChosenPattern, true);
		mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);

		setLockPatternSuccess();
	}

	private void loginGestureSuccess() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void setLockPatternSuccess() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void saveChosenPattern(List<LockPatternView.Cell> pattern, boolean needSaveEncryptedPwd) {
		byte[] rawPatternByte = LockPatternUtil.getRawPatternByte(pattern);
		// The hash is computed on every call but is used only when needSaveEncryptedPwd is true.
		byte[] bytes = LockPatternUtil.patternToHash(pattern);

		try {
			GestureHolder.getInstance().setRawGesturePassword(rawPatternByte);

			if (needSaveEncryptedPwd)
				GestureHolder.getInstance().saveEncryptedGesturePassword(bytes);

		} catch (UnsupportedEncodingException e) {
			// A failure here is only printed; the data step below still runs and the caller still
			// finishes with RESULT_OK.
			e.printStackTrace();
		}

		// When the data_2_encrypt extra was supplied, the current store encrypts and saves it
		// after each successful set or verify.
		if(!TextUtils.isEmpty(this.mData2DesEncrypt)) {
			GestureHolder.getInstance().getCurrentStore().desEncryptAndSaveData(this.mData2DesEncrypt);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling stops further ticks and keeps onFinish from re-running setup on a destroyed
		// activity.
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

    private boolean show_title;

    private int show_logo;

	private String background_color;

	/**
	 * Milliseconds an error pattern stays visible before it is cleared.
	 */
	private static final long DELAY_TIME = 600L;

	private boolean mShowButton;

}
