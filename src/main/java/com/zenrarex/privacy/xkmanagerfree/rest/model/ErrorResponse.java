/*
 * Parses a raw error body string into its errors and reason fields using json-simple rather than
 * Gson.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ErrorResponse implements ApiKeys {
    private String errors;
    private String reason;

    /**
     * If the text is not valid JSON, the ParseException is caught and both getters return null.
     */
    public ErrorResponse(String rawData) {
        try {
            JSONObject response = (JSONObject)new JSONParser().parse(rawData);
            this.errors = readString(response, errorsKey);
            this.reason = readString(response, reasonKey);
        } catch (ParseException e) {
        }
    }

    /**
     * Returns null when the field is absent or is not a string, because the failed cast is caught.
     */
    private String readString(JSONObject response, String field) {
        String value = null;
        try {
            value = (String) response.get(field);
        } catch (Exception e) { }
        return value;
    }

    public String getErrors() { return this.errors; }
    public String getReason() { return this.reason; }
}
