package com.dorvira.murge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.stubserver.StubServer;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Base of the job tests: the app's own Application (from the manifest) runs under Robolectric
 * against the stand-in server on the port of the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app starts after the server is up, as its first calls go to it
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(18080);
        // Robolectric does not create the manifest's content providers, as the system would.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dorvira.murge.firebaseinitprovider");
        // Robolectric keeps the app's statics between the tests of a class: a fresh process holds no login in memory.
        UserManager.setUserLoggedOut();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs a user up on the stand-in server, as another device would, and returns the user with its token. */
    protected static UserVO signUp(String name) throws Exception {
        String query = "user[name]=" + name + "&user[email]=" + URLEncoder.encode(name + "@example.com", "UTF-8")
                + "&user[password]=secret123&user[country_code]=US";
        return new Gson().fromJson(call("POST", "api/users?" + query, null).getAsJsonArray("users").get(0), UserVO.class);
    }

    /** A request to the stand-in server, as another device would make it, and its answer. */
    protected static JsonObject call(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** The first view of the type in the tree, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Saves the user as the app's saved session, as UserManager persists it after a login. */
    protected static void saveSession(UserVO user) {
        DorviRaEngine.engine().loginPreferences().edit()
                .putString("loggedInUser", new Gson().toJson(user)).commit();
    }

    /** Runs the main looper until the condition holds, while background work (network, ffmpeg) goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that an intent names, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
