// Stand-in for the game's DimensionDataStorage: one saved data object per type, read through its codec from the level's data folder and written back when the server stops.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> read(type));
    }

    /**
     * dataFixType is never used, so an old file is read as it stands rather than upgraded by the
     * game's data fixers.
     */
    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = fileOf(type);
        if (!Files.exists(file)) return type.constructor().get();
        try {
            return type.codec().decode(JsonParser.parseString(Files.readString(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void save() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            try {
                Path file = fileOf(type);
                Files.createDirectories(file.getParent());
                Files.writeString(file, ((SavedDataType<SavedData>) type).codec().encode(data).toString());
                data.setDirty(false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private Path fileOf(SavedDataType<?> type) {
        // The data is kept as JSON under a folder for each namespace; the game stores saved data
        // as compressed NBT .dat files.
        return dataFolder.resolve(type.id().namespace()).resolve(type.id().path() + ".json");
    }
}
