package com.elbelor.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's info, by the keys that ElbeLor's setters use ("userId", "gender", "birth", ...).
 */
public class UserInfo extends ConcurrentHashMap<String, String> {

    /**
     * Entries are copied once, so later changes to info do not show in the copy.
     */
    public static UserInfo copy(Map<String, String> info) {
        UserInfo copy = new UserInfo();
        copy.putAll(info);
        return copy;
    }
}
