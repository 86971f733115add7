// Stand-in for the payment SDK's PaytmPGService (the SDK is not on the class path).
// A billing stand-in: no payment can be made, so every transaction is answered as not paid
// (onTransactionCancel). Nothing here can make it report a paid transaction.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The second argument stands for the client certificate; the app passes null. */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    /** Answers at once: the payment was not made. */
    public void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        callback.onTransactionCancel("Payment not available", new Bundle());
    }
}
