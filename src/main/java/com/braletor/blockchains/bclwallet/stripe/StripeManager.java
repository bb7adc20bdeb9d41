/*
 * Holds the app's Stripe client and the current customer data, and loads both asynchronously when
 * constructed. The constructor calls initStripe, which fetches the publishable key from the
 * backend, configures PaymentConfiguration and Stripe, and then calls updateSession. That method
 * opens a CustomerSession whose ephemeral keys come from the backend and retrieves the customer,
 * whose card methods are cached in mPaymentMethods. The key's expiry drives an RxJava interval
 * that repeats updateSession. Public entry points first call assertInit, which restarts loading
 * and returns false until both client and customer exist; destroy clears the cache and makes
 * earlier session callbacks be ignored.
 */
package com.braletor.blockchains.bclwallet.stripe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.AddPaymentMethodActivityStarter;
import com.stripe.android.view.PaymentMethodsActivityStarter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StripeManager {
    private final String TAG = "StripeManager";
    private Context mContext;
    private Stripe mStripe;
    private Customer mCustomer;
    private String mStripePubKey;
    private Disposable mUpdateSchedule;
    /**
     * Bumped by destroy; updateSession captures it so a response from a session started before
     * destroy is ignored. It is volatile because callbacks and the refresh timer read it from
     * other threads.
     */
    private volatile int mSessionGeneration;
    /**
     * Card methods from the last fetch; null before any fetch and after destroy. The first element
     * serves as the default.
     */
    private List<PaymentMethod> mPaymentMethods;

    private final String STRIPE_PREF = "StripePref";

    public Stripe getStripe() {
        return mStripe;
    }



    private boolean assertInit() {
        // Ready only after both the key fetch and the customer retrieval have succeeded; mStripe
        // alone is not enough.
        boolean isInited =  mStripe != null
                            && mCustomer != null;

        if(!isInited){
            ToastUtil.normal("Stripe initiating ,please wait");
            // Each call that finds the manager not ready starts another key fetch, and the caller
            // returns without acting, so the user has to retry once loading ends.
            initStripe(mContext);
        }
        return isInited;
    }

    public StripeManager(Context context){
        this.mContext = context;
        initStripe(context);
    }


    private void initStripe(final Context context) {
        ApiWrapper.getInstance().getStripeKey().subscribe(new NetCallbackBase<String>() {
            @Override
            public void onSuccess(String json) {
                L.e(TAG,"getStripeKey:"+json);
                // An empty key leaves the manager uninitialized, and nothing retries until the
                // next assertInit call.
                if(!TextUtils.isEmpty(json)){
                    mStripePubKey = json;
                    PaymentConfiguration.init(context, mStripePubKey);
                    mStripe = new Stripe(context, mStripePubKey);
                    // Called only after mStripe exists, so the session and customer loading always
                    // follow the client setup.
                    updateSession();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String code, String message) {
                L.e(TAG,"getStripeKey onFailure:"+message);
            }
        });
    }

    private void updateSession() {
        // Captured before the asynchronous call so the response can be compared with the value at
        // the time of the request.
        final int generation = mSessionGeneration;
        initCustomerSession(new ProgressListener() {
            @Override
            public void onStringResponse(String customer_session_obj){
                Log.e(TAG,"updateSession initCustomerSession onStringResponse");
                if (generation != mSessionGeneration)
                    return;

                try {

                    // "expires" is in seconds and is turned into milliseconds; optLong gives 0
                    // when the field is missing, and then no refresh is scheduled.
                    Long expTime = new JSONObject(customer_session_obj).optLong("expires") * 1000;
                    if(expTime > 0){
                        L.e(TAG,"expTime:"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expTime)));
                        // Refresh the session when the ephemeral key expires
                        Long updatePeriod = (expTime - System.currentTimeMillis()) / 1000;

                        // For example, if the key expires 3600 seconds from now, updatePeriod is
                        // 3600 and the interval fires every 3600 seconds; each run of
                        // updateSession replaces the timer with one based on the new key.
                        scheduleUpdateCustomerSession(updatePeriod);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG,"initCustomerSession onError"+errorMessage);
                ToastUtil.normal("Stripe init faile:"+errorMessage);
            }
        });
        // Must come after initCustomerSession, because CustomerSession.getInstance uses the
        // session created there; it does not wait for onStringResponse.
        retrieveCustomer();
    }

    private void scheduleUpdateCustomerSession(long updatePeriod) {
        // Any earlier timer is disposed first, so at most one refresh timer runs; a period of zero
        // or less, as for a key that has already expired, leaves none running.
        stopRefreshSession();

        if(updatePeriod <= 0)
            return;
        L.e(TAG,"scheduleUpdateCustomerSession updatePeriod:"+updatePeriod);
        // interval emits on RxJava's computation scheduler by default, so updateSession is called
        // off the main thread.
        mUpdateSchedule = Observable
                .interval(updatePeriod, updatePeriod, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        L.e(TAG,"scheduleUpdateCustomerSession:"+aLong);
                        updateSession();
                    }
                });
    }



    private void initCustomerSession( final ProgressListener mProgressListener) {
        L.e(TAG, "initCustomerSession ~~~~");
        // The SDK calls createEphemeralKey whenever it needs a key; the backend reply goes to the
        // SDK's key listener and is also routed to mProgressListener.
        CustomerSession.initCustomerSession(mContext, new EphemeralKeyProvider() {
            @Override
            public void createEphemeralKey(@NonNull String apiVersion, @NonNull EphemeralKeyUpdateListener keyUpdateListener) {
                L.e(TAG,"createEphemeralKey apiVersion:"+apiVersion);
                Map<String, String> apiParamMap = new HashMap<>();
                apiParamMap.put("api_version", apiVersion);

                ApiWrapper.getInstance().createEphemeralKey(apiVersion).subscribe(new NetCallbackBase<String>() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            L.e(TAG,"1111111");
                            // The reply is given to the SDK before the prefix check. A reply
                            // beginning with "Error: " is then reported through onError, and any
                            // exception thrown here is reported as its toString text.
                            keyUpdateListener.onKeyUpdate(json);
                            if (json.startsWith("Error: ")) {
                                L.e(TAG,"2222222");
                                mProgressListener.onError(json);
                            } else {
                                mProgressListener.onStringResponse(json);
                            }
                        } catch (Exception e) {
                            L.e(TAG,"333333");
                            mProgressListener.onError(e.toString());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        L.e(TAG,"444444");
                        // A network failure reaches the listener with the backend's message only.
                        mProgressListener.onError(message);
                    }
                });
            }
        });
    }

    private void retrieveCustomer() {
        final CustomerSession.CustomerRetrievalListener mCustomerRetrievalListener = new CustomerSession.CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(@NonNull Customer customer) {
                L.e(TAG,"retrieveCurrentCustomer  onCustomerRetrieved :"+customer);
                // Storing the customer completes assertInit's readiness check, and the card
                // methods are loaded next.
                mCustomer = customer;
                L.e(TAG,"sources  size :"+mCustomer.getSources().size());
                fetchCustomerPaymentMethods();
            }

            @Override
            public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
                Log.e(TAG,"retrieveCurrentCustomer  onError :"+errorMessage);
            }
        };
        CustomerSession.getInstance().retrieveCurrentCustomer(mCustomerRetrievalListener);
    }

    /**
     * Unlike retrieveCustomer, this asks the SDK to refresh the customer; the listener gets null
     * on success because only the cached fields change.
     */
    public void updateCustomer(final ProgressListener listener){
        if(!assertInit())
            return;

        L.e(TAG, "updateCustomer ");
        final CustomerSession.CustomerRetrievalListener mCustomerRetrievalListener = new CustomerSession.CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(@NonNull Customer customer) {
                mCustomer = customer;
                // fetchCustomerPaymentMethods is asynchronous, so the listener can be called
                // before mPaymentMethods holds the new list.
                fetchCustomerPaymentMethods();
                L.e(TAG, "updateCustomer onCustomerRetrieved sources size :" + customer.getSources().size());
                if (listener != null)
                    listener.onStringResponse(null);
            }

            @Override
            public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
                L.e(TAG, "onCustomerRetrieved onError  size :" + errorCode + errorMessage);
                if (listener != null)
                    listener.onError(errorMessage);
            }
        };
        CustomerSession.getInstance().updateCurrentCustomer(mCustomerRetrievalListener);
    }

    private void fetchCustomerPaymentMethods() {
        L.e(TAG, "--fetchCustomerPaymentMethods:");
        // Only card methods are requested; a result replaces the cache as a whole, and an error
        // keeps the previous list.
        CustomerSession.getInstance().getPaymentMethods(PaymentMethod.Type.Card,
                new CustomerSession.PaymentMethodsRetrievalListener() {
                    @Override
                    public void onPaymentMethodsRetrieved(@NonNull
                            List<PaymentMethod> paymentMethods) {
                        updatePaymentMethods(paymentMethods);
                        L.e(TAG, "fetchCustomerPaymentMethods onPaymentMethodsRetrieved size:"+mPaymentMethods.size());
                        for (int i = 0; i <paymentMethods.size(); i++) {
                            L.e(TAG, i+"--onPaymentMethodsRetrieved--getSourceType:" + paymentMethods.get(i).toString());
                        }
                    }

                    @Override
                    public void onError(int errorCode,
                                             @NonNull String errorMessage,
                                             @Nullable StripeError stripeError) {
                        L.e(TAG, "fetchCustomerPaymentMethods onError errorCode:" + errorCode+"  errorMessage:"+errorMessage);
                    }
                });
    }

    void updatePaymentMethods(@NonNull List<PaymentMethod> paymentMethods) {
        mPaymentMethods = paymentMethods;
    }

    /**
     * Compares by suffix: the number "4242424242424242" ends with last4 "4242", so it counts as
     * existing. Returns false for an empty number or before any fetch, and skips entries that have
     * no card or no last4.
     */
    boolean checkPaymentMethodExists(@NonNull String number){
        if(TextUtils.isEmpty(number) || mPaymentMethods==null)
            return false;
        for(PaymentMethod method:mPaymentMethods){
            if (method != null) {
                if (method.card != null) {
                    if (method.card.last4 != null) {
                        if(number.endsWith(method.card.last4))
                            return true;
                    }
                }
            }

        }

        return false;
    }

    @Nullable
    public PaymentMethod getDefaultPaymentMethod(){
        // Returns null while the manager is not ready; otherwise it returns the first cached
        // method, not the one saved by saveDefaultCard.
        if(!assertInit())
            return null;
        @Nullable PaymentMethod paymentMethod = null;

        if (mCustomer != null &&
                mPaymentMethods != null &&
                mPaymentMethods.size() != 0) {

            return mPaymentMethods.get(0);
        }
        L.e(TAG, "getDefaultSource null!!!");
        return paymentMethod;
    }

    public List<PaymentMethod> getPaymentMethods(){
        return mPaymentMethods;
    }

    public void endCustomerSession(){
        CustomerSession.endCustomerSession();
    }
    public Customer getCustomer() {
        return mCustomer;
    }

    public void showPaymentMethods(Activity activity) {
        if(!assertInit())
            return;
        final Intent intent = new Intent(activity, StripePaymentMethodsActivity.class);
        activity.startActivityForResult(intent, PaymentMethodsActivityStarter.REQUEST_CODE);
    }

    public void showPaymentMethods(Fragment fragment) {
        if(!assertInit())
            return;
        final Intent intent = new Intent(fragment.requireActivity(), StripePaymentMethodsActivity.class);

        fragment.startActivityForResult(intent, PaymentMethodsActivityStarter.REQUEST_CODE);

    }

    public void showAddCardPage(Activity activity) {
        if(!assertInit())
            return;
        final Intent intent = new Intent(activity, StripeAddPaymentMethodActivity.class);
        activity.startActivityForResult(intent, AddPaymentMethodActivityStarter.REQUEST_CODE);
    }

    public void saveDefaultCard(PaymentMethod method){
        // Does nothing without a signed-in user or a method.
        if(BCLLogin.getInstance().getUser() != null && method != null){
            // The key is the user's uid followed by "default_method", so each signed-in user keeps
            // a separate default in the StripePref preferences.
            String key = BCLLogin.getInstance().getUser().getUid()+DEFAULT_METHOD_SUFFIX;
            L.e(TAG,"saveDefaultCard key:"+key+"  value:"+method.id);
            SharePreUtil.putString(STRIPE_PREF, BaseApplication.getDefault(),key,method.id);
        }
    }

    private final String DEFAULT_METHOD_SUFFIX = "default_method";

    public String getDefaultCard(){
        if(BCLLogin.getInstance().getUser() != null){
            String key = BCLLogin.getInstance().getUser().getUid()+DEFAULT_METHOD_SUFFIX;
            String cardId = SharePreUtil.getString(STRIPE_PREF, BaseApplication.getDefault(), key);
            // With nothing stored, this falls back to the first cached method's id; it stays empty
            // or null if there is no cache either.
            if(TextUtils.isEmpty(cardId)){
                if(mPaymentMethods!=null && mPaymentMethods.size()>0)
                    cardId = mPaymentMethods.get(0).id;
            }
            L.e(TAG,"getDefaultCard key:"+key+"  value:"+cardId);
            return cardId;
        }
        // Null when no user is signed in.
        return null;
    }

    /**
     * Callback for the manager's async work: onStringResponse receives the ephemeral key JSON from
     * initCustomerSession, or null from updateCustomer.
     */
    public interface ProgressListener {
        void onStringResponse(String response);
        void onError(String errorMessage);
    }

    private void stopRefreshSession() {
        if (mUpdateSchedule != null) {

            mUpdateSchedule.dispose();
            mUpdateSchedule = null;
        }
    }

    public void destroy() {
        // Incremented first so responses still in flight from the old session are dropped; mStripe
        // and the CustomerSession are left as they are, and endCustomerSession is a separate call.
        mSessionGeneration++;
        stopRefreshSession();
        mCustomer = null;
        mPaymentMethods = null;
    }

    /**
     * Standalone entry point that prints a fixed timestamp, taken as milliseconds, in the pattern
     * used for the expiry log.
     */
    public static void main(String args[]){
        SimpleDateFormat   formatter=new SimpleDateFormat   ("yyyy-MM-dd HH:mm");
        System.out.println(formatter.format(new Date(1557479122)));
    }
}
