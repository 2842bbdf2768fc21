/*
 * Checks level 1 of a new game: the 31 by 31 tile grid with its wall border, where heroes, enemies
 * and objects stand, a one-tile step with the camera following, the edge kinds in each tile's high
 * bits, the cellState codes, TileRenderer's wrap-around buffer, and maps of other sizes. Each tile
 * byte keeps a floor value in its low four bits, with 0 for wall, and an edge kind above them. The
 * tests run in name order on one game, so later tests read the grid the first test built. units[0]
 * is the hero, and enemy slot s is units[s + 1].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** State 8: a new game's level 1, the hero walking and the camera following it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameplayTest {
    /**
     * Direction keys in the same order as the dx and dy tables below: down, left, up, right.
     */
    private static final int[] KEY = {Phone.DOWN, Phone.LEFT, Phone.UP, Phone.RIGHT};
    private final Phone p = Phone.boot();

    private byte[][] grid() {
        return (byte[][]) p.get("tileGrid");
    }

    private Object hero() {
        return ((Object[]) p.get("units"))[0];
    }

    private int of(Object o, String field) {
        return ((Number) Phone.field(o, field)).intValue();
    }

    private int cell(int x, int y) {
        return (Integer) p.call("cellState", x, y);
    }

    @Test
    public void a_enteringLevelOneBuildsAWalledMapWithEveryoneOnFreeFloor() {
        Phone.newGame();
        byte[][] g = grid();
        assertEquals(31, g.length);
        assertEquals(31, g[0].length);
        for (int i = 0; i < 31; i++) {
            // Column 0, column 30, row 0 and row 30 must all be wall, with a low nibble of 0.
            assertEquals(0, g[i][0] & 15);
            assertEquals(0, g[i][30] & 15);
            assertEquals(0, g[0][i] & 15);
            assertEquals(0, g[30][i] & 15);
        }
        Object[] units = (Object[]) p.get("units");
        boolean[] active = (boolean[]) p.get("activeSlots");
        byte[][] occupancy = (byte[][]) p.get("occupancy");
        assertNotEquals(0, g[of(units[0], "posX")][of(units[0], "posY")] & 15);
        // Enemy slots 1 to 9 must be active, stand on floor and be entered under their own slot
        // number in occupancy; slot 0 is not checked here.
        for (int slot = 1; slot < 10; slot++) {
            assertTrue(active[slot]);
            int x = of(units[slot + 1], "posX"), y = of(units[slot + 1], "posY");
            assertNotEquals(0, g[x][y] & 15);
            assertEquals(slot, occupancy[x][y]);
        }
        byte[] kinds = (byte[]) p.get("objectTypes");
        int[] ox = (int[]) p.get("objectCellX"), oy = (int[]) p.get("objectCellY");
        for (int i = 0; i < 12; i++) {
            // An unused object slot holds -1 as its kind and its x; any other slot must lie on
            // floor.
            if (kinds[i] != -1 || ox[i] != -1) {
                assertNotEquals("object " + i, 0, g[ox[i]][oy[i]] & 15);
            }
        }
    }

    @Test
    public void b_aHeldDirectionKeyWalksTheHeroOneTileAndTheCameraFollows() {
        Object hero = hero();
        int x = of(hero, "posX"), y = of(hero, "posY");
        int[] dx = {0, -1, 0, 1}, dy = {1, 0, -1, 0};
        int dir = 0;
        // Tries directions in order until cellState gives -1 or -2, the two free-floor codes. At
        // least one neighbour must be free, or dir runs past the last key.
        while (cell(x + dx[dir], y + dy[dir]) > -1 || cell(x + dx[dir], y + dy[dir]) < -2) {
            dir++;
        }
        p.hold(KEY[dir], 1500);
        // An action of 0 shows the hero has finished the step and stands again.
        p.await("the step", 3000, () -> of(hero(), "action") == 0);
        hero = hero();
        assertEquals(x + dx[dir], of(hero, "posX"));
        assertEquals(y + dy[dir], of(hero, "posY"));
        assertEquals(dir, of(hero, "direction"));
        Object camera = p.get("camera");
        // The expected camera puts the hero's origin plus 12 at the centre of a 240 by 232 view,
        // kept between 0 and 744 - 240. For example, originX 300 gives 300 + 12 - 120 = 192, and
        // originX 10 gives -98, which becomes 0.
        int cx = Math.max(0, Math.min(744 - 240, of(hero, "originX") + 12 - 120));
        int cy = Math.max(0, Math.min(744 - 232, of(hero, "originY") + 12 - 116));
        assertEquals(cx, of(camera, "x"));
        assertEquals(cy, of(camera, "y"));
        // Closes any popup the step opened, so the tests after this one start with no popup
        // showing.
        while (p.number("popupState") != 0) {
            p.key(Phone.OK);
        }
    }

    @Test
    public void c_edgesMarkWallsAndFloorsBelowWalls() {
        byte[][] g = grid();
        for (int x = 0; x < 31; x++) {
            for (int y = 0; y < 31; y++) {
                int floor = g[x][y] & 15, kind = g[x][y] >> 4;
                assertTrue(floor <= 2);
                // The expected edge kind is 2 for wall, 3 for floor directly below a wall, 1 for
                // floor value 2 and 0 for floor value 1. Row 0 is all wall, so y - 1 is never read
                // at y 0.
                int expected = floor == 0 ? 2 : (g[x][y - 1] & 15) == 0 ? 3 : floor == 2 ? 1 : 0;
                assertEquals(x + "," + y, expected, kind);
            }
        }
    }

    @Test
    public void d_cellStateTellsHeroWallEnemyAndFloorCodes() {
        byte[][] g = grid();
        byte[][] occupancy = (byte[][]) p.get("occupancy");
        Object hero = hero();
        // The codes are -4 on the hero's cell and -3 on wall, and an enemy's cell gives its slot
        // (units[5] is slot 4). Free floor gives -1 for floor value 2 and -2 for floor value 1.
        assertEquals(-4, cell(of(hero, "posX"), of(hero, "posY")));
        assertEquals(-3, cell(0, 0));
        Object enemy = ((Object[]) p.get("units"))[5];
        assertEquals(4, cell(of(enemy, "posX"), of(enemy, "posY")));
        for (int x = 1; x < 30; x++) {
            for (int y = 1; y < 30; y++) {
                if (occupancy[x][y] == -1 && (x != of(hero, "posX") || y != of(hero, "posY")) && (g[x][y] & 15) != 0) {
                    assertEquals((g[x][y] & 15) == 2 ? -1 : -2, cell(x, y));
                }
            }
        }
    }

    @Test
    public void e_tileBufferRedrawsOnlyTheColumnsThatWrapIntoView() throws Exception {
        // A new TileRenderer draws straight into its own buffer through its bufferGraphics, and
        // single pixels of that buffer are then read back.
        Object renderer = p.cls("TileRenderer").getConstructor().newInstance();
        java.lang.reflect.Method draw = renderer.getClass().getMethod("drawTiles", javax.microedition.lcdui.Graphics.class, int.class, int.class, int.class, int.class);
        Object g = Phone.field(renderer, "bufferGraphics");
        Image buffer = (Image) Phone.field(renderer, "buffer");
        int[] pixel = new int[1];
        // The view at x 0 starts one column early: column -1 lands at the buffer's right end.
        draw.invoke(renderer, g, -1, -1, 10, 10);
        buffer.getRGB(pixel, 0, 1, 264 + 5, 30, 1, 1);
        assertEquals("column -1 lies outside the map and is black", 0, pixel[0] & 0xffffff);
        // Two columns to the right: column 11 takes column -1's place and 12 wraps to x 0.
        draw.invoke(renderer, g, 11, -1, 12, 10);
        buffer.getRGB(pixel, 0, 1, 264 + 5, 30, 1, 1);
        // The same buffer pixel, black after the first draw, is not black after the second.
        assertNotEquals("column 11 wrapped into the slot of column -1", 0, pixel[0] & 0xffffff);
    }

    @Test
    public void f_mapsOfOtherSizesAreBuiltColumnFirstWithClosedBordersAndNoStrayOccupant() {
        // The sizes cover width above height, height above width and a larger square, each built
        // for stages 2 and 30.
        for (int[] size : new int[][] {{25, 19}, {19, 25}, {41, 41}}) {
            for (int stage : new int[] {2, 30}) {
                p.call("createMap", size[0], size[1], stage);
                byte[][] g = grid(), occupancy = (byte[][]) p.get("occupancy");
                Object[] units = (Object[]) p.get("units");
                assertEquals(size[0], g.length);
                assertEquals(size[1], g[0].length);
                for (int x = 0; x < size[0]; x++) {
                    for (int y = 0; y < size[1]; y++) {
                        String at = size[0] + "x" + size[1] + " stage " + stage + " at " + x + "," + y;
                        if (x == 0 || y == 0 || x == size[0] - 1 || y == size[1] - 1) {
                            assertEquals(at, 0, g[x][y] & 15);
                        }
                        int o = occupancy[x][y];
                        // Each occupied cell must name an enemy slot above 0 whose unit stands on
                        // that very cell. Because && binds tighter than ||, -1 passes on its own.
                        assertTrue(at, o == -1 || o > 0 && of(units[o + 1], "posX") == x && of(units[o + 1], "posY") == y);
                    }
                }
            }
        }
    }
}
