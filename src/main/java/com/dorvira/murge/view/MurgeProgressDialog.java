/*
 * Shows a full-screen loading overlay as a fragment added over the activity's content view and
 * pushed on the back stack. show creates and adds the fragment and remembers its fragment manager,
 * so dismiss can remove it later. Tapping the background also dismisses it. Each resume fades the
 * view in to 80% opacity and starts an endlessly repeating rotation of the loading graphic, which
 * onPause stops.
 */
package com.dorvira.murge.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;

public class MurgeProgressDialog extends Fragment {
    @BindView(R.id.loading_animation)
    View loadingAnimation;
    @BindView(R.id.dialog_background)
    View background;
    /**
     * Set by showInternal. When it is null, dismiss falls back to getFragmentManager.
     */
    FragmentManager fm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_loading, container, false);
        ButterKnife.bind(this, v);
        background.setOnClickListener(v1 -> dismiss());
        return v;
    }

    private void showInternal(FragmentActivity activity) {
        fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, this, "myFragmentTag").addToBackStack("").commit();
    }

    public static MurgeProgressDialog show(FragmentActivity activity) {
        MurgeProgressDialog dialog = new MurgeProgressDialog();
        dialog.showInternal(activity);
        return dialog;
    }

    public void dismiss() {
        FragmentManager manager = fm != null ? fm : getFragmentManager();
        // commitAllowingStateLoss lets the removal go through after the activity has saved its
        // state, where a plain commit would throw.
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setAlpha(0.f);
        getView().animate().alpha(0.8f).setDuration(1000).start();

        // One full turn about the view's centre per second, eased at both ends and repeated
        // without limit.
        Animation starRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        starRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        starRotate.setStartTime(2500);
        starRotate.setDuration(1000);
        starRotate.setRepeatCount(Animation.INFINITE);
        starRotate.setFillEnabled(true);
        starRotate.setFillAfter(true);
        loadingAnimation.startAnimation(starRotate);
    }

    @Override
    public void onPause() {
        loadingAnimation.clearAnimation();
        super.onPause();
    }
}
