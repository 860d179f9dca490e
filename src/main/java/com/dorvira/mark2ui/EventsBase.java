/*
 * Plain event payload classes that share the base Event type. They carry the outcome of login and
 * logout, an upload's world flag, or the id of a removed or shown item. Login and logout events
 * count as successful whenever no throwable was given, so only their throwable constructors report
 * failure.
 */
package com.dorvira.mark2ui;

public class EventsBase {

    //UI Events

    public static class Event
    {
        public Event() {
        }
    }


    public static class LoginEvent extends Event{

        public Throwable throwable;
        /**
         * Set only by the boolean constructor; it stays false for the failure and no-argument
         * forms.
         */
        public boolean isNewUser = false;

        public LoginEvent(Throwable throwable) {

            this.throwable = throwable;
        }

        public LoginEvent(boolean newUser) {

            isNewUser = newUser;
        }

        public LoginEvent() {

        }

        /**
         * Also true for the no-argument and isNewUser constructors, since they leave throwable
         * null.
         */
        public boolean success(){
            return throwable == null;
        }
    }

    public static class LogoutEvent extends Event{

        public Throwable throwable;

        public LogoutEvent(Throwable throwable) {

            this.throwable = throwable;
        }

        public LogoutEvent() {

        }

        public boolean success(){
            return throwable == null;
        }
    }

    public static class ShowRecordingEvent extends Event{

        public long recordingId;

        public ShowRecordingEvent(long id) {
            recordingId = id;
        }

    }

    public static class VideoRemovedEvent extends Event{
        public long videoId;

        public VideoRemovedEvent(long id) {
            videoId = id;
        }
    }

    public static class GemRemovedEvent extends Event{
        public long gemId;

        public GemRemovedEvent(long id) {
            gemId = id; }
    }

    public static class UploadFinishedEvent extends Event{
        public boolean isWorldMurge;

        public UploadFinishedEvent(boolean isWorld) {
            isWorldMurge = isWorld;
        }
    }

    /**
     * Carries no data; its type alone is the signal.
     */
    public static class UserInfoUpdated extends Event{

    }
}
