/*
 * Defines a block kind from property/default pairs and caches one BlockState per distinct value
 * combination. States with equal values are therefore the same object and can be compared with ==.
 * BlockState.setValue moves between states through intern.
 */
package net.valreren.bettershipwrecks.mc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A block kind; carries its state properties and interns a singleton {@link BlockState} per value combination. */
public class Block {
    public final String id;
    final List<Property<?>> props;
    final Object[] defaults;
    private final Map<String, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(String id, Object... kv) {
        this.id = id;
        List<Property<?>> props = new ArrayList<>();
        // kv alternates property then default, e.g. (FACING, NORTH, WATERLOGGED, false) gives two
        // properties with defaults [NORTH, false].
        Object[] defaults = new Object[kv.length / 2];
        for (int i = 0; i < kv.length; i += 2) {
            props.add((Property<?>) kv[i]);
            defaults[i / 2] = kv[i + 1];
        }
        this.props = Collections.unmodifiableList(props);
        this.defaults = defaults;
        this.defaultState = intern(defaults);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    int indexOf(Property<?> p) {
        for (int i = 0; i < props.size(); i++) {
            Property<?> mine = props.get(i);
            // Matches by identity, or by the same name with a value list covering p's values. A
            // HORIZONTAL_FACING lookup therefore finds a block declared with FACING, but not the
            // reverse.
            if (mine == p || (mine.name.equals(p.name) && mine.values.containsAll(p.values))) return i;
        }
        return -1;
    }

    /**
     * The key joins each value's toString with commas, e.g. "NORTH,false,". The array is cloned,
     * so later edits by the caller leave the stored state unchanged.
     */
    synchronized BlockState intern(Object[] values) {
        StringBuilder key = new StringBuilder();
        for (Object v : values) key.append(v).append(',');
        return states.computeIfAbsent(key.toString(), k -> new BlockState(this, values.clone()));
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
