/*
 * Checks the phone binding that follows a QQ login whose user has no phone number. afterQqLogin
 * taps the QQ button on a login page, waits until the page starts another screen, and opens that
 * screen as BindPhone. Two forms are covered: binding to an existing account (the have_ views, a
 * code request of type bind, then /user/bind1) and binding with a new password (the no_ views and
 * /user/bind2). Each test then checks the request the server recorded and what was stored in the
 * userInfo preferences.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.account.Account.answerPictureCode;
import static com.lanvelix.baizhuang.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.BindPhone;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        // Every test starts from UserTab.qqLoggedOut(), so the QQ button is the way in.
        UserTab.qqLoggedOut();
    }

    /** A QQ login from the login page; the stand-in's QQ user has no phone, so BindPhone opens. */
    private static BindPhone afterQqLogin(LoginActivity login) {
        Shop.tap(login.findViewById(R.id.QQ));
        // The QQ login finishes asynchronously, so the wait holds until the login page has started
        // the next screen.
        Shop.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (BindPhone) Shop.next(login);
    }

    @Test
    public void anExistingAccountIsBoundAndTheAppOpensThePageAskedFor() throws Exception {
        // The login page is opened from the collect entry, which is why MyCollect is the page
        // started after binding.
        BindPhone screen = afterQqLogin(UserTab.loginFrom(R.id.toCollect));
        type(screen, R.id.have_phone_num, "13800000002");
        Shop.tap(screen.findViewById(R.id.have_get_code));
        // The code button first asks for the picture code. Once that is answered, the code request
        // goes out and the button turns into a countdown.
        answerPictureCode(screen);
        assertEquals("bind", server.requests("/code").get(0).param("type"));
        assertTrue(text(screen, R.id.have_get_code).endsWith("s后重新获取"));

        type(screen, R.id.bind_have_code, "1234");
        Shop.tap(screen.findViewById(R.id.have_submit));
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StandInServer.Request bind = server.requests("/user/bind1").get(0);
        assertEquals("10002", bind.param("userId"));
        assertEquals("13800000002", bind.param("phoneNum"));
        assertEquals("1234", bind.param("code"));
        // A successful bind stores the new token and a user whose phoneNumber is the number just
        // bound.
        assertEquals("tok-10002", Shop.prefs("userInfo").getString("token", ""));
        assertEquals("13800000002", new JSONObject(Shop.prefs("userInfo").getString("user", "")).getString("phoneNumber"));
        assertEquals(MyCollect.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBindingThatFailsOnTheServerIsReported() throws Exception {
        // With bind2 failing, the screen shows the network-failure toast and leaves the stored
        // user empty.
        server.fail("/user/bind2");
        BindPhone screen = afterQqLogin(Shop.start(LoginActivity.class));
        // Switches to the no-account form, which hides the existing-account form.
        Shop.tap(screen.findViewById(R.id.no_account));
        type(screen, R.id.no_phone_num, "13800000004");
        type(screen, R.id.bind_no_code, "1234");
        type(screen, R.id.bind_no_pwd, "secret4");
        Shop.tap(screen.findViewById(R.id.no_submit));
        Shop.until(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Shop.prefs("userInfo").getString("user", ""));
    }

    @Test
    public void withoutAnAccountThePhoneIsBoundWithANewPassword() throws Exception {
        BindPhone screen = afterQqLogin(Shop.start(LoginActivity.class));
        Shop.tap(screen.findViewById(R.id.no_account));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bind_phone_no).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bind_phone_have).getVisibility());
        type(screen, R.id.no_phone_num, "13800000004");
        type(screen, R.id.bind_no_code, "1234");
        type(screen, R.id.bind_no_pwd, "secret4");
        Shop.tap(screen.findViewById(R.id.no_submit));
        Shop.until(() -> !Shop.prefs("userInfo").getString("user", "").isEmpty());
        StandInServer.Request bind = server.requests("/user/bind2").get(0);
        assertEquals("10002", bind.param("userId"));
        // The password is sent as its MD5 hash, not as typed.
        assertEquals(MD5Util.MD5("secret4"), bind.param("password"));
        assertEquals("13800000004", new JSONObject(Shop.prefs("userInfo").getString("user", "")).getString("phoneNumber"));
        // After the bind, the app goes on to request /today/matchuser.
        Shop.until(() -> !server.requests("/today/matchuser").isEmpty());
    }
}
