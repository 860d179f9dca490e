/*
 * Builds the server-side analytics events for the sticker picker. Each public method fills one
 * event-specific message, places it in a ServerEventData and wraps that in a ServerEvent through
 * buildServerEvent. Every message carries a common event base from buildEventBase, which combines
 * the core kit event base for KitType.BITMOJI_KIT with the current picker session id from
 * SessionManager when one exists. The mount event is the only one built without the session id.
 * Session id and session start time are read from SessionManager each time an event is built, so
 * each event reflects the session current at call time.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.bitmoji.dagger.scope.FragmentScope;
import com.dorberel.kit.sdk.bitmoji.ui.StickerPickerConfig;
import com.dorberel.kit.sdk.core.metrics.business.KitEventBaseFactory;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitCreateAvatarTap;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitEventBase;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitPermissionUpdate;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitPermissionUpdateStatus;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearch;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchBarConfiguration;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchTerm;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitShare;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSnapchatLinkSuccess;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSnapchatLinkTap;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerClose;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerMount;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerOpen;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitStickerPickerView;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitTagSelectorConfiguration;
import com.dorberel.kit.sdk.core.metrics.model.KitType;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.metrics.model.ServerEventData;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

@FragmentScope
public class BitmojiEventFactory {
    /**
     * Supplies the shared kit event base, made from the kit type and version string, that every
     * event embeds.
     */
    private final KitEventBaseFactory kitEventBaseFactory;
    /**
     * Source of the current picker session id and session start time; both are read on every build
     * and never cached here.
     */
    private final SessionManager sessionManager;
    /**
     * Read only when the open event is built, so the reported search bar and tag selector
     * visibility reflect the config at that moment.
     */
    private final StickerPickerConfig stickerPickerConfig;

    @Inject
    BitmojiEventFactory(KitEventBaseFactory kitEventBaseFactory,
                        SessionManager sessionManager,
                        StickerPickerConfig stickerPickerConfig) {
        this.kitEventBaseFactory = kitEventBaseFactory;
        this.sessionManager = sessionManager;
        this.stickerPickerConfig = stickerPickerConfig;
    }

    /**
     * The share category is always set and comicId becomes sticker_id; search_category is added
     * only when the share came from search, so shares made without search leave that field unset.
     */
    public ServerEvent buildShareEvent(String comicId, ShareCategory shareCategory) {
        BitmojiKitShare.Builder bitmojiKitShareBuilder = new BitmojiKitShare.Builder()
                .bitmoji_kit_event_base(buildSessionEventBase())
                .sticker_id(comicId)
                .share_category(shareCategory.getShareCategory());
        if (shareCategory.isFromSearch()) {
            bitmojiKitShareBuilder.search_category(shareCategory.getSearchCategory());
        }
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_share(bitmojiKitShareBuilder.build())
                .build();
        return buildServerEvent(eventData);
    }

    /**
     * Records the given view plus two flags taken from the config: a visible search bar gives
     * SEARCH_BAR_VISIBLE, otherwise SEARCH_BAR_HIDDEN, and the tag selector is mapped the same
     * way.
     */
    public ServerEvent buildStickerPickerOpenEvent(BitmojiKitStickerPickerView stickerPickerView) {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_sticker_picker_open(
                        new BitmojiKitStickerPickerOpen.Builder()
                                .bitmoji_kit_event_base(buildSessionEventBase())
                                .sticker_picker_view(stickerPickerView)
                                .search_bar_configuration(
                                        stickerPickerConfig.isSearchBarVisible() ?
                                        BitmojiKitSearchBarConfiguration.SEARCH_BAR_VISIBLE :
                                        BitmojiKitSearchBarConfiguration.SEARCH_BAR_HIDDEN
                                )
                                .tag_selector_configuration(
                                        stickerPickerConfig.isTagSelectorVisible() ?
                                        BitmojiKitTagSelectorConfiguration.TAG_SELECTOR_VISIBLE :
                                        BitmojiKitTagSelectorConfiguration.TAG_SELECTOR_HIDDEN
                                )
                                .build()
                ).build();
        return buildServerEvent(eventData);
    }

    /**
     * closeTime is the moment the picker closed; the duration is measured from the session create
     * time held by SessionManager.
     */
    public ServerEvent buildStickerPickerCloseEvent(Date closeTime) {
        BitmojiKitStickerPickerClose.Builder stickerPickerCloseBuilder =
                new BitmojiKitStickerPickerClose.Builder()
                        .bitmoji_kit_event_base(buildSessionEventBase());
        Date createTime = sessionManager.getSessionCreateTime();
        // Without a session start time the duration field is left unset rather than guessed; when
        // a start time exists, closeTime must be non-null. Example: a start at 10,000 ms and a
        // close at 13,500 ms give 3,500.
        if (createTime != null) {
            stickerPickerCloseBuilder.sticker_picker_session_duration_millis(closeTime.getTime() - createTime.getTime());
        }

        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_sticker_picker_close(stickerPickerCloseBuilder.build())
                .build();
        return buildServerEvent(eventData);
    }

    /**
     * Carries only the session event base and no other fields.
     */
    public ServerEvent buildCreateAvatarTapEvent() {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_create_avatar_tap(
                        new BitmojiKitCreateAvatarTap.Builder()
                                .bitmoji_kit_event_base(buildSessionEventBase())
                                .build()
                )
                .build();
        return buildServerEvent(eventData);
    }

    public ServerEvent buildSnapchatLinkTapEvent() {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_snapchat_link_tap(
                        new BitmojiKitSnapchatLinkTap.Builder()
                                .bitmoji_kit_event_base(buildSessionEventBase())
                                .build()
                )
                .build();
        return buildServerEvent(eventData);
    }

    public ServerEvent buildSnapchatLinkSuccessEvent() {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_snapchat_link_success(
                        new BitmojiKitSnapchatLinkSuccess.Builder()
                                .bitmoji_kit_event_base(buildSessionEventBase())
                                .build()
                )
                .build();
        return buildServerEvent(eventData);
    }

    /**
     * The search terms list is handed to the builder as given, with no filtering or reordering
     * here.
     */
    public ServerEvent buildSearchEvent(List<BitmojiKitSearchTerm> searchTerms) {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_search(
                        new BitmojiKitSearch.Builder()
                                .bitmoji_kit_event_base(buildSessionEventBase())
                                .search_terms(searchTerms)
                                .build()
                )
                .build();
        return buildServerEvent(eventData);
    }

    /**
     * The status is stored unchanged next to the session event base.
     */
    public ServerEvent buildPermissionUpdateEvent(BitmojiKitPermissionUpdateStatus status) {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_permission_update(
                        new BitmojiKitPermissionUpdate.Builder()
                                .bitmoji_kit_event_base(buildSessionEventBase())
                                .status(status)
                                .build()
                )
                .build();
        return buildServerEvent(eventData);
    }

    /**
     * Unlike every other event here, mount uses buildEventBase(false), so it never carries a
     * picker session id, even while a session exists.
     */
    public ServerEvent buildStickerPickerMountEvent() {
        ServerEventData eventData = new ServerEventData.Builder()
                .bitmoji_kit_sticker_picker_mount(
                        new BitmojiKitStickerPickerMount.Builder()
                                .bitmoji_kit_event_base(buildEventBase(false))
                                .build()
                )
                .build();
        return buildServerEvent(eventData);
    }

    /**
     * Shared last step of all builders: wraps the filled event data in a ServerEvent that sets no
     * other field.
     */
    private ServerEvent buildServerEvent(ServerEventData data) {
        return new ServerEvent.Builder()
                .event_data(data)
                .build();
    }

    /**
     * Shorthand used by every event except mount.
     */
    private BitmojiKitEventBase buildSessionEventBase() {
        return buildEventBase(true);
    }

    /**
     * Builds a fresh base on each call, so every event gets its own kit base from
     * kitEventBaseFactory.
     */
    private BitmojiKitEventBase buildEventBase(boolean includeSessionID) {
        BitmojiKitEventBase.Builder eventBaseBuilder = new BitmojiKitEventBase.Builder()
                .kit_event_base(kitEventBaseFactory.createKitEventBase(KitType.BITMOJI_KIT, "1.2.0"));

        String sessionId = sessionManager.getSessionId();
        // The session id is attached only when it is requested and present; a null id simply
        // leaves the field out, so events built before a session starts still build.
        if (includeSessionID && sessionId != null) {
            eventBaseBuilder.sticker_picker_session_id(sessionManager.getSessionId());
        }

        return eventBaseBuilder.build();
    }
}
