/*
 * A section with a numeric id, a name and a banner string.
 */
package com.dorvira.model.data.vo;

public class SectionVO extends BaseVO
{
    public long id;
    public String name;
    public String banner;
}
