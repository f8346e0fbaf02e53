package com.fenlavan.heroxhero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Started with ACTION_CODE and CLIENT_ID extras. It signs in to or out of Google, hands the result
 * intent back to its caller and finishes.
 */
public class GoogleSignInActivity extends UnityPlayerActivity
{

  //Google signin intent code
  public static final int RC_SIGN_IN = 9001;
  /**
   * The request codes double as the ACTION_CODE values in the extras.
   */
  public static final int RC_SIGN_OUT = 9002;
  //Extra data
  public static final String IS_SUCCESS = "is_success";
  public static final String ACTION_CODE = "action";
  public static final String CLIENT_ID = "client_id";
  public static final String E_MAIL = "e_mail";
  public static final String ID_TOKEN = "id_token";

  //---------------------------------------------------------
  //GooglePlayAPI
  //---------------------------------------------------------
  private GoogleApiClient mGoogleApiClient = null;
  private String ClientID;

  public Activity getCurrentActivity()
  {
    return this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.d("GoogleSignIn", "Create GoogleSignInActivity");
    super.onCreate(savedInstanceState);

    // CheckIntentData calls finish() when the intent or an extra is missing. The isFinishing check
    // stops before getExtras is read.
    CheckIntentData();
    if (isFinishing())
    {
      return;
    }

    //Get Extra Data
    int actionCode = getIntent().getExtras().getInt(ACTION_CODE);
    // Must be set before CreateGoogleClient, which asks for an ID token for this client ID.
    ClientID = getIntent().getExtras().getString(CLIENT_ID);

    //Init GoogleAPI Client
    if (mGoogleApiClient == null)
    {
      CreateGoogleClient();
    }

    //Judge
    switch (actionCode)
    {
      case RC_SIGN_IN:
        SignIn();
        break;
      case RC_SIGN_OUT:
        SignOut();
        break;
      // An unknown action code just closes the activity.
      default:
        finish();
        break;
    }
  }

  /**
   * Checked in order, and only the first missing item is logged.
   */
  private void CheckIntentData()
  {
    if (getIntent() == null)
    {
      Log.d("GoogleSignIn", "intent is null");
      finish();
    }
    else if (!getIntent().hasExtra(ACTION_CODE))
    {
      Log.d("GoogleSignIn", "ACTION_CODE is null");
      finish();
    }
    else if (!getIntent().hasExtra(CLIENT_ID))
    {
      Log.d("GoogleSignIn", "CLIENT_ID is null");
      finish();
    }
  }

  //구글 로그인 클라이언트 생성
  public void CreateGoogleClient()
  {
    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
        GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(ClientID)
        .build();

    // Build a GoogleApiClient with access to the Google Sign-In API and the
    // options specified by gso.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
  }

  //로그인 요청
  public void SignIn()
  {
    Log.d("GoogleSignIn", "SignIn");
    // The result comes back through onActivityResult under RC_SIGN_IN.
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  //로그 아웃 요청
  public void SignOut()
  {
    Log.d("GoogleSignIn", "SignOut");
    // Sign-out needs a connected client, so it is sent once the connection is up.
    mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
      @Override
      public void onConnected(Bundle bundle)
      {
        // Sign-out is asynchronous, so its outcome is only known inside this callback.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>(){
          @Override
          public void onResult(Status status)
          {
            Log.d("GoogleSignIn", "SignOut done");
            Log.d("GoogleSignIn", "isSuccess : " + status.isSuccess());

            // The result intent carries IS_SUCCESS and RC_SIGN_OUT as the action.
            Intent data = new Intent(getCurrentActivity(), HeroUnityActivity.class);
            data.putExtra(IS_SUCCESS, status.isSuccess());
            data.putExtra(ACTION_CODE, RC_SIGN_OUT);
            setResult(RESULT_OK, data);
            finish();
          }
        });
      }

      @Override
      public void onConnectionSuspended(int cause)
      {
        // The client connects again by itself and then calls onConnected.
        Log.d("GoogleSignIn", "Connection suspended : " + cause);
      }
    });
    mGoogleApiClient.connect();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("GoogleSignIn", "onActivityResult");
    Log.d("GoogleSignIn", "requestCode:" + requestCode);
    // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  private void handleSignInResult(GoogleSignInResult result) {
    Log.d("GoogleSignIn", "handleSignInResult:" + result.isSuccess());
    // IS_SUCCESS and ACTION_CODE are always set. E_MAIL and ID_TOKEN are added only on success.
    Intent data = new Intent(getCurrentActivity(), HeroUnityActivity.class);
    data.putExtra(IS_SUCCESS, result.isSuccess());
    data.putExtra(ACTION_CODE, RC_SIGN_IN);

    if (result.isSuccess()) {
      // Signed in successfully
      GoogleSignInAccount acct = result.getSignInAccount();
      data.putExtra(E_MAIL, acct.getEmail());
      // The token is present because the sign-in options request an ID token for ClientID.
      data.putExtra(ID_TOKEN, acct.getIdToken());
    }
    setResult(RESULT_OK, data);
    finish();
  }
}
