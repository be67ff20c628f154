/*
 * Checks that requests carry the account's access token, and that a token the server refuses
 * reaches ErrorListener.authorizedError rather than reportError. A listener counts both callbacks.
 * A profile update with the issued token must succeed with no callback at all. The same kind of
 * update with a token the server never issued must then produce exactly one refusal and no other
 * failure.
 */
package com.dravafen.app.server;

import static org.junit.Assert.assertEquals;

import com.dravafen.app.model.Account;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	@BeforeClass
	public static void server() throws Exception {
		ServerSession.startServer();
	}

	@Test
	public void theTokenIsSentAndARefusedTokenReachesAuthorizedError() throws Exception {
		final AccountReq accountReq = ServerSession.signIn("token@example.com");
		// Atomic holders are effectively final, so both the anonymous listener and the await
		// lambdas can share and update the counts.
		final AtomicInteger refused = new AtomicInteger(), failed = new AtomicInteger();
		RequestManager.getInstance().addmErrorListener(new RequestManager.ErrorListener() {
			@Override
			public void reportError(String errorMsg, int responseCode) {
				failed.incrementAndGet();
			}

			@Override
			public void authorizedError() {
				refused.incrementAndGet();
			}
		});

		// The answer to an accepted token replaces the account with the stored one.
		final Account before = accountReq.getAccount();
		HashMap<String, String> profile = new HashMap<String, String>();
		profile.put("nick", "Al");
		accountReq.updateProfile(profile);
		// The wait ends on either outcome, so a failed update shows up in the assertion below
		// rather than as a timeout.
		ServerSession.await(() -> accountReq.getAccount() != before || refused.get() + failed.get() > 0);
		assertEquals(0, refused.get() + failed.get());

		// setmAcceessToken only changes the token the next request sends; no sign-in happens in
		// between.
		accountReq.setmAcceessToken("not-issued");
		accountReq.updateProfile(new HashMap<String, String>());
		ServerSession.await(() -> refused.get() + failed.get() > 0);
		assertEquals(1, refused.get());
		assertEquals(0, failed.get());
	}
}
