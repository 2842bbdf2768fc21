/*
 * Boots the game and polls its current screen every 20 ms for up to a minute. Each change is
 * recorded as a label: the screen's class name, or, once a game object exists, "protection" before
 * its first activation and the state number after it. The labels must run protection,
 * SplashCanvas, state 15, then state 16, and the protection screen must have shown its picture. OK
 * then has to reach the main menu, state 3, with six labels, and the splash thread has to end.
 * Last, readPng must give the same images from a stream that hands over at most 7 bytes a read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BootTest {
    @Test
    public void startsThroughProtectionSplashLoadingAndTitleToTheMainMenu() throws Exception {
        Phone p = Phone.boot();
        List<String> seen = new ArrayList<>();
        boolean picture = false;
        // The loop has a one-minute limit: if state 16 never comes, the loop stops and the order
        // checks below fail, with the recorded list as their message.
        long end = System.currentTimeMillis() + 60000;
        while (!seen.contains("16") && System.currentTimeMillis() < end) {
            Object s = p.screen();
            String now = s == null ? "none" : s.getClass().getName();
            if (p.game() != null) {
                int activations = p.number("activationCount");
                // Before the first activation the screen counts as the protection screen, whatever
                // state it reports. For example, activationCount 0 gives "protection", and
                // activationCount 1 with state 15 gives "15".
                now = activations < 1 ? "protection" : String.valueOf(p.state());
                picture |= activations < 1 && Phone.field(p.game(), "backImage") != null;
            }
            // Only changes are appended, so a screen that lasts many polls is listed once and
            // indexOf gives the order of first appearance.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
            Phone.sleep(20);
        }
        assertTrue(seen.toString(), seen.indexOf("protection") >= 0);
        // indexOf returns -1 for a missing label, so each "later than" check also requires the
        // later screen to have appeared at all.
        assertTrue(seen.toString(), seen.indexOf("SplashCanvas") > seen.indexOf("protection"));
        assertTrue(seen.toString(), seen.indexOf("15") > seen.indexOf("SplashCanvas"));
        assertTrue(seen.toString(), seen.indexOf("16") > seen.indexOf("15"));
        assertTrue("the protection screen shows its picture", picture);

        p.key(Phone.OK);
        p.await("main menu", 5000, () -> p.state() == 3);
        assertEquals(6, ((String[]) p.get("labels")).length);
        // Scans the stack of every live thread for a SplashCanvas frame; none may remain once the
        // menu is reached.
        p.await("the splash thread to end", 5000, () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("SplashCanvas"))));

        // A resource stream may hand over fewer bytes than asked for: the three images of a
        // background file still come out whole and in order.
        Method readPng = p.cls("GameRender").getMethod("readPng", DataInputStream.class);
        DataInputStream whole = new DataInputStream(BootTest.class.getResourceAsStream("/res/date/bg0.dat"));
        DataInputStream trickle = new DataInputStream(new FilterInputStream(BootTest.class.getResourceAsStream("/res/date/bg0.dat")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps each bulk read at 7 bytes, so readPng must keep reading until it has every
                // byte it needs.
                return super.read(b, off, Math.min(len, 7));
            }
        });
        // Both streams are read in step, three images each, so a lost or misplaced byte would
        // shift every later image and fail the size or pixel checks.
        for (int i = 0; i < 3; i++) {
            Image expected = (Image) readPng.invoke(null, whole), got = (Image) readPng.invoke(null, trickle);
            int w = expected.getWidth(), h = expected.getHeight();
            assertEquals(w, got.getWidth());
            assertEquals(h, got.getHeight());
            int[] a = new int[w * h], b = new int[w * h];
            expected.getRGB(a, 0, w, 0, 0, w, h);
            got.getRGB(b, 0, w, 0, 0, w, h);
            assertArrayEquals("image " + i, a, b);
        }
    }
}
