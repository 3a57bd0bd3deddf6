/*
 * Plans a fixed set of wreck variants for every ship type from one seed, checks each blueprint
 * against size, loot, crew and determinism rules, and returns a text report. run walks ShipType
 * values and, for each one, cycles through style, wreck and beached variants. Each variant becomes
 * a Plan at one shared origin; the Plan is built and timed, and the blueprint's bounds, blocks,
 * chests and mobs are inspected. Per-type minimums and maximums go into a stats section, and every
 * broken rule adds one labelled problem line. The report starts with OK only when no problem was
 * recorded.
 */
package net.valreren.bettershipwrecks.core;

import java.util.Locale;

import net.valreren.bettershipwrecks.gen.B;
import net.valreren.bettershipwrecks.gen.Blueprint;
import net.valreren.bettershipwrecks.gen.Loot;
import net.valreren.bettershipwrecks.gen.Model;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.Wreck;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.Blocks;
import net.valreren.bettershipwrecks.mc.BoundingBox;

/** Validates the planner across all ship/style/wreck combinations. */
public final class PlanCheck {
    private PlanCheck() {}

    /**
     * Returns "OK" or "FAIL", then a summary line with the wreck count and average build time,
     * then one stats line per ship type, then every problem line.
     */
    public static String run(long seed) {
        StringBuilder problems = new StringBuilder();
        StringBuilder stats = new StringBuilder();
        int wrecks = 0;
        // Each build's time is truncated to whole milliseconds before it is summed, so builds
        // under a millisecond add nothing to the average.
        long buildMs = 0;
        BlockPos origin = new BlockPos(1000, 40, -2000);
        for (ShipType type : ShipType.values()) {
            int minBlocks = Integer.MAX_VALUE, maxBlocks = 0, minChests = Integer.MAX_VALUE, extent = 0, maxMobs = 0;
            // Variants run in three bands: one per style (upright, yaw variant % 4), two per wreck
            // (temperate, yaw 1 then 2), then two beached ones with yaw 3. For example, variant
            // number Style count + 3 gives v = 3, so wreck index 1 with yaw 2.
            for (int variant = 0; variant < Style.values().length + Wreck.values().length * 2 + 2; variant++) {
                Style style = Style.TEMPERATE;
                Wreck wreck = Wreck.UPRIGHT;
                boolean beached = false;
                int yaw = variant % 4;
                if (variant < Style.values().length) {
                    style = Style.values()[variant];
                } else if (variant < Style.values().length + Wreck.values().length * 2) {
                    int v = variant - Style.values().length;
                    wreck = Wreck.values()[v / 2];
                    yaw = v % 2 == 0 ? 1 : 2;
                } else {
                    // In the beached band an even variant gives an upright warm wreck and an odd
                    // one a listing frozen wreck, so only these two wreck kinds are tested
                    // beached.
                    wreck = variant % 2 == 0 ? Wreck.UPRIGHT : Wreck.LISTING;
                    style = variant % 2 == 0 ? Style.WARM : Style.FROZEN;
                    yaw = 3;
                    beached = true;
                }
                // The seed differs for each type and variant as long as variants stay below 1000;
                // in Plan's argument order the last two values are decay 0.4 and crew 1.0.
                ShipPlanner.Plan plan = new ShipPlanner.Plan(seed * 31 + type.ordinal() * 1000 + variant,
                        type, style, wreck, yaw, origin, beached, 0.4, 1.0);
                long t = System.nanoTime();
                Blueprint bp = ShipPlanner.build(plan);
                buildMs += (System.nanoTime() - t) / 1_000_000;
                wrecks++;
                String label = type.id() + "/" + style.id() + "/" + wreck.id() + (beached ? "/beached" : "") + "/yaw" + yaw;
                BoundingBox bb = bp.bounds();
                // Reach is the largest distance from the origin to any X or Z edge of the bounds;
                // a box from x 960 to 1030 around origin x 1000 gives 40 on that axis.
                int radius = Math.max(Math.max(Math.abs(bb.minX() - origin.getX()), Math.abs(bb.maxX() - origin.getX())),
                        Math.max(Math.abs(bb.minZ() - origin.getZ()), Math.abs(bb.maxZ() - origin.getZ())));
                extent = Math.max(extent, radius);
                int solidBlocks = 0;
                for (var e : bp.blocks().long2ObjectEntrySet()) {
                    // Room entries are left out of the block count.
                    if (bp.cat(e.getLongKey()) != Model.ROOM) solidBlocks++;
                }
                minBlocks = Math.min(minBlocks, solidBlocks);
                maxBlocks = Math.max(maxBlocks, solidBlocks);
                minChests = Math.min(minChests, bp.chests().size());
                maxMobs = Math.max(maxMobs, bp.mobs().size());
                // A variant fails when it is wider than 100 blocks, has fewer than 600 non-room
                // blocks, has fewer than 2 chests, or lacks a map or supply chest.
                if (radius > 100) problems.append(label).append(": too wide (").append(radius).append(")\n");
                if (solidBlocks < 600) problems.append(label).append(": only ").append(solidBlocks).append(" blocks\n");
                if (bp.chests().size() < 2) problems.append(label).append(": only ").append(bp.chests().size()).append(" chests\n");
                if (bp.chests().stream().noneMatch(c -> c.table() == Loot.MAP))
                    problems.append(label).append(": no map chest\n");
                if (bp.chests().stream().noneMatch(c -> c.table() == Loot.SUPPLY))
                    problems.append(label).append(": no supply chest\n");
                for (Blueprint.Chest c : bp.chests()) {
                    // A chest is flagged when its own coordinate no longer holds a chest block,
                    // meaning later building replaced it.
                    BlockState s = bp.get(c.x(), c.y(), c.z());
                    if (s == null || !s.is(Blocks.CHEST))
                        problems.append(label).append(": chest overwritten at ").append(c.x()).append(',').append(c.y()).append(',').append(c.z()).append('\n');
                }
                int crewInsideHull = 0;
                for (Blueprint.Mob m : bp.mobs()) {
                    BlockState feet = bp.get(m.x(), m.y(), m.z());
                    BlockState head = bp.get(m.x(), m.y() + 1, m.z());
                    // A mob counts as stuck when the block at its feet or the one above, as judged
                    // by B.solid, is solid.
                    if (B.solid(feet) || B.solid(head)) crewInsideHull++;
                }
                if (crewInsideHull > 0) problems.append(label).append(": ").append(crewInsideHull).append(" crew inside blocks\n");
                // Only galleons that are not beached must carry crew; beached galleons and other
                // types may have none.
                if (!beached && type == ShipType.GALLEON && bp.mobs().isEmpty())
                    problems.append(label).append(": no crew\n");
                // Determinism is checked once per type, on variant 0, by rebuilding the same plan
                // and comparing block, chest and loose counts rather than contents.
                if (variant == 0) {
                    Blueprint again = ShipPlanner.build(plan);
                    if (again.size() != bp.size() || again.chests().size() != bp.chests().size() || again.loose().size() != bp.loose().size())
                        problems.append(label).append(": not deterministic\n");
                }
            }
            stats.append(String.format(Locale.ROOT, "%s: %d-%d blocks, >=%d chests, <=%d crew, radius %d%n",
                    type.id(), minBlocks, maxBlocks, minChests, maxMobs, extent));
        }
        String verdict = problems.length() == 0 ? "OK" : "FAIL";
        // Math.max keeps the average defined if no wreck was built.
        return verdict + String.format(Locale.ROOT, " - %d wrecks planned, %d ms on average%n", wrecks, buildMs / Math.max(1, wrecks)) + stats + problems;
    }
}
