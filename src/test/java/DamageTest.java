/*
 * Checks the damage and experience rules by calling applyDamage and addExperience directly, after
 * the left soft key opens the pause menu. The tests run in name order on one shared game. The
 * first starts a new game and uses hero 0's find, the second rebuilds the map for stages 7 and 29
 * to test the two bosses, and the third levels the hero up from level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The damage and experience rules, through the game's own calls while the pause menu holds the
 * turn machine still.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DamageTest {
    private final Phone p = Phone.boot();

    /**
     * Calls applyDamage with an enemy slot, an attack power and an attack type, and returns the
     * damage it reports.
     */
    private int damage(int enemy, int power, int type) {
        return (Integer) p.call("applyDamage", enemy, power, type);
    }

    private byte level() {
        return ((byte[]) p.get("heroLevel"))[0];
    }

    @Test
    public void a_damageUsesTypeMatchBonusAndAFloorOfOne() {
        Phone.newGame();
        p.key(Phone.SOFT_LEFT);
        assertTrue((Boolean) p.get("pauseMenuOpen"));
        // Hero 0's own find on level 1 gives the bonus point that a matching attack type uses.
        int[] x = (int[]) p.get("objectCellX"), y = (int[]) p.get("objectCellY");
        assertEquals(4, ((byte[]) p.get("objectTypes"))[5]);
        assertTrue((Boolean) p.call("handleTileAction", x[5], y[5]));
        assertEquals(1, ((byte[]) p.get("bonusPoints"))[0]);
        int roll = ((byte[]) p.get("enemyWeakness"))[1];
        short hp = ((short[]) p.get("enemyHp"))[1];
        // Passing enemy 1's own weakness as the type is what brings in hero 0's bonus point; the
        // hp drop must equal the returned damage.
        assertEquals("10 * (10 + 1) / 10", 11, damage(1, 10, roll));
        assertEquals(hp - 11, ((short[]) p.get("enemyHp"))[1]);
        // Weakness + 1 can never equal the weakness, so no bonus applies and power 10 gives 10.
        assertEquals("no match, no bonus", 10, damage(2, 10, ((byte[]) p.get("enemyWeakness"))[2] + 1));
        // Power -5 gives a negative result, which is raised to 1, while power 0 gives exactly 0:
        // the floor of one applies only below zero.
        assertEquals("a negative result becomes 1", 1, damage(3, -5, 9));
        assertEquals("exactly 0 stays 0", 0, damage(4, 0, 9));
    }

    @Test
    public void b_bossesRefuseDamageUntilTheirConditionsHold() {
        // Stage 7 on a 31 by 31 map puts an enemy of type 3 in slot 0. A 50-power hit is refused
        // with 0 damage and popup 19, and its hp stays unchanged.
        p.call("createMap", 31, 31, 7);
        assertEquals(3, ((byte[]) p.get("enemyType"))[0]);
        short hp = ((short[]) p.get("enemyHp"))[0];
        assertEquals(0, damage(0, 50, 1));
        assertEquals(19, p.number("popupId"));
        assertEquals(hp, ((short[]) p.get("enemyHp"))[0]);
        // Stage 29 puts type 9 in slot 0, whose refusal shows popup 26 instead.
        p.call("createMap", 31, 31, 29);
        assertEquals(9, ((byte[]) p.get("enemyType"))[0]);
        assertEquals(0, damage(0, 50, 1));
        assertEquals("the final boss wants the four items first", 26, p.number("popupId"));
    }

    @Test
    public void c_experienceRaisesLevelsAndStats() {
        assertEquals(1, level());
        // Five points reach level 2 with nothing left over. The asserted stats are those after one
        // level: max hp and hp 18, attack 12, defence 7.
        p.call("addExperience", 5);
        assertEquals(2, level());
        assertEquals(0, ((int[]) p.get("experiencePoints"))[0]);
        assertEquals(18, ((byte[]) p.get("heroMaxHp"))[0]);
        assertEquals(18, ((byte[]) p.get("heroHp"))[0]);
        assertEquals(12, ((byte[]) p.get("attackValues"))[0]);
        assertEquals(7, ((byte[]) p.get("heroDefense"))[0]);
        assertTrue(((String) p.get("battleMessage")).contains("1 -> 2"));
        // 28 points pay for two level steps, 10 then 15, and leave 3, so a single call can raise
        // several levels.
        p.call("addExperience", 10 + 15 + 3);
        assertEquals("two levels at once", 4, level());
        assertEquals(3, ((int[]) p.get("experiencePoints"))[0]);
        // Negative experience stops at 0 and never lowers the level.
        p.call("addExperience", -50);
        assertEquals(0, ((int[]) p.get("experiencePoints"))[0]);
        assertEquals(4, level());
    }
}
