/*
 * Typed handle for an entity kind, keyed by its namespaced id; only DROWNED is declared.
 */
package net.valreren.bettershipwrecks.mc;

/** Cross-version entity-type handles. */
public final class EntityType<T> {
    public static final EntityType<Object> DROWNED = new EntityType<>("minecraft:drowned");

    public final String id;

    private EntityType(String id) {
        this.id = id;
    }
}
