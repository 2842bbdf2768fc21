/*
 * Starts MicroEmulator headless once, on a daemon thread, and gives the tests one shared handle on
 * the running MIDlet. The game's classes come from the emulator's class loader, so every read,
 * write and call goes by reflection on GameCanvas, or on a named class for its static fields.
 * state() gives gameState, or -1 while another screen is shown. key, hold and holdUntil send
 * keyPressed and keyReleased to the shown canvas and sleep in 83 ms frames. await polls a
 * condition against a deadline. The navigation helpers build on one another: atMenu skips the
 * title once per JVM and newGame plays through to level 1. settle, stepToward, walkTo and
 * walkToAnEnemy then move the hero with a breadth-first search over the level's grids.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TryCrystal in MicroEmulator's headless mode with the README's arguments and drives it
 * the way the phone does: key events into the shown canvas, one frame being 83 ms. The MIDlet's
 * classes live in the emulator's class loader, so the game is read through reflection.
 */
final class Phone {
    /**
     * Arrows and soft keys use negative codes, while the digit and symbol keys use their
     * characters; all of them are passed to keyPressed unchanged.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, ZERO = '0', STAR = '*', HASH = '#';
    /**
     * One frame in milliseconds; every key timing below is a multiple of it.
     */
    static final int FRAME = 83;

    /**
     * The emulator lives for the whole JVM, so the phone and the title-skipped flag are static and
     * shared by every test class.
     */
    private static Phone phone;
    private static boolean pastTitle;

    static synchronized Phone boot() {
        if (phone == null) {
            // Headless.main runs on its own thread so that boot returns at once, and as a daemon
            // it does not keep the JVM alive when the tests end.
            Thread emulator = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "TryCrystal"}));
            emulator.setDaemon(true);
            emulator.start();
            // The Phone exists before the MIDlet does; until the MIDlet is up, screen() gives null
            // and state() gives -1, so callers wait through await.
            phone = new Phone();
        }
        return phone;
    }

    /** Boots and skips the title animation with OK, as a player does, up to the main menu. */
    static Phone atMenu() {
        Phone p = boot();
        // Later calls only wait for state 3 and never navigate there, so a game left somewhere
        // other than the main menu times out here.
        if (pastTitle) {
            p.await("main menu", 5000, () -> p.state() == 3);
            return p;
        }
        // The flag is set before the waits, so if the title skip fails, later callers just wait
        // for the menu instead of trying again.
        pastTitle = true;
        p.await("title animation", 60000, () -> p.state() == 16);
        // OK is pressed on every poll, about one press per 550 ms (six frames in key plus the 50
        // ms poll), until the main menu shows.
        p.await("main menu", 20000, () -> {
            p.key(OK);
            return p.state() == 3;
        });
        return p;
    }

    /** From the main menu, with its cursor on New game, through the story to level 1 in play. */
    static Phone newGame() {
        Phone p = atMenu();
        // OK on New game, then OK on each poll until state 13 (the preset screen), then one more
        // OK to start the level.
        p.key(OK);
        p.await("preset screen", 30000, () -> {
            p.key(OK);
            return p.state() == 13;
        });
        p.key(OK);
        // Play counts only once GameRender's static effectActive is false, the field that the
        // timeout message reports as the wipe.
        p.await("gameplay", 10000, () -> p.state() == 8 && !(Boolean) p.get("GameRender", "effectActive"));
        return p;
    }

    MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Calls the MIDlet's pauseApp or startApp, as the phone does when it hides or shows it. */
    void lifecycle(String name) {
        try {
            // getMethod finds only public methods, and MIDlet declares these as protected, so the
            // MIDlet subclass must make them public.
            midlet().getClass().getMethod(name).invoke(midlet());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The shown screen. Display.getDisplay is not called here: made before the MIDlet's own first
     * call, it would give the MIDlet a second Display, and the canvas on the first one would no
     * longer be painted.
     */
    Object screen() {
        MIDlet m = midlet();
        // The null checks cover the time before the MIDlet exists or has set a screen.
        DisplayAccess display = m == null ? null : MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** The shown game canvas, or null while another screen is shown. */
    Object game() {
        Object s = screen();
        // The class is compared by name because it comes from the emulator's class loader, so a
        // class literal loaded by the test's loader would not match.
        return s != null && s.getClass().getName().equals("GameCanvas") ? s : null;
    }

    int state() {
        Object g = game();
        // This gives -1 rather than failing, so an await on a state simply keeps polling while
        // another screen is up.
        return g == null ? -1 : ((Number) get("gameState")).intValue();
    }

    Class<?> cls(String name) {
        try {
            // Passing true runs the class's static initialisers, so its static fields hold values
            // when they are read.
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of the shown game canvas (static fields too). */
    Object get(String name) {
        // With no canvas shown the target is null: static fields still read, but instance fields
        // make Field.get throw a NullPointerException.
        return read(cls("GameCanvas"), game(), name);
    }

    Object get(String className, String name) {
        return read(cls(className), null, name);
    }

    void set(String name, Object value) {
        try {
            Field f = cls("GameCanvas").getDeclaredField(name);
            f.setAccessible(true);
            f.set(game(), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object read(Class<?> c, Object target, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object field(Object target, String name) {
        // getDeclaredField on the runtime class does not find fields that a superclass declares.
        return read(target.getClass(), target, name);
    }

    /** Calls a method of the game canvas, as the game's own code would. */
    Object call(String name, Object... args) {
        try {
            for (Method m : cls("GameCanvas").getDeclaredMethods()) {
                // The first declared method with a matching name and argument count wins;
                // overloads of the same arity are not told apart.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(game(), args);
                }
            }
        } catch (ReflectiveOperationException e) {
            // This unwraps InvocationTargetException so that the game's own exception is what gets
            // reported.
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        }
        throw new IllegalArgumentException(name);
    }

    /** Presses and releases a key, long enough for the game loop to see the press. */
    void key(int code) {
        // Each key costs six frames, about 498 ms: three held and three after the release, so the
        // game loop sees both the press and the release.
        hold(code, 3 * FRAME);
        sleep(3 * FRAME);
    }

    void hold(int code, int millis) {
        // The canvas is taken once, so the release goes to the same canvas as the press even if
        // the shown screen changes in between.
        Object g = game();
        call(g, "keyPressed", code);
        sleep(millis);
        call(g, "keyReleased", code);
    }

    /** Holds a key until done holds or the time runs out; true when done held. */
    boolean holdUntil(int code, long millis, BooleanSupplier done) {
        Object g = game();
        call(g, "keyPressed", code);
        long end = System.currentTimeMillis() + millis;
        // The condition is polled every 20 ms while the key stays down, so a turn and the step
        // after it both happen within one hold.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(20);
        }
        call(g, "keyReleased", code);
        sleep(3 * FRAME);
        // The result is read again after the release and three frames, so a late change still
        // counts.
        return done.getAsBoolean();
    }

    // In play: directions 0 to 3 are down, left, up and right, as the game's stepX and stepY.
    static final int[] DX = {0, -1, 0, 1}, DY = {1, 0, -1, 0}, DIR_KEY = {DOWN, LEFT, UP, RIGHT};

    Object unit(int i) {
        // Index 0 is the hero; enemyNextTo reads enemy slot e as units[e + 1].
        return ((Object[]) get("units"))[i];
    }

    int hero(String name) {
        return ((Number) field(unit(0), name)).intValue();
    }

    int number(String name) {
        return ((Number) get(name)).intValue();
    }

    /**
     * Closes the open popups and waits until the hero can act, and stays so for some frames (a
     * hint can open on the first frame of a turn). A fallen hero's popup is left open.
     */
    void settle() {
        // Ready means action is 15, or that no popup is open, turnPhase is 0 and action is 0 (&&
        // binds tighter than ||).
        BooleanSupplier ready = () -> hero("action") == 15 || number("popupState") == 0 && number("turnPhase") == 0 && hero("action") == 0;
        do {
            await("the input phase", 30000, () -> {
                // OK closes popups only while the hero's action is not 15, so the popup that the
                // comment above says stays open is never dismissed.
                if (number("popupState") != 0 && hero("action") != 15) {
                    key(OK);
                }
                return ready.getAsBoolean();
            });
            // Three frames pass and the check runs again; if a popup opened in the meantime, the
            // outer loop waits once more.
            frames(3);
        } while (!ready.getAsBoolean());
    }

    /** The direction of a live enemy next to the hero, or -1. */
    int enemyNextTo() {
        byte[][] occupancy = (byte[][]) get("occupancy");
        boolean[] active = (boolean[]) get("activeSlots");
        for (int d = 0; d < 4; d++) {
            int e = occupancy[hero("posX") + DX[d]][hero("posY") + DY[d]];
            // Occupancy holds a slot index, negative for none; a slot counts only when it is
            // active and its unit's action is not 15.
            if (e >= 0 && active[e] && ((Number) field(unit(e + 1), "action")).intValue() != 15) {
                return d;
            }
        }
        return -1;
    }

    /** Walks one tile along a shortest free path to a cell goal accepts; false when on one already. */
    boolean stepToward(java.util.function.BiPredicate<Integer, Integer> goal) {
        settle();
        int hx = hero("posX"), hy = hero("posY");
        if (goal.test(hx, hy)) {
            return false;
        }
        byte[][] grid = (byte[][]) get("tileGrid");
        byte[][] occupancy = (byte[][]) get("occupancy");
        boolean[][] objects = objects();
        // For each reached cell, first records the direction of the hero's first step on the path
        // there: -1 means unvisited and 4 marks the start.
        int[][] first = new int[31][31];
        for (int[] row : first) {
            java.util.Arrays.fill(row, -1);
        }
        java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<>();
        queue.add(new int[] {hx, hy});
        first[hx][hy] = 4;
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            for (int d = 0; d < 4; d++) {
                int x = c[0] + DX[d], y = c[1] + DY[d];
                // A cell is entered only if it is unvisited, its tileGrid low four bits are not
                // zero, no unit stands on it, and it holds no object unless it is the goal.
                if (first[x][y] == -1 && (grid[x][y] & 15) != 0 && occupancy[x][y] == -1 && (goal.test(x, y) || !objects[x][y])) {
                    // Cells next to the start take their own direction, and later cells inherit
                    // it. With the hero at (5,5) and the goal at (5,7): (5,6) gets 0 (down, DY =
                    // 1), (5,7) inherits 0, and walk(0) follows.
                    first[x][y] = first[c[0]][c[1]] == 4 ? d : first[c[0]][c[1]];
                    // The goal is tested when a cell is found, so the first goal found is at the
                    // shortest step count.
                    if (goal.test(x, y)) {
                        // Only one tile is walked; callers loop and search again after every step,
                        // since units may have moved.
                        walk(first[x][y]);
                        return true;
                    }
                    queue.add(new int[] {x, y});
                }
            }
        }
        throw new AssertionError("no free path to the goal");
    }

    /** The cells the level's objects lie on: paths go round them. */
    boolean[][] objects() {
        boolean[][] on = new boolean[31][31];
        byte[] kinds = (byte[]) get("objectTypes");
        int[] ox = (int[]) get("objectCellX"), oy = (int[]) get("objectCellY");
        for (int i = 0; i < kinds.length; i++) {
            // Entries with type -1 or a negative x are skipped.
            if (kinds[i] != -1 && ox[i] >= 0) {
                on[ox[i]][oy[i]] = true;
            }
        }
        return on;
    }

    /** Walks along free paths onto the cell, stopping early when play is left. */
    void walkTo(int x, int y) {
        // The loop also ends when the state leaves 8, for example when the level ends on the way.
        while (state() == 8 && (hero("posX") != x || hero("posY") != y)) {
            stepToward((a, b) -> a == x && b == y);
        }
    }

    /** Holds a direction until the hero has left its tile (it turns first when needed). */
    void walk(int d) {
        int x = hero("posX"), y = hero("posY");
        // The hold ends early when a popup opens, and it gives up after 3 s if the hero cannot
        // move.
        holdUntil(DIR_KEY[d], 3000, () -> hero("posX") != x || hero("posY") != y || number("popupState") != 0);
    }

    /** Walks until a live enemy stands next to the hero; its direction. */
    int walkToAnEnemy() {
        // The walk is capped at 200 steps, then it fails.
        for (int steps = 0; steps < 200; steps++) {
            settle();
            if (hero("action") == 15) {
                // A hero whose action is 15 gives -1 instead of a direction.
                return -1;
            }
            int d = enemyNextTo();
            if (d >= 0) {
                return d;
            }
            // This is a snapshot taken before the step. The goal is any cell next to any unit,
            // including inactive ones, so the loop's next pass checks again with enemyNextTo.
            byte[][] occupancy = (byte[][]) get("occupancy");
            stepToward((x, y) -> {
                for (int k = 0; k < 4; k++) {
                    if (occupancy[x + DX[k]][y + DY[k]] >= 0) {
                        return true;
                    }
                }
                return false;
            });
        }
        throw new AssertionError("no enemy reached");
    }

    private static void call(Object g, String name, int code) {
        try {
            // getMethod needs the canvas's keyPressed and keyReleased to be public, although
            // MIDP's Canvas declares them protected.
            g.getClass().getMethod(name, int.class).invoke(g, code);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void frames(int n) {
        sleep(n * FRAME);
    }

    void await(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline on each pass, every 50 ms; on timeout the
        // message adds the state and, when the canvas is shown, its active, pause and wipe fields.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Object g = game();
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + (g == null ? ""
                        : ", active " + get("active") + ", paused " + get("suspended") + ", wipe " + get("GameRender", "effectActive")
                        + ", activations " + get("activationCount")) + ")");
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            // An interrupt is rethrown unchecked, so helpers need no throws clause.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
