/*
 * Tests the update screen Upadta and the about page AboutMaigang against the version served at
 * /appinfo/last. The version served by default is 2.0.0, newer than the app's 1.0, so both the
 * main screen's update pop-up and the about page lead to Upadta, where the download of the package
 * is checked. An answer with appCode 1 makes the app count as current.
 */
package com.lanvelix.baizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AboutMaigang;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.Upadta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The version check and the download of the new package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void theUpdatePopUpLeadsToTheDownloadOfTheNewPackage() {
        StandInServer server = Shop.server();
        ManageFragment main = Launch.toMain();
        Shop.tap(main.findViewById(R.id.system_note_close));
        Shop.settle();
        Shop.tap(main.findViewById(R.id.updata_btn));
        Activity update = Shop.next(main);
        assertTrue(update instanceof Upadta);
        // Earlier starts are cleared so that the last check of started activities sees only what
        // the download starts.
        shadowOf(update).clearNextStartedActivities();
        Shop.settle();
        // The version text and the three notes come from the served update answer.
        assertEquals("已有最新版本:红口袋2.0.0", ((TextView) update.findViewById(R.id.versionNameText)).getText().toString());
        ListView notes = (ListView) update.findViewById(R.id.updata_text_list);
        assertEquals(3, notes.getAdapter().getCount());

        // The stand-in's file comes at once, within the tap: the alert is looked at whenever it shows progress.
        View alert = update.findViewById(R.id.download_alert);
        // The watcher records the alert's isShown on every change of the progress text, so the
        // checks below prove that the alert was shown at each step, not just at one.
        List<Boolean> alertShown = new ArrayList<>();
        ((TextView) update.findViewById(R.id.progress_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                alertShown.add(alert.isShown());
            }
        });
        Shop.tap(update.findViewById(R.id.updata_btn));
        Shop.settle();
        assertTrue(alertShown.contains(true));
        assertFalse(alertShown.contains(false));
        // The package is fetched with a GET from an image path on the local server.
        assertEquals("GET", server.requests("/img/baizhuang-2.0.0.apk").get(0).method);
        ProgressBar progress = (ProgressBar) update.findViewById(R.id.download_progress);
        assertTrue(progress.getMax() > 0);
        // The progress bar ends at its max and the text at 100%.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals("已下载100%", ((TextView) update.findViewById(R.id.progress_text)).getText().toString());
        // The stand-in's file is no package signed like this app: it is thrown away, not installed.
        assertEquals(View.GONE, update.findViewById(R.id.download_alert).getVisibility());
        // After the alert is hidden, no install activity is started.
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheNewVersionAndOpensTheUpdate() {
        Shop.server();
        AboutMaigang about = Shop.start(AboutMaigang.class);
        Shop.settle();
        // The about page shows the app's own version and, beside a visible red marker, the newer
        // one.
        assertEquals("版本  v1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
        assertTrue(about.findViewById(R.id.red_new_box).isShown());
        assertEquals("2.0.0", ((TextView) about.findViewById(R.id.versionName_box)).getText().toString());
        Shop.tap(about.findViewById(R.id.about_to_updata));
        Shop.settle();
        assertEquals(Upadta.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutSaysTheAppIsCurrentWhenNoNewerCodeIsServed() {
        StandInServer server = Shop.server();
        // With appCode 1 the red marker is hidden and the update row only toasts that the app is
        // current, starting nothing.
        server.answer("/appinfo/last", "{\"result\":0,\"appinfo\":{\"appCode\":1,\"appVersionName\":\"1.0\",\"des\":\"x\"}}");
        AboutMaigang about = Shop.start(AboutMaigang.class);
        Shop.settle();
        assertEquals(View.GONE, about.findViewById(R.id.red_new_box).getVisibility());
        Shop.tap(about.findViewById(R.id.about_to_updata));
        Shop.settle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
