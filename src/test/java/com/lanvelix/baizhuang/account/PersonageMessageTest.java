/*
 * Robolectric tests of the personal-data screen and the nickname screen, run against a
 * StandInServer. Each test logs in during setUp and opens PersonageMessage through open(). It then
 * taps the screen's boxes and checks three things: the requests the server recorded, the labels on
 * screen, and the user JSON kept in the "userInfo" preferences. The nickname test runs two
 * activities by hand. The intent PersonageMessage starts for a result is handed to ChangeNickname,
 * and that screen's result is passed back with receiveResult.
 */
package com.lanvelix.baizhuang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ChangeNickname;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.PersonageMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Personal data (ui/PersonageMessage, ui/ChangeNickname), and the avatar upload through Qiniu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonageMessageTest {
    /**
     * Replaced in setUp for every test; calls to server.fail or server.answer must come before the
     * request they are meant to change.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.login();
    }

    /**
     * Starts the screen, then waits for its /qiniu/uploadtoken request and settles. Taps and
     * assertions in a test therefore run only after that first request has gone out.
     */
    private PersonageMessage open() {
        PersonageMessage screen = Shop.start(PersonageMessage.class);
        Shop.until(() -> !server.requests("/qiniu/uploadtoken").isEmpty());
        Shop.settle();
        return screen;
    }

    @Test
    public void avatarUploadsThroughQiniuThenPortraitGetsItsUrl() throws Exception {
        // Granted before the screen opens, since this test expects the head box to start a pick
        // intent rather than do anything else.
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonageMessage screen = open();

        Shop.tap(screen.findViewById(R.id.head_box));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the chosen image back to the screen as a RESULT_OK answer to that same pick
        // intent, which is what sets off the upload.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Shop.picked("avatar.jpg"));

        Shop.until(() -> !server.requests("/user/portrait").isEmpty());
        // Exactly one file reaches the server's upload store; its key is the hash read on the next
        // line.
        assertEquals(1, server.uploaded().size());
        String hash = server.uploaded().keySet().iterator().next();
        // The portrait URL is the host prefix in the assertion followed directly by the upload
        // key, with nothing between them.
        assertEquals("http://img.cdn.example/" + hash, server.requests("/user/portrait").get(0).param("image"));
        Shop.until(() -> Shop.prefs("userInfo").getString("user", "").contains("portrait-10001"));
    }

    @Test
    public void showsTheStoredProfileAndChangesGenderAndBirthday() throws Exception {
        PersonageMessage screen = open();
        TextView sex = screen.findViewById(R.id.sex_show);
        TextView birthday = screen.findViewById(R.id.birthday);
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.message_username)).getText().toString());
        assertEquals("Shopper", ((TextView) screen.findViewById(R.id.message_nickname)).getText().toString());
        // The stored gender is shown as the first label; after the women choice below, gender "0"
        // is sent and the second label appears.
        assertEquals("男", sex.getText().toString());
        assertEquals("1990-01-01", birthday.getText().toString());

        Shop.tap(screen.findViewById(R.id.sex_box));
        View picker = screen.findViewById(R.id.select_sex_bx);
        assertTrue(picker.isShown());
        Shop.tap(screen.findViewById(R.id.women));
        Shop.until(() -> !picker.isShown());
        assertEquals("0", server.requests("/user/gender").get(0).param("gender"));
        assertEquals("女", sex.getText().toString());
        // The stored user JSON is updated as well, so a reopened screen would show the new gender.
        assertEquals(0, new JSONObject(Shop.prefs("userInfo").getString("user", "")).getInt("gender"));

        Shop.tap(screen.findViewById(R.id.birthday_box));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(1991, 2, 7);
        Shop.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits for the label, because the birthday is only shown once the change has gone
        // through.
        Shop.until(() -> birthday.getText().toString().equals("1991-3-7"));
        assertEquals("1991-3-7", server.requests("/user/birthday").get(0).param("birthday"));
    }

    @Test
    public void aGenderChangeThatFailsIsReportedAndTheStoredGenderShowsAgain() {
        // Every /user/gender request fails from here on, so the women choice below cannot be
        // saved.
        server.fail("/user/gender");
        PersonageMessage screen = open();
        Shop.tap(screen.findViewById(R.id.sex_box));
        Shop.tap(screen.findViewById(R.id.women));
        Shop.until(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the picker is closed and the label falls back to the stored gender,
        // not the choice that failed.
        assertFalse(screen.findViewById(R.id.select_sex_bx).isShown());
        assertEquals("男", ((TextView) screen.findViewById(R.id.sex_show)).getText().toString());
        // The screen still takes taps after the failure: the birthday dialog opens.
        Shop.tap(screen.findViewById(R.id.birthday_box));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nicknameChangedOnItsScreenComesBackToTheProfile() {
        PersonageMessage screen = open();
        Shop.tap(screen.findViewById(R.id.nickname_box));
        // The intent PersonageMessage started for a result; it is reused both to start
        // ChangeNickname and to return its answer.
        Intent forward = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChangeNickname change = Shop.start(ChangeNickname.class, forward);
        EditText input = change.findViewById(R.id.nickname_input);
        // ChangeNickname is started with the forwarded intent, and its input begins with the
        // current nickname.
        assertEquals("Shopper", input.getText().toString());

        input.setText("NewName");
        Shop.tap(change.findViewById(R.id.change_nickname_save_btn));
        Shop.until(change::isFinishing);
        assertEquals("NewName", server.requests("/user/nickname").get(0).param("nickname"));
        // The token sent is the one stored by Shop.login.
        assertEquals("tok-10001", server.requests("/user/nickname").get(0).param("token"));

        // Robolectric does not deliver results between activities on its own, so the result code
        // and intent that ChangeNickname set are passed back by hand.
        shadowOf(screen).receiveResult(forward, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("NewName", ((TextView) screen.findViewById(R.id.message_nickname)).getText().toString());
    }

    @Test
    public void emptyNicknameIsNotSent() {
        // Started without an intent, because only the save button's check on empty input is tested
        // here.
        ChangeNickname change = Shop.start(ChangeNickname.class);
        ((EditText) change.findViewById(R.id.nickname_input)).setText("");
        Shop.tap(change.findViewById(R.id.change_nickname_save_btn));
        // Settles before checking, so any request the tap had queued would already be recorded.
        Shop.settle();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/user/nickname").isEmpty());
        assertFalse(change.isFinishing());
    }

    @Test
    public void openedLoggedOutItSendsToLoginAndOpensAgainAfterIt() {
        Account.opensAgainAfterLogin(PersonageMessage.class);
    }

    @Test
    public void anExpiredSessionClearsTheUserAndOffersTheLogin() {
        // A result of 400 is handled as an expired login rather than as a failed request.
        server.answer("/user/gender", "{\"result\":400}");
        PersonageMessage screen = open();
        Shop.tap(screen.findViewById(R.id.sex_box));
        Shop.tap(screen.findViewById(R.id.women));
        // The default "x" tells an emptied user apart from a missing key; the wait ends only once
        // the stored user is empty.
        Shop.until(() -> Shop.prefs("userInfo").getString("user", "x").isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Shop.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Shop.pass(0);
        // The dialog's positive button leads to LoginActivity, started from this screen.
        assertTrue(Shop.started(screen, LoginActivity.class) != null);
    }
}
