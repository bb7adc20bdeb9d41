/*
 * Runs the face-scan flow inside one activity and keeps its own list of shown fragments as a
 * stack, which it saves to and restores from the instance state bundle. Lifecycle calls are passed
 * to an AuthenticationController presenter. The presenter also gets the finish requests built when
 * the user backs out or taps home. startFragment detaches the previous top fragment, and
 * closeFragment removes the top and reattaches the one beneath; both run under fragmentLock and
 * clear the registered activity callback. Toolbar alpha animations are queued so only one runs at
 * a time, each starting the next when it ends or is cancelled.
 */
package com.ixrerex.auth;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrerex.MobileActivity;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.commons.view.CompatibilityLayer;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.view.fragment.IBaseActivityCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ixrerex.auth.AuthActivityCallback;
import ixrerex.auth.AuthActivityInterface;
import ixrerex.auth.AuthErrorCase;
import ixrerex.auth.AuthSettingsModel;
import ixrerex.auth.AuthenticationController;
import ixrerex.auth.CloseSdkIntent;
import ixrerex.auth.FaceScanFragment;

public final class AuthenticationActivity extends MobileActivity implements AuthenticationController.FinishListener, AuthActivityInterface {

  /**
   * Serializes fragmentBackstack changes and their transactions in startFragment and
   * closeFragment, and orders finishSDK against them.
   */
  private final Object fragmentLock = new Object();
  /**
   * Ordered list of fragments added by this activity; the last element is the visible top and
   * those below it are detached.
   */
  private ArrayList<Fragment> fragmentBackstack = null;
  private Toolbar toolbar;

  /**
   * Set by the top fragment through registerActivityCallback so it can intercept back and home
   * presses; stack changes set it back to null, so a fragment that is no longer on top can't
   * handle them.
   */
  private IBaseActivityCallback activityCallback = null;
  private final Object animationLock = new Object();
  private AuthenticationController presenter;
  /**
   * FIFO of pending toolbar animation sets; the head is the one running and is removed when it
   * ends or is cancelled.
   */
  private ArrayList<AnimatorSet> animatorQueue;

  /**
   * Stays null until isRunningTest first computes and caches the answer.
   */
  private AtomicBoolean runningTestFlag;

  public AuthenticationActivity() {
    super();
    fragmentBackstack = new ArrayList<Fragment>();
    // The presenter exists before onCreate and is given this activity as its interface, so every
    // lifecycle method below can forward to it.
    presenter = new AuthenticationController();
    presenter.setInterface(this);
    animatorQueue = new ArrayList<AnimatorSet>();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setFinishOnTouchOutside(false);

    if (!isDebug()) {
      // FLAG_SECURE keeps the window out of screenshots and non-secure displays except in debug
      // builds.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    setContentView(R.layout.activity_authentication);

    // The last argument is true on a fresh start and false when the activity is recreated from
    // saved state.
    presenter.create(this, this, getCredentialsModel(), savedInstanceState == null);

    // setup toolbar
    toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(toolbar);

    // A fresh start pushes a face-scan fragment with no animations (0, 0); on recreation the
    // fragment manager has already restored the fragments, so only the stack list is rebuilt from
    // the keys written in onSaveInstanceState.
    if (savedInstanceState == null) {
      startFragment(new FaceScanFragment(), false, 0, 0);
    } else {
      // restore the fragment backstack
      int backEntryCount = savedInstanceState.getInt("FragmentBackstackCount", 0);
      for (int i = 0; i < backEntryCount; i++) {
        // Keys run FragmentBackstack0, FragmentBackstack1, and so on in saved order, so index 0
        // stays the bottom of the stack.
        Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, String.format("FragmentBackstack%d", i));
        fragmentBackstack.add(fragment);
      }
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeActionContentDescription(getString(R.string.ixrerex_accessibility_quit_scan));

      TypedValue typedValue = new TypedValue();
      getTheme().resolveAttribute(R.attr.colorControlNormal, typedValue, true);
      Drawable drawable = CompatibilityLayer.getDrawable(getResources(), R.drawable.ixrerex_ic_clear);
      // Tints the close icon with the theme's colorControlNormal so it matches the other toolbar
      // controls.
      drawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP);
      getSupportActionBar().setHomeAsUpIndicator(drawable);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    presenter.start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.resume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    presenter.pause(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    presenter.stop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      // save the fragment backstack
      outState.putInt("FragmentBackstackCount", fragmentBackstack.size());
      for (int i = 0; i < fragmentBackstack.size(); i++) {
        getSupportFragmentManager().putFragment(outState, String.format("FragmentBackstack%d", i), fragmentBackstack.get(i));
      }
    }
  }

  @Override
  public void onBackPressed() {
    IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.BACK));

    // Back goes to the top fragment first; the activity pops or quits only if the fragment returns
    // false or none is registered.
    boolean backHandled = false;
    if (activityCallback != null) {
      backHandled = activityCallback.onBackButtonPressed();
    }

    if (!backHandled) {
      // With two or more fragments, the top one fades out. With one or none, the flow ends as a
      // user cancel, and the close intent carries the stored transaction reference, or null if no
      // settings were saved.
      boolean canGoBack = (fragmentBackstack.size() > 1);
      if (canGoBack) {
        closeFragment(0, R.animator.auth_fade_out);
      } else {
        AuthSettingsModel authSettingsModel = DataAccess.load(this, AuthSettingsModel.class);
        IxrerexError error = new IxrerexError(AuthErrorCase.CANCEL_TYPE_USER);
        CloseSdkIntent intent = new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(this), authSettingsModel != null ? authSettingsModel.getTransactionReference() : null);
        presenter.finishSDK(this, intent);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      boolean homeHandled = false;
      if (activityCallback != null) {
        homeHandled = activityCallback.onHomeButtonPressed();
      }

      // An unhandled home tap always ends the flow as a user cancel, whatever the stack size,
      // unlike back.
      if (!homeHandled) {
        IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.CLOSE));
        AuthSettingsModel authSettingsModel = DataAccess.load(this, AuthSettingsModel.class);
        IxrerexError error = new IxrerexError(AuthErrorCase.CANCEL_TYPE_USER);
        CloseSdkIntent intent = new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(this), authSettingsModel != null ? authSettingsModel.getTransactionReference() : null);
        presenter.finishSDK(this, intent);
      }

      return true;
    }
    // Other menu items are left to other handlers.
    return false;
  }

  @Override
  public void registerActivityCallback(AuthActivityCallback callback) {
    activityCallback = callback;
  }

  @Override
  public CredentialsModel getCredentials() {
    return getCredentialsModel();
  }

  @Override
  public void startFragment(Fragment fragment, boolean popCurrentStackItem, int inAnim, int outAnim) {
    synchronized (fragmentLock) {
      // Once the activity is finishing, no further transaction is built.
      if (isFinishing()) {
        return;
      }

      // reset activity callbacks
      activityCallback = null;

      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      transaction.setCustomAnimations(inAnim, outAnim);

      // detach "old" top fragment, which will be hidden under new one
      if (fragmentBackstack.size() > 0) {
        // The old top is detached rather than removed, so closeFragment can reattach it later.
        // With popCurrentStackItem it is also dropped from the list, so the new fragment takes its
        // place instead of stacking above it.
        Fragment f = fragmentBackstack.get(fragmentBackstack.size() - 1);
        if (popCurrentStackItem) {
          fragmentBackstack.remove(f);
        }
        transaction.detach(f);
      }

      // attach new fragment
      if (fragment != null) {
        // A null fragment only detaches, and optionally pops, the current top without adding
        // anything.
        transaction.add(R.id.fragment_container, fragment);
        fragmentBackstack.add(fragment);
      }

      try {
        // commitAllowingStateLoss lets the change go through even after state has been saved; an
        // IllegalStateException is logged and the list changes above are kept.
        transaction.commitAllowingStateLoss();
      } catch (final IllegalStateException e) {
        Log.printStackTrace(e);
      }
    }
  }

  @Override
  public void closeFragment(int inAnim, int outAnim) {
    synchronized (fragmentLock) {
      // reset activity callbacks
      activityCallback = null;

      if (isFinishing()) {
        return;
      }

      if (fragmentBackstack.size() == 0) {
        return;
      }

      // The top fragment is removed from the manager outright, not detached as in startFragment,
      // so it cannot come back.
      Fragment fragment = fragmentBackstack.get(fragmentBackstack.size() - 1);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      transaction.setCustomAnimations(inAnim, outAnim);

      // remove topmost fragment from backstack
      transaction.remove(fragment);
      fragmentBackstack.remove(fragment);

      // reattach next top fragment
      if (fragmentBackstack.size() > 0) {
        // The fragment below was detached when the removed one was pushed, so attaching it shows
        // it again; if the stack is now empty, nothing is shown.
        transaction.attach(fragmentBackstack.get(fragmentBackstack.size() - 1));
      }

      try {
        transaction.commitAllowingStateLoss();
      } catch (final IllegalStateException e) {
        Log.printStackTrace(e);
      }
    }
  }

  @Override
  public DeviceRotationManager getRotationManager() {
    return presenter.getRotationManager();
  }

  @Override
  public void animateActionbar(final boolean hide, boolean isActionbarVisible, final View v, final Runnable onAnimationStart, final Runnable onAnimationEnd) {
    AnimatorSet set = new AnimatorSet();

    // Animates toolbar alpha between 0.5 and 1.0 over 150 ms, and hide picks the direction.
    ObjectAnimator actionBarAnimator = ObjectAnimator.ofFloat(toolbar, "alpha", hide ? 0.5f : 1.0f, hide ? 1.0f : 0.5f);
    actionBarAnimator.setDuration(150);
    actionBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    set.play(actionBarAnimator);

    set.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (onAnimationStart != null) {
          onAnimationStart.run();
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (onAnimationEnd != null) {
          onAnimationEnd.run();
        }
        // The finished set is the queue head, so removing index 0 and starting the new head keeps
        // the animations strictly one after another.
        synchronized (animationLock) {
          animatorQueue.remove(0);
          if (animatorQueue.size() != 0) {
            animatorQueue.get(0).start();
          }
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        synchronized (animationLock) {
          animatorQueue.remove(0);
          if (animatorQueue.size() != 0) {
            animatorQueue.get(0).start();
          }
        }
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    // Only a set added to an empty queue starts here; later sets wait for the listener of the one
    // ahead to start them.
    synchronized (animationLock) {
      animatorQueue.add(set);
      if (animatorQueue.size() == 1) {
        animatorQueue.get(0).start();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void setUiAutomationId(int id) {
    // Resolves the string resource id and passes the text to setUiAutomationString.
    setUiAutomationString(getResources().getString(id));
  }

  @Override
  public void setUiAutomationString(final String id) {
    findViewById(R.id.fragment_container).setContentDescription(id);
  }

  @Override
  public void finishSDK(Intent data) {
    synchronized (fragmentLock) {
      // Clears the action and moves the result code out of the int extra into setResult,
      // defaulting to RESULT_CANCELED when the extra is absent.
      data.setAction("");
      // the result code is passed as an extra
      int resultCode = data.getIntExtra("com.ixrerex.auth.RESULT", RESULT_CANCELED);
      data.removeExtra("com.ixrerex.auth.RESULT");
      setResult(resultCode, data);
      finish();
    }
  }

  @Override
  public boolean isRunningTest() {
    if (runningTestFlag == null) {
      boolean runningTest;
      try {
        // Treats the run as an instrumented test if the Espresso class can be loaded; the answer
        // is cached after the first call.
        Class.forName("androidx.test.espresso.Espresso");
        runningTest = true;

      } catch (ClassNotFoundException e) {
        runningTest = false;
      }
      runningTestFlag = new AtomicBoolean(runningTest);
    }

    return runningTestFlag.get();
  }
}
