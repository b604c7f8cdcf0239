// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

/** Collects the packs an entrypoint creates; a pack without providers generates nothing. */
public class FabricDataGenerator {
    public final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    public static class Pack {}
}
