/*
 * Previews a video with a selectable shader filter, and exports either a filtered copy or
 * per-filter thumbnails. onCreate registers the shaders, binds the widgets, creates the
 * MediaPlayer and the VideoSurfaceView that renders it, and wires four buttons. The filter button
 * cycles mCurrentFilterIndex and pushes the matching shader id to the view. The export task reads
 * that same index later, so the exported file uses whichever filter is selected when its
 * background work begins. Both AsyncTasks report progress and their final result through the
 * shared label and progress bar.
 */
package com.torvivo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torvivo.export.FilterEngine;
import com.torvivo.export.GenerateThumbs;
import com.torvivo.videosurfaceview.VideoSurfaceView;

import java.io.File;
import java.io.IOException;

public class FiltersActivity extends AppCompatActivity {

    /**
     * Evaluated once, when the class loads; the trailing slash lets file names be appended
     * directly.
     */
    private static final String OUTPUT_FILENAME_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    ViewGroup               rootLayout;
    ViewGroup               thumbHolder;
    TextView                tv;
    EditText                sourceEditText;
    EditText                destEditText;
    ProgressBar             progressBar;
    Button                  playButton;
    Button                  filterButton;
    Button                  exportButton;
    Button                  thumbsButton;
    TextView                mFilterName;
    MediaPlayer             mMediaPlayer;
    VideoSurfaceView        mVideoView;

    /**
     * These are only the defaults shown in the source and destination fields. The export and
     * thumbnail buttons read the fields, so the user's edits take effect.
     */
    String inputFile = OUTPUT_FILENAME_DIR + "video.mp4";
    String outputFile = OUTPUT_FILENAME_DIR + "processed.mp4";

    /**
     * A position in the shader manager's registration order, not a shader id; it starts at the
     * first registered shader.
     */
    int     mCurrentFilterIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        // Must run before any shader lookup below, because the manager's lists and asset context
        // are filled here.
        MyFiltersShaderManager.getInstance().init(this);

        rootLayout = findViewById(R.id.root);
        thumbHolder = findViewById(R.id.thumbHolder);
        tv = (TextView) findViewById(R.id.label);
        sourceEditText = findViewById(R.id.source_name);
        destEditText = findViewById(R.id.dest_name);
        progressBar = findViewById(R.id.progressBar);
        playButton = findViewById(R.id.button);
        filterButton = findViewById(R.id.filterButton);
        exportButton = findViewById(R.id.exportButton);
        thumbsButton = findViewById(R.id.thumbsButton);
        mFilterName = findViewById(R.id.filter_name);

        sourceEditText.setText(inputFile);
        destEditText.setText(outputFile);

        // set up the video player
        setupVideoPlayer("/sdcard/video.mp4");

        // Toggles playback on the single player created in setupVideoPlayer.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source and destination are passed in that order; doInBackground reads them as
                // indexes 0 and 1.
                new ExportVideoTask().execute(sourceEditText.getText().toString(), destEditText.getText().toString());
            }
        });

        thumbsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExportThumbsTask().execute(sourceEditText.getText().toString());
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advance and wrap. With the nine shaders registered by init, index 8 becomes 9,
                // which is not below numShaders(), so it returns to 0.
                mCurrentFilterIndex++;

                if (mCurrentFilterIndex >= MyFiltersShaderManager.getInstance().numShaders())
                    mCurrentFilterIndex = 0;

                // The index is turned into a shader id first, because setFilter and getShaderName
                // both take ids.
                Integer shaderNo = MyFiltersShaderManager.getInstance().getShaderIdAt(mCurrentFilterIndex);
                mVideoView.setFilter(shaderNo);

                mFilterName.setText(MyFiltersShaderManager.getInstance().getShaderName(shaderNo));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle event to the surface view so its rendering can resume.
        mVideoView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; the player must not be used after this.
        mMediaPlayer.release();
    }

    private void setupVideoPlayer(String filename) {
        mMediaPlayer = new MediaPlayer();
        try {
            // A failed setDataSource is only logged, and the view is still created and attached,
            // so the play button still reaches this player.
            mMediaPlayer.setDataSource(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mVideoView = new VideoSurfaceView(this,mMediaPlayer);
        rootLayout.addView(mVideoView);
    }

    private class ExportVideoTask extends AsyncTask<String, Long, Boolean> {

        String outputFilename;
        /**
         * volatile because onError writes it from the encoder's listener, while doInBackground
         * reads it after start() returns.
         */
        volatile boolean encoderFailed;

        @Override
        protected void onProgressUpdate(Long... values) {
            tv.setText("Processing...");
            // The encoder's long progress value is narrowed to int for the bar.
            progressBar.setProgress(values[0].intValue());
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            tv.setText(result ? "DONE!" : "ERROR");
            // The bar is set full on both success and error, so it marks completion rather than
            // success.
            progressBar.setProgress(100);

            if (result) {

                // setup the intent to view the video, shared through the app's file provider
                Uri video = FileProvider.getUriForFile(FiltersActivity.this, "com.dorvira.murge.fileprovider", new File(outputFilename));
                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, video);
                // Replaces the data set in the constructor and adds the MIME type, so a video
                // viewer can handle it; the viewer is allowed to read it.
                myIntent.setDataAndType(video, "video/mp4");
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(myIntent);

            }
        }

        @Override
        protected Boolean doInBackground(String... sourceDestPair) {

            // remember the output filename, we'll use it later to view the video
            outputFilename = sourceDestPair[1];

            // A thrown Throwable or a message passed to onError yields false; true means start()
            // returned normally without reporting an error.
            try
            {
                // LOAD THE AVATAR FRAME
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;   // No pre-scaling
                // Decoded on the worker thread; the bitmap goes to FilterEngine as its last
                // argument.
                Bitmap avatarFrame = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_image, options);
                // END LOADING

                new FilterEngine(
                        sourceDestPair[0],
                        sourceDestPair[1],
                        null,
                        MyFiltersShaderManager.getInstance().getShaderIdAt(mCurrentFilterIndex), new FilterEngine.EncoderListener() {

                    @Override
                    public void onProgress(long progress) {
                        // publishProgress hands each value to onProgressUpdate on the UI thread.
                        publishProgress(progress);
                    }

                    @Override
                    public void onError(String message) {
                        // Only a flag is set here; the result is decided after start() returns.
                        encoderFailed = true;
                    }
                }, avatarFrame).start();

            } catch (Throwable t)
            {
                t.printStackTrace();
                return false;
            }
            return !encoderFailed;
        }
    }

    private class ExportThumbsTask extends AsyncTask<String, Long, Boolean> {

        /**
         * volatile for the same reason as encoderFailed: it is set in the listener and read at the
         * end of doInBackground.
         */
        volatile boolean thumbsFailed;

        @Override
        protected void onProgressUpdate(Long... values) {
            tv.setText("Processing...");
            progressBar.setProgress(values[0].intValue());
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            tv.setText(result ? "DONE!" : "ERROR");
            // No viewer is launched for thumbnails, since each one was already added to
            // thumbHolder as it was created.
            progressBar.setProgress(100);
        }

        @Override
        protected Boolean doInBackground(final String... sourceDestPair) {
            try
            {
                // The task is started with a single argument, the source path, so only index 0 of
                // the array exists.
                new GenerateThumbs(sourceDestPair[0], MyFiltersShaderManager.getInstance(), new GenerateThumbs.GenerateThumbsListener() {
                    @Override
                    public void onThumbCreated(int shaderId, final String filename) {
                       // The listener may run off the UI thread, so creating the view and calling
                       // addView are posted to the UI thread. filename is final so the Runnable
                       // can capture it.
                       runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView imageView = new ImageView(FiltersActivity.this);
                                imageView.setImageURI(Uri.parse(filename));
                                thumbHolder.addView(imageView);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        thumbsFailed = true;
                    }
                }).testExtractDecodeEditEncodeMuxAudioVideo();


            } catch (Throwable t)
            {
                t.printStackTrace();
                return false;
            }
            // Success means thumbnail generation returned without throwing or reporting an error.
            return !thumbsFailed;
        }
    }
}
