/*
 * Builds conversation messages from the server's murge lists and tracks their read state.
 * fetchMessages wraps each murge in a MessageVO along with the recordings and users that belong to
 * it, caching every recording in ObjectCache. Later calls read and change that same MessageVO in
 * place. setLastSeenRecording and archive update the murge before telling the server, isRead and
 * getUnseenRecording compare recording positions with the murge's last seen recording id, and
 * updateRecordings swaps the recording list for cached objects looked up by id. Every server call
 * here first needs the logged-in user's token from UserManager.
 */
package com.dorvira.model.data.managers;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.model.data.BadLoginException;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.vo.MessageVO;
import com.dorvira.model.data.vo.MurgeVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages messages and connects to the server.
 */
public class MessageManager {

    public static final String TYPE_FRIENDS = "friends";
    public static final String TYPE_OTHERS = "others";

    /**
     * Retrofit call to fetch message list for given type and page
     */
    public static Observable<List<MessageVO>> fetchMessages(String type, int page) {
        // propogate error to client if no user is logged in
        UserVO user = null;
        // On a login failure the method returns UserManager's error Observable, so the subscriber
        // gets onError instead of a list and no request is sent.
        try {
            user = UserManager.loggedInUser();
        } catch (BadLoginException e) {
            e.printStackTrace();
            return UserManager.userNotLoggedInError();
        }

        return DorviRaEngine.retroFitManager().getMessages(type, page, user.token)
                .map(response -> {

                    // Every response recording is scanned once per murge, so each recording is
                    // also put into ObjectCache once per murge; with 3 murges and 10 recordings
                    // that is 30 puts.
                    ArrayList<MessageVO> messages = new ArrayList<>();
                    for (MurgeVO murge : response.murges) {
                        MessageVO message = new MessageVO();
                        message.id = murge.id;
                        message.mMurge = murge;

                        ArrayList<RecordingVO> recordings = new ArrayList<>();
                        for (RecordingVO recording : response.recordings) {
                            // The value returned by ObjectCache.put replaces the local reference,
                            // so it is that instance which gets linked to the murge and stored in
                            // the message.
                            recording = ObjectCache.put(recording.id, recording);

                            // message.id was just set to murge.id, so this keeps only recordings
                            // whose murge field points at the current murge.
                            if (recording.murge == message.id) {
                                recording.murgeVO = murge;
                                recordings.add(recording);

                                if (message.mMurge == null) message.mMurge = recording.murgeVO;
                            }
                        }
                        message.mRecordings = recordings;

                        ArrayList<UserVO> users = new ArrayList<>();
                        for (UserVO user1 : response.users) {
                            // murge.users holds user ids; matching users are kept in response
                            // order and attached to the murge, not to the message.
                            if (murge.users.contains(user1.id)) {
                                users.add(user1);
                            }
                        }
                        murge.mUsers = users;

                        messages.add(message);
                    }

                    return messages;
                });
    }

    /**
     * Does nothing when no user is logged in. Otherwise the local murge is updated before the
     * request is sent, and the change is not reverted if the request fails; errors go to the
     * engine's error catcher.
     */
    public static void setLastSeenRecording(MessageVO messageVO, long lastSeenRecordingId) {

        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        if (token == null) {
            return;
        }
        messageVO.mMurge.lastSeenRecordingId = lastSeenRecordingId;
        DorviRaEngine.retroFitManager().putLastSeenRecording(messageVO.id, lastSeenRecordingId, token)
                .subscribe(DorviRaEngine.errorCatcher());
    }

    /**
     * Returns null rather than an Observable when no token is available. Otherwise archived is set
     * to true at once, and doOnError sets it back to false if the server call fails.
     */
    public static Observable<Boolean> archive(MessageVO messageVO) {
        String token = null;
        try {
            token = UserManager.loggedInUser().token;
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        if (token == null) {
            return null;
        }

        messageVO.mMurge.archived = true;
        return DorviRaEngine.retroFitManager().archiveMessage(messageVO.id, token)
                .map(aVoid -> true)
                .doOnError(throwable -> messageVO.mMurge.archived = false);
    }

    /**
     * Returns null when no user is logged in; sends the message id together with the user's id and
     * token, and leaves the local MessageVO unchanged.
     */
    public static Observable<Boolean> delete(MessageVO messageVO) {

        UserVO user = null;
        try {
            user = UserManager.loggedInUser();
        } catch (BadLoginException e) {
            e.printStackTrace();
        }

        if (user == null) {
            return null;
        }

        return DorviRaEngine.retroFitManager().deleteMessage(messageVO.id, user.id, user.token)
                .map(aVoid -> true);
    }

    /**
     * A message without a murge counts as read. Otherwise it is unread when any recording that is
     * not by the logged-in user sits at a higher position than the last seen recording. Example:
     * last seen id 42 at position 3, plus a recording at position 4 by another user, gives unread;
     * if only the user's own recordings follow, the message is read.
     */
    public static boolean isRead(MessageVO messageVO) {

        if (messageVO.mMurge == null) {
            return true;
        }

        long lastSeenRecordingId = messageVO.mMurge.lastSeenRecordingId;
        // Stays -1 when the last seen id is not in the list, so any recording by another user with
        // a position above -1 makes the message unread.
        long lastSeenRecordingPosition = -1;
        for (RecordingVO recording : messageVO.mRecordings) {
            if (recording != null && recording.id == lastSeenRecordingId) {
                lastSeenRecordingPosition = recording.position;
                break;
            }
        }

        boolean hasUnseenRecordings = false;
        for (RecordingVO recording : messageVO.mRecordings) {
            if (recording != null &&
                    recording.position > lastSeenRecordingPosition &&
                    !UserManager.isLoggedInUser(recording.user)) {
                hasUnseenRecordings = true;
                break;
            }
        }
        return !hasUnseenRecordings;
    }

    public static boolean isSameMessage(final MessageVO messageVO, final MessageVO other) {
        // A message whose recording count has changed counts as a different message even when the
        // id is the same; both MessageVOs must carry a murge.
        return (other.id == messageVO.id) && (other.mMurge.totalRecordings == messageVO.mMurge.totalRecordings);
    }

    /**
     * Returns null for an empty recording list; otherwise it always returns one of the message's
     * recordings.
     */
    public static RecordingVO getUnseenRecording(MessageVO messageVO) {
        RecordingVO unseenRecording = null;

        if (messageVO.mRecordings.size() > 0) {

            RecordingVO lastSeenRecording = null;
            for (RecordingVO recording : messageVO.mRecordings) {
                // There is no break here, so if several entries share the last seen id, the last
                // one in the list wins.
                if (recording != null && messageVO.mMurge.lastSeenRecordingId == recording.id) {
                    lastSeenRecording = recording;
                }
            }

            if (lastSeenRecording == null) {
                // find the first recording that isn't by logged in user
                for (RecordingVO recording : messageVO.mRecordings) {
                    if (recording != null && !UserManager.isLoggedInUser(recording.user)) {
                        unseenRecording = recording;
                        break;
                    }
                }

                if (unseenRecording == null) {
                    // there are apparently no recordigns by remote users, so just load the first one
                    unseenRecording = messageVO.mRecordings.get(0);
                }
            } else {
                // Picks the lowest-positioned recording after the last seen one, but a pick made
                // by the logged-in user is replaced by any later candidate. Example: last seen at
                // position 2, list order [3 (own), 4 (other)]: 3 is taken first, then replaced by
                // 4 because 3 is the user's own recording.
                for (RecordingVO recording : messageVO.mRecordings) {
                    if (recording != null && recording.position > lastSeenRecording.position) {
                        if (unseenRecording == null ||
                                recording.position < unseenRecording.position ||
                                UserManager.isLoggedInUser(unseenRecording.user)) {
                            unseenRecording = recording;
                        }
                    }
                }
                if (unseenRecording == null) {
                    // When nothing follows the last seen recording, that recording itself is
                    // returned.
                    unseenRecording = lastSeenRecording;
                }
            }
        }

        return unseenRecording;
    }

    public static void updateRecordings(MessageVO messageVO, List<Long> incomingRecordings) {
        // The ids are resolved through ObjectCache, so the message then shares the cached
        // RecordingVO instances.
        messageVO.mRecordings = ObjectCache.getRecordings(incomingRecordings);
    }
}
