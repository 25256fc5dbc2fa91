/*
 * Stand-in for the PayU online checkout (a billing service, not rebuilt here). It takes no money
 * and answers every payment unpaid. Only code among the tests may set it to paid.
 */
package com.payu.checkout;

public final class PayUCheckout {

    public interface ResultListener {
        void onResult(boolean paid);
    }

    /** Set only by test code in this package. */
    static boolean paid = false;

    private PayUCheckout() {
    }

    public static void pay(String transactionId, double amount, String productInfo, String name,
                           String email, String phone, ResultListener listener) {
        System.out.println("[checkout stand-in] " + productInfo + " " + transactionId + " amount "
                + amount + " for " + name + " <" + email + "> " + phone + ": "
                + (paid ? "paid" : "unpaid"));
        listener.onResult(paid);
    }
}
