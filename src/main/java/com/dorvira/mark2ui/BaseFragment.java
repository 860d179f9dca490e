package com.dorvira.mark2ui;

import butterknife.Unbinder;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the app's fragments. Subclasses set unbinder from ButterKnife.bind in onCreateView; it
 * is released here in onDestroyView.
 */
public class BaseFragment extends RxFragment {

    protected Unbinder unbinder;

    /**
     * The hosting activity. Every fragment of the app lives in a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Gives the fragment the first look at a back press. Returns true if it consumed the press,
     * false to let the activity handle it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after unbinding, so a second onDestroyView does not unbind twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
