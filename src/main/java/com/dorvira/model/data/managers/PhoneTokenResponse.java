package com.dorvira.model.data.managers;

/**
 * Used to catch response from server when requesting for phone token
 */
public class PhoneTokenResponse {
    /**
     * Name kept as phone_token to match the response key it is read from.
     */
    public String phone_token;
}
