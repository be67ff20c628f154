/*
 * Shared by the server tests: starts AppServer, points the app's server URL property at it, and
 * signs a new account in through the app's own AccountReq. signIn chains verification, register
 * and login, and waits after each step because each answer arrives asynchronously and is delivered
 * on the main looper. await drives that delivery by idling the Robolectric main looper until its
 * condition holds or a deadline passes.
 */
package com.dravafen.app.server;

import static org.junit.Assert.assertTrue;

import com.dravafen.app.DravaFenJson;
import com.dravafen.host.AppServer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: the stand-in server and an account signed in through the app's own requests. */
public final class ServerSession {

	private ServerSession() {
	}

	public static void startServer() throws Exception {
		// Whatever AppServer.start returns becomes the ServerUrl.PROPERTY system property, which
		// must be set before any test request is made.
		System.setProperty(ServerUrl.PROPERTY, AppServer.start());
	}

	/** Signs up (reading the code the server sent) and logs in; the account then has a uid. */
	public static AccountReq signIn(final String identifier) throws Exception {
		final AccountReq accountReq = RequestManager.getInstance().getmAccountReq();
		// Clearing the token first means the wait after register can only end on the token that
		// this registration issues, not on one left over from an earlier sign-in.
		accountReq.setmAcceessToken(null);
		accountReq.verification(identifier);
		// AppServer.code stays null until the verification request has reached the server.
		await(() -> AppServer.code(identifier) != null);
		accountReq.register(DravaFenJson.getRegisterinfo(AppServer.code(identifier), identifier, "secret"),
				identifier, "secret");
		await(() -> accountReq.getmAcceessToken() != null);
		accountReq.login(identifier, "secret");
		await(() -> accountReq.getAccount() != null);
		return accountReq;
	}

	/** Lets Volley's answers reach the main thread until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// A 30 second deadline; once it has passed, the assertion fails the test with "timed out"
		// instead of looping forever.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			// The short sleep gives background network threads time to post their answers before
			// the looper is idled again.
			Thread.sleep(10);
		}
	}
}
