package com.dorvira.murge.model;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.ContentPollingManager;
import com.dorvira.mark2ui.EventsBase;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.FeedManager;
import com.dorvira.model.data.vo.FeedActivityVO;
import com.squareup.otto.Subscribe;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InAppNotificationsModel {

    public static List<FeedActivityVO> notifications = new ArrayList<>();
    public static Set<String> openedNotificationIds = new HashSet<>();
    private static int lastPageLoaded = 0;
    private static int newCount = 0;
    private static String lastSeenId;
    public static boolean hasMore = true;
    private static ContentPollingManager.ContentPollingListener pollingListener;
    private static String LAST_SEEN_NOTIFICATION_ID = "last_seen_notification_uid";
    private static String OPENED_NOTIFICATION_IDS = "opened_notification_ids";

    public static class NotificationsUpdatedEvent extends EventsBase.Event {}

    public static void init() {
        lastSeenId = DorviRaEngine.engine().appPreferences().getString(LAST_SEEN_NOTIFICATION_ID, "");
        openedNotificationIds = DorviRaEngine.engine().appPreferences().getStringSet(OPENED_NOTIFICATION_IDS, new HashSet<>());
        pollingListener = () -> {
            checkNewNotifications();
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

    private static void checkNewNotifications() {
        System.out.println("Checking for new notifications...");
        ObservableHelper.call(FeedManager.fetchActivity(1))
            .subscribe(new DisposableObserver<List<FeedActivityVO>>() {

                @Override
                public void onError(Throwable e) {
                    System.out.println("Error checking for notifications");
                }

                @Override
                public void onComplete() {}

                @Override
                public void onNext(List<FeedActivityVO> result) {
                    if (result.size() > 0 && (notifications.size() == 0 || !result.get(0).id.equals(notifications.get(0).id))) {
                        System.out.println("Got new notifications, refreshing list");
                        reset();
                        lastPageLoaded++;
                        appendMore(result);
                    } else {
                        System.out.println("No new notifications.");
                    }
                }
            });
    }

    private static void startPolling() {
        checkNewNotifications();
        ContentPollingManager.addListener(pollingListener);
    }

    private static void stopPolling() {
        ContentPollingManager.removeListener(pollingListener);
    }

    public static void reset() {
        notifications.clear();
        newCount = 0;
        lastPageLoaded = 0;
        hasMore = true;
    }

    public static void fetchMore() {
        lastPageLoaded++;
        ObservableHelper.call(FeedManager.fetchActivity(lastPageLoaded))
            .subscribe(new DisposableObserver<List<FeedActivityVO>>() {

                @Override
                public void onError(Throwable e) {
                    System.out.println("Error fetching notifications");
                }

                @Override
                public void onComplete() {}

                @Override
                public void onNext(List<FeedActivityVO> result) {
                    System.out.println("Got notifications page " + lastPageLoaded + " : " + result.size() + " notifications");
                    appendMore(result);
                }
            });
    }

    private static void appendMore(List<FeedActivityVO> page) {
        for (int i=0; i < page.size(); i++) {
            notifications.add(page.get(i));
        }
        hasMore = page.size() > 0;
        System.out.println(">>> notifications loaded : "+page.size());
        updateUnreadCount();
        notifyListeners();
        if (hasMore) {
            fetchMore();
        }
    }

    private static void updateUnreadCount() {
        newCount = 0;
        for (int i=0; i < notifications.size(); i++) {
            FeedActivityVO notification = notifications.get(i);
            if (notification.id.equals(lastSeenId)) break;
            newCount++;
        }
    }

    public static int newNotificationsCount() {
        return newCount;
    }

    private static void notifyListeners() {
        UiUtil.postEvent(new NotificationsUpdatedEvent());
    }

    public static void markSeen() {
        if (newCount > 0) {
            if (notifications.size() > 0) {
                lastSeenId = notifications.get(0).id;
                DorviRaEngine.engine().appPreferences().edit().putString(LAST_SEEN_NOTIFICATION_ID, lastSeenId).apply();
                updateUnreadCount();
            }
            notifyListeners();
        }
    }

    public static void markOpened(String notificationId) {
        if (openedNotificationIds.contains(notificationId)) return;
        openedNotificationIds.add(notificationId);
        notifyListeners();
        DorviRaEngine.engine().appPreferences().edit().putStringSet(OPENED_NOTIFICATION_IDS, openedNotificationIds).apply();
    }

    public static boolean isOpened(String notificationId) {
        return openedNotificationIds.contains(notificationId);
    }
}
