/*
 * Drives the main menu with keys in one running MIDlet, the tests in name order. They cover cursor
 * moves without a save, options and the sound switch, the help pages, about, a new game through
 * the story, scene and preset screens into level 1, continue from the record that game saves, and
 * exit. RIGHT and LEFT move the menu cursor, OK picks an item and SOFT_RIGHT goes back. Text
 * checks compare the characters in glyphCache with the expected page title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The six items of the main menu, in one running MIDlet; each test starts and ends at the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private final Phone p = Phone.atMenu();

    private int cursor() {
        return p.number("menuIndex");
    }

    /**
     * The item must be one the cursor can reach; without a save, Continue is skipped and this loop
     * would never stop on it.
     */
    private void select(int item) {
        while (cursor() != item) {
            p.key(Phone.RIGHT);
        }
        p.key(Phone.OK);
    }

    private String text() {
        return new String((char[]) p.get("glyphCache"));
    }

    @Test
    public void a_cursorSkipsContinueWithoutSaveAndWraps() {
        assertFalse((Boolean) p.get("canContinue"));
        assertEquals(0, cursor());
        p.key(Phone.RIGHT);
        // Without a save, item 1, Continue, is skipped both ways, and the six items wrap from 0 to
        // 5 and back.
        assertEquals("down skips Continue", 2, cursor());
        p.key(Phone.LEFT);
        assertEquals("up skips Continue", 0, cursor());
        p.key(Phone.LEFT);
        assertEquals("up from the first item wraps", 5, cursor());
        p.key(Phone.RIGHT);
        assertEquals("down from the last item wraps", 0, cursor());
    }

    @Test
    public void b_optionsToggleSoundAndBackReturns() {
        select(2);
        assertEquals(6, p.state());
        boolean before = (Boolean) p.get("soundOn");
        p.key(Phone.OK);
        assertEquals(!before, p.get("soundOn"));
        // The track number follows the switch: 4 after switching sound off from on, 1 after
        // switching it on from off.
        assertEquals(before ? 4 : 1, p.number("musicTrack"));
        p.key(Phone.OK);
        assertEquals(before, p.get("soundOn"));
        p.key(Phone.SOFT_RIGHT);
        assertEquals(3, p.state());
    }

    @Test
    public void c_helpListsTitlesOpensPagesAndGoesBack() {
        select(3);
        assertEquals(4, p.state());
        p.key(Phone.DOWN);
        assertEquals(1, p.number("helpIndex"));
        p.key(Phone.UP);
        p.key(Phone.UP);
        // Help has six titles, 0 to 5. OK on title 5 opens its page with animPhase 6; the first
        // SOFT_RIGHT closes the page and the second returns to the menu.
        assertEquals("up from the first title wraps", 5, p.number("helpIndex"));
        p.key(Phone.OK);
        assertEquals(6, p.number("animPhase"));
        assertEquals("Help: other", text());
        p.key(Phone.SOFT_RIGHT);
        assertEquals(0, p.number("animPhase"));
        p.key(Phone.SOFT_RIGHT);
        assertEquals(3, p.state());
    }

    @Test
    public void d_aboutShowsItsTextAndBackReturns() {
        select(4);
        assertEquals(5, p.state());
        assertEquals("About this game", text());
        p.key(Phone.SOFT_RIGHT);
        assertEquals(3, p.state());
    }

    @Test
    public void e_newGameRunsStoryScenePresetAndLevelOne() {
        select(0);
        // State tracking starts once the wipe is running. Pressing OK on every poll must pass
        // through states 7, 17 and then 13, the preset screen.
        p.await("screen wipe", 2000, () -> (Boolean) p.get("GameRender", "effectActive"));
        List<Integer> states = new ArrayList<>();
        states.add(p.state());
        p.await("preset screen", 30000, () -> {
            p.key(Phone.OK);
            if (states.get(states.size() - 1) != p.state()) {
                states.add(p.state());
            }
            return p.state() == 13;
        });
        assertEquals(java.util.Arrays.asList(7, 17, 13), states);
        // DOWN then OK picks preset 1, whose attack bonuses are 6, 3 and 3.
        p.key(Phone.DOWN);
        p.key(Phone.OK);
        p.await("level number", 3000, () -> p.state() == 10);
        p.await("gameplay", 10000, () -> p.state() == 8);
        assertEquals(1, p.number("currentLevel"));
        assertArrayEquals("preset 1 starts the items", new byte[] {6, 3, 3}, (byte[]) p.get("atkBonus"));
        // changeState 3 returns straight to the menu, so the next test starts there.
        p.call("changeState", 3);
    }

    @Test
    public void f_continueLoadsTheSavedGame() {
        // The game of the test before is saved, as a level change saves it.
        assertTrue((Boolean) p.call("saveRecord"));
        // The menu is entered again after the save so it finds the record, and after two frames
        // the cursor stands on Continue.
        p.call("changeState", 3);
        p.frames(2);
        assertEquals("a save starts the cursor on Continue", 1, cursor());
        p.key(Phone.OK);
        assertEquals("the save opens Continue and the cursor starts on it", true, p.get("canContinue"));
        p.await("level number", 3000, () -> p.state() == 10);
        assertFalse("loaded, not a new game", (Boolean) p.get("hintsEnabled"));
        p.await("gameplay", 10000, () -> p.state() == 8);
        assertEquals(1, p.number("currentLevel"));
        assertArrayEquals(new byte[] {6, 3, 3}, (byte[]) p.get("atkBonus"));
        p.call("changeState", 3);
        p.await("menu", 2000, () -> p.state() == 3);
    }

    @Test
    public void z_exitEndsTheLoopReleasesMusicAndDestroysTheMidlet() {
        // Read through the classes of this run: once it is destroyed, the emulator may start anew.
        Class<?> midlet = p.cls("TryCrystal");
        Class<?> render = p.cls("GameRender");
        Class<?> canvas = p.cls("GameCanvas");
        select(5);
        p.frames(5);
        // The three fields are read as statics with a null target: quitRequested must be true, and
        // players and instance must both be null.
        assertEquals(true, Phone.read(render, null, "quitRequested"));
        assertNull("cleanup released the players", Phone.read(canvas, null, "players"));
        assertNull("TryCrystal.quit ran", Phone.read(midlet, null, "instance"));
    }
}
