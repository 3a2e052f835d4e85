/*
 * Covers registration from the login page: the user agreement link, the picture code before the
 * SMS code, the PUT to /register with a hashed password, the logged-in state that follows, and the
 * way on to ManageFragment. A second test checks that a five-character password is refused before
 * any request is made. Each test gets its own StandInServer from setUp.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.account.Account.answerPictureCode;
import static com.lanvelix.baizhuang.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.Register;
import com.lanvelix.baizhuang.ui.UserAgreement;
import com.lanvelix.baizhuang.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
    }

    @Test
    public void registeringWithTheSmsCodeLogsTheNewUserIn() {
        LoginActivity login = Shop.start(LoginActivity.class);
        Shop.tap(login.findViewById(R.id.page_next));
        Register screen = (Register) Shop.next(login);
        // The agreement opens from the register page before the form is filled. The register page
        // remains the screen typed into below.
        Shop.tap(screen.findViewById(R.id.go_user_agreement));
        Activity agreement = Shop.next(screen);
        assertTrue(agreement instanceof UserAgreement);
        assertEquals("红口袋用户协议与隐私政策", text(agreement, R.id.message_title_name));

        type(screen, R.id.register_phone, "13800000003");
        Shop.tap(screen.findViewById(R.id.register_getCode));
        answerPictureCode(screen);
        // The SMS request names the register purpose and carries the picture code "abcd" typed by
        // answerPictureCode.
        assertEquals("register", server.requests("/code").get(0).param("type"));
        assertEquals("abcd", server.requests("/code").get(0).param("appVcode"));

        type(screen, R.id.register_code, "1234");
        type(screen, R.id.register_passwold, "secret1");
        Shop.tap(screen.findViewById(R.id.register_btn));
        // Success shows as register_su_box becoming visible. By then the new user's token,
        // tok-10003, is stored, so registering also logs the user in.
        Shop.until(() -> screen.findViewById(R.id.register_su_box).getVisibility() == View.VISIBLE);
        StandInServer.Request register = server.requests("/register").get(0);
        assertEquals("PUT", register.method);
        assertEquals("13800000003", register.param("phoneNum"));
        assertEquals(MD5Util.MD5("secret1"), register.param("password"));
        assertEquals("tok-10003", Shop.prefs("userInfo").getString("token", ""));
        // The page also calls /today/matchuser after registering, and the wait makes sure that
        // call has happened before the next tap.
        Shop.until(() -> !server.requests("/today/matchuser").isEmpty());

        // regist_go starts ManageFragment, read from the screen's started list.
        Shop.tap(screen.findViewById(R.id.regist_go));
        assertEquals(ManageFragment.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortPasswordIsNotSent() {
        Register screen = Shop.start(Register.class);
        type(screen, R.id.register_phone, "13800000003");
        type(screen, R.id.register_code, "1234");
        // Five characters is one fewer than the six the error message names, so the check fails
        // before any request is made.
        type(screen, R.id.register_passwold, "12345");
        Shop.tap(screen.findViewById(R.id.register_btn));
        Shop.settle();
        assertEquals("请输入6-16位密码", text(screen, R.id.err_con));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.log_err_hint).getVisibility());
        assertTrue(server.requests("/register").isEmpty());
        // Neither a request nor a new page follows the refusal.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
