/*
 * A gem tied to a murge and a user, with recording ids and optionally loaded objects; the boxed
 * Long ids let null mean unset.
 */
package com.dorvira.model.data.vo;

import java.util.List;

public class GemVO extends BaseVO
{
    public long id;
    public Long murge;
    public String name;
    public MurgeVO murgeVO;
    public UserVO userVO;
    public List<Long> recordings;
    public Long user;
}
