/*
 * Answers the engine's callbacks for context, navigation intents and app info. Each intent targets
 * MainActivity, and the extras (landing page, video id, user id) tell MainActivity which screen to
 * show. Every intent uses NEW_TASK and CLEAR_TASK, so it can be started from the application
 * context and replaces whatever task was open. The app info object is built on first request and
 * reused afterwards.
 */
package com.dorvira.murge;

import android.content.Context;
import android.content.Intent;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.sharing.FacebookManager;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.audio.base.PlaybackEngineBase;
import com.dorvira.murge.ui.MainActivity;

/**
 * Supplies DorviRaEngine with the application context, the intents that open MainActivity and the
 * app info.
 */
public class MyDorviRaEngineListener implements DorviRaEngine.DorviRaEngineListener {
    /**
     * Cached app info, created by the first appInfo call and returned unchanged after that.
     */
    private DorviRaEngine.DorviRaAppInfo    mDorviRaAppInfo;
    private FacebookManager mFacebookManager;

    /**
     * Does nothing, so the player passed in is not kept.
     */
    @Override
    public void setPlayer(PlaybackEngineBase player) {
    }

    @Override
    public Context getContext() {
        // Returns the application object itself as the engine's context.
        return MyApplication.getInstance();
    }

    @Override
    public Intent getIntentForMainActivity() {
        Intent mainActivityIntent = new Intent(MyApplication.getContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // application, and CLEAR_TASK removes the task's existing activities, so MainActivity
        // becomes the task's only activity.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return mainActivityIntent;

    }

    @Override
    public Intent getIntentForDefaultNotificationActivity() {
        Intent mainActivityIntent = new Intent(MyApplication.getContext(), MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The landing page extra selects the notifications screen.
        mainActivityIntent.putExtra(MainActivity.LANDING_PAGE_EXTRA, MainActivity.LANDING_PAGE_NOTIFICATIONS);
        return mainActivityIntent;
    }

    @Override
    public Intent getIntentForVideoActivity(long videoId, boolean showMessages) {
        Intent mainActivityIntent = new Intent(MyApplication.getContext(), MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The video id is always set, but a landing page is added only when messages are
        // requested, so without it MainActivity gets just the id.
        mainActivityIntent.putExtra(MainActivity.VIDEO_ID_PARAM, videoId);

        if (showMessages) {
            mainActivityIntent.putExtra(MainActivity.LANDING_PAGE_EXTRA, MainActivity.LANDING_PAGE_MESSAGES);
        }

        return mainActivityIntent;
    }

    @Override
    public Intent getIntentForProfileActivity(long userId) {
        Intent mainActivityIntent = new Intent(MyApplication.getContext(), MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only the user id is passed, with no landing page extra.
        mainActivityIntent.putExtra(MainActivity.USER_ID_PARAM, userId);
        return mainActivityIntent;
    }

    @Override
    public DorviRaEngine.DorviRaAppInfo appInfo() {

        // Lazily built on the first request, so every caller after that shares one
        // MyDorviRaAppInfo.
        if(mDorviRaAppInfo == null) {
            mDorviRaAppInfo = new MyDorviRaAppInfo();
        }

        return mDorviRaAppInfo;
    }
}
