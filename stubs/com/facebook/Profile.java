// Stand-in for the Facebook Android SDK's Profile: the profile of the current token's user.
package com.facebook;

public final class Profile {

    private final String name;

    private Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired() ? new Profile(nameOf(token.getUserId())) : null;
    }

    public String getName() {
        return name;
    }

    static String nameOf(String userId) {
        return "User " + userId;
    }
}
