// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
