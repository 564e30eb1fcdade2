// Stand-in for the game's saved data store (DimensionDataStorage): one SavedData per type, kept in <world>/data/<ns>/<path>.dat as binary NBT.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Host;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");

    private final Path dir;
    private final Map<Identifier, Entry<?>> cache = new LinkedHashMap<>();

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    /** The data of this type: the one already held, else loaded from its file, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> e = cache.get(type.id());
        if (e != null) {
            if (e.type() != type) throw new IllegalStateException("Two saved data types share the id " + type.id());
            return (T) e.data();
        }
        T data = load(type);
        cache.put(type.id(), new Entry<>(type, data));
        return data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = fileOf(type.id());
        if (!Files.exists(file)) return type.constructor().get();
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            // The file is read as plain NBT with the data at its root and no data fixing, whereas
            // the game's files are gzip-compressed, hold the data under a data tag and go through
            // the data fixer.
            CompoundTag tag = NbtIo.read(in);
            return type.codec().parse(NbtOps.INSTANCE, tag)
                    .resultOrPartial(err -> LOGGER.error("Could not load {}: {}", type.id(), err))
                    .orElseGet(type.constructor());
        } catch (IOException ex) {
            LOGGER.error("Could not read {}", file, ex);
            return type.constructor().get();
        }
    }

    /** The game saves in the background; here the dirty data is written at once. */
    public void scheduleSave() {
        saveDirty();
    }

    public void saveAndJoin() {
        saveDirty();
    }

    private void saveDirty() {
        for (Entry<?> e : cache.values()) {
            if (e.data().isDirty()) save(e);
        }
    }

    private <T extends SavedData> void save(Entry<T> e) {
        Tag tag = e.type().codec().encodeStart(NbtOps.INSTANCE, e.data())
                .resultOrPartial(err -> LOGGER.error("Could not save {}: {}", e.type().id(), err))
                .orElse(null);
        if (!(tag instanceof CompoundTag compound)) return;
        Path file = fileOf(e.type().id());
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(tmp))) {
                // The file is written as plain NBT, whereas the game writes gzip-compressed NBT
                // with the data under a data tag beside a data version.
                NbtIo.write(compound, out);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            // A failed write is thrown to the caller here, whereas the game logs it.
            throw new UncheckedIOException(ex);
        }
        e.data().setDirty(false);
        Host.print("[saved] " + dir.getFileName() + "/" + e.type().id().getNamespace() + "/" + e.type().id().getPath() + ".dat");
    }

    private Path fileOf(Identifier id) {
        return dir.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }
}
