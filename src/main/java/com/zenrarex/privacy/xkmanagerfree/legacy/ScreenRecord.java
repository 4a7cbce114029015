package com.zenrarex.privacy.xkmanagerfree.legacy;

/**
 * One entry of the application's recent-item list.
 */
public class ScreenRecord {
    String name;

    public String getName() {
        return name;
    }
}
