/* Stand-in for Google sign-in: reads the sign-in screen's answer into a GoogleSignInResult. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignIn.resultFromIntent(data);
    }
}
