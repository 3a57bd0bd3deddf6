/*
 * Turns a Voxels region into a Mesh by giving each block state a cached model of textured cuboids
 * or crossed quads, then emitting every box face that an opaque neighbour does not hide. build
 * walks the cells from the bottom up to a clip height, look and make resolve and cache each
 * state's model, and emit turns 1/16-block box extents into world-space quads with texture
 * rectangles. The looks cache is keyed by identity and is shared by build, opaque and colour, so
 * each distinct BlockState instance is modelled once. Procedural water and chest textures are
 * registered through Textures.custom.
 */
package net.valreren.bettershipwrecks.guide;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.valreren.bettershipwrecks.core.Fallbacks;
import net.valreren.bettershipwrecks.mc.BlockState;

/**
 * Voxels → geometry. Each block becomes a handful of cuboids built from the pack's
 * textures; faces against opaque neighbours are culled.
 */
final class Mesher {

    /** A face-textured cuboid, coordinates in 1/16 of a block. No textures by default. */
    private static final class Box {
        /**
         * Extents in sixteenths, normally 0..16 with each low bound below its high bound; emit
         * culls a face only when it sits on one of these cell-boundary values.
         */
        float x0, y0, z0, x1, y1, z1;
        /**
         * Indexed by DOWN..EAST; a null entry means that face is never emitted.
         */
        final Textures.Tex[] faces = new Textures.Tex[6];
        /** Bit i set = face i's texture is given 90° of rotation (see Mesh.add). */
        int rot;
        /**
         * emit turns this into the Mesh.GLOW flag on every face of the box.
         */
        boolean glow;

        Box(float x0, float y0, float z0, float x1, float y1, float z1) {
            this.x0 = x0; this.y0 = y0; this.z0 = z0; this.x1 = x1; this.y1 = y1; this.z1 = z1;
        }
        Box all(Textures.Tex t) { for (int i = 0; i < 6; i++) faces[i] = t; return this; }
        Box ends(Textures.Tex top, Textures.Tex bottom) {
            faces[UP] = top; faces[DOWN] = bottom; return this;
        }
        /** Marks the box as light-emitting. */
        Box glow() { glow = true; return this; }

        /**
         * Rotates clockwise about the vertical axis; quarters & 3 keeps the count in 0..3, so
         * turn(4) does nothing and turn(5) equals turn(1). Each step maps (x, z) to (16 - z, x): a
         * fence rail at x 7..9, z 0..6 on the north side becomes x 10..16, z 7..9 on the east
         * side. The face textures cycle the same way: the new east face takes the old north
         * texture, and the new north face takes the old west one.
         */
        Box turn(int quarters) {
            for (int i = 0; i < (quarters & 3); i++) {
                // These locals shadow the fields, but every right-hand side reads a field before
                // any field is written, so all four new extents come from the extents before this
                // step.
                float x0 = 16 - z1, x1 = 16 - z0, z0 = this.x0, z1 = this.x1;
                this.x0 = x0; this.x1 = x1; this.z0 = z0; this.z1 = z1;
                Textures.Tex t = faces[2]; faces[2] = faces[4]; faces[4] = faces[3];
                faces[3] = faces[5]; faces[5] = t;   // up/down stay: rotation is about y
            }
            return this;
        }
        /**
         * Mirrors the box about y = 8, so a 0..8 tread becomes 8..16, and swaps the up and down
         * textures to match.
         */
        Box flip() {                                   // upside-down stairs
            float y0 = 16 - y1, y1 = 16 - this.y0; this.y0 = y0; this.y1 = y1;
            Textures.Tex t = faces[1]; faces[1] = faces[0]; faces[0] = t;
            return this;
        }
        /** Re-point a part built pointing up to the given facing — used by chains and
         *  rods. Only the extents move; face textures stay where they are. */
        Box point(String facing) {
            // The y span moves onto the target axis and the old span on that axis moves into y.
            // "down" only mirrors y, and any other string, including "up" and the empty string for
            // a missing property, leaves the box as it is. For example, a shaft at y 0..12 pointed
            // north ends up at z 4..16.
            float a = this.y0, b = this.y1;
            if (facing.equals("down")) {
                this.y0 = 16 - b;
                this.y1 = 16 - a;
            } else if (facing.equals("north") || facing.equals("south")) {
                this.y0 = z0; this.y1 = z1;
                this.z0 = facing.equals("north") ? 16 - b : a;
                this.z1 = facing.equals("north") ? 16 - a : b;
            } else if (facing.equals("west") || facing.equals("east")) {
                this.y0 = x0; this.y1 = x1;
                this.x0 = facing.equals("west") ? 16 - b : a;
                this.x1 = facing.equals("west") ? 16 - a : b;
            }
            return this;
        }
    }

    /** The model for one block state. Builds once; read-only after. */
    private static final class Look {
        /**
         * An empty array together with a null cross means nothing is drawn; make swaps such a
         * model for EMPTY.
         */
        Box[] boxes = new Box[0];
        Textures.Tex cross;            // crossed quads (plants, coral, cobweb)
        /**
         * Only make sets this, and only for a single full-cube box whose six faces are all
         * textured and none is cutout.
         */
        boolean opaque;                // fully filled and opaque → hides neighbour faces
    }

    private static final float PX = 1f / 16f;
    /**
     * Face indices, which also serve as bit positions in the cull and Box.rot masks.
     */
    private static final int DOWN = 0, UP = 1, NORTH = 2, SOUTH = 3, WEST = 4, EAST = 5;

    private final Textures textures;
    /**
     * Keyed by identity, so two equal but distinct BlockState objects each get their own entry and
     * their own make call.
     */
    private final Map<BlockState, Look> looks = new IdentityHashMap<>();
    /**
     * A shared sentinel for "draw nothing"; build and make compare against it by reference.
     */
    private static final Look EMPTY = new Look();

    Mesher(Textures textures) { this.textures = textures; }

    /**
     * clip is the highest y that gets meshed. For example, with v.y0 = 0, sy = 10 and clip = 4,
     * only layers 0..4 are walked, in y-then-z-then-x order.
     */
    Mesh build(Voxels v, int clip) {
        Mesh mesh = new Mesh();
        // Layers above clip are not meshed at all.
        int maxY = Math.min(v.y0 + v.sy - 1, clip);
        for (int y = v.y0; y <= maxY; y++)
        for (int z = v.z0; z < v.z0 + v.sz; z++)
        for (int x = v.x0; x < v.x0 + v.sx; x++) {
            BlockState b = v.get(x, y, z);
            if (b == null) continue;
            Look look = look(b);
            if (look == EMPTY) continue;

            if (look.cross != null) {
                // Two diagonal quads, inset 0.1 from the cell edges, in an X. Their side BOTH lies
                // outside DOWN..EAST.
                mesh.add(look.cross, Mesh.BOTH, 0, x + .1f, y + 1, z + .1f, .8f, 0, .8f, 0, -1,0,0, 0, 16, 16);
                mesh.add(look.cross, Mesh.BOTH, 0, x + .1f, y + 1, z + .9f, .8f, 0, -.8f, 0, -1,0,0, 0, 16, 16);
            }
            // A model with crossed quads only has no boxes, so it needs no culling.
            if (look.boxes.length == 0) continue;

            // Bit DOWN..EAST is set when the neighbour on that side is opaque.
            int cull = 0;                              // which of my faces are hidden
            if (opaque(v, x, y - 1, z, clip)) cull |= 1 << DOWN;
            if (opaque(v, x, y + 1, z, clip)) cull |= 1 << UP;
            if (opaque(v, x, y, z - 1, clip)) cull |= 1 << NORTH;
            if (opaque(v, x, y, z + 1, clip)) cull |= 1 << SOUTH;
            if (opaque(v, x - 1, y, z, clip)) cull |= 1 << WEST;
            if (opaque(v, x + 1, y, z, clip)) cull |= 1 << EAST;
            // A block is skipped outright only when it is fully opaque and enclosed. A partial
            // block still goes to emit, which drops just the faces that lie on the cell boundary.
            if (cull == 63 && look.opaque) continue;
            for (Box box : look.boxes) emit(mesh, box, x, y, z, cull);
        }
        return mesh;
    }

    private boolean opaque(Voxels v, int x, int y, int z, int clip) {
        // A cell above the clip counts as transparent, so the top faces of the highest meshed
        // layer are drawn even though blocks sit above them in the voxels.
        if (y > clip) return false;            // hidden storeys show the boat through
        BlockState b = v.get(x, y, z);
        return b != null && look(b).opaque;
    }

    /**
     * The box extents are scaled by PX and offset to the cell. Each mesh.add receives a texture, a
     * face, flags, an origin corner, two edge vectors and a texture rectangle in sixteenths taken
     * from the box extents. A face is culled only when it lies on the cell boundary and its
     * neighbour bit is set, so an inner face such as a bottom slab's top at y = 8 is always drawn.
     */
    private static void emit(Mesh mesh, Box box, int bx0, int by0, int bz0, int cull) {
        float x0 = bx0 + box.x0 * PX, y0 = by0 + box.y0 * PX, z0 = bz0 + box.z0 * PX;
        float x1 = bx0 + box.x1 * PX, y1 = by0 + box.y1 * PX, z1 = bz0 + box.z1 * PX;
        // World-space edge lengths used for the quad edge vectors.
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // GLOW is or-ed with the ROTATED flag from rot.
        int glow = box.glow ? Mesh.GLOW : 0;

        // top, seen from +y
        Textures.Tex t;
        // The side faces below take their texture rows as 16 - y with a downward edge vector, so
        // the top row of the texture lands at the top of the face. A bottom slab's south face, for
        // example, samples v 8..16, the lower half of the texture.
        if ((t = box.faces[UP]) != null && !(box.y1 >= 16 && (cull & 1 << UP) != 0))
            mesh.add(t, UP, glow | rot(box, UP), x0, y1, z0, dx, 0, 0, 0, 0, dz, box.x0, box.z0, box.x1, box.z1);
        // bottom, seen from −y
        if ((t = box.faces[DOWN]) != null && !(box.y0 <= 0 && (cull & 1 << DOWN) != 0))
            mesh.add(t, DOWN, glow | rot(box, DOWN), x0, y0, z1, dx, 0, 0, 0, 0, -dz, box.x0, 16 - box.z1, box.x1, 16 - box.z0);
        // north, seen from −z
        if ((t = box.faces[NORTH]) != null && !(box.z0 <= 0 && (cull & 1 << NORTH) != 0))
            mesh.add(t, NORTH, glow | rot(box, NORTH), x1, y1, z0, -dx, 0, 0, 0, -dy, 0, 16 - box.x1, 16 - box.y1, 16 - box.x0, 16 - box.y0);
        // south, seen from +z
        if ((t = box.faces[SOUTH]) != null && !(box.z1 >= 16 && (cull & 1 << SOUTH) != 0))
            mesh.add(t, SOUTH, glow | rot(box, SOUTH), x0, y1, z1, dx, 0, 0, 0, -dy, 0, box.x0, 16 - box.y1, box.x1, 16 - box.y0);
        // west, seen from −x
        if ((t = box.faces[WEST]) != null && !(box.x0 <= 0 && (cull & 1 << WEST) != 0))
            mesh.add(t, WEST, glow | rot(box, WEST), x0, y1, z0, 0, 0, dz, 0, -dy, 0, box.z0, 16 - box.y1, box.z1, 16 - box.y0);
        // east, seen from +x
        if ((t = box.faces[EAST]) != null && !(box.x1 >= 16 && (cull & 1 << EAST) != 0))
            mesh.add(t, EAST, glow | rot(box, EAST), x1, y1, z1, 0, 0, -dz, 0, -dy, 0, 16 - box.z1, 16 - box.y1, 16 - box.z0, 16 - box.y0);
    }

    /** ROTATED if the box asks for this face's texture to be rotated, else 0. */
    private static int rot(Box box, int face) {
        return (box.rot & (1 << face)) != 0 ? Mesh.ROTATED : 0;
    }

    // =================================================================================
    //   Models
    // =================================================================================

    private Look look(BlockState b) {
        // A RuntimeException from make is cached as EMPTY, so a failing state is not tried again
        // and is simply not drawn.
        Look look = looks.get(b);
        if (look == null) {
            try { look = make(b); } catch (RuntimeException e) { look = EMPTY; }
            looks.put(b, look);
        }
        return look;
    }

    /**
     * A flat colour for a state, read off its model: the crossed texture if any, else
     * the first textured south, top or north face, else grey.
     */
    int colour(BlockState b) {
        Look look = look(b);
        if (look.cross != null) return look.cross.average;
        // Boxes are checked in model order, and the first box that has any of the three faces
        // decides the colour, even if a later box has a south face.
        for (Box box : look.boxes)
            for (int face : new int[] { SOUTH, UP, NORTH })
                if (box.faces[face] != null) return box.faces[face].average;
        return 0x808080;
    }

    /** Resolve a block id to the first vanilla candidate the pack can draw; null if none. */
    private String resolve(String id) {
        // Candidates outside the minecraft namespace are skipped, and the name is returned without
        // its prefix: "minecraft:oak_stairs" gives "oak_stairs".
        for (String c : Fallbacks.candidates(id)) {
            if (!c.startsWith("minecraft:")) continue;
            String name = c.substring("minecraft:".length());
            if (exists(name)) return name;
        }
        return null;
    }

    private boolean exists(String name) {
        String wood = wood(name);
        // Wood-family ids are accepted only when the pack has a planks texture for that wood.
        // Names that fall to the default are accepted here, and the full-cube branch of make later
        // returns EMPTY for those without a texture.
        if (wood != null) return textures.has(wood + "_planks");
        return switch (name) {
            case "lantern", "soul_lantern", "lightning_rod", "end_rod" -> textures.has(name);
            case "barrel", "bell" -> textures.has("barrel_side");
            case "cartography_table" -> textures.has("cartography_table_top");
            case "composter" -> textures.has("composter_side");
            default -> true;
        };
    }

    private static String wood(String id) {
        // The first matching suffix is removed, then any stripped_ prefix, so
        // "stripped_spruce_log" gives "spruce" and "dark_oak_slab" gives "dark_oak"; an id with
        // none of these suffixes gives null.
        for (String suffix : new String[] { "_planks", "_stairs", "_slab", "_fence", "_trapdoor", "_log" })
            if (id.endsWith(suffix)) {
                String w = id.substring(0, id.length() - suffix.length());
                return w.startsWith("stripped_") ? w.substring("stripped_".length()) : w;
            }
        return null;
    }

    private static String prop(BlockState b, String key) {
        // A linear scan over the state's properties; a missing key gives "", which never equals a
        // tested value, so callers fall through to their default branch.
        for (int i = 0; i < b.propertyCount(); i++)
            if (b.propertyName(i).equals(key)) return b.propertyValue(i);
        return "";
    }

    /** facing → quarter turns clockwise from north. */
    private static int turns(String facing) {
        // Any other value, including "", "up" and "down", gives 0 turns.
        return facing.equals("east") ? 1 : facing.equals("south") ? 2
            : facing.equals("west") ? 3 : 0;
    }

    /** The pack's texture, or a guessed flat colour when it has none. */
    private Textures.Tex tex(String id) {
        Textures.Tex t = textures.block(id);
        // Never returns null: a missing pack texture becomes a solid texture in the colour chosen
        // by guess.
        return t != null ? t : textures.solid(guess(id));
    }

    /** Last-resort tint for a texture this source names but does not ship. */
    private static int guess(String id) {
        String[][] rules = {
            { "dark_oak", "432B14" }, { "pale_oak", "E3D9D8" }, { "oak", "A2834F" },
            { "spruce", "735530" }, { "birch", "C0AF79" }, { "jungle", "A07350" },
            { "acacia", "A85A32" }, { "mangrove", "753630" }, { "cherry", "E2B2AC" },
            { "white_wool", "E9ECEC" }, { "light_gray_wool", "8E8E86" }, { "gray_wool", "3E4447" },
            { "black_wool", "141519" }, { "red_wool", "A12722" }, { "light_blue_wool", "3AAFD9" },
            { "blue_wool", "35399D" }, { "brown_wool", "724728" }, { "orange_wool", "F07613" },
            { "green_wool", "546D1B" }, { "pink_wool", "ED8DAC" }, { "purple_wool", "792AAC" },
            { "cyan_wool", "158991" }, { "yellow_wool", "F8C627" }, { "sand", "DBCFA3" },
            { "gravel", "837F7E" }, { "iron", "D8D8D8" }, { "gold", "F6D03D" },
            { "ice", "8DB4FA" }, { "snow", "F9FEFE" }, { "magma", "8E3F20" },
            { "dead_", "857E79" }, { "coral", "C0408A" }, { "kelp", "57822E" },
            { "seagrass", "337D17" }, { "hay", "A68B0C" }, { "bone", "E5E1CF" },
            { "barrel", "86643A" }, { "bookshelf", "75603A" }, { "cobweb", "E4E9EA" },
            { "glass", "C0DEE4" }, { "anvil", "444444" }, { "ladder", "7C6136" },
        };
        // The first rule whose key appears anywhere in the id wins, so more specific keys must
        // come earlier: "dark_oak" before "oak" and "light_gray_wool" before "gray_wool", or
        // "dark_oak_planks" would take the oak colour.
        for (String[] r : rules)
            if (id.contains(r[0])) return Integer.parseInt(r[1], 16);
        return 0x8A8A8A;
    }

    /**
     * Suffix checks for stairs, slabs, fences, trapdoors and logs run before the exact-name cases.
     * Any id that reaches the final branch becomes a full cube, or EMPTY when the pack has no
     * texture for it.
     */
    private Look make(BlockState b) {
        String id = resolve(b.getBlock().id);
        if (id == null || id.equals("air") || id.equals("cave_air") || id.equals("water")) return EMPTY;

        Look look = new Look();
        List<Box> parts = new ArrayList<>();
        String wood = wood(id);

        if (id.endsWith("_stairs")) {
            // Stairs, slabs and fences take the planks texture named after the id's prefix from
            // wood().
            stairs(parts, b, tex(wood + "_planks"));
        } else if (id.endsWith("_slab")) {
            String type = prop(b, "type");
            Textures.Tex t = tex(wood + "_planks");
            // "double" fills the cell and "top" takes the upper half; any other value, including a
            // missing one, gives the lower half.
            if (type.equals("double")) parts.add(new Box(0, 0, 0, 16, 16, 16).all(t));
            else parts.add(type.equals("top") ? new Box(0, 8, 0, 16, 16, 16).all(t)
                                              : new Box(0, 0, 0, 16, 8, 16).all(t));
        } else if (id.endsWith("_fence")) {
            Textures.Tex t = tex(wood + "_planks");
            // A 4-wide post. Each rail pair is built on the north side and then turned i quarters;
            // the sides array is in the same clockwise order that turn uses.
            parts.add(new Box(6, 0, 6, 10, 16, 10).all(t));                 // post
            String[] sides = { "north", "east", "south", "west" };
            for (int i = 0; i < 4; i++) if (prop(b, sides[i]).equals("true")) {
                parts.add(new Box(7, 12, 0, 9, 15, 6).all(t).turn(i));
                parts.add(new Box(7, 6, 0, 9, 9, 6).all(t).turn(i));
            }
        } else if (id.endsWith("_trapdoor")) {
            Textures.Tex t = tex(id);
            if (prop(b, "open").equals("true")) {
                // An open trapdoor is a 3-thick panel at z 13..16, turned by facing; facing north
                // needs no turn and keeps the panel on the south edge.
                parts.add(new Box(0, 0, 13, 16, 16, 16).all(t).turn(turns(prop(b, "facing"))));
            } else {
                parts.add(prop(b, "half").equals("top")
                    ? new Box(0, 13, 0, 16, 16, 16).all(t)
                    : new Box(0, 0, 0, 16, 3, 16).all(t));
            }
        } else if (id.endsWith("_log")) {
            parts.add(pillar(prop(b, "axis"), tex(id), tex(id + "_top")));
        } else if (id.equals("hay_block") || id.equals("bone_block")) {
            parts.add(pillar(prop(b, "axis"), tex(id + "_side"), tex(id + "_top")));
        } else if (id.equals("barrel")) {
            // The axis follows the facing. pillar puts the bottom texture on both caps, and the
            // cap facing the facing direction is then replaced with the top texture.
            String facing = prop(b, "facing");
            String axis = facing.equals("up") || facing.equals("down") ? "y"
                : facing.equals("north") || facing.equals("south") ? "z" : "x";
            Box drum = pillar(axis, tex("barrel_side"), tex("barrel_bottom"));
            int upFace = facing.equals("down") ? DOWN : facing.equals("north") ? NORTH
                : facing.equals("south") ? SOUTH : facing.equals("west") ? WEST
                : facing.equals("east") ? EAST : UP;
            drum.faces[upFace] = tex("barrel_top");
            parts.add(drum);
        } else if (id.equals("bookshelf")) {
            // Book texture on the four sides, with oak planks on the top and bottom.
            parts.add(new Box(0, 0, 0, 16, 16, 16).all(tex("bookshelf")).ends(tex("oak_planks"), tex("oak_planks")));
        } else if (id.equals("cartography_table")) {
            // side3 is the default for every side; the south and west faces are then replaced with
            // side1 and side2.
            Box table = new Box(0, 0, 0, 16, 16, 16).all(tex("cartography_table_side3"))
                .ends(tex("cartography_table_top"), tex("dark_oak_planks"));
            table.faces[SOUTH] = tex("cartography_table_side1");
            table.faces[WEST] = tex("cartography_table_side2");
            parts.add(table);
        } else if (id.equals("crafting_table")) {
            Box table = new Box(0, 0, 0, 16, 16, 16).all(tex("crafting_table_side"))
                .ends(tex("crafting_table_top"), tex("oak_planks"));
            table.faces[NORTH] = tex("crafting_table_front");
            parts.add(table);
        } else if (id.equals("composter") || id.equals("cauldron")) {
            parts.add(new Box(0, 0, 0, 16, 16, 16).all(tex(id + "_side"))
                .ends(tex(id + "_top"), tex(id + "_bottom")));
        } else if (id.equals("chest")) {
            // A 14×14×14 box inset one pixel. The latch face is placed on north before the turn,
            // so facing carries it round. Each chest(...) call builds a new pixel array and
            // registers it again through textures.custom.
            Box chest = new Box(1, 0, 1, 15, 14, 15).all(chest(false)).ends(chest(false), chest(false));
            chest.faces[NORTH] = chest(true);
            parts.add(chest.turn(turns(prop(b, "facing"))));
        } else if (id.equals("ladder")) {
            // A one-pixel sheet at z 15..16, textured on both sides, then turned by facing; facing
            // north stays on the south edge of the cell.
            Box rung = new Box(0, 0, 15, 16, 16, 16);
            rung.faces[NORTH] = tex("ladder");
            rung.faces[SOUTH] = rung.faces[NORTH];
            parts.add(rung.turn(turns(prop(b, "facing"))));
        } else if (id.equals("lantern") || id.equals("soul_lantern")) {
            Textures.Tex cage = textures.solid(id.equals("lantern") ? 0xFFC65A : 0x7FEFF2);
            Textures.Tex chain = textures.solid(0x3A3F4E);
            // A hanging lantern is raised one pixel and gets a chain from y 10 to the top of the
            // cell; only the cage box glows.
            int ride = prop(b, "hanging").equals("true") ? 1 : 0;
            parts.add(new Box(5, ride, 5, 11, 7 + ride, 11).all(cage).ends(chain, chain).glow());
            parts.add(new Box(6, 7 + ride, 6, 10, 9 + ride, 10).all(chain));
            if (ride > 0) parts.add(new Box(7.25f, 10, 7.25f, 8.75f, 16, 8.75f).all(chain));
        } else if (id.equals("torch")) {
            parts.add(new Box(7, 0, 7, 9, 8, 9).all(textures.solid(0x8F6A3C)));
            parts.add(new Box(7, 8, 7, 9, 10, 9).all(textures.solid(0xFFD95A)).glow());
        } else if (id.equals("chain") || id.equals("iron_chain")) {
            String axis = prop(b, "axis");
            Textures.Tex link = textures.solid(0x3C4252);
            // Axis x points the chain east, z points it south, and y or a missing value leaves it
            // upright. The cross-section is centred, so the opposite directions would give the
            // same box.
            parts.add(new Box(6.75f, 0, 6.75f, 9.25f, 16, 9.25f).all(link)
                .point(axis.equals("x") ? "east" : axis.equals("z") ? "south" : "up"));
        } else if (id.equals("lightning_rod") || id.equals("end_rod")) {
            // The lightning rod uses the average colour of its texture as a flat colour; the end
            // rod uses a fixed colour.
            Textures.Tex rod = textures.solid(id.equals("end_rod") ? 0xE9E4DA
                : tex("lightning_rod").average);
            String facing = prop(b, "facing");
            // The shaft (0..12) and the cap (12..16) are both re-pointed. For facing down, the
            // shaft becomes y 4..16 and the cap y 0..4.
            parts.add(new Box(7, 0, 7, 9, 12, 9).all(rod).point(facing));
            parts.add(new Box(6, 12, 6, 10, 16, 10).all(rod).point(facing));
        } else if (id.equals("iron_bars") || id.equals("glass_pane")) {
            Textures.Tex face = tex(id.equals("iron_bars") ? "iron_bars" : "glass");
            Textures.Tex edge = id.equals("iron_bars") ? textures.solid(0x6D6F6F) : tex("glass_pane_top");
            // A centre post plus, for each connected side, an arm from the cell edge to the post.
            // The arm shows the pane or bars texture on its broad west and east sides, and after
            // turning these follow the arm.
            parts.add(new Box(7, 0, 7, 9, 16, 9).all(edge));
            String[] sides = { "north", "east", "south", "west" };
            for (int i = 0; i < 4; i++) if (prop(b, sides[i]).equals("true")) {
                Box arm = new Box(7, 0, 0, 9, 16, 7).all(edge);
                arm.faces[WEST] = face; arm.faces[EAST] = face;
                parts.add(arm.turn(i));
            }
        } else if (id.endsWith("anvil")) {
            Textures.Tex dark = tex("anvil"), lid = tex(id + "_top");
            // West and east need a quarter turn; north and south, which the model is built for,
            // need none.
            int t = prop(b, "facing").equals("west") || prop(b, "facing").equals("east") ? 1 : 0;
            parts.add(new Box(2, 0, 2, 14, 4, 14).all(dark).turn(t));     // foot
            parts.add(new Box(4, 4, 3, 12, 5, 13).all(dark).turn(t));     // neck
            parts.add(new Box(6, 5, 4, 10, 10, 12).all(dark).turn(t));    // column
            parts.add(new Box(3, 10, 0, 13, 16, 16).all(dark).ends(lid, dark).turn(t));
        } else if (id.equals("bell")) {
            Textures.Tex gold = textures.solid(0xE5B83A);
            parts.add(new Box(5, 6, 5, 11, 13, 11).all(gold));
            parts.add(new Box(4, 4, 4, 12, 6, 12).all(gold));
            // The beam is built along z, and the extra quarter turn makes it run across the
            // facing. Because turn masks with & 3, west (3) + 1 wraps to 0.
            parts.add(new Box(7, 13, 2, 9, 15, 14).all(tex("dark_oak_planks"))
                .turn(turns(prop(b, "facing")) + 1));
        } else if (id.equals("sea_pickle")) {
            Textures.Tex green = textures.solid(0x6E8A2C);
            // Each row is x, z and height for one pickle, with a 4×4 footprint.
            float[][] at = { { 6, 6, 6 }, { 2, 2, 4 }, { 9, 3, 5 }, { 4, 10, 3 } };
            int n = 1; try { n = Integer.parseInt(prop(b, "pickles")); } catch (NumberFormatException e) { /* one */ }
            // The count is clamped to 1..4; a missing or non-numeric value throws
            // NumberFormatException and stays 1.
            for (int i = 0; i < Math.min(4, Math.max(1, n)); i++)
                parts.add(new Box(at[i][0], 0, at[i][1], at[i][0] + 4, at[i][2], at[i][1] + 4).all(green));
        } else if (id.equals("snow")) {
            int layers = 1; try { layers = Integer.parseInt(prop(b, "layers")); } catch (NumberFormatException e) { /* one */ }
            // Two pixels per layer, so 8 layers fill the cell to 16; a missing or non-numeric
            // value gives one layer.
            parts.add(new Box(0, 0, 0, 16, 2 * layers, 16).all(tex("snow")));
        } else if (id.equals("cobweb") || id.equals("seagrass") || id.equals("kelp")
                || id.equals("kelp_plant") || id.endsWith("_coral")) {
            // These are drawn only as crossed quads and get no boxes.
            look.cross = tex(id);
        } else if (id.endsWith("_coral_fan")) {
            // A floor fan is a half-pixel plate at y 1. A wall fan is a plate at y 7 that uses the
            // floor fan's texture and is not turned by facing.
            parts.add(plate(tex(id), 1));
        } else if (id.endsWith("_coral_wall_fan")) {
            parts.add(plate(tex(id.replace("_wall_fan", "_fan")), 7));
        } else {                                                          // full cube
            // These two ids use texture names that differ from their block names.
            String full = id.equals("snow_block") ? "snow"
                : id.equals("magma_block") ? "magma" : id;
            Textures.Tex t = textures.block(full);
            if (t == null) return EMPTY;
            Box cube = new Box(0, 0, 0, 16, 16, 16).all(t);
            if (id.equals("magma_block")) cube.glow();
            parts.add(cube);
        }

        look.boxes = parts.toArray(new Box[0]);
        // Only a single-box model can be opaque, so stairs and fences never hide neighbours, while
        // a double slab with non-cutout planks does.
        if (look.boxes.length == 1) {
            Box only = look.boxes[0];
            boolean fill = only.x0 <= 0 && only.y0 <= 0 && only.z0 <= 0
                && only.x1 >= 16 && only.y1 >= 16 && only.z1 >= 16;
            for (Textures.Tex t : only.faces) fill &= t != null && !t.cutout;
            look.opaque = fill;
        }
        // Returning the shared EMPTY lets build skip this state with a reference check.
        return look.boxes.length == 0 && look.cross == null ? EMPTY : look;
    }

    /**
     * The stair is built facing north in the lower half: a full tread, plus a north-half riser for
     * straight and inner shapes. Outer shapes keep only one upper quarter, and inner shapes add a
     * second. Each part is flipped for top-half stairs and then turned by facing; flip only
     * touches y and the up and down faces, so the two steps do not interfere.
     */
    private void stairs(List<Box> parts, BlockState b, Textures.Tex t) {
        int turns = turns(prop(b, "facing"));
        boolean upper = prop(b, "half").equals("top");
        String shape = prop(b, "shape");
        List<Box> stairs = new ArrayList<>();
        stairs.add(new Box(0, 0, 0, 16, 8, 16));                // tread
        if (shape.equals("outer_left")) stairs.add(new Box(0, 8, 0, 8, 16, 8));
        else if (shape.equals("outer_right")) stairs.add(new Box(8, 8, 0, 16, 16, 8));
        else {
            stairs.add(new Box(0, 8, 0, 16, 16, 8));            // riser
            if (shape.equals("inner_left")) stairs.add(new Box(0, 8, 8, 8, 16, 16));
            else if (shape.equals("inner_right")) stairs.add(new Box(8, 8, 8, 16, 16, 16));
        }
        for (Box box : stairs) {
            box.all(t);
            if (upper) box.flip();
            parts.add(box.turn(turns));
        }
    }

    /**
     * The cap texture goes on the two faces at the ends of the axis. For the x and z axes, rot
     * marks the four side faces so their textures are rotated a quarter turn; the y axis needs no
     * rotation.
     */
    private static Box pillar(String axis, Textures.Tex side, Textures.Tex cap) {
        Box box = new Box(0, 0, 0, 16, 16, 16).all(side);
        if (axis.equals("x")) {
            box.faces[WEST] = cap; box.faces[EAST] = cap;
            box.rot = (1 << DOWN) | (1 << UP) | (1 << NORTH) | (1 << SOUTH);
        } else if (axis.equals("z")) {
            box.faces[NORTH] = cap; box.faces[SOUTH] = cap;
            box.rot = (1 << WEST) | (1 << EAST);
        } else { box.faces[UP] = cap; box.faces[DOWN] = cap; }
        return box;
    }

    private static Box plate(Textures.Tex t, float y) {
        // Only the top and bottom are textured, so the half-pixel edges are never emitted.
        Box box = new Box(0, y, 0, 16, y + 0.5f, 16);
        box.faces[UP] = t; box.faces[DOWN] = t;
        return box;
    }

    // =================================================================================
    //   Procedural textures
    // =================================================================================

    Textures.Tex waterTexture() {
        int[] px = new int[Textures.Tex.SIZE * Textures.Tex.SIZE];
        for (int y = 0; y < Textures.Tex.SIZE; y++) for (int x = 0; x < Textures.Tex.SIZE; x++) {
            // A pixel is a crest when it lies on either of two diagonal line families, for example
            // (0,0), which satisfies both. Every pixel is given full alpha.
            boolean crest = (x + y * 5) % 11 == 0 || (x * 3 + y) % 13 == 0;
            px[y * Textures.Tex.SIZE + x] = 0xFF000000 | (crest ? 0x6FB4DA : 0x3F84BE);
        }
        return textures.custom("#water", px);
    }

    /** Procedural chest texture: boards inside a dark frame; the front face gets the latch. */
    private Textures.Tex chest(boolean front) {
        int[] px = new int[Textures.Tex.SIZE * Textures.Tex.SIZE];
        for (int y = 0; y < Textures.Tex.SIZE; y++) for (int x = 0; x < Textures.Tex.SIZE; x++) {
            // Board pixels fill x 2..13 and y 3..14 except row 6; everything else is frame. Within
            // the boards, a pixel where (x + 3y) is divisible by 5 takes a second board colour.
            boolean board = x > 1 && x < 14 && y > 2 && y < 15 && y != 6;
            int c = board ? (x + y * 3) % 5 == 0 ? 0x94602A : 0xA9712F : 0x3B2710;
            // The latch is a 2×4 patch at x 7..8, y 5..8, with rows 5 and 8 in a different colour
            // from the middle.
            if (front && x >= 7 && x <= 8 && y >= 5 && y <= 8)
                c = y == 5 || y == 8 ? 0x8C8C8C : 0xDADADA;
            px[y * Textures.Tex.SIZE + x] = 0xFF000000 | c;
        }
        return textures.custom(front ? "#chest_front" : "#chest", px);
    }
}
