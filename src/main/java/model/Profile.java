package model;

/** A login profile; server, username and password are kept encoded (see Encrypt). */
public class Profile {
    /**
     * Empty by default, so a profile that was never filled holds "" rather than null.
     */
    public String name = "";
    public String server = "";
    public String username = "";
    public String password = "";
}
