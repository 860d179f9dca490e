/*
 * Hosts the direct-message screen, where two tab buttons swap a friends or others fragment into a
 * holder view. On start it opens a specific message's details when the intent carries a positive
 * id; otherwise it shows a one-time expiry notice dialog. A posted video-removed event resets the
 * messages model and fetches again, and back closes an open details view before finishing the
 * activity.
 */
package com.dorvira.murge.ui.messages;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.model.MessagesModel;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeTooltip;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;
import com.squareup.otto.Subscribe;

public class MessagesActivity extends BaseActivity implements
        MurgeDetailsFragmentNew.DetailsListener {
    /**
     * The tab constants are only compared against selectedTab.
     */
    private static int TAB_FRIENDS = 1;
    private static int TAB_OTHERS = 2;

    @BindView(R.id.button_friends)
    View friendsButton;
    @BindView(R.id.button_others)
    View othersButton;

    /**
     * Each new instance starts on the friends tab; the choice is not saved in the bundle.
     */
    private int selectedTab = TAB_FRIENDS;

    @Override protected void onCreate(Bundle instance) {
        super.onCreate(instance);

        setContentView(R.layout.activity_messages);
        Analytics.INSTANCE.sendScreenViewEvent("DirectMurges");

        // Must run before refreshList, which reads friendsButton and othersButton.
        ButterKnife.bind(this);

        refreshList();

        // The default 0 stands for no message; only positive ids open details.
        long messageId = getIntent().getLongExtra(Constants.ITEM_ID, 0);
        if(messageId > 0) {
            showRecordingDetails(messageId);
        } else if(MurgeTooltip.INSTANCE.getShowTooltip(MurgeTooltip.TooltipId.DM_EXPIRY)) {
            MurgeDialog dialog = new MurgeDialog(this, getString(R.string.direct_murges_expire_title), getString(R.string.direct_murges_expire_text));
            dialog.addButton(getString(R.string.got_it), ResourcesCompat.getColor(getResources(), R.color.accent, null), null);
            dialog.show();

            // Recorded as shown immediately after the dialog is displayed, not when it is
            // dismissed.
            MurgeTooltip.INSTANCE.setTooltipShown(MurgeTooltip.TooltipId.DM_EXPIRY);
        }
    }

    /**
     * Highlights the selected tab button and replaces the holder's fragment with a freshly created
     * one, so tapping the current tab again rebuilds its list.
     */
    private void refreshList() {
        friendsButton.setSelected(selectedTab == TAB_FRIENDS);
        othersButton.setSelected(selectedTab == TAB_OTHERS);

        BaseFragment fragment;
        if(selectedTab == TAB_FRIENDS) {
            fragment = new MessagesFriendsFragment();
        } else {
            fragment = new MessagesOthersFragment();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.list_fragment_holder, fragment)
                .commitAllowingStateLoss();
    }

    @OnClick(R.id.button_friends)
    public void onFriendsClicked() {
        selectedTab = TAB_FRIENDS;
        refreshList();
    }

    @OnClick(R.id.button_others)
    public void onOthersClicked() {
        selectedTab = TAB_OTHERS;
        refreshList();
    }

    @OnClick(R.id.dm_button)
    public void onNewDMClicked() {
        // Starts the same action as the empty-list button that MessagesAdapter passes to its
        // superclass.
        MyApplication.recordTrack(true);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Otto delivers each VideoRemovedEvent posted on the bus here while this activity is
     * registered.
     */
    @Subscribe
    public void onVideoRemoved(EventsBase.VideoRemovedEvent event) {
        // The model is reset before fetchMore, so the fetch starts again from the beginning
        // instead of appending.
        MessagesModel.reset();
        MessagesModel.fetchMore();
    }

    @Override
    public void onActivePositionChanged(int position) {
    }

    @Override
    public void onDetailsClosed() {
        super.onDetailsClosed();
        // Sends the screen view again when the user returns from details to the list.
        Analytics.INSTANCE.sendScreenViewEvent("DirectMurges");
    }

    @Override
    public void onBackPressed() {
        // The base handling runs only while a details fragment is shown; otherwise back finishes
        // the activity directly.
        if(detailsFragment != null) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
