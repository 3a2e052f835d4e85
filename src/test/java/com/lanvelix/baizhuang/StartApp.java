package com.lanvelix.baizhuang;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanvelix.baizhuang.ui.AdPagerActivity;
import com.lanvelix.baizhuang.ui.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user would: the stand-in server, then AppStartActivity, past the splash and
 * (on a first install) the walkthrough, to the main screen; prints the screen reached and saves a
 * picture of it as target/start-screen.png. Not a test of the suite (its name has no Test):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    /**
     * Walks the launch path the way a user would and prints the screen reached. The screenshot
     * shows what a real launch looks like, which helps when the splash or walkthrough changes.
     */
    @Test
    public void start() throws Exception {
        // Started before any activity, so requests made during launch have something to answer
        // them.
        Shop.server();
        Activity screen = Shop.start(AppStartActivity.class);
        Shop.settle();
        // Moves the clock on 1500 ms so the splash's delay runs out and it starts the next screen.
        Shop.pass(1500);
        screen = Shop.next(screen);
        Shop.settle();
        if (screen instanceof AdPagerActivity) {
            // The walkthrough: accept the privacy notice, go to the last page, start using the app.
            Shop.tap(screen.findViewById(R.id.agree));
            ViewPager pager = (ViewPager) screen.findViewById(R.id.ad_viewPager);
            // Passing false skips the scroll animation, so settle() need not wait for it before
            // use_new_btn is tapped.
            pager.setCurrentItem(3, false);
            Shop.settle();
            Shop.tap(screen.findViewById(R.id.use_new_btn));
            screen = Shop.next(screen);
            Shop.settle();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Visible texts: " + Shop.texts(root));

        // The decor view must already be laid out: createBitmap throws on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target first, so the write also works in a fresh checkout.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        assertNotNull(screen);
    }
}
