package com.lanvelix.baizhuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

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
        server.reset();
        return server;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds; the stand-in answers on the app's own threads. */
    public static void until(BooleanSupplier done) {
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
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app has sent no request for a while and its answers are handled. */
    public static void settle() {
        StandInServer server = StandInServer.start();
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

    /** Lets time pass on the main looper, for delayed work such as the splash's. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that activity started last, created as the system would. */
    public static Activity next(Activity activity) {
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

    /**
     * Stores what ui/LoginActivity stores after the stand-in's /login answer, for the jobs behind a
     * login; the login itself is the account tests' job.
     */
    public static void login() {
        try {
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data/login.json")), StandardCharsets.UTF_8));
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
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data/systemset/detail.json")), StandardCharsets.UTF_8));
            prefs("mySystemPre").edit().putString("systemSet", answer.getJSONObject("systemSet").toString()).commit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the refund settings the splash stores from the stand-in's /refund/querybyapptab answer. */
    public static void refundSet() {
        try {
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data/refund/querybyapptab.json")), StandardCharsets.UTF_8));
            prefs("mySystemPre").edit().putString("tuikuanSet", answer.getJSONObject("data").toString()).commit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The texts shown on a screen, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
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
}
