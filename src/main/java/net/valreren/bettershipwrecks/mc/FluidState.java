/*
 * Fluid outcomes of BlockState.getFluidState; isEmpty holds only for EMPTY.
 */
package net.valreren.bettershipwrecks.mc;

public enum FluidState {
    EMPTY,
    WATER;

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
