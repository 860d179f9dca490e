/*
 * Previews a freshly recorded video, lets the user cycle shader filters, add text and stickers,
 * shift the headset audio, save a local copy, and then choose where to post it. Playback goes
 * through the filtered player while filtersEnabled() holds; otherwise it falls back to the plain
 * player. Once filterError is set, every later call takes the plain path. Expanding the bottom
 * sheet pauses playback and starts background processing in MurgeUploadManager, keyed by the
 * output filename. Hiding or collapsing the sheet cancels that processing. A confirmed choice
 * calls uploadAndExit, which finalizes the same job and opens the matching main screen.
 */
package com.dorvira.murge.ui.record;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.LocationVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.DorviRaShaderManager;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MainActivity;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeTooltip;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.murge.view.AddTextView;
import com.dorvira.murge.view.AudioAdjustView;
import com.dorvira.murge.view.MurgeVideoAudioPlayer;
import com.dorvira.murge.view.MurgeVideoPlayer;
import com.dorvira.murge.view.NewMurgeDialog;
import com.dorvira.murge.view.SaveLocalDialog;
import com.dorberel.kit.sdk.bitmoji.OnBitmojiSelectedListener;
import com.dorberel.kit.sdk.bitmoji.ui.BitmojiFragment;

import java.util.Arrays;
import java.util.stream.Collectors;

public class RecordFilterActivity extends BaseActivity implements OnBitmojiSelectedListener {
    private static boolean STICKERS_ENABLED;
    private Unbinder unbinder;
    @BindView(R.id.reviewVideoView) MurgeVideoPlayer videoView;
    @BindView(R.id.reviewFilteredVideoView) MurgeVideoAudioPlayer filteredVideoView;
    @BindView(R.id.update_filter_button) View updateFilterButton;
    @BindView(R.id.add_sticker_button) View addStickerButton;
    @BindView(R.id.add_text_button) View addTextButton;
    @BindView(R.id.remove_sticker_button) View removeStickerButton;
    @BindView(R.id.save_button) View saveButton;
    @BindView(R.id.audio_adjust_button) View audioAdjustButton;
    @BindView(R.id.audio_adjust_view) AudioAdjustView audioAdjustWidget;
    @BindView(R.id.hidden_textview) View hiddenTextView;
    @BindView(R.id.cancel_button) View closeButton;
    @BindView(R.id.next_button) ImageView nextButton;
    /**
     * Sibling of the output file, e.g. "/d/rec.mp4" gives "/d/rec_overlay.png"; written only when
     * the overlay widget has something to save.
     */
    private String  mOverlayFilename;
    private String  mOutputFilename;
    private String  mAudioFilename;
    private String  mThumbFilename;
    private RecordingSettings mRecordingSettings;
    @BindView(R.id.bottomview) View bottomSheet;
    BottomSheetBehavior mBottomSheetBehavior;
    private ShoutoutsFragmentBase shoutoutsFragment;
    /**
     * Starts empty; it is seeded with toUserId in onCreate and replaced by onSendDMClick before
     * upload.
     */
    private long[] selectedRecipientIds = new long[0];
    private boolean activityVisible = false;
    /**
     * Index into DorviRaShaderManager's shader list; it is passed to processing, local save and
     * analytics so all of them use the same filter.
     */
    private int mCurrentFilterIndex = 0;
    @BindView(R.id.add_text_view) AddTextView textOverlayWidget;
    /**
     * Once true, filtersEnabled() stays false for the life of the activity even if the app setting
     * allows filters.
     */
    private boolean filterError = false;
    private boolean isDirect = false;
    private int saveCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_filter);
        unbinder = ButterKnife.bind(this);

        mRecordingSettings = (RecordingSettings) getIntent().getSerializableExtra(Constants.RECORDING_SETTINGS);

        mOutputFilename = getIntent().getStringExtra(Constants.FILENAME_STR);
        mAudioFilename = getIntent().getStringExtra(Constants.AUDIO_FILENAME_STR);

        mThumbFilename = getIntent().getStringExtra(Constants.THUMB_FILENAME);
        // The output filename must be non-null and contain a dot; with no dot, lastIndexOf returns
        // -1 and substring(0, -1) throws.
        mOverlayFilename = mOutputFilename.substring(0, mOutputFilename.lastIndexOf(".")) + "_overlay.png";


        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setPeekHeight(0);


        // This is computed before type is defaulted to "world" below, so a missing type counts as
        // not direct.
        isDirect = mRecordingSettings.type != null && mRecordingSettings.type.equals("direct");

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A drag snaps the sheet straight to expanded, so it never rests half open.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (filtersEnabled()) {
                        filteredVideoView.pause();
                    } else {
                        videoView.pause();
                    }
                    // Processing starts as soon as the sheet opens, so encoding runs while the
                    // user picks an audience; the collapse branch undoes it through cancelProcess.
                    addToProcessQueue();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    if (filtersEnabled()) {
                        filteredVideoView.play();
                    } else {
                        videoView.play();
                    }
                    cancelProcess();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });

        if (filtersEnabled()) {
            videoView.setVisibility(View.GONE);
            // The player reports filter failures here; disableFiltering changes views, so it is
            // posted to the UI thread.
            filteredVideoView.setOnErrorListener((msg) -> {
                Analytics.INSTANCE.sendError("Filter",msg);
                System.out.println(">>>FILTER ERROR: " + msg);
                filterError = true;
                runOnUiThread(()->disableFiltering());
            });
            filteredVideoView.setLoop(true);
            filteredVideoView.setAutoplay(true);
            // Separate headset audio is passed only when a headset was used; otherwise the player
            // gets null.
            filteredVideoView.setData(mOutputFilename,mRecordingSettings.mHeadsetUsed?mAudioFilename:null,mThumbFilename);
            updateFilterButton.setVisibility(View.VISIBLE);
            setBottomSheetVisible(false);
        } else {
            disableFiltering();
        }

        // A preset recipient, e.g. toUserId 42, becomes the single entry {42}.
        if (mRecordingSettings.toUserId > 0) {
            selectedRecipientIds = new long[] { mRecordingSettings.toUserId };
        }

        if (mRecordingSettings.type == null) {
            mRecordingSettings.type = "world";
        }

        // A direct message that already has a recipient or a parent skips the sheet in
        // onNextClicked, so it gets the DM icon.
        if (isDirect && (mRecordingSettings.toUserId > 0 || mRecordingSettings.parentId > 0)) {
            nextButton.setImageResource(R.drawable.ic_dm_green_large);
        } else {
            nextButton.setImageResource(R.drawable.ic_new_murge_green_large);
        }

        if (!STICKERS_ENABLED) {
            addStickerButton.setVisibility(View.GONE);
        }

        // While text editing is active, the other controls are hidden so they don't cover the
        // overlay; the remove button shows only while at least one sticker exists.
        textOverlayWidget.setOnActiveListener(new AddTextView.Listener() {
            @Override
            public void onActiveChanged(boolean active) {
                int visibility = active ? View.GONE : View.VISIBLE;
                updateFilterButton.setVisibility(visibility);
                addTextButton.setVisibility(visibility);
                closeButton.setVisibility(visibility);
                nextButton.setVisibility(visibility);
                saveButton.setVisibility(visibility);
            }

            @Override
            public void onStickersUpdated(int count) {
                removeStickerButton.setVisibility(count>0?View.VISIBLE:View.GONE);
            }
        });

        // DMs get a recipient picker that routes to onSendDMClick; other posts get the shoutouts
        // screen that routes to onMurgeWithWorldClick.
        if (isDirect) {
            shoutoutsFragment = RecipientsFragment.Companion.newInstance();
            ((RecipientsFragment)shoutoutsFragment).setListener(selectedRecipientIds -> onSendDMClick(selectedRecipientIds));
        } else {
            shoutoutsFragment = ShoutoutsFragment.Companion.newInstance();
            ((ShoutoutsFragment)shoutoutsFragment).setListener(this::onMurgeWithWorldClick);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.shoutouts_holder, shoutoutsFragment);
        transaction.commit();

        // The offset slider needs a backing track, separate headset audio and the filtered player
        // that applies the offset; without all three, the button is hidden.
        if (mRecordingSettings.track != null && mRecordingSettings.mHeadsetUsed && filtersEnabled()) {
            audioAdjustWidget.setListener(offset -> filteredVideoView.setAudioOffset(offset));
        } else {
            audioAdjustButton.setVisibility(View.GONE);
        }
    }

    /**
     * This is also reached at runtime from the error listener; setting filterError redirects every
     * later filtersEnabled() branch to the plain player. The plain player gets no separate audio
     * file.
     */
    private void disableFiltering(){
        filterError = true;
        filteredVideoView.setVisibility(View.GONE);
        videoView.setAutoplay(true);
        videoView.setLoop(true);
        videoView.setData(mOutputFilename,null);
        updateFilterButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sticker picker by swapping in an empty fragment, then closes
        // an expanded sheet, and only then asks whether to discard the recording.
        Fragment stickerPickerFragment = getSupportFragmentManager().findFragmentByTag("stickerPicker");
        if (stickerPickerFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.sticker_picker_holder, new Fragment()).commit();
            return;
        } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            setBottomSheetVisible(false);
            return;
        }

        MurgeDialog dialog = new MurgeDialog(this, getString(R.string.cancel_murge_title),  getString(R.string.cancel_murge_text));
        dialog.addButton(getString(R.string.discard), ResourcesCompat.getColor(getResources(), R.color.accent, null), (v) -> {
            Analytics.INSTANCE.sendScreenActionEvent("Back To Record Screen");
            finish();
            MyApplication.recordTrack(mRecordingSettings);
        });
        dialog.addButton(getString(android.R.string.cancel), null);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void onPostResume() {
        super.onPostResume();

        if (filtersEnabled()) {
            filteredVideoView.play();
        } else {
            videoView.play();
        }
        Analytics.INSTANCE.sendScreenViewEvent("Preview");

        activityVisible = true;
        if (filtersEnabled() && MurgeTooltip.INSTANCE.getShowTooltip(MurgeTooltip.TooltipId.FILTERS)) {
            // The tooltip is delayed by one second and skipped if onPause cleared activityVisible
            // in the meantime.
            new Handler().postDelayed(()->{
                if (activityVisible) {
                    MurgeTooltip.INSTANCE.showOnce(MurgeTooltip.TooltipId.FILTERS, updateFilterButton);
                }
            },1000);
        }
    }

    @OnClick({R.id.reviewFilteredVideoView, R.id.reviewVideoView})
    public void onVideoClicked() {
        if (filtersEnabled()) {
            filteredVideoView.togglePlay();
        } else {
            videoView.togglePlay();
        }
    }

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        onBackPressed();
    }

    @OnClick(R.id.add_text_button)
    public void onAddTextClicked() {
        textOverlayWidget.setActive(!textOverlayWidget.isActive());
    }

    @OnClick(R.id.remove_sticker_button)
    public void onRemoveStickerClicked() { textOverlayWidget.clearStickers(); }

    @OnClick(R.id.add_sticker_button)
    public void onAddStickerClicked() {
        BitmojiFragment fragment_bitmoji = new BitmojiFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.sticker_picker_holder, fragment_bitmoji, "stickerPicker").commit();
    }

    @OnClick(R.id.audio_adjust_button)
    public void onAudioADjustClicked() {
        audioAdjustWidget.setVisibility(audioAdjustWidget.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    @OnClick(R.id.save_button)
    public void onSaveClicked() {
        // This goes through the permission dispatcher, so saveRecording runs only once storage
        // write access is held.
        RecordFilterActivityPermissionsDispatcher.saveRecordingWithPermissionCheck(this);
    }

    protected void saveRecording() {
        // The current overlay is written to disk first so the local save includes the text and
        // stickers shown on screen.
        boolean hasOverlay = textOverlayWidget.saveBitmap(mOverlayFilename);
        Analytics.INSTANCE.sendScreenActionEvent("Save Local Recording", "Filter", DorviRaShaderManager.getInstance().getShaderName(mCurrentFilterIndex));
        MurgeDialog dialog;
        int audioOffset = getAudioOffset();
        // saveCount++ passes the value before the increment: the first save gets 0, the next gets
        // 1.
        dialog = new SaveLocalDialog(this, mOutputFilename, mAudioFilename,audioOffset , mCurrentFilterIndex, hasOverlay?mOverlayFilename:null, saveCount++);
        dialog.show();
    }

    private int getAudioOffset() {
        // The offset is always read from the filtered player, including after filtering has been
        // disabled.
        return filteredVideoView.getAudioOffset();
    }

    @OnClick(R.id.update_filter_button)
    public void onUpdateFilterClicked() {
        // The index wraps around: with 3 shaders, 0 to 1 to 2, then back to 0.
        mCurrentFilterIndex++;
        if (mCurrentFilterIndex >= DorviRaShaderManager.getInstance().numShaders()) {
            mCurrentFilterIndex = 0;
        }

        filteredVideoView.setFilter(DorviRaShaderManager.getInstance().getShaderIdAt(mCurrentFilterIndex));
    }

    @OnClick(R.id.next_button)
    public void onNextClicked() {
        // type is non-null here because onCreate defaulted it to "world".
        isDirect = mRecordingSettings.type.equals("direct");
        if (isDirect && (mRecordingSettings.toUserId > 0 || mRecordingSettings.parentId > 0)) {
            // A DM with a known target never opens the sheet, so processing is queued here before
            // uploading; onMurgeWithWorldClick() then uploads directly because isDirect is true.
            addToProcessQueue();
            onMurgeWithWorldClick();
        } else {
            Analytics.INSTANCE.sendScreenActionEvent("Show Shoutouts Screen", "Filter", DorviRaShaderManager.getInstance().getShaderName(mCurrentFilterIndex));
            setBottomSheetVisible(true);
        }
    }

    private void setBottomSheetVisible(boolean visible) {
        // Closing uses HIDDEN rather than COLLAPSED; this is allowed by setHideable(true), and
        // peek height 0 leaves nothing showing.
        mBottomSheetBehavior.setState(visible?BottomSheetBehavior.STATE_EXPANDED:BottomSheetBehavior.STATE_HIDDEN);
    }

    private void uploadAndExit() {

        Analytics.INSTANCE.sendScreenActionEvent(
                "Save Recording",
                "Song",mRecordingSettings.track!=null? mRecordingSettings.getSongTitle():"No Beat",
                "DM",mRecordingSettings.type.equals("direct"),
                "Filter", DorviRaShaderManager.getInstance().getShaderName(mCurrentFilterIndex),
                "Tagged Users", Arrays.stream(selectedRecipientIds).boxed().collect(Collectors.toList()),
                "Tagged Users Count", selectedRecipientIds.length,
                "Overlay Text", textOverlayWidget.getText(),
                "Hashtag", mRecordingSettings.caption,
                "Replying To", mRecordingSettings.replyingToIndex,
                "AR Objects", mRecordingSettings.addedObjects,
                "Max Duration", mRecordingSettings.mMaxDurationSec,
                "Topic", mRecordingSettings.topic,
                "Closed", mRecordingSettings.closed
        );

        // The job is finalized with the audience, caption, location, topic and closed flag chosen
        // after processing started, keyed by the same filename given to processAndUpload.
        MurgeUploadManager.getInstance().finalize(mOutputFilename,mRecordingSettings.type, selectedRecipientIds, mRecordingSettings.caption, mRecordingSettings.location,
                                mRecordingSettings.closed, mRecordingSettings.topic, mRecordingSettings.murgeId);
        // Only "world", "direct" and "practice" open a landing page; any other type opens none.
        switch (mRecordingSettings.type) {
            case "world":
                MyApplication.showMainActivity(MainActivity.LANDING_PAGE_FOLLOWING_FEED);
                break;
            case "direct":
                MyApplication.showMainActivity(MainActivity.LANDING_PAGE_MESSAGES);
                break;
            case "practice":
                MyApplication.showMainActivity(MainActivity.LANDING_PAGE_PROFILE);
                break;
        }
    }

    private void cancelProcess() {
        // The output filename identifies the job that addToProcessQueue started.
        MurgeUploadManager.getInstance().cancel(mOutputFilename);
    }

    private void addToProcessQueue() {
        String token = "";
        // If no logged-in user can be read, the stack trace is printed and the job is still queued
        // with an empty token.
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        // The overlay bitmap is rewritten on each queueing, so the latest text edits are what get
        // processed.
        boolean hasOverlay = textOverlayWidget.saveBitmap(mOverlayFilename);
        MurgeUploadManager.getInstance().processAndUpload(
                mRecordingSettings.getTrackId(),
                mRecordingSettings.getSongTitle(),
                mOutputFilename,
                mRecordingSettings.mHeadsetUsed?mAudioFilename:null,
                getAudioOffset(),
                mThumbFilename,
                hasOverlay?mOverlayFilename:null,
                mRecordingSettings.parentId,
                mRecordingSettings.murgeId,
                selectedRecipientIds,
                mRecordingSettings.type,
                token,
                mCurrentFilterIndex,
                mRecordingSettings.mMaxDurationSec,
                mRecordingSettings.caption,
                mRecordingSettings.location,
                mRecordingSettings.closed,
                mRecordingSettings.topic);
    }

    private boolean filtersEnabled() {
        // Both must hold: no runtime filter failure and the app-wide filters setting.
        return !filterError && MyApplication.filtersEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept awake only between onResume and onPause; playback itself restarts in
        // onPostResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityVisible = false;

        filteredVideoView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        textOverlayWidget.destroy();

        // The views can already be null, so each player is checked before it is destroyed.
        if (videoView != null) {
            videoView.destroy();
        }

        if (filteredVideoView != null) {
            filteredVideoView.destroy();
        }

        unbinder.unbind();

        shoutoutsFragment = null;
        textOverlayWidget = null;
        unbinder = null;
        videoView = null;
        filteredVideoView = null;
        super.onDestroy();
    }

    public void onMurgeWithWorldClick() {
        onMurgeWithWorldClick("", null);
    }

    public void onMurgeWithWorldClick(String hashTag, LocationVO location) {
        // The type comes from isDirect, so a DM posted through this path stays "direct"; the
        // no-argument overload sends an empty caption and no location.
        mRecordingSettings.type = isDirect?"direct":"world";
        mRecordingSettings.caption = hashTag;

        // A null location keeps any location already in the settings.
        if (location != null) {
            mRecordingSettings.location = location;
        }

        // DMs and replies upload at once; a new world post first asks for topic, murge id and
        // closed flag in NewMurgeDialog, and uploads only from its callback.
        if (isDirect || mRecordingSettings.parentId > 0) {
            uploadAndExit();
        } else {
            NewMurgeDialog dialog = new NewMurgeDialog(this, (topic,murgeId,closed)->{
                mRecordingSettings.topic = topic;
                mRecordingSettings.murgeId = murgeId;
                mRecordingSettings.closed = closed;
                uploadAndExit();
            });
            dialog.show();
        }

    }

    public void onSendDMClick(long[] selectedRecipientIds) {
        // A preset toUserId overrides the picker: with toUserId 42, recipients become {42}
        // whatever was selected.
        this.selectedRecipientIds = mRecordingSettings.toUserId != 0 ? new long[] { mRecordingSettings.toUserId } : selectedRecipientIds;

        // With no preset user, no parent and an empty selection, only an info message is shown and
        // nothing is uploaded.
        if (mRecordingSettings.toUserId == 0 && mRecordingSettings.parentId == 0 && this.selectedRecipientIds.length == 0) {
            UiUtil.showInfo(R.string.select_at_least_one);
            return;
        }

        mRecordingSettings.type = "direct";
        uploadAndExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        RecordFilterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBitmojiSelected(String imagePath, @Nullable Drawable drawable) {
        textOverlayWidget.addSticker(drawable);
        // The picker is closed after the sticker is added by swapping in an empty fragment, as
        // onBackPressed does.
        getSupportFragmentManager().beginTransaction().replace(R.id.sticker_picker_holder, new Fragment()).commit();
    }
}
