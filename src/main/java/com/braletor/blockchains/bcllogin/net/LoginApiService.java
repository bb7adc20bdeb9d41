/*
 * Retrofit interface that declares the login module's POST endpoints. Each method sends its
 * parameter object as the JSON request body and returns an Observable of the HttpResult envelope.
 * Requests are sent only when that Observable is subscribed.
 */
package com.braletor.blockchains.bcllogin.net;

import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.request.CheckAccountParams;
import com.braletor.blockchains.bcllogin.net.request.CheckUserKeyParam;
import com.braletor.blockchains.bcllogin.net.request.GetVerifyCodeParams;
import com.braletor.blockchains.bcllogin.net.request.LoginParams;
import com.braletor.blockchains.bcllogin.net.request.RegisterParams;
import com.braletor.blockchains.bcllogin.net.request.UpdatePhoneParams;
import com.braletor.blockchains.bcllogin.net.request.UpdatePubKeyParams;
import com.braletor.blockchains.bcllogin.net.request.UpdateUserInfoParams;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 登录模块网络请求接口
 */
public interface LoginApiService
{
	/**
	 * Retrofit splits the header string at the colon, so each request annotated this way carries a
	 * header named url_name with value mobile.
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/vcode")
	Observable<HttpResult<UserAccount>> getVerifyCode(@Body GetVerifyCodeParams params);

	/**
	 * Registration returns the new account as UserAccount data inside the envelope, and ApiWrapper
	 * has already hashed the password in RegisterParams.
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/register")
	Observable<HttpResult<UserAccount>> register(@Body RegisterParams params);

	/**
	 * The same LoginParams type also serves resetPassword, loginVerify and getPassword, and each
	 * fills a different subset of its fields.
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/login")
	Observable<HttpResult<UserAccount>> login(@Body LoginParams json);

	/**
	 * 找回密码
	 */
	@Deprecated
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/prstpwd")
	Observable<HttpResult<UserAccount>> getPassword(@Body LoginParams params);

	/**
	 * 重置密码
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/setpwd")
	Observable<HttpResult<Object>> resetPassword(@Body LoginParams params);

	/**
	 * Declared without the url_name header, so this request carries only the headers the
	 * underlying client adds.
	 */
	@POST("user/updatePubKey")
	Observable<HttpResult<Object>> updatePublicKey(@Body UpdatePubKeyParams params);

	/**
	 * 自动登录验证
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/loginVerify")
	Observable<HttpResult<UserAccount>> loginVerify(@Body LoginParams params);

	/**
	 * 验证帐号是否存在
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/checkOldAccount")
	Observable<HttpResult<Object>> checkAccount(@Body CheckAccountParams params);

	/**
	 * 更换绑定手机号码
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/updPhone")
	Observable<HttpResult<Object>> updatePhone(@Body UpdatePhoneParams params);

	/**
	 * 修改用户信息
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/setUserInfo")
	Observable<HttpResult<Object>> updateUserInfo(@Body UpdateUserInfoParams params);

	/**
	 * 验证用户key是否存在
	 */
	@Headers({"" +
			"url_name:mobile"
	})
	@POST("user/userKeyValid")
	Observable<HttpResult<Object>> checkUserKey(@Body CheckUserKeyParam userKeyParam);
}
