// Stand-in for Forge 47: the list of loaded mods
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Ids of the loaded mods; the host adds the mod's own id, and "lootr" when started with it. */
    public final Set<String> loadedIds = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedIds.contains(modId);
    }
}
