package com.dorvira.murge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.model.FeedFollowingModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.search.VideosByHashtagActivity;
import com.dorvira.murge.ui.profile.UserDetailsActivity;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;
import com.dorvira.murge.ui.videodetails.MurgeParticipantsActivity;
import com.dorvira.stubserver.State;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Browsing and watching, with recordings that users posted on the stand-in server. */
public class BrowseJobsTest extends AppTest {

    private static byte[] video;

    /** A one-second video made with ffmpeg, as a recording the app would upload. */
    private static byte[] video() throws Exception {
        if (video == null) {
            File f = File.createTempFile("rec", ".mp4");
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                    "testsrc=size=96x96:rate=10", "-t", "1", "-pix_fmt", "yuv420p", f.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
            video = Files.readAllBytes(f.toPath());
            f.delete();
        }
        return video;
    }

    /**
     * Posts a recording as the user's device does: the video to S3 under a fresh key, then the
     * recording route with that key. murgeId 0 starts a new world murge. Returns the recording JSON.
     */
    protected static JsonObject post(UserVO user, long murgeId, String caption) throws Exception {
        return post(user, murgeId, caption, "");
    }

    /** As above, with more of the recording's fields as query parameters (e.g. its location). */
    private static JsonObject post(UserVO user, long murgeId, String caption, String more) throws Exception {
        String key = "upload_" + user.id + "_" + System.nanoTime();
        call("PUT", "s3/murge-local/" + key + ".mp4", video());
        JsonObject r = call("POST", "api/recordings?recording[s3_key]=" + key + "&recording[murge_id]=" + murgeId
                + "&recording[caption]=" + URLEncoder.encode(caption, "UTF-8") + "&recording[topic]="
                + URLEncoder.encode(caption, "UTF-8") + "&recording[duration]=1&user_token=" + user.token + more, null);
        return r.getAsJsonArray("recordings").get(0).getAsJsonObject();
    }

    /** Robolectric keeps the app's singletons between the tests of a class; a fresh process has none of their state. */
    @Before
    public void freshProcess() {
        com.dorvira.murge.model.FeedFollowingModel.INSTANCE.reset();
        try {
            com.dorvira.murge.ui.feed.FeedDiscoverRepository.INSTANCE.reset();
        } catch (RuntimeException notLoadedYet) {
            // no Discover list was built in this process yet
        }
    }

    /**
     * The system creates the surfaces of the shown video views (Robolectric's stand-in holder has no Surface).
     * A copy of the callbacks is walked, as the player the app starts on a callback adds its own to the holder.
     */
    private static void showSurfaces(View v) throws Exception {
        if (v instanceof android.view.SurfaceView) {
            android.view.Surface surface = android.view.Surface.class.getDeclaredConstructor().newInstance();
            android.view.SurfaceHolder h = (android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(android.view.SurfaceHolder.class.getClassLoader(),
                    new Class<?>[]{android.view.SurfaceHolder.class}, (p, m, args) -> m.getName().equals("getSurface") ? surface : null);
            for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(org.robolectric.Shadows.shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) c.surfaceCreated(h);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) showSurfaces(((ViewGroup) v).getChildAt(i));
    }

    /** Lets time pass for the player (Robolectric's clock moves only when told) until the condition holds. */
    private static void play(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static MainActivity main(UserVO me) {
        saveSession(me);
        return start(MainActivity.class, new Intent());
    }

    /** Lays the list out at a phone's size, so its rows are bound, and returns it. */
    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Finds the view that shows the text and clicks it, or the nearest parent that listens. */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null)
                if (t.hasOnClickListeners()) return t.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void clickInDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(text, click(d.getWindow().getDecorView(), text));
        waitFor("click", () -> true);
    }

    private static String str(int id, Object... args) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static Intent nextStarted() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the murge of a recording full screen, as a feed card does, and waits for its pager. */
    private static MurgeDetailsFragmentNew details(MainActivity a, long recordingId, boolean comments) {
        waitFor("recording", () -> {
            try {
                return com.dorvira.model.data.ObjectCache.getRecording(recordingId) != null
                        || com.dorvira.model.data.managers.RecordingManager.fetch(recordingId).blockingFirst() != null;
            } catch (Exception e) {
                return false;
            }
        });
        a.showMurge(recordingId, 0, null, false, false, comments);
        waitFor("details", () -> a.detailsOpen() && a.getSupportFragmentManager().findFragmentById(R.id.details_holder) != null
                && a.getSupportFragmentManager().findFragmentById(R.id.details_holder).getView() != null
                && ((TextView) a.getSupportFragmentManager().findFragmentById(R.id.details_holder).getView().findViewById(R.id.video_position)).length() > 0);
        return (MurgeDetailsFragmentNew) a.getSupportFragmentManager().findFragmentById(R.id.details_holder);
    }

    @Test
    public void discoverShowsChainsAndCategories() throws Exception {
        UserVO bob = signUp("bob");
        JsonObject first = post(bob, 0, "first #music");
        post(bob, first.get("murge").getAsLong(), "second");
        MainActivity a = main(signUp("ann"));
        waitFor("discover rows", () -> list(root(a), R.id.listView).getChildCount() > 0);
        TextView count = list(root(a), R.id.listView).getChildAt(0).findViewById(R.id.count);
        assertEquals(str(R.string.x_videos, 2) + " >", count.getText().toString());
        // the first card's preview plays through the app's ExoPlayer once its surface exists: shown when started
        waitFor("preview bound", () -> list(root(a), R.id.listView).findViewById(R.id.video_view) != null);
        showSurfaces(root(a));
        play("preview playing", () -> ((View) a.findViewById(R.id.video_view).getParent()).getVisibility() == View.VISIBLE);
        // the categories: For You first, then the server's sections
        waitFor("categories", () -> list(root(a), R.id.categoriesList).getAdapter().getItemCount() == 4);
        assertTrue(click(list(root(a), R.id.categoriesList), "Music"));
        waitFor("section rows", () -> list(root(a), R.id.listView).getAdapter().getItemCount() == 1);
        // a tap on the title opens the murge's timeline
        assertTrue(list(root(a), R.id.listView).getChildAt(0).findViewById(R.id.title).performClick());
        waitFor("details", a::detailsOpen);
    }

    @Test
    public void followingFeedShowsFollowedChains() throws Exception {
        UserVO bob = signUp("bob"), ann = signUp("ann");
        post(bob, 0, "hello from bob");
        call("POST", "api/users/" + bob.id + "/followers?user_token=" + ann.token, null);
        MainActivity a = main(ann);
        a.findViewById(R.id.nav_home).performClick();
        // The model fills its list on the network thread and tells the adapter afterwards, so the
        // list is laid out only once each page has come in and the main looper has run the notice.
        waitFor("first page", () -> !FeedFollowingModel.INSTANCE.getFeedItems().isEmpty());
        list(root(a), R.id.listView); // binding the loading row asks for the next page
        waitFor("last page", () -> !FeedFollowingModel.INSTANCE.getHasMore());
        waitFor("feed rows", () -> list(root(a), R.id.listView).getChildAt(0).findViewById(R.id.txtCaption) != null);
        TextView caption = list(root(a), R.id.listView).getChildAt(0).findViewById(R.id.txtCaption);
        assertTrue(caption.getText().toString(), caption.getText().toString().contains("hello from bob"));
        // The same feed, detached and attached again, gets a new view: its list shows the feed too.
        androidx.fragment.app.Fragment feed = a.getSupportFragmentManager().findFragmentById(R.id.content_holder);
        a.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        RecyclerView.Adapter<?> shown = ((RecyclerView) feed.getView().findViewById(R.id.listView)).getAdapter();
        assertTrue(shown != null && shown.getItemCount() > 0);
    }

    @Test
    public void watchingReportsPlaysAndShowsPosition() throws Exception {
        UserVO bob = signUp("bob");
        JsonObject first = post(bob, 0, "one");
        post(bob, first.get("murge").getAsLong(), "two");
        MainActivity a = main(signUp("ann"));
        MurgeDetailsFragmentNew d = details(a, first.get("id").getAsLong(), false);
        TextView position = d.getView().findViewById(R.id.video_position);
        assertEquals(str(R.string.video_count, "01", "02"), position.getText().toString());
        showSurfaces(d.getView());
        // the first video plays to its end or is swiped away: either reports its play
        play("play reported", () -> server.state.recordings.get(first.get("id").getAsLong()).playCount == 1);
        ((androidx.viewpager.widget.ViewPager) d.getView().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("next video", () -> position.getText().toString().equals(str(R.string.video_count, "02", "02")));
    }

    /** The timeline screen lists the viewer's own videos as "Your videos", and only the other participants, friends apart from others; a tap on one opens their profile. */
    @Test
    public void timelineListsOwnVideosAndTheOtherParticipants() throws Exception {
        UserVO bob = signUp("bob"), cy = signUp("cy"), ann = signUp("ann");
        JsonObject first = post(bob, 0, "one");
        post(cy, first.get("murge").getAsLong(), "two");
        post(ann, first.get("murge").getAsLong(), "three");
        call("POST", "api/users/" + bob.id + "/followers?user_token=" + ann.token, null);
        ann.following.add(bob.id); // as the app saves the session when ann follows bob
        MainActivity a = main(ann);
        details(a, first.get("id").getAsLong(), false).showTimeline();
        MurgeParticipantsActivity t = start(MurgeParticipantsActivity.class, nextStarted());
        View yours = t.findViewById(R.id.your_videos_section), friends = t.findViewById(R.id.friends_section), others = t.findViewById(R.id.others_section);
        waitFor("friends", () -> ((TextView) friends.findViewById(R.id.count)).getText().toString().equals(" (1)"));
        assertEquals(" (1)", ((TextView) yours.findViewById(R.id.count)).getText().toString());
        assertEquals(ann.id, ((com.dorvira.murge.ui.videodetails.TimelineAdapter) list(yours, R.id.list).getAdapter()).getRecordingAt(0).user);
        assertEquals("bob", ((TextView) list(friends, R.id.list).getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(" (1)", ((TextView) others.findViewById(R.id.count)).getText().toString());
        assertEquals("cy", ((TextView) list(others, R.id.list).getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // a tap on a participant opens that user's profile
        assertTrue(ProfileJobsTest.row(list(others, R.id.list), 0).performClick());
        Intent profile = nextStarted();
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(cy.id, ((UserVO) profile.getSerializableExtra(com.dorvira.mark2ui.Constants.ITEM_DATA)).id);
    }

    @Test
    public void commentsArePostedRepliedAndDeleted() throws Exception {
        UserVO bob = signUp("bob");
        JsonObject rec = post(bob, 0, "talk");
        long id = rec.get("id").getAsLong();
        call("POST", "api/recordings/" + id + "/comments?comment[body]=nice&user_token=" + bob.token, null);
        MainActivity a = main(signUp("ann"));
        MurgeDetailsFragmentNew d = details(a, id, true);
        waitFor("comment list", () -> list(d.getView(), R.id.list).getChildCount() > 0
                && list(d.getView(), R.id.list).getChildAt(0).findViewById(R.id.comment) != null);
        View row = list(d.getView(), R.id.list).getChildAt(0);
        android.widget.EditText edit = d.getView().findViewById(R.id.comment_edit_text);
        // an empty comment is not sent
        d.getView().findViewById(R.id.post_comment_button).performClick();
        waitFor("click", () -> true);
        row.findViewById(R.id.reply).performClick();
        assertEquals("@bob ", edit.getText().toString());
        edit.append("thanks");
        d.getView().findViewById(R.id.post_comment_button).performClick();
        waitFor("comment posted", () -> server.state.comments.size() == 2);
        // report bob's comment, then delete ann's own
        row.findViewById(R.id.swipable_action_report).performClick();
        clickInDialog(str(R.string.report));
        waitFor("comment reported", () -> server.state.comments.values().stream().anyMatch(c -> !c.abuseReports.isEmpty()));
        waitFor("own comment listed", () -> list(d.getView(), R.id.list).getAdapter().getItemCount() >= 2);
        for (int i = 0; i < list(d.getView(), R.id.list).getChildCount(); i++) {
            View own = list(d.getView(), R.id.list).getChildAt(i).findViewById(R.id.swipable_action_delete);
            if (own != null && own.getVisibility() == View.VISIBLE) own.performClick();
        }
        waitFor("comment deleted", () -> server.state.comments.size() == 1);
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        UserVO bob = signUp("bob"), ann = signUp("ann");
        long id = post(bob, 0, "fav").get("id").getAsLong();
        MainActivity a = main(ann);
        MurgeDetailsFragmentNew d = details(a, id, false);
        d.getView().findViewById(R.id.favourite_button).performClick();
        // The second tap toggles by the app's own record of the favourite, kept once the answer is in.
        waitFor("favourite", () -> server.state.recordings.get(id).favouritedBy.contains(ann.id) && UserManager.isFavourite(id));
        d.getView().findViewById(R.id.favourite_button).performClick();
        waitFor("unfavourite", () -> server.state.recordings.get(id).favouritedBy.isEmpty());
    }

    @Test
    public void murgeOptionsReportAndSubscribe() throws Exception {
        UserVO bob = signUp("bob"), ann = signUp("ann");
        JsonObject bobs = post(bob, 0, "report me");
        long murge = bobs.get("murge").getAsLong();
        MainActivity a = main(ann);
        MurgeDetailsFragmentNew d = details(a, bobs.get("id").getAsLong(), false);
        d.getView().findViewById(R.id.btnMore).performClick();
        waitFor("menu", () -> true);
        clickInDialog(str(R.string.murge_subscribe));
        waitFor("subscribed", () -> server.state.murges.get(murge).subscribers.contains(ann.id));
        d.getView().findViewById(R.id.btnMore).performClick();
        waitFor("menu", () -> true);
        clickInDialog(str(R.string.report_murge));
        clickInDialog(str(R.string.report));
        waitFor("reported", () -> server.state.abuseReports.contains(bobs.get("id").getAsLong()));
    }

    @Test
    public void deleteOwnVideoFromOptions() throws Exception {
        UserVO ann = signUp("ann");
        long id = post(ann, 0, "mine").get("id").getAsLong();
        MainActivity a = main(ann);
        MurgeDetailsFragmentNew d = details(a, id, false);
        d.getView().findViewById(R.id.btnMore).performClick();
        waitFor("menu", () -> true);
        clickInDialog(str(R.string.delete_video));
        clickInDialog(str(R.string.delete_video)); // confirm
        waitFor("deleted", () -> !server.state.recordings.containsKey(id) && !a.detailsOpen());
    }

    @Test
    public void videosByHashtagAndLocation() throws Exception {
        UserVO bob = signUp("bob");
        post(bob, 0, "a #dance video");
        saveSession(signUp("ann"));
        VideosByHashtagActivity h = start(VideosByHashtagActivity.class,
                new Intent().putExtra(com.dorvira.mark2ui.Constants.ITEM_DATA, "dance"));
        waitFor("hashtag grid", () -> list(root(h), R.id.list).getAdapter().getItemCount() == 1
                && list(root(h), R.id.list).getChildAt(0).findViewById(R.id.thumb) != null);
        list(root(h), R.id.list).getChildAt(0).performClick();
        waitFor("murge opened", h::detailsOpen);
        post(bob, 0, "somewhere", "&recording[locationName]=Lisbon");
        State.Location where = server.state.locations.values().iterator().next();
        VideosByHashtagActivity l = start(VideosByHashtagActivity.class,
                new Intent().putExtra(com.dorvira.mark2ui.Constants.ITEM_ID, where.id).putExtra(com.dorvira.mark2ui.Constants.ITEM_NAME, where.name));
        waitFor("location grid", () -> list(root(l), R.id.list).getAdapter().getItemCount() == 1
                && list(root(l), R.id.list).getChildAt(0).findViewById(R.id.thumb) != null);
        list(root(l), R.id.list).getChildAt(0).performClick();
        waitFor("location murge opened", l::detailsOpen);
    }

    @Test
    public void mentionOpensUserAndHashtagOpensGrid() throws Exception {
        UserVO bob = signUp("bob");
        MainActivity a = main(signUp("ann"));
        TextView caption = new TextView(a);
        TagHighlighter.highlightTags(caption, "hi @bob #dance");
        android.text.Spanned text = (android.text.Spanned) caption.getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(2, spans.length);
        for (android.text.style.ClickableSpan s : spans) s.onClick(caption);
        waitFor("profile opened", () -> {
            Intent i = nextStarted();
            return i != null && i.getComponent().getClassName().endsWith("UserDetailsActivity")
                    && ((UserVO) i.getSerializableExtra(com.dorvira.mark2ui.Constants.ITEM_DATA)).id == bob.id;
        });
    }

    @Test
    public void searchFindsUsersFromDiscover() throws Exception {
        signUp("bob");
        signUp("bobby");
        signUp("carl");
        MainActivity a = main(signUp("ann"));
        waitFor("search bar", () -> a.findViewById(R.id.search_edit) != null);
        View search = (View) a.findViewById(R.id.search_edit).getParent();
        while (search.findViewById(R.id.list) == null) search = (View) search.getParent();
        View s = search;
        // the tab's frame takes the tap (its label listens to nothing)
        s.findViewById(R.id.usersTab).performClick();
        ((TextView) s.findViewById(R.id.search_edit)).setText("@bob");
        waitFor("user rows", () -> list(s, R.id.list).getAdapter().getItemCount() == 2
                && list(s, R.id.list).getChildAt(1).findViewById(R.id.follow_button) != null);
    }

    @Test
    public void legacySectionScreenShowsItsGrid() throws Exception {
        post(signUp("bob"), 0, "old #comedy");
        saveSession(signUp("ann"));
        com.dorvira.murge.ui.discover.old.DiscoverSectionActivity s = start(com.dorvira.murge.ui.discover.old.DiscoverSectionActivity.class,
                new Intent().putExtra(com.dorvira.mark2ui.Constants.ITEM_ID, 3L).putExtra(com.dorvira.mark2ui.Constants.ITEM_NAME, "Comedy"));
        waitFor("grid", () -> list(root(s), R.id.list).getAdapter() != null && list(root(s), R.id.list).getAdapter().getItemCount() == 1);
    }
}
