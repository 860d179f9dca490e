/*
 * Checks the launch path from SplashActivity in both states. With no saved session, the splash
 * must start OnboardingActivity. With a saved session, it must start MainActivity, and
 * FeedDiscoverModel must then hold the stub server's section names in the server's order. Each
 * test waits on a condition rather than a fixed time, then pauses and stops the splash.
 */
package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvira.model.data.vo.SectionVO;
import com.dorvira.murge.model.FeedDiscoverModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.stubserver.State;

import java.util.ArrayList;
import java.util.List;
import com.dorvira.murge.ui.onboarding.OnboardingActivity;
import com.dorvira.murge.ui.onboarding.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start, from MyApplication and SplashActivity. */
public class StartTest extends AppTest {

    @Test
    public void loggedOutStartReachesOnboarding() {
        // setup() takes the splash through create, start and resume, so whatever it launches on
        // start is recorded by the application's shadow.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("onboarding", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // peek leaves the intent queued, so each poll sees the same first started activity
            // instead of consuming it.
            return next != null && OnboardingActivity.class.getName().equals(next.getComponent().getClassName());
        });
        splash.pause().stop();
    }

    @Test
    public void savedSessionLogsInAndReachesMain() throws Exception {
        // The session is stored before the splash is built, so the splash finds a logged-in user
        // on its first run.
        saveSession(signUp("ann"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("main screen", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        splash.pause().stop();
        List<String> served = new ArrayList<>();
        // The expected names follow the iteration order of the server's map, and List.equals
        // compares order and duplicates too.
        for (State.Section section : server.state.sections.values()) served.add(section.name);
        waitFor("Discover's sections", () -> {
            List<String> shown = new ArrayList<>();
            for (SectionVO section : FeedDiscoverModel.INSTANCE.getSections()) shown.add(section.name);
            return shown.equals(served);
        });
    }
}
