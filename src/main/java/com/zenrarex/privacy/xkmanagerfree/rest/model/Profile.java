/*
 * Gson model for the manager profile: email, name and telephone strings, each null when absent
 * from the response.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

public class Profile implements ApiKeys {
    @SerializedName(emailKey)
    String email;
    @SerializedName(nameKey)
    String name;
    @SerializedName(telephoneKey)
    String telephone;

    public String getEmail() { return email; }
    public String getName() { return name; }
    public String getTelephone() { return telephone; }
}
