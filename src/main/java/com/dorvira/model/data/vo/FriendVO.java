package com.dorvira.model.data.vo;

/**
 * A contact (from the phone or Facebook) matched against the service's users. The server echoes
 * id and gives the matched user's id in user; the other fields are filled on the device.
 */
public class FriendVO extends BaseVO
{
    public long id;
    public String name;
    public String email;
    public String phone;
    public long facebookId;
    /**
     * Id of the matched user, 0 if none.
     */
    public long user;
    /**
     * The matched user, set on the device after matching.
     */
    public UserVO userVO;

    public FriendVO(long id, String name, String email, String phone, long facebookId)
    {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.facebookId = facebookId;
    }
}
