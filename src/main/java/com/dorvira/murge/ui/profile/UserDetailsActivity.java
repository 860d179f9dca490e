/*
 * Hosts one UserProfileFragment for the user passed in the intent extras and logs a "Profile"
 * screen view when created and again when details close. It forwards active-position changes to
 * that fragment and lets back presses pop the fragment's child back stack before leaving the
 * activity.
 */
package com.dorvira.murge.ui.profile;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;

public class UserDetailsActivity extends BaseActivity implements MurgeDetailsFragmentNew.DetailsListener {

	UserProfileFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_details);
        Analytics.INSTANCE.sendScreenViewEvent("Profile");

		ButterKnife.bind(this);

		UserVO user = (UserVO) getIntent().getSerializableExtra(Constants.ITEM_DATA);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up and reused instead of adding a second copy.
        if (savedInstanceState != null) {
            fragment = (UserProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content_holder);
        }
        if (fragment == null) {
            // add UserProfileFragment
            fragment = UserProfileFragment.newInstance(user, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_holder, fragment)
                    .commit();
        }
	}

	@Override
	public void onBackPressed() {
		// Back first unwinds screens stacked inside the profile fragment and only finishes the
		// activity once that stack is empty.
		if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
			fragment.getChildFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivePositionChanged(int position) {
		fragment.onActivePositionChanged(position);
	}

    @Override
    public void onDetailsClosed() {
        super.onDetailsClosed();
        Analytics.INSTANCE.sendScreenViewEvent("Profile");
    }
}
