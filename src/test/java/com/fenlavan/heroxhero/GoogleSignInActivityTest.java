/*
 * Checks GoogleSignInActivity as a one-shot activity: it reads ACTION_CODE and CLIENT_ID from its
 * start intent, runs the flow for that code, sets a result intent with IS_SUCCESS and the action
 * code, and finishes. For sign-in, the test answers the activity started for result with
 * receiveResult; sign-out is checked right after setup.
 */
package com.fenlavan.heroxhero;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {
    private static GoogleSignInActivity start(Intent intent) {
        return Robolectric.buildActivity(GoogleSignInActivity.class, intent).setup().get();
    }

    /**
     * The client id is always the same here; only the action code changes between tests.
     */
    private static Intent action(int code) {
        return new Intent().putExtra(GoogleSignInActivity.ACTION_CODE, code)
                .putExtra(GoogleSignInActivity.CLIENT_ID, "client-id");
    }

    @Test
    public void signInReturnsTheAccountToTheCaller() {
        GoogleSignInActivity activity = start(action(GoogleSignInActivity.RC_SIGN_IN));
        // Sign-in starts another activity for result, under RC_SIGN_IN.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInActivity.RC_SIGN_IN, signIn.requestCode);
        Intent account = new Intent().putExtra("email", "player@example.com").putExtra("idToken", "token");
        // The answer carries "email" and "idToken" extras, which must come back under E_MAIL and
        // ID_TOKEN.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra(GoogleSignInActivity.IS_SUCCESS, false));
        assertEquals(GoogleSignInActivity.RC_SIGN_IN, result.getIntExtra(GoogleSignInActivity.ACTION_CODE, 0));
        assertEquals("player@example.com", result.getStringExtra(GoogleSignInActivity.E_MAIL));
        assertEquals("token", result.getStringExtra(GoogleSignInActivity.ID_TOKEN));
    }

    @Test
    public void signOutReturnsSuccessToTheCaller() {
        GoogleSignInActivity activity = start(action(GoogleSignInActivity.RC_SIGN_OUT));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra(GoogleSignInActivity.IS_SUCCESS, false));
        assertEquals(GoogleSignInActivity.RC_SIGN_OUT, result.getIntExtra(GoogleSignInActivity.ACTION_CODE, 0));
    }

    @Test
    public void missingExtrasOrUnknownActionJustFinish() {
        // With no extras at all the activity still finishes instead of staying open.
        GoogleSignInActivity withoutExtras = start(new Intent());
        assertTrue(withoutExtras.isFinishing());
        GoogleSignInActivity unknown = start(action(1234));
        assertTrue(unknown.isFinishing());
        // An unknown code starts nothing and sets no result intent, so the caller gets no result
        // data.
        assertNull(shadowOf(unknown).getNextStartedActivityForResult());
        assertNull(shadowOf(unknown).getResultIntent());
    }
}
