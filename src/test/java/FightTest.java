/*
 * Plays fights on level 1 of a new game through key presses. The tests run in name order on one
 * shared game: walking into an enemy, the star key's special attack, the hash key's hero switch,
 * the zero key's marker recall, and finally letting enemies beat the hero and retrying. Every test
 * after the first starts with settle and continues from where the previous test left the game.
 * Action points are read for the current hero's kind, so they follow each switch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fights on level 1 of a new game, played with the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    private final Phone p = Phone.boot();

    private byte[] bytes(String name) {
        return (byte[]) p.get(name);
    }

    private int points() {
        return bytes("actionPoints")[p.hero("kind")];
    }

    @Test
    public void a_walkingIntoAnAdjacentEnemyAttacksIt() {
        Phone.newGame();
        int d = p.walkToAnEnemy();
        // walkToAnEnemy gives the direction facing an enemy, and the occupancy cell in that
        // direction holds the enemy's slot.
        int slot = ((byte[][]) p.get("occupancy"))[p.hero("posX") + Phone.DX[d]][p.hero("posY") + Phone.DY[d]];
        int hp = ((short[]) p.get("enemyHp"))[slot];
        int before = points();
        // The direction key is held until the hero's action is 5. The hit itself is awaited as a
        // drop in the enemy's hp, not assumed to land at once.
        assertTrue(p.holdUntil(Phone.DIR_KEY[d], 3000, () -> p.hero("action") == 5));
        p.await("the hit", 5000, () -> ((short[]) p.get("enemyHp"))[slot] < hp);
        assertEquals("one action point", before - 1, points());
        assertEquals(slot, p.number("attackTarget"));
        // Enemy slot s is units[s + 1] because units[0] is the hero; that unit's elapsed value
        // minus one must equal the hp lost.
        int shown = ((Number) Phone.field(p.unit(slot + 1), "elapsed")).intValue() - 1;
        assertEquals("the damage number", hp - ((short[]) p.get("enemyHp"))[slot], shown);
    }

    @Test
    public void b_starIsTheSpecialAttackForTwoPoints() {
        p.settle();
        int before = points();
        p.key(Phone.STAR);
        assertEquals(before - 2, points());
        p.await("the special attack's popup", 3000, () -> p.number("popupState") != 0 && p.number("popupId") == 2);
        p.settle();
        // Special attacks are spent two points at a time until fewer than two points remain. The
        // next STAR is then refused with popup 1, and turnPhase stays 0.
        while (points() >= 2) {
            p.key(Phone.STAR);
            p.settle();
        }
        p.key(Phone.STAR);
        assertEquals("too few points", 1, p.number("popupId"));
        assertEquals(0, p.number("turnPhase"));
    }

    @Test
    public void c_hashSwitchesToTheNextHeroAndEndsTheTurn() {
        p.settle();
        int x = p.hero("posX"), y = p.hero("posY");
        p.key(Phone.HASH);
        p.settle();
        // Hero kind 0 is followed by kind 1, which is built on the same cell and given
        // frameSets[1] from GameRender as its sprite set.
        assertEquals(1, p.hero("kind"));
        assertEquals(1, p.number("currentHero"));
        assertEquals("rebuilt in place", x, p.hero("posX"));
        assertEquals(y, p.hero("posY"));
        Object sprite = Phone.field(p.unit(0), "spriteData");
        assertEquals("the new hero's sprite set", ((Object[]) p.get("GameRender", "frameSets"))[1], sprite);
    }

    @Test
    public void d_zeroRecallsTheMarkers() {
        p.settle();
        p.key(Phone.ZERO);
        p.await("the recall popup", 3000, () -> p.number("popupId") == 20 && p.number("popupState") != 0);
        assertEquals(9, p.hero("action"));
        int current = p.hero("kind");
        // The recall popup names the other two heroes in turn order; for current kind 1 that is
        // leftSlot 2 and rightSlot 0.
        assertEquals((current + 1) % 3, p.number("leftSlot"));
        assertEquals((current + 2) % 3, p.number("rightSlot"));
        p.key(Phone.OK);
        p.settle();
        // After OK confirms the recall, every marker slot's x is -1.
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, ((int[]) p.get("slotX"))[i]);
        }
    }

    @Test
    public void e_anEnemyNextToTheHeroHurtsItUntilItFalls() {
        int hero = p.hero("kind");
        byte[] hp = bytes("heroHp");
        int start = hp[hero];
        boolean hurt = false;
        // The loop runs until walkToAnEnemy gives a negative result, or for at most 300 rounds;
        // hurt records whether hp ever fell below its start.
        for (int turn = 0; turn < 300 && p.walkToAnEnemy() >= 0; turn++) {
            p.key(Phone.OK);
            hurt |= bytes("heroHp")[hero] < start;
        }
        assertTrue(hurt);
        assertEquals("the hero fell", 15, p.hero("action"));
        // The fall popup id is 6 plus the hero's kind, for example 7 for hero 1.
        assertEquals(6 + hero, p.number("popupId"));
        p.key(Phone.OK);
        // Game over is state 11 with GameRender's effect finished; OK then retries into state 10,
        // and the retry sets hp back to max hp.
        p.await("game over", 3000, () -> p.state() == 11 && !(Boolean) p.get("GameRender", "effectActive"));
        p.key(Phone.OK);
        p.await("retry", 3000, () -> p.state() == 10);
        byte[] full = bytes("heroMaxHp");
        assertEquals("retry refills hp", full[hero], bytes("heroHp")[hero]);
    }
}
