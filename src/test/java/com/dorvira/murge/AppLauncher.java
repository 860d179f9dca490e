package com.dorvira.murge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvira.murge.ui.onboarding.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host would: the stand-in server, then MyApplication and SplashActivity under
 * Robolectric, following each screen the app starts and printing it with the texts it shows.
 * With -Dmurge.user=NAME the user is signed up first and has a saved session.
 * Run: mvn -B -ntp -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dmurge.user=ann]
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        String user = System.getProperty("murge.user", "");
        if (!user.isEmpty()) saveSession(signUp(user));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity screen = controller.get();
        for (int i = 0; i < 4; i++) {
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) waitFor("a moment", () -> true);
            print(screen);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent().getClassName().equals(screen.getClass().getName())) break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controller.pause().stop();
            controller = Robolectric.buildActivity(type, next).setup();
            screen = controller.get();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
