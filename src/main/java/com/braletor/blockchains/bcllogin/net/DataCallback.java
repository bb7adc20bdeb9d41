/*
 * Base callback for requests whose value is already unwrapped. A null value is reported through
 * onFailure with code "Err" and the parse-error text, and any other value goes to onSuccess.
 */
package com.braletor.blockchains.bcllogin.net;

import com.braletor.blockchains.bcllogin.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;

/**
 * 网络请求对应的回调
 * T 请求成功后返回的实际所需要的数据类型
 */
public abstract class DataCallback<T> extends BaseApiCallback<T>
{
	public DataCallback ()
	{
	}

	@Override
	protected void safeOnNext (T data)
	{
		if (null == data)
		{
			this.onFailure ("Err", BaseApplication.getDefault ().getString (R.string.parse_json_error));
			return;
		}
		onSuccess (data);
	}

	/**
	 * On success.
	 *
	 * @param data response data.
	 */
	public abstract void onSuccess (T data);
}
