package net.valreren.bettershipwrecks.mc;

import java.util.List;

/** A single typed block-state property (e.g. {@code FACING}). */
public abstract class Property<T> {
    public final String name;
    public final List<T> values;

    Property(String name, List<T> values) {
        this.name = name;
        // The list is stored as given. indexOf compares its contents by containsAll.
        this.values = values;
    }

    /** Name of {@code value} for this property, as used in the serialized state string. */
    public abstract String valueName(Object value);
}
