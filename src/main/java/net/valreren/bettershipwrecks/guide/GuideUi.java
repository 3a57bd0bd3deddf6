/*
 * Draws an interactive guide book each frame through a host interface: chapter tabs, a text page
 * with facts and controls, and a framed 3D view of a ship. frame() is the per-frame entry point.
 * It updates timing, layout and dragging, then draws the book image, the view, the tabs, the page
 * and the side tab, and finally the tooltip or link dialog. mouseDown, mouseUp, scroll and key
 * only change fields that the next frame reads; a press outside the view becomes a click that
 * lasts one frame. The UI thread posts a render request in the want fields under lock each frame.
 * A worker thread builds and caches scenes, rasterises them and swaps the finished pixels into the
 * front fields under the same lock. The view is drawn only when the front scene's spec equals the
 * current page's; the worker stops on closed() or after three seconds without frames, and work()
 * restarts it on the next frame.
 */
package net.valreren.bettershipwrecks.guide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.gen.Noise;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.Wreck;

/**
 * The in-game guide book: chapter tabs along the top, the page text on the left and a rendered
 * ship on the right. The ship is rendered on a worker thread and shown once it matches the page.
 */
public final class GuideUi {

    /* Community invite link. */
    public static final String DISCORD = "https://invite.example/shipwrecks";

    /**
     * Prefix for every translation key looked up by tr() and for the width and height system
     * property names read below.
     */
    private static final String K = "bettershipwrecks.guide.";

    /**
     * A chapter's index here is this.chapter, its tab position and its row in ENTRIES and entry.
     * spec(), marks(), page() and view() also switch on these numbers directly, so a reorder must
     * be mirrored there.
     */
    private static final String[] CHAPTERS = {
            "log", "ships", "wrecks", "waters", "loot", "yard",
    };

    /** The page keys of each chapter, in reading order. */
    private static final String[][] ENTRIES = {
            { "welcome", "find", "commands", "settings" },
            { "sloop", "brig", "merchant", "galleon", "longship" },
            { "upright", "listing", "broken", "capsized", "upside_down", "beached" },
            { "temperate", "lukewarm", "warm", "cold", "frozen", "pirate", "rare" },
            { "treasure", "map", "supply", "crew" },
            { "yard" },
    };

    /** The style and ship shown on each waters page; the last page shows the rare look. */
    private static final Style[] WATERS = {
            Style.TEMPERATE, Style.LUKEWARM, Style.WARM, Style.COLD,
            Style.FROZEN, Style.PIRATE, Style.TEMPERATE,
    };

    /**
     * Ship type for each waters page, indexed by the same page number as WATERS; both need one
     * element per key in ENTRIES[3], since spec() indexes them with it.
     */
    private static final ShipType[] WATER_SHIPS = {
            ShipType.BRIG, ShipType.SLOOP, ShipType.MERCHANT, ShipType.LONGSHIP,
            ShipType.BRIG, ShipType.GALLEON, ShipType.GALLEON,
    };

    /** The mark kind highlighted on each loot page, in page order. */
    private static final int[] LOOT_KINDS = { 2, 0, 1, 3 };

    /**
     * Main text colour: paragraphs, pill labels, live arrows, fact values and the dialog title.
     */
    private static final int INK = 0xFF33261A;

    /**
     * Secondary text colour for subtitles, fact labels, cycler labels and the yard summary.
     */
    private static final int SOFT = 0xFF6A583F;

    /**
     * Colour of the page number at the foot of the page.
     */
    private static final int FAINT = 0xFF94815E;

    /**
     * Colour of the page title and of the open tab's label.
     */
    private static final int TITLE = 0xFF7A2410;

    /**
     * Translucent colour of the rule under each page heading.
     */
    private static final int RULE = 0x55402C14;

    /**
     * Light text for dark fills: the close button, tooltips, the current pill, hovered arrows and
     * the unlit view buttons.
     */
    private static final int LIGHT = 0xFFF6EBCD;

    /** The marker colour for each mark kind. */
    static final int[] MARK_COLOURS = { 0xFF4FB7E8, 0xFF74C44B, 0xFFF2C230, 0xFFE0564B };

    /* When set, the first ready or failed view is logged. */
    private static final boolean LOG = System.getProperty("bettershipwrecks.guide") != null;

    /**
     * Makes the log line print at most once per instance, on the first frame that is ready or
     * failed.
     */
    private boolean logged;

    /* The largest book size in screen pixels, overridable by system properties. */
    private static final int MAX_W = Integer.getInteger(K + "width", 520);

    /**
     * Defaults to 300; layout() still clamps the book height to at least 190 and to the screen
     * height less 30.
     */
    private static final int MAX_H = Integer.getInteger(K + "height", 300);

    /**
     * Default pitch in radians, restored on reset and on every page change. The worker also fits
     * the ship at this fixed pitch, so the reader's tilt does not change the scale.
     */
    private static final double PITCH = 0.38;

    /**
     * Default yaw in radians. Only the reset button and construction use it; changed() leaves the
     * yaw alone, so the spin carries across pages.
     */
    private static final double YAW = -0.70;

    /**
     * All drawing, text measuring, sounds, translations, links and closing the guide go through
     * the host.
     */
    private final GuideHost host;

    /**
     * Built from the host; its found and asked counters appear in the log line.
     */
    private final Textures textures;

    /**
     * Used by the worker thread for Scene.build and remesh; nothing on the UI thread calls into
     * it.
     */
    private final Mesher mesher;

    /* Screen size and book geometry in screen pixels, set by {@link #layout}. */
    private int width;

    /**
     * width and height are compared with the new screen size in layout() to detect a resize. The
     * dialog dimming and the tooltip clamp also use them.
     */
    private int height;

    /* Framebuffer pixels per screen pixel: the GUI scale, rounded to 1 to 4. */
    private int ps = 1;

    /**
     * Book left edge in screen pixels, centred on the screen and then moved 8 to the left.
     */
    private int bx;

    /**
     * Book top edge, centred, moved 8 down, plus the sliding offset rise.
     */
    private int by;

    /**
     * Book width, clamped to 300 and up to the screen width less 46 and MAX_W.
     */
    private int bw;

    /**
     * Book height, clamped to 190 and up to the screen height less 30 and MAX_H.
     */
    private int bh;

    /**
     * Screen x of the fold between the text page on the left and the view on the right.
     */
    private int spine;

    /**
     * Left edge of the ship view, 11 pixels right of the spine.
     */
    private int vx;

    /**
     * Top of the ship view, 12 pixels below the book's top.
     */
    private int vy;

    /**
     * View width, ending 11 pixels before the book's right edge.
     */
    private int vw;

    /**
     * View height, the book height less 12 at the top and 12 at the bottom.
     */
    private int vh;

    /** Vertical offset of the opening slide, easing down to 0. */
    private int rise;

    /* --------------------------------------------------------------- state the book remembers */

    private int chapter;

    /**
     * The page last open in each chapter, so returning to a chapter by tab or key shows the page
     * left there.
     */
    private final int[] entry = new int[CHAPTERS.length];

    /**
     * The ships chapter starts with the ship afloat, which spec() expresses as a null wreck; the
     * view's toggle button flips it.
     */
    private boolean shipsAfloat = true;

    /**
     * The waters chapter starts with an upright wreck instead; the same toggle flips it on those
     * pages.
     */
    private boolean watersAfloat;

    /**
     * Toggled by the view's chests button; on chapters 0 to 3 it turns on marker kinds 0, 1 and 2.
     */
    private boolean showChests;

    /**
     * ShipType ordinal used on every wrecks page; cycler pick 0 steps it, wrapping modulo 5.
     */
    private int wreckShip = 1;

    /**
     * ShipType ordinal for the yard page, stepped modulo 5 by cycler pick 1 or set by Random.
     */
    private int yardShip = 3;

    /**
     * Style ordinal for the yard page, stepped modulo the number of styles.
     */
    private int yardStyle = 5;

    /**
     * Index 0 to 5 into the wrecks chapter's page keys; 5 is the beached form, shown as a listing
     * wreck on the beach.
     */
    private int yardWreck = 2;

    /**
     * Passed unchanged into the yard spec, with no seed() search; Roll and Random replace it with
     * a Noise.mix value.
     */
    private long yardSeed = 20261013L;

    /**
     * True while the link confirmation dialog is up. hit() then reports no hover, mouseDown only
     * records a click, and scroll and key do nothing else.
     */
    private boolean asking;

    /** Set during a frame when some page content did not fit. */
    public boolean overflowed;

    /**
     * Grows without bound from drags and idle spin; only the reset button restores it.
     */
    private double yaw = GuideUi.YAW;

    /**
     * Kept between -0.35 and 1.45 radians when dragged.
     */
    private double pitch = GuideUi.PITCH;

    /**
     * Multiplier on the worker's fitted scale, kept between 0.5 and 8 by scroll().
     */
    private double zoom = 1;

    /* The pan of the view in screen pixels. */
    private float panX;

    /**
     * panX and panY are in screen pixels; view() multiplies them by ps before posting them to the
     * worker.
     */
    private float panY;

    /** 1 is the whole ship; smaller values cut it down from the top. */
    private float slice = 1;

    /** When the reader last touched the ship: idle rotation resumes 2.5 seconds after. */
    private long touched;

    /* ----------------------------------------------------------------------- interaction */

    private int mx;

    /**
     * mx and my are the cursor position used by every hover test in the frame.
     */
    private int my;

    /**
     * Set by a left press outside the view; the drawing methods test it while they draw, and
     * frame() clears it at the end, so each press acts once.
     */
    private boolean click;

    /** A drag that began on the ship with the left button: rotates. */
    private boolean dragView;

    /** A drag that began on it with another button: pans. */
    private boolean dragPan;

    /**
     * Set by a left press on the slice rail; while set, drag() moves the cut to the cursor each
     * frame.
     */
    private boolean dragSlice;

    /**
     * lastX and lastY hold the cursor of the previous frame; drag() takes its deltas from them and
     * rewrites them every frame.
     */
    private int lastX;

    private int lastY;

    /** Where the view's buttons stop, so a drag is not started under them. */
    private int viewButtonsW;

    /**
     * nanoTime of the first frame; zero means no frame has run yet.
     */
    private long openedAt;

    /**
     * nanoTime of the previous frame, used for dt; zero on the first frame.
     */
    private long lastFrame;

    /** Seconds the book has been open, for the couple of things that move on their own clock. */
    private float time;

    /**
     * Tooltip text for this frame. Several parts may set it; the last one wins, and frame() draws
     * it after everything else.
     */
    private String tip;

    /* ----------------------------------------------------------------------------- the chrome */

    /** The book background, repainted when the layout changes. */
    private Paint base;

    /**
     * The base background with the tabs and the view frame painted over it; rebuilt whenever
     * chromeKey changes.
     */
    private Paint chrome;

    /**
     * Incremented on each rebuild and passed with the chrome pixels to drawImage, so the value
     * changes exactly when the pixels do.
     */
    private int chromeVersion;

    /**
     * The chapter and backdrop the chrome was painted for, as "chapter:backdrop". It is emptied
     * when the base is repainted, forcing a chrome rebuild.
     */
    private String chromeKey = "";

    /* -------------------------------------------------------------------- the worker's mailbox */

    /** Wrapped lines, keyed by width and text. */
    private final Map<String, List<String>> wraps = new HashMap<>();

    /**
     * Guards the want and front fields and the failed flag's readers. The worker waits on it, and
     * notifyAll wakes it when a request is posted or the guide closes.
     */
    private final Object lock = new Object();

    /**
     * The render thread, replaced by work() whenever the previous one has ended.
     */
    private Thread worker;

    /** Set when the guide closes; stops the worker. */
    private volatile boolean closed;

    /**
     * nanoTime of the latest frame. The worker reads it outside the lock and ends after three
     * seconds without a frame, which is why it is volatile.
     */
    private volatile long seen;

    /**
     * The spec the UI thread wants rendered; the worker copies every want field in one
     * synchronized block.
     */
    private Scene.Spec wantSpec;

    /**
     * wantW and wantH are in framebuffer pixels: the view size times ps.
     */
    private int wantW;

    private int wantH;

    private double wantYaw;

    private double wantPitch;

    private double wantZoom;

    /**
     * wantPanX and wantPanY are the pan scaled to framebuffer pixels.
     */
    private float wantPanX;

    private float wantPanY;

    private float wantSlice;

    /**
     * Bit mask from marks(), one bit per MARK_COLOURS index.
     */
    private int wantMarks;

    /**
     * The book's clock; it is part of the worker's redraw key only when some marker is on, so
     * pulsing markers redraw over time.
     */
    private float wantTime;

    /**
     * The latest finished image. After each swap, the worker takes the previous buffer back as its
     * next drawing target when the size matches.
     */
    private int[] front = new int[0];

    private int frontW;

    private int frontH;

    /**
     * Incremented on each swap and passed to drawImage with slot 1.
     */
    private int frontVersion;

    /**
     * The scene behind the front image. Its spec is compared with the current page's spec to tell
     * whether the image is stale, and page() reads its counts for facts.
     */
    private Scene frontScene;

    /**
     * Triples of x, y in framebuffer pixels and marker kind, for each marker drawn in the front
     * image.
     */
    private float[] frontMarks = new float[0];

    /**
     * Set when building or drawing a scene threw, and cleared by the next successful render.
     */
    private boolean failed;

    /**
     * Only wires up the helpers; nothing is drawn and no thread starts until the first frame().
     */
    public GuideUi(GuideHost host) {
        this.host = host;
        this.textures = new Textures(host);
        this.mesher = new Mesher(this.textures);
    }

    /* ------------------------------------------------------------------------------------ the frame */

    public void frame(int sw, int sh, double guiScale, int x, int y) {
        // One clock reading serves dt, seen, openedAt and time for the whole frame.
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so a stalled frame does not make the idle spin jump; it is 0 on
        // the first frame.
        float dt = this.lastFrame == 0L ? 0F : Math.min(0.1F, (now - this.lastFrame) / 1.0E9F);
        this.lastFrame = now;
        /* Keeps the worker alive while frames keep coming. */
        this.seen = now;
        // On the first frame, touched is moved ten seconds into the past, so the idle spin runs at
        // once instead of after 2.5 s.
        if (this.openedAt == 0L) {
            this.openedAt = now;
            this.touched = now - 10_000_000_000L;
        }
        // Seconds since opening; it drives the slide-in, the hint fade, the tab shine, the specks
        // and the loading dots.
        this.time = (now - this.openedAt) / 1.0E9F;

        // Layout must run before dragging and drawing, because the hit tests and the slice mapping
        // read the geometry it sets.
        this.layout(sw, sh, guiScale);
        this.drag(x, y, dt);

        /* A pending click keeps the position it was made at. */
        if (!this.click) {
            this.mx = x;
            this.my = y;
        }
        // The tooltip and the overflow flag are rebuilt from scratch by this frame's drawing.
        this.tip = null;
        this.overflowed = false;

        // work() makes sure the worker is running before view() posts this frame's request. The
        // calls after it draw back to front: book image, view, tabs, page, side tab.
        this.work();
        this.book();
        this.view();
        this.tabs();
        this.page();
        this.discord();

        // The dialog covers everything, so no tooltip is drawn while it is open.
        if (this.tip != null && !this.asking) this.tooltip(this.tip);
        if (this.asking) this.linkDialog();

        /* A click lasts one frame. */
        this.click = false;
    }

    /**
     * Always returns true, so every press is treated as handled by the guide.
     */
    public boolean mouseDown(double mouseX, double mouseY, int button) {
        this.mx = (int) mouseX;
        this.my = (int) mouseY;
        // With the dialog open, a press only records a left click for linkDialog() to act on in
        // the next frame.
        if (this.asking) {
            this.click = button == 0;
            return true;
        }
        // The rail lies inside the view rectangle, so it is tested first; otherwise a press on it
        // would start a rotation.
        if (button == 0 && this.onSlicer(this.mx, this.my)) {
            this.dragSlice = true;
            this.slice(this.my);
            return true;
        }
        // A press in the view, but not on its button row, starts a drag: the left button rotates
        // and any other button pans. touched is refreshed, which stops the idle spin.
        if (this.inView(this.mx, this.my) && !this.onViewButtons(this.mx, this.my)) {
            this.dragView = button == 0;
            this.dragPan = button != 0;
            this.lastX = this.mx;
            this.lastY = this.my;
            this.touched = System.nanoTime();
            return true;
        }
        // Anything else becomes a one-frame click, read by the tabs, pills, arrows and buttons.
        if (button == 0) this.click = true;
        return true;
    }

    /**
     * Ends every kind of drag, whatever the button.
     */
    public void mouseUp(int button) {
        this.dragView = false;
        this.dragPan = false;
        this.dragSlice = false;
    }

    /**
     * Over the view, each notch multiplies zoom by 1.18 to the power of the amount: at zoom 1, an
     * amount of 2 gives about 1.39, clamped to 0.5..8. Elsewhere, scrolling down turns forward and
     * scrolling up turns back.
     */
    public boolean scroll(double amount) {
        if (this.asking || amount == 0.0) return true;
        if (this.inView(this.mx, this.my)) {
            this.zoom = Math.max(0.5, Math.min(8.0, this.zoom * Math.pow(1.18, amount)));
            this.touched = System.nanoTime();
        } else if (amount < 0) {
            this.turn(1);
        } else {
            this.turn(-1);
        }
        return true;
    }

    public boolean key(int code) {
        // Returns false for keys it does not use, and for all keys while the dialog is up, so the
        // host may handle them.
        if (this.asking) return false;
        // Left and right turn pages. Up and down switch chapters and wrap around at either end.
        if (code == GuideHost.KEY_RIGHT) this.turn(1);
        else if (code == GuideHost.KEY_LEFT) this.turn(-1);
        else if (code == GuideHost.KEY_DOWN) this.open((this.chapter + 1) % CHAPTERS.length);
        else if (code == GuideHost.KEY_UP) this.open((this.chapter + CHAPTERS.length - 1) % CHAPTERS.length);
        else return false;
        // Only the four arrow keys reach here.
        return true;
    }

    /** Whether the view shows the ship of the current page. */
    public boolean ready() {
        // Reads frontScene under the lock because the worker replaces it.
        synchronized (this.lock) {
            return this.frontScene != null && this.frontScene.spec.equals(this.spec());
        }
    }

    /** The current page's key, {@code chapter.entry}. */
    public String where() {
        // For example, chapter 1 with entry 2 gives "ships.merchant".
        return CHAPTERS[this.chapter] + '.' + ENTRIES[this.chapter][this.entry[this.chapter]];
    }

    /**
     * The flag is set before notifyAll, so a worker waiting on the lock sees it when it wakes and
     * leaves its loop.
     */
    public void closed() {
        this.closed = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /* ----------------------------------------------------------------- navigation and what follows */

    private void open(int next) {
        // Only a real chapter change resets the view and plays the sound; the new chapter opens on
        // its remembered entry.
        if (next != this.chapter) {
            this.chapter = next;
            this.changed();
        }
    }

    /**
     * From the last log page (entry 3), dir 1 moves to the ships chapter at entry 0. At the very
     * first or last page of the book it returns without a sound.
     */
    private void turn(int dir) {
        int e = this.entry[this.chapter] + dir;
        /* Past the end of a chapter the pages carry into the next chapter. */
        if (e >= ENTRIES[this.chapter].length) {
            if (this.chapter == CHAPTERS.length - 1) return;
            this.chapter++;
            this.entry[this.chapter] = 0;
        } else if (e < 0) {
            if (this.chapter == 0) return;
            this.chapter--;
            this.entry[this.chapter] = ENTRIES[this.chapter].length - 1;
        } else {
            this.entry[this.chapter] = e;
        }
        this.changed();
    }

    /** Resets the view for a new page and plays the page sound. */
    private void changed() {
        // yaw is kept, so the ship's heading carries over to the next page.
        this.zoom = 1;
        this.panX = this.panY = 0F;
        this.slice = 1F;
        this.pitch = GuideUi.PITCH;
        this.host.playSound(GuideHost.SOUND_PAGE);
    }

    /**
     * A 1-based number across the whole book; for example, wrecks entry 2 is 3 + 4 + 5 = 12.
     */
    private int pageNumber() {
        int n = this.entry[this.chapter] + 1;
        for (int c = 0; c < this.chapter; c++) n += ENTRIES[c].length;
        return n;
    }

    /**
     * Sums the entries of all chapters: 4 + 5 + 6 + 7 + 4 + 1 = 27 pages.
     */
    private static int pageCount() {
        int n = 0;
        for (String[] chapter : ENTRIES) n += chapter.length;
        return n;
    }

    /* ------------------------------------------------------------------------- what is on the page */

    /** The ship shown for the current page. */
    private Scene.Spec spec() {
        // The spec is rebuilt on every call. Staleness checks compare it by equals with the
        // rendered scene's spec, so equal inputs must keep giving equal specs.
        int e = this.entry[this.chapter];
        return switch (this.chapter) {
            case 0 -> switch (e) {
                // Each log page has a fixed ship, style, wreck and seed search start.
                case 0 -> new Scene.Spec(ShipType.GALLEON, Style.TEMPERATE, Wreck.BROKEN, false,
                        seed(4101L, false));
                case 1 -> new Scene.Spec(ShipType.BRIG, Style.WARM, Wreck.LISTING, true,
                        seed(4102L, false));
                case 2 -> new Scene.Spec(ShipType.MERCHANT, Style.COLD, Wreck.LISTING, false,
                        seed(4103L, false));
                default -> new Scene.Spec(ShipType.LONGSHIP, Style.FROZEN, Wreck.UPRIGHT, false,
                        seed(4104L, false));
            };
            // The page index is used as a ShipType ordinal, so the ships chapter's keys must
            // follow ShipType order. Each page searches its own 64-seed window from 5200 + e * 64.
            case 1 -> new Scene.Spec(ShipType.values()[e], Style.TEMPERATE,
                    this.shipsAfloat ? null : Wreck.UPRIGHT, false, seed(5200 + e * 64, false));
            // The seed depends only on wreckShip, so every wreck page shows the same ship rolled
            // the same way, in a different state. Pages 0 to 4 use the page index as a Wreck
            // ordinal.
            case 2 -> {
                ShipType ship = ShipType.values()[this.wreckShip];
                /* The beached page shows a listing ship on the beach. */
                yield e == 5
                        ? new Scene.Spec(ship, Style.TEMPERATE, Wreck.LISTING, true, seed(5300 + this.wreckShip * 64, false))
                        : new Scene.Spec(ship, Style.TEMPERATE, Wreck.values()[e], false, seed(5300 + this.wreckShip * 64, false));
            }
            // Only the last waters page, e == 6, asks seed() for a rare-look seed; the others ask
            // for a seed without it.
            case 3 -> new Scene.Spec(WATER_SHIPS[e], WATERS[e],
                    this.watersAfloat ? null : Wreck.UPRIGHT, false, seed(5400 + e * 64, e == 6));
            // The crew page shows a listing galleon; the other loot pages share the upright
            // merchant.
            case 4 -> e == 3
                    ? new Scene.Spec(ShipType.GALLEON, Style.TEMPERATE, Wreck.LISTING, false, seed(5502L, false))
                    : new Scene.Spec(ShipType.MERCHANT, Style.TEMPERATE, Wreck.UPRIGHT, false, seed(5501L, false));
            // The yard takes its seed as is, with no seed() filtering, so Roll can land on any
            // look.
            default -> {
                boolean beached = this.yardWreck == 5;
                yield new Scene.Spec(ShipType.values()[this.yardShip], Style.values()[this.yardStyle],
                        beached ? Wreck.LISTING : Wreck.values()[this.yardWreck], beached, this.yardSeed);
            }
        };
    }

    /**
     * The first of the 64 seeds from {@code from} that passes the noise check and has the rare look
     * exactly when {@code wantRare} asks for it; {@code from} itself if none does.
     */
    private static long seed(long from, boolean wantRare) {
        // The rare-look chance as a count per thousand, compared with a mix value modulo 1000.
        long rare = Math.round(Settings.rareLooks * 1000.0);
        for (long s = from; s < from + 64; s++) {
            // rareLook can only be true when hit is true. With Settings.rareLooks at 0.05, rare is
            // 50, and a seed hits when its mix falls below 50 of 1000.
            boolean rareLook = Math.floorMod(Noise.mix(s + 991L), 1000L) < rare
                    && Math.floorMod(Noise.mix(s + 1993L), 2L) == 0L;
            // A second filter: the seed's Noise.rand value must reach 0.36.
            boolean big = Noise.rand(s, 900, 7, 3, 12345) >= 0.36;
            // hit repeats the first half of the rareLook test; a normal page rejects any hit seed,
            // whether or not it also passes the parity test.
            boolean hit = Math.floorMod(Noise.mix(s + 991L), 1000L) < rare;
            // A normal page takes the first qualifying seed without the rare look. A page with
            // wantRare set needs the rare look.
            if (big && (wantRare ? rareLook : !hit)) return s;
        }
        // If none of the 64 seeds qualifies, the start value is used anyway, so the page still
        // shows a ship.
        return from;
    }

    /** The markers this page wants, as one bit per {@code MARK_COLOURS} index. */
    private int marks() {
        // A loot page lights one kind; for example, entry 0 maps through LOOT_KINDS to kind 2,
        // giving the mask 0b100.
        if (this.chapter == 4) return 1 << GuideUi.LOOT_KINDS[this.entry[4]];
        // The yard page shows all four kinds.
        if (this.chapter == 5) return 0b1111;
        // Other chapters show kinds 0 to 2 only when chests are toggled on; kind 3 never appears
        // there.
        return this.showChests ? 0b0111 : 0;
    }

    private int backdrop(Scene.Spec spec) {
        // An afloat ship (null wreck) gets the chart backdrop 1, a beached ship the sky 2, and any
        // other wreck the sunken water 0.
        if (spec.wreck == null) return 1;
        return spec.beached ? 2 : 0;
    }

    /* ---------------------------------------------------------------------------------- geometry */

    private void layout(int sw, int sh, double gs) {
        /* A whole-number pixel scale, 1 to 4. */
        int ps = Math.max(1, Math.min(4, (int) Math.round(gs)));
        // For example, a screen 427 wide gives min(381, 520) = 381. The 300 floor holds even when
        // the screen is narrower than that.
        int bw = Math.max(300, Math.min(sw - 46, GuideUi.MAX_W));
        int bh = Math.max(190, Math.min(sh - 30, GuideUi.MAX_H));

        // A new screen size or pixel scale invalidates the painted background and the cached line
        // wraps, which depend on both.
        if (sw != this.width || sh != this.height || ps != this.ps) {
            this.base = null;
            this.wraps.clear();
        }
        this.width = sw;
        this.height = sh;
        this.ps = ps;
        this.bw = bw;
        this.bh = bh;

        /* The book slides into place over the first 0.28 seconds. */
        float t = Math.min(1F, this.time / 0.28F);
        // rise eases quadratically from 12 to 0; at 0.14 s, t is 0.5 and rise is round(0.25 * 12)
        // = 3.
        this.rise = Math.round((1 - t) * (1 - t) * 12);
        // Centred, then offset 8 left and 8 down.
        this.bx = (sw - bw) / 2 - 8;
        this.by = (sh - bh) / 2 + 8 + this.rise;

        /* On wide books the spine sits left of centre, giving the view more room. */
        this.spine = this.bx + Math.round(bw * (bw < 440 ? 0.50F : 0.46F));
        // The view fills the right page, inset 11 pixels from the spine and from the book's right
        // edge, and 12 at the top and bottom.
        this.vx = this.spine + 11;
        this.vy = this.by + 12;
        this.vw = (this.bx + bw - 11) - this.vx;
        this.vh = bh - 24;
    }

    /** A hover test that is off while the link dialog is open. */
    private boolean hit(int x, int y, int w, int h) {
        // Every button and tab hovers through this test, so the dialog disables them all at once.
        return !this.asking && this.over(x, y, w, h);
    }

    /**
     * A half-open rectangle test on the stored cursor, not on any passed coordinates.
     */
    private boolean over(int x, int y, int w, int h) {
        return this.mx >= x && this.mx < x + w && this.my >= y && this.my < y + h;
    }

    /**
     * Tests the given point, which mouseDown and scroll pass in before any frame has updated mx
     * and my.
     */
    private boolean inView(int x, int y) {
        return x >= this.vx && x < this.vx + this.vw && y >= this.vy && y < this.vy + this.vh;
    }

    /** The hit area of the slice rail. */
    private boolean onSlicer(int x, int y) {
        // A strip 14 pixels wide at the view's right edge, inset 4 pixels at the top and bottom.
        return x >= this.vx + this.vw - 15 && x < this.vx + this.vw - 1
                && y >= this.vy + 4 && y < this.vy + this.vh - 4;
    }

    private boolean onViewButtons(int x, int y) {
        // viewButtonsW comes from the previous frame's view(), so a press in the button row is
        // kept out of drag handling.
        return y >= this.vy + this.vh - 16 && x < this.vx + 4 + this.viewButtonsW;
    }

    /**
     * Maps the cursor linearly to 0 at the rail's bottom and 1 at its top, clamped. With vy 0 and
     * vh 200, top is 12, bottom is 188, and y = 100 gives 88 / 176 = 0.5.
     */
    private void slice(int y) {
        int top = this.vy + 12;
        int bottom = this.vy + this.vh - 12;
        this.slice = Math.max(0F, Math.min(1F, (float) (bottom - y) / (bottom - top)));
    }

    private void drag(int x, int y, float dt) {
        if (this.dragView) {
            // 0.013 radians per pixel, so a 100-pixel drag turns the ship about 1.3 radians.
            this.yaw += (x - this.lastX) * 0.013;
            this.pitch = Math.max(-0.35, Math.min(1.45, this.pitch + (y - this.lastY) * 0.009));
            this.touched = System.nanoTime();
        } else if (this.dragPan) {
            // The pan is stored in screen pixels and scaled to framebuffer pixels only in view().
            this.panX += x - this.lastX;
            this.panY += y - this.lastY;
            this.touched = System.nanoTime();
        } else if (this.dragSlice) {
            // The slice follows the cursor every frame, even outside the rail.
            this.slice(y);
        } else if (System.nanoTime() - this.touched > 2_500_000_000L && !this.asking) {
            /* Idle rotation once the ship has been left alone for 2.5 seconds. */
            this.yaw += dt * 0.32;
        }
        // Updated every frame, so the first drag frame measures from the position recorded in
        // mouseDown.
        this.lastX = x;
        this.lastY = y;
    }

    /* -------------------------------------------------------------------------------- the book */

    /**
     * Draws the book as one image: the cached background plus the tabs and the view frame, which
     * are repainted when the chapter or the view's backdrop changes.
     */
    private void book() {
        // The image starts 12 pixels left of the book and 20 above it, leaving room for the tabs
        // and the shadows.
        int ox = this.bx - 12;
        int oy = this.by - 20;
        // The extra 34 on the right and 14 at the bottom hold the side tab and the drop shadow.
        int w = this.bw + 12 + 34;
        int h = this.bh + 20 + 14;
        // The base is painted only after layout() drops it; clearing chromeKey forces the chrome
        // to be repainted over the new base.
        if (this.base == null) {
            this.base = this.paintBase(w, h);
            this.chromeKey = "";
        }

        Scene.Spec spec = this.spec();
        // The chrome depends only on the open tab and the backdrop, so changing the page within a
        // chapter with the same backdrop reuses it.
        String key = this.chapter + ":" + this.backdrop(spec);
        if (!key.equals(this.chromeKey)) {
            this.chromeKey = key;
            Paint c = new Paint(w, h, this.ps);
            // The base pixels are copied into a fresh Paint, so the cached base stays free of tabs
            // and frames.
            System.arraycopy(this.base.px, 0, c.px, 0, c.px.length);
            this.paintTabs(c, 12, 20);
            this.paintView(c, this.vx - ox, this.vy - oy, this.backdrop(spec));
            this.chrome = c;
            this.chromeVersion++;
        }
        // Image slot 0 holds the book; view() uses slot 1 for the ship.
        this.host.drawImage(0, this.chrome.px, this.chrome.w, this.chrome.h, this.chromeVersion, ox, oy, w, h);
    }

    /** The cover, the pages, the spine and the side tab. */
    private Paint paintBase(int w, int h) {
        // Coordinates here are local to the image, with the book's top-left at (12, 20).
        Paint c = new Paint(w, h, this.ps);
        int ox = 12;
        int oy = 20;
        int bw = this.bw;
        int bh = this.bh;
        // The spine in image coordinates.
        int spine = this.spine - this.bx + ox;

        /* Drop shadows of the book and the side tab. */
        c.shadow(ox - 4, oy - 2, ox + bw + 4, oy + bh + 6, 9, 150);
        // The side tab hangs at the book's right edge, 76 above its bottom. discord() tests a
        // matching screen rectangle at bx + bw + 6 and by + bh - 76.
        int rx = ox + bw + 2;
        int ry = oy + bh - 76;
        c.shadow(rx - 6, ry + 1, rx + 25, ry + 40, 4, 90);

        /* The side tab with the Discord badge. */
        c.round(rx - 6, ry, rx + 25, ry + 34, 1.5F, 0xFF6C79F7, 0xFF4E5BD0);
        /* Its pointed bottom, one half-pixel row at a time. */
        for (int row = 0; row < 20; row++) {
            // Each half-pixel row leaves a gap around rx + 14.5 that widens by one pixel per row,
            // from none at the top to 19 pixels at the last row, while the colour shades down.
            float m = 0.5F * row;
            float dy = ry + 34 + row * 0.5F;
            int col = Paint.mix(0xFF4E5BD0, 0xFF4450BC, row / 20F);
            c.rect(rx - 6, dy, rx + 14.5F - m, dy + 0.5F, col);
            c.rect(rx + 14.5F + m, dy, rx + 25, dy + 0.5F, col);
        }
        c.rect(rx - 6, ry, rx + 25, ry + 1, 0x50FFFFFF);
        c.rect(rx + 25 - 1.5F, ry + 1, rx + 25, ry + 34, 0x28000000);
        // '#' cells are painted and '.' cells are left clear.
        String[] wheel = {
                "..##.......##..",
                ".#############.",
                ".#############.",
                "###############",
                "####..###..####",
                "###....#....###",
                "###....#....###",
                "####..###..####",
                "###############",
                ".###.#####.###.",
                "..##.......##..",
        };
        // The same sprite is drawn twice: first offset by half a pixel in a translucent dark
        // colour as a shadow, then in white.
        c.sprite(rx + 7.5F, ry + 12.5F, 1F, wheel, "#", new int[]{ 0x55202A80 });
        c.sprite(rx + 7F, ry + 12F, 1F, wheel, "#", new int[]{ 0xFFFFFFFF });

        /* The cover and its stitched edge. */
        c.round(ox - 6, oy - 5, ox + bw + 6, oy + bh + 6, 5, 0xFF6A3F1E, 0xFF3B2110);
        c.round(ox - 4.5F, oy - 3.5F, ox + bw + 4.5F, oy + bh + 4.5F, 4, 0xFF4E2D15, 0xFF4A2A13);
        // One stitch every 6 pixels along the top and bottom edges, (bw + 4) / 6 of each.
        for (int i = 0; i < (bw + 4) / 6; i++) {
            c.rect(ox - 2 + i * 6, oy - 3, ox + 1 + i * 6, oy - 2.4F, 0x66E0B878);
            c.rect(ox - 2 + i * 6, oy + bh + 2.4F, ox + 1 + i * 6, oy + bh + 3, 0x66E0B878);
        }
        c.rect(ox - 1, oy + 1, ox + bw + 1, oy + bh + 2, 0xFFCDBB8C);
        c.rect(ox - 1, oy + bh, ox + bw + 1, oy + bh + 1, 0xFFA8956A);

        /* Both pages. */
        c.parchment(ox, oy, spine, oy + bh, 0x4D);
        c.parchment(spine, oy, ox + bw, oy + bh, 0xBF);

        /* Shading into the spine from both sides. */
        for (int i = 0; i < 14; i++) {
            int a = (14 - i) * (14 - i) / 3;
            c.rect(spine - i - 1, oy, spine - i, oy + bh, a << 24);
            c.rect(spine + i, oy, spine + i + 1, oy + bh, a << 24);
        }
        c.rect(spine - 0.5F, oy, spine + 0.5F, oy + bh, 0x70301C0C);

        /* A faint compass rose in the corner of the left page. */
        float cx = ox + 34;
        float cy = oy + bh - 38;
        c.ring(cx, cy, 22F, 21F, 0x16402C14);
        c.ring(cx, cy, 15F, 14.4F, 0x12402C14);
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0;
            float len = i % 2 == 0 ? 26F : 16F;
            c.line(cx, cy, cx + (float) Math.cos(a) * len, cy + (float) Math.sin(a) * len, 0.6F, 0x14402C14);
        }
        return c;
    }

    /**
     * Six tabs with 3-pixel gaps, capped at 78: bw 520 gives (520 - 30 - 15) / 6 = 79, capped to
     * 78; bw 300 gives 42.
     */
    private int tabWidth() {
        return Math.min(78, (this.bw - 30 - (CHAPTERS.length - 1) * 3) / CHAPTERS.length);
    }

    /**
     * Screen x of tab c; paintTabs uses the same spacing in image coordinates.
     */
    private int tabX(int c) {
        return this.bx + 14 + c * (this.tabWidth() + 3);
    }

    private void paintTabs(Paint c, int ox, int oy) {
        int tw = this.tabWidth();
        for (int i = 0; i < CHAPTERS.length; i++) {
            // Must match tabX(), since tabs() hit-tests on screen what is painted here.
            int tx = ox + 14 + i * (tw + 3);
            if (i == this.chapter) {
                /* The open tab is taller and runs down into the page. */
                c.round(tx - 1, oy - 19, tx + tw + 1, oy + 4, 3, 0xFF5A3418, 0xFF5A3418);
                c.round(tx, oy - 18, tx + tw, oy + 4, 2.5F, 0xFFF1E3BC, 0xFFE9D9AE);
                c.rect(tx + 3, oy - 16, tx + tw - 3, oy - 15, 0xFF9C3A1C);
            } else {
                c.round(tx, oy - 16, tx + tw, oy - 4, 2.5F, 0xFFCDB988, 0xFFB29E70);
                c.rect(tx, oy - 7, tx + tw, oy - 4.5F, 0x30000000);
            }
        }
    }

    /**
     * The frame and backdrop become part of the chrome image, which is why the chrome key includes
     * the backdrop.
     */
    private void paintView(Paint c, int x, int y, int backdrop) {
        int vw = this.vw;
        int vh = this.vh;

        /* The frame around the view. */
        c.round(x - 4, y - 4, x + vw + 4, y + vh + 4, 4, 0xFF3A2412, 0xFF2A180A);
        c.round(x - 3, y - 3, x + vw + 3, y + vh + 3, 3.5F, 0xFFB98C3E, 0xFF7C5A22);
        c.round(x - 1.5F, y - 1.5F, x + vw + 1.5F, y + vh + 1.5F, 2.5F, 0xFF2A180A, 0xFF2A180A);

        if (backdrop == 0) {
            /* Sunken: deep water with slanting light shafts. */
            c.round(x, y, x + vw, y + vh, 2, 0xFF2F7896, 0xFF081C2C);
            for (int i = 0; i < 5; i++) {
                float fx = x + vw * (0.08F + i * 0.21F);
                for (int j = 0; j < 9; j++) {
                    float[] p = { fx + j * 1.4F, y + 1, fx + j * 1.4F - vh * 0.32F, y + vh * 0.80F };
                    // Shift binds more loosely than subtraction, so the alpha is (9 - j) << 24,
                    // fading from 9 to 1 across the shaft.
                    c.line(p[0], p[1], p[2], p[3], 1.2F, (9 - j << 24) | 0xCFF4FF);
                }
            }
        } else if (backdrop == 1) {
            /* Afloat: a gridded chart. */
            c.round(x, y, x + vw, y + vh, 2, 0xFFB7DCE8, 0xFF86BBD0);
            // Grid lines every 24 pixels, starting 18 in.
            for (int gx = 18; gx < vw; gx += 24) c.rect(x + gx, y + 1, x + gx + 0.5F, y + vh - 1, 0x2A2C5C78);
            for (int gy = 18; gy < vh; gy += 24) c.rect(x + 1, y + gy, x + vw - 1, y + gy + 0.5F, 0x2A2C5C78);
            /* A compass rose in the corner of the chart. */
            float roseX = x + vw - 30;
            float roseY = y + 30;
            c.ring(roseX, roseY, 18F, 17.3F, 0x402C5C78);
            c.ring(roseX, roseY, 11F, 10.5F, 0x302C5C78);
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0;
                float len = i % 2 == 0 ? 22F : 13F;
                c.line(roseX, roseY, roseX + (float) Math.cos(a) * len, roseY + (float) Math.sin(a) * len, 0.6F,
                        0x482C5C78);
            }
        } else {
            /* Beached: open sky. */
            c.round(x, y, x + vw, y + vh, 2, 0xFF7FC1E8, 0xFFE4F0E6);
        }

        /* Inner shadow along the edges of the view. */
        for (int i = 0; i < 6; i++) {
            // Six nested one-pixel frames with alpha from 54 at the edge to 9 inside.
            int a = (6 - i) * 9;
            c.rect(x + i, y + i, x + vw - i, y + i + 1, a << 24);
            c.rect(x + i, y + vh - i - 1, x + vw - i, y + vh - i, a << 24);
            c.rect(x + i, y + i + 1, x + i + 1, y + vh - i - 1, a << 24);
            c.rect(x + vw - i - 1, y + i + 1, x + vw - i, y + vh - i - 1, a << 24);
        }
    }

    private void tabs() {
        int tw = this.tabWidth();
        for (int i = 0; i < CHAPTERS.length; i++) {
            int tx = this.tabX(i);
            boolean open = i == this.chapter;
            boolean h = this.hit(tx, this.by - 17, tw, 14);

            String name = this.tr("tab." + CHAPTERS[i]);
            int nameW = this.host.textWidth(name);
            // The label shrinks to fit the tab less 5 pixels but never grows.
            float s = Math.min(1F, (tw - 5F) / nameW);
            // The open tab's label sits a pixel higher, and a shrunk label is moved down by up to
            // 4 pixels to stay centred.
            float labelY = (open ? this.by - 13 : this.by - 14) + (1F - s) * 4F;
            this.host.drawText(name, tx + (tw - nameW * s) / 2F, labelY, s, open ? TITLE : h ? 0xFF2A1808 : 0xFF4A3A22, false);
            if (h && !open) {
                this.host.fillRect(tx + 1, this.by - 16, tx + tw - 1, this.by - 5, 0x30FFFFFF);
                // A click on a closed tab opens that chapter; the open tab ignores clicks.
                if (this.click) this.open(i);
            }
        }

        /* The close button. */
        int cx = this.bx + this.bw + 6;
        int cy = this.by - 17;
        boolean h = this.hit(cx, cy, 12, 12);
        this.host.fillRect(cx, cy, cx + 12, cy + 12, h ? 0xFFB3402A : 0xCC3B2110);
        this.host.fillRect(cx + 1, cy + 1, cx + 11, cy + 11, h ? 0xFFD05A3C : 0xFF6A3F1E);
        this.host.drawText("x", cx + 3.5F, cy + 1.5F, 1F, LIGHT, false);
        if (h && this.click) {
            this.host.playSound(GuideHost.SOUND_CLICK);
            this.host.closeGuide();
        }
    }

    /* --------------------------------------------------------------------------------- the vessel */

    private void view() {
        Scene.Spec spec = this.spec();

        boolean stale;
        float[] marks;
        synchronized (this.lock) {
            // A request is posted every frame, even when nothing changed; the worker skips it if
            // its redraw key matches the last one drawn.
            this.wantSpec = spec;
            /* Framebuffer pixels. */
            this.wantW = this.vw * this.ps;
            this.wantH = this.vh * this.ps;
            this.wantYaw = this.yaw;
            this.wantPitch = this.pitch;
            this.wantZoom = this.zoom;
            this.wantPanX = this.panX * this.ps;
            this.wantPanY = this.panY * this.ps;
            this.wantSlice = this.slice;
            this.wantMarks = this.marks();
            this.wantTime = this.time;
            this.lock.notifyAll();
            // stale is true until the worker has finished a scene with this exact spec, so an
            // image of the previous page is never shown.
            stale = this.frontScene == null || !this.frontScene.spec.equals(spec);
            marks = this.frontMarks;

            /* The last rendered image, once it shows this page's ship. */
            if (this.frontW > 0 && !stale)
                this.host.drawImage(1, this.front, this.frontW, this.frontH, this.frontVersion,
                        this.vx, this.vy, this.vw, this.vh);
        }

        /* Rising specks over the sunken backdrop. */
        int backdrop = this.backdrop(spec);
        if (backdrop == 0) {
            for (int i = 0; i < 16; i++) {
                // Golden-ratio steps spread the 16 specks across the width without a random
                // source.
                float h = GuideUi.frac(i * 0.6180339F + 0.13F);
                float speed = 2.5F + (i % 5) * 1.4F;
                // Each speck rises at 2.5 to 8.1 pixels per second and wraps within vh - 8.
                float y = (this.time * speed + i * 41) % (this.vh - 8);
                int px = this.vx + 4 + (int) (h * (this.vw - 22) + Math.sin(this.time * 0.7F + i * 1.9F) * 3);
                int py = this.vy + this.vh - 5 - (int) y;
                // Alpha ramps in over the first 20 pixels of the rise and out over the last 20,
                // peaking at 70.
                int a = (int) (70 * Math.min(1F, y / 20F) * Math.min(1F, (this.vh - 8 - y) / 20F));
                this.host.fillRect(px, py, px + 1, py + 1, (a << 24) | 0xE6F6FF);
            }
        }

        if (GuideUi.LOG && (!stale || this.failed) && !this.logged) {
            this.logged = true;
            GuideUi.say((this.failed ? "FAILED" : "ready") + ": " + this.where()
                    + ", textures " + this.textures.found + '/' + this.textures.asked);
        }

        if (stale) {
            String msg = this.tr(this.failed ? "view.failed" : "view.charting");
            // While charting, one to three dots cycle three times a second; the failure message
            // has none.
            this.host.drawText(msg + (this.failed ? "" : "...".substring(0, 1 + (int) (this.time * 3) % 3)),
                    this.vx + (this.vw - this.host.textWidth(msg)) / 2F, this.vy + this.vh / 2F - 4, 1F, 0xFFF4F0E0, true);
        }

        /* The name of a marker under the cursor. */
        if (!stale && !this.dragView && this.inView(this.mx, this.my)) {
            // Marker positions are in framebuffer pixels, so they are divided by ps. A marker
            // within 5 pixels of the cursor sets the tip, and later markers override earlier ones.
            for (int i = 0; i + 2 < marks.length; i += 3) {
                float mx = this.vx + marks[i] / this.ps;
                float my = this.vy + marks[i + 1] / this.ps;
                if (Math.abs(this.mx - mx) <= 5 && Math.abs(this.my - my) <= 5)
                    this.tip = this.tr("mark." + (int) marks[i + 2]);
            }
        }

        /* The slice rail and its handle. */
        int sx = this.vx + this.vw - 9;
        int top = this.vy + 12;
        int bot = this.vy + this.vh - 12;
        // && binds tighter than ||: a slice drag lights the rail even while the dialog is open,
        // and plain hovering does not.
        boolean h = this.dragSlice || this.onSlicer(this.mx, this.my) && !this.asking;
        this.host.fillRect(sx - 1, top - 2, sx + 3, bot + 2, 0x70000000);
        this.host.fillRect(sx, top - 1, sx + 2, bot + 1, h ? 0xFFE8C46A : 0xB0D8C9A0);
        // The inverse of slice(): slice 1 puts the handle at the top, 0 at the bottom.
        int handleY = bot - Math.round(this.slice * (bot - top));
        this.host.fillRect(sx - 5, handleY - 3, sx + 7, handleY + 3, 0xFF2A180A);
        this.host.fillRect(sx - 4, handleY - 2, sx + 6, handleY + 2, h ? 0xFFF6D98A : 0xFFC9A04C);
        this.host.fillRect(sx - 4, handleY - 2, sx + 6, handleY - 1, 0x60FFFFFF);
        if (h && !this.dragSlice) this.tip = this.tr("view.slice");

        int bxp = this.vx + 4;
        int byp = this.vy + this.vh - 15;
        // Reset restores every view field and backdates touched, so the idle spin restarts at
        // once.
        if (this.viewButton(bxp, byp, this.tr("view.reset"), false)) {
            this.yaw = GuideUi.YAW;
            this.pitch = GuideUi.PITCH;
            this.zoom = 1;
            this.panX = this.panY = 0F;
            this.slice = 1F;
            this.touched = System.nanoTime() - 10_000_000_000L;
        }
        bxp += this.host.textWidth(this.tr("view.reset")) + 10;
        // Loot and yard pages have fixed markers from marks(), so the chests button is left off
        // there.
        if (this.chapter != 4 && this.chapter != 5) {
            String s = this.tr("view.chests");
            if (this.viewButton(bxp, byp, s, this.showChests)) this.showChests = !this.showChests;
            bxp += this.host.textWidth(s) + 10;
        }
        // The afloat and wrecked toggle exists only on the ships and waters chapters. Flipping it
        // also resets the slice.
        if (this.chapter == 1 || this.chapter == 3) {
            boolean afloat = this.chapter == 1 ? this.shipsAfloat : this.watersAfloat;
            String s = this.tr(afloat ? "view.afloat" : "view.wrecked");
            if (this.viewButton(bxp, byp, s, false)) {
                if (this.chapter == 1) this.shipsAfloat = !afloat;
                else this.watersAfloat = !afloat;
                this.slice = 1F;
            }
            if (this.hit(bxp, byp, this.host.textWidth(s) + 8, 12))
                this.tip = this.tr(afloat ? "view.afloat.tip" : "view.wrecked.tip");
            bxp += this.host.textWidth(s) + 10;
        }
        // Records where the button row ends, for mouseDown's next test.
        this.viewButtonsW = bxp - this.vx - 4;

        /* The usage hint, fading out between seven and eight seconds. */
        float fade = this.time < 7F ? 1F : Math.max(0F, 8F - this.time);
        if (fade > 0F && !stale) {
            String hint = this.tr("view.hint");
            int hw = this.host.textWidth(hint);
            // The hint is skipped when it does not fit in the view less 30 pixels.
            if (hw < this.vw - 30) {
                int a = (int) (fade * 255);
                int hx = this.vx + (this.vw - 10 - hw) / 2;
                this.host.fillRect(hx - 4, this.vy + 5, hx + hw + 4, this.vy + 17, (int) (fade * 0x78) << 24);
                // Very faint text is not drawn at all, so only its backing strip fades the last
                // few steps.
                if (a > 12) this.host.drawText(hint, hx, this.vy + 7, 1F, a << 24 | 0xF4F0E0, false);
            }
        }
    }

    /** A small button on the view; true when it was clicked this frame. */
    private boolean viewButton(int x, int y, String label, boolean lit) {
        // The button is the label width plus 8, and 12 pixels tall; hovered, lit and plain states
        // each have their own fill.
        int w = this.host.textWidth(label) + 8;
        boolean h = this.hit(x, y, w, 12);
        this.host.fillRect(x, y, x + w, y + 12, h ? 0xE0F6EBCD : lit ? 0xD0C9A04C : 0xA0100C08);
        this.host.fillRect(x, y + 11, x + w, y + 12, 0x50000000);
        this.host.drawText(label, x + 4, y + 2, 1F, h || lit ? 0xFF2A180A : LIGHT, false);
        if (h && this.click) {
            this.host.playSound(GuideHost.SOUND_CLICK);
            return true;
        }
        return false;
    }

    /* -------------------------------------------------------------------------------- the left page */

    private void page() {
        int e = this.entry[this.chapter];
        String key = CHAPTERS[this.chapter] + '.' + ENTRIES[this.chapter][e];
        // lx is the text's left edge, and ltmx the width from there to 11 pixels short of the
        // spine.
        int lx = this.bx + 13;
        int ltmx = this.spine - 11 - lx;
        int flow = this.by + 9;
        // Text stops 20 pixels above the book's bottom, leaving room for the arrows and page
        // number at bh - 16.
        int floor = this.by + this.bh - 20;

        // The pills come first, and everything below flows from the y they return.
        int y = this.pills(lx, flow, ltmx);

        this.host.drawText(this.tr(key + ".name"), lx, y, 1.5F, TITLE, false);
        y += 14;
        String sub = this.tr(key + ".sub");
        // The subtitle shrinks to fit the width; Math.max guards against a zero-width string.
        float s = Math.min(1F, ltmx / (float) Math.max(1, this.host.textWidth(sub)));
        this.host.drawText(sub, lx, y, s, SOFT, false);
        y += 11;
        /* The heading rule. */
        this.host.fillRect(lx, y, lx + ltmx, y + 1, RULE);
        this.host.fillRect(lx, y + 2, lx + ltmx * 2 / 5, y + 3, 0x33402C14);
        y += 6;

        Scene scene;
        // The front scene is used for facts only when it matches this page, so counts from another
        // ship are never shown.
        synchronized (this.lock) {
            scene = this.frontScene != null && this.frontScene.spec.equals(this.spec()) ? this.frontScene : null;
        }

        List<String[]> facts = new ArrayList<>();
        String text = this.tr(key + ".text");
        switch (this.chapter) {
            case 0 -> {
                // The settings page fills its five placeholders in order with the current
                // settings.
                if (e == 3) text = GuideUi.fill(text, GuideUi.pct(Settings.decay),
                        GuideUi.number(Settings.crew), GuideUi.pct(Settings.pirateChance),
                        GuideUi.pct(Settings.rareLooks), GuideUi.number(Settings.spilledCargo));
            }
            case 1 -> this.shipFacts(facts, scene, ShipType.values()[e]);
            case 2 -> {
                ShipType ship = ShipType.values()[this.wreckShip];
                // The wrecks chapter draws its ship picker before the text.
                y = this.cycler(lx, y, ltmx, "pick.ship", this.tr("ships." + ship.id() + ".name"), 0);
                // Weights in Wreck order, so the page index picks this page's share; the beached
                // page shows where it lies instead.
                int[] raw = { Settings.weightUpright, Settings.weightListing, Settings.weightBroken,
                        Settings.weightCapsized, Settings.weightUpsideDown };
                if (e < 5) facts.add(new String[]{ this.tr("fact.share.sunken"), GuideUi.share(raw, e) });
                else facts.add(new String[]{ this.tr("fact.where"), this.tr("fact.where.beach") });
            }
            case 3 -> {
                facts.add(new String[]{ this.tr("fact.waters"), this.tr(key + ".where") });
                if (e == 5) facts.add(new String[]{ this.tr("fact.chance"), GuideUi.pct(Settings.pirateChance) });
                else if (e == 6) facts.add(new String[]{ this.tr("fact.chance"), GuideUi.pct(Settings.rareLooks) });
            }
            case 4 -> {
                // The chest count of this page's marker kind, or the crew count on the crew page;
                // nothing until the scene is ready.
                if (scene != null)
                    facts.add(new String[]{ this.tr("fact.here"),
                            e == 3 ? GuideUi.fill(this.tr("fact.here.crew"), String.valueOf(scene.crew))
                                    : GuideUi.fill(this.tr("fact.here.chests"), String.valueOf(scene.kinds[GuideUi.LOOT_KINDS[e]])) });
            }
            // The yard draws its own text and controls, so the paragraph below is skipped for it.
            default -> y = this.yard(lx, y, ltmx, scene, facts);
        }

        // The ships chapter lays facts out in two columns; seven facts take (7 + 1) / 2 = 4 rows.
        boolean cols = this.chapter == 1;
        int factRows = cols ? (facts.size() + 1) / 2 : facts.size();
        if (this.chapter != 5) {
            // Room kept under the paragraph: 11 pixels per fact row plus 4, 17 for the waters
            // swatches and 13 for the invite line on the first page. The paragraph stops there.
            int reserve = factRows * 11 + (factRows > 0 ? 4 : 0);
            reserve += this.chapter == 3 ? 17 : 0;
            reserve += this.chapter == 0 && e == 0 ? 13 : 0;
            y = this.paragraph(text, lx, y, ltmx, INK, floor - reserve);
        }

        if (!facts.isEmpty()) {
            y += 4;
            int half = (ltmx - 8) / 2;
            for (int i = 0; i < facts.size(); i++) {
                String[] f = facts.get(i);
                // In two columns, even facts go on the left without advancing y and odd ones on
                // the right, advancing it. A final fact at an even index gets the full width:
                // seven facts pair as 0 and 1, 2 and 3, 4 and 5, then 6 alone.
                if (cols && (i % 2 != 0 || i != facts.size() - 1)) {
                    if (i % 2 == 0) this.fact(f[0], f[1], lx, y, half);
                    else y = this.fact(f[0], f[1], lx + half + 8, y, ltmx - half - 8);
                } else {
                    y = this.fact(f[0], f[1], lx, y, ltmx);
                }
            }
        }

        if (this.chapter == 3) y = this.swatches(scene, lx, y + 3, ltmx);
        if (this.chapter == 0 && e == 0) y = this.discordLine(lx, y + 3, ltmx);

        // Two pixels of slack before the page counts as overflowing.
        if (y > floor + 2) this.overflowed = true;

        /* Page arrows and the page number at the foot. */
        int bty = this.by + this.bh - 16;
        int pn = this.pageNumber();
        int pc = GuideUi.pageCount();
        // Each arrow is live only when a page exists on that side.
        if (this.arrow(lx, bty, "<", pn > 1)) this.turn(-1);
        if (this.arrow(lx + ltmx - 16, bty, ">", pn < pc)) this.turn(1);
        String num = pn + " / " + pc;
        this.host.drawText(num, lx + (ltmx - this.host.textWidth(num)) / 2F, bty + 2, 1F, FAINT, false);
    }

    private int pills(int x, int y, int tmx) {
        String[] es = ENTRIES[this.chapter];
        /* A chapter with one page gets no page pills. */
        if (es.length < 2) return y + 2;
        int px = x;

        for (int i = 0; i < es.length; i++) {
            String label = this.tr(CHAPTERS[this.chapter] + '.' + es[i] + ".short");
            int w = this.host.textWidth(label) + 7;
            // A pill that would pass the right edge starts a new row 12 pixels lower.
            if (px + w > x + tmx) {
                px = x;
                y += 12;
            }
            boolean cur = i == this.entry[this.chapter];
            boolean h = this.hit(px, y, w, 11);
            if (cur) {
                this.host.fillRect(px, y, px + w, y + 11, 0xFF5A3418);
            } else {
                this.host.fillRect(px, y, px + w, y + 11, h ? 0x60402C14 : 0x2A402C14);
                this.host.fillRect(px, y + 10, px + w, y + 11, 0x30402C14);
            }
            this.host.drawText(label, px + 3.5F, y + 1.5F, 1F, cur ? LIGHT : INK, false);
            // Clicking the current pill does nothing, so no sound plays and the view is not reset.
            if (h && this.click && !cur) {
                this.entry[this.chapter] = i;
                this.changed();
            }
            px += w + 2;
        }
        // Leaves a gap of 16 pixels below the last pill row.
        return y + 16;
    }

    private void shipFacts(List<String[]> facts, Scene scene, ShipType type) {
        String id = type.id();
        /* Shown while the ship is still being built. */
        String unknown = "...";
        facts.add(new String[]{ this.tr("fact.size"), scene == null
                ? unknown
                : GuideUi.fill(this.tr("fact.size.value"), String.valueOf(scene.length), String.valueOf(scene.beam)) });
        facts.add(new String[]{ this.tr("fact.masts"), this.tr("ships." + id + ".masts") });
        facts.add(new String[]{ this.tr("fact.guns"), scene == null ? unknown
                : scene.guns == 0 ? this.tr("fact.none") : String.valueOf(scene.guns) });
        facts.add(new String[]{ this.tr("fact.chests"), scene == null ? unknown : String.valueOf(scene.chests) });
        facts.add(new String[]{ this.tr("fact.crew"), scene == null ? unknown
                : scene.crew == 0 ? this.tr("fact.none") : String.valueOf(scene.crew) });
        // A minimum depth of 0 is shown as any depth.
        facts.add(new String[]{ this.tr("fact.depth"), type.minDepth == 0
                ? this.tr("fact.depth.any")
                : GuideUi.fill(this.tr("fact.depth.value"), String.valueOf(type.minDepth)) });

        /* The longship's share is shown as a range, from a third of its weight to its full weight. */
        int[] raw = { Settings.weightSloop, Settings.weightBrig, Settings.weightMerchant,
                Settings.weightGalleon, Settings.weightLongship / 3 };
        int[] full = { Settings.weightSloop, Settings.weightBrig, Settings.weightMerchant,
                Settings.weightGalleon, Settings.weightLongship };
        // With weights 10, 10, 10, 10 and 9, the longship's raw share is 3 / 43, shown as 7%, and
        // its full share is 9 / 49, shown as 18%, so it reads "7-18%".
        String shareText = GuideUi.share(raw, type.ordinal());
        // If the two shares round to the same value, only one is shown.
        if (type == ShipType.LONGSHIP && !shareText.equals(GuideUi.share(full, 4)))
            shareText = shareText.replace("%", "") + "-" + GuideUi.share(full, 4);
        facts.add(new String[]{ this.tr("fact.share"), shareText });
    }

    private int yard(int x, int y, int tmx, Scene scene, List<String[]> facts) {
        ShipType[] ships = ShipType.values();
        Style[] styles = Style.values();
        // Packs the three picks into one int, so a change from the buttons below can be detected
        // in one comparison.
        int was = this.yardShip * 100 + this.yardStyle * 10 + this.yardWreck;

        // The intro is capped at y + 31, which leaves room for three lines of 10 pixels.
        y = this.paragraph(this.tr("yard.yard.text"), x, y, tmx, INK, y + 31) + 3;
        y = this.cycler(x, y, tmx, "pick.ship", this.tr("ships." + ships[this.yardShip].id() + ".name"), 1);
        y = this.cycler(x, y, tmx, "pick.waters", this.tr("waters." + styles[this.yardStyle].id() + ".short"), 2);
        y = this.cycler(x, y, tmx, "pick.wreck", this.tr("wrecks." + ENTRIES[2][this.yardWreck] + ".short"), 3);

        String roll = this.tr("yard.roll");
        int rw = this.host.textWidth(roll) + 14;
        boolean hovered = this.hit(x, y + 1, rw, 14);
        this.host.fillRect(x, y + 1, x + rw, y + 15, 0xFF3B2110);
        this.host.fillRect(x + 1, y + 2, x + rw - 1, y + 14, hovered ? 0xFFB3402A : 0xFF8C2A12);
        this.host.fillRect(x + 1, y + 2, x + rw - 1, y + 3, 0x40FFFFFF);
        this.host.drawText(roll, x + 7, y + 5, 1F, LIGHT, false);
        if (hovered && this.click) {
            // The current time is mixed in, so every Roll gives a new seed while the picks stay.
            this.yardSeed = Noise.mix(this.yardSeed + System.nanoTime());
            this.host.playSound(GuideHost.SOUND_CLICK);
        }

        /* Roll keeps the picks and changes the seed; Random picks ship, waters and wreck too. */
        String rnd = this.tr("yard.random");
        int rx = x + rw + 4;
        int rnw = this.host.textWidth(rnd) + 10;
        boolean randomHovered = this.hit(rx, y + 1, rnw, 14);
        this.host.fillRect(rx, y + 1, rx + rnw, y + 15, randomHovered ? 0x60402C14 : 0x2A402C14);
        this.host.drawText(rnd, rx + 5, y + 5, 1F, INK, false);
        if (randomHovered && this.click) {
            long r = Noise.mix(this.yardSeed + System.nanoTime());
            // Separate bit ranges of one mixed value choose the ship, the style and the wreck,
            // then that value is mixed again for the seed.
            this.yardShip = Math.floorMod(r, ships.length);
            this.yardStyle = Math.floorMod(r >> 8, styles.length);
            // 0 to 5 includes the beached form.
            this.yardWreck = (int) Math.floorMod(r >> 16, 6L);
            this.yardSeed = Noise.mix(r);
            this.host.playSound(GuideHost.SOUND_CLICK);
        }
        y += 20;

        // A pick change resets the slice; a Roll alone keeps it.
        if (was != this.yardShip * 100 + this.yardStyle * 10 + this.yardWreck) this.slice = 1F;

        /* The beached form has no wreck argument in the command. */
        String wreckArg = this.yardWreck == 5 ? "" : " " + ENTRIES[2][this.yardWreck];
        String cmd = "/bettershipwrecks place " + ships[this.yardShip].id() + ' ' + styles[this.yardStyle].id() + wreckArg;
        String said = this.tr("yard.command");
        this.host.drawText(said, x, y, Math.min(1F, tmx / (float) Math.max(1, this.host.textWidth(said))), SOFT, false);
        y += 10;
        // The command is wrapped 6 pixels narrower than the page, with each line on a tinted
        // strip.
        for (String line : this.wrap(cmd, tmx - 6)) {
            this.host.fillRect(x, y - 1, x + tmx, y + 9, 0x22402C14);
            this.host.drawText(line, x + 3, y, 1F, 0xFF1F3A6E, false);
            y += 10;
        }

        if (scene != null) {
            // Blocks, chests and crew of the built scene; left off until the worker has built it.
            String s = GuideUi.fill(this.tr("yard.summary"),
                    String.valueOf(scene.blocks), String.valueOf(scene.chests), String.valueOf(scene.crew));
            float f = Math.min(1F, tmx / (float) Math.max(1, this.host.textWidth(s)));
            this.host.drawText(s, x, y + 4, f, SOFT, false);
        }
        return y + 14;
    }

    private int cycler(int x, int y, int tmx, String key, String value, int pick) {
        String what = this.tr(key);
        this.host.drawText(what, x, y + 2, 1F, SOFT, false);
        // The arrows start at least two fifths across the page, or after the label if it is wider.
        int bx = x + Math.max(this.host.textWidth(what) + 6, tmx * 2 / 5);
        int bw = x + tmx - bx;
        int dir = 0;
        if (this.arrow(bx, y, "<", true)) dir = -1;
        if (this.arrow(x + tmx - 16, y, ">", true)) dir = 1;
        int vw = this.host.textWidth(value);
        // The value shrinks to fit between the two 16-pixel arrows, with 2 pixels spare on each
        // side.
        float f = Math.min(1F, (bw - 36F) / Math.max(1, vw));
        this.host.drawText(value, bx + (bw - vw * f) / 2F, y + 2 + (1F - f) * 4F, f, INK, false);
        if (dir != 0) {
            this.host.playSound(GuideHost.SOUND_CLICK);
            if (pick == 0) {
                // Ship picks wrap at 5, the number of pages in the ships chapter.
                this.wreckShip = Math.floorMod(this.wreckShip + dir, 5);
                this.slice = 1F;
            } else if (pick == 1) {
                this.yardShip = Math.floorMod(this.yardShip + dir, 5);
            } else if (pick == 2) {
                this.yardStyle = Math.floorMod(this.yardStyle + dir, Style.values().length);
            } else {
                // Six wreck choices: the five wreck pages plus beached.
                this.yardWreck = Math.floorMod(this.yardWreck + dir, 6);
            }
        }
        return y + 15;
    }

    private boolean arrow(int x, int y, String glyph, boolean live) {
        // A dead arrow never hovers, so it can never report a click.
        boolean h = live && this.hit(x, y, 16, 12);
        this.host.fillRect(x, y, x + 16, y + 12, live ? h ? 0xFF5A3418 : 0x3A402C14 : 0x14402C14);
        this.host.drawText(glyph, x + 5.5F, y + 2, 1F, live ? h ? LIGHT : INK : 0x66402C14, false);
        return live && h && this.click;
    }

    /** Draws wrapped text down to {@code floor}, flagging overflow; returns the next line's y. */
    private int paragraph(String text, int x, int y, int w, int color, int floor) {
        // Empty wrapped lines mark paragraph breaks; they add 4 pixels and are not checked against
        // the floor.
        for (String raw : this.wrap(text, w)) {
            if (raw.isEmpty()) {
                y += 4;
                continue;
            }
            // The first line that would pass the floor ends the text and flags overflow; the rest
            // are dropped.
            if (y + 9 > floor) {
                this.overflowed = true;
                break;
            }
            this.host.drawText(raw, x, y, 1F, color, false);
            y += 10;
        }
        return y;
    }

    private int fact(String key, String value, int x, int y, int w) {
        this.host.drawText(key, x, y, 1F, SOFT, false);
        int kw = this.host.textWidth(key);
        int vw = this.host.textWidth(value);
        // The value scales to fit after the label and 8 pixels. With w 100, kw 40 and vw 80, s
        // would be 52 / 80 = 0.65, so it is held at 0.7 and overflow is flagged.
        float s = Math.min(1F, (w - kw - 8F) / Math.max(1, vw));
        if (s < 0.7F) {
            s = 0.7F;
            this.overflowed = true;
        }
        /* A shrunk value is shifted down to sit on the line. */
        float vx = x + w - vw * s;
        this.host.drawText(value, vx, y + (1F - s) * 4F, s, INK, false);
        /* The dotted leader between label and value. */
        int labelEnd = x + kw + 3;
        // Dots every 3 pixels, from just after the label to 3 pixels before the value.
        for (int dx = labelEnd; dx < vx - 3F; dx += 3) this.host.fillRect(dx, y + 7, dx + 1, y + 8, 0x66402C14);
        return y + 11;
    }

    private int swatches(Scene scene, int x, int y, int w) {
        // Without a scene, it keeps a similar gap so the page below does not jump when the scene
        // arrives.
        if (scene == null) return y + 14;
        String[] names = { "hull", "keel", "deck", "trim", "sail", "flag" };
        int cell = 12;
        for (int i = 0; i < 6; i++) {
            int cx = x + i * (cell + 4);
            this.host.fillRect(cx - 1, y - 1, cx + cell + 1, y + cell + 1, 0xFF3B2110);
            // Swatch colours are taken as RGB and made opaque.
            this.host.fillRect(cx, y, cx + cell, y + cell, 0xFF000000 | scene.swatches[i]);
            this.host.fillRect(cx, y, cx + cell, y + 1, 0x40FFFFFF);
            this.host.fillRect(cx, y + cell - 2, cx + cell, y + cell, 0x30000000);
            if (this.hit(cx - 1, y - 1, cell + 4, cell + 2)) this.tip = this.tr("swatch." + names[i]);
        }
        return y + cell + 2;
    }

    private int discordLine(int x, int y, int w) {
        String s = this.tr("discord.line");
        int sw = this.host.textWidth(s);
        // The invite line is skipped when it would pass the page's floor or does not fit on one
        // line.
        if (y + 10 > this.by + this.bh - 20 || sw > w) return y;
        boolean h = this.hit(x, y, sw, 10);
        this.host.drawText(s, x, y, 1F, h ? 0xFF5865F2 : 0xFF3B48B8, false);
        this.host.fillRect(x, y + 9, x + sw, y + 10, h ? 0xFF5865F2 : 0x803B48B8);
        if (h && this.click) this.link();
        return y + 11;
    }

    /** The Discord tab at the side of the book. */
    private void discord() {
        int sx = this.bx + this.bw + 6;
        int sy = this.by + this.bh - 76;
        // This hover rectangle sits over the tab painted by paintBase().
        boolean h = this.hit(sx, sy, 21, 40);
        if (h) {
            this.host.fillRect(sx, sy + 1, sx + 21, sy + 34, 0x30FFFFFF);
            this.tip = this.tr("discord.tip");
            if (this.click) this.link();
        } else {
            /* A shine sweeps down the tab for half a second every five seconds. */
            float pass = this.time % 5F;
            // The sweep moves 30 pixels down in half a second, then rests for four and a half.
            if (pass < 0.5F) this.host.fillRect(sx, sy + 2 + (int) (pass * 2 * 30F), sx + 21, sy + 2 + (int) (pass * 2 * 30F) + 2, 0x38FFFFFF);
        }
    }

    /** Opens the invite directly when the host confirms links itself, otherwise asks first. */
    private void link() {
        this.host.playSound(GuideHost.SOUND_CLICK);
        // When the host does not confirm links, this opens the dialog instead and clears the
        // click, so the same click is not read by linkDialog() later this frame.
        if (this.host.confirmsLinks()) this.host.openLink(GuideUi.DISCORD);
        else {
            this.asking = true;
            this.click = false;
        }
    }

    /** Asks before opening the invite link. */
    private void linkDialog() {
        /* Darkens everything behind the dialog. */
        this.host.fillRect(0, 0, this.width, this.height, 0x99000000);

        String title = this.tr("link.title");
        // Shows the invite without its leading eight characters, the scheme and its slashes.
        String url = GuideUi.DISCORD.substring(8);
        String open = this.tr("link.open");
        String cancel = this.tr("link.cancel");
        // At least 190 wide, or the wider of the title and URL plus 28.
        int dw = Math.max(190, Math.max(this.host.textWidth(title), this.host.textWidth(url)) + 28);
        int dh = 74;
        int dx = (this.width - dw) / 2;
        int dy = (this.height - dh) / 2;
        this.host.fillRect(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xFF2A180A);
        this.host.fillRect(dx - 1, dy - 1, dx + dw + 1, dy + dh + 1, 0xFFB98C3E);
        this.host.fillRect(dx, dy, dx + dw, dy + dh, 0xFFEADBB2);
        this.host.fillRect(dx, dy, dx + dw, dy + 3, 0xFF5865F2);
        this.host.drawText(title, dx + (dw - this.host.textWidth(title)) / 2F, dy + 12, 1F, INK, false);
        this.host.drawText(url, dx + (dw - this.host.textWidth(url)) / 2F, dy + 27, 1F, 0xFF3B48B8, false);

        int bw = Math.max(this.host.textWidth(open), this.host.textWidth(cancel)) + 22;
        int bx1 = dx + dw / 2 - bw - 4;
        int bx2 = dx + dw / 2 + 4;
        int byb = dy + 48;
        // over() is used here because hit() is off while the dialog is open.
        boolean h1 = this.over(bx1, byb, bw, 16);
        boolean h2 = this.over(bx2, byb, bw, 16);
        this.host.fillRect(bx1, byb, bx1 + bw, byb + 16, 0xFF2A180A);
        this.host.fillRect(bx1 + 1, byb + 1, bx1 + bw - 1, byb + 15, h1 ? 0xFF6D79FF : 0xFF5865F2);
        this.host.drawText(open, bx1 + (bw - this.host.textWidth(open)) / 2F, byb + 4, 1F, 0xFFFFFFFF, false);
        this.host.fillRect(bx2, byb, bx2 + bw, byb + 16, 0xFF2A180A);
        this.host.fillRect(bx2 + 1, byb + 1, bx2 + bw - 1, byb + 15, h2 ? 0xFFD9C795 : 0xFFC4B080);
        this.host.drawText(cancel, bx2 + (bw - this.host.textWidth(cancel)) / 2F, byb + 4, 1F, INK, false);

        if (this.click) {
            if (h1) {
                this.asking = false;
                this.host.openLink(GuideUi.DISCORD);
            } else if (h2 || !this.over(dx, dy, dw, dh)) {
                this.asking = false;
            }
        }
    }

    private void tooltip(String s) {
        int w = this.host.textWidth(s) + 8;
        // Kept 10 pixels right of the cursor but inside the screen's right edge, and at least 2
        // pixels from the top.
        int tx = Math.min(this.mx + 10, this.width - w - 2);
        int ty = Math.max(2, this.my - 14);
        this.host.fillRect(tx - 1, ty - 1, tx + w + 1, ty + 13, 0xFFB98C3E);
        this.host.fillRect(tx, ty, tx + w, ty + 12, 0xF21A120A);
        this.host.drawText(s, tx + 4, ty + 2, 1F, LIGHT, false);
    }

    private String tr(String key) {
        // Every key gets the K prefix, so page keys like "ships.brig.name" stay short.
        return this.host.translated(K + key);
    }

    /**
     * Replaces each {@code {}} in order with the next argument; unlike {@link String#format}, a
     * {@code %} in the text is left alone.
     */
    private static String fill(String line, String... args) {
        // fill("{} by {}", "12", "5") gives "12 by 5". Extra arguments are ignored, and
        // placeholders without one stay as "{}".
        StringBuilder out = new StringBuilder(line.length() + 16);
        int at = 0;
        for (String arg : args) {
            int end = line.indexOf("{}", at);
            if (end < 0) break;
            out.append(line, at, end).append(arg);
            at = end + 2;
        }
        return out.append(line.substring(at)).toString();
    }

    private static String pct(double v) {
        // Rounds to whole percents: 0.05 gives "5%".
        return Math.round(v * 100) + "%";
    }

    private static String number(double v) {
        // Two decimals, then trailing zeros and a trailing point are trimmed: 1.50 gives "1.5",
        // 2.0 gives "2" and 0 gives "0". ROOT keeps the point as the decimal mark.
        return String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** A kind's weight as a share of all the weights: "6%". All zero gives "0%", not "NaN%". */
    private static String share(int[] raw, int which) {
        int sum = 0;
        // Negative weights count as zero, both in the sum and for the kind itself.
        for (int w : raw) sum += Math.max(0, w);
        return sum == 0 ? "0%" : Math.round(100.0 * Math.max(0, raw[which]) / sum) + "%";
    }

    private static float frac(float v) {
        // Fractional part in [0, 1), including for negative inputs.
        return v - (float) Math.floor(v);
    }

    /** Word-wraps text to a width, cached per width and text. */
    private List<String> wrap(String text, int maxWidth) {
        // The cache is cleared by layout() when the screen or scale changes, since widths come
        // from the host's font.
        String k = maxWidth + "|" + text;
        List<String> lines = this.wraps.get(k);
        if (lines != null) return lines;
        lines = new ArrayList<>();
        /* Line breaks in the text are kept, each followed by an empty line. */
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) lines.add("");
            StringBuilder line = new StringBuilder();
            // Runs of spaces collapse. A single word wider than maxWidth still goes whole on its
            // own line.
            for (String word : paragraphs[p].split(" ")) {
                if (word.isEmpty()) continue;
                if (line.length() > 0 && this.host.textWidth(line + " " + word) > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            if (line.length() > 0) lines.add(line.toString());
        }
        this.wraps.put(k, lines);
        return lines;
    }

    /* ---------------------------------------------------------------------------- the worker */

    private void work() {
        // A live worker is left alone. A dead one, for example after three seconds without frames,
        // is replaced here on the next frame.
        if (this.worker != null && this.worker.isAlive()) return;
        // Cleared so a worker started after closed() does not exit at once.
        this.closed = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                GuideUi.this.loop();
            }
        }, "Better Shipwrecks guide view");
        // A daemon thread does not keep the JVM running, and its lowered priority favours the
        // render thread.
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        this.worker = t;
        t.start();
    }

    private void loop() {
        // The raster and the scene bank belong to this thread alone; only the want and front
        // fields are shared.
        Raster raster = new Raster();
        /* Recently used scenes, in access order. */
        Map<Scene.Spec, Scene> bank = new LinkedHashMap<>(8, 0.75F, true);
        float[] proj = new float[3];
        long lastDrawn = 0L;

        // Runs until closed() is called or three seconds pass without a frame.
        while (!this.closed && System.nanoTime() - this.seen < 3_000_000_000L) {
            Scene.Spec spec;
            int w;
            int h;
            double yaw;
            double pitch;
            double zoom;
            float panX;
            float panY;
            float slice;
            int marks;
            float time;
            // All request fields are copied in one block, so a frame never mixes one page's spec
            // with another's view.
            synchronized (this.lock) {
                spec = this.wantSpec;
                w = this.wantW;
                h = this.wantH;
                yaw = this.wantYaw;
                pitch = this.wantPitch;
                zoom = this.wantZoom;
                panX = this.wantPanX;
                panY = this.wantPanY;
                slice = this.wantSlice;
                marks = this.wantMarks;
                time = this.wantTime;
            }

            /* Redraw only when the request changed; markers pulse, so their time is part of the key. */
            long key = spec == null ? 0L
                    : spec.hashCode() * 31L + w * 7919L + h * 104729L
                    + Double.doubleToLongBits(yaw) * 3L + Double.doubleToLongBits(pitch) * 5L
                    + Double.doubleToLongBits(zoom) * 7L + Float.floatToIntBits(panX) * 11L
                    + Float.floatToIntBits(panY) * 13L + Float.floatToIntBits(slice) * 17L
                    + marks * 19L
                    + (marks != 0 ? (long) (time * 30F) : 0L);

            // With nothing new to draw, it waits up to 12 ms or until the UI thread posts a
            // request.
            if (spec == null || w <= 0 || h <= 0 || key == lastDrawn) {
                synchronized (this.lock) {
                    try {
                        this.lock.wait(12L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                continue;
            }
            // Recorded before drawing, so a failed request is not retried until something in it
            // changes.
            lastDrawn = key;

            long start = System.nanoTime();
            try {
                Scene scene = bank.get(spec);
                if (scene == null) {
                    // A scene is built only on a cache miss; revisiting a recent page reuses its
                    // scene.
                    scene = Scene.build(spec, this.mesher);
                    bank.put(spec, scene);
                    /* Keeps at most six scenes. */
                    Iterator<Scene.Spec> it = bank.keySet().iterator();
                    // Evicts from the least recently used end until six scenes remain.
                    while (bank.size() > 6 && it.hasNext()) {
                        it.next();
                        it.remove();
                    }
                }

                /* No cut with the slider at the top. */
                int cut = slice >= 0.995F ? Integer.MAX_VALUE
                        : scene.bottom + Math.round(slice * (scene.top - scene.bottom));
                // The mesh is rebuilt for the current cut on every render, since the cut may have
                // moved.
                scene.remesh(this.mesher, cut);

                /* Fitted to the ship's box at the default pitch, so the scale does not change
                 * as the ship turns or is sliced. */
                float[] b = scene.box;
                double xw = b[3] - b[0];
                double zw = b[5] - b[2];
                double yw = b[4] - b[1];
                // The larger horizontal extent stands in for the width at any yaw, with 4 percent
                // extra.
                double diag = Math.max(xw, zw) * 1.04;
                double cos = Math.cos(GuideUi.PITCH);
                double sin = Math.sin(GuideUi.PITCH);
                // With xw 30, zw 10, yw 20, w 600, h 400 and ps 2, the width gives 572 / 31.2 =
                // 18.3 and the height 400 / 31.05 = 12.9, so fit is about 12.9.
                double fit = Math.min(
                        (w - 14 * this.ps) / diag,
                        h / ((yw * cos + diag * sin) * 1.03));

                raster.resize(w, h);
                raster.yaw = yaw;
                raster.pitch = pitch;
                raster.zoom = fit * zoom;
                raster.cx = (b[0] + b[3]) / 2F;
                raster.cy = (b[1] + b[4]) / 2F;
                raster.cz = (b[2] + b[5]) / 2F;
                // The origin sits 6 screen pixels left of the centre, away from the slice rail,
                // plus the pan.
                raster.ox = w / 2F - 6 * this.ps + panX;
                raster.oy = h / 2F + panY;
                raster.clear();
                raster.draw(scene.mesh);
                raster.outline();

                List<Float> tracked = new ArrayList<>();
                for (Scene.Mark m : scene.marks) {
                    // Markers not in the requested mask, or above the cut, are skipped.
                    if ((marks >> m.kind & 1) == 0 || m.y > cut + 1.5F) continue;
                    raster.project(m.x, m.y, m.z, proj);
                    // Each marker is phase-shifted by its x, so markers do not pulse in step.
                    GuideUi.mark(raster, proj[0], proj[1], raster.visible(proj[0], proj[1], proj[2]),
                            GuideUi.MARK_COLOURS[m.kind], time + m.x * 0.37F, this.ps);
                    // Projected positions are kept for view()'s hover test.
                    tracked.add(proj[0]);
                    tracked.add(proj[1]);
                    tracked.add((float) m.kind);
                }
                float[] track = new float[tracked.size()];
                for (int i = 0; i < track.length; i++) track[i] = tracked.get(i);

                synchronized (this.lock) {
                    int[] drawn = raster.color;
                    // The raster draws next into the old front buffer when the size matches, or
                    // into a new one.
                    raster.color = this.front.length == drawn.length ? this.front : new int[drawn.length];
                    this.front = drawn;
                    this.frontW = w;
                    this.frontH = h;
                    this.frontVersion++;
                    this.frontScene = scene;
                    this.frontMarks = track;
                    this.failed = false;
                }
            } catch (Throwable t) {
                // The failure is shown at once, and the loop pauses 500 ms before reading the next
                // request.
                this.failed = true;
                synchronized (this.lock) {
                    try {
                        this.lock.wait(500L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }

            /* At most one image every 16 ms. */
            long spent = (System.nanoTime() - start) / 1_000_000L;
            if (spent < 16) {
                try {
                    Thread.sleep(16L - spent);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Logs through log4j when it is present, otherwise to standard out. */
    private static void say(String message) {
        // log4j is found by reflection, so it is not needed at build time; any failure along the
        // way falls back to standard out.
        String m = "[Shipwreck Guide] " + message;
        try {
            Object log = Class.forName("org.apache.logging.log4j.LogManager")
                    .getMethod("getLogger", String.class).invoke(null, "Better Shipwrecks");
            Class.forName("org.apache.logging.log4j.Logger").getMethod("info", String.class).invoke(log, m);
        } catch (Throwable t) {
            System.out.println(m);
        }
    }

    /* A marker is a diamond with a dark outline and a pulsing ring; a hidden one gets a
     * see-through centre. */
    private static void mark(Raster raster, float px, float py, boolean visible, int color, float time,
                             int unit) {
        // Distances are Manhattan, so the shape is a diamond of radius 4 units, or 3.5 when the
        // marker is hidden.
        int r = Math.round((visible ? 4F : 3.5F) * unit);
        // The halo sits 1.5 to 3 units beyond the diamond, pulsing with the sine of time.
        int halo = r + Math.round((1.5F + 1.5F * (float) Math.sin(time * 4F)) * unit);
        int x = Math.round(px);
        int y = Math.round(py);
        for (int iy = -halo; iy <= halo; iy++) {
            for (int ix = -halo; ix <= halo; ix++) {
                int sx = x + ix;
                int sy = y + iy;
                // Pixels outside the raster are skipped, so markers at the edge are clipped.
                if (sx < 0 || sy < 0 || sx >= raster.w || sy >= raster.h) continue;
                int d = Math.abs(ix) + Math.abs(iy);
                int at = sy * raster.w + sx;
                if (d <= r) {
                    // The outermost unit of the diamond is the dark outline. A hidden marker's
                    // core is blended at alpha 110, and a visible one's is solid.
                    if (d > r - unit) raster.color[at] = 0xFF1A1008;
                    else if (!visible && d <= r - 2 * unit - 1) raster.color[at] = GuideUi.blend(raster.color[at], color, 110);
                    else raster.color[at] = color;
                } else if (d >= halo - unit + 1 && d <= halo) {
                    // The halo is one unit thick at its current radius, blended at alpha 150.
                    raster.color[at] = GuideUi.blend(raster.color[at], color, 150);
                }
            }
        }
    }

    /** Mixes {@code src} over {@code dst} with alpha {@code a}; over an empty pixel the result keeps that alpha. */
    private static int blend(int dst, int src, int a) {
        // Over a fully transparent pixel, the source colour is kept with alpha a. Otherwise each
        // channel is mixed and the result is opaque: a = 150 over black turns a red of 255 into
        // 150.
        if (dst >>> 24 == 0) return a << 24 | src & 0xFFFFFF;
        int ia = 255 - a;
        return 0xFF000000
                | ((src >> 16 & 0xFF) * a + (dst >> 16 & 0xFF) * ia) / 255 << 16
                | ((src >> 8 & 0xFF) * a + (dst >> 8 & 0xFF) * ia) / 255 << 8
                | ((src & 0xFF) * a + (dst & 0xFF) * ia) / 255;
    }
}
