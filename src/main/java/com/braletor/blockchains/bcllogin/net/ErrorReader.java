/*
 * Turns a server error code into readable text using two parallel string arrays from the language
 * context, and falls back to the server's own message.
 */
package com.braletor.blockchains.bcllogin.net;

import android.content.Context;
import android.text.TextUtils;

import com.braletor.blockchains.bcllogin.R;
import com.braletor.eagle.base.core.BaseApplication;

public class ErrorReader
{
	/**
	 * 读取对应的错误代码文本描述内容
	 */
	public static String getError (String code, String srcError)
	{
		// A null or empty code skips the lookup and returns the server text as is.
		if (TextUtils.isEmpty (code))
		{
			return srcError;
		}
		String errMsg;
		try
		{
			Context c = BaseApplication.getDefault ().getLanguageContext ();
			String[] enums = c.getResources ().getStringArray (R.array.net_error_code);
			String[] errors = c.getResources ().getStringArray (R.array.net_error_content);
			// Index i of net_error_code pairs with index i of net_error_content, and the first
			// match wins. If the content array is shorter, the exception is caught and srcError is
			// returned.
			for (int i = 0, length = enums.length ; i < length; i++)
			{
				if (code.equals (enums[i]))
				{
					errMsg = errors[i];
					return errMsg;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return srcError;
	}
}
