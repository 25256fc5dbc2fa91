/* Stand-in for Firebase phone sign-in (see PhoneAuthProvider): a verification id and a typed code. */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
