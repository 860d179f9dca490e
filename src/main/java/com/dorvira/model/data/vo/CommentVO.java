/*
 * A comment on a recording, with the author's id and an optionally loaded UserVO.
 */
package com.dorvira.model.data.vo;

public class CommentVO extends BaseVO {
    public long id;
    public long recording;
    public long user;
    public String createdAt;
    public String body;
    public UserVO userVO;
}
