/*
 * Runs recorded videos through filtering, encoding and upload, one item at a time, and keeps the
 * queue in shared preferences as JSON so it survives a restart. doNext picks the first waiting
 * item. doFilter either runs a shader filter or copies the recording to the processed path, and
 * then calls doProcess. doProcess binds to the encoding service and on success calls doUpload,
 * which moves the processed file over the recording and hands it to the uploader. Each finished
 * upload and each error ends in doNext again. currentIndex marks the running item, or -1 when
 * idle. An item cannot upload until finalize marks its editing finished, and a network listener
 * moves items into and out of UPLOAD_ERROR.
 */
package com.dorvira.murge.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.LocationVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.model.io.EncodeVideoService;
import com.dorvira.model.io.FileUtils;
import com.dorvira.model.upload.UploadManager;
import com.dorvira.murge.FilterVideoTask;
import com.dorvira.murge.DorviRaShaderManager;
import com.dorvira.murge.R;
import com.dorvira.murge.StatsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that processes and uploads recorded videos one-by-one, so they do not interfere.
 */
public class MurgeUploadManager {

    //===================================================================================================
    // Private Class Variables
    //===================================================================================================

    private static MurgeUploadManager instance;

    /**
     * Queue position of the item being worked on, or -1 when nothing runs. processAndUpload,
     * retryItemAt and finalize start work only while it is negative. cancelItemAt shifts it when
     * an earlier entry is removed.
     */
    private int currentIndex = -1;
    /**
     * The latest filter task, kept so cancel can stop it while its item is FILTERING.
     */
    private FilterVideoTask filterVideoTask;
    /**
     * Static so that UploadInfo.setState, in a static nested class, can reach notifyStateChanged.
     * Copy-on-write lets a listener add or remove itself during a notify loop without breaking the
     * iteration.
     */
    private static List<MurgeUploadManagerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Last message and percent given to doOutput. addListener outputs them again.
     */
    private static String lastMessage = "";
    private static int lastProgress = 0;
    /**
     * Handler of the most recent encode. cancel uses it to stop an item that is PROCESSING.
     */
    private static EncodeVideoServiceHandler mEncodeVideoServiceHandler;
    /**
     * Holds items of every user. Public positions taken by retryItemAt and cancelItemAt index this
     * whole list (indexOf gives an item's), while getItemAt counts only the logged-in user's items.
     */
    private static List<UploadInfo> queue = Collections.synchronizedList(new ArrayList<UploadInfo>());

    //===================================================================================================
    // Constructor
    //===================================================================================================

    public static MurgeUploadManager getInstance() {
        // Created on the first call. Its constructor registers the network listener, so each new
        // instance adds one listener.
        if (instance == null) {
            instance = new MurgeUploadManager();
        }
        return instance;
    }

    private MurgeUploadManager() {
        // On reconnect, failed uploads are re-queued. On disconnect, running or waiting uploads
        // become UPLOAD_ERROR and the manager goes idle if its current item was one of them, so
        // reconnecting can restart them.
        NetworkStateReceiver.addListener(isConnected -> {
            // Locking the queue keeps these scans from interleaving with other locked queue work.
            // Java monitors are reentrant, so the locked blocks in findNextIndex and
            // clearCompleted, reached through retryItemAt and doNext, run under this lock without
            // blocking.
            synchronized (queue) {
	            if (isConnected)
                    for (int i = 0; i < queue.size(); i++) {
                        // retryItemAt turns each UPLOAD_ERROR into IDLE_UPLOADING. Only the first
                        // retry while the manager is idle starts doNext; after that currentIndex
                        // is set, and later items simply wait as IDLE_UPLOADING.
                        if(queue.get(i).state.equals(UploadInfo.State.UPLOAD_ERROR)) {
                        	retryItemAt(i);
                        }
                    }
                else {
                    for (int i = 0; i < queue.size(); i++) {
                        if (queue.get(i).state.equals(UploadInfo.State.UPLOADING) ||
                                queue.get(i).state.equals(UploadInfo.State.IDLE_UPLOADING))
                            queue.get(i).setState(UploadInfo.State.UPLOAD_ERROR);
                    }
                    // The size check keeps get in range. A current item that was not uploading,
                    // for example one that is PROCESSING, keeps its index and goes on.
                    if (currentIndex >= queue.size() || (currentIndex >= 0 && queue.get(currentIndex).state.equals(UploadInfo.State.UPLOAD_ERROR)))
                        currentIndex = -1;
                }
            }
        });
    }

	//===================================================================================================
	// Public methods to use functionality
	//===================================================================================================

    public void processAndUpload(long id, String trackName, String recordingFilename, String audioFilename, int audioOffset, String thumbFilename, String overlayFilename, long parentId, long murgeId, long[] recipientIds, String type, String userToken, int selectedFilter, int maxDuration, String caption, LocationVO location, boolean closed, String topic) {
        // The new item starts as IDLE_FILTERING with editingFinished false, so filtering and
        // encoding can run while the user is still editing. doUpload then parks it until finalize.
        UploadInfo info = new UploadInfo(id, trackName, recordingFilename, audioFilename, audioOffset, thumbFilename, overlayFilename, parentId, murgeId, recipientIds, type, userToken, selectedFilter, maxDuration, caption, location, closed, topic);
        // Removes any earlier entry for the same recording, stopping its filter or encode, so each
        // path is queued once. This can itself call doNext if it leaves the manager idle.
        cancel(recordingFilename);
        queue.add(info);
        // Persists the enlarged queue before any work starts on it.
        storeState();

        // When idle, doNext selects work, normally this item or an earlier waiting one. When busy,
        // the new item waits, and listeners are told the queue grew.
        if (currentIndex < 0) {
            doNext();
        } else {
            notifyStateChanged();
        }
    }
    
    public void addListener(MurgeUploadManagerListener listener) {
        listeners.add(listener);
        // doOutput only stores and prints, so this re-records the last message and does not call
        // the new listener.
        doOutput(lastMessage, lastProgress);
    }

    public void removeListener(MurgeUploadManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called from UploadInfo.setState and queue changes, on whatever thread made the change.
     */
    private static void notifyStateChanged() {
        for (MurgeUploadManagerListener listener : listeners) {
            listener.onUploadQueueStateChanged();
        }
    }

    /**
     * Fired only through updateProgress, which means during filtering and encoding.
     */
    private static void notifyProgressChanged() {
        for (MurgeUploadManagerListener listener : listeners) {
            listener.onUploadQueueProgressChanged();
        }
    }

    /**
     * The index counts only items whose userToken matches the logged-in user. With queue
     * [A(user1), B(user2), C(user1)] and user1 logged in, index 1 skips B and returns C. Returns
     * null on a login failure or when the index is past the user's items; items with a null token
     * are never counted.
     */
    public static UploadInfo getItemAt(int index) {
        UserVO user;
        try {
            user = UserManager.loggedInUser();
        } catch (BadLoginException e) {
            e.printStackTrace();
            return null;
        }

        synchronized (queue) {
            int j = 0;

            for (int i = 0; i < queue.size(); i++) {
                UploadInfo info = queue.get(i);
                if (info.userToken != null && info.userToken.equals(user.token)) {
                    if (j == index) {
                        return info;
                    }
                    j++;
                }
            }
            return null;
        }
    }

    /**
     * UploadInfo does not override equals, so this finds the item by identity and returns -1 if it
     * was removed.
     */
    public static int indexOf(UploadInfo item) {
        return queue.indexOf(item);
    }

    /**
     * Uses the same filter as getItemAt, so indexes 0 to count-1 are valid there. Returns 0 on a
     * login failure.
     */
    public static int getItemsCount() {
        UserVO user;
        try {
            user = UserManager.loggedInUser();
        } catch (BadLoginException e) {
            e.printStackTrace();
            return 0;
        }

        synchronized (queue) {
            int count = 0;
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).userToken != null && queue.get(i).userToken.equals(user.token)) {
                    count++;
                }
            }
            return count;
        }
    }

	//===================================================================================================
	// Private methods
	//===================================================================================================

    private void doNext() {
        // Dropping DONE items shifts positions, so this runs before currentIndex is computed fresh
        // on the next line.
        clearCompleted();
        currentIndex = findNextIndex();
        // Saves the queue after the DONE items are gone, so they are not restored on the next
        // launch.
        storeState();

        // Nothing runnable: the stored message is cleared and listeners refresh.
        if (currentIndex < 0) {
            onFinished();
            notifyStateChanged();
            return;
        }

        UploadInfo info = queue.get(currentIndex);
        // findNextIndex returns only IDLE_UPLOADING, IDLE_PROCESSING or IDLE_FILTERING items, so
        // the final branch handles IDLE_FILTERING.
        if(info.state == UploadInfo.State.IDLE_UPLOADING)
            doUpload(info);
        else if(info.state == UploadInfo.State.IDLE_PROCESSING)
            doProcess(info);
        else
            doFilter(info);
    }

    private void doProcess(final UploadInfo currentUpload) {
        // setState notifies listeners before the encode begins.
        currentUpload.setState(UploadInfo.State.PROCESSING);

        // Encodes processedFilename, which doFilter has just written either as filtered output or
        // as a raw copy.
        EncodeVideoService.doEncode(MyApplication.getContext(), currentUpload.processedFilename, currentUpload.audioFilename, currentUpload.audioOffset, currentUpload.thumbFilename, currentUpload.maxDuration, currentUpload.overlayFilename, false);

        // The service reports to this handler once the bind below connects and onServiceConnected
        // registers it on the binder.
        mEncodeVideoServiceHandler = new EncodeVideoServiceHandler() {
            @Override
            void onFinished(int realDuration) {
                StatsManager.logEvent(currentUpload.recordingFilename, StatsManager.EventType.PROCESS_FINISH);

                currentUpload.realDuration = realDuration;
                // doUpload parks the item as IDLE_UPLOADING if editing has not finished yet.
                doUpload(currentUpload);
            }

            @Override
            public void onProgress(int progress) {
                doOutput("Processing", progress);
                // Stored on the item so getStateDesc can show the percent.
                updateProgress(currentUpload, progress);
            }

            @Override
            public void onRotateError(String message) {
                // The error state keeps findNextIndex from picking the item again until it is
                // retried.
                currentUpload.setState(UploadInfo.State.PROCESS_ERROR, message);
                onError(message);
            }
        };

        Intent intent = new Intent(MyApplication.getContext(), EncodeVideoService.class);
        // BIND_AUTO_CREATE starts the service if needed. The handler unbinds itself in its
        // onFinished.
        MyApplication.getContext().bindService(intent, mEncodeVideoServiceHandler, Context.BIND_AUTO_CREATE);

        StatsManager.logEvent(currentUpload.recordingFilename, StatsManager.EventType.PROCESS_START);

    }

    private void updateProgress(UploadInfo info, int progress) {
        // A null item is ignored, so listeners are not notified.
        if (info != null) {
            info.progress = progress;
            notifyProgressChanged();
        }
    }

    private int findNextIndex() {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                UploadInfo info = queue.get(i);
                // Takes the first match in queue order. An IDLE_UPLOADING item qualifies only once
                // editing is finished. Error, running and DONE states are skipped, so failed items
                // wait for retryItemAt.
                if (info.state == UploadInfo.State.IDLE_PROCESSING || info.state == UploadInfo.State.IDLE_FILTERING || (info.state == UploadInfo.State.IDLE_UPLOADING && info.editingFinished)) {
                    return i;
                }
            }
            
            return -1;
        }
    }

    private void doFilter(final UploadInfo currentUpload) {
        currentUpload.setState(UploadInfo.State.FILTERING);

        // A filter value above 0 selects a shader. Zero or below copies the raw recording, so
        // doProcess always reads processedFilename.
        if (currentUpload.mSelectedFilter > 0) {
            generateFilteredVideo(currentUpload.recordingFilename, currentUpload.processedFilename, currentUpload.mSelectedFilter, currentUpload.thumbFilename, new VideoFilterListener() {
                @Override
                public void videoFilterProgress(int percent) {
                    doOutput(MyApplication.getContext().getString(R.string.upload_applying_filters), percent);
                    updateProgress(currentUpload, percent);
                }

                @Override
                public void videoFilterError(String message) {
                    currentUpload.setState(UploadInfo.State.FILTER_ERROR, message);
                    onError(message);
                }

                @Override
                public void videoFilterFinished() {
                    // Reports 100 before encoding restarts the percent count.
                    doOutput(MyApplication.getContext().getString(R.string.upload_applying_filters), 100);
                    doProcess(currentUpload);
                }
            });
        } else {
            // try-with-resources closes both streams even when the copy throws.
            try (FileInputStream in = new FileInputStream(new File(currentUpload.recordingFilename));
                 FileOutputStream out = new FileOutputStream(new File(currentUpload.processedFilename))) {
                FileUtils.copyFile(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                // The queue moves on to the next item, and this item stays FILTERING.
                onError("Error processing video");
                return;
            }
            doProcess(currentUpload);
        }
    }

    private void doUpload(final UploadInfo currentUpload) {
        // Filtering and encoding can finish before the user finishes editing. The item is then
        // parked and the queue moves on; finalize sets editingFinished and calls doNext when idle,
        // and findNextIndex picks the item up.
        if(!currentUpload.editingFinished) {
            currentUpload.setState(UploadInfo.State.IDLE_UPLOADING);
            doNext();
            return;
        }

        // The processed output replaces the recording under recordingFilename, which the upload
        // and StatsManager use. On a retry the rename has already happened, no processed file
        // exists, and the recording is uploaded as is.
        File processed = new File(currentUpload.processedFilename);
        File original = new File(currentUpload.recordingFilename);
        if(processed.exists()) {
            if(original.exists())
                original.delete();
            processed.renameTo(original);
        }

        // An offline item becomes UPLOAD_ERROR, and the network listener retries it when the
        // connection returns.
        if(!NetworkStateReceiver.isConnected(MyApplication.getContext())) {
            currentUpload.setState(UploadInfo.State.UPLOAD_ERROR);
            onError(MyApplication.getContext().getString(R.string.error_no_connection));
            return;
        }

        // setState counts this attempt in retries.
        currentUpload.setState(UploadInfo.State.UPLOADING);

        UploadManager.UploadManagerListener listener = new UploadManager.UploadManagerListener() {
            @Override
            public void onUploadProgress(double percentage) {
                // Rounded to a whole percent, for example 42.6 to 43. Upload progress is only
                // output and is not stored in info.progress.
                int p = (int)Math.round(percentage);
                doOutput(MyApplication.getContext().getString(R.string.upload_uploading), p);
            }

            @Override
            public void onUploadFinished() {
                StatsManager.logEvent(currentUpload.recordingFilename, StatsManager.EventType.UPLOAD_FINISH);
                StatsManager.reportAndDelete(currentUpload.recordingFilename, currentUpload.realDuration);

                currentUpload.setState(UploadInfo.State.DONE);
                // The event flag is true only when the item's type is "world".
                UiUtil.postEvent(new EventsBase.UploadFinishedEvent(currentUpload.type.equals("world")));
                // The item is left as DONE; the next doNext removes it with clearCompleted.
                onNext();
            }

            @Override
            public void onUploadError(String message) {
                currentUpload.setState(UploadInfo.State.UPLOAD_ERROR, message);
                onError(MyApplication.getContext().getString(R.string.upload_upload_error) + ": " + message);
            }

            @Override
            public void onCriticalError(String message) {
                // FATAL_ERROR is not retryable through canRetry, but canRemove allows removing it.
                currentUpload.setState(UploadInfo.State.FATAL_ERROR);
                onError(MyApplication.getContext().getString(R.string.upload_fatal_error) + ": " + message);
            }
        };

        StatsManager.logEvent(currentUpload.recordingFilename, StatsManager.EventType.UPLOAD_START);

        // TextUtils.isEmpty is true for both null and empty, so missing location text is sent as
        // an empty string.
        UploadManager.addTask(currentUpload.id,
                currentUpload.recordingFilename,
                currentUpload.thumbFilename,
                currentUpload.parentId,
                currentUpload.murgeId,
                currentUpload.recipientIds,
                currentUpload.type,
                currentUpload.userToken,
                listener,
                currentUpload.realDuration,
                currentUpload.maxDuration,
                currentUpload.caption,
                TextUtils.isEmpty(currentUpload.locationName) ? "" : currentUpload.locationName,
                TextUtils.isEmpty(currentUpload.locationGoogleId) ? "" : currentUpload.locationGoogleId,
                currentUpload.latitude,
                currentUpload.longitude,
                currentUpload.closed,
                currentUpload.topic);
    }
    
    /**
     * Maps the filter index to a shader id through DorviRaShaderManager and keeps the task in
     * filterVideoTask so cancel can reach it.
     */
    private void generateFilteredVideo(final String recordingFilename, final String processedFilename, int selectedFilter, final String thumbFilename, final VideoFilterListener videoFilterListener) {

        StatsManager.logEvent(recordingFilename, StatsManager.EventType.FILTER_START);
        filterVideoTask = new FilterVideoTask(recordingFilename, processedFilename, thumbFilename, DorviRaShaderManager.getInstance().getShaderIdAt(selectedFilter), null, new FilterVideoTask.ExportVideoTaskListener() {
            @Override
            public void onProgress(int percentage) {
                videoFilterListener.videoFilterProgress(percentage);
            }

            @Override
            public void onFinished(Boolean success, String message) {
                // Logged for both success and failure, before the result is routed.
                StatsManager.logEvent(recordingFilename, StatsManager.EventType.FILTER_FINISH);

                if (success) {
                    videoFilterListener.videoFilterFinished();
                } else {
                    videoFilterListener.videoFilterError(message);
                }
            }

            // A cancelled filter reports nothing here; cancel has already removed the item and
            // moved the queue on.
            @Override
            public void onCanceled() {
            }
        });
        filterVideoTask.execute();
    }

    /**
     * Lets doFilter react to filter progress, failure and success as three separate calls.
     */
    private interface VideoFilterListener {
        void videoFilterProgress(int percent);
        void videoFilterError(String message);
        void videoFilterFinished();
    }
    
    private void onNext() {
    	doNext();
    }

    /**
     * Callers set the item's error state first, so the doNext reached through onNext skips the
     * failed item and picks the next one.
     */
    private void onError(String error) {
        Analytics.INSTANCE.sendError("UploadManager", error);
        doOutput(error, 0);
    	onNext();
    }

    /**
     * Clears the stored message when the queue has nothing left to run.
     */
    private void onFinished() {
        doOutput("", 0);
    }

    /**
     * Records the message for addListener and prints it. It does not notify listeners.
     */
    private void doOutput(String message, int percent) {
        lastMessage = message;
        lastProgress = percent;
        System.out.println(message + ": " + percent);
    }

    /**
     * The position counts the whole queue, as given by indexOf. Positions at or past the end are
     * ignored, and the position must not be negative.
     */
    public void retryItemAt(int position) {
        if(position >= queue.size())
            return;

        UploadInfo info = queue.get(position);
        // FILTER_ERROR restarts at filtering, UPLOAD_ERROR at uploading, and every other state,
        // PROCESS_ERROR included, restarts at encoding.
        if(info.state == UploadInfo.State.FILTER_ERROR) {
            info.setState(UploadInfo.State.IDLE_FILTERING);
        } else if (info.state == UploadInfo.State.UPLOAD_ERROR){
            info.setState(UploadInfo.State.IDLE_UPLOADING);
        }
		else {
            info.setState(UploadInfo.State.IDLE_PROCESSING);
        }

        // When busy, the item waits until the running work ends in doNext.
        if(currentIndex < 0)
            onNext();
    }

    /**
     * Only removes the entry; a running filter or encode is stopped in cancel. currentIndex drops
     * by one when an earlier entry goes, for example current 3 and removed 1 gives 2, so it keeps
     * pointing at the same item. Removing the current item itself leaves the index unchanged.
     */
    public void cancelItemAt(int position) {
        queue.remove(position);
        if(currentIndex > position)
            currentIndex--;
        storeState();
        notifyStateChanged();
    }

    public void finalize(String path, String type, long[] recipientIds, String caption, LocationVO location, boolean closed, String topic, long murgeId) {
        // The path identifies the queued recording whose editing is complete.
        StatsManager.logEvent(path, StatsManager.EventType.EDIT_FINISH);

        // drop every other item whose editing has not finished
        UploadInfo active = null;
        // The i-- after cancelItemAt revisits the slot that the following item shifted into. Items
        // already finalized stay queued.
        for (int i = 0; i < queue.size(); i++) {
            UploadInfo queueItem = queue.get(i);
            if (!queueItem.recordingFilename.equals(path)) {
                if(!queueItem.editingFinished) {
                    cancelItemAt(i);
                    i--;
                }
            } else {
                active = queueItem;
            }
        }

        // With no matching recording the method ends without starting work.
        if (active != null) {
            active.recipientIds = recipientIds;
            active.caption = caption;
            active.type = type;
            active.setLocation(location);
            active.closed = closed;
            active.topic = topic;
            active.murgeId = murgeId;
            // From now on findNextIndex can choose this item if it waits as IDLE_UPLOADING, and
            // doUpload will go on to upload it. The flag reaches the stored queue at the next
            // storeState.
            active.editingFinished = true;

            // If busy, the running item's completion or error leads to doNext, which reaches this
            // item.
            if (currentIndex < 0) {
                doNext();
            }
        }
    }

    /**
     * Looks for the last queue entry with this recording path. An unknown path does nothing.
     */
    public void cancel(String path) {
        UploadInfo activeInfo = null;
        int activeIndex = -1;
        for (int i = 0; i < queue.size(); i++) {
            UploadInfo queueItem = queue.get(i);
            if (queueItem.recordingFilename.equals(path)) {
                activeInfo = queueItem;
                activeIndex = i;
            }
        }

        if (activeInfo != null) {
            // Work still running is stopped before the entry goes, so its callbacks do not act on
            // the item after removal.
            if (activeInfo.state == UploadInfo.State.PROCESSING && mEncodeVideoServiceHandler != null) {
                mEncodeVideoServiceHandler.cancel();
            }
            if (activeInfo.state == UploadInfo.State.FILTERING && filterVideoTask != null && !filterVideoTask.isCancelled()) {
                filterVideoTask.cancel(true);
            }

            cancelItemAt(activeIndex);
            // cancelItemAt did not shift currentIndex for the removed slot itself, so the manager
            // is marked idle here and the next item is started. A running upload cannot be
            // stopped: its finish or error callback starts the next item instead.
            if(currentIndex >= 0 && currentIndex == activeIndex && activeInfo.state != UploadInfo.State.UPLOADING)
                currentIndex = -1;

            // Starts the next item when the cancel left the manager idle or it was idle already.
            if(currentIndex < 0)
                doNext();
        }
    }

    /**
     * Returns the first item with this recording path, or null.
     */
    private UploadInfo findItemByFilename(String path) {
        for(UploadInfo i : queue) {
            if (i.recordingFilename.equals(path)) {
                return i;
            }
        }

        return null;
    }

    /**
     * Saves every user's items under "Uploads" through Gson, which writes the public fields, state
     * included. apply writes to disk in the background.
     */
    private void storeState() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Uploads", new Gson().toJson(queue));
        editor.apply();
    }

    public void loadState() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        String text = preferences.getString("Uploads", "");
        // Yields null when nothing usable is stored; the else branch then starts an empty queue.
        List<UploadInfo> newQueue = new Gson().fromJson(text, new TypeToken<ArrayList<UploadInfo>>() {}.getType());

        ArrayList<String> importantFiles = new ArrayList<>();
        if(newQueue != null) {
            for(UploadInfo i : newQueue) {
                // A step that was running when the queue was saved is no longer running after the
                // restart. It becomes the matching error state so retryItemAt, or the reconnect
                // listener for uploads, can restart it.
                if (i.state == UploadInfo.State.PROCESSING) {
                    i.state = UploadInfo.State.PROCESS_ERROR;
				}
				if (i.state == UploadInfo.State.FILTERING) {
                    i.state = UploadInfo.State.FILTER_ERROR;
				}
                if (i.state == UploadInfo.State.UPLOADING) {
                    i.state = UploadInfo.State.UPLOAD_ERROR;
				}
                // Files of each item not yet DONE are listed so the cache cleanup below keeps
                // them.
                if(i.state != UploadInfo.State.DONE) {
                    importantFiles.add(i.recordingFilename);
                    importantFiles.add(i.thumbFilename);
                    importantFiles.add(i.overlayFilename);
                }
            }

            queue = Collections.synchronizedList(newQueue);

            // Runs before clearIncomplete, so files of unfinalized items are kept even though
            // those items are dropped next.
            DorviRaEngine.deleteCacheExcept(importantFiles);
            // Items the user never finalized are removed, since finalize can no longer be called
            // for them.
            clearIncomplete();

            // Starts any restored item that is waiting; error items wait for a retry.
            onNext();
        } else {
            queue = Collections.synchronizedList(new ArrayList<UploadInfo>());
        }
    }

    private void clearIncomplete() {
        synchronized (queue) {
            // The i-- after remove checks the item that shifted into the freed slot.
            for (int i = 0; i < queue.size(); i++) {
                if (!queue.get(i).editingFinished) {
                    queue.remove(i);
                    i--;
                }
            }
        }
    }

    private void clearCompleted() {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                // Same removal pattern as clearIncomplete, for finished items.
                if (queue.get(i).state == UploadInfo.State.DONE) {
                    queue.remove(i);
                    i--;
                }
            }
        }
    }

    //===================================================================================================
    // Interfaces
    //===================================================================================================

    public interface MurgeUploadManagerListener {
        /**
         * Fired during filtering and encoding as item progress changes.
         */
        void onUploadQueueProgressChanged();
        /**
         * Fired on every item state change and whenever the queue gains or loses entries.
         */
        void onUploadQueueStateChanged();
    }

    //===================================================================================================
    // Classes
    //===================================================================================================

    public static class UploadInfo {
        public long id;
        public String type;
        public String userToken;
        public String trackName;
        public long parentId;
        public long murgeId;
        public long[] recipientIds;
        public String recordingFilename;
        /**
         * The recording's path with "_processed" before its extension; the filter or copy writes
         * here and the encoder reads it.
         */
        public String processedFilename;
        public String audioFilename;
        public String overlayFilename;
        public String thumbFilename;
        public int audioOffset;
        /**
         * Above 0 picks a shader for the filter step; otherwise the recording is copied
         * unfiltered.
         */
        public int mSelectedFilter;
        public int maxDuration;
        /**
         * Set from the encoder's result and sent with the upload and stats report.
         */
        public int realDuration;
        public String caption;
        public boolean closed = false;
        public String topic;
        /**
         * Percent of the current filter or encode step, shown by getStateDesc.
         */
        public int progress;
        public String locationName;
        public String locationGoogleId;
        public double latitude = 0;
        public double longitude = 0;
        /**
         * Set only by finalize. Uploads wait for it, and loadState drops items without it.
         */
        public boolean editingFinished = false;
        public long createdAt;

        /**
         * Every new item begins at the filter step.
         */
        public State state = State.IDLE_FILTERING;
        public String mDebugInfo = "no debug info available";

        /**
         * Counts each entry into UPLOADING, the first attempt included.
         */
        public int retries = 0;

        /**
         * IDLE_ states wait for doNext, the -ING states are running, the _ERROR states wait for a
         * retry, and FATAL_ERROR can only be removed.
         */
        public enum State {
            IDLE_PROCESSING,
            IDLE_FILTERING,
            IDLE_UPLOADING,
            PROCESSING,
            FILTERING,

            UPLOADING,

            DONE,

            FILTER_ERROR,
            PROCESS_ERROR,
            UPLOAD_ERROR,

            FATAL_ERROR
        }

        public UploadInfo(long id, String trackName, String recordingFilename, String audioFilename, int audioOffset, String thumbFilename, String overlayFilename, long parentId, long murgeId, long[] recipientIds, String type, String userToken, int selectedFilter, int maxDuration, String caption, LocationVO location, boolean closed, String topic) {
            this.id = id;
            this.userToken = userToken;

            this.trackName = trackName;

            this.recordingFilename = recordingFilename;
            // For "/v/clip.mp4" this gives "/v/clip_processed.mp4". The name must contain a dot,
            // since otherwise lastIndexOf gives -1 and substring throws.
            processedFilename = recordingFilename.substring(0, recordingFilename.lastIndexOf(".")) + "_processed" + recordingFilename.substring(recordingFilename.lastIndexOf("."));
            this.audioFilename = audioFilename;
            this.audioOffset = audioOffset;
            this.thumbFilename = thumbFilename;
            this.overlayFilename = overlayFilename;
            this.parentId = parentId;
            this.murgeId = murgeId;
            this.recipientIds = recipientIds;
            this.type = type;
            mSelectedFilter = selectedFilter;
            this.maxDuration = maxDuration;
            this.caption = caption;
            this.closed = closed;
            this.topic = topic;

            // A null location leaves the name fields null and the coordinates at 0.
            setLocation(location);
            // Creation time in milliseconds since the epoch.
            createdAt = new Date().getTime();
        }

        private void setLocation(LocationVO location) {
            if(location != null) {
                locationName = location.locationName;
                locationGoogleId = location.locationId;
                latitude = location.latitude;
                longitude = location.longitude;
            }
        }

        /**
         * Stores the message before the change so listeners notified by setState can read it
         * through getDebugInfo.
         */
        public void setState(State state, String debugInfo) {
            mDebugInfo = debugInfo;
            setState(state);
        }

        /**
         * Every call notifies every listener, even if the state is unchanged.
         */
        public void setState(State state) {
            this.state = state;
            if(state == State.UPLOADING) {
                retries++;
            }

            notifyStateChanged();
        }

        /**
         * Only the three step errors can be retried; FATAL_ERROR cannot.
         */
        public boolean canRetry() {
            return state == State.PROCESS_ERROR || state == State.FILTER_ERROR || state == State.UPLOAD_ERROR;
        }

        /**
         * Finished, fatal and retryable items can be removed; waiting or running ones cannot.
         */
        public boolean canRemove() {
            return state == State.DONE || state == State.FATAL_ERROR || canRetry();
        }

        public String getStateDesc() {
            int desc = 0;
            if(state == State.DONE) {
                desc = R.string.upload_finished;
            } else if(state == State.IDLE_PROCESSING) {
                desc = R.string.upload_waiting_process;
            } else if(state == State.IDLE_UPLOADING) {
                desc = R.string.upload_waiting_upload;
            } else if(state == State.IDLE_FILTERING) {
                desc = R.string.upload_waiting_filter;
            } else if(state == State.FILTERING) {
                desc = R.string.upload_applying_filters;
            } else if(state == State.PROCESSING) {
                desc = R.string.upload_processing;
            } else if(state == State.UPLOADING) {
                desc = R.string.upload_uploading;
            } else if (state == State.PROCESS_ERROR) {
                desc = R.string.upload_process_error;
            } else if (state == State.FILTER_ERROR) {
                desc = R.string.upload_filter_error;
            } else if (state == State.UPLOAD_ERROR) {
                desc = R.string.upload_upload_error;
            } else if (state == State.FATAL_ERROR) {
                desc = R.string.upload_fatal_error;
            }

            // A desc still 0 gives an empty string instead of a resource lookup.
            String stateDesc = desc > 0 ? MyApplication.getContext().getString(desc) : "";
            // Only filtering and encoding show a percent, for example the processing text followed
            // by " (45%)" at progress 45.
            if (state == State.FILTERING || state == State.PROCESSING) {
                stateDesc += " (" + progress + "%)";
            }
            return stateDesc;
        }

        public String getDebugInfo() {
            return getStateDesc() + ":\n" + mDebugInfo;
        }
    }

    /**
     * Acts both as the connection to the encoding service and as the listener the service reports
     * to. Once connected it registers itself on the binder, and when the encode ends it unbinds
     * and routes the result to onFinished or onRotateError.
     */
    private abstract class EncodeVideoServiceHandler implements EncodeVideoService.VideoEncoderListener, ServiceConnection {
        private EncodeVideoService.VideoEncoderBinder mBinder;

        abstract void onFinished(int realDuration);

        @Override
        public abstract void onProgress(int percent);

        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished(String eventName, String outputPath, boolean success, long duration, int realDuration, String message) {
            // Unbinds before routing the result, so the next item's doProcess binds a new handler.
            MyApplication.getContext().unbindService(this);
            if(success) {
                onFinished(realDuration);
            } else {
                onRotateError(message);
            }
        }

        public abstract void onRotateError(String message);

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is kept so cancel can reach the running encode.
            this.mBinder = (EncodeVideoService.VideoEncoderBinder) service;
            mBinder.setListener(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            this.mBinder = null;
        }

        /**
         * Does nothing before the service connects or after it disconnects.
         */
        public void cancel() {
            if (mBinder != null) {
                mBinder.cancel();
            }
        }
    }
}
