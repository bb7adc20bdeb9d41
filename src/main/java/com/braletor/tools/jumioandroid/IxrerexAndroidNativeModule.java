/*
 * Runs a screen with two buttons: one starts the default ID-document verification through
 * IxrerexManager, the other starts a face authentication with AuthenticationSDK. Both flows report
 * back through onActivityResult. It stores the document's scan reference and the face scan's
 * transaction reference in fields that the next faceAuthentication reads, then destroys the SDK
 * instance that produced the result. The AuthenticationSDK instance stays in a field from its
 * creation until that result arrives, so it can be destroyed there.
 */
package com.braletor.tools.jumioandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.utils.ToastUtil;
import com.ixrerex.MobileSDK;
import com.ixrerex.auth.AuthenticationCallback;
import com.ixrerex.auth.AuthenticationResult;
import com.ixrerex.auth.AuthenticationSDK;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.NetverifySDK;

/**
 * Registered with ARouter under this path, so the module is looked up by this string rather than
 * by class.
 */
@Route(path = "/jumioandroid/ixrerexandroidnativemodule")
public class IxrerexAndroidNativeModule extends NativeModule implements View.OnClickListener{

	private Button						button1;
	private Button						button2;
	// the last verified ID document's scan reference, the last passed face scan's transaction
	private String						scanReference;
	private String						transactionReference;
	/**
	 * Set by faceAuthentication once create succeeds; onActivityResult destroys it and sets it
	 * back to null when an authentication result arrives.
	 */
	private AuthenticationSDK			authenticationSDK;

	@Override
	public int bindLayoutID() {
		return R.layout.module_jumioandroid;
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void findViews() {
        button1 = findView(R.id.iButton1);
        button2 = findView(R.id.iButton2);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
	}

	/**
	 * 获取上一个传来的值
	 * @param savedInstanceState
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	/**
	 * view的点击事件
	 */
	@Override
	protected void initListener() {

	}

	/**
	 * 设置需要注册事件的项目 例如在fragment, listview 的 adapter的 convert无法使用
	 * 自定义observer,在createRegister 要使用
	 */
	@Override
	public void createRegister() {
	}

	/**
	 * 在获取数据的时候要刷新的view
	 */
	@Override
	public void refreshModule(){

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iButton1){
			// The first button starts the default verification through the shared IxrerexManager,
			// using the hosting activity.
			IxrerexManager.getInstance().identityVerify(getActivity(), IxrerexManager.DEFAULT);
		}else if(v.getId() == R.id.iButton2){
			// The second button scans the face against the last verified ID document, or against the
			// last passed face scan once there is one. The result comes back in onActivityResult.
			faceAuthentication();
		}
	}

	private void faceAuthentication() {
		final AuthenticationSDK sdk;
		try {
			// Token and secret come from ModuleManager on each tap. If create throws
			// PlatformNotSupportedException, the method returns before the field is touched, so
			// any earlier instance stays in authenticationSDK.
			sdk = AuthenticationSDK.create(getActivity(), ModuleManager.getInstance().getApiToken(), ModuleManager.getInstance().getApiSecret(), IxrerexDataCenter.US);
		} catch (PlatformNotSupportedException e) {
			ToastUtil.normal(e.getMessage());
			return;
		}
		authenticationSDK = sdk;
		// The transaction reference wins when both are set. It is cleared whenever a document
		// result comes back OK, so the next scan enrolls against that new document.
		if (transactionReference != null) {
			sdk.setAuthenticationTransactionReference(transactionReference);
		} else {
			sdk.setEnrollmentTransactionReference(scanReference);
		}
		try {
			// start is only called from the success callback, so the scan screen opens only after
			// initiation has succeeded. On an initiation error the instance is destroyed and the
			// error message is shown.
			sdk.initiate(new AuthenticationCallback() {
				@Override
				public void onAuthenticationInitiateSuccess() {
					try {
						sdk.start();
					} catch (MissingPermissionException e) {
						ToastUtil.normal(e.getMessage());
					}
				}

				@Override
				public void onAuthenticationInitiateError(String errorCode, String errorMessage, boolean retryPossible) {
					ToastUtil.normal(errorMessage);
					sdk.destroy();
				}
			});
		} catch (MissingPermissionException e) {
			sdk.destroy();
			// The flow does not continue in this method after the permission request; a later tap
			// creates a fresh instance and tries again.
			getActivity().requestPermissions(MobileSDK.getMissingPermissions(getActivity()), AuthenticationSDK.REQUEST_CODE);
		} catch (IllegalArgumentException e) {
			// no ID document verified yet
			sdk.destroy();
			ToastUtil.normal(e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an intent are ignored entirely, including the destroy steps below.
		if (data == null) {
			return;
		}
		if (requestCode == NetverifySDK.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Only an OK result replaces the references. On any other result code both keep
				// their values, but the manager's SDK is still destroyed.
				scanReference = data.getStringExtra(NetverifySDK.EXTRA_SCAN_REFERENCE);
				transactionReference = null;
			}
			IxrerexManager.getInstance().destroySDK();
		} else if (requestCode == AuthenticationSDK.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Only SUCCESS stores a new transaction reference. Any other outcome keeps the
				// previous one, and the toast shows the result's name.
				AuthenticationResult result = (AuthenticationResult) data.getSerializableExtra(AuthenticationSDK.EXTRA_SCAN_DATA);
				if (result == AuthenticationResult.SUCCESS) {
					transactionReference = data.getStringExtra(AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE);
				}
				ToastUtil.normal("Face authentication: " + result);
			} else {
				// On a non-OK result code, the SDK's error message extra is shown instead.
				ToastUtil.normal(data.getStringExtra(AuthenticationSDK.EXTRA_ERROR_MESSAGE));
			}
			// The null check covers results that arrive when no instance is held, for example
			// after it was already cleared.
			if (authenticationSDK != null) {
				authenticationSDK.destroy();
				authenticationSDK = null;
			}
		}
	}
}
