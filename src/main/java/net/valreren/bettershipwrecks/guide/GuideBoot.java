/*
 * Runs a single background worker that keeps calling optional static hooks looked up by class and
 * method name. Whether the client hooks are looked up depends on the detected loader environment.
 * The client pump sets the pacing and its server lookup serves as a fallback for the recipe pump.
 * A hook is dropped for good once it fails in the ways handled below, and the thread ends when
 * neither pump remains.
 */
package net.valreren.bettershipwrecks.guide;

import java.lang.reflect.Method;

/**
 * Starts one low-priority daemon thread that drives the guide's client and recipe pumps,
 * found by reflection so that loaders missing those classes simply skip them. The client
 * pump returns the next delay; the recipe pump is fed the current server every 500 ms.
 */
public final class GuideBoot {
    private static final String CLIENT = "net.valreren.bettershipwrecks.client.GuideClient";
    private static final String RECIPE = "net.valreren.bettershipwrecks.world.GuideRecipe";
    /**
     * Guarded by the class lock in start(), so repeat calls return early. It is set before the
     * thread is built, so a failed start is never retried.
     */
    private static boolean started;

    private GuideBoot() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loop();
                    } catch (Throwable ignored) {
                    }
                }
            }, "Better Shipwrecks guide");
            // As a daemon the thread does not keep the JVM running at shutdown.
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        } catch (Throwable ignored) {
        }
    }

    private static void loop() throws InterruptedException {
        // On a dedicated server the client hooks are never looked up, so only the recipe pump can
        // run there.
        boolean dedicated = dedicatedServer();
        Method clientPump = dedicated ? null : find(CLIENT, "pump");
        Method serverRef = dedicated ? null : find(CLIENT, "server");
        Method recipePump = find(RECIPE, "pump", Object.class);
        if (clientPump == null && recipePump == null) {
            return;
        }
        long nextRecipeCheck = 0;
        while (true) {
            // Default delay used while there is no client pump; otherwise the number that pump
            // returns replaces it.
            long sleep = 250;
            if (clientPump != null) {
                try {
                    sleep = ((Number) clientPump.invoke(null)).longValue();
                } catch (Throwable t) {
                    // Any failure drops the client pump together with its server lookup, so from
                    // then on the recipe pump gets only the loader's server.
                    clientPump = null;
                    serverRef = null;
                }
            }
            long now = System.currentTimeMillis();
            if (recipePump != null && now >= nextRecipeCheck) {
                // The next check is scheduled before the call, so a throwing pump still waits the
                // full 500 ms.
                nextRecipeCheck = now + 500;
                try {
                    // Try the loader's current server first; the client's server is the fallback.
                    // A linkage error means the pump cannot run here, so it is dropped.
                    if (!Boolean.TRUE.equals(recipePump.invoke(null, loaderServer())) && serverRef != null) {
                        recipePump.invoke(null, serverRef.invoke(null));
                    }
                } catch (Throwable t) {
                    // Method.invoke wraps errors thrown by the target in
                    // InvocationTargetException, hence the check of the cause as well. Other
                    // failures keep the pump for the next round.
                    if (t instanceof LinkageError || t.getCause() instanceof LinkageError) {
                        recipePump = null;
                    }
                }
            }
            if (clientPump == null && recipePump == null) {
                return;
            }
            // The delay is clamped to 1..1000 ms. For example, a pump returning 0 sleeps 1 ms and
            // one returning 5000 sleeps 1000.
            Thread.sleep(Math.max(1, Math.min(1000, sleep)));
        }
    }

    private static Method find(String cls, String name, Class<?>... params) {
        try {
            // Passing false means the lookup does not run the class's static initializer.
            return Class.forName(cls, false, GuideBoot.class.getClassLoader()).getMethod(name, params);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Fabric is checked first, then NeoForge and Forge, reading the dist field or getDist() when
     * that field is absent. If every lookup fails, the answer is false, so the client hooks are
     * tried.
     */
    private static boolean dedicatedServer() {
        try {
            Object loader = Class.forName("net.fabricmc.loader.api.FabricLoader")
                    .getMethod("getInstance").invoke(null);
            return "SERVER".equals(String.valueOf(loader.getClass().getMethod("getEnvironmentType").invoke(loader)));
        } catch (Throwable ignored) {
        }
        for (String cls : new String[]{"net.neoforged.fml.loading.FMLEnvironment", "net.minecraftforge.fml.loading.FMLEnvironment"}) {
            try {
                Class<?> env = Class.forName(cls);
                Object dist;
                try {
                    dist = env.getField("dist").get(null);
                } catch (NoSuchFieldException nsf) {
                    dist = env.getMethod("getDist").invoke(null);
                }
                return "DEDICATED_SERVER".equals(String.valueOf(dist));
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /** The loader's current server instance, or null when none can be found. */
    private static Object loaderServer() {
        // The first class that resolves wins, even when its server is null. Fabric's game instance
        // is asked only when none of these classes resolve.
        for (String cls : new String[]{
                "net.neoforged.neoforge.server.ServerLifecycleHooks",
                "net.minecraftforge.server.ServerLifecycleHooks",
                "net.minecraftforge.fmllegacy.server.ServerLifecycleHooks",
                "net.minecraftforge.fml.server.ServerLifecycleHooks"}) {
            try {
                return Class.forName(cls).getMethod("getCurrentServer").invoke(null);
            } catch (Throwable ignored) {
            }
        }
        try {
            Object loader = Class.forName("net.fabricmc.loader.api.FabricLoader")
                    .getMethod("getInstance").invoke(null);
            return loader.getClass().getMethod("getGameInstance").invoke(loader);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
