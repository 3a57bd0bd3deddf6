/*
 * Turns a built ship Model into a wreck in a Blueprint. wreck draws its random choices from the
 * plan's seed and builds a Pose, which is a quarter-turn yaw plus pitch and roll about a pivot on
 * the keel. It then hands that pose and part filters to place. place sinks the part so its lowest
 * hull block sits at the water height, fills the part's rotated world box by mapping each cell
 * back into the model, and then forward-maps solid blocks, chests and debris. write and orient
 * keep block states valid after turning, and a broken wreck calls place twice, once for each posed
 * and offset half.
 */
package net.valreren.bettershipwrecks.gen;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.IdentityHashMap;
import java.util.Map;

import net.valreren.bettershipwrecks.mc.BellBlock;
import net.valreren.bettershipwrecks.mc.Block;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.BlockStateProperties;
import net.valreren.bettershipwrecks.mc.Direction;
import net.valreren.bettershipwrecks.mc.Half;
import net.valreren.bettershipwrecks.mc.LadderBlock;
import net.valreren.bettershipwrecks.mc.LanternBlock;
import net.valreren.bettershipwrecks.mc.SlabBlock;
import net.valreren.bettershipwrecks.mc.SlabType;
import net.valreren.bettershipwrecks.mc.StairBlock;
import net.valreren.bettershipwrecks.mc.TrapDoorBlock;

/** Tilts, sinks or splits a ship Model and writes the result into a Blueprint. */
public final class Wrecker {
    private Wrecker() {}

    public static void wreck(ShipBuilder b, Model model, ShipPlanner.Plan plan, Blueprint bp) {
        long seed = plan.seed();
        // Each draw uses a different first coordinate with salt 7001, so one seed always yields
        // the same wreck; side sets which way the hull rolls.
        double side = Noise.rand(seed, 1, 0, 0, 7001) < 0.5 ? -1 : 1;
        double a = Noise.rand(seed, 3, 0, 0, 7001), c = Noise.rand(seed, 4, 0, 0, 7001),
               d = Noise.rand(seed, 5, 0, 0, 7001), e = Noise.rand(seed, 6, 0, 0, 7001);
        // Beached ships sink by 40% of depth, so depth 10 gives 4. Sunk ships sink by 1 +
        // floor(draw·2.5) + depth/6 in integer division, so depth 13 and draw 0.5 give 1 + 1 + 2 =
        // 4.
        int sink = plan.beached()
                ? (int) Math.round(b.depth * 0.4)
                : 1 + (int) (Noise.rand(seed, 2, 0, 0, 7001) * 2.5) + b.depth / 6;
        // place puts the lowest hull block of each part at this height.
        int waterY = plan.origin().getY() - sink;
        int yaw = plan.yaw();
        double zMid = Math.round(b.zMid);

        // With yaw only, column 2 (r[2], r[8]) is the world x/z step for one model z step, which
        // is the keel direction, and column 0 is the beam. For example, yaw 1 gives keel (1,0) and
        // beam (0,-1).
        Pose probe = new Pose(yaw, 0, 0, 0, 0, 0);
        double keelX = probe.r[2], keelZ = probe.r[8];
        double beamX = probe.r[0], beamZ = probe.r[6];
        BlockPos p = plan.origin();

        if (!plan.beached() && plan.wreck() == Wreck.BROKEN) {
            // With zMid 20, len 40 and a 0.8, the cut is round(20 + 40·0.3·0.3) = round(23.6) =
            // 24.
            int cut = (int) Math.round(b.zMid + b.len * (a - 0.5) * 0.3);   // breaking frame: wobbly, splintered edge
            double gap = 2 + c * 3.5;
            // Splinter holes apply only to these block filters. The chest filters passed to place
            // below omit them, so a chest on a splintered cell still goes with its half.
            Part aft = (x, y, z) -> z + jag(seed, x, y) < cut && !splinter(seed, x, y, z, cut);
            Part fore = (x, y, z) -> z + jag(seed, x, y) >= cut && !splinter(seed, x, y, z, cut);
            // The halves pivot at the cut, so each pose's t is where the cut plane lands. That is
            // the origin, which the whole-ship pose maps to zMid, moved along the keel by off and
            // then pushed half the gap toward that half's end.
            double off = cut - zMid;

            // For example, d 0.5, e 0.5 and side 1 give the aft half pitch 13 and roll 10.
            Pose resting = new Pose(yaw, 8.0 + d * 10.0, side * e * 20.0, 0, 0, cut);
            resting.tx = p.getX() + keelX * (off - gap / 2);
            resting.tz = p.getZ() + keelZ * (off - gap / 2);
            place(b, model, aft, (x, y, z) -> z + jag(seed, x, y) < cut, resting, waterY, bp);

            // drift is ±(1 + 2·draw) blocks along the beam, so draw 0.5 gives ±2. The fore half
            // gets negative pitch and rolls against side.
            double drift = (Noise.rand(seed, 8, 0, 0, 7001) < 0.5 ? -1 : 1) * (1 + Noise.rand(seed, 9, 0, 0, 7001) * 2);
            Pose adrift = new Pose(yaw, -(5.0 + Noise.rand(seed, 10, 0, 0, 7001) * 9.0),
                    -side * Noise.rand(seed, 11, 0, 0, 7001) * 25.0, 0, 0, cut);
            adrift.tx = p.getX() + keelX * (off + gap / 2) + beamX * drift;
            adrift.tz = p.getZ() + keelZ * (off + gap / 2) + beamZ * drift;
            place(b, model, fore, (x, y, z) -> z + jag(seed, x, y) >= cut, adrift, waterY, bp);
        } else {
            // Beached and unbroken ships get one pose pivoting at zMid. With a 0.5 and side 1, the
            // roll is 19 when beached, 25 for LISTING, 90 for CAPSIZED and 182.5 for UPSIDE_DOWN.
            double roll = 0, pitch = 0;
            if (plan.beached()) { roll = side * (10 + a * 18); pitch = 3 + c * 6; }
            else switch (plan.wreck()) {
                // LISTING also pitches one way or the other by 4 + 3e, but only when c < 0.4.
                case LISTING -> { roll = side * (16 + a * 18); if (c < 0.4) pitch = (d < 0.5 ? -1 : 1) * (4 + e * 3); }
                case CAPSIZED -> roll = side * (86 + a * 8);
                case UPSIDE_DOWN -> roll = 180 + side * a * 5;
                // Any other wreck kind rolls slightly only when a < 0.35.
                default -> { if (a < 0.35) roll = side * (6 + c * 4); }
            }
            Pose whole = new Pose(yaw, pitch, roll, 0, 0, zMid);
            whole.tx = p.getX();
            whole.tz = p.getZ();
            // Both filters accept everything, so all blocks, chests and debris go with this single
            // part.
            place(b, model, (x, y, z) -> true, (x, y, z) -> true, whole, waterY, bp);
        }
    }

    /**
     * Gives a per-column (x, y) offset of the break face from smooth noise. A value of 0.7 gives
     * floor(0.2·5) = 1, moving that column's face one block. The aft and fore filters test the
     * same z + jag with complementary < and >=.
     */
    private static int jag(long seed, int x, int y) { return (int) Math.floor((Noise.smooth(seed, x, y, 0, 2.5, 7101) - 0.5) * 5); }

    private static boolean splinter(long seed, int x, int y, int z, int cut) {
        // A block whose shifted z lies on the face (dist 0, which is the fore side) drops out when
        // its draw is below 0.55. A block one row off on either side drops out below 0.3, and
        // blocks farther away are kept.
        int dist = Math.abs(z + jag(seed, x, y) - cut);
        return dist <= 1 && Noise.rand(seed, x, y, z, 7102) < (dist == 0 ? 0.55 : 0.3);
    }

    /** @param blocks selects the model blocks and debris placed by this part · @param chests selects the chests placed by it */
    private static void place(ShipBuilder b, Model model, Part blocks, Part chests, Pose pose, int waterY, Blueprint bp) {
        double lowest = Double.MAX_VALUE;
        int lx = Integer.MAX_VALUE, ly = lx, lz = lx, hx = Integer.MIN_VALUE, hy = hx, hz = hx;
        // ty must be 0 while measuring, so lowest depends on rotation alone. The callers' tx and
        // tz are kept.
        pose.ty = 0;

        for (Long2ObjectMap.Entry<BlockState> en : model.blocks().long2ObjectEntrySet()) {    // model bounds and lowest hull point
            long k = en.getLongKey();
            int x = BlockPos.getX(k), y = BlockPos.getY(k), z = BlockPos.getZ(k);
            if (!blocks.has(x, y, z)) continue;
            lx = Math.min(lx, x);
            ly = Math.min(ly, y);
            lz = Math.min(lz, z);
            hx = Math.max(hx, x);
            hy = Math.max(hy, y);
            hz = Math.max(hz, z);
            // Only HULL blocks set the sink height; other categories count just toward the bounds.
            if (model.cat(k) == Model.HULL) lowest = Math.min(lowest, pose.wy(x, y, z));
        }
        // If no model block passes the filter, nothing is placed, not even chests or debris.
        if (lx == Integer.MAX_VALUE) return;
        // For example, waterY 60 and lowest -3.4 give ty = 60 - (-3) = 63, so that block lands at
        // 59.6 and rounds to 60.
        pose.ty = waterY - Math.round(lowest);     // lowest hull block lands on waterY

        int mx = Integer.MAX_VALUE, my = mx, mz = mx, MX = Integer.MIN_VALUE, MY = MX, MZ = MX;  // world span of the placed part
        // Bits 0, 1 and 2 of ix pick the low or high face on x, y and z, covering all 8 corners of
        // the box grown by half a block. Using floor and ceil keeps the whole rotated extent
        // inside the span.
        for (int ix = 0; ix < 8; ix++) {
            double dx = (ix & 1) == 0 ? lx - .5 : hx + .5;
            double dy = (ix & 2) == 0 ? ly - .5 : hy + .5;
            double dz = (ix & 4) == 0 ? lz - .5 : hz + .5;
            mx = Math.min(mx, (int) Math.floor(pose.wx(dx, dy, dz)));
            my = Math.min(my, (int) Math.floor(pose.wy(dx, dy, dz)));
            mz = Math.min(mz, (int) Math.floor(pose.wz(dx, dy, dz)));
            MX = Math.max(MX, (int) Math.ceil(pose.wx(dx, dy, dz)));
            MY = Math.max(MY, (int) Math.ceil(pose.wy(dx, dy, dz)));
            MZ = Math.max(MZ, (int) Math.ceil(pose.wz(dx, dy, dz)));
        }

        // Mapping every world cell back into the model leaves no holes in a tilted hull, where
        // forward rounding would skip cells. cache holds one orient result per state instance,
        // including null.
        Map<BlockState, BlockState> cache = new IdentityHashMap<>();    // fill the world span by sampling the model back through the pose
        Direction skyUp = pose.rotate(Direction.UP);
        double[] r = pose.r;
        for (int wx = mx; wx <= MX; wx++)
            for (int wy = my; wy <= MY; wy++)
                for (int wz = mz; wz <= MZ; wz++) {
                    // These use the transpose of r (column entries r[0], r[3], r[6] for sx), which
                    // inverts a rotation. For example, yaw 1 sends model x to world -z, so sx
                    // recovers it as -dz.
                    double dx = wx - pose.tx, dy = wy - pose.ty, dz = wz - pose.tz;
                    int sx = (int) Math.round(r[0] * dx + r[3] * dy + r[6] * dz + pose.px);
                    int sy = (int) Math.round(r[1] * dx + r[4] * dy + r[7] * dz + pose.py);
                    int sz = (int) Math.round(r[2] * dx + r[5] * dy + r[8] * dz + pose.pz);
                    long k = Model.key(sx, sy, sz);
                    BlockState s = model.get(k);
                    // The filter is checked at the sampled model cell, so halves split by model
                    // position, not by world position.
                    if (s == null || !blocks.has(sx, sy, sz)) continue;
                    write(bp, wx, wy, wz, s, model.cat(k), cache, pose, skyUp);
                }

        // This second pass writes each block at its rounded forward position, in case backward
        // sampling missed a model cell. Because write never replaces a non-room block, these fill
        // only empty or room cells. Room cells are skipped here, so rooms come only from the
        // backward pass.
        for (Long2ObjectMap.Entry<BlockState> en : model.blocks().long2ObjectEntrySet()) {  // every non-room block at its own rounded world position
            long k = en.getLongKey();
            byte c = model.cat(k);
            if (c == Model.ROOM) continue;
            int x = BlockPos.getX(k), y = BlockPos.getY(k), z = BlockPos.getZ(k);
            if (!blocks.has(x, y, z)) continue;
            write(bp, (int) Math.round(pose.wx(x, y, z)), (int) Math.round(pose.wy(x, y, z)), (int) Math.round(pose.wz(x, y, z)),
                    en.getValue(), c, cache, pose, skyUp);
        }

        // Chests run after both block passes, so their overwrite wins. bp.chest attaches the loot
        // to the same cell.
        for (Model.Chest ch : model.chests) {
            if (!chests.has(ch.x(), ch.y(), ch.z())) continue;
            int wx = (int) Math.round(pose.wx(ch.x(), ch.y(), ch.z()));
            int wy = (int) Math.round(pose.wy(ch.x(), ch.y(), ch.z()));
            int wz = (int) Math.round(pose.wz(ch.x(), ch.y(), ch.z()));
            BlockState s = orient(model.get(ch.x(), ch.y(), ch.z()), pose, skyUp);
            // Chests overwrite any cell, unlike write, and get category PROP; a state that cannot be
            // oriented falls back to a north chest.
            bp.put(wx, wy, wz, s == null ? B.chest(Direction.NORTH) : s, Model.PROP);
            bp.chest(wx, wy, wz, ch.loot());
        }
        for (Model.Debris d : model.debris) {   // debris goes with the part that owns its clamped z, dropped from 14 above waterY
            // Membership is tested at y 0 with z clamped between zBow and zStern, so debris beyond
            // an end joins the half holding that end. Only world x and z come from the pose.
            if (!blocks.has(d.x(), 0, Math.min(Math.max(d.z(), b.zBow), b.zStern))) continue;
            bp.loose((int) Math.round(pose.wx(d.x(), d.y(), d.z())), waterY + 14, (int) Math.round(pose.wz(d.x(), d.y(), d.z())),
                    orientFlat(d.state(), pose), Blueprint.GROUND, 0);
        }
    }

    /** writes one oriented block into an empty cell or over room; states that can't be oriented leave room behind */
    private static void write(Blueprint bp, int x, int y, int z, BlockState s, byte c,
                              Map<BlockState, BlockState> cache, Pose pose, Direction skyUp) {
        byte ex = bp.cat(x, y, z);
        // Writing happens only into an empty cell (category 0), or into room when the new block is
        // not room. A hull block replaces room, but room never replaces room, and an existing
        // non-room block is never touched.
        if (ex != 0 && (ex != Model.ROOM || c == Model.ROOM)) return;
        BlockState out = cache.get(s);
        // containsKey separates a cached null, which is a state orient rejected, from a state not
        // yet seen, so orient runs once per state instance.
        if (out == null && !cache.containsKey(s)) { out = orient(s, pose, skyUp); cache.put(s, out); }
        // A rejected state marks an empty cell as room and leaves an existing room as it is.
        if (out == null) { if (ex == 0) bp.put(x, y, z, B.ROOM, Model.ROOM); }
        else bp.put(x, y, z, out, c);
    }

    /** rotates only a horizontal axis, for loose debris */
    private static BlockState orientFlat(BlockState s, Pose pose) {
        // Only X and Z axes are turned, using EAST or SOUTH as each axis's direction, and Y axes
        // and other properties stay as modelled. For example, yaw 1 sends EAST to NORTH, so an X
        // log becomes Z.
        if (s.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis axis = s.getValue(BlockStateProperties.AXIS);
            if (axis != Direction.Axis.Y) {
                Direction d = pose.rotateFlat(axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH);
                return s.setValue(BlockStateProperties.AXIS, d.getAxis());
            }
        }
        return s;
    }

    /** re-orients a state through the pose. Slabs and stairs that end up sideways become their wood's full block; ladders and bells on a tilted ship, and shapes without a full twin, return null */
    static BlockState orient(BlockState s, Pose pose, Direction skyUp) {
        Block block = s.getBlock();
        // A TOP slab's solid half faces UP and a BOTTOM slab's faces DOWN, and rotating that side
        // shows where the half lands. Under a 182.5° roll, a BOTTOM slab's DOWN becomes UP, so it
        // turns TOP. A sideways result gives the full block from Wood.fullOf, or null if there is
        // none.
        if (block instanceof SlabBlock) {
            SlabType type = s.getValue(SlabBlock.TYPE);
            if (type == SlabType.DOUBLE) return s;
            Direction up = pose.rotate(type == SlabType.TOP ? Direction.UP : Direction.DOWN);
            if (up == Direction.UP) return s.setValue(SlabBlock.TYPE, SlabType.TOP);
            if (up == Direction.DOWN) return s.setValue(SlabBlock.TYPE, SlabType.BOTTOM);
            Block full = Wood.fullOf(block);
            return full == null ? null : full.defaultBlockState();
        }
        if (block instanceof StairBlock) {
            Direction up = pose.rotate(s.getValue(StairBlock.HALF) == Half.TOP ? Direction.UP : Direction.DOWN);
            Direction facing = pose.rotate(s.getValue(StairBlock.FACING));
            // A stair keeps its shape only while its half stays vertical and its facing stays
            // horizontal.
            if (up.getAxis().isHorizontal() || facing.getAxis().isVertical()) {
                Block full = Wood.fullOf(block);
                return full == null ? null : full.defaultBlockState();
            }
            return s.setValue(StairBlock.HALF, up == Direction.UP ? Half.TOP : Half.BOTTOM).setValue(StairBlock.FACING, facing);
        }
        if (block instanceof TrapDoorBlock) {
            // plane is the rotated side taken from the opposite of FACING when open, or from HALF
            // when closed. If it lands up or down, the trapdoor becomes closed with that half and
            // a flat-turned facing. If it lands sideways, it becomes open and faces away from
            // plane; for example, a closed BOTTOM trapdoor under a 90° roll at yaw 0 gets plane
            // EAST and becomes open facing WEST.
            Direction plane = pose.rotate(s.getValue(TrapDoorBlock.OPEN)
                    ? s.getValue(TrapDoorBlock.FACING).getOpposite()
                    : (s.getValue(TrapDoorBlock.HALF) == Half.TOP ? Direction.UP : Direction.DOWN));
            return plane.getAxis().isVertical()
                    ? s.setValue(TrapDoorBlock.OPEN, false).setValue(TrapDoorBlock.HALF, plane == Direction.UP ? Half.TOP : Half.BOTTOM)
                      .setValue(TrapDoorBlock.FACING, pose.rotateFlat(s.getValue(TrapDoorBlock.FACING)))
                    : s.setValue(TrapDoorBlock.OPEN, true).setValue(TrapDoorBlock.FACING, plane.getOpposite());
        }
        if (block instanceof LanternBlock) {
            // A sideways result keeps the state unchanged.
            Direction up = pose.rotate(s.getValue(LanternBlock.HANGING) ? Direction.UP : Direction.DOWN);
            return up == Direction.UP ? s.setValue(LanternBlock.HANGING, true)
                 : up == Direction.DOWN ? s.setValue(LanternBlock.HANGING, false) : s;
        }
        // skyUp stays UP only while the rotated up still snaps to UP. A 30° roll gives (-0.5,
        // 0.87, 0), which is still UP, while a 90° capsize gives a sideways result, so ladders and
        // bells are dropped.
        if ((block instanceof LadderBlock || block instanceof BellBlock) && skyUp != Direction.UP) return null;
        if (s.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis axis = s.getValue(BlockStateProperties.AXIS);
            // For example, a 90° roll turns UP into WEST, so a Y log becomes an X log.
            Direction d = pose.rotate(axis == Direction.Axis.X ? Direction.EAST
                    : (axis == Direction.Axis.Y ? Direction.UP : Direction.SOUTH));
            return s.setValue(BlockStateProperties.AXIS, d.getAxis());
        }
        if (s.hasProperty(BlockStateProperties.FACING)) return s.setValue(BlockStateProperties.FACING, pose.rotate(s.getValue(BlockStateProperties.FACING)));
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            return s.setValue(BlockStateProperties.HORIZONTAL_FACING, pose.rotateFlat(s.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        return s;   // no directional property
    }

    /** placement of one build-local point: world = r·(m−p)+t (the transpose maps back) */
    static final class Pose {
        /**
         * The matrix is stored row-major: row i yields world axis i in wx, wy and wz, and column j
         * is where model axis j goes.
         */
        final double[] r = new double[9];
        final double px, py, pz;
        /**
         * wreck sets tx and tz before place, and place sets ty.
         */
        double tx, ty, tz;

        /**
         * The product is yaw·pitch·roll, so the roll about model z applies first, then the pitch
         * about x, then the quarter-turn yaw about y. floorMod handles negative yaw, so -1 gives k
         * 3.
         */
        Pose(int yaw, double pitch, double roll, double px, double py, double pz) {
            this.px = px;
            this.py = py;
            this.pz = pz;
            double cz = Math.cos(Math.toRadians(roll)), sz = Math.sin(Math.toRadians(roll));
            double cx = Math.cos(Math.toRadians(pitch)), sx = Math.sin(Math.toRadians(pitch));
            double[] rollM = {cz, -sz, 0, sz, cz, 0, 0, 0, 1};
            double[] pitchM = {1, 0, 0, 0, cx, -sx, 0, sx, cx};
            int k = Math.floorMod(yaw, 4);
            double kx = k == 0 ? 1 : k == 2 ? -1 : 0, kz = k == 1 ? 1 : k == 3 ? -1 : 0;
            double[] yawM = {kx, 0, kz, 0, 1, 0, -kz, 0, kx};
            System.arraycopy(mul(yawM, mul(pitchM, rollM)), 0, r, 0, 9);
        }

        /**
         * Multiplies two row-major 3×3 matrices.
         */
        private static double[] mul(double[] a, double[] b) {
            double[] c = new double[9];
            for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++)
                c[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
            return c;
        }

        double wx(double mx, double my, double mz) { return r[0] * (mx - px) + r[1] * (my - py) + r[2] * (mz - pz) + tx; }
        double wy(double mx, double my, double mz) { return r[3] * (mx - px) + r[4] * (my - py) + r[5] * (mz - pz) + ty; }
        double wz(double mx, double my, double mz) { return r[6] * (mx - px) + r[7] * (my - py) + r[8] * (mz - pz) + tz; }

        /**
         * Applies r to the direction's unit step and snaps the result to the closest axis.
         */
        Direction rotate(Direction d) {
            return nearest(r[0] * d.getStepX() + r[1] * d.getStepY() + r[2] * d.getStepZ(),
                    r[3] * d.getStepX() + r[4] * d.getStepY() + r[5] * d.getStepZ(),
                    r[6] * d.getStepX() + r[7] * d.getStepY() + r[8] * d.getStepZ());
        }

        /** nearest horizontal direction after rotation; keeps the input when the result has no horizontal part */
        Direction rotateFlat(Direction d) {
            double sx = r[0] * d.getStepX() + r[1] * d.getStepY() + r[2] * d.getStepZ();
            double sz = r[6] * d.getStepX() + r[7] * d.getStepY() + r[8] * d.getStepZ();
            // The 1e-3 tolerance treats a result that rotated to vertical as having no horizontal
            // part.
            return Math.abs(sx) < 1e-3 && Math.abs(sz) < 1e-3 ? d : nearest(sx, 0, sz);
        }

        static Direction nearest(double x, double y, double z) {
            double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
            // Ties go to y first and then to x, so (0.7, 0.7, 0) gives UP and (0.7, 0, 0.7) gives
            // EAST.
            if (ay >= ax && ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
            if (ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
            return z > 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }

    /**
     * Tests build-local model coordinates to decide which blocks, chests or debris one place call
     * owns.
     */
    private interface Part { boolean has(int x, int y, int z); }
}
