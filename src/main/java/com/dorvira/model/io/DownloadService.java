/*
 * Downloads several URLs in parallel into local files, optionally decrypting them, and reports one
 * combined percentage through an RxJava Emitter. A client binds, gets the DownloadBinder and calls
 * downloadFiles with matching lists of URLs and target paths. A first background task connects to
 * every URL to add up the announced content lengths, then submits one task per file to the same
 * static thread pool. Each task streams into a ".temp" file, adds its bytes to a shared counter
 * guarded by mSyncObject, copies the finished file to its target and counts down mCompleted. The
 * task that brings the count to zero completes the emitter.
 */
package com.dorvira.model.io;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvira.murge.R;

import io.reactivex.Emitter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.Key;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DownloadService extends DorviRaService {

    /**
     * Holds the progress state shared by all file tasks of one downloadFiles call; the fields are
     * reset once the size count finishes, and the file tasks then update them only inside
     * mSyncObject blocks.
     */
    public class DownloadBinder extends Binder {
        private final Object mSyncObject = new Object();
        /**
         * Sum of the content lengths of all URLs, used as the denominator of the combined
         * percentage.
         */
        private long mTotalBytes;
        private long mCombinedBytes;
        /**
         * Highest percentage emitted so far; a new value is sent only when it is larger.
         */
        private int mProgress;
        /**
         * Files still to finish: it starts at the list size and reaching zero triggers onComplete,
         * while an interrupt sets it to zero so that only one error is reported.
         */
        private int mCompleted = 0;

        /**
         * urlList and filePathList are matched by index and must be the same length; the call
         * returns at once, and all results, errors included, come through the emitter.
         */
        public void downloadFiles(final Emitter<Integer> emitter,final List<String> urlList, final List<String> filePathList) {

            // Emitting 0 on the caller's thread gives the subscriber a starting value before any
            // network access.
            emitter.onNext(0);

            // Filled by the background task in urlList order, so index i still lines up with
            // filePathList.
            final List<URL> urls = new ArrayList<>(urlList.size());
            final List<URLConnection> connections = new ArrayList<>(urlList.size());

            // start from background
            mDownloadExecutor.execute(() -> {

                try {
                    // count url connection
                    long totalBytes = 0;
                    for (String str : urlList) {
                        URL url;
                        url = new URL(str);
                        URLConnection conn = url.openConnection();
                        conn.connect();

                        // Each connection is opened only to read its announced length and is
                        // disconnected right after; the bytes themselves are fetched later through
                        // URL.openStream.
                        totalBytes += conn.getContentLength();
                        if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();

                        connections.add(conn);
                        urls.add(url);
                    }


                    mTotalBytes = totalBytes;
                    mCombinedBytes = 0;
                    mProgress = 0;
                    // Set before any file task is submitted, so the countdown starts at the full
                    // file count.
                    mCompleted = urlList.size();

                    for (int i = 0; i < connections.size(); i++) {
                        // Copied into an effectively final local so the lambda can capture the
                        // index.
                        int finalI = i;
                        mDownloadExecutor.execute(() -> {
                            // encryption enable check
                            boolean encEnable = false;
                            String original = urlList.get(finalI);
                            // Everything after the last dot counts as the extension:
                            // ".../clip.mp4.enc" gives "enc" and turns decryption on, and a URL
                            // with no dot yields the whole string and is treated as plain.
                            String ext = original.substring(original.lastIndexOf(".") + 1, original.length());
                            if (ext.compareTo("enc") == 0) {
                                encEnable = true;
                            }

                            // download target file
                            downloadAndDecryptFile(emitter, urls.get(finalI), filePathList.get(finalI), encEnable);
                        });
                    }

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                    // A URL that fails during the size count aborts the whole batch, because no
                    // file task has been submitted yet.
                    emitter.onError(e);

                } catch (IOException e) {

                    e.printStackTrace();
                    emitter.onError(e);
                }

            });
        }

        /**
         * Handles one file; filePath must contain a slash, because its parent directory is taken
         * from the text before the last slash and created when missing.
         */
        private void downloadAndDecryptFile(final Emitter<Integer> emitter, URL targetUrl, String filePath, boolean isEncrypted) {

            String directory = filePath.substring(0, filePath.lastIndexOf("/"));
            File baseDir = new File(directory);
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }

            InputStream is_cw = null;
            OutputStream os_c = null;
            File PLAY_FILE = null;

            try {

                is_cw = new BufferedInputStream(targetUrl.openStream());

                // Data goes to a ".temp" sibling first, so the target path is written only after
                // the whole stream has been read.
                PLAY_FILE = new File(filePath + ".temp");

                os_c = new FileOutputStream(PLAY_FILE);

                if (isEncrypted) {
                    // variables for decryption
                    SecretKeyFactory keyFac = null;
                    Key sk = null;
                    Cipher cipher = null;
                    byte[] sarray = null;

                    // Decryption uses AES in CBC mode with PKCS5 padding from the BC provider; the
                    // key comes from a password-based factory with the salt read from the stream
                    // and 100 iterations.
                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
                    sarray = new byte[8];
                    // the salt follows an 8-byte header
                    new DataInputStream(is_cw).readFully(sarray);
                    // The first read discards the header bytes, and this second read overwrites
                    // the same array with the salt, leaving the stream at the first byte after
                    // them.
                    new DataInputStream(is_cw).readFully(sarray);
                    String passw = "PLACEHOLDER_PASSWORD";

                    keyFac = SecretKeyFactory.getInstance("PBEWITHMD5AND256BITAES-CBC-OPENSSL", "BC");
                    KeySpec keySpec = new PBEKeySpec((passw).toCharArray(), sarray, 100);

                    sk = keyFac.generateSecret(keySpec);

                    cipher.init(Cipher.DECRYPT_MODE, sk);

                    // From here each read returns decrypted bytes, and those are what the shared
                    // counter adds up.
                    is_cw = new CipherInputStream(is_cw, cipher);
                }


                byte[] buffer = new byte[1024];
                int readBytes = 0;
                // The loop stops early when the service reports an interrupt, or ends normally at
                // end of stream.
                while (!DownloadService.this.interrupted() && (readBytes = is_cw.read(buffer)) != -1) {
                    synchronized (mSyncObject) {
                        mCombinedBytes += readBytes;
                        if (mTotalBytes != 0) {
                            // Progress stops at 100 even when more bytes arrive than announced.
                            int percentage = (int) (mCombinedBytes * 100 / mTotalBytes);
                            if (percentage > mProgress && percentage <= 100) {
                                mProgress = percentage;
                                emitter.onNext(mProgress);
                            }
                        }
                    }
                    // The write happens outside the lock, so only the counter update is serialized
                    // across the parallel downloads.
                    os_c.write(buffer, 0, readBytes);
                }

                os_c.flush();

                try {
                    os_c.close();
                    is_cw.close();
                    // Nulling the streams after a successful close keeps the finally block from
                    // closing them again.
                    os_c = null;
                    is_cw = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                if (DownloadService.this.interrupted()) {
                    synchronized (mSyncObject) {
                        if (mCompleted > 0) {
                            // Zeroing the count lets only the first interrupted task emit the
                            // error; later ones find zero and stay silent, and later successful
                            // tasks count below zero, so onComplete is never reached.
                            mCompleted = 0;
                            emitter.onError(new Exception(getString(R.string.error_not_connected)));
                        }
                    }
                } else {

                    File TARGET_FILE = new File(filePath);

                    try (FileInputStream inStream = new FileInputStream(PLAY_FILE);
                         FileOutputStream outStream = new FileOutputStream(TARGET_FILE)) {
                        FileChannel inChannel = inStream.getChannel();
                        FileChannel outChannel = outStream.getChannel();
                        // transferFrom copies the whole temp file into the target in one channel
                        // operation starting at offset 0.
                        outChannel.transferFrom(inChannel, 0, inChannel.size());
                    }

                    synchronized (mSyncObject) {
                        mCompleted--;
                        if (mCompleted == 0) {
                            emitter.onComplete();
                        }
                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
                // error result
                emitter.onError(new Exception(getString(R.string.error_not_connected)));

            } catch (Exception e) {

                // Other failures, such as a cipher or key setup error, pass their own exception to
                // the subscriber.
                e.printStackTrace();
                emitter.onError(e);

            } finally {

                try {
                    if (os_c != null) os_c.close();
                    if (is_cw != null) is_cw.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // The temp file is removed in every outcome; after a success its content already
                // lives in the target file.
                if (PLAY_FILE != null)
                    PLAY_FILE.delete();

                // Runs at the end of every file task, whether it succeeded or failed.
                DownloadService.this.stopSelf();
            }
        }

    }

    /**
     * Created in onCreate; every bind receives this same instance.
     */
    private DownloadBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    private static final ThreadFactory mDownloadThreadFactory = runnable -> new Thread(runnable, "Download files");
    /**
     * Static and shared by every service instance; a cached pool creates threads as needed, so the
     * size-count task and all file tasks can run at once, each on a thread named "Download files".
     */
    private static final ExecutorService mDownloadExecutor = Executors.newCachedThreadPool(mDownloadThreadFactory);

}
