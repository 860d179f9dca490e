package com.dorvira.model.data.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact from the phone's address book.
 */
public class ContactVO extends BaseVO
{
    public long id;
    public String displayName;
    public List<String> emails = new ArrayList<>();
    public List<String> phoneNumbers = new ArrayList<>();
    /**
     * 1 if the contact is in a group the contacts app shows, else 0.
     */
    public int inVisibleGroup;
}
