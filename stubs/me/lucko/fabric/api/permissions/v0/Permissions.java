// Stand-in for fabric-permissions-api (not served by any reachable registry): a node set with the
// console's `perm` line decides; a node nobody set falls back to the op level or the given default.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.commands.CommandSourceStack;

public final class Permissions {

    private Permissions() {}

    public static boolean check(CommandSourceStack source, String permission, boolean defaultValue) {
        Boolean set = lookup(source, permission);
        return set != null ? set : defaultValue;
    }

    public static boolean check(CommandSourceStack source, String permission, int defaultRequiredLevel) {
        Boolean set = lookup(source, permission);
        return set != null ? set : source.hasPermission(defaultRequiredLevel);
    }

    private static Boolean lookup(CommandSourceStack source, String permission) {
        return source.getServer().getPlayerList().getPermission(source.getTextName(), permission);
    }
}
