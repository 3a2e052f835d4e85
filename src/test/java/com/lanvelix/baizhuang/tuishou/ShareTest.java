/*
 * Tests a logged-in user's sharing screens against the server from Shop.loggedIn(). It covers the
 * share choice opened from a product, the product picture with a changed price, the app page, the
 * promoter poster, the pick-up code and the invite page. Before each test, setUp marks external
 * storage as mounted, grants the camera and storage permissions and calls
 * Tuishou.freshFileProvider. The tests check the requests sent, the texts shown, the toasts and
 * files written, and which activity is started or finished.
 */
package com.lanvelix.baizhuang.tuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.ShareFanLiSel;
import com.lanvelix.baizhuang.ui.SharePageApp;
import com.lanvelix.baizhuang.ui.SharePageGoods;
import com.lanvelix.baizhuang.ui.SharePageSel;
import com.lanvelix.baizhuang.ui.SharePriceChange;
import com.lanvelix.baizhuang.ui.ShareTuishou;
import com.lanvelix.baizhuang.ui.TwoDimensionCode;
import com.lanvelix.baizhuang.ui.UserInvite;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

/** Sharing the app and a product (with a changed price), a promoter poster, the pick-up code, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The server of the current test, set in setUp and read for its recorded requests.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.loggedIn();
        // External storage must read as mounted and the permissions must be held before any screen
        // saves a picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shop.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Tuishou.freshFileProvider();
    }

    /** The share choice as the product page's share icon opens it. */
    private SharePageSel choice() {
        // Opens ProDetail for product 101 with proData in its extras, taps the share icon and
        // returns the choice screen that the tap starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("proData", "101");
        intent.putExtras(bundle);
        ProDetail product = Shop.start(ProDetail.class, intent);
        Shop.settle();
        Shop.tap(product.findViewById(R.id.pro_detail_share_icon));
        return (SharePageSel) Shop.next(product);
    }

    private static File saved(Uri uri) {
        // Maps a content URI path such as /external/a.png to a.png under the external storage
        // directory, removing only a leading /external/.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
    }

    @Test
    public void productPictureWithAChangedPriceIsSaved() {
        SharePageSel choice = choice();
        Shop.tap(choice.findViewById(R.id.share_page_pro));
        // Choosing the product picture closes the choice screen and starts SharePageGoods.
        assertTrue(choice.isFinishing());
        SharePageGoods goods = (SharePageGoods) Shop.next(choice);
        Shop.settle();
        assertEquals(3, ((GridView) goods.findViewById(R.id.proDetail_pic_list)).getAdapter().getCount());
        List<String> texts = Shop.texts(goods.findViewById(R.id.share_content));
        // Before any change, the share card shows the name, the share text and the price.
        assertTrue(texts.toString(), texts.contains("保湿面霜") && texts.contains("日本花王保湿面霜，只要99元") && texts.contains("￥ 99.0"));

        Shop.tap(goods.findViewById(R.id.share_change_price_btn));
        // SharePriceChange is started for a result, so the test starts it itself from the recorded
        // intent and hands its result back through receiveResult; the card then shows 79.9.
        Intent ask = shadowOf(goods).getNextStartedActivityForResult().intent;
        SharePriceChange change = Shop.start(SharePriceChange.class, ask);
        ((EditText) change.findViewById(R.id.changePriceIn)).setText("79.9");
        Shop.tap(change.findViewById(R.id.changePriceSure));
        assertTrue(change.isFinishing());
        shadowOf(goods).receiveResult(ask, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(Shop.texts(goods.findViewById(R.id.share_content)).contains("￥ 79.9"));

        Shop.tap(goods.findViewById(R.id.share_save_img));
        assertEquals("图片已经保存到手机", ShadowToast.getTextOfLatestToast());
        // Saving sends a media scan broadcast for the written file, which is not empty, and the
        // change-price button is still visible afterwards.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.share_change_price_btn).getVisibility());
    }

    @Test
    public void aBlankPriceIsRefused() {
        SharePriceChange change = Shop.start(SharePriceChange.class);
        ((EditText) change.findViewById(R.id.changePriceIn)).setText("  ");
        Shop.tap(change.findViewById(R.id.changePriceSure));
        assertEquals("亲~还没填写价格哦！", ShadowToast.getTextOfLatestToast());
        // A price made only of spaces is refused with a toast, and the screen stays open.
        assertTrue(!change.isFinishing());
    }

    @Test
    public void appPageIsHandedToWeChatAsAPicture() {
        SharePageSel choice = choice();
        Shop.tap(choice.findViewById(R.id.share_page_app));
        SharePageApp app = (SharePageApp) Shop.next(choice);
        Shop.settle();
        assertTrue(Shop.texts(app.findViewById(R.id.share_content)).contains("保湿面霜"));

        Shop.tap(app.findViewById(R.id.share_to_weixin_btn));
        // The share is a chooser wrapping a send intent aimed at a fixed share activity; the
        // picture is a file provider URI whose file on external storage is not empty.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanvelix.baizhuang.fileProvider", picture.getAuthority());
        assertTrue(saved(picture).length() > 0);
        assertTrue(app.isFinishing());
    }

    @Test
    public void appPageSharedToWeiboCloses() {
        // Tuishou.product() is called first, and SharePageApp is then started without an intent.
        Tuishou.product();
        SharePageApp app = Shop.start(SharePageApp.class);
        Shop.tap(app.findViewById(R.id.share_to_weibo_btn));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.isFinishing());
    }

    @Test
    public void promoterPosterShowsTheRebateAndGoesToQq() throws Exception {
        // The first good of the everyDayWillMake answer is stored as proData in proInfo before the
        // poster starts.
        JSONObject good = Shop.data("/pushHand/everyDayWillMake").getJSONArray("goodInfoList").getJSONObject(0);
        Shop.prefs("proInfo").edit().putString("proData", good.toString()).commit();
        ShareTuishou poster = Shop.start(ShareTuishou.class);
        Shop.settle();
        StandInServer.Request sent = server.requests("/pushHand/shareGood").get(0);
        assertEquals("101", sent.param("goodInfoId"));
        assertEquals("10001", sent.param("userId"));
        List<String> texts = Shop.texts(poster.getWindow().getDecorView());
        // The rebate figure follows the served rate: 8% of the price 99 is 7.92.
        assertTrue(texts.toString(), texts.contains("您的当前返利比例为8% 预计可获得7.92") && texts.contains("保湿面霜") && texts.contains("99"));
        assertEquals(1, server.requests("/img/share-code-101.png").size());

        // Requests for good 101's picture are counted before the tap; the share button fetches it
        // once more and leaves the poster open.
        int pictures = server.requests("/img/good-101.png").size();
        Shop.tap(poster.findViewById(R.id.share_to_weixin_btn));
        assertEquals(pictures + 1, server.requests("/img/good-101.png").size());
        assertTrue(!poster.isFinishing());

        // The second share target appears, together with the code box, only after the
        // picture-and-text option is tapped; sharing through it toasts, finishes the poster and
        // leaves files in the gangyan folder.
        assertEquals(View.GONE, poster.findViewById(R.id.toQQ).getVisibility());
        Shop.tap(poster.findViewById(R.id.tuwen));
        assertEquals(View.VISIBLE, poster.findViewById(R.id.code_box).getVisibility());
        assertEquals(View.VISIBLE, poster.findViewById(R.id.toQQ).getVisibility());
        Shop.tap(poster.findViewById(R.id.share_to_qq_btn));
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(poster.isFinishing());
        File gangyan = new File(Environment.getExternalStorageDirectory(), "gangyan");
        assertTrue(gangyan.listFiles().length > 0);
    }

    @Test
    public void pickUpCodeShowsTheCodeAndItsValidity() {
        Shop.prefs("userInfo").edit().putInt("orderStoreId", 9003).commit();
        TwoDimensionCode code = Shop.start(TwoDimensionCode.class);
        Shop.settle();
        // The stored orderStoreId 9003 is sent as orderId; the screen shows the code, its number,
        // the two joined by $, and the validity range.
        assertEquals("9003", server.requests("/order/selfcode").get(0).param("orderId"));
        List<String> texts = Shop.texts(code.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("BZ20240601007") && texts.contains("834921")
                && texts.contains("BZ20240601007$834921") && texts.contains("2024年06月01日-2024年06月15日"));
    }

    @Test
    public void theInvitePageOfTheUserTabLoadsWithTheUsersId() throws Exception {
        ManageFragment main = Shop.main("user");
        // Entry 3 of the user tab's grid is the invite item.
        Shop.dropStarted(main); // the main screen's own permission request
        View entry = Shop.row((GridView) main.findViewById(R.id.user_item_list), 3);
        assertEquals("邀请好友", Shop.text(entry, R.id.user_item_name));
        Shop.tap(entry.findViewById(R.id.itemBox));
        UserInvite invite = (UserInvite) Shop.next(main);
        String url = shadowOf((WebView) invite.findViewById(R.id.invite_web)).getLastLoadedUrl();
        // The invite URL carries userId 10001, and the local server answers it with 200.
        assertEquals("http://127.0.0.1/bz/inviteRegister.html?userId=10001", url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void invitingFromThePageOpensTheInviteShare() throws Exception {
        UserInvite invite = Shop.start(UserInvite.class);
        Shop.settle();
        assertEquals("10001", server.requests("/invite/getinvitefriendcash").get(0).param("userId"));
        // With the usual answer the reward reminder stays hidden; the last test shows that a
        // result of 1 makes it visible.
        assertEquals(View.GONE, invite.findViewById(R.id.luckDrawBox).getVisibility());

        // The web view's interface named js is called by reflection, in place of the page's own
        // call, to start the invite share.
        Object js = shadowOf((WebView) invite.findViewById(R.id.invite_web)).getJavascriptInterface("js");
        js.getClass().getMethod("inviteFriends").invoke(js);
        Shop.settle();
        Activity share = Shop.next(invite);
        assertEquals(ShareFanLiSel.class, share.getClass());
        assertEquals("invite", share.getIntent().getStringExtra("shareType"));
        Shop.settle();
        // ShareFanLiSel asks for the invite cash again for the same user, takes its alert title
        // from the answer and stores invite as shareSucType.
        assertEquals("10001", server.requests("/invite/getinvitefriendcash").get(1).param("userId"));
        assertEquals("邀请即得10元", ((TextView) share.findViewById(R.id.shareAlertTitle)).getText().toString());
        assertEquals("invite", Shop.prefs("rebateId").getString("shareSucType", ""));
        Shop.tap(share.findViewById(R.id.share2Weibo));
        assertTrue(share.isFinishing());
        // Sharing an invite closes the screen without sending the rebate share-after request.
        assertTrue(server.requests("/v1.0/rebate/share/after").isEmpty());
    }

    @Test
    public void aRewardReminderIsShownUntilDismissed() {
        server.answer("/invite/getinvitefriendcash", "{\"result\":1}");
        UserInvite invite = Shop.start(UserInvite.class);
        Shop.settle();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.luckDrawBox).getVisibility());
        Shop.tap(invite.findViewById(R.id.order_to_luck));
        Shop.settle();
        assertEquals(View.GONE, invite.findViewById(R.id.luckDrawBox).getVisibility());
        // Dismissing the reminder hides it and sends the user's id to showRemindBox.
        assertEquals("10001", server.requests("/invite/showRemindBox").get(0).param("userId"));
    }
}
