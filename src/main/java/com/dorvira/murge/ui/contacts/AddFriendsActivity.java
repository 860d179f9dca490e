/*
 * Shows three mutually exclusive tabs. Each one marks its own button as selected, clears the other
 * two, and swaps a new fragment into list_holder. onCreate opens the suggested tab first. The
 * contacts tab goes through the permissions dispatcher, which calls showContacts only once
 * READ_CONTACTS is held. Otherwise it calls one of the two denial handlers after the system dialog
 * returns its result through onRequestPermissionsResult. onImportContacts and onConnectToFacebook
 * switch tabs exactly as a tap on the matching button would.
 */
package com.dorvira.murge.ui.contacts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeTabButton;

public class AddFriendsActivity extends BaseActivity {

    @BindView(R.id.button_contacts)
    MurgeTabButton contactsTab;
    @BindView(R.id.button_swellr)
    MurgeTabButton facebookTab;
    @BindView(R.id.button_suggested)
    MurgeTabButton suggestedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        // Binding must come before onSuggestedClicked, because that method writes to the tab
        // fields.
        ButterKnife.bind(this);

        onSuggestedClicked();
    }

    @OnClick(R.id.button_contacts)
    public void onContactsClicked() {
        AddFriendsActivityPermissionsDispatcher.showContactsWithPermissionCheck(this);
    }

    /**
     * The dispatcher in this package calls this only when the permission is already held or has
     * just been granted.
     */
    protected void showContacts() {
        contactsTab.setSelected(true);
        facebookTab.setSelected(false);
        suggestedTab.setSelected(false);

        showFragment(AddFriendsContactsFragment.newInstance());
    }

    public void showDeniedForContacts() {
        UiUtil.showErrorPopup(getString(R.string.contacts_permission_denied), findViewById(R.id.contentView));
    }

    /**
     * Both denial paths show the same popup over contentView.
     */
    public void showNeverAskForContacts() {
        UiUtil.showErrorPopup(getString(R.string.contacts_permission_denied), findViewById(R.id.contentView));
    }

    @OnClick(R.id.button_swellr)
    public void onFacebookClicked() {
        contactsTab.setSelected(false);
        facebookTab.setSelected(true);
        suggestedTab.setSelected(false);

        showFragment(new AddFriendsFacebookFragment());
    }

    @OnClick(R.id.button_suggested)
    public void onSuggestedClicked() {
        contactsTab.setSelected(false);
        facebookTab.setSelected(false);
        suggestedTab.setSelected(true);

        showFragment(new AddFriendsSuggestedFragment());
    }

    /**
     * commitAllowingStateLoss lets the swap happen even after the activity has saved its state,
     * for example from a permission callback, at the cost of the change possibly not surviving a
     * restore.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_holder, fragment)
                .commitAllowingStateLoss();
    }

    @OnClick(R.id.back_button)
    void onBackClicked() {
        onBackPressed();
    }

    public void onImportContacts() {
        onContactsClicked();
    }

    public void onConnectToFacebook() {
        onFacebookClicked();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher open the contacts tab after a grant, or report
        // the denial.
        AddFriendsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


}
