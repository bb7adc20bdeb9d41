/*
 * Declares the Retrofit endpoints the wallet app calls, one method per HTTP request, each
 * returning an RxJava Observable that emits the decoded response. Every call but kycCheck is a
 * POST whose body is one of the param objects, serialized by the Retrofit converter. Most
 * responses are wrapped in HttpResult, with the payload type as its argument. Relative paths
 * resolve against the base URL of the Retrofit instance that builds this interface, so the
 * walletapi/, go/, common/, payment/, kyc/, user/ and file/ prefixes all hang off that one base.
 */
package com.braletor.blockchains.bclwallet.net;

import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.request.UpdateUserInfoParams;
import com.braletor.blockchains.bclwallet.model.AddressModel;
import com.braletor.blockchains.bclwallet.model.CommonType;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.model.HotelType;
import com.braletor.blockchains.bclwallet.model.KYCEntity;
import com.braletor.blockchains.bclwallet.model.KycUpdateModel;
import com.braletor.blockchains.bclwallet.model.MsgInfo;
import com.braletor.blockchains.bclwallet.model.NewsInfo;
import com.braletor.blockchains.bclwallet.model.OpenLockModel;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CancelPolicyInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CheckInInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.model.newmodels.InvoiceInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.PinInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.ShareInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.SharePlace;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitTypeInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UploadImageResult;
import com.braletor.blockchains.bclwallet.net.params.BankCardParam;
import com.braletor.blockchains.bclwallet.net.params.CheckInParam;
import com.braletor.blockchains.bclwallet.net.params.CheckOutParam;
import com.braletor.blockchains.bclwallet.net.params.CreateOrderParam;
import com.braletor.blockchains.bclwallet.net.params.CreditCardParam;
import com.braletor.blockchains.bclwallet.net.params.DictionaryParam;
import com.braletor.blockchains.bclwallet.net.params.FavorParam;
import com.braletor.blockchains.bclwallet.net.params.HotelParam;
import com.braletor.blockchains.bclwallet.net.params.ImageParam;
import com.braletor.blockchains.bclwallet.net.params.InvoiceParam;
import com.braletor.blockchains.bclwallet.net.params.KycParam;
import com.braletor.blockchains.bclwallet.net.params.LockParams;
import com.braletor.blockchains.bclwallet.net.params.MessageParam;
import com.braletor.blockchains.bclwallet.net.params.OrderImageParams;
import com.braletor.blockchains.bclwallet.net.params.OrderParam;
import com.braletor.blockchains.bclwallet.net.params.PTokenParam;
import com.braletor.blockchains.bclwallet.net.params.ShareParams;
import com.braletor.blockchains.bclwallet.net.params.StayDetailParam;
import com.braletor.blockchains.bclwallet.net.params.UnitParam;
import com.braletor.blockchains.bclwallet.net.params.UnlockParams;
import com.braletor.blockchains.bclwallet.net.request.DiscoverParams;
import com.braletor.blockchains.bclwallet.net.request.TransferParams;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface WalletApiService {

    /**
     * Stores a card described by BankCardParam; the HttpResult payload is typed Object, so no
     * particular data shape is declared for the reply.
     */
    @POST("walletapi/payment/addCreditCard")
    Observable<HttpResult<Object>> addCreditCard(@Body BankCardParam params);

    /**
     * The payment calls sit under payment/ with no walletapi/ prefix; the key comes back as a
     * plain string payload inside HttpResult.
     */
    @POST("payment/createEphemeralKey")
    Observable<HttpResult<String>> createEphemeralKey(@Body CreditCardParam params);

    /**
     * Takes no body parameter, and the key arrives as the HttpResult string payload.
     */
    @POST("payment/getPublicKey")
    Observable<HttpResult<String>> getStripeKey();

    /**
     * Shares CreditCardParam with createEphemeralKey, so one param class describes both payment
     * steps.
     */
    @POST("payment/pay")
    Observable<HttpResult<Object>> pay(@Body CreditCardParam params);

    /**
     * The dictionary returned is chosen by DictionaryParam.dictCategory, so despite the method
     * name this can fetch any dictionary the server offers, not only certificate types.
     */
    @POST("common/getDict")
    Observable<HttpResult<List<CommonType>>> getCertificateType(@Body DictionaryParam params);

    @POST("walletapi/pmsapi/getHotelType")
    Observable<HttpResult<List<HotelType>>> getHotelType();

    /**
     * Sends the CreateOrderParam assembled from guest, hotel and booking items; the reply payload
     * is untyped.
     */
    @POST("go/createOrder")
    Observable<HttpResult<Object>> createOrder(@Body CreateOrderParam params);

    @POST("walletapi/bclercapi/getAddressList")
    Observable<HttpResult<List<AddressModel>>> getAddressList();

    /**
     * Posts an OrderParam to the bclercapi transfer path, so the same OrderParam class also serves
     * the order list, cancel and association calls.
     */
    @POST("walletapi/bclercapi/transfer")
    Observable<HttpResult<Object>> buyBCL(@Body OrderParam params);

    @POST("walletapi/msg/getMsgList")
    Observable<HttpResult<List<MsgInfo>>> getMsgList(@Body MessageParam params);

    @POST("walletapi/walletDiscover/discoverNewsList")
    Observable<HttpResult<List<NewsInfo>>> getNewsList(@Body DiscoverParams params);

    @POST("walletapi/walletDiscover/getNewsDetail")
    Observable<HttpResult<NewsInfo>> getNewsDetail(@Body DiscoverParams params);

    @POST("common/getSystemTime")
    Observable<HttpResult<Long>> getSystemTime();

    @POST("walletapi/pmsapi/getRecommendHotels")
    Observable<HttpResult<List<HotelInfo>>> getRecommendHotels(@Body HotelParam params);

    /**
     * The go/ list endpoints wrap their items in CommonListResult, unlike getRecommendHotels,
     * which returns a bare List.
     */
    @POST("go/placeList")
    Observable<HttpResult<CommonListResult<HotelInfo>>> getHotelList(@Body HotelParam params);

    @POST("go/placePolicyList")
    Observable<HttpResult<CommonListResult<CancelPolicyInfo>>> queryCancelPolicy(@Body HotelParam params);

    @POST("go/orderList")
    Observable<HttpResult<CommonListResult<StayListModel>>> getOrderList(@Body OrderParam params);

    /**
     * createShare, shareDetail and receiveShare all take ShareParams, while sharePlace takes
     * HotelParam and returns a SharePlace.
     */
    @POST("go/shareDetail")
    Observable<HttpResult<ShareInfo>> shareDetail(@Body ShareParams params);

    @POST("go/placeShare")
    Observable<HttpResult<SharePlace>> sharePlace(@Body HotelParam params);

    @POST("go/createShare")
    Observable<HttpResult<ShareInfo>> createShare(@Body ShareParams params);

    @POST("go/receiveShare")
    Observable<HttpResult<Object>> receiveShare(@Body ShareParams params);

    @POST("go/cancelOrder")
    Observable<HttpResult<Object>> cancelOrder(@Body OrderParam params);

    @POST("common/getCommodity")
    Observable<HttpResult<List<UnitProduct>>> getUnitProductList(@Body HotelParam param);

    /**
     * checkInOrder and getAvailableOrderUnitType both take CheckInParam, whose constructor fills
     * the order, org and first unit from an OrderDetailModel.
     */
    @POST("go/checkin")
    Observable<HttpResult<CheckInInfo>> checkInOrder(@Body CheckInParam params);

    /**
     * The three room-type queries share HotelParam: a single detail, a CommonListResult, and a
     * plain List.
     */
    @POST("go/unitTypeDetail")
    Observable<HttpResult<UnitTypeInfo>> getHotelRoomTypeDetail(@Body HotelParam hotelParam);

    @POST("go/unitTypeAndUnitList")
    Observable<HttpResult<CommonListResult<UnitTypeInfo>>> getUnitTypeAndUnitList(@Body HotelParam hotelParam);

    @POST("go/unitTypeList")
    Observable<HttpResult<List<UnitTypeInfo>>> getHotelRoomTypeList(@Body HotelParam hotelParam);

    /**
     * orderUnitDetail and postOrderDetail post the same StayDetailParam and decode into the same
     * OrderDetailModel, differing only in path.
     */
    @POST("go/orderUnitDetail")
    Observable<HttpResult<OrderDetailModel>> orderUnitDetail(@Body StayDetailParam params);

    @POST("go/unitDetail")
    Observable<HttpResult<HotelRoomInfo>> getRoomDetail(@Body HotelParam hotelParam);

    /**
     * The server receives the path string setFaviorPlace as written, so renaming the Java method
     * is harmless but editing the string changes the endpoint.
     */
    @POST("go/setFaviorPlace")
    Observable<HttpResult<Object>> setFaviorHotel(@Body FavorParam param);
    @POST("go/getFaviorPlaces")
    Observable<HttpResult<CommonListResult<HotelInfo>>> getFavorlList(@Body HotelParam param);

    /**
     * PTokenParam carries the push tokens, the wallet address list and the action that adds or
     * removes the binding.
     */
    @POST("walletapi/ptokenBindWalletaddres")
    Observable<HttpResult<String>> tokenBindWalletAddress(@Body PTokenParam param);

    /**
     * The only GET in the interface, so it has no body; like the other kyc/ and user/ calls it
     * adds a url_name request header with the value mobile.
     */
    @GET("kyc/check")
    @Headers({"url_name:mobile"})
    Observable<HttpResult<KYCEntity>> kycCheck();

    /**
     * kycRegister, kycSendCode and kycScanreference all post a KycParam, so one class carries the
     * fields for every KYC step.
     */
    @POST("kyc/register")
    @Headers({"url_name:mobile"})
    Observable<HttpResult<KycUpdateModel>> kycRegister(@Body KycParam kycParam);

    @POST("kyc/sendVcode")
    @Headers({"url_name:mobile"})
    Observable<HttpResult<Object>> kycSendCode(@Body KycParam kycParam);

    @POST("kyc/rptScanReference")
    @Headers({"url_name:mobile"})
    Observable<HttpResult<Object>> kycScanreference(@Body KycParam kycParam);

    @POST("user/setUserInfo")
    @Headers({"url_name:mobile"})
    Observable<HttpResult<Object>> updateUserInfo(@Body UpdateUserInfoParams updateUserInfoParams);

    /**
     * These three take TransferParams and return the server data as a raw string inside
     * HttpResult, leaving any parsing to the caller.
     */
    @POST("walletapi/getPendingTransaction")
    Observable<HttpResult<String>> getPendingTransaction(@Body TransferParams transferParams);

    @POST("walletapi/getTransferRecordByAddress")
    Observable<HttpResult<String>> getTransferRecord(@Body TransferParams transferParams);

    @POST("walletapi/getTransactionByFromNonce")
    Observable<HttpResult<String>> getTransactionByFromNonce(@Body TransferParams transferParams);

    /**
     * The four extranet and intranet getters return Observable<String> with no HttpResult wrapper,
     * so the whole response body is the emitted string.
     */
    @POST("walletapi/getExtranetWalletApi")
    Observable<String> getExtranetWalletApi();

    @POST("walletapi/getIntranetWalletApi")
    Observable<String> getIntranetWalletApi();

    @POST("walletapi/getExtranetEtherumUrl")
    Observable<String> getExtranetEtherumUrl();

    @POST("walletapi/getIntranetEtherumUrl")
    Observable<String> getIntranetEtherumUrl();
    /**
     * Retrofit ignores annotation order, so this call also gets the url_name header and decodes a
     * UserAccount payload.
     */
    @Headers({"url_name:mobile"})
    @POST("user/uploadHeaderPic")
    Observable<HttpResult<UserAccount>> uploadHeaderPic(@Body ImageParam param);

    @POST
    Observable<HttpResult<List<String>>> uploadHotelImage(@Url String url, @Body ImageParam param);

    @POST("go/unitList")
    Observable<HttpResult<CommonListResult<HotelRoomInfo>>> getHotelRoomList(@Body HotelParam params);

    /**
     * getUnitPin posts UnitParam with unit and order ids, while unlockNotice uses UnlockParams and
     * unlockByGuest uses LockParams.
     */
    @POST("go/unitPin")
    Observable<HttpResult<PinInfo>> getUnitPin(@Body UnitParam params);

    @POST("go/orderDetail")
    Observable<HttpResult<OrderDetailModel>> postOrderDetail(@Body StayDetailParam params);

    @POST("go/unlockNotice")
    Observable<HttpResult<Object>> unlockNotice(@Body UnlockParams params);

    /**
     * createInvoice and invoiceDetail share InvoiceParam, and only the detail call declares a
     * typed InvoiceInfo payload.
     */
    @POST("go/createInvoice")
    Observable<HttpResult<Object>> createInvoice(@Body InvoiceParam params);

    /**
     * Posts Base64 image data under file/ and returns an UploadImageResult, whose targetName and
     * imgUrl CheckInParam turns into tenants.
     */
    @POST("file/image/upload/order")
    Observable<HttpResult<UploadImageResult>> uploadOrderRelatedImage(@Body OrderImageParams params);

    @POST("go/invoiceDetail")
    Observable<HttpResult<InvoiceInfo>> invoiceDetail(@Body InvoiceParam params);

    @POST("go/orderAssociate")
    Observable<HttpResult<Object>> adOrderToUser(@Body OrderParam params);

    /**
     * CheckOutParam, like CheckInParam, takes its unitId from the order's first bill.
     */
    @POST("go/checkout")
    Observable<HttpResult<Object>> checkOutOrder(@Body CheckOutParam params);

    @POST("go/unlockByGuest")
    Observable<HttpResult<OpenLockModel>> unlockByGuest(@Body LockParams params);

    @POST("go/availableOrderUnitType")
    Observable<HttpResult<List<HotelRoomInfo>>> getAvailableOrderUnitType(@Body CheckInParam params);
}
