package com.lanrivel.evoapp.PayUClasses;

/** Checkout settings read by the payment screens. */
public class AppPreference {
    private static final String PRODUCT_INFO = "EVO Scooter Rental";
    private static final String TRANSACTION_PREFIX = "EVO";

    public String getProductInfo() {
        return PRODUCT_INFO;
    }

    /** A new transaction id for one payment. */
    public String newTransactionId() {
        return TRANSACTION_PREFIX + System.currentTimeMillis();
    }
}
