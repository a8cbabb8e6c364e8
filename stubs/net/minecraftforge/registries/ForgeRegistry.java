// Stand-in for Forge 47: the registry implementation (ids kept in registration order)
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    private final List<V> byId = new ArrayList<>();
    /** Loads the vanilla entries on first use (null when there are none to load). */
    private Runnable bootstrap;

    public ForgeRegistry(String name, Runnable bootstrap) {
        this.key = ResourceKey.m_135788_(new ResourceLocation(name));
        this.bootstrap = bootstrap;
    }

    private void boot() {
        Runnable run = bootstrap;
        if (run != null) {
            bootstrap = null;
            run.run();
        }
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        boot();
        if (byKey.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byKey.put(id, value);
        keys.put(value, id);
        byId.add(value);
    }

    @Override
    public V getValue(ResourceLocation id) {
        boot();
        // An unknown id gives null here; Forge's block and item registries are defaulted and give
        // air instead, and likewise getKey gives their default key.
        return byKey.get(id);
    }

    @Override
    public ResourceLocation getKey(V value) {
        boot();
        return keys.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        boot();
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Collection<V> getValues() {
        boot();
        return Collections.unmodifiableList(byId);
    }

    /** Numeric id: place in registration order, -1 when not registered. */
    public int getID(V value) {
        boot();
        return byId.indexOf(value);
    }
}
