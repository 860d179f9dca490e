/*
 * Chooses and shows the first step of the export flow from the launching intent's extras. If a
 * ready list of selected recording IDs is passed, it goes straight to the processing fragment. If
 * a full ID list is passed, it shows the selection fragment for it. Otherwise it loads the
 * recording's chain through ChainLoader first and then shows the selection. The selection fragment
 * calls back here to either process the chosen recordings or post them as a gem.
 */
package com.dorvira.murge.ui.export;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.vo.GemVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.ChainLoader;
import com.dorvira.murge.R;
import com.dorvira.murge.model.FeedFollowingModel;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.view.CreateGemDialog;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class ExportMurgeActivity extends BaseActivity implements ExportMurgeSelectFragment.ExportMurgeSelectFragmentListener {

    public static final String SELECTED_IDS = "selected_ids";
    public static final String IDS_PARAM = "ids";
    public static final String MURGE_ID = "murge_id";
    public static final String RECORDING_ID = "recording_id";
    public static final String SELECTED_INDEX = "selected_index";

    /**
     * Read from the MURGE_ID extra (0 when absent) and used when posting a gem; the chain-loading
     * branch shows recording.murge in the selection but leaves this field as it came from the
     * intent.
     */
    long murgeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_murge);
        ArrayList<Long> selectedIds = (ArrayList<Long>) getIntent().getSerializableExtra(SELECTED_IDS);
        ArrayList<Long> ids = (ArrayList<Long>) getIntent().getSerializableExtra(IDS_PARAM);
        murgeId = getIntent().getLongExtra(MURGE_ID, 0);
        long recordingId = getIntent().getLongExtra(RECORDING_ID, 0);
        int selectedIndex = getIntent().getIntExtra(SELECTED_INDEX, 0);
        // The branches take priority in this order: selected IDs, then a missing ID list (load the
        // chain), then the given ID list.
        if (selectedIds!=null) {
            // Passing fromRoot true keeps this first transaction off the back stack, so back
            // leaves the activity instead of returning to an empty container.
            onItemsSelected(selectedIds, true);
        } else if (ids==null) {
            RecordingVO recording = ObjectCache.getRecording(recordingId);
            new ChainLoader(recording) {
                @Override
                public void onChainLoaded(ArrayList<Long> ids) {
                    // The fragment transaction is posted to the UI thread; the selected index is
                    // position minus one, e.g. position 3 selects index 2.
                    runOnUiThread(()->load(ids, recording.murge, recording.position-1));
                }

                @Override
                public void onError(Throwable error) {

                }
            };
        } else {
            load(ids, murgeId, selectedIndex);
        }
    }

    /**
     * commitAllowingStateLoss lets the replace go through even if the activity state was already
     * saved, for example when the chain callback arrives late, at the cost of the change possibly
     * not surviving a restore.
     */
    public void load(ArrayList<Long> ids, long murgeId, int selectedIndex) {
        ExportMurgeSelectFragment fragment = ExportMurgeSelectFragment.newInstance(ids, murgeId, selectedIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreateGemSelected(ArrayList<Long> recordingIds) {
        // The dialog hands back the entered title, and only then is the gem posted with the
        // current murgeId and the chosen recordings.
        new CreateGemDialog(this, title->{
            ObservableHelper.call(RecordingManager.postGem(murgeId, recordingIds, title), this).subscribe(new DisposableObserver<GemVO>() {
                @Override
                public void onNext(GemVO gem) {
                    Analytics.INSTANCE.sendScreenActionEvent("Gem Created", "Murge", murgeId, "Recordings", recordingIds);
                    UiUtil.showInfo("Your Gem was created");
                    // The following feed is reset and refetched before the main activity is opened
                    // on that feed.
                    FeedFollowingModel.INSTANCE.reset();
                    FeedFollowingModel.INSTANCE.fetchMore();
                    MyApplication.showMainActivity(MainActivity.LANDING_PAGE_FOLLOWING_FEED);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed post is only reported to analytics; the user gets no message here.
                    Analytics.INSTANCE.sendError("CREATE_GEM", e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }).show();
    }

    @Override
    public void onItemsSelected(ArrayList<Long> recordingIds, boolean fromRoot) {
        ExportMurgeProcessFragment fragment = ExportMurgeProcessFragment.newInstance(recordingIds);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment);
        // Only a selection made inside the flow gets a back stack entry, so back returns from
        // processing to the selection list.
        if (!fromRoot) {
            transaction.addToBackStack("");
        }
        transaction.commitAllowingStateLoss();
    }
}
