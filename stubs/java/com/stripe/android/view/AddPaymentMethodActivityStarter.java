package com.stripe.android.view;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.stripe.android.model.PaymentMethod;

/**
 * Stand-in for Stripe's AddPaymentMethodActivityStarter: its result, the new payment method,
 * under the extra "extra_activity_result".
 */
public class AddPaymentMethodActivityStarter {

    public static final int REQUEST_CODE = 6001;

    public static class Result implements Parcelable {
        public static final String EXTRA = "extra_activity_result";
        public final PaymentMethod paymentMethod;

        public Result(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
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
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in.readParcelable(PaymentMethod.class.getClassLoader()));
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
