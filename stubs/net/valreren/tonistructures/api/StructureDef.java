// Stand-in for the structure library's StructureDef (net.valreren.tonistructures.api), written
// from the mod's calls: a structure the library places on its grid, plan by plan, chunk by chunk.
package net.valreren.tonistructures.api;

public abstract class StructureDef {
    public final String id;

    protected StructureDef(String id) {
        this.id = id;
    }

    /** Blocks around a start within which its plan may write. */
    public int reach() {
        return 0;
    }

    public abstract Grid grid();

    /** The plan at a start, or null for none there. */
    public abstract Plan plan(Start start, Terrain terrain);

    public abstract Model build(Plan plan);

    /** Writes the part of the plan inside the world's area. */
    public abstract void place(Plan plan, World world);

    /** The vanilla structure this one replaces, or null. */
    public String hidesVanilla() {
        return null;
    }

    public void wipeVanilla(Start start, Plan plan, World world) {
    }

    /** A saved plan brought back; null keeps the stored one. */
    public Plan load(Plan stored, Saved saved) {
        return null;
    }
}
