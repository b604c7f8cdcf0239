// Stand-in for Fabric Loader (the host, not rebuilt here): the members the mod uses and the loading the stand-in server needs.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
