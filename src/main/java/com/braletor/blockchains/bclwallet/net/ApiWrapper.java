/*
 * Turns plain arguments into the request parameter objects that WalletApiService expects, sends
 * them through that service, and returns RxJava Observables of HttpResult. Callers get the one
 * shared instance from getInstance. Each method builds a fresh parameter object, asks
 * prepareApiService for the service, and calls the matching endpoint. Every result except
 * syncUploadHotelImage then passes through applySchedulers. The only state kept between calls is
 * the singleton reference; no request data is shared.
 */
package com.braletor.blockchains.bclwallet.net;

import android.text.TextUtils;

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
import com.braletor.blockchains.bclwallet.net.params.ShareParams;
import com.braletor.blockchains.bclwallet.net.params.PTokenParam;
import com.braletor.blockchains.bclwallet.net.params.StayDetailParam;
import com.braletor.blockchains.bclwallet.net.params.UnitParam;
import com.braletor.blockchains.bclwallet.net.params.UnlockParams;
import com.braletor.blockchains.bclwallet.net.request.DiscoverParams;
import com.braletor.blockchains.bclwallet.net.request.TransferParams;
import com.braletor.eagle.base.http.api.Api;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ApiWrapper {
    /**
     * Holds the single instance. It is written only inside getInstance under the class lock and is
     * never reset.
     */
    private static ApiWrapper mInstance;

    private ApiWrapper() {
    }

    /**
     * The lock on ApiWrapper.class is taken on every call, not just the first. Two threads racing
     * on the first call therefore get the same object, at the cost of a lock each time.
     */
    public static ApiWrapper getInstance() {
        synchronized (ApiWrapper.class) {
            if (mInstance == null) {
                mInstance = new ApiWrapper();
            }
            return mInstance;
        }
    }

    /**
     * Every request method calls this again instead of keeping the service in a field. Each
     * request therefore uses whatever service Api supplies at that moment.
     */
    public WalletApiService prepareApiService() {
        return Api.getInstance().createApi(WalletApiService.class);
    }

    public WalletApiService prepareStringApiService() {
        return Api.getInstance().createStringApi(WalletApiService.class);
    }

    /**
     * This is the one place where Api's scheduler setup is added to the observables built below.
     * Anything returned without passing through here keeps the caller's own threading.
     */
    private <T> Observable<T> applySchedulers(Observable<T> upstream) {
        return Api.getInstance().applySchedulers(upstream);
    }

    /**
     * Passes the caller's parameter object through unchanged, so the caller must fill all of its
     * fields.
     */
    public Observable<HttpResult<Object>> addCreditCard(BankCardParam param) {
        return applySchedulers(prepareApiService().addCreditCard(param));
    }

    //推送token绑定
    public Observable<HttpResult<String>> tokenBindWalletAddress(PTokenParam param) {
        return applySchedulers(prepareApiService().tokenBindWalletAddress(param));
    }

    //入住详情
    public Observable<HttpResult<OrderDetailModel>> postOrderDetail(String orderId, String orgId) {
        // Sets orderId through its setter and orgId directly. orderUnitDetail below sends the same
        // parameter type but keys it by orderUnitId instead of orderId.
        StayDetailParam param = new StayDetailParam();
        param.setOrderId(orderId);
        param.orgId = orgId;
        return applySchedulers(prepareApiService().postOrderDetail(param));
    }

    //入住详情
    public Observable<HttpResult<OrderDetailModel>> orderUnitDetail(String orderUnitId, String orgId) {
        StayDetailParam param = new StayDetailParam();
        param.orderUnitId = orderUnitId;
        param.orgId = orgId;
        return applySchedulers(prepareApiService().orderUnitDetail(param));
    }

    //获取用户地址列表
    public Observable<HttpResult<List<AddressModel>>> getAddressList() {
        return applySchedulers(prepareApiService().getAddressList());
    }

    //KYC查询
    public Observable<HttpResult<KYCEntity>> kycCheck() {
        return applySchedulers(prepareApiService().kycCheck());
    }

    //KYC注册
    public Observable<HttpResult<KycUpdateModel>> kycRegister(KycParam param) {
        return applySchedulers(prepareApiService().kycRegister(param));
    }

    //KYC验证码
    public Observable<HttpResult<Object>> kycSendCode(String eMail) {
        // A new KycParam is built with only email set, so every other field keeps its default.
        // kycScanreference below does the same with only scanReference set.
        KycParam param = new KycParam();
        param.email = eMail;
        return applySchedulers(prepareApiService().kycSendCode(param));
    }

    //KYC扫脸
    public Observable<HttpResult<Object>> kycScanreference(String scanReference) {
        KycParam param = new KycParam();
        param.scanReference = scanReference;
        return applySchedulers(prepareApiService().kycScanreference(param));
    }

    //发现
    public Observable<HttpResult<List<NewsInfo>>> getNewsList(int page, int count) {
        // Maps page to pageNo and count to pageSize. For example, page 2 with count 10 asks the
        // server for the second block of ten items.
        DiscoverParams param = new DiscoverParams();
        param.pageNo = page;
        param.pageSize = count;
        return applySchedulers(prepareApiService().getNewsList(param));
    }

    //发现详情
    public Observable<HttpResult<NewsInfo>> getNewsDetail(String id) {
        DiscoverParams param = new DiscoverParams();
        param.id = id;
        return applySchedulers(prepareApiService().getNewsDetail(param));
    }

    //转帐记录
    public Observable<HttpResult<String>> getTransferRecord(String addr, int network, String contractAddr) {
        // Always asks for page 1 with 50 entries, whatever the caller wants, so records past the
        // first 50 are not requested by this method.
        TransferParams param = new TransferParams();
        param.addr = addr;
        param.network = network;
        param.contractAddr = contractAddr;
        param.pageSize = 50;
        param.pageNo = 1;
        return applySchedulers(prepareApiService().getTransferRecord(param));
    }

    //处理中交易
    public Observable<HttpResult<String>> getPendingTransaction(String addr, int network) {
        // The address goes into the from field here, not addr as in getTransferRecord, so pending
        // transactions are matched by sender.
        TransferParams param = new TransferParams();
        param.from = addr;
        param.network = network;
        return applySchedulers(prepareApiService().getPendingTransaction(param));
    }

    //获取交易信息
    public Observable<HttpResult<String>> getTransactionByFromNonce(String addr, String nonce) {
        // The sender address and nonce are sent together, so they identify one transaction from
        // that sender.
        TransferParams param = new TransferParams();
        param.from = addr;
        param.nonce = nonce;
        return applySchedulers(prepareApiService().getTransactionByFromNonce(param));
    }

    public Observable<HttpResult<OpenLockModel>> unlockByGuest(String orgId, String placeId,
                                                               String userId, String unitId) {
        // The userId argument is sent as deviceId. curTime stamps the request with the device
        // clock in milliseconds.
        LockParams unlockParams = new LockParams();
        unlockParams.unitId = unitId;
        unlockParams.deviceId = userId;
        unlockParams.curTime = System.currentTimeMillis();
        return applySchedulers(prepareApiService().unlockByGuest(unlockParams));
    }

    public Observable<HttpResult<CommonListResult<HotelInfo>>> getHotelList(String typeid, String eid, String address,
                                                                            String uid, int page, int count, String name) {
        HotelParam param = new HotelParam();
        param.eid = eid;
        param.address = address;
        param.uid = uid;
        param.page = page;
        param.count = count;
        param.typeId = typeid;
        // query is set only for a non-empty name, so both null and "" leave it at HotelParam's
        // default instead of sending an empty filter.
        if (!TextUtils.isEmpty(name))
            param.query = name;
        return applySchedulers(prepareApiService().getHotelList(param));
    }

    /**
     * Overload for callers that build and fill the HotelParam themselves; the parameter is
     * forwarded as given.
     */
    public Observable<HttpResult<CommonListResult<HotelInfo>>> getHotelList(HotelParam param) {
        return applySchedulers(prepareApiService().getHotelList(param));
    }


    /**
     * Forwards the caller's OrderParam unchanged; paging and filters are whatever the caller set
     * on it.
     */
    public Observable<HttpResult<CommonListResult<StayListModel>>> getOrderList(OrderParam mOrderParam) {
        return applySchedulers(prepareApiService().getOrderList(mOrderParam));
    }

    /**
     * Uses the same empty-text rule as getHotelList: query is set only when serach has text.
     * Otherwise only paging is sent.
     */
    public Observable<HttpResult<CommonListResult<HotelInfo>>> getFavorList(String serach, int page, int count) {
        HotelParam param = new HotelParam();
        if (!TextUtils.isEmpty(serach))
            param.query = serach;
        param.page = page;
        param.count = count;
        return applySchedulers(prepareApiService().getFavorlList(param));
    }

    public Observable<HttpResult<CommonListResult<HotelRoomInfo>>> getHotelRoomList(String orgId,
                                                                                    String placeId, String unitTypeId, int page, int count) {
        // Fetches units of one unit type inside one place. The organisation, place and unit type
        // together select the rooms, with page and count for paging.
        HotelParam param = new HotelParam();
        param.orgId = orgId;
        param.placeId = placeId;
        param.page = page;
        param.count = count;
        param.unitTypeId = unitTypeId;
        return applySchedulers(prepareApiService().getHotelRoomList(param));
    }

    public Observable<HttpResult<List<UnitTypeInfo>>> getHotelRoomTypeList(String orgId, String placeId,
                                                                           Long checkin, Long checkout, int page, int count) {
        // checkin and checkout are boxed Long values and are copied as given, so a null date
        // reaches the parameter object unchanged.
        HotelParam param = new HotelParam();
        param.orgId = orgId;
        param.placeId = placeId;
        param.page = page;
        param.count = count;
        param.checkin = checkin;
        param.checkout = checkout;
        return applySchedulers(prepareApiService().getHotelRoomTypeList(param));
    }

    public Observable<HttpResult<UnitTypeInfo>> getHotelRoomTypeDetail(String orgId,
                                                                       String unitTypeId, Long checkin, Long checkout) {
        // Uses the same HotelParam as the list call but sets unitTypeId with the stay dates
        // instead of place and paging.
        HotelParam param = new HotelParam();
        param.orgId = orgId;
        param.unitTypeId = unitTypeId;
        param.checkin = checkin;
        param.checkout = checkout;
        return applySchedulers(prepareApiService().getHotelRoomTypeDetail(param));
    }

    public Observable<HttpResult<HotelRoomInfo>> getRoomDetail(String orgId, String unitId) {
        // Only orgId and unitId are set; the rest of HotelParam stays at its defaults.
        HotelParam param = new HotelParam();
        param.orgId = orgId;
        param.unitId = unitId;
        return applySchedulers(prepareApiService().getRoomDetail(param));
    }

    public Observable<HttpResult<List<HotelInfo>>> getRecommendHotels(double lat, double lon, int page, int count) {
        // Latitude and longitude are passed as doubles straight into gpsLat and gpsLon with
        // paging. The result is a plain List, not a CommonListResult.
        HotelParam param = new HotelParam();
        param.gpsLat = lat;
        param.gpsLon = lon;
        param.page = page;
        param.count = count;
        return applySchedulers(prepareApiService().getRecommendHotels(param));
    }

    /**
     * Passes the caller's order parameters through unchanged. createOrder, checkInOrder,
     * checkOutOrder and setFaviorHotel all forward the caller's object this way.
     */
    public Observable<HttpResult<Object>> createOrder(CreateOrderParam param) {
        return applySchedulers(prepareApiService().createOrder(param));
    }

    public Observable<HttpResult<CheckInInfo>> checkInOrder(CheckInParam param) {
        return applySchedulers(prepareApiService().checkInOrder(param));
    }

    public Observable<HttpResult<Object>> checkOutOrder(CheckOutParam param) {
        return applySchedulers(prepareApiService().checkOutOrder(param));
    }

    public Observable<HttpResult<Object>> setFaviorHotel(FavorParam param) {
        return applySchedulers(prepareApiService().setFaviorHotel(param));
    }

    public Observable<HttpResult<UserAccount>> uploadHeaderPic(String headerPic) {
        // The headerPic string is stored as the image through setImage. The server's reply is read
        // as the updated UserAccount.
        ImageParam param = new ImageParam();
        param.setImage(headerPic);
        return applySchedulers(prepareApiService().uploadHeaderPic(param));

    }

    public Observable<HttpResult<List<MsgInfo>>> getMsgList(Integer pageIndex, Integer pageSize, final String msg) {
        // The msg argument is sent as the message type filter. pageIndex and pageSize are boxed
        // Integers, so a null is sent unchanged instead of failing here.
        MessageParam param = new MessageParam();
        param.page = pageIndex;
        param.count = pageSize;
        param.type = msg;
        return applySchedulers(prepareApiService().getMsgList(param));
    }

    public Observable<HttpResult<List<CommonType>>> getCertificateType() {
        // Always asks for page 1 with 30 entries from the "certificateType" dictionary category,
        // so types beyond the first 30 are not fetched.
        DictionaryParam param = new DictionaryParam();
        param.page = 1;
        param.count = 30;
        param.dictCategory = "certificateType";
        return applySchedulers(prepareApiService().getCertificateType(param));
    }

    public Observable<HttpResult<Object>> buyBCL(final String address, final long value) {
        // value is a long and is stored as is; any unit conversion must be done by the caller.
        OrderParam param = new OrderParam();
        param.value = value;
        param.address = address;
        return applySchedulers(prepareApiService().buyBCL(param));
    }


    public Observable<HttpResult<List<HotelType>>> getHotelType() {
        return applySchedulers(prepareApiService().getHotelType());
    }

    /**
     * 上传酒店图片（不切换线程，由调用方同步执行）
     */
    public Observable<HttpResult<List<String>>> syncUploadHotelImage(String hotelId, final String path) {
        ImageParam param = new ImageParam();
        // The double-brace initializer makes an anonymous ArrayList subclass holding just the one
        // path. hotelId is not put in the parameter; it is passed to the service as a separate
        // argument.
        ArrayList<String> imgs = new ArrayList<String>() {{
            add(path);
        }};
        param.imgs = imgs;
        return prepareApiService().uploadHotelImage(hotelId, param);
    }

    public Observable<HttpResult<Object>> cancelOrder(String orderId, String orgId) {
        // The order is named by both orderId and orgId; both go in one OrderParam.
        OrderParam param = new OrderParam();
        param.orderId = orderId;
        param.orgId = orgId;
        return applySchedulers(prepareApiService().cancelOrder(param));
    }


    public Observable<HttpResult<CommonListResult<CancelPolicyInfo>>> queryCancelPolicy(String orgId, String placeId) {
        // Always asks for the first 20 cancel policies of the place; policies past 20 are not
        // requested.
        HotelParam param = new HotelParam();
        param.page = 1;
        param.count = 20;
        param.orgId = orgId;
        param.placeId = placeId;
        return applySchedulers(prepareApiService().queryCancelPolicy(param));
    }

    public Observable<HttpResult<Object>> pay(final String placeId, final String payType, final String payChanel,
                                              final long payAmount, final String payToken) {
        // The placeId argument is sent as the order id, payType as payId and payChanel as
        // payAccount. The amount becomes a decimal string, so 1500 is sent as "1500".
        CreditCardParam param = new CreditCardParam();
        param.orderId = placeId;
        param.payId = payType;
        param.payAccount = payChanel;
        param.payAmount = String.valueOf(payAmount);
        // payType, businessSystem and businessType are fixed for every call here, whatever the
        // caller passes.
        param.payType = "1";
        param.payState = "";
        param.businessSystem = "pms";
        param.businessType = "order";
        param.payToken = payToken;
        // The payment time is the device clock in milliseconds, turned into a string.
        param.payTime = String.valueOf(System.currentTimeMillis());
        return applySchedulers(prepareApiService().pay(param));
    }

    /**
     * Only stripeVersion is set; the caller's API version string decides the version named in the
     * ephemeral key request.
     */
    public Observable<HttpResult<String>> createEphemeralKey(final String api_ver) {
        CreditCardParam param = new CreditCardParam();
        param.stripeVersion = api_ver;
        return applySchedulers(prepareApiService().createEphemeralKey(param));
    }

    public Observable<HttpResult<String>> getStripeKey() {
        return applySchedulers(prepareApiService().getStripeKey());
    }

    /**
     * ctgryId is sent as commodityCategory, with the place and unit type narrowing the product
     * list.
     */
    public Observable<HttpResult<List<UnitProduct>>> getUnitProductList(String placeId, String ctgryId, String unitTypeId) {
        HotelParam param = new HotelParam();
        param.commodityCategory = ctgryId;
        param.unitTypeId = unitTypeId;
        param.placeId = placeId;
        return applySchedulers(prepareApiService().getUnitProductList(param));
    }

    public Observable<HttpResult<Object>> adOrderToUser(String orderId) {
        // Only orderId is set; no organisation id is sent with this request.
        OrderParam param = new OrderParam();
        param.orderId = orderId;
        return applySchedulers(prepareApiService().adOrderToUser(param));
    }

    public Observable<HttpResult<PinInfo>> getUnitPin(String unitId, String orderId) {
        // Both unitId and orderId are sent, so the PIN requested is tied to that unit within that
        // order.
        UnitParam param = new UnitParam();
        param.orderId = orderId;
        param.unitId = unitId;
        return applySchedulers(prepareApiService().getUnitPin(param));
    }

    public Observable<HttpResult<ShareInfo>> createShare(String orderUnitId) {
        // The share is created for one order unit, named by orderUnitId.
        ShareParams param = new ShareParams();
        param.orderUnitId = orderUnitId;
        return applySchedulers(prepareApiService().createShare(param));
    }

    public Observable<HttpResult<ShareInfo>> shareDetail(String furl, String sUrl, String sId) {
        // The short link, share link and share id are all sent, and each goes into its own field.
        ShareParams param = new ShareParams();
        param.shareId = sId;
        param.firebaseShortUrl = furl;
        param.shareUrl = sUrl;
        return applySchedulers(prepareApiService().shareDetail(param));
    }

    public Observable<HttpResult<Object>> receiveShare(String furl, String sUrl, String sId, String type, String account, String hashV) {
        // Besides the three share identifiers, type becomes targetType, account becomes targetId
        // and hashV becomes hashCode.
        ShareParams param = new ShareParams();
        param.firebaseShortUrl = furl;
        param.shareUrl = sUrl;
        param.shareId = sId;
        param.targetType = type;
        param.targetId = account;
        param.hashCode = hashV;
        return applySchedulers(prepareApiService().receiveShare(param));
    }

    public Observable<HttpResult<List<HotelRoomInfo>>> getAvailableOrderUnitType(String orgId, String orderId) {
        // Reuses CheckInParam with only orgId and orderId set. The reply lists the room units
        // available to that order.
        CheckInParam param = new CheckInParam();
        param.orgId = orgId;
        param.orderId = orderId;
        return applySchedulers(prepareApiService().getAvailableOrderUnitType(param));
    }

    public Observable<HttpResult<Object>> createInvoice(String orgId, String orderUnitId) {
        // The orderUnitId argument is sent in the orderId field of InvoiceParam.
        InvoiceParam param = new InvoiceParam();
        param.orgId = orgId;
        param.orderId = orderUnitId;
        return applySchedulers(prepareApiService().createInvoice(param));
    }

    public Observable<HttpResult<InvoiceInfo>> invoiceDetail(String orgId, String orderUnitId, String invoiceId) {
        // The invoiceId argument is sent in InvoiceParam's unitId field, next to orderUnitId in
        // orderId.
        InvoiceParam param = new InvoiceParam();
        param.orgId = orgId;
        param.orderId = orderUnitId;
        param.unitId = invoiceId;
        return applySchedulers(prepareApiService().invoiceDetail(param));
    }

    public Observable<HttpResult<UploadImageResult>> uploadOrderRelatedImage(String orgId, String orderUnitId, String name, String base64String) {
        // The image is sent inline as a base64 string inside the parameter, with orderUnitId in
        // the orderId field.
        OrderImageParams param = new OrderImageParams();
        param.orgId = orgId;
        param.orderId = orderUnitId;
        param.name = name;
        param.imageBase64 = base64String;
        return applySchedulers(prepareApiService().uploadOrderRelatedImage(param));
    }

    public Observable<HttpResult<Object>> updateUserInfo(final String uid, final String ac,
                                                         final String phone, final String userName, String code
    ) {
        // Argument names differ from field names: ac goes to act, code to vcode, and the phone
        // argument is stored in the email field.
        UpdateUserInfoParams param = new UpdateUserInfoParams();
        param.uid = uid;
        param.act = ac;
        param.vcode = code;
        param.email = phone;
        param.name = userName;
        return applySchedulers(prepareApiService().updateUserInfo(param));
    }

    public Observable<HttpResult<Object>> updateUserInfo(final UserAccount user, String code
    ) {
        // Reads uid, act, email and name from the given account. A null user throws
        // NullPointerException at the first getter, before any request is made.
        UpdateUserInfoParams param = new UpdateUserInfoParams();
        param.uid = user.getUid();
        param.act = user.getAct();
        param.vcode = code;
        param.email = user.getEmail();
        param.name = user.getName();
        return applySchedulers(prepareApiService().updateUserInfo(param));
    }

    public Observable<HttpResult<SharePlace>> sharePlace(String placeId) {
        // Only placeId is set on a new HotelParam.
        HotelParam param = new HotelParam();
        param.placeId = placeId;
        return applySchedulers(prepareApiService().sharePlace(param));
    }

    public Observable<HttpResult<Object>> unlockNotice(String deviceId, boolean open) {
        UnlockParams param = new UnlockParams();
        // The deviceId argument is sent as the lock id.
        param.lockId = deviceId;
        // UnlockParams.lockFlag: "0" opened, "1" closed.
        param.lockFlag = open ? "0" : "1";
        return applySchedulers(prepareApiService().unlockNotice(param));
    }

    public Observable<HttpResult<Long>> getSystemTime() {
        // Asks the server for its time as a Long, which a caller can compare with the device
        // clock.
        return applySchedulers(prepareApiService().getSystemTime());
    }

    public Observable<HttpResult<CommonListResult<UnitTypeInfo>>> getUnitTypeAndUnitList(String orgId, String placeId, final long checkInDate, final long checkOutDate, int page, int size) {
        // The check-in and check-out dates go into checkin and checkout, and size becomes count
        // for paging.
        HotelParam param = new HotelParam();
        param.orgId = orgId;
        param.placeId = placeId;
        param.checkin = checkInDate;
        param.checkout = checkOutDate;
        param.page = page;
        param.count = size;
        return applySchedulers(prepareApiService().getUnitTypeAndUnitList(param));
    }
}
