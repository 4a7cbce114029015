/*
 * Gson model for an agent's dashboard: a state string, a settings summary with five of the
 * switches from AgentSettings but without their string options, and a reports summary with
 * per-category counts and used time. Nested objects missing from the JSON stay null, so check the
 * settings and reports for null before use; missing numbers read as 0.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

public class Dashboard implements ApiKeys {
    /**
     * Used time arrives here as an object with a value and an update_at string, the same shape as
     * TimeResponse. Report, by contrast, receives used_time as a plain integer.
     */
    public class UsedTime {
        @SerializedName(valueKey)
        int value;
        @SerializedName(updateAtKey)
        String updatedAt;
        public int getValue() { return value; }
        public String getUpdatedAt() { return updatedAt; }
    }
    public class DashboardReports {
        @SerializedName(usedTimeKey)
        UsedTime usedTime;
        @SerializedName(videoKey)
        int video;
        @SerializedName(siteHarmfulKey)
        int siteHarmful;
        @SerializedName(siteGameKey)
        int siteGame;
        @SerializedName(programKey)
        int program;

        public UsedTime getUsedTime() { return usedTime; }
        public int getVideo() { return video; }
        public int getSiteHarmful() { return siteHarmful; }
        public int getSiteGame() { return siteGame; }
        public int getProgram() { return program; }
    }
    public class DashboardSettings {
        @SerializedName(timeLimitsKey)
        boolean timeLimits;
        @SerializedName(blockVideoKey)
        boolean blockVideo;
        @SerializedName(blockSiteHarmfulKey)
        boolean blockSiteHarmful;
        @SerializedName(blockSiteGameKey)
        boolean blockSiteGame;
        @SerializedName(blockProgramKey)
        boolean blockProgram;

        public boolean getTimeLimits() { return timeLimits; }
        public boolean getBlockVideo() { return blockVideo; }
        public boolean getBlockSiteHarmful() { return blockSiteHarmful; }
        public boolean getBlockSiteGame() { return blockSiteGame; }
        public boolean getBlockProgram() { return blockProgram; }
    }
    @SerializedName(stateKey)
    String state;
    @SerializedName(settingsKey)
    DashboardSettings settings;
    @SerializedName(reportsKey)
    DashboardReports reports;

    public String getState() { return state; }
    public DashboardSettings getSettings() { return settings; }
    public DashboardReports getReports() { return reports; }
}
