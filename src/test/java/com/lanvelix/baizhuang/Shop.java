package com.lanvelix.baizhuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.ui.ManageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The tests' helper: the stand-in server, activities started as the app starts them, the main looper run. */
public final class Shop {
    private Shop() {
    }

    /** The stand-in, started once, with the requests and answers of an earlier test forgotten. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        // Clears earlier tests' requests, so requests() and last() only see this test's.
        server.reset();
        return server;
    }

    /** The stand-in, with a user logged in and the system settings stored, as the screens behind a login need. */
    public static StandInServer loggedIn() {
        StandInServer server = server();
        // Both write shared preferences before any screen starts, so the screen reads them at
        // creation.
        login();
        systemSet();
        return server;
    }

    /** The last request sent to path. */
    public static StandInServer.Request last(String path) {
        List<StandInServer.Request> sent = StandInServer.start().requests(path);
        // Fails with IndexOutOfBoundsException when path received no request.
        return sent.get(sent.size() - 1);
    }

    /** The stand-in's answer for path (such as "/login"), as its data file stubs/server/data/<path>.json holds it. */
    public static JSONObject data(String path) {
        try {
            // The path is taken from the working directory. path must start with "/".
            return new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data" + path + ".json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any read or parse failure fails the test.
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen opened on a tab ("user", "cart", ...) as the app opens it (extra tabTo), its requests answered. */
    public static ManageFragment main(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageFragment.class).putExtra("tabTo", tab);
        ManageFragment main = start(ManageFragment.class, intent);
        // The launch requests are answered before the screen is returned.
        settle();
        return main;
    }

    /** The main screen once the launch's pop-ups that show are closed as a user closes them: the notice, the update, a guest's gift. */
    public static ManageFragment pastPopUps(ManageFragment main) {
        // Closed in this order. The test settles after each close, since a close may bring up the
        // next pop-up.
        for (int close : new int[] {R.id.system_note_close, R.id.close_updata_alert, R.id.close_gift_bag_alert}) {
            if (main.findViewById(close).isShown()) {
                tap(main.findViewById(close));
                settle();
            }
        }
        return main;
    }

    /**
     * The screen that a picture of a home module opens, tapped on the main screen's home tab once its
     * pop-ups are closed; row counts the home list's rows (0 the banner, then the modules).
     */
    public static Activity fromHome(int row, int picture) {
        // Stored before the main screen starts, as the splash would have stored it.
        systemSet();
        ManageFragment main = pastPopUps(main("home"));
        // Without this, next() would return an earlier start such as the permission request, not
        // the module's screen.
        dropStarted(main);
        tap(row((ListView) main.findViewById(R.id.modelList), row).findViewById(picture));
        Activity next = next(main);
        settle();
        return next;
    }

    /** Runs the main looper until done holds; the stand-in answers on the app's own threads. */
    public static void until(BooleanSupplier done) {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The sleep lets the server's and the app's threads move on between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app has sent no request for a while and its answers are handled. */
    public static void settle() {
        StandInServer server = StandInServer.start();
        // Starting at -1 makes the first count reset the timer. Each call therefore lasts at least
        // 400 ms, and restarts that wait whenever the request count grows.
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps view as a finger does: the page scrolled to bring it on screen where its scroll view can, then
     * a touch down and up through its own window at its centre on screen, and the main looper run for
     * as long as a pressed list row takes to answer.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so the view is laid out. With immediate set to true, the
        // scroll happens without animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        int[] at = new int[2];
        // Coordinates are relative to the window, which is why the events go to the root view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // This fails here rather than sending a touch that lands on nothing or on another view.
        if (!view.isShown() || x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError("no finger reaches " + view + " at " + x + "," + y + " in a window of "
                    + window.getWidth() + "x" + window.getHeight());
        }
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, far short of a long press, so it counts as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(ViewConfiguration.getPressedStateDuration());
    }

    /** Lets time pass on the main looper, for delayed work such as the splash's. */
    public static void pass(long millis) {
        // This advances the looper's clock, so delayed posts within millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that activity started last, created as the system would. */
    public static Activity next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start. Only intents with an explicit component can be started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops what activity has started so far (such as the main screen's permission request), so that its next start is the user's. */
    public static void dropStarted(Activity activity) {
        // Each call removes one intent, so the loop ends with the queue empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The class name of the activity that activity started last, or null when it started none. */
    public static String startedName(Activity activity) {
        // This also removes the intent from the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The intent activity started for type, skipping what it started before it (such as a permission request); null when none. */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        // Every intent up to and including the match is removed. When none matches, the queue ends
        // up empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Starts without a component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Grants the app these permissions, as the user would when asked. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A small JPEG (its colour from its name) where the gallery would keep it, handed back as the picker hands it: a file Uri. */
    public static Intent picked(String name) throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Forcing alpha to opaque keeps the JPEG's colour the same as the bitmap's, since JPEG has
        // no alpha. The same name always gives the same colour.
        bitmap.eraseColor(name.hashCode() | 0xff000000);
        // A file of the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(jpeg));
    }

    /**
     * Stores what ui/LoginActivity stores after the stand-in's /login answer, for the jobs behind a
     * login; the login itself is the account tests' job.
     */
    public static void login() {
        try {
            JSONObject answer = data("/login");
            JSONObject user = answer.getJSONObject("user");
            prefs("userInfo").edit().putString("user", user.toString())
                    .putString("token", answer.getString("token"))
                    .putString("userId", user.optString("id")).commit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores the system settings as ui/AppStartActivity stores them from the stand-in's
     * /systemset/detail answer, for screens opened without the splash before them.
     */
    public static void systemSet() {
        try {
            JSONObject answer = data("/systemset/detail");
            // This uses a different key in the same file as refundSet, so the two do not overwrite
            // each other.
            prefs("mySystemPre").edit().putString("systemSet", answer.getJSONObject("systemSet").toString()).commit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the refund settings the splash stores from the stand-in's /refund/querybyapptab answer. */
    public static void refundSet() {
        try {
            JSONObject answer = data("/refund/querybyapptab");
            prefs("mySystemPre").edit().putString("tuikuanSet", answer.getJSONObject("data").toString()).commit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The texts shown on a screen, in order. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not shown hides its whole subtree. The walk is depth-first, and empty
        // texts are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the TextView id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id on screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts a view shows by its views' own flags (those set VISIBLE), in order, whether laid out yet or not. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        // Both INVISIBLE and GONE are excluded. Only the views' own flags are read, so this works
        // before attach and layout.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list's own adapter, without the pull-to-refresh header and footer rows. */
    public static Adapter adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // The list wraps its adapter in a HeaderViewListAdapter once it has headers or footers.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Row position of a list as it stands on screen, the list scrolled as a finger scrolls it to a third
     * of its height when the row is off screen, with the row's own buttons.
     */
    public static View row(AdapterView<?> list, int position) {
        // position counts rows of the wrapped adapter, so the headers are added on top.
        int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
            if (list instanceof AbsListView) {
                ((AbsListView) list).setSelectionFromTop(at, list.getHeight() / 3);
            } else {
                list.setSelection(at);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Children are indexed from the first visible row.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("no row " + position + " on screen (" + list.getChildCount() + " rows)");
        }
        return row;
    }
}
