package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import java.util.HashMap;

/**
 * What EventQueue sends: the request map of one event or tracking.
 */
public abstract class DataModel {

    /**
     * userInfo may be null; EventModel then sends no user fields.
     */
    public abstract HashMap<String, Object> toMap(UserInfo userInfo);
}
