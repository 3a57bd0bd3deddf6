// Stand-in for Minecraft's PackRepository: the data packs a server can use (the built-in
// "vanilla" and "file/<folder>" for each folder with a pack.mcmeta in the world's datapacks
// folder, found by reload()) and which of them are selected ("vanilla" until a reload selects more).
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class PackRepository {
    private final Path folder;
    private final Set<String> available = new LinkedHashSet<>(List.of("vanilla"));
    private final Set<String> selected = new LinkedHashSet<>(List.of("vanilla"));

    public PackRepository(Path folder) {
        this.folder = folder;
    }

    /** Scans the datapacks folder again; selected packs that are gone are dropped. */
    public void reload() {
        available.retainAll(List.of("vanilla"));
        if (Files.isDirectory(folder)) {
            try (Stream<Path> packs = Files.list(folder)) {
                packs.filter(p -> Files.exists(p.resolve("pack.mcmeta"))).sorted()
                        .forEach(p -> available.add("file/" + p.getFileName()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        selected.retainAll(available);
    }

    public Collection<String> getAvailableIds() {
        return new ArrayList<>(available);
    }

    public Collection<String> getSelectedIds() {
        return new ArrayList<>(selected);
    }

    /** Selects the given packs that are available, in their order. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) if (available.contains(id)) selected.add(id);
    }
}
