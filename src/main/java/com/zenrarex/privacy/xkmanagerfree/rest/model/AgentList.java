/*
 * Gson model for the agent list: an agents array whose entries each hold a numeric agent id and a
 * label.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

import java.util.List;

public class AgentList implements ApiKeys {
    public class Agent {
        @SerializedName(agentKey)
        long agentId;
        @SerializedName(labelKey)
        String label;

        public long getAgentId() { return agentId; }
        public String getLabel() { return label; }
    }
    @SerializedName(agentsKey)
    List<Agent> agents;

    public List<Agent> getAgents() { return agents; }
}
