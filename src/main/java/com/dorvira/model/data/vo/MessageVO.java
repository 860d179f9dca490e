/*
 * A message that pairs a murge with its recordings; the recordings list starts empty so callers
 * can add to it without a null check.
 */
package com.dorvira.model.data.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Value Object for a Message
 */
public class MessageVO extends BaseVO
{
    public long id;
    public MurgeVO mMurge;
    public List<RecordingVO> mRecordings;

    public MessageVO()
    {
        mRecordings = new ArrayList<>();
    }
}
