/*
 * Handles plain Google sign-in for MainActivity and gives success callbacks the account's ID
 * token, requested for the web client ID stored in the app's resources. silentLogin, signIn,
 * signOut and revoke each store the caller's callbacks in eventObject and return false while
 * another request is pending. Silent and interactive sign-in both finish in handleSignInResult,
 * which reports success or fail and clears eventObject. If a silent attempt needs the user, that
 * method launches the interactive flow and keeps the same callbacks. Interactive results arrive
 * only when the activity passes them to onActivityResultForGoogle.
 */
package jp.co.obnonix.seven.fine;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import jp.co.obnonix.seven.MainActivity;
import jp.co.obnonix.seven.R;

public class GoogleSignInManager
{
    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

	/**
	 * Supplies the web client ID string and launches the sign-in screen.
	 */
	private MainActivity parent;

    private GoogleSignInClient mGoogleSignInClient;//クライアント

    // Google イベント 非同期処理のため
	private EventObject eventObject = null;

	//コンストラクタ
	GoogleSignInManager(MainActivity activity)
	{
		// requestIdToken makes the signed-in account carry an ID token for this web client, and
		// handleSignInResult passes that token to the success callback. requestEmail adds the
		// email address.
		parent = activity;

        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestIdToken(parent.getString(R.string.default_web_client_id))
			.requestEmail()
			.build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(parent, gso);
    }

	public void onActivityResultForGoogle(int requestCode, int resultCode, Intent data)
	{
  		if (requestCode == RC_SIGN_IN)
		{
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
		else
		{
			// A request code other than RC_SIGN_IN reports fail to the pending callbacks and
			// clears them.
			eventObject.fail();
			eventObject = null;
		}
	}
    
	// 戻るボタンは押さないログイン
	public boolean silentLogin(SuccessEvent successEvent, FailEvent failEvent)
	{
		if (eventObject == null)
		{
			eventObject = new EventObject(successEvent, failEvent);

			// The completed task goes through handleSignInResult, the same path as the interactive
			// result.
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
			{
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task)
					{
						handleSignInResult(task);
					}
				});
			return true;
		}
		return false;
	}

	// ログイン
	public boolean signIn(SuccessEvent successEvent, FailEvent failEvent)
	{
		if (eventObject == null)
		{
			eventObject = new EventObject(successEvent, failEvent);

			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			// The result returns through onActivityResultForGoogle with RC_SIGN_IN.
			parent.startActivityForResult(signInIntent, RC_SIGN_IN);
			return true;
		}
		return false;
	}

	// ログアウト
	public boolean signOut(SuccessEvent successEvent, FailEvent failEvent)
	{
		if (eventObject == null)
		{
			eventObject = new EventObject(successEvent, failEvent);

			// Success receives an empty string. eventObject is cleared after either callback so
			// the next request can start.
			mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
			{
					@Override
					public void onComplete(@NonNull Task<Void> task)
					{
						if (task.isSuccessful())
						{
							eventObject.success("");
						}
						else {
							eventObject.fail();
						}
						eventObject = null;
					}
				});
			return true;
		}
		return false;
	}

	// アプリ連携解除
	public boolean revoke(SuccessEvent successEvent, FailEvent failEvent)
	{
		if (eventObject == null)
		{
			eventObject = new EventObject(successEvent, failEvent);
        
			// Same pattern as signOut, except that failure also logs the task's exception.
			mGoogleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>()
			{
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful())
						{
							eventObject.success("");
						}
						else {
							Log.w("LOG", "sign in fail1... :"+task.getException());
							eventObject.fail();
						}
						eventObject = null;
					}
				});
			return true;
		}
		return false;
	}       

    /**
     * Clears eventObject on every path except SIGN_IN_REQUIRED, where the callbacks stay pending
     * until the interactive result arrives.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // getResult throws ApiException carrying the failure status when the task did not
            // succeed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
			String idToken = account.getIdToken();
			Log.i("LOG","sign in success !");
			eventObject.success(idToken);
			eventObject = null;
        } catch (ApiException e)
        {
            // The ApiException status code indicates the detailed failure reason.

			// 再サインイン要求
			if (e.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED)
			{
				// SIGN_IN_REQUIRED, for example from silentSignIn with no usable session, opens
				// the sign-in screen. eventObject is kept so that onActivityResultForGoogle can
				// complete the same request.
				Intent signInIntent = mGoogleSignInClient.getSignInIntent();
				parent.startActivityForResult(signInIntent, RC_SIGN_IN);
			}
			else{
			Log.w("LOG", "sign in fail1... :"+e);
			eventObject.fail();
			eventObject = null;
			}
        } catch (Exception e)
        {
            // Signed out, show unauthenticated UI.
			Log.w("LOG", "sign in fail2... :"+e);
			// Any other exception, including one thrown by the success callback above, is also
			// reported as fail.
			eventObject.fail();
			eventObject = null;
        }
    }   

	/**
	 * Pairs the two callbacks of one pending request.
	 */
	class EventObject
	{
    	private SuccessEvent successEvent;
		private FailEvent failEvent;

		EventObject(SuccessEvent successEvent, FailEvent failEvent)
		{
			this.successEvent = successEvent;
			this.failEvent = failEvent;
		}
		public void success(String str)
		{
			successEvent.event(str);
		}
		public void fail()
		{
			failEvent.event();
		}
    }
}
