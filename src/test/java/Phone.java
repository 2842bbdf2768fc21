import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TryCrystal in MicroEmulator's headless mode with the README's arguments and drives it
 * the way the phone does: key events into the shown canvas, one frame being 83 ms. The MIDlet's
 * classes live in the emulator's class loader, so the game is read through reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int FRAME = 83;

    private static Phone phone;
    private static boolean pastTitle;

    static synchronized Phone boot() {
        if (phone == null) {
            Thread emulator = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "TryCrystal"}));
            emulator.setDaemon(true);
            emulator.start();
            phone = new Phone();
        }
        return phone;
    }

    /** Boots and skips the title animation with OK, as a player does, up to the main menu. */
    static Phone atMenu() {
        Phone p = boot();
        if (pastTitle) {
            p.await("main menu", 5000, () -> p.state() == 3);
            return p;
        }
        pastTitle = true;
        p.await("title animation", 60000, () -> p.state() == 16);
        p.await("main menu", 20000, () -> {
            p.key(OK);
            return p.state() == 3;
        });
        return p;
    }

    MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    Object screen() {
        MIDlet m = midlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    /** The shown game canvas, or null while another screen is shown. */
    Object game() {
        Object s = screen();
        return s != null && s.getClass().getName().equals("GameCanvas") ? s : null;
    }

    int state() {
        Object g = game();
        return g == null ? -1 : ((Number) get("count")).intValue();
    }

    Class<?> cls(String name) {
        try {
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of the shown game canvas (static fields too). */
    Object get(String name) {
        return read(cls("GameCanvas"), game(), name);
    }

    Object get(String className, String name) {
        return read(cls(className), null, name);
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
        return read(target.getClass(), target, name);
    }

    /** Calls a method of the game canvas, as the game's own code would. */
    Object call(String name, Object... args) {
        try {
            for (Method m : cls("GameCanvas").getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(game(), args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        }
        throw new IllegalArgumentException(name);
    }

    /** Presses and releases a key, long enough for the game loop to see the press. */
    void key(int code) {
        hold(code, 3 * FRAME);
        sleep(3 * FRAME);
    }

    void hold(int code, int millis) {
        Object g = game();
        call(g, "keyPressed", code);
        sleep(millis);
        call(g, "keyReleased", code);
    }

    private static void call(Object g, String name, int code) {
        try {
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
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
