/*
 * Drives the account flows end to end through the app's own screens, against the server whose base
 * address AppHost.server() gives. The flows covered are launch routing from the saved user,
 * registration with profile and daily goal, login, forgot password and skip, baby and shoe product
 * choice, sign-out and the language switch. Each test first sets up server state with the raw HTTP
 * helpers at the bottom. It then types into and clicks views, and waits with AppHost.await for the
 * expected top activity or server change. Finally it checks both the server's JSON answers and the
 * local copy that DataManager keeps.
 */
package com.dravafen.app.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.R;
import com.dravafen.app.activity.baby.DravaFenBabyBindActivity;
import com.dravafen.app.activity.baby.DravaFenBabyChoiceActivity;
import com.dravafen.app.activity.baby.DravaFenBabyInfoActivity;
import com.dravafen.app.activity.shoe.DravaFenShoeMainActivity;
import com.dravafen.app.activity.shoe.DravaFenShoeScanBindActivity;
import com.dravafen.app.model.PreviousUserInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.SPUtil;
import com.dravafen.host.AppHost;
import com.dravafen.host.AppServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs from the launcher, through the app's own screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Shared by every account the helpers create, so login and sign-in checks can reuse it.
     */
    private static final String PASSWORD = "secret1";
    // A zone the device is not in, so the app uploads its own.
    private static final String AWAY_ZONE = "Pacific/Kiritimati";

    /**
     * DataManager is a singleton; setUp calls init on it with the application before any test
     * reads it.
     */
    private final DataManager dm = DataManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Host state is reset before the server and grants are fetched, so nothing a previous test
        // left behind is visible.
        AppHost.reset();
        AppHost.server();
        AppHost.grant();
        DataManager.init(RuntimeEnvironment.getApplication());
        // mCurreentProductType is static and several tests switch it to RunShoe or BabyCare, so it
        // is set back to Clip before each test.
        ProductType.mCurreentProductType = ProductType.Clip;
        // Returning users have seen this version's welcome pages
        DravaFenControl.saveString("appversion", AppUtil.getVersion(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // Closing the host first and then cancelling every queued request leaves no late callback
        // to touch the next test's activities.
        AppHost.close();
        // Answers still on their way would reach the next test's screens.
        DravaFenApplication.INSTANCE.getRequestQueue().cancelAll(request -> true);
    }

    // Splash and routing

    @Test
    public void splashRestoresSavedUserAndOpensItsProductMain() throws Exception {
        String who = "saved@example.com";
        // serverAccount stores a profile in AWAY_ZONE and an 8000-step goal; the later assertions
        // depend on both.
        String token = serverAccount(who);
        new PreviousUserInfo(who, PASSWORD, token).savePref();
        // Together with isBind set to true, this routes the launch to the shoe main screen rather
        // than to choice or bind.
        DravaFenControl.saveBabyInt(who, ProductType.RunShoe);
        SPUtil.put("isBind", "true");
        launcher();
        AppHost.await(() -> AppHost.top() instanceof DravaFenShoeMainActivity);
        assertEquals(ProductType.RunShoe, ProductType.mCurreentProductType);
        assertEquals(who, RequestManager.getInstance().getmAccountReq().getAccount().getEmail());
        assertTrue(dm.getUserInfo(who, ProductType.RunShoe).contains("Ann"));
        // The goal arrives from the server asynchronously after the screen opens, so the test
        // waits before reading it.
        AppHost.await(() -> dm.getTargetString(who, ProductType.RunShoe) != null);
        assertTrue(dm.getTargetString(who, ProductType.RunShoe).contains("8000"));
        // The profile was created in AWAY_ZONE, so an equal zone here proves the app uploaded the
        // device's default zone.
        assertEquals(TimeZone.getDefault().getID(), profile(token).getString("time_zone"));
    }

    @Test
    public void splashSendsAnAccountWithoutProfileToProductChoiceAndAnUnboundUserToBind() throws Exception {
        String fresh = "fresh@example.com";
        // signUp leaves the account with no profile, which routes the launch to the product choice
        // screen.
        new PreviousUserInfo(fresh, PASSWORD, signUp(fresh)).savePref();
        launcher();
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyChoiceActivity);
        // Closed between launches so the second launch starts without the first one's activities.
        AppHost.close();
        String who = "unbound@example.com";
        // This account has a profile but isBind was never set, so with the Clip product from setUp
        // the launch ends on the clip bind screen.
        new PreviousUserInfo(who, PASSWORD, serverAccount(who)).savePref();
        launcher();
        AppHost.await(() -> AppHost.top() instanceof DravaFenClipActivity);
    }

    @Test
    public void splashWithoutUserOrWithBadTokenShowsStart() throws Exception {
        launcher();
        AppHost.await(() -> AppHost.top() instanceof DravaFenStartActivity);
        AppHost.close();
        // A token the server never issued; the launch must fall back to the start screen exactly
        // as it does with no saved user.
        new PreviousUserInfo("gone@example.com", PASSWORD, "0123456789abcdef").savePref();
        launcher();
        AppHost.await(() -> AppHost.top() instanceof DravaFenStartActivity);
    }

    // Register, then the personal profile and the daily goal

    @Test
    public void registerCreatesAccountThenProfileThenGoal() throws Exception {
        String who = "new@example.com";
        Activity reg = registerScreen();
        type(reg, R.id.register_name, who);
        click(reg, R.id.sign_icon_send_cn);
        // The verification code is sent by an asynchronous request, so the test waits until
        // AppServer has recorded one for this identifier.
        AppHost.await(() -> AppServer.code(who) != null);
        type(reg, R.id.register_verification, AppServer.code(who));
        type(reg, R.id.register_password, PASSWORD);
        type(reg, R.id.register_re_password, PASSWORD);
        click(reg, R.id.bt_register);
        AppHost.await(() -> AppHost.top() instanceof DravaFenInformationActivity);
        // Registration saves the user's token locally; valid then asks the server whether it
        // accepts it.
        String token = PreviousUserInfo.restorePref().getAccesstoken();
        assertTrue(valid(token));

        Activity info = AppHost.top();
        click(info, R.id.sign_icon_female_selected);
        click(info, R.id.birthday);
        wheelOk(info);
        // An empty name and a name containing '@', spaces and '!' must each leave the error
        // visible; the screen does not move on.
        for (String refused : new String[] { "", "J@n !!" }) { // the name check shows its error, nothing is sent
            type(info, R.id.username, refused);
            click(info, R.id.sign_icon_next_cn);
            assertEquals(View.VISIBLE, info.findViewById(R.id.info_error).getVisibility());
        }
        type(info, R.id.username, "Ann");
        click(info, R.id.sign_icon_next_cn);
        AppHost.await(() -> AppHost.top() instanceof DravaFenTargetActivity);
        JSONObject profile = profile(token);
        assertEquals("Ann", profile.getString("nick"));
        assertEquals("f", profile.getString("gender"));
        assertTrue(dm.getUserInfo(who, ProductType.Clip).contains("Ann"));

        // Accepting the goal screen unchanged stores its default, which the server then reports as
        // 10000.
        click(AppHost.top(), R.id.sign_icon_next_cn);
        AppHost.await(() -> AppHost.top() instanceof DravaFenClipActivity);
        JSONArray goals = new JSONArray(http("/api/sport/get-goals", token, null));
        assertEquals("10000", goals.getJSONObject(0).getString("goal_value"));
        // The local goal string is written after the screen change, so it is awaited rather than
        // read at once.
        AppHost.await(() -> dm.getTargetString(who, ProductType.Clip) != null);
    }

    @Test
    public void registerRefusesWrongInputAndCreatesNothing() throws Exception {
        serverAccount("taken@example.com");
        Activity reg = registerScreen();
        // The register button starts disabled while the fields are empty.
        assertFalse(reg.findViewById(R.id.bt_register).isEnabled());

        type(reg, R.id.register_name, "ann");
        click(reg, R.id.sign_icon_send_cn);
        // The malformed identifier fails the local check before any request, so the server holds
        // no code for it.
        assertVisible(reg, R.id.register_name_error, R.string.register_name_error);
        assertNull(AppServer.code("ann"));

        type(reg, R.id.register_name, "taken@example.com");
        click(reg, R.id.sign_icon_send_cn);
        // The duplicate-account error comes back from the server, so the test waits for the view
        // to become visible.
        AppHost.await(() -> reg.findViewById(R.id.register_name_error).getVisibility() == View.VISIBLE);
        assertVisible(reg, R.id.register_name_error, R.string.register_name_have);

        String who = "typo@example.com";
        type(reg, R.id.register_name, who);
        click(reg, R.id.sign_icon_send_cn);
        AppHost.await(() -> AppServer.code(who) != null);
        // Picks a six-digit code that always differs from the issued one: if the server sent
        // 000000, 111111 is used.
        String wrong = AppServer.code(who).equals("000000") ? "111111" : "000000";
        type(reg, R.id.register_verification, wrong);
        type(reg, R.id.register_password, PASSWORD);
        type(reg, R.id.register_re_password, PASSWORD + "x");
        click(reg, R.id.bt_register);
        // The mismatched repeat password is caught locally and at once, without a server round
        // trip.
        assertVisible(reg, R.id.register_re_password_error, R.string.register_re_password_error);
        type(reg, R.id.register_re_password, PASSWORD);
        click(reg, R.id.bt_register);
        AppHost.await(() -> reg.findViewById(R.id.register_verification_error).getVisibility() == View.VISIBLE);
        assertVisible(reg, R.id.register_verification_error, R.string.register_verification_error);
        // A sign-in result of 0 shows the wrong code left no account on the server.
        assertEquals(0, new JSONObject(signIn(who, PASSWORD)).getInt("result"));
        assertNull(PreviousUserInfo.restorePref());
    }

    // Log in, skip, forgot password

    @Test
    public void loginRefusesWrongPasswordThenOpensTheAccount() throws Exception {
        String who = "login@example.com";
        serverAccount(who);
        Activity login = loginScreen();
        type(login, R.id.login_username, who);
        // The login button stays disabled until a password has been typed.
        assertFalse(login.findViewById(R.id.bt_login).isEnabled());
        type(login, R.id.login_password, "wrong-password");
        click(login, R.id.bt_login);
        AppHost.await(() -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertVisible(login, R.id.login_error, R.string.login_error);
        // A refused login leaves no saved user behind.
        assertNull(PreviousUserInfo.restorePref());

        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.bt_login);
        AppHost.await(() -> AppHost.top() instanceof DravaFenClipActivity);
        assertTrue(valid(PreviousUserInfo.restorePref().getAccesstoken()));
        // The 8000 comes from the goal serverAccount stored, which the app fetched during login.
        assertTrue(dm.getTargetString(who, ProductType.Clip).contains("8000"));
    }

    @Test
    public void forgotPasswordOpensServerPageAndSkipOpensBind() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.lost_password);
        // follow returns the activity that the click started.
        Activity forgot = AppHost.follow();
        assertTrue(forgot instanceof ForgetPassWordActivity);
        WebView web = forgot.findViewById(R.id.webview);
        assertEquals(AppHost.server() + "/site/forgot-password", shadowOf(web).getLastLoadedUrl());
        // The page is requested with an en-US Accept-Language header under the test's default
        // locale.
        assertEquals("en-US", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        forgot.finish();
        AppHost.follow();

        click(login, R.id.tv_skip_login);
        AppHost.await(() -> AppHost.top() instanceof DravaFenClipActivity);
        // Skipping finishes the login screen, so back navigation does not return to it.
        assertTrue(login.isFinishing());
    }

    // Baby profile and the product type

    @Test
    public void babyProfileIsStoredOnServerAndLocally() throws Exception {
        String who = "parent@example.com";
        String token = signedIn(who);
        // The choice screen is opened directly with an empty intent, skipping the launch routing.
        Activity choice = AppHost.launch(DravaFenBabyChoiceActivity.class, new Intent());
        click(choice, R.id.choicebaby);
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyInfoActivity);
        Activity info = AppHost.top();
        type(info, R.id.username, "Mia");
        click(info, R.id.birthday);
        // Confirms the birthday wheel with whatever date it shows by default.
        wheelOk(info);
        click(info, R.id.sign_icon_next_cn);
        AppHost.await(() -> AppHost.top() instanceof DravaFenBabyBindActivity);
        // Choosing the baby profile switches the app's product type to BabyCare.
        assertEquals(ProductType.BabyCare, ProductType.mCurreentProductType);
        assertEquals("Mia", new JSONObject(http("/api/baby/get-profile", token, null)).getString("nick"));
        assertTrue(dm.getUserInfo(who, ProductType.BabyCare).contains("Mia"));
    }

    @Test
    public void choosingShoeFetchesItsGoalAndOpensShoeBind() throws Exception {
        String who = "runner@example.com";
        signedIn(who);
        Activity choice = AppHost.launch(DravaFenBabyChoiceActivity.class, new Intent());
        click(choice, R.id.choiceshoe);
        AppHost.await(() -> AppHost.top() instanceof DravaFenShoeScanBindActivity);
        assertEquals(ProductType.RunShoe, ProductType.mCurreentProductType);
        // The shoe goal is fetched before the bind screen opens, so it can be read without
        // waiting.
        assertTrue(dm.getTargetString(who, ProductType.RunShoe).contains("8000"));
        // The button is enabled again so the screen still works when the user comes back to it.
        assertTrue(choice.findViewById(R.id.choiceshoe).isEnabled()); // for the way back
    }

    // Sign out and the language switch

    @Test
    public void signOutEndsTokenAndReturnsToStart() throws Exception {
        signOutFrom(ProductType.Clip, DravaFenMainActivity.class);
    }

    @Test
    public void shoeSignOutClearsTheSavedTokenToo() throws Exception {
        signOutFrom(ProductType.RunShoe, DravaFenShoeMainActivity.class);
    }

    /** Signs out from the settings footer of a product's main screen. */
    private void signOutFrom(int productType, Class<? extends Activity> main) throws Exception {
        // Putting the product type's number into the identifier keeps the two sign-out tests'
        // accounts apart.
        String who = "out" + productType + "@example.com";
        String token = serverAccount(who);
        new PreviousUserInfo(who, PASSWORD, token).savePref();
        DravaFenControl.saveBabyInt(who, productType);
        SPUtil.put("isBind", "true");
        launcher();
        AppHost.await(() -> main.isInstance(AppHost.top()));
        Activity shown = AppHost.top();
        click(shown, R.id.imgv_setting);
        // Gives the settings footer 100 ms to appear before its sign-out item is checked.
        AppHost.run(100);
        assertVisible(shown, R.id.dravafen_exit, R.string.setting_sign_out);
        click(shown, R.id.dravafen_exit);
        AppHost.await(() -> AppHost.top() instanceof DravaFenStartActivity);
        // The token is ended on the server by a request that may finish after the start screen
        // shows, so validity is polled.
        AppHost.await(() -> !valid(token));
        // A saved user record remains, but its token has been cleared.
        assertNull(PreviousUserInfo.restorePref().getAccesstoken());
    }

    @Test
    public void languageSwitchChangesTextsAndAccountLanguage() throws Exception {
        String token = signedIn("lang@example.com");
        // Copies the current configuration, then switches its locale to Chinese and hands it to
        // the application as a runtime change.
        Configuration zh = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        zh.locale = Locale.CHINESE;
        RuntimeEnvironment.getApplication().onConfigurationChanged(zh);
        // The app reports the new language to the account as "cn", asynchronously.
        AppHost.await(() -> "cn".equals(profile(token).optString("default_lang")));
        Activity reg = registerScreen();
        type(reg, R.id.register_name, "ann");
        click(reg, R.id.sign_icon_send_cn);
        // The same malformed-identifier check now shows its error from the Chinese resources.
        assertEquals("请输入正确的手机号或邮箱", ((TextView) reg.findViewById(R.id.register_name_error)).getText().toString());
        // The application's own resources follow the change as well: the lan string now resolves
        // to "1".
        assertEquals("1", DravaFenApplication.INSTANCE.getString(R.string.lan));
    }

    // Helpers

    private static void launcher() {
        // Starts the check activity with the main/launcher intent a home screen would use.
        AppHost.launch(DravaFenCheckActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static Activity registerScreen() {
        // Opens the start screen, presses join, and returns the register activity that the click
        // started.
        click(AppHost.launch(DravaFenStartActivity.class, new Intent()), R.id.join);
        return AppHost.follow();
    }

    private static Activity loginScreen() {
        click(AppHost.launch(DravaFenStartActivity.class, new Intent()), R.id.login);
        return AppHost.follow();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener synchronously, so anything done locally is visible on
     * return.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Confirms the wheel picker the screen shows. */
    private static void wheelOk(Activity a) {
        ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("dialog").getView()
                .findViewById(R.id.okBtn).performClick();
    }

    /**
     * Checks both that the view is visible and that it shows exactly the given string resource.
     */
    private static void assertVisible(Activity a, int id, int text) {
        TextView view = a.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(a.getString(text), view.getText().toString());
    }

    /** An account made on the server alone, with no profile yet; returns its token. */
    private static String signUp(String who) throws Exception {
        // The first request makes the server issue a code, which AppServer.code then reads back to
        // validate the sign-up.
        http("/api/site/sign-up?identifier=" + who, null, null);
        return new JSONObject(http("/api/site/sign-up-validate", null, "identifier=" + who + "&password="
                + PASSWORD + "&verification_code=" + AppServer.code(who))).getString("access_token");
    }

    /** An account made on the server alone: profile (in another time zone) and an 8000-step goal. */
    private static String serverAccount(String who) throws Exception {
        // The token from sign-up authorizes the profile and goal requests that follow.
        String token = signUp(who);
        http("/api/user/update-profile", token, "nick=Ann&gender=f&birth_year=1990&birth_month=3&birth_day=7"
                + "&height=165&weight=55&h_unit=cm&w_unit=kg&default_lang=EN&time_zone=" + AWAY_ZONE);
        // This 8000-step daily goal is what the login and splash tests expect to find locally.
        http("/api/sport/add-goal", token, "goal_name=walk&sport_item_id=3&goal_rate=day&goal_value=8000");
        return token;
    }

    /** A server account, logged in through the app's own request. */
    private static String signedIn(String who) throws Exception {
        serverAccount(who);
        // Logging in through the app's own AccountReq leaves that singleton holding the account
        // and its token, as a real login would.
        AccountReq req = RequestManager.getInstance().getmAccountReq();
        req.login(who, PASSWORD);
        // The login answer arrives asynchronously; the test waits until the stored account's email
        // matches.
        AppHost.await(() -> req.getAccount() != null && who.equals(req.getAccount().getEmail()));
        return req.getmAcceessToken();
    }

    private static String signIn(String who, String password) throws Exception {
        return http("/api/site/sign-in", null, "identifier=" + who + "&password=" + password);
    }

    /**
     * A result of 1 means the server accepts the token; any I/O or JSON failure becomes an
     * AssertionError so the method can be used inside await lambdas.
     */
    private static boolean valid(String token) {
        try {
            return new JSONObject(http("/api/site/is-valid-token?access_token=" + token, null, null))
                    .getInt("result") == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Failures are wrapped unchecked so callers can poll the profile from lambdas; the fields sit
     * under user_profile.
     */
    private static JSONObject profile(String token) {
        try {
            return new JSONObject(http("/api/user/get-profile", token, null)).getJSONObject("user_profile");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a GET when form is null and a form-encoded POST otherwise, adding a Bearer header only
     * when a token is given.
     */
    private static String http(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        // Status codes of 400 and above are read from the error stream, so failure bodies come
        // back as text instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
