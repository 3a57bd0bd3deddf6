// Stand-in for the structure library's BlockSet (net.valreren.tonistructures.api): a set of block
// ids, matched whatever the state's properties.
package net.valreren.tonistructures.api;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class BlockSet {
    private final Set<String> ids;

    private BlockSet(Set<String> ids) {
        this.ids = ids;
    }

    public static BlockSet of(String[] ids) {
        return new BlockSet(new HashSet<>(Arrays.asList(ids)));
    }

    public boolean contains(int paletteId) {
        return ids.contains(Palette.blockId(paletteId));
    }
}
