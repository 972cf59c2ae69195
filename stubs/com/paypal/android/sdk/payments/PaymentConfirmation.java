// Stand-in for the PayPal Android SDK's PaymentConfirmation (paypal-android-sdk): the proof of an
// approved payment, as JSON text in the SDK's shape ({"response_type":"payment","response":{"id",
// "state","intent"}}) that the app passes on to its server. The stand-in payment
// screen never approves a payment, so only a test makes one (the constructor is package-private).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

    private final String paymentId;
    private final PayPalPayment payment;

    PaymentConfirmation(String paymentId, PayPalPayment payment) {
        this.paymentId = paymentId;
        this.payment = payment;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("response_type", "payment")
                    .put("response", new JSONObject().put("id", paymentId).put("state", "approved")
                            .put("intent", payment.paymentIntent));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(paymentId);
        payment.writeToParcel(out, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), PayPalPayment.CREATOR.createFromParcel(in));
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
