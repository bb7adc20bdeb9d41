package com.braletor.tools.webthreej.net;

import com.braletor.eagle.base.http.HttpResult;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.converters.ApiException;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The wallet backend's calls that the wallet tools make (the server behind bclwallet's
 * WalletApiService, at the environment's BASE_URL).
 */
public class WalletApiWrapper {

    interface WalletService {
        @POST("walletapi/setWalletAddress")
        Observable<HttpResult<Object>> setWalletAddress(@Body Map<String, Object> params);

        /** The body is the URL itself, as plain text. */
        @POST("walletapi/getExtranetEtherumUrl")
        Observable<String> getExtranetEtherumUrl();

        @POST("walletapi/getIntranetEtherumUrl")
        Observable<String> getIntranetEtherumUrl();
    }

    private static WalletApiWrapper mInstance;

    private WalletApiWrapper() {
    }

    public static synchronized WalletApiWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new WalletApiWrapper();
        }
        return mInstance;
    }

    /**
     * Tells the backend that the user's wallet at address is added (type 0, with its name) or
     * removed (type 1). A reply code other than "0" arrives as an ApiException with the server's
     * text. Results come on the main thread.
     */
    public Observable<HttpResult<Object>> setWalletAddress(String address, String walletName, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("address", address);
        params.put("walletName", walletName);
        params.put("type", type);
        return Api.getInstance().applySchedulers(Api.getInstance().createApi(WalletService.class)
                .setWalletAddress(params).flatMap(result -> "0".equals(result.getCode()) ? Observable.just(result)
                        : Observable.<HttpResult<Object>>error(new ApiException(result.getCode(), result.getMessage()))));
    }

    /**
     * The Ethereum node's URL as the backend hands it out: its address inside the company's network
     * when intranet, else its public one. Runs on the subscriber's thread.
     */
    public Observable<String> getEtherumUrl(boolean intranet) {
        WalletService service = Api.getInstance().createStringApi(WalletService.class);
        return intranet ? service.getIntranetEtherumUrl() : service.getExtranetEtherumUrl();
    }
}
