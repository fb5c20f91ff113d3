package model;

/** One channel row: the twelve fields of the channel list. */
public class Channel {
    /**
     * Every field is text, num included, as readChannels reads them.
     */
    public String num;
    public String name;
    public String streamType;
    public String streamId;
    public String streamIcon;
    public String epgChannelId;
    public String added;
    public String categoryId;
    public String customSid;
    public String tvArchive;
    public String directSource;
    public String tvArchiveDuration;
}
