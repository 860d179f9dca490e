// Stand-in for the unserved k4l-video-trimmer library's OnTrimVideoListener: what K4LVideoTrimmer reports
// about a trim.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    /** The trimmed file, or the source Uri itself when the chosen range is the whole video. */
    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
