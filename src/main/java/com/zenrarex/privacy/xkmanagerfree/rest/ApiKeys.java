/*
 * Holds the JSON field names used across the REST layer as interface constants. The callback and
 * the model classes implement this interface and use the names unqualified in SerializedName
 * annotations and map lookups. Changing a value here changes the wire name for every field and
 * lookup that uses it.
 */
package com.zenrarex.privacy.xkmanagerfree.rest;

public interface ApiKeys {
    /**
     * ApiCallback reads this field from an error body to build the message it passes to the error
     * listener.
     */
    String errorKey = "error";
    String minuteKey = "minute";

    String stateKey = "state";
    String settingsKey = "settings";
    String timeLimitsKey = "time_limits";
    String blockVideoKey = "block_video";
    String blockSiteHarmfulKey = "block_site_harmful";
    String blockSiteGameKey = "block_site_game";
    String blockProgramKey = "block_program";
    String siteHarmfulKey="site_harmful";
    String siteGameKey="site_game";
    String reportsKey="reports";

    String timeLimitsMethodKey = "time_limits_method";
    String blockVideoTriggerKey = "block_video_trigger";
    String blockSiteRatingKey = "block_site_rating";
    String blockProgramP2pKey = "block_program_p2p";
    String blockProgramMessengerKey="block_program_messenger";
    /**
     * Dashboard maps this name to a nested object with value and update_at, while Report maps it
     * to a plain integer. The same wire name therefore has a different shape per endpoint.
     */
    String usedTimeKey = "used_time";

    String emailKey = "email";
    String valueKey = "value";
    String nameKey = "name";
    /**
     * ErrorResponse reads this together with reasonKey from a raw error body.
     */
    String errorsKey = "errors";
    String updateAtKey = "update_at";
    String telephoneKey = "telephone";
    String oldKey = "old";
    String carrierKey = "carrier";
    String newKey = "new";
    /**
     * Maps the key string of LoginResult.
     */
    String keyField = "key";
    String codeKey = "code";
    String managerKey = "manager";
    String lockKey = "lock";
    String agentsKey = "agents";
    String shutdownKey = "shutdown";
    String labelKey = "label";
    String noneKey = "none";
    String dateKey = "date";
    String deleteKey = "delete";
    String fieldKey = "field";
    String allKey = "all";
    String startKey = "start";
    String twelveKey = "12";
    String endKey = "end";
    String fifteenKey = "15";
    String countKey = "count";
    String eighteenKey = "18";
    String detailsKey = "details";
    String childKey = "child";
    String contentKey = "content";
    String parentKey = "parent";
    String createdAtKey = "created_at";
    String videoKey = "video";
    String siteKey = "site";
    String programKey = "program";
    String fileKey = "file";
    String urlKey = "url";
    String totalCountKey = "total_count";
    String resultKey = "result";
    String reasonKey = "reason";
    String passwordKey = "password";
    String tokenKey = "token";
    String deviceIdKey = "device_id";
    String deviceModelKey = "device_model";
    String osKey = "os";
    String versionOsKey = "version_os";
    String versionAppKey = "version_app";
    String agentKey = "agent";
}
