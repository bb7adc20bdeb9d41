/*
 * Wraps the login module's HTTP calls for callers. Each public method fills a request object and
 * gets a fresh LoginApiService through a dynamic proxy around the service Api builds. It then
 * returns that call's Observable of an HttpResult envelope, with threading set by Api's rules,
 * except in syncLoginVerify. Every field named pwd is sent through MD5Utils.Md5 instead of as
 * plain text. diffLoginVerify unwraps the envelope and picks between the network call and the
 * local database after a reachability check.
 */
package com.braletor.blockchains.bcllogin.net;

import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.request.CheckAccountParams;
import com.braletor.blockchains.bcllogin.net.request.CheckUserKeyParam;
import com.braletor.blockchains.bcllogin.net.request.GetVerifyCodeParams;
import com.braletor.blockchains.bcllogin.net.request.LoginParams;
import com.braletor.blockchains.bcllogin.net.request.RegisterParams;
import com.braletor.blockchains.bcllogin.net.request.UpdatePhoneParams;
import com.braletor.blockchains.bcllogin.net.request.UpdatePubKeyParams;
import com.braletor.blockchains.bcllogin.net.request.UpdateUserInfoParams;
import com.braletor.blockchains.bcllogin.net.proxy.ProxyHandler;
import com.braletor.blockchains.bcllogin.net.proxy.converter.GsonConverterFactory;
import com.braletor.blockchains.bcllogin.utils.MD5Utils;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.NetworkUtil;

import java.lang.reflect.Proxy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录模块对外暴露的数据内容及对应的数据来源抽象
 */
public class ApiWrapper
{
	/**
	 * The one shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static ApiWrapper mInstance=null;
	
	private ApiWrapper ()
	{
	}
	
	/**
	 * Locks on the class for every call, not only the first, so concurrent first calls still
	 * create a single instance.
	 */
	public static ApiWrapper getInstance ()
	{
		synchronized (ApiWrapper.class)
		{
			if(null==mInstance)
			{
				mInstance=new ApiWrapper();
			}
			return mInstance;
		}
	}
	

	/**
	 * 交由 Api 统一设置线程调度
	 */
	public <T> Observable<T> applySchedulers (Observable<T> source)
	{
		return Api.getInstance ().applySchedulers (source);
	}

	/**
	 * Builds a new proxy and asks Api for a new service on every request, so nothing is cached
	 * here. Every interface call goes through ProxyHandler before reaching the real service.
	 */
	private LoginApiService prepareApiService ()
	{
		// a reply of an expired session (E0000) makes ProxyHandler verify the login again and repeat the call
		return (LoginApiService) Proxy.newProxyInstance (LoginApiService.class.getClassLoader (), new Class<?>[]{LoginApiService.class},
				new ProxyHandler (Api.getInstance ().createApi ("proxy", LoginApiService.class, GsonConverterFactory.create (), false, null, true)));
	}

	/**
	 * 获取验证码
	 */
	public Observable<HttpResult<UserAccount>> getVerifyCode (String stype, String sid, String vtype, String area)
	{
		GetVerifyCodeParams param=new GetVerifyCodeParams ();
		param.setVtype (vtype);
		param.setSid (sid);
		param.setStype (stype);
		param.setArea (area);
		// The call is only declared here; no request is sent until a caller subscribes to the
		// returned Observable.
		return applySchedulers (prepareApiService ().getVerifyCode (param));
	}
	
	/**
	 * 注册
	 */
	public Observable<HttpResult<UserAccount>> register (String phone, String pwd, String area, String vcode, String pubKeyStr, String eid)
	{
		RegisterParams param=new RegisterParams ();
		param.phone=phone;
		// The password is hashed before it is sent, so the server only ever receives the MD5Utils
		// output.
		param.pwd= MD5Utils.Md5 (pwd);
		param.area=area;
		param.vcode=vcode;
		param.pubKeyStr=pubKeyStr;
		param.eid=eid;
		return applySchedulers (prepareApiService ().register (param));
	}

	/**
	 * 登录验证
	 */
	public Observable<HttpResult<UserAccount>> login (String area,String loguid, String pwd)
	{
		LoginParams param=new LoginParams ();
		param.area = area;
		param.loguid=loguid;
		param.pwd= MD5Utils.Md5 (pwd);
		return applySchedulers (prepareApiService ().login (param));
	}
	
	/**
	 * 重置密码
	 */
	public Observable<HttpResult<Object>> resetPassword (String area,String accout, String pwd, String vcode,String type)
	{
		LoginParams param=new LoginParams ();
		param.area=area;
		// The account goes into sid here, unlike login, which puts it in loguid.
		param.sid=accout;
		param.pwd= MD5Utils.Md5 (pwd);
		param.vcode=vcode;
		param.type=type;
		return applySchedulers (prepareApiService ().resetPassword (param));
	}
	
	/**
	 * 更新密钥
	 */
	public Observable<HttpResult<Object>> updatePublicKey (String uid, String pubkey,String eid)
	{
		UpdatePubKeyParams param=new UpdatePubKeyParams ();
		param.uid=uid;
		param.pubKey=pubkey;
		param.eid=eid;
		return applySchedulers (prepareApiService ().updatePublicKey (param));
	}
	
	/**
	 * 自动登录验证
	 */
	public Observable<HttpResult<UserAccount>> loginVerify (String eid, String uid, String token)
	{
		LoginParams param=new LoginParams ();
		param.eid=eid;
		param.uid=uid;
		// The token travels in the time field of LoginParams, because that is the field the
		// request carries it in.
		param.time=token;
		return applySchedulers (prepareApiService ().loginVerify (param));
	}

	/**
	 * 自动登录验证，不切换线程
	 */
	public Observable<HttpResult<UserAccount>> syncLoginVerify (String eid, String uid, String token)
	{
		LoginParams param=new LoginParams ();
		param.eid=eid;
		param.uid=uid;
		param.time=token;
		// No applySchedulers call here, so the request runs on whatever thread subscribes and its
		// results arrive on that same thread.
		return prepareApiService ().loginVerify (param);
	}

	/**
	 * 验证用户key是否存在
	 */
	public Observable<HttpResult<Object>> checkUserKey (String checkType, String checkValue)
	{
		CheckUserKeyParam param=new CheckUserKeyParam ();
		param.checkType=checkType;
		param.checkValue=checkValue;
		return applySchedulers (prepareApiService ().checkUserKey (param));
	}
	
	/**
	 * 自动登录验证(根据网络状态选择网络数据或本地数据库数据)
	 */
	@Deprecated
	public Observable<UserAccount> diffLoginVerify (String eid,String uid, String token)
	{
		LoginParams param=new LoginParams ();
		param.eid=eid;
		param.uid=uid;
		param.time=token;
		// Both sources are built at once, but only the one chosen in selectSourceFromNetStatus is
		// subscribed. flatResponse turns the envelope into the bare UserAccount, so both sources
		// emit the same type.
		Observable<UserAccount> netSource=flatResponse (applySchedulers (prepareApiService ().loginVerify (param)));
		Observable<UserAccount> threadSource=DBOperator.getInstance().getUserAccountInfo(uid);
		return selectSourceFromNetStatus(netSource,threadSource);
	}
	
	/**
	 * 验证帐号是否存在
	 */
	public Observable<HttpResult<Object>> checkAccount (String area, String action, String newVal, String flag)
	{
		CheckAccountParams param = new CheckAccountParams();
		param.area=area;
		param.act=action;
		// newVal is hashed into the pwd field, just like the passwords in login and register.
		param.pwd=MD5Utils.Md5 (newVal);
		param.type=flag;
		return applySchedulers (prepareApiService ().checkAccount (param));
	}
	
	/**
	 *更换绑定手机号码
	 */
	public Observable<HttpResult<Object>> updatePhone (String phone, String vtype, String vcode, String area)
	{
		UpdatePhoneParams param = new UpdatePhoneParams();
		param.phone=phone;
		param.vtype=vtype;
		param.vcode=vcode;
		param.area=area;
		return applySchedulers (prepareApiService ().updatePhone (param));
	}
	
	/**
	 * 修改用户信息
	 */
	public Observable<HttpResult<Object>> updateUserInfo (String uid, String act, String email, String name, String vcode)
	{
		UpdateUserInfoParams param = new UpdateUserInfoParams();
		param.uid=uid;
		param.act=act;
		param.vcode=vcode;
		param.email=email;
		param.name=name;
		return applySchedulers (prepareApiService ().updateUserInfo (param));
	}
	
	public Observable<HttpResult<Object>> updateUserInfo (UserAccount userAccount, String vcode)
	{
		UpdateUserInfoParams param = new UpdateUserInfoParams();
		// Copies uid, act, email and name from the account, and a null userAccount throws
		// NullPointerException.
		param.uid=userAccount.getUid();
		param.act=userAccount.getAct();
		param.vcode=vcode;
		param.email=userAccount.getEmail();
		param.name=userAccount.getName();
		return applySchedulers (prepareApiService ().updateUserInfo (param));
	}
	
	/**
	 * 网络可用时使用网络数据源，否则使用本地数据库数据源
	 */
	private <T> Observable<T> selectSourceFromNetStatus (final Observable<T> netSource,final Observable<T> dataBaseSource)
	{
		// Runs the NetworkUtil.isNetOk probe against a fixed host on the io scheduler, then moves
		// to the main thread and switches to one of the two sources. The chosen source is
		// subscribed on the main thread unless it sets its own scheduler, as the network source
		// already does through applySchedulers.
		return Observable.create (new ObservableOnSubscribe<Boolean> ()
		{
			@Override
			public void subscribe (ObservableEmitter<Boolean> e) throws Exception
			{
				boolean isNetOk = NetworkUtil.isNetOk (BaseApplication.getDefault (), "www.baidu.com");
				e.onNext (isNetOk);
				e.onComplete ();
			}
		}).subscribeOn (Schedulers.io ())
				.observeOn (AndroidSchedulers.mainThread ())
				.flatMap (new Function<Boolean, ObservableSource<T>> ()
				{
					@Override
					public ObservableSource<T> apply (Boolean aBoolean) throws Exception
					{
						if (aBoolean)
						{
							return netSource;
						}
						else
						{
							return dataBaseSource;
						}
					}
				});
	}
	
	
	/**
	 * Converts an envelope stream into a data stream. Code "0" with non-null data emits the data
	 * and completes, and code "0" with null data fails with ApiException "0" and the parse-error
	 * text. Any other code fails with that code, and its message joins the server_error text with
	 * ErrorReader's text. For example, code E1001 with message "x" yields server_error followed by
	 * the mapped text for E1001 if that code is in the array, otherwise followed by "x".
	 */
	private <T> Observable<T> flatResponse (Observable<HttpResult<T>> source)
	{
		return source.flatMap (new Function<HttpResult<T>, ObservableSource<T>> ()
		{
			@Override
			public ObservableSource<T> apply (final HttpResult<T> tHttpResult) throws Exception
			{
				return Observable.create (new ObservableOnSubscribe<T> ()
				{
					@Override
					public void subscribe (ObservableEmitter<T> e) throws Exception
					{
						if (tHttpResult != null)
						{
							if (!e.isDisposed ())
							{
								if ("0".equals(tHttpResult.getCode()))
								{
									T obj = tHttpResult.getData ();
									if (obj != null)
									{
										e.onNext (obj);
									}
									else
									{
										e.onError (new ApiException ("0", BaseApplication
												.getDefault ().getString (R.string.parse_json_error)));
									}
								}
								else
								{
									e.onError (new ApiException (tHttpResult.getCode (), String
											.format ("%s%s", BaseApplication.getDefault ()
													.getString (R.string.server_error), ErrorReader
													.getError (tHttpResult.getCode (), tHttpResult.getMessage ()))));
								}
							}
						}
						else
						{
							if (!e.isDisposed ())
							{
								e.onError (new ApiException ("0", BaseApplication
										.getDefault ().getString (R.string.parse_json_error)));
							}
						}
						// After onError the emitter is already disposed, so this check lets
						// onComplete follow only a successful onNext.
						if (!e.isDisposed ())
						{
							e.onComplete ();
						}
					}
				});
			}
		});
	}
}
