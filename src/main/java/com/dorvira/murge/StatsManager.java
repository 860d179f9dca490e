/*
 * Measures how long each stage of a video's processing takes, keyed by the video's uuid. logEvent
 * records the current wall-clock time for an event type in a static map. reportAndDelete later
 * turns pairs of those timestamps into durations, prints them, removes the uuid's entry and sends
 * one analytics event. Start and finish events for a uuid have to be logged before its report. Any
 * duration whose pair is incomplete is reported as 0.
 */
package com.dorvira.murge;

import com.dorvira.model.io.Analytics;

import java.util.HashMap;
import java.util.Map;

public class StatsManager {

    /**
     * Maps uuid to event type to timestamp in milliseconds. Logging the same type again overwrites
     * the earlier time. Entries leave this map only through reportAndDelete.
     */
    static Map<String, Map<EventType, Long>> events = new HashMap<>();

    public enum EventType {
        CONCAT_START,
        CONCAT_FINISH,
        FILTER_START,
        FILTER_FINISH,
        PROCESS_START,
        PROCESS_FINISH,
        EDIT_FINISH,
        UPLOAD_START,
        UPLOAD_FINISH
    }

    public static class Event {

        public Event(EventType type) {
            this.type = type;
            this.timestamp = System.currentTimeMillis();
        }

        EventType type;
        long      timestamp;
    }

    public static void logEvent(String videoUuid, EventType eventType) {
        Event event = new Event(eventType);
        long now = System.currentTimeMillis();

        // The first event for a uuid creates its inner map, and later events add to or overwrite
        // entries in that map.
        if (events.containsKey(videoUuid)) {
            events.get(videoUuid).put(eventType, now);
        } else {
            Map<EventType, Long> map = new HashMap<>();
            map.put(eventType, now);

            events.put(videoUuid, map);
        }

        System.out.println(">>>>> Logged " + eventType + " at " + now);
    }

    public static void reportAndDelete(String videoUuid, long recordingDuration) {
        // An unknown uuid, or one that has already been reported, sends nothing.
        if (!events.containsKey(videoUuid)) {
            return;
        }

        // Each duration stays 0 unless both of its timestamps were logged.
        long concatTime = 0, filterTime = 0, processTime = 0, uploadTime = 0, waitTime = 0;

        Map<EventType, Long> mapEvents = events.get(videoUuid);
        try {
            // A missing event makes get return null, and unboxing that null to long throws. The
            // empty catch then leaves this duration at 0. For example, CONCAT_START 1000 and
            // CONCAT_FINISH 3500 give a concatTime of 2500.
            long concatStart = mapEvents.get(EventType.CONCAT_START);
            long concatFinish = mapEvents.get(EventType.CONCAT_FINISH);
            concatTime = concatFinish - concatStart;
        } catch(Exception e){}

        try {
            long filterStart = mapEvents.get(EventType.FILTER_START);
            long filterFinish = mapEvents.get(EventType.FILTER_FINISH);
            filterTime = filterFinish - filterStart;
        } catch(Exception e){}

        try {
            long processStart = mapEvents.get(EventType.PROCESS_START);
            long processFinish = mapEvents.get(EventType.PROCESS_FINISH);
            processTime = processFinish - processStart;
        } catch(Exception e){}

        try {
            long uploadStart = mapEvents.get(EventType.UPLOAD_START);
            long uploadFinish = mapEvents.get(EventType.UPLOAD_FINISH);
            uploadTime = uploadFinish - uploadStart;
        } catch(Exception e){}

        try {
            long editFinish = mapEvents.get(EventType.EDIT_FINISH);
            long uploadStart = mapEvents.get(EventType.UPLOAD_START);
            // The wait is the gap from editing finished to upload start. For example, EDIT_FINISH
            // 5000 and UPLOAD_START 8000 give a waitTime of 3000.
            waitTime = uploadStart - editFinish;
        } catch(Exception e){}


        System.out.println(">>>>> concatTime: " + concatTime);
        System.out.println(">>>>> filterTime: " + filterTime);
        System.out.println(">>>>> processTime: " + processTime);
        System.out.println(">>>>> uploadTime: " + uploadTime);

        System.out.println(">>>>> recordingDuration: " + recordingDuration);
        System.out.println(">>>>> waitTime: " + waitTime);

        String msg = "concatTime: " + concatTime + ", " +
                     "filterTime: " + filterTime + ", " +
                     "processTime: " + processTime + ", " +
                     "uploadTime: " + uploadTime + ", " +
                     "waitTime: " + waitTime;

        // The entry is dropped before sending, so a second report for the same uuid returns early.
        events.remove(videoUuid);

        // The recording duration goes as its own value, and the four stage durations and the wait
        // are joined into the message text.
        Analytics.INSTANCE.sendScreenActionEvent("Stats",
                                                "Video Duration", recordingDuration,
                                                "Message", msg);
    }
}
