package net.valreren.bettershipwrecks.gen;

import java.util.ArrayList;
import java.util.List;

import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.mc.Block;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.Blocks;
import net.valreren.bettershipwrecks.mc.Direction;
import net.valreren.bettershipwrecks.mc.LanternBlock;

/**
 * Procedural shipwreck generator.  The hull is an analytic solid built from
 * length, half-beam, depth and bow/stern shaping functions; it is then fitted
 * out according to the ship type, rigged, and weathered.
 *
 * Build passes run in a fixed order: hull → keel and stems → rails →
 * cabins, hold, guns and anchor (or longship fittings) → rigging → damage →
 * spilled cargo → growth → secure chests.  The last pass makes sure every
 * queued chest exists and rests on a solid block.
 */

public final class ShipBuilder {
    // block categories stored in the model
    private static final byte AIR = 0;
    private static final byte HULL = 1;
    private static final byte DECK = 2;
    private static final byte ROOM = 3;
    private static final byte MAST = 4;
    private static final byte TRIM = 5;
    private static final byte SAIL = 6;

    public final Model m = new Model();
    public final long seed;
    public final ShipType type;
    public final Style style;
    public final Palette pal;
    public final double decay;   // 0 = intact; higher values break more of the ship
    /** true when the hull rests on the sand (sunken wrecks are false). */
    public final boolean beached;
    public int len, zBow, zStern;   // zBow < zMid < zStern; stem at zBow
    public int depth, waterline, waleY;
    public double halfBeam, zMid;

    // shape parameters
    private double bowStart, sternStart, bowPow, sternTaper;
    private double bowRise, sternRise;
    private boolean doubleEnded;   // longship: both ends identically up-turned
    private boolean openHull;      // longship: no covered deck, no cabins/hold
    private boolean solidBulwark;   // enclosed-ship full planking (no rail posts)
    private int foreEnd = Integer.MIN_VALUE, foreH, quarterStart = Integer.MAX_VALUE, quarterH, poopStart = Integer.MAX_VALUE, poopH;
    private int lowerDeck = -100, upperDeck = -100;
    private final List<MastSpec> masts = new ArrayList<>();
    private int bowspritTipY, bowspritTipZ;

    private record MastSpec(double t, int height, int yards, boolean main) {}

    public ShipBuilder(long seed, ShipType type, Style style, double decay, boolean beached) {
        this.seed = seed;
        this.type = type;
        this.style = style;
        this.pal = Palette.of(style, type, seed);
        this.decay = decay;
        this.beached = beached;
        dims();
    }

    private double rand(int salt) { return Noise.rand(seed, salt, 7, 3, 12345); }
    private double rand(int x, int y, int z, int salt) { return Noise.rand(seed, x, y, z, salt); }

    // ---- dimensions and silhouette parameters -------------------------

    private void dims() {
        switch (type) {
            case SLOOP -> {
                len = 28 + (int) (rand(1) * 6.0);
                halfBeam = 4.7 + rand(2) * 0.4;
                depth = 7;
                shape(-0.3, 0.5, 1.7, 0.45, 0.6, 0.35);
                quarterH = 4;
                // This must follow shape(), which sets zStern. Castle starts in the other cases
                // depend on it the same way.
                quarterStart = zStern - 7;
                masts.add(new MastSpec(-0.1, 22 + (int) (rand(3) * 4.0), 0, true));
            }
            case BRIG -> {
                len = 40 + (int) (rand(1) * 7.0);
                halfBeam = 6.3 + rand(2) * 0.5;
                depth = 9;
                shape(-0.3, 0.45, 1.8, 0.4, 0.55, 0.3);
                foreH = 4;
                foreEnd = zBow + (int) Math.round(len * 0.17);
                quarterH = 4;
                quarterStart = zStern - (int) Math.round(len * 0.27);
                solidBulwark = true;
                masts.add(new MastSpec(-0.34, 28 + (int) (rand(3) * 3.0), 3, false));
                masts.add(new MastSpec( 0.04, 32 + (int) (rand(4) * 3.0), 3, true));
            }
            case MERCHANT -> {
                len = 44 + (int) (rand(1) * 7.0);
                halfBeam = 7.4 + rand(2) * 0.5;
                depth = 11;
                lowerDeck = 6;
                shape(-0.28, 0.5, 2.4, 0.3, 0.45, 0.25);
                foreH = 4;
                foreEnd = zBow + (int) Math.round(len * 0.15);
                quarterH = 4;
                quarterStart = zStern - (int) Math.round(len * 0.3);
                poopH = 4;
                poopStart = zStern - (int) Math.round(len * 0.13);
                solidBulwark = true;
                masts.add(new MastSpec(-0.33, 29, 3, false));
                masts.add(new MastSpec( 0.00, 35, 3, true ));
                masts.add(new MastSpec( 0.36, 21, 2, false));
            }
            case GALLEON -> {
                len = 62 + (int) (rand(1) * 9.0);
                halfBeam = 9.0 + rand(2) * 0.6;
                depth = 13;
                lowerDeck = 5;
                upperDeck = 9;
                shape(-0.3, 0.48, 1.9, 0.35, 0.5, 0.25);
                foreH = 4;
                foreEnd = zBow + (int) Math.round(len * 0.15);
                quarterH = 5;
                quarterStart = zStern - (int) Math.round(len * 0.32);
                poopH = 4;
                poopStart = zStern - (int) Math.round(len * 0.14);
                solidBulwark = true;
                masts.add(new MastSpec(-0.37, 36, 3, false));
                masts.add(new MastSpec(-0.02, 42, 3, true));
                masts.add(new MastSpec( 0.31, 28, 2, false));
            }
            case LONGSHIP -> {
                // Double-ended open hull with a single square sail amidships.
                len = 32 + (int) (rand(1) * 7.0);
                halfBeam = 4.6 + rand(2) * 0.4;
                depth = 6;
                shape(-0.35, 0.35, 1.5, 0.0, 0.75, 0.75);
                doubleEnded = true;
                openHull = true;
                masts.add(new MastSpec(0.0, 17, 1, true));
            }
        }
        // Waterlines come out as: sloop 4, brig 5, merchant 6, galleon 7, longship 3.
        waterline = (int) Math.round(depth * 0.55);
        // −100 never matches a hull y, so the wale tests in hullMat and damage never apply on open
        // hulls.
        waleY = openHull ? -100 : waterline + 1;  // no wale on open hulls
    }

    // Lays out the hull along z and stores the plan and keel shape parameters.
    private void shape(double bowStart, double sternStart, double bowPow, double sternTaper, double bowRise,
            double sternRise) {
        // Integer division rounds toward zero. For len 28 this gives zBow −14, zStern 13 and zMid
        // −0.5; for len 29 it gives −14, 14 and 0.
        zBow = -len / 2;
        zStern = zBow + len - 1;
        zMid = (zBow + zStern) / 2.0;
        this.bowStart = bowStart;
        this.sternStart = sternStart;
        this.bowPow = bowPow;
        this.sternTaper = sternTaper;
        this.bowRise = bowRise;
        this.sternRise = sternRise;
    }

    // Station (z index) → normalised position t ∈ [−1, +1], 0 at midships.
    private double norm(int z) { return (z - zMid) / (len / 2.0); }

    // Plan half-width at station t — flat midship belly between the two knots.
    private double planWidth(double t) {
        if (t < bowStart) {
            // u runs from 0 at bowStart to 1 at the stem. For the sloop (bowStart −0.3, bowPow
            // 1.7) at t = −0.65, u = 0.5 and the width is about 0.82 × halfBeam; at t ≤ −1 the
            // width reaches 0.
            double u = Math.min(1, (bowStart - t) / (1 + bowStart));
            double taper = Math.max(0, 1 - Math.pow(u, bowPow));
            return halfBeam * Math.pow(taper, 0.55);
        }
        if (t > sternStart) {
            double u = Math.min(1, (t - sternStart) / (1 - sternStart));
            if (doubleEnded) {
                double taper = Math.max(0, 1 - Math.pow(u, bowPow));
                return halfBeam * Math.pow(taper, 0.55);
            }
            // The flat-transom stern keeps (1 − sternTaper) of the beam at u = 1, for example 0.55
            // × halfBeam on the sloop. Double-ended hulls instead mirror the bow taper to a point.
            return halfBeam * (1 - sternTaper * u * u);
        }
        return halfBeam;
    }

    // Vertical section factor: 0.2 at the keel rising to 1 at deck level.
    private double section(int y) {
        if (y >= depth)
            return Math.max(0.86, 1 - 0.035 * (y - depth)); // slight tumblehome above the deck
        // f is clamped at 0, so any y below 0 still gets the keel factor of 0.20. Halfway up (f =
        // 0.5), s ≈ 0.78 and the factor is ≈ 0.83.
        double f = Math.max(0, (double) y / depth), s = 1 - Math.pow(1 - f, 2.2);
        return 0.20 + 0.80 * s;
    }

    // Keel line: flat amidships, rising quadratically beyond |t| = E1 toward
    // each end.
    private static final double E1 = 0.45;
    public int bottom(int z) {
        double t = norm(z), a = Math.abs(t);
        if (a <= E1) return 0;
        double rise = t < 0 ? bowRise : sternRise;
        double u = (a - E1) / (1 - E1);
        // Example: a galleon with len 62 has t ≈ −0.984 at the stem, u ≈ 0.97, and 13 × 0.5 × 0.94
        // rounds to a keel 6 blocks up.
        return (int) Math.round(depth * rise * Math.pow(u, 2.0));
    }

    // Topmost hull block at station z, raised under the forecastle,
    // quarterdeck and poop.
    public int top(int z) {
        // Unset castle bounds stay at MIN_VALUE or MAX_VALUE, so these tests never pass for hulls
        // without that castle. The poop test comes before the quarterdeck test because poopStart
        // lies aft of quarterStart.
        if (z <= foreEnd) return depth + foreH;
        if (z >= poopStart) return depth + quarterH + poopH;
        return z >= quarterStart ? depth + quarterH : depth;
    }

    // Half-width of the shell at (y, z), the width to keep inside.
    private double halfWidth(int y, int z) {
        return planWidth(norm(z)) * section(y);
    }

    private boolean inHull(int x, int y, int z) {
        if (z < zBow || z > zStern || y < bottom(z) || y > top(z)) return false;
        // The 0.35 margin widens each row slightly, so a half-width of 4.7 still fills x = ±5.
        // xs() uses the same margin to report that outermost column.
        return Math.abs(x) <= halfWidth(y, z) + 0.35;
    }

    /**
     * This is the outermost occupied x at (y, z), e.g. 5 for a half-width of 4.7.
     */
    private int xs(int y, int z) { return (int) Math.floor(halfWidth(y, z) + 0.35); }

    // ---- materials --------------------------------------------------------

    private BlockState planks(Wood w) { return w.planks.defaultBlockState(); }

    private BlockState hullMat(int x, int y, int z) {
        // pillars run across a flat transom, lengthwise elsewhere
        boolean stern = !doubleEnded && z == zStern;
        Direction.Axis pa = stern ? Direction.Axis.X : Direction.Axis.Z;
        // wale band one above the waterline
        if (y == waleY) return B.pillar(pal.wale.stripped, pa);
        if (type == ShipType.LONGSHIP)
            return planks((y & 1) == 0 ? pal.hull : pal.lower); // strakes
        if ((type == ShipType.GALLEON || type == ShipType.MERCHANT) && y == depth)
            return B.pillar(pal.trim.stripped, pa);             // sheerstrake at deck level
        // hull below the wale
        if (y < waleY) return planks(pal.lower);
        // trim cap at the sheer of raised superstructure
        if (y == top(z) && y > depth) return planks(pal.trim);
        return planks(pal.hull);
    }

    // ---- the build ------------------------------------------------------

    public Model build() {
        // The pass order matters: rigging runs before damage so sails and rails get weathered,
        // growth follows damage so breach edges count as exposed, and secureChests comes last to
        // re-support any chest whose floor a later pass removed.
        hull();
        keelAndStems();
        rails();
        if (openHull) {
            longshipFittings();
        } else {
            cabins();
            hold();
            guns();
            anchor();
        }
        rigging();
        damage();
        spilledCargo();
        growth();
        secureChests();
        return m;
    }

    private void hull() {
        // The section factor never exceeds 1, so the widest shell cell is at most ceil(halfBeam).
        // The 2 extra columns cover the 0.35 margin.
        int half = (int) Math.ceil(halfBeam) + 2;
        for (int z = zBow; z <= zStern; z++)
            for (int y = bottom(z); y <= top(z); y++)
                for (int x = -half; x <= half; x++) {
                    if (!inHull(x, y, z)) continue;
                    // y+1 is deliberately left out, so the top layer at top(z) is never shell just
                    // for having air above it. It becomes deck unless a side or end neighbour is
                    // missing.
                    boolean shell = !inHull(x-1, y, z) || !inHull(x+1, y, z)
                            || !inHull(x, y-1, z) || !inHull(x, y, z-1) || !inHull(x, y, z+1);
                    if (shell) m.set(x, y, z, hullMat(x, y, z), HULL);
                    else if (deckLayer(y, z)) m.set(x, y, z, planks(pal.deck), DECK);
                    else m.room(x, y, z);  // empty interior (refined in cabins/hold)
                }
    }

    // Deck levels: castle tops, main deck, lower and upper decks and the hold
    // floor; open hulls only have the floor boards.
    private boolean deckLayer(int y, int z) {
        // lowerDeck and upperDeck stay at −100 when unused, and never equal a hull y.
        if (openHull) return y == 1;
        return  y == top(z) || y == depth
                || y == lowerDeck || y == upperDeck || y == 1;
    }

    /**
     * The keel skips the two end stations, where the stem and sternpost stand.
     */
    private void keelAndStems() {
        // keel under the hull bottom
        for (int z = zBow + 1; z < zStern; z++)
            m.set(0, bottom(z) - 1, z, B.pillar(pal.lower.log, Direction.Axis.Z), HULL);
        if (openHull) {
            dragonPost(zBow, -1);
            dragonPost(zStern, +1);
            return;
        }
        // stem post at the bow
        int hi = top(zBow);
        for (int y = bottom(zBow) + depth / 3; y <= hi; y++)
            m.set(0, y, zBow - 1, planks(pal.trim), HULL);
        m.set(0, hi, zBow - 2, planks(pal.trim), HULL);
        if (type == ShipType.GALLEON) m.set(0, hi - 1, zBow - 2, B.GOLD_BLOCK, TRIM);
        // sternpost behind the transom
        for (int y = bottom(zStern); y <= waterline + 1; y++)
            m.set(0, y, zStern + 1, planks(pal.trim), HULL);
    }

    // Dragon post: vertical stem, arched neck and head.
    // dir: -1 at the bow, +1 at the stern.
    private void dragonPost(int z, int dir) {
        BlockState trim = planks(pal.trim);
        int z1 = z + dir, z2 = z + 2 * dir;
        for (int y = Math.max(1, bottom(z)); y <= depth + 2; y++)
            m.set(0, y, z1, trim, HULL); // vertical stem
        m.set(0, depth + 3, z2, trim, HULL); // neck extends over the sea
        m.set(0, depth + 4, z2, trim, HULL);
        m.set(0, depth + 5, z1, trim, HULL); // head crown
        if (dir < 0) {
            m.set(0, depth + 5, z2, B.pillar(pal.trim.log, Direction.Axis.Z), HULL);
            m.set(0, depth + 5, z + 3 * dir, B.stairs(pal.trim.stairs, Direction.SOUTH, true), HULL);
        } else {
            m.set(0, depth + 6, z1, B.stairs(pal.trim.stairs, Direction.NORTH, false), HULL);
        }
    }

    // ---- rails, ladders, furnishings -------------------------------

    private void rails() {
        for (int z = zBow; z <= zStern; z++) {
            int railY = top(z) + 1, x = xs(top(z), z);
            boolean weatherDeck = top(z) == depth && !openHull;
            if (openHull) continue;
            // Only the plain weather deck gets solid planking. Castle tops always get fences.
            BlockState rail = weatherDeck && solidBulwark
                    ? planks(pal.hull) : fence();
            byte railCat = weatherDeck && solidBulwark
                    ? HULL : TRIM;
            m.set(-x, railY, z, rail, railCat); m.set(x, railY, z, rail, railCat);
            // close the rail across the ends and along the edges of raised castles
            boolean level = z == zBow || z == zStern
                    || (z > zBow && top(z - 1) < top(z))
                    || (z < zStern && top(z + 1) < top(z));
            // level is true at both ends and at the edge of any raised castle, where a
            // neighbouring station is lower. Those rows get a rail across the full width.
            if (!level) continue;
            for (int xi = -x + 1; xi < x; xi++) m.set(xi, railY, z, rail, railCat);
        }
        if (quarterStart < zStern) castleLadder(quarterStart, -1, depth + 1, depth + quarterH);
        if (poopStart < zStern) castleLadder(poopStart, -1, depth + quarterH + 1, depth + quarterH + poopH);
        if (foreEnd > zBow) castleLadder(foreEnd, +1, depth + 1, depth + foreH);
    }

    // ladder against the castle front wall, from deck to roof
    private void castleLadder(int zFront, int dir, int yLo, int yHi) {
        int z = zFront + dir;
        // The ladder stays off the centreline, where cabins() opens the castle door, and at least
        // two blocks inside the hull side.
        int x = Math.max(1, xs(yLo, z) - 2);
        Direction facing = dir < 0 ? Direction.NORTH : Direction.SOUTH;
        for (int y = yLo; y <= yHi; y++)
            if (!m.has(x, y, z) || m.is(x, y, z, ROOM))
                m.set(x, y, z, B.ladder(facing), TRIM);
        // The ladder is one block out from the castle front, so this cuts the rail on the castle
        // front itself.
        m.remove(x, yHi + 1, zFront); // gap in the castle rail above the ladder
    }

    private void open(int x, int y, int z) {
        byte s = m.cat(x, y, z);
        if (s == HULL || s == DECK || s == TRIM) m.room(x, y, z);
    }
    private void pane(int x, int y, int z) {
        if (m.is(x, y, z, HULL)) m.set(x, y, z, B.GLASS_PANE, TRIM);
    }
    // Hang a lantern from the deckhead where there is room below it.
    private void hangLantern(int x, int y, int z) {
        if (m.is(x, y, z, ROOM) && m.solid(x, y + 1, z))
            m.set(x, y, z, B.lantern(pal.soulLights, true), TRIM);
    }
    private boolean floorOk(int x, int y, int z) {
        return m.is(x, y, z, ROOM) && m.solid(x, y - 1, z)
                && !m.is(x, y - 1, z, SAIL);
    }

    // Find a floor spot near (x, y, z) that is open and supported; place the
    // chest there (falling back to laying down planks to create one).
    private void chest(int x, int y, int z, Direction face, Loot loot) {
        // The search checks square rings of radius 0 to 3 around the spot, at floor height and one
        // above. The first free, supported ROOM cell wins, and existing chests are skipped so
        // chests never stack.
        for (int r = 0; r <= 3; r++)
            for (int dz = -r; dz <= r; dz++)
            for (int dx = -r; dx <= r; dx++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                for (int dy = 0; dy <= 1; dy++) {
                    int cx = x+dx, cy = y+dy, cz = z+dz;
                    if (!floorOk(cx, cy, cz) || m.isChest(cx, cy, cz)) continue;
                    m.chest(cx, cy, cz, face, loot);
                    return;
                }
            }
        // last resort: a plank plinth under the requested spot
        m.set(x, y - 1, z, planks(pal.deck), DECK);
        // The fallback places the chest at the requested spot even if it is not ROOM.
        m.chest(x, y, z, face, loot);
    }

    // ---- cabins and the rear galleries ----------------------------

    private void cabins() {
        // quarterdeck cabin door and windows
        int y = depth + 1, zq = quarterStart, x = xs(y, zq);
        open(0, y, zq); open(0, y + 1, zq);
        if (type == ShipType.GALLEON) { open(1, y, zq); open(1, y + 1, zq); } // wider door
        if (x >= 3) {   // windows beside the door
            pane(-2, y + 1, zq);
            pane(   2 + (type == ShipType.GALLEON ? 1 : 0), y + 1, zq);
        }
        // side windows along the quarterdeck
        for (int z = zq + 2; z < zStern - 1; z += 3) {
            pane(-xs(y + 1, z), y + 1, z);
            pane( xs(y + 1, z), y + 1, z);
        }
        // captain's cabin behind the stern gallery windows
        sternGallery(y + 1);
        // The chart chest sits one block inboard of the side, against the stern. The bookshelf
        // mirrors it on the other side.
        int xs2 = xs(y, zStern - 1) - 1;
        chest(xs2, y, zStern - 1, Direction.NORTH, Loot.MAP);   // chart chest
        m.set(0, y, zStern - 2, B.CARTOGRAPHY, TRIM);            // chart table
        if (m.is(-xs2, y, zStern - 1, ROOM)) m.set(-xs2, y, zStern - 1, B.BOOKSHELF, TRIM);
        if (m.is(-xs2, y, zq + 1, ROOM)) m.set(-xs2, y, zq + 1, B.barrel(Direction.UP), TRIM);
        hangLantern(0, depth + quarterH - 1, (zq + zStern) / 2);

        // poop castle (galleon/merchant)
        if (type == ShipType.GALLEON || type == ShipType.MERCHANT) {
            int yp = depth + quarterH + 1;
            open(0, yp, poopStart);  open(0, yp + 1, poopStart);
            sternGallery(yp + 1);
            hangLantern(0, depth + quarterH + poopH - 1, (poopStart + zStern) / 2);
            if (type == ShipType.GALLEON)
                chest(-(xs(yp, zStern-1) - 1), yp, zStern - 1, Direction.NORTH, Loot.TREASURE); // treasure chamber
            else if (m.is(xs(yp, zStern-1) - 1, yp, zStern - 1, ROOM))
                m.set(xs(yp, zStern-1) - 1, yp, zStern - 1, B.BOOKSHELF, TRIM);
        }
        // stern lanterns
        int hi = top(zStern), xLan = xs(hi, zStern);
        m.set(-xLan, hi + 2, zStern, B.lantern(pal.soulLights, false), TRIM);
        m.set( xLan, hi + 2, zStern, B.lantern(pal.soulLights, false), TRIM);
        if (type == ShipType.GALLEON) { // centre stern lantern on a post
            m.set(0, hi + 1, zStern, fence(), TRIM);
            m.set(0, hi + 2, zStern, B.lantern(pal.soulLights, false), TRIM);
        }

        // forecastle store and lantern
        if (foreEnd > zBow) {
            open(0, y, foreEnd); open(0, y + 1, foreEnd);
            int zf = foreEnd - 2;
            chest(xs(y, zf) - 1, y, zf, Direction.WEST, Loot.SUPPLY);
            if (m.is(-(xs(y, zf) - 1), y, zf, ROOM))
                m.set(-(xs(y, zf) - 1), y, zf, B.barrel(Direction.EAST), TRIM);
            hangLantern(0, depth + foreH - 1, foreEnd - 2);
        }

        if (beached && !m.has(0, depth + quarterH + 1, quarterStart + 1))
            m.set(0, depth + quarterH + 1, quarterStart + 1, B.bell(Direction.NORTH), TRIM); // quarterdeck bell
    }

    private void sternGallery(int y) {
        int half = xs(y, zStern);
        for (int x = -(half - 1); x <= half - 1; x++)
            if (Math.floorMod(x, 2) == 0) pane(x, y, zStern);
    }

    // ---- the hold — rows of barrels, lanterns, a cargo hatch ----------

    private void hold() {
        int holdFloor = 2;
        int holdCeiling = lowerDeck > 0 ? lowerDeck - 1 : depth - 1;
        // The hatch sits slightly aft of midships. For len 44 (zMid −0.5) mid is 2.
        int mid = (int) Math.round(zMid + len * 0.06);
        for (int dz = -1; dz <= 1; dz++)
        for (int dx = -1; dx <= 1; dx++)
        for (int y : new int[]{depth, upperDeck, lowerDeck}) // hatch in each deck
            if (m.is(dx, y, mid + dz, DECK)) {
                if (rand(dx, y, mid + dz, 31) < 0.45) m.room(dx, y, mid + dz);
                else m.set(dx, y, mid + dz, B.trapdoor(pal.deck.trapdoor, Direction.NORTH, false, true), TRIM);
            }
        // Stow runs from 22 % of the length to 2 blocks short of the quarterdeck, or of the stern
        // if the hull has none.
        int z0 = zBow + (int) (len * 0.22), z1 = Math.min(quarterStart, zStern) - 2;
        // stow on the hold floor; merchants also stow on the lower deck
        List<int[]> tiers = new ArrayList<>();
        // Each tier is {floor y, ceiling y}. Stowing stops at ceiling − 1, leaving one row of
        // headroom.
        tiers.add(new int[]{holdFloor, holdCeiling});
        if (lowerDeck > 0 && type == ShipType.MERCHANT) tiers.add(new int[]{lowerDeck + 1, depth - 1});
        for (int[] tier : tiers) {
            for (int z = z0; z <= z1; z++) for (int side : new int[]{-1, 1}) {
                int x = side * (xs(tier[0], z) - 1);
                // Stow is skipped on the centreline and in the 3 × 3 hatch column.
                if (x == 0 || (Math.abs(z - mid) <= 1 && Math.abs(x) <= 1)) continue; // hatch
                double stowRoll = rand(x, tier[0], z, 41);
                if (stowRoll < 0.30) continue;
                int stack = type == ShipType.MERCHANT ? 3 : stowRoll > 0.75 ? 2 : 1;
                // Example, merchant: the tiers are {2, 5} and {7, 10}, so stacks of 3 fill y 2–4
                // and 7–9.
                for (int k = 0; k < stack && tier[0] + k <= tier[1] - 1; k++) {
                    int y = tier[0] + k;
                    // Only the lowest item needs a supported floor. Items above rest on it and
                    // stop at the first non-ROOM cell.
                    if ((k == 0 && !floorOk(x, y, z)) || !m.is(x, y, z, ROOM)) break;
                    double itemRoll = rand(x, y, z, 43);
                    BlockState c = itemRoll < 0.55
                        ? B.barrel(itemRoll < 0.30 ? Direction.UP : (side > 0 ? Direction.WEST : Direction.EAST))
                        : (itemRoll < 0.80 ? B.COMPOSTER
                           : (type == ShipType.MERCHANT ? B.HAY : B.barrel(Direction.NORTH)));
                    m.set(x, y, z, c, TRIM);
                }
            }
            // ceiling lanterns over the aisle between stow
            for (int z = z0 + 2; z <= z1; z += 6) hangLantern(0, tier[1], z);
        }
        // hold coffers
        int zf = zBow + (int) Math.round(len * 0.30), zr = (int) Math.round(zMid + len * 0.18);
        switch (type) {
            case SLOOP    -> { chest(1, holdFloor, zf, Direction.SOUTH, Loot.SUPPLY);
                              if (rand(51) < 0.5) chest(-1, holdFloor, zr, Direction.NORTH, Loot.TREASURE); }
            case BRIG     -> chest(1, holdFloor, zr, Direction.NORTH, Loot.TREASURE);
            case MERCHANT -> { chest(1, lowerDeck + 1, zf, Direction.SOUTH, Loot.SUPPLY);
                              chest(-1, holdFloor, zf + 3, Direction.SOUTH, Loot.SUPPLY);
                              chest(0, holdFloor, zr, Direction.NORTH, Loot.TREASURE); }
            case GALLEON  -> { chest(-1, holdFloor, zf, Direction.SOUTH, Loot.SUPPLY);
                              chest(1, holdFloor, zr, Direction.NORTH, Loot.TREASURE); }
            case LONGSHIP -> {}   // chests placed in longshipFittings()
        }
    }

    // ---- cannon batteries and the anchor ---------------------------

    private void guns() {
        switch (type) {
            case BRIG -> {  // weather-deck broadside
                cannons(depth + 1, zBow + (int) (len * 0.30), quarterStart - 2, 3);
            }
            case GALLEON -> {  // two gun decks
                cannons(lowerDeck + 1, zBow + (int) (len * 0.20), zStern - (int) (len * 0.18), 3);
                cannons(upperDeck + 1, zBow + (int) (len * 0.18), zStern - (int) (len * 0.16), 3);
                for (int z = zBow + (int) (len * 0.20); z < zStern - (int) (len * 0.20); z += 8) {
                    hangLantern(0, upperDeck - 1, z);
                    hangLantern(0, depth - 1, z + 4);
                }
                cannons(depth + 1, foreEnd + 3, quarterStart - 2, 4);   // weather-deck battery in the waist
                for (int z = foreEnd + 4; z < quarterStart - 1; z += 7) hangLantern(0, depth - 1, z);
            }
            case SLOOP -> {
                if (style == Style.PIRATE)
                    cannons(depth + 1, zBow + (int) (len * 0.35), quarterStart - 2, 3);
            }
            default -> {}
        }
    }

    private void cannons(int y, int z0, int z1, int step) {
        for (int z = z0; z <= z1; z += step)
            for (int side : new int[]{-1, 1}) {
                // Guns above the deck use the deck-level width, so they land in the rail line.
                int x = side * xs(Math.min(y, depth), z);
                if (!(m.is(x, y, z, HULL) || m.is(x, y, z, TRIM)))
                    continue; // no hull or rail block to mount the gun in
                Direction out = side > 0 ? Direction.EAST : Direction.WEST;
                m.set(x, y, z, B.cannon(out), TRIM);
                int xi = x - side;
                // The carriage goes inboard on ROOM, or on empty cells above the deck.
                if (m.is(xi, y, z, ROOM) || (y > depth && !m.has(xi, y, z)))
                    m.set(xi, y, z, B.anvil(out, (int) (rand(xi, y, z, 61) * 3)), TRIM);
            }
    }

    // Anchor hung over the bow side on a chain: iron-bar stock and flukes
    // around an iron block crown.
    private void anchor() {
        int z = zBow + Math.max(3, len / 8);
        int x = xs(depth, z) + 1;
        BlockState chain = B.chain(Direction.Axis.Y);
        // The anchor hangs 1 to 4 blocks below deck: depth 7 gives hawse 6, depth 13 gives 9. The
        // crown block ends at arm − 5, which is y 2 on the sloop and y 5 on the galleon.
        int hawse = depth - (depth - 5) / 2;
        for (int y = depth; y > hawse; y--) m.set(x, y, z, chain, TRIM);
        // arm is placed one block above hawse, so the chain at arm and arm − 1 overlaps the
        // hanging chain before the stock bars at arm − 2.
        int arm = hawse + 1;
        m.set(x, arm, z, chain, TRIM);
        m.set(x, arm - 1, z, chain, TRIM);
        m.set(x, arm - 2, z - 1, B.IRON_BARS, TRIM);
        m.set(x, arm - 2, z, B.IRON_BARS, TRIM);
        m.set(x, arm - 2, z + 1, B.IRON_BARS, TRIM);
        m.set(x, arm - 3, z, chain, TRIM);
        m.set(x, arm - 4, z, chain, TRIM);
        m.set(x, arm - 5, z, B.IRON_BLOCK, TRIM);
        m.set(x, arm - 4, z - 1, B.IRON_BARS, TRIM);
        m.set(x, arm - 4, z + 1, B.IRON_BARS, TRIM);
    }

    // ---- longship fittings ---------------------------------------------
    private void longshipFittings() {
        // rowing benches across the hull
        for (int z = zBow + 4; z <= zStern - 4; z += 3)
            for (int x = -3; x <= 3; x++)
                if (m.is(x, depth - 1, z, ROOM))
                    m.set(x, depth - 1, z, B.slab(pal.deck.slab, false), TRIM);
        // a row of trapdoors in alternating woods along each side
        Wood[] sideWoods = {pal.trim, Wood.BIRCH, Wood.MANGROVE, Wood.SPRUCE};
        int i = 0;
        for (int z = zBow + 3; z <= zStern - 3; z += 2, i++)
            for (int side = -1; side <= 1; side += 2) {
                int x = side * (xs(depth, z) + 1);
                m.set(x, depth, z, B.trapdoor(sideWoods[i % sideWoods.length].trapdoor,
                        side > 0 ? Direction.EAST : Direction.WEST, true, false), TRIM);
            }
        chest(0, 2, zStern - 4, Direction.NORTH, Loot.MAP);
        chest(1, 2, (int) Math.round(zMid) + 2, Direction.WEST, Loot.SUPPLY);
        if (rand(52) < 0.5) chest(0, 2, zBow + 4, Direction.SOUTH, Loot.TREASURE);
    }

    // ---- rigging: masts, sails, furled yards -------------------------

    private void rigging() {
        // foreAndAft reads bowspritTipY and bowspritTipZ, so bowsprit() must run before the masts
        // are built.
        if (type != ShipType.LONGSHIP) bowsprit();
        for (MastSpec spec : masts) mast(spec);
    }

    // Bowsprit: a spar angling up from the deck forward of the stem.
    private void bowsprit() {
        // The spar climbs one block for every three it runs forward.
        int sparLen = switch (type) {
            case BRIG, MERCHANT -> 10;
            case GALLEON -> 15;
            default -> 8;
        };
        int y0 = top(zBow) + 1;
        for (int k = 0; k < sparLen; k++)
            m.set(0, y0 + k / 3, zBow - 1 - k, B.pillar(pal.trim.log, Direction.Axis.Z), MAST);
        // For a spar of 10, the last segment (k = 9) sits 3 blocks above y0 at zBow − 10, matching
        // these tip values.
        bowspritTipY = y0 + (sparLen - 1) / 3;
        bowspritTipZ = zBow - sparLen;
    }

    private void mast(MastSpec spec) {
        // t is a fraction of the half-length from midships: −0.34 on a 40-block brig puts the mast
        // about 7 blocks forward.
        int z = (int) Math.round(zMid + spec.t() * len / 2.0);
        int lo = Math.max(1, bottom(z) + 1);
        int fullTop = depth + spec.height();
        // chance to be broken off — a fraction of its full height
        double breakP = decay <= 0 ? 0 : (0.10 + decay * 0.40) * (spec.main() ? 0.7 : 1.0);
        boolean broken = rand(z, 0, 0, 501) < breakP;
        // A broken mast keeps 15–65 % of its height above depth + 3. For height 42 at the lowest
        // draw, that leaves depth + 8.
        int hi = broken ? depth + 3 + (int) ((spec.height() - 3) * (0.15 + 0.50 * rand(z, 1, 0, 502))) : fullTop;
        BlockState mast = B.pillar(pal.trim.log, Direction.Axis.Y);
        for (int y = lo; y <= hi; y++) m.set(0, y, z, mast, MAST);
        int sailBase = top(z) + 3;
        if (spec.yards() != 0) {
            int yards = spec.yards();
            // yard heights as fractions of the mast height above the deck
            double[] frac = yards == 3 ? new double[]{0.4, 0.66, 0.88}
                            : yards == 2 ? new double[]{0.5, 0.82} : new double[]{0.92};
            double yardScale = yards == 2 && !spec.main() ? 0.80 : 1.0;
            double[] yardHalf = yards == 3 ? new double[]{halfBeam * 1.35, halfBeam * 1.05, halfBeam * 0.72}
                    : yards == 2 ? new double[]{halfBeam * 1.10, halfBeam * 0.80} : new double[]{halfBeam * 1.55};
            // The lowest sail starts at top + 3, leaving deck headroom. Each later sail fills from
            // just above the previous yard.
            int prevY = sailBase - 1;
            int prevHalf = -1;
            for (int k = 0; k < frac.length; k++) {
                // Galleon main (height 42): the yards sit at depth + 17, + 28 and + 37, with
                // half-spans from halfBeam 9 of 12, 9 and 6.
                int yd = depth + (int) Math.round(spec.height() * frac[k]);
                int half = Math.max(2, (int) Math.round(yardHalf[k] * yardScale));
                // Yards above a break are dropped, together with the sails that would hang below
                // them.
                if (yd > hi) break;
                for (int x = -half; x <= half; x++)
                    if (x != 0) m.set(x, yd, z, B.pillar(pal.trim.log, Direction.Axis.X), MAST);
                // The sail narrows from this yard's span at the top to the span of the yard below
                // at the foot. The first sail is rectangular because no yard lies below it.
                squareSail(z, yd - 1, prevY + 1, half - 1, prevHalf < 0 ? half - 1 : prevHalf - 1);
                if (k == 0 && spec.main() && spec.yards() >= 2) crowsNest(z, yd + 1);
                prevY = yd;
                prevHalf = half;
            }
        } else {
            foreAndAft(z, hi, fullTop, broken);   // gaff rig: boom + sail
        }
        if (!broken) { // signal flag at the truck
            BlockState cover = B.wool(pal.flag);
            m.set(0, hi, z+1, cover, SAIL); m.set(0, hi, z+2, cover, SAIL);
            m.set(0, hi-1, z+1, cover, SAIL);
            if (type != ShipType.LONGSHIP) m.set(0, hi-1, z+2, cover, SAIL);
        } else {
            fallenSpar(z, fullTop - hi);
        }
    }

    // A bellying square sail hung between two yard heights.
    private void squareSail(int z, int yHi, int yCourse, int hiHalf, int loHalf) {
        if (yHi < yCourse) return;
        for (int y = yHi; y >= yCourse; y--) {
            // t goes from 0 at the top row to 1 at the foot. A one-row sail uses the lower width.
            double t = yHi == yCourse ? 1 : (double) (yHi - y) / (yHi - yCourse);
            int half = (int) Math.round(hiHalf + (loHalf - hiHalf) * t);
            for (int x = -half; x <= half; x++) {
                int zs = z - 1;
                boolean centre = Math.abs(x) <= half - 2;
                // belly one block further forward in the middle of the sail
                if (centre && y < yHi && y > yCourse) zs = z - 2;
                // Cloth is written only into empty or ROOM cells, so sails never overwrite hull,
                // deck or spars.
                if (!m.has(x, y, zs) || m.is(x, y, zs, ROOM))
                    m.set(x, y, zs, sailCloth(x, y, zs), SAIL);
            }
        }
    }

    private BlockState sailCloth(int x, int y, int z) {
        if (type == ShipType.LONGSHIP) // square sail: vertical stripes
            return B.wool(Math.floorMod(x + 1, 4) < 2 ? pal.sail : pal.patch);
        // noise-driven patches in the sail
        double n = Noise.smooth(seed, x, y, z, 3.0, 71);
        return B.wool(n > 0.70 ? pal.patch : pal.sail);
    }

    // Fore-and-aft rig: a boom running aft from the mast, a gaff sail between
    // boom and gaff, and a staysail carried forward to the bowsprit tip.
    // A broken mast keeps only the boom.
    private void foreAndAft(int z, int hi, int fullTop, boolean broken) {
        int boomY = top(zStern - 1) + 2;
        int boomLen = (int) (len * 0.42);
        for (int k = 1; k <= boomLen; k++)
            m.set(0, boomY, z + k, B.pillar(pal.trim.log, Direction.Axis.Z), MAST);
        if (broken) return;
        int gaffY = hi - 2;
        int gaffLen = (int) (len * 0.30);
        for (int k = 1; k <= gaffLen; k++)
            m.set(0, gaffY, z + k, B.pillar(pal.trim.log, Direction.Axis.Z), MAST);
        for (int k = 1; k < boomLen; k++) {
            int zz = z + k;
            // Under the gaff the sail reaches gaffY − 1. Aft of it, the top edge slopes linearly
            // down to boomY + 1 at the boom end. For len 30, boomLen is 12 and gaffLen is 9.
            int yHi = k <= gaffLen ? gaffY - 1
                    : (int) Math.round(gaffY - 1 + (double) ((boomY + 1 - (gaffY - 1)) * (k - gaffLen)) / (boomLen - gaffLen));
            // belly out a block away from the sail's edges
            for (int y = boomY + 1; y <= yHi; y++) {
                // Interior sail cells move one block to x = 1. The sail's edges stay on the
                // centreline against the spars.
                int sailX = k > 1 && k < boomLen - 1 && y > boomY + 1 && y < yHi ? 1 : 0;
                m.set(sailX, y, zz, sailCloth(0, y, zz), SAIL);
            }
        }
        // jib / fore staysail to the bowsprit tip: a triangular sail that
        // fills the V between the bowsprit and the mast.
        int junction = hi - 1;
        for (int zz = bowspritTipZ + 1; zz <= z - 2; zz++) {
            // frac goes from 0 at the bowsprit tip to 1 at the mast, so the jib's upper edge
            // climbs from the tip height to one below the masthead.
            double frac = (double) (zz - bowspritTipZ) / (z - bowspritTipZ);
            int yHi = (int) Math.round(bowspritTipY + (junction - bowspritTipY) * frac);
            int yLo = Math.max(top(Math.max(zz, zBow)) + 2, bowspritTipY + 1);
            for (int y = yLo; y < yHi; y++) {
                int side = y > yLo && y < yHi - 1 && zz > bowspritTipZ + 1 ? -1 : 0;
                m.set(side, y, zz, sailCloth(0, y, zz), SAIL);
            }
        }
    }

    // A small slab platform with a fence rim around the mast.
    private void crowsNest(int z, int y) {
        BlockState plat = B.slab(pal.deck.slab, true), rim = fence();
        for (int x = -1; x <= 1; x++) {
            m.set(x, y, z + 1, plat, MAST);
            m.set(x, y + 1, z + 1, rim, MAST);
        }
        m.set(-1, y, z, plat, MAST);
        m.set( 1, y, z, plat, MAST);
        m.set(-1, y + 1, z, rim, MAST);
        m.set( 1, y + 1, z, rim, MAST);
    }

    // A broken mast shears off and comes to rest on the seabed: a long
    // spar splayed away from the hull, its canvas draped along it.
    private void fallenSpar(int z, int above) {
        // The fallen spar is 5 to 24 blocks long, even when only a stub was lost.
        int sparLen = Math.min(Math.max(above, 5), 24);
        int dx = rand(z, 2, 0, 503) < 0.5 ? -1 : 1;
        int dz = rand(z, 3, 0, 504) < 0.5 ? -1 : 1;
        // The spar starts two blocks clear of the widest beam and drifts 0.35 block along z per
        // step.
        int x0 = dx * ((int) Math.ceil(halfBeam) + 2);
        BlockState log = B.pillar(pal.trim.log, Direction.Axis.X);
        for (int k = 0; k < sparLen; k++) {
            int x = x0 + dx * k;
            int zz = z + (int) Math.round(k * 0.35 * dz);
            m.debris(x, 0, zz, log);
            if (k == sparLen / 2) // a crossing yard at the middle
                for (int s = -3; s <= 3; s++) if (s != 0)
                    m.debris(x, 0, zz + s, B.pillar(pal.trim.log, Direction.Axis.Z));
            if (k > 1 && k < sparLen - 1 && rand(x, 0, zz, 505) < 0.6)
                m.debris(x, 0, zz - dz, B.wool(pal.sail)); // canvas draped on it
        }
    }

    // ---- spilled cargo -------------------------------------------------

    // The amount of scattered cargo scales with Settings.spilledCargo.
    private void spilledCargo() {
        double k = Settings.spilledCargo;
        // bays = 3 plus a random 0 to 2 + len/12, scaled by spilledCargo. For len 44 at the
        // midpoint draw this is 6 × k, and k = 0 spills nothing.
        int bays = (int) Math.round((3 + (int) (rand(950) * (3 + len / 12))) * k);
        // warships also lose some of their guns onto the seabed
        if (type == ShipType.BRIG || type == ShipType.GALLEON) {
            int guns = (int) Math.round((1 + (int) (rand(960) * 3)) * k);
            for (int i = 0; i < guns; i++) {
                int s = rand(i, 0, 0, 961) < 0.5 ? -1 : 1;
                int x = s * ((int) Math.ceil(halfBeam) + 2 + (int) (rand(i, 1, 0, 962) * 5));
                int zz = zBow + 3 + (int) (rand(i, 2, 0, 963) * Math.max(1, len - 6));
                m.debris(x, 0, zz, B.cannon(rand(i, 3, 0, 964) < 0.5
                        ? (s > 0 ? Direction.EAST : Direction.WEST)
                        : Direction.SOUTH));
            }
        }
        for (int i = 0; i < bays; i++) {
            int s = rand(i, 0, 0, 951) < 0.5 ? -1 : 1;
            int x = s * ((int) Math.ceil(halfBeam) + 1 + (int) (rand(i, 1, 0, 952) * 6));
            int z = zBow + 2 + (int) (rand(i, 2, 0, 953) * Math.max(1, len - 4));
            // a jumbled pile: barrels, a fallen slab, a tipped log
            double r = rand(i, 3, 0, 954);
            BlockState c = r < 0.45 ? B.barrel(r < 0.25 ? Direction.UP : (s > 0 ? Direction.EAST : Direction.WEST))
                : r < 0.75 ? B.slab(pal.deck.slab, false)
                : r < 0.90 ? (type == ShipType.MERCHANT ? B.HAY : B.pillar(pal.trim.stripped, s > 0 ? Direction.Axis.X : Direction.Axis.Z))
                : planks(pal.hull);
            m.debris(x, 0, z, c);
            if (r < 0.25 && rand(i, 4, 0, 955) < 0.5)   // a second barrel beside the first
                m.debris(x, 0, z + 1, B.barrel(Direction.NORTH));
        }
    }

    // ---- breach, rot and weathering -----------------------------------

    private void damage() {
        double d = decay;
        // Positions are copied to an array first, so blocks can be removed or recategorised while
        // the loop runs.
        long[] pos = m.blocks().keySet().toLongArray();
        // one large breach near the waterline, more likely the older the wreck
        boolean bigHit = rand(900) < 0.45 + d * 0.5;
        double hx = (rand(901) < 0.5 ? -1 : 1) * halfBeam,
               hy = waterline - 1 + rand(902) * 2, hz = zBow + len * (0.30 + 0.45 * rand(903));
        // For halfBeam 9 and decay 0.5, r0 ≈ 5.9. The noise wobble scales it by 0.75–1.25.
        double r0 = 1.5 + d * 2.5 + halfBeam * 0.35;
        for (long p : pos) {
            int x = BlockPos.getX(p), y = BlockPos.getY(p), z = BlockPos.getZ(p);
            byte c = m.cat(p);
            // Chests are never damaged. Only placed, non-room blocks are weathered.
            if (c == AIR || c == ROOM || m.isChest(x, y, z)) continue;
            // the breach: a noisy ellipsoid of missing planks
            if (bigHit && (c == HULL || c == DECK || c == TRIM)) {
                double dx = x - hx, dy = y - hy, dz = z - hz;
                double wob = 0.75 + 0.5 * Noise.smooth(seed, x, y, z, 3, 911);
                // The axis weights stretch the breach along z and flatten it in y, so the hole is
                // longer than it is tall.
                if (Math.sqrt(dx*dx * 0.8 + dy*dy * 1.4 + dz*dz * 0.55) < r0 * wob) {
                    // Breached deck becomes ROOM instead of being removed, so the interior stays
                    // marked as room for later passes.
                    if (c == DECK) m.room(x, y, z); else m.remove(x, y, z);
                    continue;
                }
            }
            int top = top(z);
            // Deck directly under a chest is never rotted away. The rot threshold falls from 0.80
            // at decay 0 to 0.52 at decay 1.
            if (c == DECK && y >= depth && !m.isChest(x, y+1, z)) {
                if (Noise.fbm(seed, x, y, z, 4, 921) > 0.80 - d * 0.28)
                    m.room(x, y, z); // rotten decking
            } else if (y > top && (c == HULL || c == TRIM)
                    && !(m.get(x, y, z).getBlock() instanceof LanternBlock)
                    && (!m.has(x, y+1, z) || !(m.get(x, y+1, z).getBlock() instanceof LanternBlock))) {
                // broken rails, keeping lanterns and what holds them
                if (Noise.smooth(seed, x, y, z, 3, 931) < 0.10 + d * 0.45)
                    m.remove(x, y, z);
            } else if (c == HULL && y > waleY && y >= top - 1 && y > depth
                    && rand(x, y, z, 941) < d * 0.18) {
                m.remove(x, y, z);
            } else if (c == HULL && y > waleY && rand(x, y, z, 942) < d * 0.07) {
                m.remove(x, y, z);
            } else if (c == TRIM && m.get(x, y, z).is(Blocks.GLASS_PANE)
                    && rand(x, y, z, 943) < 0.25 + d * 0.30) {
                m.room(x, y, z); // broken windows
            } else if (c == SAIL && (Noise.fbm(seed, x, y, z, 2.5, 951) < 0.10 + d * 0.45
                    || rand(x, y, z, 952) < d * 0.12)) {
                m.remove(x, y, z);
            }
        }
    }

    // ---- growth on the exposed hull of sunken wrecks ------------------

    private void growth() {
        if (beached) return;
        for (long p : m.blocks().keySet().toLongArray()) {
            if (m.cat(p) != HULL) continue;
            int x = BlockPos.getX(p), y = BlockPos.getY(p), z = BlockPos.getZ(p);
            // A block counts as exposed if any side, end or top neighbour is missing. The block
            // below is ignored.
            if (m.has(x-1, y, z) && m.has(x+1, y, z) && m.has(x, y, z-1)
                    && m.has(x, y, z+1) && m.has(x, y + 1, z)) continue; // not exposed
            double n = Noise.smooth(seed, x, y, z, 3.5, 961);
            // For noise in [0, 1], (int)(n × 5) is 0–5, and % 5 folds 5 back to 0, so blob indexes
            // the five coral blocks.
            int blob = (int) (Noise.smooth(seed, x, y, z, 6.0, 962) * 5) % 5;
            switch (style) {
                case WARM -> {
                    if (y <= depth && n > 0.60)
                        m.set(x, y, z, B.CORAL_BLOCKS[blob].defaultBlockState(), HULL);
                }
                case FROZEN -> {
                    if (y >= waterline && n > 0.72)
                        m.set(x, y, z, n > 0.90 ? B.BLUE_ICE : B.PACKED_ICE, HULL);
                }
                default -> { // other styles: dead coral crust below the waterline
                    if (y <= waterline + 1 && n > 0.68)
                        m.set(x, y, z, B.DEAD_CORAL_BLOCKS[blob].defaultBlockState(), HULL);
                }
            }
        }
    }

    // ---- final pass: every queued chest exists and is supported ------

    private void secureChests() {
        // A chest is restored if something later replaced it, and it gets a deck plank again if
        // its support was removed.
        for (Model.Chest c : m.chests) {
            BlockState st = m.get(c.x(), c.y(), c.z());
            if (st == null || !st.is(Blocks.CHEST))
                m.set(c.x(), c.y(), c.z(), B.chest(Direction.NORTH), TRIM);
            if (!m.solid(c.x(), c.y() - 1, c.z()))
                m.set(c.x(), c.y() - 1, c.z(), planks(pal.deck), DECK);
        }
    }

    public int crewSize() {
        return switch (type) {
            case SLOOP -> 0;
            case BRIG, LONGSHIP -> 1;
            case MERCHANT -> 2;
            case GALLEON -> 3;
            default -> throw new IllegalStateException();
        };
    }

    public Block sediment() {
        return style == Style.COLD || style == Style.FROZEN ? Blocks.GRAVEL : Blocks.SAND;
    }

    private BlockState fence() { return pal.trim.fence.defaultBlockState(); }
}
