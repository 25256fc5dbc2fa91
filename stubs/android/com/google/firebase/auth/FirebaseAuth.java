/*
 * Stand-in for Firebase sign-in (see PhoneAuthProvider): signs in only with the code that was
 * sent for the credential's verification id, and refuses any other with
 * FirebaseAuthInvalidCredentialsException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.code)) {
            return Tasks.forException(
                    new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        PhoneAuthProvider.sentCodes.remove(credential.verificationId);
        return Tasks.forResult(new AuthResult(new FirebaseUser(sent[0])));
    }
}
