// Stand-in for Minecraft 1.20.1: a level's saved data, one file per name under <world>/data
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The data under this name: already loaded, read from its file through load, or made by create. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        File file = fileOf(name);
        T data;
        if (file.exists()) {
            try {
                data = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + file, e);
            }
        } else {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every data that changed since the last save to its file. */
    public void m_78151_() {
        cache.forEach((name, data) -> data.m_77757_(fileOf(name)));
    }

    private File fileOf(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
