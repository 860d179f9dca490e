/*
 * A hashtag with an int id, a name and a recording count.
 */
package com.dorvira.model.data.vo;

public class HashtagVO extends BaseVO
{
    public int id;
    public String name;
    public int recordingCount;
}
