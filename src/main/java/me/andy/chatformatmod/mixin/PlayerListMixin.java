/*
 * Cancels server-wide system broadcasts whose plain text ends with the join or leave wording, as
 * long as the mod's main config is enabled. The hook runs at the head of
 * PlayerList.broadcastSystemMessage, so a cancelled message reaches no one.
 */
package me.andy.chatformatmod.mixin;

import me.andy.chatformatmod.ChatFormatMod;
import me.andy.chatformatmod.config.MainConfigManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerList.class)
public abstract class PlayerListMixin {

    private static final String VANILLA_JOIN_SUFFIX  = " joined the game";
    private static final String VANILLA_LEFT_SUFFIX  = " left the game";

    @Inject(
        method = "broadcastSystemMessage(Lnet/minecraft/network/chat/Component;Z)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void chatformatmod$suppressVanillaJoinLeave(Component message, boolean includeAdmins,
                                                         CallbackInfo ci) {
        MainConfigManager cfg = ChatFormatMod.getMainConfig();
        // A config that is not loaded or is disabled leaves the broadcast as it is.
        if (cfg == null || !cfg.enabled) return;

        String plain = message.getString();
        if (plain == null) return;

        // Matching uses the flattened text, so any system broadcast ending in these words is
        // cancelled, for example "Steve joined the game".
        if (plain.endsWith(VANILLA_JOIN_SUFFIX) || plain.endsWith(VANILLA_LEFT_SUFFIX)) {
            ci.cancel();
        }
    }
}
