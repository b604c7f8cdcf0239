package me.andy.chatformatmod.util;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.commands.CommandSourceStack;

/**
 * Thin wrapper around fabric-permissions-api for ChatFormatMod.
 */
public final class PermissionUtil {

    private PermissionUtil() {}

    /**
     * Check a named permission node on the given command source.
     *
     * @param source        the command source
     * @param node          the permission node
     * @param fallbackLevel vanilla OP level used when no permission manager handles the node
     */
    public static boolean check(CommandSourceStack source, String node, int fallbackLevel) {
        return Permissions.check(source, node, fallbackLevel);
    }

    /**
     * Find the highest granted numbered variant.
     *
     * Checks {@code prefix + n} for each candidate in {@code candidates}.
     * Returns the largest granted candidate, but never less than {@code defaultValue}.
     */
    public static int highestGrantedLength(CommandSourceStack source, String permissionPrefix,
                                           int[] candidates, int defaultValue) {
        // The order of candidates does not matter. An empty array returns defaultValue. With
        // {64,128,256}, only 128 granted and default 100, the result is 128.
        int max = defaultValue;
        for (int n : candidates) {
            // Passing false as the default means the node must be explicitly granted. OP level
            // gives no fallback here.
            if (Permissions.check(source, permissionPrefix + n, false)) {
                max = Math.max(max, n);
            }
        }
        return max;
    }
}
