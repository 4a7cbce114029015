/*
 * Gson model for the notice list shown in the schema below. It uses literal field names rather
 * than ApiKeys constants, so changing a constant there does not affect this class.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
{
    "count": 0,
    "details": [
              {
                     "title": "string",
                     "content": "string",
                     "created_at": "string"
              }
     ]
}
* */
public class Notices {
    public class Notice {
        @SerializedName("title")
        String title;
        @SerializedName("content")
        String content;
        @SerializedName("created_at")
        String createdAt;

        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getCreatedAt() { return createdAt; }
    }
    /**
     * The count is taken as sent and is not checked against details, which is null if the array is
     * absent.
     */
    @SerializedName("count")
    long count;
    @SerializedName("details")
    List<Notice> details;

    public long getCount() { return count; }
    public List<Notice> getDetails() { return details; }
}
