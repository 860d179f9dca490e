/*
 * Lists beats, highlighting the selected one and letting each row play a short preview. Only one
 * SongPreviewPlayer exists at a time, because starting a preview first stops the current one.
 * activeIndex records which row shows the pause icon, and playing records whether its loading view
 * is still up. Player callbacks switch to the UI thread before touching this state and refreshing
 * rows. Picks go to onBeatSelected, which subclasses implement.
 */
package com.dorvira.murge.ui.record;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dorvira.mark2ui.EndlessListAdapterNew;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.vo.SongVO;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.record.SongPreviewPlayer;
import com.dorvira.murge.R;

import java.util.List;

abstract class PickBeatOverlayAdapter extends EndlessListAdapterNew<PickBeatViewHolder, SongVO> {

    private SongPreviewPlayer player;
    /**
     * Position of the row whose preview is loading or playing, or -1 when there is none.
     */
    private int activeIndex = -1;
    private long selectedSongId = -1;
    private boolean playing = false;


    PickBeatOverlayAdapter(Context context, List<SongVO> beats, long selectedSongId) {
        super(beats, null, context.getString(R.string.no_items));
        this.selectedSongId = selectedSongId;
    }

    protected abstract void onBeatSelected(TrackVO beat);

    @Override
    public PickBeatViewHolder getEndlessViewHolder(ViewGroup parent, int viewType) {
        return new PickBeatViewHolder(parent);
    }

    @Override
    public void bindEndlessViewHolder(PickBeatViewHolder holder, int position) {
        final SongVO beat = getItemAt(position);

        holder.mName.setText(beat.name);
        holder.mProgress.setMax(100);
        holder.mArtist.setText(UiUtil.isNull(beat.artistVO.name) ? "" : beat.artistVO.name);

        holder.itemView.setBackgroundColor(beat.id == selectedSongId ? Color.parseColor("#20ffffff") : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(v -> {
            Analytics.INSTANCE.sendScreenActionEvent("Choose Song", "Song", beat.name);
            // Links the track back to its song so the receiver can read the song id from the
            // track.
            if (beat.trackVO != null) {
                beat.trackVO.songVO = beat;
            }
            // Tapping the already selected song sends null, which deselects it.
            onBeatSelected(beat.id == selectedSongId ? null : beat.trackVO);
        });

        if (activeIndex == position) {
            ImageLoader.into(holder.mPlayButton).load(R.drawable.icon_pause_light);
            // The loading view stays up until the player reports onPlay and sets playing.
            holder.mLoading.setVisibility(playing ? View.GONE : View.VISIBLE);
            holder.mPlayButton.setOnClickListener(v -> {
                stopPlayer();
                holder.mProgress.setProgress(0);
            });
        } else {
            ImageLoader.into(holder.mPlayButton).load(R.drawable.icon_play_light);
            holder.mLoading.setVisibility(View.GONE);
            holder.mPlayButton.setOnClickListener(v -> {
                Analytics.INSTANCE.sendScreenActionEvent("Preview Song", "Song", beat.name);
                // Stopping first clears activeIndex and the old player, so the new row becomes the
                // only active one.
                stopPlayer();
                activeIndex = position;
                playing = false;
                notifyDataSetChanged();
                holder.mLoading.setVisibility(View.VISIBLE);
                player = new SongPreviewPlayer(beat.previewUrl, 0, 30000, new SongPreviewPlayer.PreviewPlayerListener() {
                    @Override
                    public void onPlay() {
                        // Callbacks are posted to the UI thread because adapter notifications and
                        // view changes must run there.
                        MyApplication.getActivity().runOnUiThread(() -> {
                            playing = true;
                            notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onStop() {
                        MyApplication.getActivity().runOnUiThread(() -> {
                            playing = false;
                            activeIndex = -1;
                            // When playback ends the player is released and every row returns to
                            // the play icon.
                            stopPlayer();
                            notifyDataSetChanged();
                        });
                    }
                });
            });
        }
    }

    void stopPlayer() {
        activeIndex = -1;
        playing = false;
        // With no player, only the state is reset and the rows are refreshed.
        if (player != null) {
            player.destroy();
        }
        player = null;
        notifyDataSetChanged();
    }

    void setSelectedSongId(int id) {
        selectedSongId = id;
        notifyDataSetChanged();
    }
}
