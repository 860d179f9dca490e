/*
 * Serializable holder for an artist: a numeric id and a name.
 */
package com.dorvira.model.data.vo;

public class ArtistVO  extends BaseVO {
    public long id;
    public String name;
}
