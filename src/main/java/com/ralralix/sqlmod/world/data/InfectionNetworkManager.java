/*
 * Keeps a world-saved registry of infection networks, each made of a random UUID, a wall-clock
 * expiry in milliseconds and a list of chest positions. createNetwork adds entries, getNetwork and
 * tick drop expired ones, and removeChestFromNetwork prunes chests; each of these calls m_77762_
 * when it changes something. load and m_7176_ convert the map to and from a "Networks" list of
 * compound tags. findNetworkByChest and getAllNetworks do not check expiry, so they can return
 * networks that have expired but not yet been removed.
 */
package com.ralralix.sqlmod.world.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class InfectionNetworkManager extends SavedData {
    private static final String DATA_NAME = "sqlmod_infection_networks";

    public static class InfectionNetwork {
        public final UUID id;
        public final long expiresAt;
        public final List<BlockPos> chestPositions;

        public InfectionNetwork(UUID id, long expiresAt, List<BlockPos> chestPositions) {
            this.id = id;
            this.expiresAt = expiresAt;
            this.chestPositions = chestPositions;
        }
    }

    /**
     * Keyed by network id; as a HashMap, the order in which networks are saved is unspecified.
     */
    private final Map<UUID, InfectionNetwork> networks = new HashMap<>();

    /**
     * Hands load, the no-argument constructor and DATA_NAME to m_164861_ on the storage reached
     * from the level.
     */
    public static InfectionNetworkManager get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                InfectionNetworkManager::load,
                InfectionNetworkManager::new,
                DATA_NAME
        );
    }

    public static InfectionNetworkManager load(CompoundTag tag) {
        InfectionNetworkManager manager = new InfectionNetworkManager();
        ListTag networkList = tag.m_128437_("Networks", 10);

        for (int i = 0; i < networkList.size(); i++) {
            CompoundTag netTag = networkList.m_128728_(i);
            UUID id = netTag.m_128342_("Id");
            long expiresAt = netTag.m_128454_("ExpiresAt");
            List<BlockPos> chests = new ArrayList<>();

            ListTag chestList = netTag.m_128437_("Chests", 10);
            for (int j = 0; j < chestList.size(); j++) {
                chests.add(NbtUtils.m_129239_(chestList.m_128728_(j)));
            }

            // A repeated Id in the saved data overwrites the earlier network with that key.
            manager.networks.put(id, new InfectionNetwork(id, expiresAt, chests));
        }
        return manager;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag networkList = new ListTag();
        for (InfectionNetwork net : networks.values()) {
            CompoundTag netTag = new CompoundTag();
            netTag.m_128362_("Id", net.id);
            netTag.m_128356_("ExpiresAt", net.expiresAt);

            ListTag chestList = new ListTag();
            for (BlockPos pos : net.chestPositions) {
                chestList.add(NbtUtils.m_129224_(pos));
            }

            netTag.m_128365_("Chests", chestList);
            networkList.add(netTag);
        }
        tag.m_128365_("Networks", networkList);
        return tag;
    }

    public UUID createNetwork(long durationMs, List<BlockPos> initialChests) {
        UUID id = UUID.randomUUID();
        // Example: durationMs 60000 at a current time of 1,000,000 gives expiresAt 1,060,000; a
        // negative duration creates a network that is already expired.
        long expiresAt = System.currentTimeMillis() + durationMs;
        // The caller's list is stored without copying. It must support removal for
        // removeChestFromNetwork, and later changes made through the caller's reference show up
        // here.
        networks.put(id, new InfectionNetwork(id, expiresAt, initialChests));
        m_77762_();
        return id;
    }

    public InfectionNetwork getNetwork(UUID id) {
        InfectionNetwork net = networks.get(id);
        if (net != null) {
            // This check uses strictly greater while tick removes on strictly less, so a network
            // whose expiresAt equals the current millisecond survives both checks.
            if (System.currentTimeMillis() > net.expiresAt) {
                networks.remove(id);
                m_77762_();
                return null;
            }
            return net;
        }
        return null;
    }

    public Collection<InfectionNetwork> getAllNetworks() {
        return Collections.unmodifiableCollection(networks.values());
    }

    public InfectionNetwork findNetworkByChest(BlockPos pos) {
        for (InfectionNetwork net : networks.values()) {
            if (net.chestPositions.contains(pos)) {
                return net;
            }
        }
        return null;
    }

    public boolean removeChestFromNetwork(BlockPos pos) {
        boolean changed = false;
        for (InfectionNetwork net : networks.values()) {
            // List.remove drops only the first matching position in each network, and a network
            // left with no chests stays in the map until it expires.
            if (net.chestPositions.remove(pos)) {
                changed = true;
            }
        }
        if (changed) m_77762_();
        return changed;
    }

    public void tick() {
        long currentTime = System.currentTimeMillis();
        if (networks.entrySet().removeIf(entry -> entry.getValue().expiresAt < currentTime)) {
            m_77762_();
        }
    }
}
