// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** registryAccess is not modelled by the stand-in and is passed as null. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess, environment);
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess,
                  Commands.CommandSelection environment);
}
