/*
 * Read-only Gson model for an agent's settings, following the schema in the comment below: seven
 * boolean switches and three strings for the time limit method, video trigger and site rating. A
 * switch missing from the JSON reads as false and a missing string as null.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

/*
{
  "type": "object",
  "properties": {
    "time_limits": {
      "type": "boolean"
    },
    "time_limits_method": {
      "type": "string"
    },

    "block_video": {
      "type": "boolean"
    },
    "block_video_trigger": {
      "type": "string"
    },

    "block_site_harmful": {
      "type": "boolean"
    },
    "block_site_rating": {
      "type": "string"
    },
    "block_site_game": {
      "type": "boolean"
    },
    "block_program": {
      "type": "boolean"
    },
    "block_program_p2p": {
      "type": "boolean"
    },
    "block_program_messenger": {
      "type": "boolean"
    }
  }
}
* */
public class AgentSettings implements ApiKeys {

    /**
     * The method, trigger and rating strings are passed through without any check here. Any set of
     * allowed values is decided by the server.
     */
    @SerializedName(timeLimitsKey)
    boolean timeLimits;
    @SerializedName(timeLimitsMethodKey)
    String timeLimitsMethod;


    @SerializedName(blockVideoKey)
    boolean blockVideo;
    @SerializedName(blockVideoTriggerKey)
    String blockVideoTrigger;


    @SerializedName(blockSiteHarmfulKey)
    boolean blockSiteHarmful;
    @SerializedName(blockSiteRatingKey)
    String blockSiteRating;
    @SerializedName(blockSiteGameKey)
    boolean blockSiteGame;
    /**
     * The general program block and the narrower p2p and messenger switches are kept independent;
     * none is derived from the others.
     */
    @SerializedName(blockProgramKey)
    boolean blockProgram;
    @SerializedName(blockProgramP2pKey)
    boolean blockProgramP2p;
    @SerializedName(blockProgramMessengerKey)
    boolean blockProgramMessenger;

    public boolean getTimeLimits() { return this.timeLimits; }
    public String getTimeLimitsMethod() { return this.timeLimitsMethod; }

    public boolean getBlockVideo() { return this.blockVideo; }
    public String getBlockVideoTrigger() { return this.blockVideoTrigger; }

    public boolean getBlockSiteHarmful() { return this.blockSiteHarmful; }
    public String getBlockSiteRating() { return this.blockSiteRating; }
    public boolean getBlockSiteGame() { return this.blockSiteGame; }
    public boolean getBlockProgram() { return this.blockProgram; }
    public boolean getBlockProgramP2p() { return this.blockProgramP2p; }
    public boolean getBlockProgramMessenger() { return this.blockProgramMessenger; }
}
