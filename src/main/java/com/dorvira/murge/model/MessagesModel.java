package com.dorvira.murge.model;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.ContentPollingManager;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.MessageManager;
import com.dorvira.model.data.vo.MessageVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.murge.R;
import com.squareup.otto.Subscribe;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MessagesModel {

    public static List<MessageVO> messages = new ArrayList<>();
    private static int lastPageLoaded = 0;
    private static int unreadCount = 0;
    public static boolean hasMore = true;
    private static ContentPollingManager.ContentPollingListener pollingListener;

    public static class MessagesUpdatedEvent extends EventsBase.Event {}

    public static void init() {
        pollingListener = () -> {
            checkNewMessages();
        };

        DorviRaEngine.engine().eventBus().register(new Object() {
            @Subscribe
            public void loginComplete(EventsBase.LoginEvent event) {
                if (event.success()) {
                    reset();
                    startPolling();
                }
            }

            @Subscribe
            public void logoutComplete(EventsBase.LogoutEvent event) {
                if (event.success()) {
                    stopPolling();
                    reset();
                }
            }
        });
    }

    private static void checkNewMessages() {
        System.out.println("Checking for new messages...");
        ObservableHelper.call(MessageManager.fetchMessages("friends", 1))
            .subscribe(new DisposableObserver<List<MessageVO>>() {

                @Override
                public void onError(Throwable e) {
                    System.out.println("Error checking for messages");
                }

                @Override
                public void onComplete() {}

                @Override
                public void onNext(List<MessageVO> result) {
                    if (result.size() > 0 && (messages.size() == 0 || !MessageManager.isSameMessage(result.get(0), messages.get(0)))) {
                        System.out.println("Got new messages, refreshing list");
                        reset();
                        lastPageLoaded++;
                        appendMore(result);
                    } else {
                        System.out.println("No new messages.");
                    }
                }
            });
    }

    private static void startPolling() {
        checkNewMessages();
        ContentPollingManager.addListener(pollingListener);
    }

    private static void stopPolling() {
        ContentPollingManager.removeListener(pollingListener);
    }

    public static void reset() {
        messages.clear();
        unreadCount = 0;
        lastPageLoaded = 0;
        hasMore = true;
    }

    public static void fetchMore() {
        lastPageLoaded++;
        ObservableHelper.call(MessageManager.fetchMessages("friends", lastPageLoaded))
            .subscribe(new DisposableObserver<List<MessageVO>>() {

                @Override
                public void onError(Throwable e) {
                    System.out.println("Error fetching messages");
                }

                @Override
                public void onComplete() {}

                @Override
                public void onNext(List<MessageVO> result) {
                    System.out.println("Got messages page " + lastPageLoaded + " : " + result.size() + " messages");
                    appendMore(result);
                }
            });
    }

    private static void appendMore(List<MessageVO> page) {
        for (int i=0; i < page.size(); i++) {
            messages.add(page.get(i));
            if (!MessageManager.isRead(page.get(i))) unreadCount++;
        }
        hasMore = page.size() > 0;
        System.out.println(">>> messages loaded : "+page.size());
        notifyListeners();
        if (hasMore) {
            fetchMore();
        }
    }

    public static int newMessageCount() {
        return unreadCount;
    }

    public static void setLastSeenRecording(long messageId, long recordingId) {
        for (int i=0; i < messages.size(); i++) {
            MessageVO message = messages.get(i);
            if (message.id == messageId) {
                boolean wasRead = MessageManager.isRead(message);
                int recordingPosition = 0; int lastSeenPosition = -1;
                for (RecordingVO recording : message.mRecordings) {
                    if (recording == null) continue;
                    if (recording.id == recordingId) {
                        recordingPosition = recording.position;
                    }
                    else if (recording.id == message.mMurge.lastSeenRecordingId) lastSeenPosition = recording.position;
                }
                // Only move the last seen marker forward
                if (recordingPosition > lastSeenPosition) {
                    MessageManager.setLastSeenRecording(message, recordingId);
                }
                if (!wasRead && MessageManager.isRead(message)) unreadCount--;
                notifyListeners();
            }
        }
    }

    public static void archiveMessage(long messageId) {
        for (int i=0; i < messages.size(); i++) {
            MessageVO _message = messages.get(i);
            if (_message.id == messageId) {
                MessageManager.archive(_message).subscribe(new DisposableObserver<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        UiUtil.showInfo(R.string.error_archiving);
                        notifyListeners();
                    }

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onNext(Boolean result) {}
                });
                notifyListeners();
            }
        }
    }

    public static void deleteMessage(MessageVO message) {
        message.mMurge.archived = true;
        MessageManager.delete(message).subscribe(new DisposableObserver<Boolean>() {

            @Override
            public void onError(Throwable e) {
                UiUtil.showInfo(R.string.error_deleting);
                notifyListeners();
            }

            @Override
            public void onComplete() {}

            @Override
            public void onNext(Boolean result) {
                for (int i=0; i < messages.size(); i++) {
                    MessageVO _message = messages.get(i);
                    if (message.id == _message.id) {
                        messages.remove(_message);
                    }
                }
                UiUtil.showInfo(R.string.archived_murge);
                notifyListeners();
            }
        });
    }

    private static void notifyListeners() {
        UiUtil.postEvent(new MessagesUpdatedEvent());
    }
}
