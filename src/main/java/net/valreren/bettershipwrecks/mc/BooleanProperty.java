/*
 * Two-valued property, false then true, serialized as false or true.
 */
package net.valreren.bettershipwrecks.mc;

import java.util.Arrays;

public final class BooleanProperty extends Property<Boolean> {
    BooleanProperty(String name) {
        super(name, Arrays.asList(Boolean.FALSE, Boolean.TRUE));
    }

    @Override
    public String valueName(Object v) {
        return String.valueOf(v);
    }
}
