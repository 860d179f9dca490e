package com.dorvira.model.data.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.vo.TrackVO;
import com.dorvira.model.io.DownloadService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrackManager {

    /**
     * Only the first track is used, and the first song, if any, is attached to it as songVO;
     * further tracks and songs are ignored.
     */
    public static Observable<TrackVO> fetchTrack(long trackId) {
        return DorviRaEngine.retroFitManager().getTrack(trackId).map(
                dorviRaResponse -> {
                    // Track
                    TrackVO track;
                    if (dorviRaResponse.tracks != null && !dorviRaResponse.tracks.isEmpty()) {
                        track = dorviRaResponse.tracks.get(0);

                        // Song
                        if (dorviRaResponse.songs != null && !dorviRaResponse.songs.isEmpty()) {
                            track.songVO = dorviRaResponse.songs.get(0);
                        }
                    } else {
                        throw new Exception("No track found for id " + trackId);
                    }
                    return track;
                }
        );
    }

    /**
     * Returns true if the file exists
     *
     * @param filename file to check for
     * @return True if the file exists on disk
     */
    private static boolean fileExists(String filename) {
        File audioOut = new File(filename);
        return audioOut.exists();
    }

    /**
     * Downloads and decrypts the file to the given path unless it already exists
     *
     * @param audioOutPath   path the file is written to
     * @param s3KeyEncrypted url of the encrypted file
     * @return Flowable of the download progress, empty if the file already exists
     */
    public static Flowable<Integer> fetchFiles(String audioOutPath, String s3KeyEncrypted) {

        // The file is checked when fetchFiles is called, not on subscription, so a file written in
        // between is still fetched again.
        final boolean fileNeedsDownloadAndDecrypt = !fileExists(audioOutPath);
        List<String> urls = new ArrayList<>();
        List<String> filenames = new ArrayList<>();

        if (fileNeedsDownloadAndDecrypt) {
            urls.add(s3KeyEncrypted);
            filenames.add(audioOutPath);
            return downloadAndDecryptFiles(urls, filenames);
        }

        // Completes at once with no progress values when the file is already on disk.
        return Flowable.empty();
    }

    /**
     * Given a list of url strings and equally sized lists of filenames to download the files to,
     * creates a Flowable that can be subscribed to to execute these downloads.  The download
     * functionality lives within its own service.
     *
     * @param urlStrings list of url strings to download
     * @param filenames  a list of filenames to download the files to (order and size matches that of
     *                   the urlStrings)
     * @return Returns a Flowable integer that on subscribe downloads and decrypts all files,
     * reporting the progress of the process
     */
    protected static Flowable<Integer> downloadAndDecryptFiles(final List<String> urlStrings,
                                                               final List<String> filenames) {
        // A size mismatch is reported as an error on subscription rather than thrown here.
        if (urlStrings.size() != filenames.size()) {
            return Flowable.error(new Exception("urls and filenames do not match"));
        } else {
            return Flowable.create(new FlowableOnSubscribe<Integer>() {

                // This list is shared by every subscriber of this one Flowable, so later
                // subscribers join the download already started instead of starting another.
                ArrayList<FlowableEmitter> subscribers = new ArrayList<>();
                private boolean boundToService = false;
                private boolean finished = false;
                private Throwable failure;

                @Override public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                    // Only the first subscription binds the service. The emitter is added after
                    // bind(), but progress only starts once the service connects, which happens
                    // later through the connection callback.
                    if (finished) {
                        if (failure != null) {
                            emitter.onError(failure);
                        } else {
                            emitter.onComplete();
                        }
                        return;
                    }
                    if (!boundToService) {
                        bind();
                    }

                    subscribers.add(emitter);
                }

                /**
                 * Called when a client first subscribes
                 */
                private void bind() {
                    // The inner Flowable is fed by the service through DownloadListener; each of
                    // its signals is relayed to every collected emitter.
                    Flowable.create(new FlowableOnSubscribe<Integer>() {
                                        @Override
                                        public void subscribe(FlowableEmitter<Integer> emitter)
                                                throws Exception {

                                            FlowableEmitter<Integer> subscriber = emitter;
                                            ServiceConnection mConnection =
                                                    new DownloadListener(subscriber, urlStrings, filenames);

                                            Intent serviceIntent = new Intent(
                                                    DorviRaEngine.engine().context(),
                                                    DownloadService.class);
                                            DorviRaEngine.engine()
                                                    .context()
                                                    .bindService(serviceIntent, mConnection,
                                                            Context.BIND_AUTO_CREATE);
                                            emitter.setCancellable(() -> DorviRaEngine.engine()
                                                    .context().unbindService(mConnection));
                                        }
                                    }, BackpressureStrategy.BUFFER)
                            .subscribe(new DisposableSubscriber<Integer>() {
                                // Completion is passed to all emitters collected so far.
                                @Override public void onComplete() {
                                    finished = true;
                                    // Inform all subscribers
                                    for (Emitter emitter : subscribers) {
                                        if (emitter != null) {
                                            emitter.onComplete();
                                        }
                                    }
                                }

                                // One error from the service fails every subscriber.
                                @Override public void onError(Throwable e) {
                                    failure = e;
                                    finished = true;
                                    // Inform all subscribers
                                    for (Emitter emitter : subscribers) {
                                        if (emitter != null) {
                                            emitter.onError(e);
                                        }
                                    }
                                }

                                @Override public void onNext(Integer integer) {
                                    // Inform all subscribers
                                    for (Emitter emitter : subscribers) {
                                        if (emitter != null) {
                                            emitter.onNext(integer);
                                        }
                                    }
                                }
                            });
                    // Set after the inner subscription, so any further subscribe call skips
                    // bind().
                    boundToService = true;
                }
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * A listener that is used after the client has successfully connected to the service
     */
    private static class DownloadListener implements ServiceConnection {

        private final Emitter<Integer> mSubscriber;
        private final List<String> mURLStrings;
        private final List<String> mFilenames;
        private DownloadService.DownloadBinder mBinder;

        public DownloadListener(FlowableEmitter<Integer> subscriber, List<String> urls,
                                List<String> filenames) {

            mSubscriber = subscriber;
            mURLStrings = urls;
            mFilenames = filenames;
        }

        /**
         * The returned binder must be a DownloadService.DownloadBinder, or this cast throws. The
         * downloads start only once this callback runs.
         */
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (DownloadService.DownloadBinder) service;
            mBinder.downloadFiles(mSubscriber, mURLStrings, mFilenames);
        }

        /**
         * Only the binder reference is dropped; the emitter gets no signal here.
         */
        @Override public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    }
}
