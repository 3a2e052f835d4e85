/*
 * Covers the ways into an account from the login pages: password login, SMS login after the
 * picture code, QQ login that ends at phone binding, and WeChat login up to the backend's token
 * call. Each case is checked by the requests the StandInServer recorded and by the preferences and
 * next activity the page leaves behind. A last test checks the empty-password path and the
 * backend-error path of the password form. setUp gives every test a new server and ends any QQ
 * session an earlier test left in the JVM.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static com.lanvelix.baizhuang.account.Account.answerPictureCode;
import static com.lanvelix.baizhuang.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.BindPhone;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LoginCommon;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.OrderList;
import com.lanvelix.baizhuang.utils.MD5Util;
import com.lanvelix.baizhuang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        // Without this, the QQ test could find a still-valid session and skip the /login2 request
        // it asserts on.
        UserTab.qqLoggedOut();
    }

    @Test
    public void passwordLoginStoresTheUserAndOpensThePageAskedFor() throws Exception {
        // Entering through the toCollect entry makes MyCollect the page expected after login, as
        // the last checks assert.
        LoginActivity quick = UserTab.loginFrom(R.id.toCollect);
        Shop.tap(quick.findViewById(R.id.go_common_login));
        LoginCommon screen = (LoginCommon) Shop.next(quick);
        type(screen, R.id.log_common_phone, "13800000001");
        type(screen, R.id.log_common_pwd, "secret1");
        Shop.tap(screen.findViewById(R.id.common_login_btn));
        // The login completes asynchronously, and the next activity being queued marks its end.
        // The request and the preferences are read only after that.
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        StandInServer.Request login = server.requests("/login").get(0);
        assertEquals("13800000001", login.param("phoneNum"));
        assertEquals(MD5Util.MD5("secret1"), login.param("password"));
        // The token and the user JSON from the /login answer land in the userInfo preferences.
        // Both carry the same user number, 10001.
        assertEquals("tok-10001", Shop.prefs("userInfo").getString("token", ""));
        assertEquals(10001, new JSONObject(Shop.prefs("userInfo").getString("user", "")).getInt("id"));
        assertEquals(MyCollect.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After starting MyCollect, the login page finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void smsLoginAsksForThePictureCodeThenSendsTheSmsThenLogsIn() {
        // Entering through user_daifukuan leads, after login, to OrderList with orderTypeIndex
        // "1", as asserted below.
        LoginActivity screen = UserTab.loginFrom(R.id.user_daifukuan);
        type(screen, R.id.log_phone, "13800000001");
        Shop.tap(screen.findViewById(R.id.get_code));
        answerPictureCode(screen);
        StandInServer.Request sms = server.requests("/code").get(0);
        // The picture code typed by answerPictureCode, a b c d, goes along with the SMS request as
        // appVcode "abcd".
        assertEquals("abcd", sms.param("appVcode"));
        assertEquals("login", sms.param("type"));
        // Once the SMS is asked for, the button text turns into a countdown. Only its fixed ending
        // is checked.
        assertTrue(text(screen, R.id.get_code).endsWith("s后重新获取"));

        type(screen, R.id.log_code, "1234");
        Shop.tap(screen.findViewById(R.id.login_btn));
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // SMS login goes to /login3, not to the password path /login.
        assertEquals("1234", server.requests("/login3").get(0).param("code"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderList.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("orderTypeIndex"));
        // This flow also stores the user's id as its own userId string preference.
        assertEquals("10001", Shop.prefs("userInfo").getString("userId", ""));
    }

    @Test
    public void qqLoginSendsTheQqIdentityAndAsksForAPhone() throws Exception {
        LoginActivity screen = Shop.start(LoginActivity.class);
        Shop.tap(screen.findViewById(R.id.QQ));
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // Tapping QQ is enough here. The identity fields asserted below are what reach /login2 in
        // this setup, with type "qq".
        StandInServer.Request qq = server.requests("/login2").get(0);
        assertEquals("qq", qq.param("type"));
        assertEquals("00000000000000000000000000000001", qq.param("openid"));
        assertEquals("QQ用户", qq.param("nickname"));
        assertEquals("1", qq.param("gender"));
        // The answer leads to BindPhone. The returned user (id 10002) goes to qqInfo, while
        // userInfo's user stays empty.
        assertEquals(BindPhone.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10002, new JSONObject(Shop.prefs("qqInfo").getString("user", "")).getInt("id"));
        assertEquals("", Shop.prefs("userInfo").getString("user", ""));
    }

    @Test
    public void weChatLoginTakesTheAuthCodeToTheBackendAndStopsAtWeChatsOwnServer() {
        LoginActivity screen = Shop.start(LoginActivity.class);
        Shop.tap(screen.findViewById(R.id.weixin));
        // With no WeChat client present, the button only shows this message and reveals the error
        // hint.
        assertEquals("未安装微信客户端，请先下载", text(screen, R.id.err_con));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.log_err_hint).getVisibility());

        // With WeChat installed the button stores the state of its SendAuth.Req here; WeChat then
        // answers WXEntryActivity through the SDK's channel, as built below.
        LoginActivity.uuid = "wx-state-1";
        // A successful response (errCode 0) whose state equals the uuid set just above, so it
        // matches the request the button would have sent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";
        resp.state = "wx-state-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns true once it has started the target activity. That start is taken from the
        // application's started list and launched as WXEntryActivity.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Shop.start(WXEntryActivity.class, answer);

        // until waits for the token call to be recorded. settle then lets the page finish handling
        // the answer before the checks.
        Shop.until(() -> !server.requests("/weixin/token").isEmpty());
        Shop.settle();
        assertEquals("wx-code-1", server.requests("/weixin/token").get(0).param("code"));
        // The next step asks api.weixin.qq.com for the profile; that host is not reachable here.
        assertTrue(server.requests("/login2").isEmpty());
        assertEquals("", Shop.prefs("userInfo").getString("user", ""));
        // uuid is static, so it is cleared for the tests that follow in the same JVM.
        LoginActivity.uuid = null;
    }

    @Test
    public void anEmptyPasswordIsNotSentAndAFailedLoginShowsTheBackendsMessage() {
        LoginCommon screen = Shop.start(LoginCommon.class);
        // The error hint starts hidden, so the VISIBLE check below proves that the empty password
        // is what showed it.
        assertEquals(View.GONE, screen.findViewById(R.id.log_err_hint).getVisibility());
        type(screen, R.id.log_common_phone, "13800000001");
        Shop.tap(screen.findViewById(R.id.common_login_btn));
        // This is checked right after the tap with no wait: the empty-password case is decided on
        // the spot, before any request.
        assertEquals("请输入密码", text(screen, R.id.err_con));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.log_err_hint).getVisibility());

        // From here on the server answers /login with result 1 and a message, and the page shows
        // that message as it stands.
        server.answer("/login", "{\"result\":1,\"msg\":\"密码错误\"}");
        type(screen, R.id.log_common_pwd, "wrong1");
        Shop.tap(screen.findViewById(R.id.common_login_btn));
        Shop.until(() -> text(screen, R.id.err_con).equals("密码错误"));
        // There is exactly one /login call, because the first tap, with the empty password, sent
        // none.
        assertEquals(1, server.requests("/login").size());
        assertEquals("", Shop.prefs("userInfo").getString("user", ""));
        // A failed login neither stores a user nor opens another page.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
