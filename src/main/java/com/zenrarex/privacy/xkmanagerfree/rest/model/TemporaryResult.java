/*
 * Gson model for the temporaries response: a single result string under the same key as
 * SignInResult.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

public class TemporaryResult implements ApiKeys {
    @SerializedName(resultKey)
    String result;

    public String getResult() { return result; }
}
