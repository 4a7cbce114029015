/*
 * Gson model for the used-time response: an integer value and its update_at string, the same shape
 * as Dashboard's UsedTime.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

public class TimeResponse implements ApiKeys {

    @SerializedName(valueKey)
    int value;

    @SerializedName(updateAtKey)
    String updatedAt;

    public String getUpdatedAt() { return this.updatedAt; }
    public int getValue() { return this.value; }
}
