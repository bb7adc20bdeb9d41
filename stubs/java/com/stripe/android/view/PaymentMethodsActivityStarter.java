package com.stripe.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.stripe.android.model.PaymentMethod;

/**
 * Stand-in for Stripe's PaymentMethodsActivityStarter: its result, the chosen payment method,
 * under the extra "extra_activity_result".
 */
public class PaymentMethodsActivityStarter {

    public static final int REQUEST_CODE = 6000;

    public static class Result implements Parcelable {
        public static final String EXTRA = "extra_activity_result";
        public final PaymentMethod paymentMethod;
        public final boolean useGooglePay;

        public Result(PaymentMethod paymentMethod, boolean useGooglePay) {
            this.paymentMethod = paymentMethod;
            this.useGooglePay = useGooglePay;
        }

        public static Result fromIntent(Intent intent) {
            return intent == null ? null : intent.getParcelableExtra(EXTRA);
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA, this);
            return bundle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(paymentMethod, flags);
            dest.writeInt(useGooglePay ? 1 : 0);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in.readParcelable(PaymentMethod.class.getClassLoader()), in.readInt() == 1);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
