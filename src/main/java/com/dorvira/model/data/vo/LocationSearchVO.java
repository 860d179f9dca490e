/*
 * A location search result: numeric id, name and recording count.
 */
package com.dorvira.model.data.vo;

public class LocationSearchVO extends BaseVO
{
    public long id;
    public String name;
    public int recordingCount;
}
