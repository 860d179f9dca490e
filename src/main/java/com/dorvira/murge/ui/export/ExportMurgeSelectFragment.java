/*
 * Shows a three-column grid of recordings from which the user picks clips, in order, whose
 * combined length stays within 60 seconds, and hands the picked ids to the hosting activity.
 * onCreateView builds the adapter, fetches missing durations off the main thread, preselects the
 * entry at the passed index and updates the progress bar. The adapter keeps the ordered selection
 * list. Every select call rebinds all cells and recomputes totalDuration, which canSelect then
 * reads to fade clips that would pass the limit. The hosting activity must implement
 * ExportMurgeSelectFragmentListener, because the button handlers cast it to that type.
 */
package com.dorvira.murge.ui.export;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class ExportMurgeSelectFragment extends BaseFragment {

  /**
   * This is the limit on the combined selected length. The progress bar and canSelect work in
   * milliseconds, so it is used multiplied by 1000, giving 60000.
   */
  private static final int MAX_DURATION_SECONDS = 60;

  private static final String MURGE_ID = "murge_id";
  private static final String SELECTED_INDEX = "selected_index";
  @BindView(R.id.finish_button)
  TextView finishButton;
  @BindView(R.id.create_gem_button)
  TextView createGemButton;
  @BindView(R.id.backButton)
  ImageView backButton;
  @BindView(R.id.list)
  RecyclerView list;
  @BindView(R.id.progress_bar)
  ProgressBarView progressBar;
  private ExportGridAdapter adapter;
  private long murgeId = 0;
  /**
   * These are the results of canSelect. SELECT_NO_DATA covers a clip whose duration is still zero,
   * and such a clip is shown faded with the incompatible notice.
   */
  private static final int SELECT_OK = 0;
  private static final int SELECT_NO_DATA = 1;
  private static final int SELECT_LENGTH_ERROR = 3;

  private static final String IDS_PARAM = "ids";

  /**
   * Sum of the selected durations in milliseconds, refreshed by updateTotalDuration after each
   * selection change or finished duration lookup.
   */
  int totalDuration = 0;

  /**
   * The three arguments are read back in onCreateView. selectedIndex must be a valid position in
   * recordingIds, because that entry is looked up directly.
   */
  public static ExportMurgeSelectFragment newInstance(ArrayList<Long> recordingIds,
                                                      long murgeId, int selectedIndex) {
    ExportMurgeSelectFragment fragment = new ExportMurgeSelectFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(IDS_PARAM, recordingIds);
    bundle.putSerializable(MURGE_ID, murgeId);
    bundle.putSerializable(SELECTED_INDEX, selectedIndex);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    Analytics.INSTANCE.sendScreenViewEvent("Gem");
    View view = inflater.inflate(R.layout.fragment_export_murge_select, container, false);
    unbinder = ButterKnife.bind(this, view);
    MurgeFonts.setStyle(finishButton, MurgeFonts.Style.BLACK);
    MurgeFonts.setStyle(createGemButton, MurgeFonts.Style.BLACK);

    ArrayList<Long> recordingIds = (ArrayList<Long>) getArguments().getSerializable(IDS_PARAM);
    murgeId = getArguments().getLong(MURGE_ID);
    // Both max and buffered are set to the full limit, so the bar spans 0 to 60000 ms and its
    // progress shows the selected total.
    progressBar.setMax(MAX_DURATION_SECONDS * 1000);
    progressBar.setBuffered(MAX_DURATION_SECONDS * 1000);

    GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
    list.setLayoutManager(manager);
    adapter = new ExportGridAdapter(getActivity(), recordingIds);
    list.setAdapter(adapter);

    // Recordings without a known duration get it read from the video in the background
    for (int i = 0; i < recordingIds.size(); i++) {
      RecordingVO itemData = ObjectCache.getRecording(recordingIds.get(i));
      if (itemData != null && itemData.duration <= 0) {
        // finalI copies the loop index so the lambda and observer can use it, and the observer
        // then refreshes exactly that position.
        int finalI = i;
        ObservableHelper.call(Observable.<Integer>create(emitter -> {
          RecordingVO rec = ObjectCache.getRecording(recordingIds.get(finalI));
          // The retriever is released in finally so it is freed even when reading the source or
          // parsing fails. A missing metadata value makes parseInt throw, and create passes that
          // throw on to onError.
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          int duration;
          try {
            retriever.setDataSource(
                    MyApplication.getRecordingVideoUrl(rec.user, rec.id, rec.secretKey),
                    new HashMap<>());
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
          } finally {
            retriever.release();
          }
          emitter.onNext(duration);
        }).subscribeOn(Schedulers.io()), this)
                .subscribe(new DisposableObserver<Integer>() {
                  @Override
                  public void onNext(Integer resultDuration) {
                    // The metadata gives milliseconds while duration holds seconds. For 12345 ms,
                    // the integer division yields 12 before the round, so 12 is stored.
                    itemData.duration = Math.round(resultDuration / 1000);
                    adapter.notifyItemChanged(finalI);
                    updateTotalDuration();
                  }

                  @Override
                  public void onError(Throwable e) {

                  }

                  @Override
                  public void onComplete() {

                  }
                });
      }
    }

    // Called here as well, so the bar and button are set even when no background lookup runs.
    updateTotalDuration();
    int scrollToPosition = getArguments().getInt(SELECTED_INDEX);
    list.scrollToPosition(scrollToPosition);
    // The entry at selectedIndex starts selected, as selection number 1, when it is in the cache.
    if (ObjectCache.getRecording(recordingIds.get(scrollToPosition)) != null) {
      adapter.select(recordingIds.get(scrollToPosition), true);
    }
    return view;
  }

  /**
   * The create button shows only while the selected total is above zero.
   */
  private void updateTotalDuration() {
    totalDuration = adapter.getTotalSelectedDuration();
    progressBar.setProgress(totalDuration);
    createGemButton.setVisibility(totalDuration > 0 ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.finish_button)
  protected void onFinishClick() {
    // Passes the adapter's own selections list, in tap order, with carryOn false.
    Analytics.INSTANCE.sendScreenActionEvent("Gem Preview", "Murge", murgeId);
    ((ExportMurgeSelectFragmentListener) getActivity()).onItemsSelected(adapter.selectedItems(), false);
  }

  @OnClick(R.id.create_gem_button)
  protected void onCreateGemClick() {
    ((ExportMurgeSelectFragmentListener) getActivity()).onCreateGemSelected(adapter.selectedItems());
  }

  @OnClick(R.id.backButton)
  protected void backClicked() {
    getActivity().finish();
  }

  /**
   * Takes milliseconds and shows whole seconds, so 45000 gives 45. It is static, so it reaches
   * string resources through MyApplication.getActivity.
   */
  private static String getDurationString(int duration) {
    int sec = (int) (duration / 1000);
    return MyApplication.getActivity().getString(R.string.x_seconds, sec);
  }

  public class ExportGridAdapter extends RecyclerView.Adapter<ExportSelectViewHolder> {

    private ArrayList<Long> items;
    /**
     * Selected ids in the order they were tapped. A cell's position in this list plus one is the
     * number shown on it.
     */
    private ArrayList<Long> selections = new ArrayList<>();
    private Context context;


    public ExportGridAdapter(Context context, ArrayList<Long> items) {
      this.items = items;
      this.context = context;
    }

    @Override
    public ExportSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ExportSelectViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ExportSelectViewHolder holder, int position) {

      final long recordingId = items.get(position);
      final RecordingVO recording = ObjectCache.getRecording(recordingId);
      // A recording missing from the cache is shown faded and only answers taps with the
      // incompatible notice.
      if (recording == null) {
        ImageLoader.into(holder.mThumb).load(null);
        holder.txtUserName.setVisibility(View.GONE);
        holder.user.setVisibility(View.GONE);
        holder.durationText.setText("");
        holder.selectionText.setVisibility(View.GONE);
        holder.itemView.setAlpha(0.4f);
        holder.itemView.setOnClickListener(v -> UiUtil.showInfo(R.string.video_incompatible));
      } else {
        final String thumbUrl = MyApplication.getRecordingStillUrl(recording.user, recording.id);
        ImageLoader.into(holder.mThumb).load(thumbUrl);

        int selectionIndex = getSelectionIndex(recordingId);
        boolean selected = selectionIndex >= 0;
        holder.selectionText.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden. The -1 index of an unselected cell would
        // give "0", but the view is gone then.
        holder.selectionText.setText((selectionIndex + 1) + "");

        if (recording.userVO != null) {
          holder.txtUserName.setText(context.getString(R.string.username_format, recording.userVO.name));
          long userId = recording.userVO.id;
          final String userImageUrl = MyApplication.getUserAvatarUrl(userId);
          ImageLoader.into(holder.user).circle().load(userImageUrl);
          holder.txtUserName.setVisibility(View.VISIBLE);
          holder.txtUserName.setSelected(true);
          holder.user.setVisibility(View.VISIBLE);
        } else {
          holder.txtUserName.setVisibility(View.GONE);
          holder.user.setVisibility(View.GONE);
        }

        // Converts seconds to milliseconds to match totalDuration, so 45 becomes 45000.
        int duration = recording.duration * 1000;
        holder.durationText.setText(duration > 0 ? getDurationString(duration) : "");

        int canSelect = canSelect(duration);
        // Selected cells stay tappable so they can be deselected even when the total leaves no
        // room for them. For an unselected 45000 ms clip with a total of 30000, the sum is 75000,
        // which passes 60000, so the cell shows a red duration and the too-long notice.
        if (!selected && canSelect != SELECT_OK) {
          holder.itemView.setAlpha(0.4f);
          holder.itemView.setOnClickListener(v -> UiUtil.showInfo(canSelect == SELECT_LENGTH_ERROR ? R.string.video_too_long : R.string.video_incompatible));
          holder.durationText.setTextColor(canSelect == SELECT_LENGTH_ERROR ? Color.RED : Color.BLACK);
        } else {
          holder.itemView.setAlpha(1);
          // Each tap toggles the id: it is added if absent and removed otherwise.
          holder.itemView.setOnClickListener(v -> select(recordingId, !selections.contains(recordingId)));
          holder.durationText.setTextColor(Color.WHITE);
        }
      }
    }

    /**
     * Removing an id shifts every later selection down one number, so the whole data set is
     * rebound rather than one cell. totalDuration is updated in this same call, before the rebind
     * runs on the next layout pass, so canSelect sees the new sum.
     */
    private void select(long id, boolean selected) {
      if (selected) {
        selections.add(id);
      } else {
        selections.remove(id);
      }
      notifyDataSetChanged();
      updateTotalDuration();
    }

    private int getSelectionIndex(long id) {
      return selections.indexOf(id);
    }

    /**
     * Returns SELECT_NO_DATA for a zero duration, and SELECT_LENGTH_ERROR when adding the duration
     * to totalDuration would pass 60000 ms. Otherwise it returns SELECT_OK.
     */
    private int canSelect(int duration) {
      if (duration == 0) {
        return SELECT_NO_DATA;
      }
      for (int i = 0; i < items.size(); i++) {
        if (totalDuration + duration > MAX_DURATION_SECONDS * 1000) {
          return SELECT_LENGTH_ERROR;
        }
      }
      return SELECT_OK;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }


    /**
     * Returns the live list rather than a copy, so callers see the current selection.
     */
    ArrayList<Long> selectedItems() {
      return selections;
    }

    /**
     * Sums the selected durations in milliseconds, so clips of 20 and 15 seconds give 35000. Every
     * selected id must be present in ObjectCache, since each lookup is used directly.
     */
    int getTotalSelectedDuration() {
      int dur = 0;
      for (long id : selections) {
        dur += ObjectCache.getRecording(id).duration * 1000;
      }
      return dur;
    }

    public int getSelectedCount() {
      return selections.size();
    }
  }

  /**
   * Both callbacks receive the ordered list of selected recording ids.
   */
  public interface ExportMurgeSelectFragmentListener {
    public void onItemsSelected(ArrayList<Long> selected, boolean carryOn);

    public void onCreateGemSelected(ArrayList<Long> selected);
  }
}
