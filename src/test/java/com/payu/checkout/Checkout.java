package com.payu.checkout;

/** Test-only switch of the checkout stand-in: lets a test's payments go through as paid. */
public final class Checkout {
    private Checkout() {
    }

    public static void answerPaid(boolean paid) {
        PayUCheckout.paid = paid;
    }
}
