/* Stand-in for Firebase sign-in (see PhoneAuthProvider): a signed-in user, known by phone number. */
package com.google.firebase.auth;

public class FirebaseUser {
    final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
