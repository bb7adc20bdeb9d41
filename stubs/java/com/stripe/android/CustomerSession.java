package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.standin.StripeServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Stripe's CustomerSession: asks the app's key provider for an ephemeral key, then
 * reads and changes that customer's payment methods on the stand-in server ({@link StripeServer}).
 * Calls made before the key arrives wait for it; listeners are called on the main thread.
 */
public class CustomerSession {

    public static final String API_VERSION = "2019-05-16";

    private static CustomerSession instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private String customerId;
    private String keyError;

    /**
     * The key is requested once and never again, so a failed or rejected key makes every later
     * call report a 401; Stripe's session asks the provider for a new key whenever it has none or
     * its key is expiring.
     */
    private CustomerSession(EphemeralKeyProvider provider) {
        provider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(String json) {
                try {
                    JSONObject key = new JSONObject(json);
                    JSONArray objects = key.getJSONArray("associated_objects");
                    String id = objects.getJSONObject(0).getString("id");
                    if (!id.equals(StripeServer.customerOfKey(key.getString("secret")))) {
                        throw new IllegalArgumentException("No such ephemeral key");
                    }
                    customerId = id;
                } catch (Exception e) {
                    keyError = "Invalid ephemeral key: " + e.getMessage();
                }
                runPending();
            }

            @Override
            public void onKeyUpdateFailure(int responseCode, String message) {
                keyError = message;
                runPending();
            }
        });
    }

    public static void initCustomerSession(Context context, EphemeralKeyProvider provider) {
        instance = new CustomerSession(provider);
    }

    public static CustomerSession getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Attempted to get instance of CustomerSession without initialization.");
        }
        return instance;
    }

    public static void endCustomerSession() {
        instance = null;
    }

    /**
     * The customer is read from StripeServer on each call, so updateCurrentCustomer does the same
     * thing; Stripe's session caches the customer and fetches it again only when the cache is
     * stale or on update.
     */
    public void retrieveCurrentCustomer(final CustomerRetrievalListener listener) {
        whenReady(() -> {
            List<String> sources = new ArrayList<>();
            for (PaymentMethod method : StripeServer.list(customerId)) {
                sources.add(method.id);
            }
            listener.onCustomerRetrieved(new Customer(customerId, sources));
        }, listener::onError);
    }

    public void updateCurrentCustomer(CustomerRetrievalListener listener) {
        retrieveCurrentCustomer(listener);
    }

    /**
     * The type is ignored and the listener gets the whole list StripeServer returns for the
     * customer, while Stripe's session asks only for methods of that type.
     */
    public void getPaymentMethods(PaymentMethod.Type type, final PaymentMethodsRetrievalListener listener) {
        whenReady(() -> listener.onPaymentMethodsRetrieved(StripeServer.list(customerId)), listener::onError);
    }

    public void attachPaymentMethod(final String paymentMethodId, final PaymentMethodRetrievalListener listener) {
        whenReady(() -> {
            PaymentMethod method = StripeServer.attach(customerId, paymentMethodId);
            if (method == null) {
                listener.onError(404, "No such PaymentMethod: " + paymentMethodId, new StripeError("invalid_request_error", "No such PaymentMethod"));
            } else {
                listener.onPaymentMethodRetrieved(method);
            }
        }, listener::onError);
    }

    public void detachPaymentMethod(final String paymentMethodId, final PaymentMethodRetrievalListener listener) {
        whenReady(() -> {
            PaymentMethod method = StripeServer.detach(customerId, paymentMethodId);
            if (method == null) {
                listener.onError(400, "The payment method is not attached to this customer", new StripeError("invalid_request_error", "not attached"));
            } else {
                listener.onPaymentMethodRetrieved(method);
            }
        }, listener::onError);
    }

    private interface ErrorSink {
        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    private void whenReady(final Runnable call, final ErrorSink errors) {
        Runnable run = () -> {
            if (customerId == null) {
                errors.onError(401, keyError != null ? keyError : "No ephemeral key", new StripeError("authentication_error", keyError));
            } else {
                call.run();
            }
        };
        synchronized (pending) {
            if (customerId == null && keyError == null) {
                pending.add(run);
                return;
            }
        }
        main.post(run);
    }

    private void runPending() {
        synchronized (pending) {
            for (Runnable run : pending) {
                main.post(run);
            }
            pending.clear();
        }
    }

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    public interface PaymentMethodsRetrievalListener {
        void onPaymentMethodsRetrieved(List<PaymentMethod> paymentMethods);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    public interface PaymentMethodRetrievalListener {
        void onPaymentMethodRetrieved(PaymentMethod paymentMethod);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    public abstract static class ActivityPaymentMethodsRetrievalListener<A extends Activity> implements PaymentMethodsRetrievalListener {
        private final WeakReference<A> activityRef;

        public ActivityPaymentMethodsRetrievalListener(A activity) {
            activityRef = new WeakReference<>(activity);
        }

        protected A getActivity() {
            return activityRef.get();
        }
    }

    public abstract static class ActivityPaymentMethodRetrievalListener<A extends Activity> implements PaymentMethodRetrievalListener {
        private final WeakReference<A> activityRef;

        public ActivityPaymentMethodRetrievalListener(A activity) {
            activityRef = new WeakReference<>(activity);
        }

        protected A getActivity() {
            return activityRef.get();
        }
    }
}
