package me.andy.chatformatmod.config;

/**
 * Represents a chat format style from formats.yml.
 *
 * Fields:
 *   id         – unique identifier
 *   permission – permission node required for this style; blank means everyone
 *   format     – the line template with %displayname%, %message% and the other placeholders
 */
public class FormatStyle {

    public String id;
    public String permission;
    public String format;

    /**
     * Leaves id and format null. FormatsConfigManager always assigns them afterwards.
     */
    public FormatStyle() {
        this.permission = "";
    }

    public FormatStyle(String id, String permission, String format) {
        this.id         = id;
        this.permission = permission;
        this.format     = format;
    }
}
