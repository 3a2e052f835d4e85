/*
 * Robolectric tests of the settings list and the push switch screen. Each test logs in, then
 * starts SetList or MessagePush and checks what it shows. Clearing the cache and logging out share
 * one alert box: the same text view, confirm button and cancel button. The log-out test also
 * checks the device-detach request sent to the server and the emptied "userInfo" preferences.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.MessagePush;
import com.lanvelix.baizhuang.ui.SetList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** Settings: clear cache, push switch, about, log out (ui/SetList, ui/MessagePush). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.login();
    }

    @Test
    public void clearCacheEmptiesTheCacheAndShowsWhatIsLeft() throws Exception {
        // Writes 2048 bytes into the app's cache directory before the screen starts, so the size
        // shown at start counts them: 2048 / 1024 gives "2.00KB".
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picasso-cache/pic.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SetList screen = Shop.start(SetList.class);
        assertEquals("2.00KB", text(screen, R.id.cache_text));

        Shop.tap(screen.findViewById(R.id.clear_cache_box));
        assertTrue(screen.findViewById(R.id.clear_cache_alert).isShown());
        assertEquals("清除后，图片等多媒体信息需要重新再次查看，确定清除？", text(screen, R.id.alert_box_text));
        Shop.tap(screen.findViewById(R.id.ensure_clear_cache));
        assertFalse(cached.exists());
        // An empty cache uses a different format, "0K", with no decimals.
        assertEquals("0K", text(screen, R.id.cache_text));
        assertFalse(screen.findViewById(R.id.clear_cache_alert).isShown());
    }

    @Test
    public void pushSwitchTurnsOffAndOn() {
        SetList screen = Shop.start(SetList.class);
        assertEquals("v1.0", text(screen, R.id.set_version_name));
        Shop.tap(screen.findViewById(R.id.set_to_messagePush));
        MessagePush push = (MessagePush) Shop.next(screen);
        ImageView toggle = push.findViewById(R.id.message_push_toggle_btn);
        // getCreatedFromResId tells which drawable the toggle shows; each tap switches between the
        // two drawables, starting from swich_on.
        assertEquals(R.drawable.swich_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        Shop.tap(toggle);
        assertEquals(R.drawable.swich_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        Shop.tap(toggle);
        assertEquals(R.drawable.swich_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logOutDetachesTheDeviceAndForgetsTheUser() {
        SetList screen = Shop.start(SetList.class);
        Shop.tap(screen.findViewById(R.id.logOut));
        assertEquals("确定要退出登录状态吗？", text(screen, R.id.alert_box_text));
        // Cancelling through the shared cancel button leaves the user stored, and no detach
        // request is sent.
        Shop.tap(screen.findViewById(R.id.cancel_clear_cache));
        Shop.settle();
        assertTrue(server.requests("/jpush/device").isEmpty());
        assertFalse(Shop.prefs("userInfo").getString("user", "").isEmpty());

        Shop.tap(screen.findViewById(R.id.logOut));
        Shop.tap(screen.findViewById(R.id.ensure_clear_cache));
        // Log-out writes empty strings rather than removing the keys; the null defaults would show
        // a removal.
        assertEquals("", Shop.prefs("userInfo").getString("user", null));
        assertEquals("", Shop.prefs("userInfo").getString("token", null));
        assertTrue(screen.isFinishing());
        // The detach request arrives only after the screen has begun finishing, so the test waits
        // for it. It carries an empty userId, because the user is already cleared.
        Shop.until(() -> !server.requests("/jpush/device").isEmpty());
        StandInServer.Request detach = server.requests("/jpush/device").get(0);
        assertEquals("", detach.param("userId"));
        assertEquals("Android", detach.param("deviceType"));
    }

    @Test
    public void logOutIsHiddenWithoutAUser() {
        // An empty stored user counts as logged out, and the log-out row is then removed from the
        // layout altogether.
        Shop.prefs("userInfo").edit().putString("user", "").commit();
        SetList screen = Shop.start(SetList.class);
        assertEquals(View.GONE, screen.findViewById(R.id.logOut).getVisibility());
    }
}
