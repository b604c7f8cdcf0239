package me.andy.chatformatmod.manager;

import java.util.UUID;

import me.andy.chatformatmod.data.PlayerFormatData;
import me.andy.chatformatmod.data.PlayerFormatDataStore;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class NicknameManager {

    private final PlayerFormatDataStore store;

    public NicknameManager(PlayerFormatDataStore store) {
        this.store = store;
    }

    /**
     * Intentionally empty. Nicknames are read from the store on demand.
     */
    public void onServerStart(MinecraftServer server) {}

    @Nullable
    public String getNickname(UUID uuid) {
        PlayerFormatData data = store.get(uuid);
        String nick = data.nickname;
        // A blank stored nickname counts as no nickname.
        return (nick != null && !nick.isBlank()) ? nick : null;
    }

    /** The nickname with color and format codes stripped. */
    @Nullable
    public String getVisibleNickname(UUID uuid) {
        String nick = getNickname(uuid);
        return nick != null ? stripCodes(nick) : null;
    }

    /** Stores an already validated/processed nickname. */
    public void setNickname(UUID uuid, String processedNickname) {
        PlayerFormatData data = store.get(uuid);
        store.put(uuid, data.withNickname(processedNickname));
    }

    public void clearNickname(UUID uuid) {
        PlayerFormatData data = store.get(uuid);
        store.put(uuid, data.withNickname(null));
    }

    public boolean isNicknameTaken(String visibleName, UUID excludeUuid) {
        return store.isNicknameTaken(visibleName, excludeUuid);
    }

    public static String stripCodes(String s) {
        if (s == null) return "";
        // Removes '&' or '§' followed by one of 0-9, a-f, k-o or r (any case), or by '#' and six
        // hex digits. For example "&#FF0000&lBob" becomes "Bob". Null becomes "".
        return s.replaceAll("(?i)[&§][0-9a-fk-or]|[&§]#[0-9a-fA-F]{6}", "");
    }

    /**
     * Processes & color codes in a nickname, keeping only permitted codes.
     * @param raw         raw input string (uses & prefix)
     * @param canColor    &0-&9, &a-&f / &r
     * @param canHex      &#RRGGBB
     * @param canFormat   &l &m &n &o &k
     * @return processed string with & codes; never converted to §; disallowed codes stripped
     */
    public static String processNicknameCodes(String raw, boolean canColor, boolean canHex, boolean canFormat) {
        // Null input yields "". The output keeps '&' codes so permission checks can run again
        // later.
        if (raw == null) return "";
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < raw.length()) {
            char c = raw.charAt(i);
            // A trailing '&' has no code after it and is copied as plain text.
            if (c == '&' && i + 1 < raw.length()) {
                char next = raw.charAt(i + 1);
                // A hex code takes eight chars ('&', '#', six digits), so i + 7 must be a valid
                // index before reading up to i + 8.
                // Without the hex permission a valid hex code is dropped like any other code.
                if (next == '#' && i + 7 < raw.length()) {
                    String hex = raw.substring(i + 2, i + 8);
                    if (hex.matches("[0-9a-fA-F]{6}")) {
                        if (canHex) out.append(raw, i, i + 8);
                        i += 8;
                        continue;
                    }
                } else {
                    char lc = Character.toLowerCase(next);
                    // '&r' counts as a color code, so a reset needs the color permission.
                    boolean isColorCode = (lc >= '0' && lc <= '9') || (lc >= 'a' && lc <= 'f') || lc == 'r';
                    boolean isFormatCode = "klmno".indexOf(lc) >= 0;
                    // For example ("&cBob&l!", true, false, false) gives "&cBob!".
                    if (isColorCode && canColor) {
                        out.append('&').append(next);
                        i += 2;
                        continue;
                    } else if (isFormatCode && canFormat) {
                        out.append('&').append(next);
                        i += 2;
                        continue;
                    } else if (isColorCode || isFormatCode) {
                        // Permission denied — strip the code itself
                        i += 2;
                        continue;
                    }
                }
            }
            // Any other char is copied unchanged. This includes an '&' that starts no recognised
            // code.
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
