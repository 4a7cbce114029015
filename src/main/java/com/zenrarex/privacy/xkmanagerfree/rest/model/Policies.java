/*
 * Gson model for an agent's policies: a count, plus a details list of content strings with their
 * creation times. It has the same shape as Notices but is keyed through ApiKeys.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

import java.util.List;

public class Policies implements ApiKeys {
    public class Policy {
        @SerializedName(contentKey)
        String content;
        @SerializedName(createdAtKey)
        String createdAt;

        public String getContent() { return content; }
        public String getCreatedAt() { return createdAt; }
    }
    @SerializedName(countKey)
    long count;
    @SerializedName(detailsKey)
    List<Policy> details;

    public long getCount() { return count; }
    public List<Policy> getDetails() { return details; }
}
