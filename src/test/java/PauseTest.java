/*
 * Checks the in-play pause menu, the map view and the MIDlet's own pause and resume on the one
 * emulated phone that every test shares. Tests run in name order (a, b, c) because the game state
 * carries over from one test to the next. Each test calls play(), which runs the whole new-game
 * path only when the game is not already in state 8. Test a leaves the game at the main menu, so b
 * starts a new game and c reuses the play that b leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu, the map view and the phone's own pause, in play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * Phone.boot returns one static instance, so every test object here drives the same running
     * MIDlet.
     */
    private final Phone p = Phone.boot();

    /**
     * The pause menu's highlighted row is read from the canvas field cursorX.
     */
    private int row() {
        return p.number("cursorX");
    }

    private boolean flag(String name) {
        return (Boolean) p.get(name);
    }

    private void play() {
        // This skips the story when an earlier test left the game in play.
        if (p.state() != 8) {
            Phone.newGame();
        }
    }

    @Test
    public void a_pauseMenuMovesOverItsRowsAndActs() {
        play();
        p.key(Phone.SOFT_LEFT);
        assertTrue(flag("pauseMenuOpen"));
        assertEquals(0, row());
        p.key(Phone.DOWN);
        assertEquals(1, row());
        p.key(Phone.UP);
        p.key(Phone.UP);
        // One UP from row 1 reaches row 0, and the next wraps to 3, so the menu has four rows; row
        // 3 toggles the sound.
        assertEquals("up from the first row wraps", 3, row());
        boolean sound = flag("soundOn");
        p.key(Phone.OK);
        assertEquals(!sound, flag("soundOn"));
        assertEquals(sound ? 4 : 1, p.number("musicTrack"));
        // DOWN from row 3 wraps to row 0, the row that closes the menu.
        p.key(Phone.DOWN);
        p.key(Phone.OK);
        assertFalse("continue closes the menu", flag("pauseMenuOpen"));
        assertEquals(8, p.state());

        p.key(Phone.SOFT_LEFT);
        p.key(Phone.DOWN);
        p.key(Phone.DOWN);
        p.key(Phone.OK);
        assertEquals("help", 4, p.state());
        p.key(Phone.SOFT_RIGHT);
        assertEquals("leaving help returns to play", 8, p.state());
        assertTrue("with the pause menu still open", flag("pauseMenuOpen"));

        // The cursor is expected to still be on the help row, so one UP reaches the row that
        // returns to the main menu.
        p.key(Phone.UP);
        p.key(Phone.OK);
        assertEquals("back to the main menu", 3, p.state());
        assertFalse(flag("pauseMenuOpen"));
    }

    @Test
    public void b_mapViewOpensAndClosesWithTheRightSoftKey() {
        play();
        p.key(Phone.SOFT_RIGHT);
        assertTrue(flag("mapShown"));
        p.key(Phone.SOFT_RIGHT);
        assertFalse(flag("mapShown"));
        assertEquals(8, p.state());
    }

    @Test
    public void c_phonePauseStopsTheGameUntilResumedAndTheRightSoftKey() {
        play();
        // With an activation count of 1, an extra pauseApp is sent first so that the next one
        // really pauses.
        if (p.number("activationCount") == 1) {
            p.lifecycle("pauseApp");
            assertTrue("the first hide after the splash is absorbed", flag("active"));
        }
        p.lifecycle("pauseApp");
        assertFalse(flag("active"));
        assertTrue(flag("suspended"));
        // Hiding the MIDlet must not set the exit flag.
        assertEquals(0, p.number("exitFlag"));
        p.lifecycle("startApp");
        assertTrue(flag("active"));
        // These three frames let the game loop run, to show that resuming alone does not clear the
        // pause.
        p.frames(3);
        assertTrue("the pause screen stays until the right soft key", flag("suspended"));
        p.key(Phone.SOFT_RIGHT);
        assertFalse(flag("suspended"));
        assertEquals(8, p.state());
    }
}
