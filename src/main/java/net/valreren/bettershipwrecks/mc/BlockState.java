package net.valreren.bettershipwrecks.mc;

import java.util.Locale;

/**
 * Backend-agnostic view of one block state. Accessors mirror Mojang's {@code BlockState}.
 */
public final class BlockState {
    private final Block block;
    private final Object[] values;

    /** Opaque backend block-state handle. {@code null} until set. */
    public volatile Object nativeState;

    /**
     * Only Block.intern creates these. The values array is shared by every holder of this
     * instance, so it must never be mutated.
     */
    BlockState(Block block, Object[] values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    /** True if this state is of the given block. */
    public boolean is(Block b) {
        // This is an identity check, because blocks are compared as singletons.
        return block == b;
    }

    /** Coarse block-category tag check. Only {@link BlockTags#WOOL} is supported (by id). */
    public boolean is(BlockTags tag) {
        // Any tag other than WOOL returns false.
        return tag == BlockTags.WOOL && block.id.endsWith("_wool");
    }

    public boolean hasProperty(Property<?> p) {
        return block.indexOf(p) >= 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> p) {
        int i = block.indexOf(p);
        // A missing property throws rather than returning null.
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + p.name + " as it does not exist in " + block);
        return (T) values[i];
    }

    @SuppressWarnings("unchecked")
    public <T, V extends T> BlockState setValue(Property<T> p, V v) {
        int i = block.indexOf(p);
        if (i < 0) throw new IllegalArgumentException("Cannot set property " + p.name + " as it does not exist in " + block);
        // An unchanged value returns this instance and skips interning.
        if (values[i].equals(v)) return this;
        // The array is cloned because the current one belongs to this interned state.
        Object[] next = values.clone();
        next[i] = v;
        return block.intern(next);
    }

    public boolean isAir() {
        // CAVE_AIR also counts as air.
        return block == Blocks.AIR || block == Blocks.CAVE_AIR;
    }

    /**
     * Cross-version fluid check: treats the dedicated underwater blocks as water, or a block whose
     * {@code waterlogged} property is set.
     */
    public FluidState getFluidState() {
        // These blocks count as water even though they have no waterlogged property.
        boolean water = block == Blocks.WATER || block == Blocks.SEAGRASS
            || block == Blocks.KELP || block == Blocks.KELP_PLANT;
        if (!water) {
            int i = block.indexOf(BlockStateProperties.WATERLOGGED);
            // Boolean.TRUE.equals treats a null value as false.
            water = i >= 0 && Boolean.TRUE.equals(values[i]);
        }
        return water ? FluidState.WATER : FluidState.EMPTY;
    }

    /**
     * Whether this state blocks motion. Resolved by the installed {@link Natives.Bridge}, or by a
     * fallback heuristic when none is installed.
     */
    public boolean blocksMotion() {
        return Natives.blocksMotion(this);
    }

    /** Stable string {@code id[p=v,p2=v2]} identifying this block state. */
    public String serialize() {
        // Properties appear in constructor order, e.g. "id[facing=north,waterlogged=false]". A
        // block without properties yields the bare id with no brackets.
        StringBuilder sb = new StringBuilder(block.id);
        if (!block.props.isEmpty()) {
            sb.append('[');
            for (int i = 0; i < block.props.size(); i++) {
                Property<?> p = block.props.get(i);
                if (i > 0) sb.append(',');
                sb.append(p.name).append('=').append(p.valueName(values[i]).toLowerCase(Locale.ROOT));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    // --- Per-property description of this state, for a backend to map onto its own property objects. ---

    /** Number of state properties this block has. */
    public int propertyCount() {
        return block.props.size();
    }

    /** Name of the {@code i}-th property (e.g. {@code "facing"}). */
    public String propertyName(int i) {
        // i must be within 0 to propertyCount() - 1, or List.get throws.
        return block.props.get(i).name;
    }

    /** Current value of the {@code i}-th property as a lowercase name (e.g. {@code "south"}). */
    public String propertyValue(int i) {
        // This uses the same lowercase value names as serialize.
        return block.props.get(i).valueName(values[i]).toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
