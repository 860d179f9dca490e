/*
 * A custom layout that shows a bottom sheet holding a pager of mood packs, one page fragment per
 * pack, and reports the track chosen on the current page to a registered callback. The constructor
 * inflates the layout, binds the views, builds the adapter from a copy of BeatsModel.packs, starts
 * the sheet hidden and forwards page changes to the adapter so that only the visible fragment is
 * active. When a fragment reports a beat, the track is stored under the current page index and the
 * sheet is hidden. Hiding or collapsing the sheet stops playback in the current fragment. Set the
 * callback before any beat is selected, because the track-change path calls it without a null
 * check.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.vo.PackVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.model.BeatsModel;
import com.dorvira.murge.ui.record.MoodSelectorPageFragment;

import java.util.ArrayList;
import java.util.List;

public class MoodSelector extends RelativeLayout {

    /**
     * Track last passed to onTrackChanged; the current page's selection is compared against it so
     * that a repeat selection is not reported again.
     */
    TrackVO lastSelectedTrack;
    // selected track per pager page
    SparseArrayCompat<TrackVO> selectedTracks = new SparseArrayCompat<>();
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.bottom_panel)
    View bottomPanel;
    /**
     * Created once in the constructor; it holds the page fragments and toggles their active state.
     */
    MoodSelectorAdapter adapter;
    /**
     * Assigned only after ButterKnife.bind has filled bottomPanel, so the binding has to come
     * first.
     */
    private final BottomSheetBehavior mBottomSheetBehavior;
    private MoodSelectorCallback mCallback;

    public MoodSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this makes view_pager and bottom_panel children of this layout, which is
        // where ButterKnife.bind looks for them.
        LayoutInflater.from(context)
                .inflate(R.layout.view_mood_selector, this, true);
        ButterKnife.bind(this);
        // The copy fixes the page count and the size of the fragment array at construction time.
        adapter = new MoodSelectorAdapter(new ArrayList<>(BeatsModel.packs));
        viewPager.setAdapter(adapter);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomPanel);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed and hidden both report onCollapsed and stop playback, expanded reports
                // onExpanded, and any other state is ignored.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (mCallback != null) {
                            mCallback.onCollapsed();
                        }
                        adapter.stopPlayback();
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        if (mCallback != null) {
                            mCallback.onExpanded();
                        }
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // The sheet starts hidden and appears only after show().
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                adapter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The page listener does not fire for the initial page, so page 0 is activated by hand
        // here; fragments created later take their state in getItem.
        adapter.onPageSelected(0);
    }

    private void refreshSelectedBeatInfo() {
        int currentIndex = viewPager.getCurrentItem();
        TrackVO currentTrack = selectedTracks.get(currentIndex);
        // A change needs different references and either a null on one side or different ids. For
        // example, last id 5 and a new object with id 5 is not a change, although the new object
        // still replaces lastSelectedTrack.
        boolean trackChanged = currentTrack != lastSelectedTrack && (currentTrack == null || lastSelectedTrack == null || lastSelectedTrack.id != currentTrack.id);
        lastSelectedTrack = currentTrack;
        if (trackChanged) {
            mCallback.onTrackChanged(currentTrack);
        }
    }

    private void setSelectedTrack(TrackVO selectedTrack) {
        // The track is keyed by the pager's current item, so switching pages alone reports
        // nothing.
        selectedTracks.put(viewPager.getCurrentItem(), selectedTrack);
        refreshSelectedBeatInfo();
    }

    public String getMoodName() {
        // Reads the shared BeatsModel.packs, not the adapter's copy.
        return BeatsModel.packs.get(viewPager.getCurrentItem()).moodVO.name;
    }

    public void show() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public boolean isOpen() {
        // A collapsed sheet does not count as open.
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void close() {
        // Hiding triggers onStateChanged, which reports onCollapsed and stops playback.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void setMoodSelectorCallback(MoodSelectorCallback callback) {
        this.mCallback = callback;
    }

    private class MoodSelectorAdapter extends FragmentPagerAdapter {

        List<PackVO> packs;
        /**
         * Indexed by pager position and filled only as getItem creates fragments, so slots can be
         * null.
         */
        private MoodSelectorPageFragment[] fragments;

        MoodSelectorAdapter(List<PackVO> packs) {
            // The context must be a FragmentActivity, otherwise this cast throws.
            super(((FragmentActivity) getContext()).getSupportFragmentManager());
            this.packs = packs;
            this.fragments = new MoodSelectorPageFragment[packs.size()];
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return packs.get(position).name;
        }

        @Override
        public Fragment getItem(final int position) {
            MoodSelectorPageFragment fragment = MoodSelectorPageFragment.newInstance(packs.get(position));
            // A fragment starts active only when its page is the current one.
            fragment.setActive(position == viewPager.getCurrentItem());
            fragment.setListener(new MoodSelectorPageFragment.OnFragmentSelectedListener() {
                @Override
                public void onMoodSelected() {
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onBeatSelected(TrackVO selectedTrack) {
                    // A null track shows an error, is still stored (which may report a change to
                    // null) and leaves the sheet open; a non-null track is logged and then closes
                    // the sheet.
                    if (selectedTrack == null) {
                        UiUtil.showInfo(R.string.error_retrieving_beat);
                    } else {
                        Analytics.INSTANCE.sendScreenActionEvent("Choose Song", "Song", selectedTrack.songVO.name);
                    }
                    setSelectedTrack(selectedTrack);
                    if (selectedTrack != null) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                }
            });
            fragments[position] = fragment;
            return fragment;
        }

        public void destroy() {
            if (fragments != null) {
                for (int i = 0; i < fragments.length; i++) {
                    fragments[i] = null;
                }
            }
            // After this, stopPlayback and onPageSelected do nothing.
            fragments = null;
        }

        void stopPlayback() {
            MoodSelectorPageFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.stopPlayback();
            }
        }

        private MoodSelectorPageFragment getCurrentFragment() {
            // Returns null when there is no pager or array, or when the current item is past the
            // array's end.
            return (viewPager == null || fragments == null || fragments.length <= viewPager.getCurrentItem() ? null : fragments[viewPager.getCurrentItem()]);
        }

        void onPageSelected(int position) {
            if (fragments != null) {
                for (int i = 0; i < fragments.length; i++) {
                    if (fragments[i] != null) {
                        fragments[i].setActive(i == position);
                    }
                }
            }
        }

    }

    public interface MoodSelectorCallback {
        void onTrackChanged(TrackVO track);

        void onExpanded();

        void onCollapsed();
    }

}
