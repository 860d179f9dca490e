// Stand-in for play-services-analytics' ExceptionReporter: an uncaught-exception handler that sends a fatal
// exception hit to its Tracker, then hands the exception on to the handler it replaced.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private final StandardExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
        this.parser = new StandardExceptionParser(context, null);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", parser.getDescription(t == null ? null : t.getName(), e));
        hit.put("&exf", "1");
        tracker.send(hit);
        if (originalHandler != null) originalHandler.uncaughtException(t, e);
    }
}
