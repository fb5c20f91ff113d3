package com.synolix.iptvthebest;

/** The channel list screen's shared state: the channel sort mode. */
public class ChannelListActivity {
    /**
     * Static and process-wide. It stays "default" until a screen changes it.
     */
    public static String categoryMode = "default";
}
