/*
 * Tests the feedback screen and the two screens beside it: the service centre's hotline call and
 * the help centre web page. On opening, the feedback screen fetches a token from
 * /qiniu/uploadtoken. It uploads each picked picture to the StandInServer, then sends the text and
 * the pictures' URLs to /feedback as a PUT. Pictures reach the screen by answering its pick
 * request through Robolectric's receiveResult. The server's uploaded() map, keyed by stored hash,
 * tells which upload a sent URL points to. The nested Gallery provider answers content URIs, so a
 * picture can also arrive as a content URI rather than a file.
 */
package com.lanvelix.baizhuang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.HelpCenter;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.OpinionFeedback;
import com.lanvelix.baizhuang.ui.ServiceCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** Feedback with pictures through Qiniu, service centre call, help page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test gets a fresh server and a logged-in user.
        server = Shop.server();
        Shop.login();
    }

    private OpinionFeedback openFromServiceCentre() {
        ServiceCenter centre = Shop.start(ServiceCenter.class);
        Shop.tap(centre.findViewById(R.id.go_feedback));
        // Account.next fails the test if the centre started no OpinionFeedback.
        OpinionFeedback feedback = (OpinionFeedback) Account.next(centre, OpinionFeedback.class);
        // Waits for the token request, then settles, so a picture picked next finds the token
        // already in place.
        Shop.until(() -> !server.requests("/qiniu/uploadtoken").isEmpty());
        Shop.settle();
        return feedback;
    }

    @Test
    public void feedbackUploadsItsPictureThenSendsTextAndPictureUrl() throws Exception {
        // Storage permission is granted before the screen opens, as in every test here that picks
        // a picture.
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OpinionFeedback feedback = openFromServiceCentre();
        // img_test4 is the add box. The picked picture then shows in img_test with its overlay
        // wrap_1, which hides once the upload ends.
        Shop.tap(feedback.findViewById(R.id.img_test4));
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, Shop.picked("feedback.jpg"));
        assertTrue(feedback.findViewById(R.id.img_test).isShown());
        Shop.until(() -> !feedback.findViewById(R.id.wrap_1).isShown());

        EditText text = feedback.findViewById(R.id.feedback_text);
        text.setText("The cart page is slow to open.");
        // The counter shows the typed length against a limit of 500; the sentence is 30 characters
        // long.
        assertEquals("30/500", ((TextView) feedback.findViewById(R.id.text_length)).getText().toString());
        Shop.tap(feedback.findViewById(R.id.feedback_submit));
        Shop.until(feedback::isFinishing);

        StandInServer.Request put = server.requests("/feedback").get(0);
        assertEquals("PUT", put.method);
        assertEquals("The cart page is slow to open.", put.param("content"));
        String hash = server.uploaded().keySet().iterator().next();
        // The images value is the single upload's hash, appended to the image host.
        assertEquals("http://img.shop-images.example/" + hash, put.param("images"));
    }

    @Test
    public void picturesKeepTheirBoxesThroughACancelledPickAndAGalleryReplacement() throws Exception {
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Gallery under the authority that the replacement URI below uses.
        Robolectric.buildContentProvider(Gallery.class).create("com.lanvelix.baizhuang.test.gallery");
        OpinionFeedback feedback = openFromServiceCentre();
        Shop.tap(feedback.findViewById(R.id.img_test4));
        // A cancelled pick with no data must leave the boxes as they were.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        upload(feedback, R.id.img_test4, Shop.picked("first.jpg"));
        // Two pictures go in through the add box and fill the first two boxes.
        String second = upload(feedback, R.id.img_test4, Shop.picked("second.jpg"));
        String third = Shop.picked("third.jpg").getData().getPath();
        // Tapping img_test, the first picture's box, replaces its picture with third. The picture
        // arrives as a content URI whose path Gallery hands back as _data.
        String replaced = upload(feedback, R.id.img_test, new Intent().setData(Uri.parse("content://com.lanvelix.baizhuang.test.gallery" + third)));
        ImageView preview = feedback.findViewById(R.id.img_1);
        // The preview was decoded from third's file path, so the path came out of the provider's
        // _data column.
        assertEquals(third, shadowOf(((BitmapDrawable) preview.getDrawable()).getBitmap()).getCreatedFromPath());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("The cart page is slow to open.");
        Shop.tap(feedback.findViewById(R.id.feedback_submit));
        Shop.until(feedback::isFinishing);
        // The images keep box order: the replacement's hash first, then second's. The hash of the
        // first picture is gone.
        assertEquals("http://img.shop-images.example/" + replaced + ",http://img.shop-images.example/" + second,
                server.requests("/feedback").get(0).param("images"));
    }

    @Test
    public void aFailedTokenIsReportedAndFetchedAgainOnReloadAndAFailedUploadIsReported() throws Exception {
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here, then cleared, so the first token fetch fails; it is
        // put back before the reload.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        server.fail("/qiniu/uploadtoken");
        OpinionFeedback feedback = Shop.start(OpinionFeedback.class);
        Shop.until(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the next wait sees only the toast caused by the reload.
        ShadowToast.reset();
        shadowOf(manager).setActiveNetworkInfo(connected);
        Shop.tap(feedback.findViewById(R.id.reload_btn));
        Shop.until(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // The reload fetched the token again, 2 requests in all, and it failed again.
        assertEquals(2, server.requests("/qiniu/uploadtoken").size());

        Shop.tap(feedback.findViewById(R.id.img_test4));
        // With no token, the picked picture fails to upload: the toast says so and the overlay
        // wrap_1 is hidden.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Shop.picked("feedback.jpg"));
        Shop.until(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.findViewById(R.id.wrap_1).isShown());
    }

    @Test
    public void theFirstOfTwoUploadsToEndLeavesTheOthersOverlay() throws Exception {
        Shop.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OpinionFeedback feedback = openFromServiceCentre();
        Shop.tap(feedback.findViewById(R.id.img_test4));
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, Shop.picked("first.jpg"));
        // Two results on one pick intent put pictures into two boxes, each with its own overlay,
        // wrap_1 and wrap_2.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, Shop.picked("second.jpg"));
        View first = feedback.findViewById(R.id.wrap_1);
        View second = feedback.findViewById(R.id.wrap_2);
        // The app's queued work runs one task at a time, so the two uploads' ends are seen apart.
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time, sleeping while the looper is idle, until one
        // overlay hides or 10 s pass.
        while (first.isShown() && second.isShown() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Exactly one overlay is hidden: the upload that ended first hid its own overlay and left
        // the other's.
        assertTrue(first.isShown() != second.isShown());
    }

    /** Picks picture for the box tapped and waits for its upload; the stored hash it got. */
    private String upload(OpinionFeedback feedback, int box, Intent picture) {
        // A snapshot of the stored hashes before the pick; the set difference after the upload
        // gives the new hash. Only the first added hash is returned, so one new upload is expected
        // per call.
        Set<String> before = new HashSet<>(server.uploaded().keySet());
        Shop.tap(feedback.findViewById(box));
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, picture);
        // Waits for the stored set to grow, then settles so the screen has handled the upload's
        // answer.
        Shop.until(() -> server.uploaded().size() > before.size());
        Shop.settle();
        Set<String> added = new HashSet<>(server.uploaded().keySet());
        added.removeAll(before);
        return added.iterator().next();
    }

    /** A gallery as pickers answer: the file's path in its _data column, its name in another. */
    public static class Gallery extends ContentProvider {
        /**
         * Whatever projection is asked for, returns one row: id 1, the URI's last segment as
         * display name and its whole path as _data. A content URI carrying a file's path therefore
         * resolves to that file.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
            cursor.addRow(new Object[] {1, uri.getLastPathSegment(), uri.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void feedbackShorterThanTenCharactersIsNotSent() {
        OpinionFeedback feedback = openFromServiceCentre();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("too short");
        Shop.tap(feedback.findViewById(R.id.feedback_submit));
        Shop.settle();
        assertEquals("反馈内容不能少于10个字~", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/feedback").isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void serviceCentreDialsTheHotline() {
        // With the call permission granted, confirming the alert starts ACTION_CALL for the
        // hotline number and closes the alert.
        Shop.grant(Manifest.permission.CALL_PHONE);
        ServiceCenter centre = Shop.start(ServiceCenter.class);
        Shop.tap(centre.findViewById(R.id.relation_box));
        assertTrue(centre.findViewById(R.id.service_alert).isShown());
        Shop.tap(centre.findViewById(R.id.ensure_btn));
        Intent call = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+852-00000000"), call.getData());
        assertFalse(centre.findViewById(R.id.service_alert).isShown());
    }

    @Test
    public void withoutThePhonePermissionTheCallGoesToTheAppSettings() {
        // No call permission is granted here, so confirming only shows a toast.
        ServiceCenter centre = Shop.start(ServiceCenter.class);
        Shop.tap(centre.findViewById(R.id.relation_box));
        Shop.tap(centre.findViewById(R.id.ensure_btn));
        assertEquals("请在权限中开启打电话权限，否则应用将无法使用", ShadowToast.getTextOfLatestToast());
        boolean settings = false;
        // Drains every started intent, checking that none is a call and that one opens the app's
        // details settings.
        for (Intent intent; (intent = shadowOf(centre).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(intent.getAction()));
            settings |= "android.settings.APPLICATION_DETAILS_SETTINGS".equals(intent.getAction());
        }
        assertTrue(settings);
    }

    @Test
    public void helpPageLoadsFromTheBackendsHostAndItsScriptClosesTheScreen() throws Exception {
        // Opens the main screen on its user tab.
        ManageFragment main = Shop.main("user");
        Shop.dropStarted(main); // the main screen's own permission request
        // Entry 5 of the user grid is the help centre; its label is checked before the tap.
        View entry = Shop.row((GridView) main.findViewById(R.id.user_item_list), 5);
        assertEquals("帮助中心", Shop.text(entry, R.id.user_item_name));
        Shop.tap(entry.findViewById(R.id.itemBox));
        HelpCenter help = (HelpCenter) Shop.next(main);
        WebView web = help.findViewById(R.id.help_center_web);
        assertFalse(help.findViewById(R.id.no_network_page).isShown());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1/bz/index.html", url);
        // A plain HTTP connection to the loaded URL must get a 200 HTML answer, so the page is
        // actually served at that address.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html;charset=UTF-8", page.getContentType());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Calling acllJs on the interface registered as "js" finishes the help screen.
        Object js = shadowOf(web).getJavascriptInterface("js");
        js.getClass().getMethod("acllJs").invoke(js);
        assertTrue(help.isFinishing());
    }
}
