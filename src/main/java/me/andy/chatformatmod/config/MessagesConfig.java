/*
 * Holds every player-facing message as a public String field initialised with its English default.
 * MessagesManager finds these fields by reflection and maps each name to a snake_case YAML key.
 * Renaming a field therefore changes its key, and an existing messages.yml entry for the old name
 * stops applying. A new String field is picked up by load and save without further code.
 */
package me.andy.chatformatmod.config;

/**
 * Plain field-bean holding all player-facing message strings.
 */
public class MessagesConfig {

    // ---- Nickname ----
    public String nickSet               = "&aNickname set to: %nick%";
    /**
     * Example key: nickReset is read and saved as nick_reset.
     */
    public String nickReset             = "&aNickname has been reset.";
    public String nickNoNickToReset     = "&eYou don't have a nickname to reset.";
    /**
     * %limit% is a placeholder the caller must fill. Like every %...% token in this class, it is
     * left as literal text here.
     */
    public String nickTooLong           = "&cNickname too long! Your limit is &e%limit% &cvisible characters.";
    public String nickTaken             = "&cThat nickname is already in use by another player.";
    public String nickNoPermSelf        = "&cYou don't have permission to set a nickname.";
    public String nickNoPermOthers      = "&cYou don't have permission to set other players' nicknames.";
    public String nickNoPermColors      = "&cYou don't have permission to use colour codes in your nickname.";
    public String nickNoPermHex         = "&cYou don't have permission to use hex colours in your nickname.";
    public String nickNoPermFormat      = "&cYou don't have permission to use formatting codes in your nickname.";
    /**
     * Needs both %player% and %nick% filled. The reset variant below needs only %player%.
     */
    public String nickOthersSet         = "&aNickname for &e%player% &aset to: %nick%";
    public String nickOthersReset       = "&aNickname for &e%player% &ahas been reset.";
    public String nickNotifiedSet       = "&eYour nickname was changed by an admin.";
    public String nickNotifiedReset     = "&eYour nickname was reset by an admin.";

    // ---- Tags ----
    public String tagsGuiTitle          = "&6Select a Tag";
    /**
     * The tag texts take %tag% where they use a placeholder. tagsNoneAvailable and tagsDeactivated
     * take none.
     */
    public String tagsNoneAvailable     = "&eThere are no tags available to you.";
    public String tagsActivated         = "&aTag &e%tag% &aactivated!";
    public String tagsDeactivated       = "&aTag deactivated.";
    public String tagsNoPermission      = "&cYou don't have permission to use the tag: &e%tag%";

    // ---- Profile ----
    public String profileGuiTitle       = "&6Your Profile";
    public String profileFieldSet       = "&aField &e%field% &aset to: &e%value%";
    public String profileFieldCleared   = "&aField &e%field% &acleared.";
    public String profileNoPermField    = "&cYou don't have permission to set the &e%field% &cfield.";
    /**
     * Uses only %field%. profileFieldSet above needs both %field% and %value%.
     */
    public String profileFieldInvalid   = "&cInvalid value for field &e%field%&c. Choose from the available options.";
    public String profileViewingOther   = "&6Viewing profile of &e%player%&6:";
    /**
     * Stored under profile_no_perm_view_other, because each capital gets an underscore.
     */
    public String profileNoPermViewOther = "&cYou don't have permission to view other players' profiles.";

    // ---- Admin ----
    public String reloading             = "&7Reloading ChatFormatMod configurations...";
    public String reloaded              = "&aChatFormatMod configurations reloaded successfully.";

    // ---- Debug ----
    public String debugHeader           = "&6--- ChatFormatMod Debug: &e%player% &6---";
    /**
     * Each debug line takes a single placeholder: %style%, %nick%, %tag% or %rank%. debugHeader
     * above takes %player%.
     */
    public String debugStyle            = "&7Style: &e%style%";
    public String debugNick             = "&7Nickname: &e%nick%";
    public String debugTag              = "&7Active Tag: &e%tag%";
    public String debugRank             = "&7Custom Rank: &e%rank%";

    // ---- Errors ----
    public String errServerNotAvailable = "&cServer instance not available.";
    /**
     * Expects %player% and is stored under err_player_not_found.
     */
    public String errPlayerNotFound     = "&cPlayer &e%player% &cnot found.";
}
