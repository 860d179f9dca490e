/*
 * Base for the app's activities, adding RxLifecycle support and shared behaviour. It forwards its
 * lifecycle events to registered ActivityLifecycleCallbacks, stays registered on the engine event
 * bus from onCreate to onDestroy, and records itself in MyApplication as the current activity. On
 * each resume it checks login, trying automatic login when possible. One second later it shows or
 * hides an offline banner and subscribes to network changes, and onPause undoes both. It hosts at
 * most one details fragment in details_holder: showMurge opens it, and a back press with a slide
 * animation or closeDetails closes it.
 */
package com.dorvira.mark2ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.sharing.FacebookManager;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;
import com.dorvira.murge.upload.NetworkStateReceiver;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class BaseActivity extends RxAppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Looked up on every onPostResume; stays null when the layout has no status_text, in which
     * case the banner and network subscription are skipped.
     */
    private TextView statusText;

    /**
     * Carries the delayed banner setup; onPause discards its pending posts.
     */
    private final Handler handler = new Handler();

    /**
     * Subclasses set this to false so checkLoggedIn does nothing.
     */
    protected boolean requireLogin = true;
    /**
     * Callbacks that receive this activity's lifecycle events, in registration order; cleared in
     * onDestroy.
     */
    ArrayList<Application.ActivityLifecycleCallbacks> listeners = new ArrayList<>();

    /**
     * The open details fragment, or null when none is open; showMurge also uses it as the flag
     * that blocks a second fragment.
     */
    protected BaseFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DorviRaEngine.engine().eventBus().register(this);
        MyApplication.setActivity(this);
        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivityCreated(this, savedInstanceState);
        }
    }

    public View getCoordinatorLayout() {
        return findViewById(R.id.coordinator_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();

        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivityPaused(this);
        }
        // Dropping the pending post keeps an activity paused within the first second from
        // registering for network changes after it has left the foreground.
        handler.removeCallbacksAndMessages(null);
        NetworkStateReceiver.removeListener(this);
    }

    @Override
    public void onConnectivityChanged(boolean nowConnected) {
        // Hides the banner when connected and shows it when offline; needs statusText, which the
        // delayed post checks before calling this.
        statusText.setVisibility(nowConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the recording and opens it one position earlier, never below zero: position 3 opens at
     * 2, position 0 stays at 0. If no user is logged in, the still URL falls back to an empty
     * string.
     */
    public void showRecordingDetails(long recordingId) {
        ObservableHelper.call(RecordingManager.fetch(recordingId), this).subscribe(new DisposableObserver<RecordingVO>() {
            @Override
            public void onNext(RecordingVO recording) {
                String stillUrl;
                try {
                    stillUrl = MyApplication.getRecordingStillUrl(UserManager.loggedInUser().id, recordingId);
                } catch (BadLoginException e) {
                    e.printStackTrace();
                    stillUrl = "";
                }
                showMurge(recordingId, Math.max(0, recording.position - 1), stillUrl, false, false, false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(BaseActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns at once while a details fragment is open, so repeated taps do not stack fragments.
     * Otherwise it logs an analytics event and replaces details_holder's content on the back
     * stack. commitAllowingStateLoss lets this run even after state is saved.
     */
    public void showMurge(Long recordingId, int position, String stillUrl, boolean startRecording, boolean selectFromTimeline, boolean isFirstTodo) {
        if (detailsFragment != null) {
            return;
        }

        Analytics.INSTANCE.sendScreenActionEvent("Show Video", "Recording", recordingId);
        MurgeDetailsFragmentNew df = MurgeDetailsFragmentNew.Companion.newInstance(recordingId, position, stillUrl, isFirstTodo, selectFromTimeline, startRecording);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("");
        ft.replace(R.id.details_holder, df);
        ft.commitAllowingStateLoss();
        detailsFragment = df;
    }

    public void showTimeline(Long position, int index) {
        // Passes position as the recordingId argument and index as the position, with no still URL
        // and selectFromTimeline set.
        showMurge(position, index, null, false, true, false);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; only when it returns false does the activity slide the
        // holder out and pop the fragment.
        if (detailsFragment != null) {
            if (!detailsFragment.onBackPressed()) {
                Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
                // Uses the system's short animation duration.
                slideDown.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                slideDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Checked again because closeDetails may have cleared the fragment while
                        // the animation ran.
                        if (detailsFragment != null) {
                            // The pop is posted to the view's queue instead of running inside the
                            // animation callback; afterwards the field is cleared and the
                            // onDetailsClosed hook runs.
                            detailsFragment.getView().post(() -> {
                                getSupportFragmentManager().popBackStackImmediate();
                                detailsFragment = null;
                                onDetailsClosed();
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                View detailsHolder = findViewById(R.id.details_holder);
                if (detailsHolder != null) {
                    detailsHolder.startAnimation(slideDown);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removes the fragment directly, with no back-stack pop, animation or onDetailsClosed call.
     */
    public void closeDetails() {
        if (detailsFragment == null) {
            return;
        }

        getSupportFragmentManager().beginTransaction().remove(detailsFragment).commit();
        detailsFragment = null;
    }

    /**
     * Has three outcomes: already logged in calls onResumeLoggedIn; if automatic login is
     * possible, success calls onResumeLoggedIn and failure marks the user logged out and calls
     * onLoggedOut; otherwise the user is marked logged out at once and onLoggedOut runs.
     */
    protected void checkLoggedIn() {
        if (requireLogin) {
            if (UserManager.isUserLoggedIn()) {
                onResumeLoggedIn();
            } else if (UserManager.canLoginAutomatically()) {
                UserManager.automaticLogIn().subscribe(new DisposableObserver<UserVO>() {
                    @Override
                    public void onNext(UserVO user) {
                        onResumeLoggedIn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        UserManager.setUserLoggedOut();
                        onLoggedOut();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                UserManager.setUserLoggedOut();
                onLoggedOut();
            }
        }
    }

    @Override
    public void setTitle(CharSequence titleId) {
        super.setTitle(titleId);
        // Mirrors the title onto the support action bar.
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource, then goes through the CharSequence overload so the action
        // bar title is set as well.
        setTitle(getString(titleId));
    }

    /**
     * Hook for subclasses, run on each resume once a user is logged in.
     */
    protected void onResumeLoggedIn() {
    }

    public void addListener(Application.ActivityLifecycleCallbacks listener) {
        listeners.add(listener);
    }

    public void removeListener(Application.ActivityLifecycleCallbacks listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivityStarted(this);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set again on resume so MyApplication holds the activity now in front, also when
        // returning from another activity.
        MyApplication.setActivity(this);

        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivityResumed(this);
        }

        checkLoggedIn();

        statusText = findViewById(R.id.status_text);

        // After one second, sets the banner from the current connection state, then subscribes for
        // further changes.
        handler.postDelayed(() -> {
            if (statusText != null) {
                onConnectivityChanged(NetworkStateReceiver.isConnected(BaseActivity.this));
                NetworkStateReceiver.addListener(BaseActivity.this);
            }

        }, 1000);

    }

    protected void onLoggedOut() {
        // Broadcasts a logout event for other components to act on.
        UiUtil.postEvent(new EventsBase.LogoutEvent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivityStopped(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Callbacks write into the bundle being saved; they get it back in onActivityCreated.
        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Application.ActivityLifecycleCallbacks cb : listeners) {
            cb.onActivityDestroyed(this);
        }
        // Clearing the list releases the callbacks held by this destroyed activity.
        listeners.clear();

        DorviRaEngine.engine().eventBus().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to FacebookManager so its flow can finish.
        FacebookManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    public boolean detailsOpen() {
        return detailsFragment != null;
    }

    protected void onDetailsClosed() {
    }
}
