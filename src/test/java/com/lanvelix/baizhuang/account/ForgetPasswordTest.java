/*
 * Drives the password-reset screen against the StandInServer. One test goes from the login page
 * through the picture code, the SMS code request and the reset request to the success page, which
 * later opens the login page. The other checks that two differing passwords stop the form before
 * any request is sent. Each test gets a fresh server from setUp, and the assertions read back the
 * requests that server recorded.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.account.Account.answerPictureCode;
import static com.lanvelix.baizhuang.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ForgetPassword;
import com.lanvelix.baizhuang.ui.Forget_success;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LoginCommon;
import com.lanvelix.baizhuang.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
    }

    /**
     * Fills every field the reset form sends. The phone and code are the values the first test
     * expects the server to receive, so only the two passwords vary between tests.
     */
    private static void fill(Activity screen, String password, String repeat) {
        type(screen, R.id.forget_phone, "13800000001");
        type(screen, R.id.forget_code, "1234");
        type(screen, R.id.newPassword, password);
        type(screen, R.id.repeatPassword, repeat);
    }

    @Test
    public void aNewPasswordIsSetAndTheAppReturnsToLogin() {
        LoginCommon login = Shop.start(LoginCommon.class);
        Shop.tap(login.findViewById(R.id.find_pwd));
        ForgetPassword screen = (ForgetPassword) Shop.next(login);
        type(screen, R.id.forget_phone, "13800000001");
        Shop.tap(screen.findViewById(R.id.forget_getCode));
        answerPictureCode(screen);
        assertEquals("resetpw", server.requests("/code").get(0).param("type"));

        fill(screen, "secret2", "secret2");
        Shop.tap(screen.findViewById(R.id.forget_btn));
        // The reset request completes asynchronously, and the next activity being queued marks its
        // end. The recorded /resetpwd call is read only after that.
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StandInServer.Request reset = server.requests("/resetpwd").get(0);
        assertEquals("13800000001", reset.param("phoneNum"));
        assertEquals("1234", reset.param("code"));
        // The password goes out as MD5Util's hash of the typed text, not as the text itself.
        assertEquals(MD5Util.MD5("secret2"), reset.param("password"));

        Activity success = Shop.next(screen);
        assertTrue(success instanceof Forget_success);
        // After one second the countdown text has changed. Only its fixed ending is checked, so
        // the exact number of seconds shown does not matter.
        Shop.pass(1000);
        assertTrue(text(success, R.id.password_success_time).endsWith("s后将自动跳转到登录页面"));
        // Five more seconds, six in all, let the countdown run out and open LoginActivity. The
        // page also stores UserFragment under whichClass in afterLogin and finishes itself.
        Shop.pass(5000);
        assertTrue(Shop.next(success) instanceof LoginActivity);
        assertEquals("UserFragment", Shop.prefs("afterLogin").getString("whichClass", ""));
        assertTrue(success.isFinishing());
    }

    @Test
    public void differingPasswordsAreNotSent() {
        ForgetPassword screen = Shop.start(ForgetPassword.class);
        fill(screen, "secret2", "secret3");
        Shop.tap(screen.findViewById(R.id.forget_btn));
        // settle runs pending work, so that a request, had one been sent, would already show in
        // the server's record before the empty check.
        Shop.settle();
        assertEquals("两次密码输入不一致", text(screen, R.id.err_con));
        assertTrue(server.requests("/resetpwd").isEmpty());
    }
}
