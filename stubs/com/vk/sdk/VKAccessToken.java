package com.vk.sdk;

/**
 * Stand-in for the VK SDK's VKAccessToken (outside code): the token of the signed-in user. It
 * also keeps the user's name, from which the users.get stand-in answers.
 */
public class VKAccessToken {
    static VKAccessToken sCurrent;

    public String accessToken;
    public String userId;
    public String email;
    public String userName;

    public static VKAccessToken currentToken() {
        return sCurrent;
    }

    /**
     * Never expires here, unlike VK tokens.
     */
    public boolean isExpired() {
        return false;
    }

    @Override
    public String toString() {
        return "VKAccessToken{userId=" + userId + "}";
    }
}
