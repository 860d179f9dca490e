/*
 * Murge state: member ids and a list of loaded UserVO objects, the topic, the access kind, and
 * timestamps and the closed flag kept as strings that the methods below interpret.
 */
package com.dorvira.model.data.vo;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.UiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Murge Value Object
 */
public class MurgeVO extends BaseVO
{
    public long id;
    public List<Long> users;
    public int totalRecordings;
    public String updatedAt;
    public String topic;
    public String closed;
    public String access;
    public boolean archived;
    public boolean subscribed;
    public long beat;
    public int maxDuration;
    public long lastSeenRecordingId;
    public List<UserVO> mUsers;

    /**
     * Known access values; the access field is an unchecked String.
     */
    public static final String ACCESS_WORLD = "world";
    public static final String ACCESS_DIRECT = "direct";
    public static final String ACCESS_PRACTICE = "practice";

    public MurgeVO()
    {
        super();
        mUsers = new ArrayList<>();
    }

    /**
     * Parses updatedAt with the shared engine's date parser.
     */
    public Date getUpdatedAtDate()
    {
        return DorviRaEngine.engine().parseDate(updatedAt);
    }

    public boolean isClosed()
    {
        // A closed value that UiUtil.isNull accepts counts as open, as do "false" and "0" in any
        // case; any other text, such as "true", means closed.
        return !UiUtil.isNull(closed) && !(closed.equalsIgnoreCase("false") || closed.equalsIgnoreCase("0"));
    }
}
