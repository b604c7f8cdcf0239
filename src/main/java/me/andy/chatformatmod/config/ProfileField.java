package me.andy.chatformatmod.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single profile field definition from profile_fields.yml.
 *
 * Fields:
 *   id           – unique internal identifier
 *   displayName  – label shown for this field
 *   permission   – permission node required to set this field
 *   options      – list of allowed values; empty list means free text
 */
public class ProfileField {

    public String       id;
    public String       displayName;
    public String       permission;
    public List<String> options;

    public ProfileField() {
        this.displayName = "";
        this.permission  = "";
        this.options     = new ArrayList<>();
    }

    public ProfileField(String id, String displayName, String permission, List<String> options) {
        this.id          = id;
        this.displayName = displayName;
        this.permission  = permission;
        // Copies the list so later changes to the caller's list do not reach this field. Null
        // becomes an empty list, meaning free text.
        this.options     = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    /** @return true if this field accepts arbitrary text instead of enumerated options. */
    public boolean isFreeText() {
        // Null options also count as free text, because the public field can be set to null after
        // construction.
        return options == null || options.isEmpty();
    }
}
