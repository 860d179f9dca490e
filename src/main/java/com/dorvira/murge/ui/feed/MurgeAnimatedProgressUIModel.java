package com.dorvira.murge.ui.feed;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.model.data.vo.RecordingVO;

/**
 * What the participants progress shows for one recording of a murge: the author's avatar and
 * name, the view count or age, the comment count, and the recording's index in the original list.
 * The no-arg form is the empty model.
 */
public class MurgeAnimatedProgressUIModel {
    private String imageUrl;
    private String userName;
    private int views;
    private String createdAt;
    private int commentsCount;
    private int index;

    public MurgeAnimatedProgressUIModel() {
    }

    public MurgeAnimatedProgressUIModel(RecordingVO recording, int index) {
        this.imageUrl = MyApplication.getUserAvatarUrl(recording.user);
        this.userName = recording.userVO != null ? recording.userVO.name : null;
        this.views = recording.playCount;
        this.createdAt = recording.createdAt;
        this.commentsCount = recording.commentCount;
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public int getViews() {
        return views;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getIndex() {
        return index;
    }
}
