/*
 * Base callback for requests that deliver the raw HttpResult envelope. Code "0" passes the data,
 * possibly null, to onSuccess, any other code goes to onFailure with ErrorReader's text, and a
 * null envelope fails with "Err". onError catches refresh_token_error, opens the login page, and
 * rewrites the error as E0000 before base handling.
 */
package com.braletor.blockchains.bcllogin.net;

import android.content.Intent;
import android.os.Bundle;

import com.braletor.blockchains.bcllogin.R;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.http.converters.ApiException;

public abstract class NetCallbackBase<T> extends BaseApiCallback<HttpResult<T>>
{

	@Override
	protected void safeOnNext (HttpResult<T> result)
	{
		if (null == result)
		{
			onFailure ("Err", BaseApplication.getDefault ().getString (R.string.parse_json_error));
			return;
		}
		// Unlike DataCallback, a null data field with code "0" still reaches onSuccess, so
		// subclasses must handle null.
		if ("0".equals(result.getCode()))
		{
			onSuccess (result.getData ());
		}
		else
		{
			onFailure (result.getCode (), ErrorReader.getError (result.getCode (), result.getMessage ()));
		}
	}

	/**
	 * on success
	 *
	 * @param data response data.
	 */
	public abstract void onSuccess (T data);

	@Override
	public void onError (Throwable e)
	{
		// ProxyHandler could not verify the login again after an expired session: log in anew
		if (e instanceof ApiException && "refresh_token_error".equals (((ApiException) e).getErrorCode ()))
		{
			errGo2Login (((ApiException) e).getErrorCode ());
			// The replacement keeps code E0000 and uses the mapped text for E0000, falling back to
			// the original exception message.
			e = new ApiException ("E0000", ErrorReader.getError ("E0000", e.getMessage ()));
		}
		super.onError (e);
	}
	
	/**
	 * Does nothing when the login activity is already on top, so a second login screen is not
	 * stacked. If the class lookup fails, only the stack trace is printed and nothing navigates.
	 */
	private void errGo2Login (final String code)
	{
		Bundle mBundle=new Bundle ();
		// The isLogout flag travels in the bundle to the login route.
		mBundle.putBoolean ("isLogout",true);
		try
		{
			Class mClass=Class.forName ("com.braletor.blockchains.bcllogin.view.activities.LoginActivity");
			if(ActivityStack.getInstance ().currentActivity ().getClass ().equals (mClass))
			{
				return;
			}
			// 清空任务栈后打开登录页
			mBundle.putInt ("flags",Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ActivityStack.getInstance ().navigateTo (null,"/bcllogin/view/activities/loginactivity",mBundle,-1);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace ();
		}
	}
}
