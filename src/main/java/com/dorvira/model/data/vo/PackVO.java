/*
 * A pack with an icon, a mood id and an optionally loaded MoodVO.
 */
package com.dorvira.model.data.vo;

public class PackVO extends BaseVO
{
    public long id;
    public String name;
    public long mood;
    public String icon;
    public MoodVO moodVO;
}
