/*
 * Wraps Google Play Games sign-in for an activity and, after sign-in, creates achievement and
 * leaderboard clients chosen by a bit mask given at construction. login, silentLogin, logout and
 * revoke each store the caller's callbacks in loginEventObject, start an asynchronous request, and
 * return false while another request is still pending. When a request finishes, the code calls
 * success or fail, clears loginEventObject and updates the clients to match the outcome.
 * Interactive login finishes only when the activity passes its result to
 * onActivityResultForPlayGames. Unlock, increment and score calls do nothing until setClient has
 * created the matching client, while the show methods start a login instead.
 */
package jp.co.obnonix.seven.fine;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import jp.co.obnonix.ktgl.android.util.Log;

public class GooglePlayGamesManager
{
	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN_PLAYGAMES = 9002;

	// Client used to sign in with Google APIs
	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * Bit flags for the client argument, combined with OR. For example, CLIENT_ACHIEVEMENT |
	 * CLIENT_LEADERBOARD = 3 makes setClient create both clients, and CLIENT_NONE = 0 creates
	 * neither.
	 */
	public static final int CLIENT_NONE = 0;
	public static final int CLIENT_ACHIEVEMENT = 1;///< クライアント種別 実績
	public static final int CLIENT_LEADERBOARD = 2;///< クライアント種別 ランキング

	// Client variables
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;

	/**
	 * Activity that launches the sign-in and Play Games screens and is used to look up the last
	 * signed-in account. Its activity results must be passed to onActivityResultForPlayGames.
	 */
	private Activity parent;

	// ログインイベント
	private LoginEventObject loginEventObject = null;

	//　activityのResultで使用
	private static final int RC_UNUSED = 5001;

	// クライアント種別
	private int clientParam = CLIENT_NONE;

	//　コンストラクタ
	GooglePlayGamesManager(Activity activity, int client)
	{
		// Starts from the default games sign-in options and adds requestId, so that getId on the
		// signed-in account gives the ID passed to success callbacks.
		parent = activity;
		// Create the client used to sign in.
		mGoogleSignInClient = GoogleSignIn.getClient(parent,
                                                     new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestId().build());
		// Fixed for the manager's lifetime. setClient and the show methods read it to decide which
		// clients exist.
		clientParam = client;
	}

	// activityResult処理　アクティビティで呼んでもらう
	public boolean onActivityResultForPlayGames(int requestCode, int resultCode, Intent data)
	{
  		// Any other request code, including RC_UNUSED from the Play Games screens, falls through
  		// to false so the activity can handle it. A matching code returns true only when sign-in
  		// succeeded.
  		if (requestCode == RC_SIGN_IN_PLAYGAMES)
		{
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess())
			{
				// The signed in account is stored in the result.
				GoogleSignInAccount signedInAccount = result.getSignInAccount();
				// The success callback runs before setClient, so code inside it cannot rely on the
				// clients existing yet.
				loginEventObject.success(signedInAccount.getId());
				loginEventObject = null;
				setClient(signedInAccount);
				return true;
			}
			else
			{
				// On failure the status is logged, fail is reported and any existing clients are
				// dropped, so later unlock and score calls do nothing.
				Log.e("sign in error message : " + result.getStatus().getStatusMessage());
				Log.e("sign in error code: " + result.getStatus().getStatusCode());
				loginEventObject.fail();
				loginEventObject = null;
				clearClient();
			}
		}
		return false;
	}

	//　ログイン この処理を行うことでactivityResultを取得できる
	public boolean login(SuccessLoginEvent successEvent, FailLoginEvent failEvent)
	{
		// Only one request may be pending at a time. A second call while loginEventObject is set
		// returns false and never calls its callbacks.
		if (loginEventObject == null)
		{
			loginEventObject = new LoginEventObject(successEvent, failEvent);
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			// The outcome arrives later through onActivityResultForPlayGames with this request
			// code.
			parent.startActivityForResult(signInIntent, RC_SIGN_IN_PLAYGAMES);
			return true;
		}
		return false;
	}

	// 戻るボタンは押さないログイン
	public boolean silentLogin(SuccessLoginEvent successEvent, FailLoginEvent failEvent)
	{
		if (loginEventObject == null)
		{
			loginEventObject = new LoginEventObject(successEvent, failEvent);

			// The listener runs when the task completes. loginEventObject is cleared on every
			// path, so later requests are accepted.
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
			{
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task)
				{
					if (task.isSuccessful())
					{
						try {
							// The try also covers the success callback and setClient. If either
							// throws, fail is called after success and the clients are dropped.
							GoogleSignInAccount account = task.getResult(ApiException.class);
							loginEventObject.success(account.getId());
							setClient(account);
						}
						catch (Exception e)
						{
							loginEventObject.fail();
							clearClient();
						}
						loginEventObject = null;
					}
					else
					{
						loginEventObject.fail();        
						loginEventObject = null;
						clearClient();
					}
				}
			});
			return true;
		}
		return false;
	}

	// ログアウト
	public boolean logout(SuccessLoginEvent successEvent, FailLoginEvent failEvent)
	{
		if (loginEventObject == null)
		{
			// Returns true at once when no account is signed in, without calling either callback.
			if (!isLoggedIn()) return true; // ログインしていなければ成功扱い
			loginEventObject = new LoginEventObject(successEvent, failEvent);

			mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
			{
				@Override
				public void onComplete(@NonNull Task<Void> task)
				{
					if (task.isSuccessful())
					{
						// Success passes an empty string because there is no account ID. Clients
						// are dropped only on success, so a failed sign-out keeps them.
						loginEventObject.success("");
						loginEventObject = null;
						clearClient();
					}
					else {
						loginEventObject.fail();    
						loginEventObject = null;
					}
				}
			});
			return true;
		}
		return false;
	}

	// ログインした状態からクライアント生成
	public void setClient(GoogleSignInAccount account)
	{
		//実績
		if ((clientParam & CLIENT_ACHIEVEMENT) != 0)
		{
			// Only a client whose bit is set in clientParam is ever assigned. Because clientParam
			// never changes after construction, the other client stays null.
			mAchievementsClient = Games.getAchievementsClient(parent, account);
		}
		// ランキング
		if ((clientParam & CLIENT_LEADERBOARD) != 0)
		{
			mLeaderboardsClient = Games.getLeaderboardsClient(parent, account);
		}
	}

	// クライアントクリア プレイゲーム終了
	public void clearClient()
	{
		// Runs on every sign-in failure and after a successful sign-out or revoke. Afterwards,
		// unlock, increment and score calls do nothing until the next successful sign-in.
		mAchievementsClient = null;
		mLeaderboardsClient = null;
	}

	// ログインしているかどうか
	public boolean isLoggedIn()
	{
		// Checks the last signed-in Google account rather than the clients. It can therefore be
		// true while the clients are still null, for example before any login on this manager has
		// finished.
		GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(parent);
		return signedInAccount != null;
	}

	// アプリ連携解除
	public boolean revoke(SuccessLoginEvent successEvent, FailLoginEvent failEvent)
	{
		// Unlike logout, revoke has no signed-in check and always starts the request when none is
		// pending.
		if (loginEventObject == null)
		{
			loginEventObject = new LoginEventObject(successEvent, failEvent);

			// Success passes an empty string and drops the clients. Failure keeps the clients, and
			// both paths clear loginEventObject.
			mGoogleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>()
			{
				@Override
				public void onComplete(@NonNull Task<Void> task)
				{
					if (task.isSuccessful())
					{
						loginEventObject.success("");
						loginEventObject = null;
						clearClient();
					}
					else {
						loginEventObject.fail();  
						loginEventObject = null;
					}
				}
			});
			return true;
		}
		return false;
	}   

	// internal class ログインイベント
	class LoginEventObject
	{
		/**
		 * Holds the callbacks of one request. The manager discards it after reporting the outcome,
		 * so a new request always carries its own callbacks.
		 */
		private SuccessLoginEvent successEvent;
		private FailLoginEvent failEvent;

		LoginEventObject(SuccessLoginEvent successEvent, FailLoginEvent failEvent)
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

	//　実績画面
	public void showAchievementsRequested()
	{
		// Does nothing unless the achievement bit was given at construction. If a client exists
		// and an account is signed in, the screen is shown; otherwise an interactive login starts.
		if ((clientParam & CLIENT_ACHIEVEMENT) == 0) return; // クライアント設定されていなければなにもしない
		// If the user is signed in, show their achievements. Otherwise show the sign-in flow.
		if (mAchievementsClient != null && isLoggedIn())
		{
			mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override public void onSuccess(Intent intent)
				{
					// RC_UNUSED tags the result of this screen, and onActivityResultForPlayGames
					// ignores it by returning false.
					parent.startActivityForResult(intent, RC_UNUSED);
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override public void onFailure(@NonNull Exception e)
				{
					// 失敗 もう一度ログインしたい場合は silentLoginを呼ぶ
				}
			});
		}
		else
		{
			// Otherwise show sign-in.
			login(new SuccessLoginEvent(){
					// The callbacks are empty: a successful login still creates the clients, but
					// the achievements screen only opens when this method is called again.
					public void event(String str)
					{
					}
				}, 
				new FailLoginEvent(){
					public void event()
					{
					}
				}
			);
		}
	}

	//　実績アンロック
	public void unlockAchievement(String achievementID)
	{
		// Ignored before sign-in or when achievements were not requested at construction. No
		// result is reported back to the caller.
		if (mAchievementsClient == null) return;//クライアントがなければなにもしない
		mAchievementsClient.unlock(achievementID);
	}

	//　実績インクリメント
	public void incrementAchievement(String achievementID, int incr)
	{
		// Uses the same guard as unlockAchievement. incr is passed unchanged as the number of
		// steps to add.
		if (mAchievementsClient == null) return;//クライアントがなければなにもしない
		mAchievementsClient.increment(achievementID, incr);
	}

	//　ランキング画面
	public void showLeaderboardsRequested()
	{
		// Same flow as showAchievementsRequested, but gated on the leaderboard bit and opening the
		// screen that lists all leaderboards.
		if ((clientParam & CLIENT_LEADERBOARD) == 0) return; // クライアント設定されていなければなにもしない
		// If the user is signed in, show all of their leaderboards. Otherwise show the sign-in flow.
		if (mLeaderboardsClient != null && isLoggedIn())
		{
			mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override public void onSuccess(Intent intent) {
						parent.startActivityForResult(intent, RC_UNUSED);
					}
				}).addOnFailureListener(new OnFailureListener() {
						@Override public void onFailure(@NonNull Exception e)
						{
							// 失敗 もう一度ログインしたい場合は silentLoginを呼ぶ
						}
					});
		}
		else
		{
			// Otherwise show sign-in.
			login(new SuccessLoginEvent(){
					// Empty callbacks, as for achievements: the login only prepares the clients.
					public void event(String str)
					{
					}
				}, 
				new FailLoginEvent(){
					public void event()
					{
					}
				}
			);
		}
	}

	// ランキングスコア
	public void submitScoreLeaderboard(String leaderboardID, int score)
	{
		// Ignored when no leaderboard client exists. No result is reported back to the caller.
		if (mLeaderboardsClient == null) return;//クライアントがなければなにもしない
		mLeaderboardsClient.submitScore(leaderboardID, score);
	}  
}
