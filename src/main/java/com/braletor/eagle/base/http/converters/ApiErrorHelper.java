/*
 * Shows one short toast for a failed request, picking its text by exception type. An ApiException
 * produces no toast, which leaves server-reported errors for the caller to present.
 */
package com.braletor.eagle.base.http.converters;

import android.content.Context;
import android.widget.Toast;

import com.braletor.eagle.base.R;

import java.io.IOException;

import retrofit2.HttpException;

public class ApiErrorHelper {
	public static void handleCommonError(Context context, Throwable e) {
		if (e instanceof HttpException) {
			Toast.makeText(context, R.string.service_not_available, Toast.LENGTH_SHORT).show();
		} else if (e instanceof IOException) {
			Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		} else if (e instanceof ApiException) {
			// api errors are not shown here
			return;
		} else {
			Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();

		}
	}
}
