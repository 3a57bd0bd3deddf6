/*
 * Builds the blueprint for a wreck from a Plan and keeps the recent results. get() finds or
 * inserts a FutureTask under the CACHE lock. Only the thread that inserted the task runs build(),
 * and it does so outside the lock, while other threads asking for an equal plan wait on that same
 * task. If the build fails, its entry is removed so a later call tries again. The equals and
 * hashCode of Plan decide which requests share one blueprint.
 */
package net.valreren.bettershipwrecks.gen;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import net.valreren.bettershipwrecks.mc.BlockPos;

/** Turns a plan into a model and a blueprint. build() does the work; get() adds a small cache of
 *  recent plans so the same ship is planned once rather than each time it is asked for. */
public final class ShipPlanner {
    /**
     * A value object used as the cache key. All nine fields take part in equality, so plans that
     * differ in any field, even slightly in decay, are built separately.
     */
    public static final class Plan {
        private final long seed;
        private final ShipType type;
        private final Style style;
        private final Wreck wreck;
        private final int yaw;
        private final BlockPos origin;
        private final boolean beached;
        private final double decay;
        private final double crew;

        public Plan(long seed, ShipType type, Style style, Wreck wreck, int yaw, BlockPos origin,
                    boolean beached, double decay, double crew) {
            this.seed = seed; this.type = type; this.style = style; this.wreck = wreck;
            this.yaw = yaw; this.origin = origin; this.beached = beached; this.decay = decay; this.crew = crew;
        }

        public long seed() { return seed; }
        public ShipType type() { return type; }
        public Style style() { return style; }
        public Wreck wreck() { return wreck; }
        public int yaw() { return yaw; }
        public BlockPos origin() { return origin; }
        public boolean beached() { return beached; }
        public double decay() { return decay; }
        public double crew() { return crew; }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Plan)) return false;
            Plan plan = (Plan) o;
            return seed == plan.seed
                && Objects.equals(type, plan.type)
                && Objects.equals(style, plan.style)
                && Objects.equals(wreck, plan.wreck)
                && yaw == plan.yaw
                && Objects.equals(origin, plan.origin)
                && beached == plan.beached
                && Double.compare(decay, plan.decay) == 0
                && Double.compare(crew, plan.crew) == 0;
        }

        @Override public int hashCode() {
            // Boxes each field. Equal Plans give equal boxed values, and Double.compare equality
            // matches Double.equals, so the hash stays consistent with equals.
            return Arrays.hashCode(new Object[]{
                seed,
                type,
                style,
                wreck,
                yaw,
                origin,
                beached,
                decay,
                crew
            });
        }
    }
    private ShipPlanner() {}

    private static final int CACHE_SIZE = 12;
    /**
     * With access order on, each get moves an entry to the end. After a put takes the map to 13
     * entries, the least recently used one is dropped. Because even get changes the order, every
     * access must hold the lock.
     */
    private static final Map<Plan, FutureTask<Blueprint>> CACHE =
        new LinkedHashMap<Plan, FutureTask<Blueprint>>(16, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<Plan, FutureTask<Blueprint>> e) {
                return size() > CACHE_SIZE;
            }
        };

    /** Plan a wreck, reusing an earlier plan of the same ship. Safe to call from any thread. */
    public static Blueprint get(Plan plan) {
        FutureTask<Blueprint> task;
        boolean isNew = false;

        synchronized (CACHE) {
            task = CACHE.get(plan);

            if (task == null) {
                // The task is only created here and not run, so the lock is not held for the
                // length of a build.
                task = new FutureTask<>(() -> build(plan));
                CACHE.put(plan, task);
                isNew = true;
            }
        }

        if (isNew) {
            // Other callers for the same plan skip this step and wait in task.get() below until
            // this run finishes.
            task.run();
        }

        try {
            return task.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when get() threw.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            synchronized (CACHE) {
                // Drops the failed task so the next request for this plan rebuilds instead of
                // getting the same failure from the cache.
                CACHE.remove(plan);
            }
            throw new IllegalStateException(
                "Better Shipwrecks failed to plan a wreck at " + plan.origin(),
                e.getCause()
            );
        }
    }

    /** Plan a wreck from scratch: build and wreck the model, then fill in the blueprint. */
    public static Blueprint build(Plan plan) {
        // Wrecker and WorldPass both take the builder as well as the model, so they read its state
        // after build().
        ShipBuilder builder = new ShipBuilder(plan.seed(), plan.type(), plan.style(), plan.decay(), plan.beached());
        Model model = builder.build();

        Blueprint blueprint = new Blueprint();
        Wrecker.wreck(builder, model, plan, blueprint);
        WorldPass.run(blueprint, builder, plan);
        // Runs after both passes have filled the blueprint.
        blueprint.slices();
        return blueprint;
    }
}
