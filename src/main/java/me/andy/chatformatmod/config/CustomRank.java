package me.andy.chatformatmod.config;

/**
 * Represents a custom rank definition from custom_ranks.yml.
 *
 * Fields:
 *   id         – unique identifier
 *   permission – permission node required for this rank
 *   prefix     – prefix shown before the name in chat
 *   suffix     – suffix shown after the name in chat
 */
public class CustomRank {

    public String id;
    public String permission;
    public String prefix;
    public String suffix;

    /**
     * Leaves id null. CustomRanksConfigManager always assigns it afterwards, using "unnamed" when
     * the key is absent.
     */
    public CustomRank() {
        this.permission = "";
        this.prefix = "";
        this.suffix = "";
    }

    public CustomRank(String id, String permission, String prefix, String suffix) {
        this.id         = id;
        this.permission = permission;
        this.prefix     = prefix;
        this.suffix     = suffix;
    }

    /**
     * Returns the full formatted rank display string (prefix + suffix combined,
     * with nothing between them). Returns an empty string if both are blank.
     */
    public String getDisplay() {
        // Blank covers whitespace-only text too, so a prefix of "   " is dropped instead of being
        // shown. Non-blank parts are kept exactly, spaces included.
        if (prefix.isBlank()) {
            if (suffix.isBlank()) return "";
            return suffix;
        }
        if (suffix.isBlank()) return prefix;
        return prefix + suffix;
    }
}
