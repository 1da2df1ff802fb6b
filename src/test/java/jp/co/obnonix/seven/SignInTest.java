/*
 * Drives sign-in, silent sign-in and sign-out for ids 0 and 1 through FineModule and checks the
 * callback lines the engine receives. The sign-in screen is answered by hand through the activity
 * shadow, either with an OK result carrying an account or with a cancel. A success reports 1 with
 * the id token for id 0 or with the account id for id 1. A failure reports 99 with an empty value.
 */
package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import jp.co.obnonix.seven.fine.FineModule;

/** Sign-in with Google (id 0) and Play Games (id 1), as the engine asks for it. */
public class SignInTest extends GameTest {
    private final MainActivity activity = launchGame().get();

    /**
     * Builds the result data the sign-in screen would return, holding an account id and an id
     * token.
     */
    private static Intent account(String id, String idToken) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    /** Google's sign-in screen answers: with an account, or cancelled (null). */
    private void answer(Intent data) {
        // Popping the request also proves that a sign-in screen was really opened; a call that
        // fails at once leaves nothing to answer.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    @Test
    public void googleSignInGivesTheIdTokenOrFails() {
        FineModule.callSignIn(0);
        answer(account("g-1", "token-1"));
        assertTrue(saw("engine: signInCallBack 1 token-1"));

        FineModule.callSignIn(0);
        answer(null);
        assertTrue(saw("engine: signInCallBack 99 "));
    }

    @Test
    public void playGamesSignInGivesTheAccountIdOrFails() {
        FineModule.callSignIn(1);
        answer(account("p-1", "token-1"));
        assertTrue(saw("engine: signInCallBack 1 p-1"));

        FineModule.callSignIn(1);
        answer(null);
        assertTrue(saw("engine: signInCallBack 99 "));
    }

    @Test
    public void silentSignInUsesTheRememberedAccount() {
        // Before any account is remembered, a silent request for id 1 fails at once without
        // opening a screen.
        FineModule.callSilentSignIn(1);
        assertTrue(saw("engine: silentSignInCallBack 99 "));

        FineModule.callSilentSignIn(0);
        // A silent request for id 0 with nothing remembered opens the normal sign-in screen.
        answer(account("g-1", "token-1"));
        assertTrue(saw("engine: silentSignInCallBack 1 token-1"));

        // Both later silent calls reuse the remembered account: id 1 gets its account id and id 0
        // gets its token again, and no further screen is opened.
        FineModule.callSilentSignIn(1);
        assertTrue(saw("engine: silentSignInCallBack 1 g-1"));
        FineModule.callSilentSignIn(0);
        assertEquals(2, count("engine: silentSignInCallBack 1 token-1"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signOutRevokesAndForgetsTheAccount() {
        FineModule.callSignIn(0);
        answer(account("g-1", "token-1"));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));

        FineModule.callSignOut(0);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        FineModule.callSignOut(1);
        // Sign-out for either id reports success, even after id 0 has already forgotten the
        // account.
        assertEquals(2, count("engine: signOutCallBack 1 "));
    }

    @Test
    public void secondRequestWhilePendingAndUnknownIdFail() {
        FineModule.callSignIn(0);
        // A second request while the first screen is open fails at once with 99; the pending
        // request still completes normally.
        FineModule.callSignIn(1);
        assertEquals(1, count("engine: signInCallBack 99 "));

        answer(account("g-1", "token-1"));
        assertTrue(saw("engine: signInCallBack 1 token-1"));
        // An id other than 0 and 1 is answered with 99.
        FineModule.callSignIn(7);
        assertEquals(2, count("engine: signInCallBack 99 "));
    }
}
