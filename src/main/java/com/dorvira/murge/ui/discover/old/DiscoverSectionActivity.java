/*
 * Shows the videos of one discover section in a RecyclerView that switches between a two-span
 * staggered grid and a single column. onCreate binds views, reads the section id and title from
 * the intent, and starts loading the section's video ids. Each result is stored and drawn by
 * updateList, which the toggle switch also calls. updateList rebuilds the layout manager and
 * adapter from the stored ids, restores the scroll position, adds or removes a divider and saves
 * the chosen mode as the grid preference.
 */
package com.dorvira.murge.ui.discover.old;

import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.model.data.managers.DiscoverManager;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew;
import com.dorvira.murge.view.HorizontalDividerItemDecoration;
import com.dorvira.murge.view.SpacesItemDecoration;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class DiscoverSectionActivity extends BaseActivity implements MurgeDetailsFragmentNew.DetailsListener{

    @BindView(R.id.title)
    TextView                title;
    @BindView(R.id.list)
    RecyclerView            list;
    @BindView(R.id.toggleGrid)
    Switch                  toggleGrid;

    /**
     * Video ids from the last onNext. Null until the first result arrives, and reused by every
     * later updateList call when the mode changes.
     */
    private List<Long>      sectionVOs;
    private RecyclerView.Adapter adapter;
    /**
     * Built once so the same instance can later be passed to removeItemDecoration, which only
     * removes the object that was added.
     */
    private HorizontalDividerItemDecoration horizontalDividerItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_section);
        Analytics.INSTANCE.sendScreenViewEvent("DiscoverSectionVideos");
        // Binding must follow setContentView, because the lookups search the window's views and
        // would throw for views not yet inflated.
        ButterKnife.bind(this);

        MurgeFonts.setStyle(title, MurgeFonts.Style.BOLD);
        // Falls back to 0 when the intent has no ITEM_ID extra.
        long newsSectionID = getIntent().getLongExtra(Constants.ITEM_ID, 0);
        title.setText(getIntent().getStringExtra(Constants.ITEM_NAME));

        boolean isGrid = DorviRaEngine.engine().getGridPreference();
        // The switch shows the opposite of the saved preference. A saved true leaves it unchecked,
        // and the first updateList(true) then draws two spans.
        toggleGrid.setChecked(!isGrid);

        // A change calls updateList with the inverse of checked. Checking gives updateList(false):
        // a single span with dividers, and false is saved as the preference.
        toggleGrid.setOnCheckedChangeListener((compoundButton, checked) -> {
            // If checked, then list mode
            updateList(!checked);
        });

        // Spacing is added once here and stays in both modes, unlike the divider, which updateList
        // adds and removes.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        list.addItemDecoration(decoration);
        horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .margin(16, 16)
                .color(ContextCompat.getColor(this, R.color.white_30percent_opacity))
                .size(1)
                .build();


        // Each emitted list replaces sectionVOs and redraws the list in the mode read at startup.
        ObservableHelper.call(DiscoverManager.fetchDiscoverSectionVideos(newsSectionID), this)
                .subscribe(new DisposableObserver<List<Long>>() {
                    @Override
                    public void onNext(List<Long> sectionVOs) {
                        DiscoverSectionActivity.this.sectionVOs = sectionVOs;
                        updateList(isGrid);
                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown; sectionVOs and the current adapter
                        // stay as they were.
                        Toast.makeText(DiscoverSectionActivity.this,
                                "Could not load videos. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Rebuilds the list for one mode: true gives two spans and no divider, false gives one span
     * with the divider. A new layout manager and adapter are made on each call. The first
     * completely visible position is therefore read from the old manager first and scrolled back
     * to afterwards.
     */
    private void updateList(boolean isList) {
        int[] visiblePositions = new int[0];
        if (list.getLayoutManager() != null) {
            // The cast holds because the list's layout manager is only set in this method, always
            // to a StaggeredGridLayoutManager. On the first call there is none, so the array stays
            // empty and no scroll happens. Otherwise the array has one entry per old span, and
            // index 0 is used.
            visiblePositions = ((StaggeredGridLayoutManager) list.getLayoutManager())
                    .findFirstCompletelyVisibleItemPositions(null);
        }
        int spanCount = isList ? 2 : 1;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);

        // The adapter's flag is the opposite of isList, so it is true in single-span mode.
        adapter = new DiscoverSectionGridAdapter(this, sectionVOs, !isList);

        list.setAdapter(adapter);
        if (visiblePositions.length > 0) {
            list.scrollToPosition(visiblePositions[0]);
        }
        // Adding in single-span mode and removing in two-span mode keeps the divider only between
        // full-width rows.
        if(!isList) {
            list.addItemDecoration(horizontalDividerItemDecoration);
        } else {
            list.removeItemDecoration(horizontalDividerItemDecoration);
        }

        // Runs on every call, including the first draw, so the mode shown is always the one
        // stored.
        DorviRaEngine.engine().saveGridPreference(isList);
    }

    @Override
    public void onDetailsClosed() {
        // Repeats the screen-view event sent in onCreate, so analytics records the return to this
        // screen when the details view closes.
        Analytics.INSTANCE.sendScreenViewEvent("DiscoverSectionVideos");
    }

    @Override
    public void onActivePositionChanged(int newPosition) {

    }
}
