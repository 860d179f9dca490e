/*
 * Calls each registered listener's checkForUpdates every 30 seconds on a background Timer thread
 * while at least one listener is registered. A lazily created single instance holds the listener
 * list and the timer. Adding the first listener starts the timer and removing the last one stops
 * it, both under the list's lock. The timer task takes each listener under that lock but calls it
 * outside, so a slow check does not block add or remove.
 */
package com.dorvira.mark2ui;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ContentPollingManager {
    /**
     * 30000 ms is 30 seconds, used as both initial delay and period, so the first check comes 30
     * seconds after polling starts.
     */
    private static final long POLL_TIME = 30000;
    private static ContentPollingManager instance;

    public interface ContentPollingListener {
        void checkForUpdates();
    }

    /**
     * The timer starts only when the list is empty before this add; a listener already present is
     * not added again.
     */
    public static void addListener(ContentPollingListener listener) {
        synchronized (getInstance().listeners) {
            if (getInstance().listeners.size() == 0) {
                getInstance().startPolling();
            }
            if (!getInstance().listeners.contains(listener)) {
                getInstance().listeners.add(listener);
            }
        }
    }

    public static void removeListener(ContentPollingListener listener) {
        synchronized (getInstance().listeners) {
            getInstance().listeners.remove(listener);
            if (getInstance().listeners.size() == 0) {
                getInstance().stopPolling();
            }
        }
    }

    /**
     * Called only from the timer task while it holds the list's lock; stops the timer once the
     * list is empty.
     */
    private void removeListener(int i) {
        listeners.remove(i);
        if (getInstance().listeners.size() == 0) {
            getInstance().stopPolling();
        }
    }

    private ArrayList<ContentPollingListener> listeners = new ArrayList<>();

    private static ContentPollingManager getInstance() {
        if (instance == null) {
            instance = new ContentPollingManager();
        }
        return instance;
    }

    private Timer mPollTimer = null;

    private void startPolling() {
        // Cancelling any earlier timer first keeps only one timer running.
        stopPolling();
        mPollTimer = new Timer();
        mPollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The size is read without the lock, so the check inside the lock catches a list
                // that shrank meanwhile. A null entry is removed and i is stepped back, so the
                // element that shifts into slot i is not skipped.
                for (int i = 0; i < listeners.size(); i++) {
                    ContentPollingListener l;
                    synchronized (listeners) {
                        if (i >= listeners.size()) {
                            break;
                        }
                        l = listeners.get(i);
                        if (l == null) {
                            removeListener(i);
                            i--;
                            continue;
                        }
                    }
                    l.checkForUpdates();
                }
            }
        }, POLL_TIME, POLL_TIME);
    }

    /**
     * Timer.cancel stops further runs, but a run already in progress finishes.
     */
    public void stopPolling() {
        if (mPollTimer != null) {
            mPollTimer.cancel();
            mPollTimer = null;
        }
    }


}
