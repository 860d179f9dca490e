// Stand-in for the unserved k4l-video-trimmer library's OnK4LVideoListener: K4LVideoTrimmer has loaded the
// video.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {

    void onVideoPrepared();
}
