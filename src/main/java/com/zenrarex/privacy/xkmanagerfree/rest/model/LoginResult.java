/*
 * Gson model for the login response: a key string and a numeric manager value, which read as null
 * and 0 when absent.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

public class LoginResult implements ApiKeys {

    @SerializedName(keyField)
    String key;
    @SerializedName(managerKey)
    long manager;

    public String getKey() { return key; }
    public long getManager() { return manager; }
}
