/*
 * Plays a new game from level 1 up to level 3 and on to the ending, using objects, key presses and
 * direct calls. The tests run in name order on one shared game, and the record saved when a level
 * is entered carries over to later tests. Objects sit in twelve parallel slots of kind, cell x and
 * cell y, and use calls handleTileAction on a slot's cell. clearLevel fells every enemy so the
 * exit opens. toLevelNumberAndPlay clicks through popups to the level number screen, state 10,
 * then waits for play, state 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the hero meets on the map: objects, level changes with saving, finds, hints and scenes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    private final Phone p = Phone.boot();

    private int kind(int slot) {
        return ((byte[]) p.get("objectTypes"))[slot];
    }

    private int x(int slot) {
        return ((int[]) p.get("objectCellX"))[slot];
    }

    private int y(int slot) {
        return ((int[]) p.get("objectCellY"))[slot];
    }

    /**
     * Returns what handleTileAction reports for the slot's cell; for the exit it is false while
     * the boss still lives.
     */
    private boolean use(int slot) {
        return (Boolean) p.call("handleTileAction", x(slot), y(slot));
    }

    private byte[] bytes(String name) {
        return (byte[]) p.get(name);
    }

    /** Fells every enemy through the game's own damage, then a special attack's turn clears them. */
    private void clearLevel() {
        p.settle();
        // A kind-3 object in slot 10 is used first when present; test a shows it gives action
        // points back, and the STAR below needs two of them.
        if (kind(10) == 3) {
            use(10);
            p.settle();
        }
        Object[] units = (Object[]) p.get("units");
        for (int e = 0; e < 10; e++) {
            // Action 15 marks a fallen unit, so only standing enemies are hit, each with power
            // 1000 and its own weakness as the type.
            if (units[e + 1] != null && ((Number) Phone.field(units[e + 1], "action")).intValue() != 15) {
                p.call("applyDamage", e, 1000, (int) bytes("enemyWeakness")[e]);
            }
        }
        p.settle();
        assertTrue(bytes("actionPoints")[p.hero("kind")] >= 2);
        // The two-point special attack is what leaves every enemy slot inactive once its turn has
        // run.
        p.key(Phone.STAR);
        p.settle();
        for (boolean alive : (boolean[]) p.get("activeSlots")) {
            assertFalse(alive);
        }
        assertTrue("no boss left, the exit opens", (Boolean) p.get("exitOpen"));
    }

    private void toLevelNumberAndPlay() {
        // Presses OK whenever a popup is open, until state 10 appears.
        p.await("level number", 5000, () -> {
            if (p.number("popupState") != 0) {
                p.key(Phone.OK);
            }
            return p.state() == 10;
        });
        // Play means state 8 with GameRender's screen effect finished.
        p.await("play", 10000, () -> p.state() == 8 && !(Boolean) p.get("GameRender", "effectActive"));
    }

    @Test
    public void a_markersWakeTheBossAndTheSpringRestoresTheOthers() {
        Phone.newGame();
        p.settle();
        // In a new game, hint 6 shows popup 206 the first time and is refused after that.
        assertTrue("a new game shows each hint once", (Boolean) p.call("showHintOnce", 6));
        assertEquals(206, p.number("popupId"));
        assertFalse((Boolean) p.call("showHintOnce", 6));
        p.settle();
        assertEquals(2, kind(2));
        // Marker slots 2, 3 and 4 are used in turn while the current hero moves from kind 0 to 1
        // to 2, each popup passing the turn on.
        assertTrue(use(2));
        assertEquals("the first marker shows its hint", 205, p.number("popupId"));
        p.settle();
        assertEquals("closing it hands on to the next hero", 1, p.hero("kind"));
        assertTrue(use(3));
        assertEquals(16, p.number("popupId"));
        p.settle();
        assertEquals(2, p.hero("kind"));
        byte[] points = bytes("actionPoints");
        int before = points[0];
        assertTrue(use(4));
        assertEquals("all three placed", 15, p.number("popupId"));
        // With all three markers used, enemy slot 0 becomes active and is entered in occupancy at
        // object slot 0's cell.
        assertTrue("the boss wakes", ((boolean[]) p.get("activeSlots"))[0]);
        assertEquals(0, ((byte[][]) p.get("occupancy"))[x(0)][y(0)]);
        p.settle();
        p.key(Phone.STAR);
        p.settle();
        // Slot 10 shows popup 11. Hero 2's action points become atkBonus plus bonusPoints, while
        // hero 0 keeps the value it had before.
        assertTrue(use(10));
        assertEquals(11, p.number("popupId"));
        assertEquals("hero 2 placed no marker: restored", bytes("atkBonus")[2] + bytes("bonusPoints")[2], bytes("actionPoints")[2]);
        assertEquals("hero 0's marker stands: not restored", before, bytes("actionPoints")[0]);
    }

    @Test
    public void b_theExitOpensOnceTheBossIsDownAndLeadsToLevelTwoSaved() {
        p.settle();
        // Object slot 0 is the exit, which handleTileAction refuses while enemy slot 0 lives.
        assertFalse("the exit is shut while the boss lives", use(0));
        clearLevel();
        // Reaching the exit shows popup 27 and leads through the level number screen into level 2.
        // Entering it raises difficulty to 2 and writes a save.
        p.walkTo(x(0), y(0));
        assertEquals(27, p.number("popupId"));
        toLevelNumberAndPlay();
        assertEquals(2, p.number("currentLevel"));
        assertEquals("the highest level", 2, p.number("difficulty"));
        assertTrue((Boolean) p.call("hasSave"));
    }

    @Test
    public void c_theWayBackLeadsDownAndTheExitUpAgain() {
        p.settle();
        // Slot 1 is the way back, on the cell where the hero arrived. The hero first steps off it
        // so that walking back onto it triggers it.
        assertEquals("the way back lies where the hero came in", 1, kind(1));
        int bx = x(1), by = y(1);
        assertEquals(bx, p.hero("posX"));
        p.stepToward((a, b) -> a != bx || b != by);
        p.walkTo(bx, by);
        // Popup 28 leads down to level 1, where difficulty stays 2 and the exit is already open.
        assertEquals(28, p.number("popupId"));
        toLevelNumberAndPlay();
        assertEquals(1, p.number("currentLevel"));
        assertEquals(2, p.number("difficulty"));
        assertTrue("below the highest level there is no boss", (Boolean) p.get("exitOpen"));
        assertEquals("the exit lies where the hero came in", p.hero("posX"), x(0));
        int ex = x(0), ey = y(0);
        p.stepToward((a, b) -> a != ex || b != ey);
        p.walkTo(ex, ey);
        toLevelNumberAndPlay();
        assertEquals(2, p.number("currentLevel"));
    }

    @Test
    public void d_aKeyOpensTheChestOfLevelThreeAndItsItemRaisesAttack() {
        p.settle();
        // Slot 8 holds a kind-8 object on level 2; using it shows popup 18 and raises keyCount to
        // 1.
        assertEquals(8, kind(8));
        assertTrue(use(8));
        assertEquals(18, p.number("popupId"));
        assertEquals(1, p.number("keyCount"));
        clearLevel();
        p.walkTo(x(0), y(0));
        // Entering level 3 opens a scene, state 17, at page 4. OK is pressed through popups and
        // the level number screen until the scene appears.
        p.await("the scene of level 3", 10000, () -> {
            if (p.number("popupState") != 0 || p.state() == 10) {
                p.key(Phone.OK);
            }
            return p.state() == 17;
        });
        assertEquals(4, p.number("pageIndex"));
        // OK is pressed on every poll until play resumes with animPhase 2.
        p.await("back to play", 20000, () -> {
            p.key(Phone.OK);
            return p.state() == 8 && p.number("animPhase") == 2;
        });
        assertFalse((Boolean) p.get("canDescend"));
        // HASH passes the turn until hero 0 is current, because the kind-7 object in slot 9 is
        // meant for hero 0.
        while (p.hero("kind") != 0) {
            p.settle();
            p.key(Phone.HASH);
        }
        assertEquals("a chest for hero 0", 7, kind(9));
        clearLevel();
        int attack = bytes("attackValues")[0];
        // Walking onto slot 9 spends the key, marks hero 0's item 0 as found, adds 10 to its
        // attack and names the item in the battle message.
        p.walkTo(x(9), y(9));
        p.await("the find", 5000, () -> p.number("popupState") != 0 && p.number("popupKind") == 1);
        assertTrue(((boolean[][]) p.get("itemsFound"))[0][0]);
        assertEquals(attack + 10, bytes("attackValues")[0]);
        assertTrue(((String) p.get("battleMessage")).contains(((String[][]) p.get("itemNames"))[0][0]));
        assertEquals(0, p.number("keyCount"));
    }

    @Test
    public void e_theFinalSceneEndsInTheEndingTextAndTheMenu() {
        p.settle();
        // openPage 3 starts the final scene directly; OK is pressed through it until the ending
        // text, state 12, whose first character is E.
        p.call("openPage", 3);
        p.await("the ending", 30000, () -> {
            if (p.state() == 17) {
                p.key(Phone.OK);
            }
            return p.state() == 12;
        });
        assertEquals("E", new String((char[]) p.get("glyphCache")).substring(0, 1));
        // A few frames pass before OK leaves the ending for the menu.
        p.frames(15);
        p.key(Phone.OK);
        p.await("menu", 3000, () -> p.state() == 3);
    }

    @Test
    public void f_continueRestoresTheSavedLevel() {
        // At the menu the saved record puts the cursor on Continue, so OK loads level 3 as it was
        // saved on arrival, with the key and with no hints.
        p.frames(5);
        p.key(Phone.OK);
        p.await("play", 10000, () -> p.state() == 8);
        assertEquals("saved on reaching level 3", 3, p.number("currentLevel"));
        assertEquals(3, p.number("difficulty"));
        assertEquals("the key held on arrival", 1, p.number("keyCount"));
        assertFalse("a loaded game shows no hints", (Boolean) p.call("showHintOnce", 6));
    }

    @Test
    public void g_aRecordRoundTripKeepsEveryFieldAndSixteenBitsOfExperience() throws Exception {
        p.settle();
        p.key(Phone.SOFT_LEFT);
        // 200000 experience pushes the hero's value above 65535, and the levels it gains change
        // the stats saved below.
        p.call("addExperience", 200000);
        String[] names = {"heroLevel", "attackValues", "heroDefense", "heroMaxHp", "heroHp", "atkBonus", "bonusPoints", "actionPoints"};
        byte[][] saved = new byte[names.length][];
        for (int i = 0; i < names.length; i++) {
            saved[i] = bytes(names[i]).clone();
        }
        int experience = ((int[]) p.get("experiencePoints"))[p.hero("kind")];
        String cleared = java.util.Arrays.deepToString((boolean[][]) p.get("itemsFound"));
        assertTrue(experience > 65535);
        // The record store is deleted first, so saveRecord must build it anew.
        javax.microedition.rms.RecordStore.deleteRecordStore("RS_TRYCRYSTAL");
        assertTrue("the first save builds the emptied store", (Boolean) p.call("saveRecord"));
        // The changes made after the save, more experience and a new game, must all be undone by
        // loadRecord.
        p.call("addExperience", 5000);
        p.call("newGame");
        assertTrue((Boolean) p.call("loadRecord"));
        for (int i = 0; i < names.length; i++) {
            org.junit.Assert.assertArrayEquals(names[i], saved[i], bytes(names[i]));
        }
        // Only the low 16 bits come back; for example, 70000 would load as 70000 & 0xffff = 4464.
        assertEquals("experience keeps its low 16 bits", experience & 0xffff, ((int[]) p.get("experiencePoints"))[p.hero("kind")]);
        assertEquals(3, p.number("currentLevel"));
        assertEquals(3, p.number("difficulty"));
        assertEquals(cleared, java.util.Arrays.deepToString((boolean[][]) p.get("itemsFound")));
    }

    @Test
    public void h_objectsStandApartOnFreeRoomFloor() {
        // Stage 5 on a 31 by 31 map. x * 31 + y is unique while x and y stay below 31, so the set
        // catches two objects on one cell.
        p.call("createMap", 31, 31, 5);
        byte[][] grid = (byte[][]) p.get("tileGrid");
        java.util.Set<Integer> cells = new java.util.HashSet<>();
        for (int s = 0; s < 12; s++) {
            if (kind(s) == -1) {
                continue;
            }
            assertTrue("one object a cell", cells.add(x(s) * 31 + y(s)));
            // An object on the hero's cell is exempt from the floor checks. Kinds up to 6 must
            // also not lie on floor directly below a wall, edge kind 3.
            boolean atHero = x(s) == p.hero("posX") && y(s) == p.hero("posY");
            if (!atHero) {
                assertEquals("room floor", 2, grid[x(s)][y(s)] & 15);
                if (kind(s) <= 6) {
                    assertTrue("not under a wall", grid[x(s)][y(s)] >> 4 != 3);
                }
            }
        }
        assertEquals("slot 11 never gets an object", -1, kind(11));
        assertEquals(-1, x(11));
        assertEquals("the way back lies where the hero came in", p.hero("posX"), x(1));
    }
}
