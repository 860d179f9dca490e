/*
 * Tests the add-friends screen that MainActivity's invite button opens: suggested users from the
 * featured list, phone contacts matched against the server, inviting by SMS, a contacts provider
 * that refuses reads, and the Facebook connect tab. Contacts are faked in one of two ways: the
 * shadow content resolver gets a RoboCursor per contacts table, or RefusingContacts is registered
 * for the contacts authority. The featured-people list lives in a shared singleton, so it is
 * cleared before each test and reloaded when a test needs it.
 */
package com.dorvira.murge;

import static com.dorvira.murge.ProfileJobsTest.click;
import static com.dorvira.murge.ProfileJobsTest.nextStarted;
import static com.dorvira.murge.ProfileJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.model.FeedDiscoverModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.contacts.AddFriendsActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

/** Finding friends in AddFriendsActivity. */
public class FriendsJobsTest extends AppTest {

    /**
     * FeedDiscoverModel.INSTANCE outlives a single test in the same process, so featured users
     * left by an earlier test would change the counts checked below.
     */
    @Before
    public void freshProcess() {
        FeedDiscoverModel.INSTANCE.getFeaturedPeople().clear();
    }


    /** Puts rows into the contacts provider's tables, as the phone's address book holds them. */
    private static void contacts(Uri table, String[] columns, Object[][] rows) {
        // Each call replaces the cursor for that one table URI, and the shadow resolver returns
        // these rows for queries on it.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns));
        cursor.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(table, cursor);
    }

    private AddFriendsActivity openAddFriends() {
        // MainActivity opens with an empty intent. The invite button exists only once its content
        // has loaded, hence the wait.
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor("search", () -> main.findViewById(R.id.inviteFriends) != null);
        click(main.findViewById(R.id.inviteFriends));
        Intent next = nextStarted();
        // The click must have started AddFriendsActivity, and that intent is reused to open it.
        assertEquals(AddFriendsActivity.class.getName(), next.getComponent().getClassName());
        return start(AddFriendsActivity.class, next);
    }

    @Test
    public void suggestedUsersAndContactsWithFollowAndInvite() throws Exception {
        UserVO ann = signUp("ann"), bob = signUp("bob"), carl = signUp("carl");
        saveSession(ann);
        // Contact 3 is outside the visible group and contact 4 has an empty name. The email and
        // phone tables link back to contacts through contact_id.
        contacts(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name", "in_visible_group"},
                new Object[][]{{1L, "Dora Diaz", 1}, {2L, "Carl C", 1}, {3L, "Hidden", 0}, {4L, "", 1}});
        contacts(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{"contact_id", "data1"},
                new Object[][]{{2L, "carl@example.com"}});
        contacts(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"contact_id", "data1"},
                new Object[][]{{1L, "+15550001"}, {3L, "+15550003"}, {4L, "+15550004"}});
        // The app's start loaded the featured users before these users signed up: fetch them again.
        FeedDiscoverModel.INSTANCE.reset();
        // Waits for the reloaded list to hold three entries before the screen reads it.
        waitFor("featured users", () -> FeedDiscoverModel.INSTANCE.getFeaturedPeople().size() == 3);
        AddFriendsActivity friends = openAddFriends();

        RecyclerView suggested = friends.findViewById(R.id.list);
        waitFor("suggested users", () -> suggested.getAdapter().getItemCount() == 4);
        // Following from the row at position 2 must reach the server as ann following bob.
        click(row(suggested, 2).findViewById(R.id.follow_button));
        waitFor("follow suggested", () -> server.state.users.get(ann.id).following.contains(bob.id));

        // Granted before the contacts tab opens, so its read of the address book is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(friends.findViewById(R.id.button_contacts));
        waitFor("contacts tab", () -> friends.findViewById(R.id.contacts_list) != null);
        RecyclerView list = friends.findViewById(R.id.contacts_list);
        // Carl is matched through api/friends by his email; Dora and the nameless contact are not on the app.
        waitFor("matched", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5
                && "Carl C".equals(((TextView) row(list, 1).findViewById(R.id.name)).getText().toString()));
        // Following from Carl's row adds carl to ann's following set on the server, and it also
        // hides that row's button.
        click(row(list, 1).findViewById(R.id.follow_button));
        waitFor("follow", () -> server.state.users.get(ann.id).following.contains(carl.id));
        // Carl's row, its button now hidden, is reused for Dora's: her invite shows.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(reused, 4);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.follow_button).getVisibility());
        // The fast scroller's labels: the nameless contact has none.
        FastScrollRecyclerView.SectionedAdapter sections = (FastScrollRecyclerView.SectionedAdapter) list.getAdapter();
        // Position 3 is the contact with an empty name, and position 4 is Dora's, labelled by its
        // first letter.
        assertEquals("", sections.getSectionName(3));
        assertEquals("D", sections.getSectionName(4));

        // For a contact who is not on the app the same button invites instead. It starts an SMS
        // intent to that contact's number from the phone table.
        click(row(list, 4).findViewById(R.id.follow_button));
        Intent sms = nextStarted();
        assertEquals("smsto:+15550001", sms.getDataString());
    }

    /** The address book as the system serves it when it refuses the app. */
    public static class RefusingContacts extends ContentProvider {
        /**
         * Every query throws SecurityException, as the platform does when reading contacts is
         * denied; the remaining methods do nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            throw new SecurityException("Permission Denial: reading contacts");
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void unreadableContactsShowTheEmptyLabel() throws Exception {
        saveSession(signUp("ann"));
        // Registers the refusing provider under the contacts authority, so the app's contacts
        // queries reach it.
        Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
        AddFriendsActivity friends = openAddFriends();
        // Permission is granted, yet the provider still refuses. The screen must handle the
        // exception by hiding the loading animation and showing the empty label.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(friends.findViewById(R.id.button_contacts));
        waitFor("contacts tab", () -> friends.findViewById(R.id.contacts_list) != null);
        View tab = (View) friends.findViewById(R.id.contacts_list).getParent();
        waitFor("the empty label", () -> tab.findViewById(R.id.no_items_label).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.loading_animation).getVisibility());
    }

    @Test
    public void facebookConnectStartsTheLogin() throws Exception {
        saveSession(signUp("ann"));
        AddFriendsActivity friends = openAddFriends();
        // button_swellr opens the tab that holds the connect button.
        click(friends.findViewById(R.id.button_swellr));
        waitFor("facebook tab", () -> friends.findViewById(R.id.connect_button) != null);
        click(friends.findViewById(R.id.connect_button));
        Intent login = shadowOf(friends).getNextStartedActivityForResult().intent;
        // Only the package prefix of the started activity is checked: its first 12 characters must
        // be com.facebook.
        assertEquals("com.facebook", login.getComponent().getClassName().substring(0, 12));
    }
}
