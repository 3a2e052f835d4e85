/*
 * Drives the real-name verification screens against the StandInServer with a logged-in user. It
 * covers the entry list (setting a default, deleting), a new entry whose two ID card photos are
 * picked, cropped and uploaded before the form is sent, an edit that keeps the entry's own photos,
 * and a form whose card number is refused. setUp logs in and sets isFromPersonMessage in
 * turnMessage before each test. Uploads are counted through server.uploaded(), and each request is
 * read back from server.requests by path and index.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.RealNameImgExp;
import com.lanvelix.baizhuang.ui.RealNameList;
import com.lanvelix.baizhuang.ui.RealNameTestify;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Real-name verification (ui/RealNameList, ui/RealNameTestify, ui/RealNameImgExp); ID card photos go through Qiniu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RealNameTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.login();
        Shop.prefs("turnMessage").edit().putBoolean("isFromPersonMessage", true).commit();
    }

    /**
     * The server's /user/auth answer holds two entries. Waiting for both rows means the list is
     * filled before any row is read.
     */
    private static ListView loaded(RealNameList screen) {
        return Account.loaded(screen.findViewById(R.id.real_name_listView), 2);
    }

    /** Picks a photo for one side of the card from the gallery and lets the crop hand it back. */
    private void addPhoto(RealNameTestify form, int addId, String name) throws Exception {
        // addId is the add button of one card side, and tapping it shows the choice of photo
        // source in selCardImgWay.
        Shop.tap(form.findViewById(addId));
        assertTrue(form.findViewById(R.id.selCardImgWay).isShown());
        // This choice starts a gallery pick (ACTION_PICK), which is asserted next.
        Shop.tap(form.findViewById(R.id.card_take_img));
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Shop.picked supplies the result intent for a file of that name. Receiving it makes the
        // form start a crop.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Shop.picked(name));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop reads from one Uri and writes to another. With no crop app to run, the test
        // copies the picked image itself to the output's last path segment under external storage,
        // where the form then reads it.
        assertNotEquals(crop.getData(), out);
        try (InputStream in = form.getContentResolver().openInputStream(crop.getData())) {
            Files.copy(in, new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The count is taken before the crop result, so the wait below ends on this photo's upload
        // and not on an earlier side's.
        int before = server.uploaded().size();
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Shop.until(() -> server.uploaded().size() == before + 1);
    }

    @Test
    public void listSetsTheDefaultAndDeletesAnEntry() {
        RealNameList screen = Shop.start(RealNameList.class);
        ListView list = loaded(screen);
        View second = Shop.row(list, 1);
        assertEquals("Li Lei", text(second, R.id.real_name_text));
        assertEquals("330106199202023456", text(second, R.id.card_num_text));

        Shop.tap(second.findViewById(R.id.real_name_default_box));
        // The wait ends when row 1's default label takes this text colour, which follows the
        // answer to the default change.
        Shop.until(() -> ((TextView) Shop.row(list, 1).findViewById(R.id.real_name_default_text)).getCurrentTextColor() == 0xffe31436);
        // Index 1 is used because index 0 is the request that loaded the list. The default change
        // is a POST carrying the entry's id, 6.
        assertEquals("POST", server.requests("/user/auth").get(1).method);
        assertEquals("6", server.requests("/user/auth").get(1).param("id"));
        // Setting a default keeps the list open.
        assertFalse(screen.isFinishing());

        Shop.tap(Shop.row(list, 1).findViewById(R.id.real_name_clear_box));
        // Deleting first asks for confirmation in delete_name_alert. Only ensure_clear_address
        // sends the DELETE, which is the third /user/auth request.
        assertTrue(screen.findViewById(R.id.delete_name_alert).isShown());
        Shop.tap(screen.findViewById(R.id.ensure_clear_address));
        Shop.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("DELETE", server.requests("/user/auth").get(2).method);
        assertEquals("6", server.requests("/user/auth").get(2).param("id"));
    }

    @Test
    public void newEntryUploadsBothCardPhotosThenSubmits() throws Exception {
        // The permission is granted up front, so the photo flow runs without a permission dialog
        // in between.
        Shop.grant(Manifest.permission.CAMERA);
        // The list is built with a controller rather than Shop.start, so it can be paused and
        // resumed at the end, which makes it load again.
        ActivityController<RealNameList> list = Robolectric.buildActivity(RealNameList.class).setup();
        loaded(list.get());
        Shop.tap(list.get().findViewById(R.id.add_new_realname_btn));
        RealNameTestify form = (RealNameTestify) Shop.next(list.get());
        // The form asks for a Qiniu upload token when it opens. Photos are added only after that
        // answer, so the uploads have their token.
        Shop.until(() -> !server.requests("/qiniu/uploadtoken").isEmpty());
        Shop.settle();

        addPhoto(form, R.id.addCardImg1, "front.jpg");
        Shop.until(() -> form.findViewById(R.id.idCardImgClose1).isShown());
        addPhoto(form, R.id.addCardImg2, "back.jpg");
        Shop.until(() -> form.findViewById(R.id.idCardImgClose2).isShown());
        // Once a side has its photo, its add button is gone and its close button shows.
        assertEquals(View.GONE, form.findViewById(R.id.addCardImg1).getVisibility());

        ((EditText) form.findViewById(R.id.get_real_name)).setText("Han Meimei");
        ((EditText) form.findViewById(R.id.get_id_card_num)).setText("44030119950505123X");
        Shop.tap(form.findViewById(R.id.finish_submit_btn));
        Shop.until(form::isFinishing);

        StandInServer.Request put = server.requests("/user/auth").get(1);
        assertEquals("PUT", put.method);
        // The name goes out with its space removed: "Han Meimei" is sent as "HanMeimei".
        assertEquals("HanMeimei", put.param("realname"));
        assertEquals("44030119950505123X", put.param("idcard"));
        assertEquals("10001", put.param("userId"));
        // Each image field is the CDN prefix followed by the key the photo was uploaded under. The
        // two checks below strip the prefix and find each key among the uploads.
        assertTrue(put.param("img1").startsWith("http://img.cdn.example/"));
        assertTrue(put.param("img2").startsWith("http://img.cdn.example/"));
        assertTrue(server.uploaded().containsKey(put.param("img1").substring("http://img.cdn.example/".length())));
        assertTrue(server.uploaded().containsKey(put.param("img2").substring("http://img.cdn.example/".length())));
        // The form finishes with result code 4 for the list.
        assertEquals(4, shadowOf(form).getResultCode());

        // Pausing and resuming makes the list fetch /user/auth again, the third request. After
        // that, isAddNewName in userInfo reads false.
        list.pause().resume();
        Shop.until(() -> server.requests("/user/auth").size() == 3);
        Shop.settle();
        assertFalse(Shop.prefs("userInfo").getBoolean("isAddNewName", true));
    }

    @Test
    public void editSendsTheEntryIdWithItsPhotos() {
        RealNameList screen = Shop.start(RealNameList.class);
        // Row 0 is the entry with id 5. Its edit button opens the form filled from that entry.
        Shop.tap(Shop.row(loaded(screen), 0).findViewById(R.id.real_name_edit_box));
        RealNameTestify form = (RealNameTestify) Shop.next(screen);
        EditText name = form.findViewById(R.id.get_real_name);
        assertEquals("Shopper", name.getText().toString());
        // In edit mode the name shows but is disabled. The entry's existing photos count as added,
        // so the back side's close button is shown.
        assertFalse(name.isEnabled());
        assertTrue(form.findViewById(R.id.idCardImgClose2).isShown());

        // Submitting without new photos sends the entry's stored image URLs unchanged, as a POST
        // with id 5 to /v1.5/user/auth.
        Shop.tap(form.findViewById(R.id.finish_submit_btn));
        Shop.until(form::isFinishing);
        StandInServer.Request post = server.requests("/v1.5/user/auth").get(0);
        assertEquals("POST", post.method);
        assertEquals("5", post.param("id"));
        assertEquals("http://127.0.0.1:8765/img/idcard-5-front.png", post.param("img1"));
        assertEquals("http://127.0.0.1:8765/img/idcard-5-back.png", post.param("img2"));
    }

    @Test
    public void aBadCardNumberIsNotSentAndThePhotoExampleOpens() {
        // An empty info_data extra opens the form directly, without going through the list.
        RealNameTestify form = Shop.start(RealNameTestify.class,
                new Intent(RuntimeEnvironment.getApplication(), RealNameTestify.class).putExtra("info_data", ""));
        ((EditText) form.findViewById(R.id.get_real_name)).setText("Han");
        ((EditText) form.findViewById(R.id.get_id_card_num)).setText("44030119951305123X");
        // This number differs from the one accepted in the new-entry test only in the two digits
        // after the year. The form rejects it with this toast.
        Shop.tap(form.findViewById(R.id.finish_submit_btn));
        assertEquals("身份证号码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());

        Shop.tap(form.findViewById(R.id.idcard_img_exp));
        // Account.next fails with a message if the form started no RealNameImgExp.
        RealNameImgExp example = (RealNameImgExp) Account.next(form, RealNameImgExp.class);
        // The example page's title is looked up in the window's decor view.
        assertEquals("身份证照片示例", text(example.getWindow().getDecorView(), R.id.message_title_name));
        // The activity is settled before the empty check, so a request sent late would still be
        // seen.
        Shop.settle();
        assertTrue(server.requests("/user/auth").isEmpty());
    }
}
