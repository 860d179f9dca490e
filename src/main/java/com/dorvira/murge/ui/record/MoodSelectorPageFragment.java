/*
 * Shows one pack as a page: its name as a title and below it the pack's beats, looked up in
 * BeatsModel.packSongs by pack id. Tapping the page reports onMoodSelected and picking a beat
 * reports onBeatSelected, both to the listener set through setListener. setActive shows or hides
 * the list, dims the title and stops any preview. It can be called before the view exists, because
 * onCreateView reapplies the stored flag.
 */
package com.dorvira.murge.ui.record;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.model.data.vo.PackVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.murge.R;
import com.dorvira.murge.model.BeatsModel;
import com.dorvira.murge.ui.MurgeFonts;

public class MoodSelectorPageFragment extends BaseFragment {

    @BindView(R.id.view_holder)
    View viewHolder;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.beats_list)
    RecyclerView beatsList;

    PickBeatOverlayAdapter pickBeatAdapter;
    TrackVO selectedTrack;
    private PackVO pack;
    private OnFragmentSelectedListener mListener;

    /**
     * The pack travels as a serializable argument, so onCreateView can read it back even after the
     * fragment is recreated.
     */
    public static MoodSelectorPageFragment newInstance(PackVO pack) {
        MoodSelectorPageFragment fragment = new MoodSelectorPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.ITEM_DATA, pack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_mood_selector_page, container, false);
        unbinder = ButterKnife.bind(this, root);

        pack = (PackVO) getArguments().getSerializable(Constants.ITEM_DATA);
        // Only the pack with id 321 gets its title coloured from the mood's colour string; other
        // packs keep the layout colour.
        if (pack.id == 321) {
            title.setTextColor(Color.parseColor(pack.moodVO.getColor()));
        }
        MurgeFonts.setStyle(title, MurgeFonts.Style.SEMIBOLD);
        title.setText(pack.name);

        root.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMoodSelected();
            }
        });

        loadBeats();

        setActive(mActive);
        return root;
    }

    private void loadBeats() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        beatsList.setLayoutManager(layoutManager);
        // -1 means no track is highlighted in the list.
        long selectedId = selectedTrack == null ? -1 : selectedTrack.songVO.id;
        pickBeatAdapter = new PickBeatOverlayAdapter(getContext(),
                BeatsModel.packSongs.get(pack.id), selectedId) {
            @Override
            protected void onBeatSelected(TrackVO track) {
                // mListener is called without a null check, so setListener must run before a beat
                // can be tapped. A null track means the current pick was deselected, so the
                // highlight is cleared as well.
                mListener.onBeatSelected(track);
                if (track == null) {
                    pickBeatAdapter.setSelectedSongId(-1);
                }
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void loadMore() {

            }
        };
        beatsList.setAdapter(pickBeatAdapter);
    }

    public void setListener(OnFragmentSelectedListener listener) {
        mListener = listener;
    }

    public void stopPlayback() {
        if (pickBeatAdapter != null) {
            pickBeatAdapter.stopPlayer();
        }
    }

    public void setActive(boolean active) {
        mActive = active;
        if (beatsList != null) {
            // Inactive pages hide the list and stop nested scrolling, and their title is drawn at
            // 60% opacity.
            beatsList.setVisibility(active ? View.VISIBLE : View.GONE);
            beatsList.setNestedScrollingEnabled(active);
        }
        if (title != null) {
            title.setAlpha(active ? 1 : 0.6f);
        }

        if (!active) {
            stopPlayback();
        }

    }

    private boolean mActive = false;

    public interface OnFragmentSelectedListener {
        void onMoodSelected();
        void onBeatSelected(TrackVO track);
    }
}
