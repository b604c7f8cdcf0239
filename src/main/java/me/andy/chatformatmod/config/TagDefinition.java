package me.andy.chatformatmod.config;

/**
 * Represents a single tag definition from tags.yml.
 *
 * Fields:
 *   id          – unique internal identifier
 *   permission  – permission node required to use this tag
 *   display     – formatted string inserted into messages (may contain colour codes)
 *   description – description text of the tag
 */
public class TagDefinition {

    /**
     * TagsConfigManager matches ids exactly and case-sensitively.
     */
    public String id;
    public String permission;
    public String display;
    public String description;

    /**
     * Leaves id null. TagsConfigManager always assigns it, using "unnamed" when the key is absent.
     */
    public TagDefinition() {
        this.permission  = "";
        this.display     = "";
        this.description = "";
    }

    public TagDefinition(String id, String permission, String display, String description) {
        this.id          = id;
        this.permission  = permission;
        this.display     = display;
        this.description = description;
    }
}
