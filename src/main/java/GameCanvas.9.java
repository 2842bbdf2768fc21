import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Board screen that builds and marks the grid2 maze, places level objects, draws tiles and
 * markers, and keeps progress in the record store "RS_TRYCRYSTAL". Each method first compares
 * hashKey of one encodedStrings entry minus timeBase with a stored constant. When they differ it
 * does nothing, or returns false.
 */
public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {
    public static final int[] dirX;
    public static final int[] dirY2;
    public static final byte[] dirX2;
    public static final byte[] dirY;
    public static final String[][] textTable;
    public static final byte[][] levelData;
    public static int frameCounter;
    public byte[][] boardCells;
    public byte cursorX;
    public byte cursorRow2;
    public byte cursorCol;
    public boolean paused3;
    public static byte currentLevel;
    public static byte difficulty;
    public boolean dirty;
    public boolean[] slotUsed;
    public int[] slotX;
    public int[] slotY;
    public byte focusIndex;
    public byte alertTimer;
    public byte[] attackValues;
    public byte[] bufferC;
    public byte[] bufferD;
    public byte[] bufferE;
    public byte[] bufferF;
    public int[] experiencePoints;
    public byte[] atkBonus;
    public byte[] bonusPoints;
    public byte[] actionPoints;
    public byte attackPower2;
    public boolean[][] cleared;
    public byte[] animFrames;
    public byte[] animIndex;
    public static byte[][] grid2;
    public byte[] layoutTable;
    public int[] objectCellX;
    public int[] objectCellY;
    public byte[] bonusA;
    public byte[] bonusB;
    public byte[][] frameData;
    public byte[] hints;
    public byte currentRoom;
    public static Sprite[] units;
    public static boolean running;
    public static Sprite cursorSprite;
    public static Sprite[] enemies;
    public static boolean audioReady;
    public int mode;
    public int step;
    public int tick;
    public static Camera camera;
    private static String[] encodedStrings;
    private static long timeBase;
    private int checkValue;
    private static int guardToken0 = -624049017;
    private static int boardGuard = 3173054;
    private static int guardToken6 = -1464659359;
    private static int guardToken8 = -779149751;
    private static long drawGuard = -118896482;
    private static long guardToken11 = 1031564984;
    private static int cellGuard = -91889320;
    private static long expectedKey15 = 673448108;
    private static long expectedKey17 = 554411732;
    private static int guardToken18 = 19526;

    private void generateBoard() {
        if (boardGuard != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }
        if (grid2 == null) {
            return;
        }
        // start from a lattice of walls with open cells on even coordinates
        for (int x = 0; x < TileMap.columns; x++) {
            for (int y = 0; y < TileMap.rows; y++) {
                grid2[x][y] = 1;
            }
        }
        for (int x = 0; x < TileMap.columns; x += 2) {
            for (int y = 0; y < TileMap.rows; y += 2) {
                grid2[x][y] = 0;
            }
        }
        // Every border cell becomes 0. The dead-end walk below relies on this to stay inside the
        // grid.
        for (int x = 0; x < TileMap.columns; x++) {
            grid2[x][0] = 0;
            grid2[x][TileMap.rows - 1] = 0;
        }
        for (int x = 0; x < TileMap.columns; x++) {
            grid2[0][x] = 0;
            grid2[TileMap.columns - 1][x] = 0;
        }
        // Column 2 may set any of its four neighbours to 0 for each even row. Columns from 4 on,
        // in the next loop, pick only right, up or down.
        for (int x = 2; x < TileMap.rows - 2; x += 2) {
            switch (GameUtil.random(4)) {
                case 0:
                    grid2[1][x] = 0;
                    break;
                case 1:
                    grid2[3][x] = 0;
                    break;
                case 2:
                    grid2[2][x - 1] = 0;
                    break;
                case 3:
                    grid2[2][x + 1] = 0;
                    break;
            }
        }
        for (int x = 4; x < TileMap.columns - 2; x += 2) {
            for (int y = 2; y < TileMap.rows - 2; y += 2) {
                switch (GameUtil.random(3)) {
                    case 0:
                        grid2[x + 1][y] = 0;
                        break;
                    case 1:
                        grid2[x][y - 1] = 0;
                        break;
                    case 2:
                        grid2[x][y + 1] = 0;
                        break;
                }
            }
        }
        // place up to seven non-overlapping rooms
        byte roomCount = 7;
        byte[] roomW = new byte[7];
        byte[] roomH = new byte[7];
        byte[] roomX = new byte[7];
        byte[] roomY = new byte[7];
        for (int r = 0; r < roomCount; r++) {
            int tries = 0;
            while (true) {
                // Random results 0 to 4 give odd sizes 3, 5, 7, 9 or 11.
                roomW[r] = (byte) ((GameUtil.random(5) + 1) * 2 + 1);
                roomH[r] = (byte) ((GameUtil.random(5) + 1) * 2 + 1);
                // Starts are odd. For example, 21 columns and width 5 give (21-5)/2 = 8 choices, x
                // = 1, 3, ..., 15, so the room ends by column 19 and stays off the border.
                roomX[r] = (byte) (GameUtil.random((TileMap.columns - roomW[r]) / 2) * 2 + 1);
                roomY[r] = (byte) (GameUtil.random((TileMap.rows - roomH[r]) / 2) * 2 + 1);
                int free = 1;
                for (int o = 0; o < r; o++) {
                    // The test uses <= on both axes, so rooms that only touch edge to edge also
                    // count as overlapping.
                    if (roomX[r] <= roomX[o] + roomW[o]) {
                        if (roomX[o] <= roomX[r] + roomW[r]) {
                            if (roomY[r] <= roomY[o] + roomH[o]) {
                                if (roomY[o] <= roomY[r] + roomH[r]) {
                                    free = 0;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (free != 0) {
                    break;
                }
                // Only the last room can give up, after more than 1024 failed tries; earlier rooms
                // retry without limit. Giving up lowers roomCount, which ends the outer loop.
                if (r == roomCount - 1 && 1024 < tries++) {
                    roomCount--;
                    break;
                }
            }
            // A room is painted with 2 only while tries is 1024 or less, so a room that gave up
            // leaves the grid unchanged.
            if (1024 >= tries) {
                for (int dx = 0; dx < roomW[r]; dx++) {
                    for (int dy = 0; dy < roomH[r]; dy++) {
                        grid2[dx + roomX[r]][dy + roomY[r]] = 2;
                    }
                }
            }
        }
        // fill in most dead ends
        for (int x = 0; x < TileMap.columns; x++) {
            for (int y = 0; y < TileMap.rows; y++) {
                // Only cells whose low nibble is 1 start a walk. Border cells are 0 and the walk
                // only steps onto non-zero neighbours, so cx and cy never reach the border and the
                // neighbour lookups stay in bounds. About one start in twenty is skipped and left
                // as it is.
                if ((grid2[x][y] & 0xf) == 1) {
                    if (GameUtil.random(20) != 0) {
                        int cx = x;
                        int cy = y;
                        while (true) {
                            byte walls = 0;
                            byte open = 0;
                            for (byte k = 0; k < 4; k++) {
                                // Counts the neighbours at offsets k 0 to 3 that are 0. A count of
                                // exactly three sets this cell to 0 and steps to the one non-zero
                                // neighbour. The walk stops at the first cell with any other
                                // count.
                                if (grid2[cx + dirX[k]][cy + dirY2[k]] == 0) {
                                    walls++;
                                } else {
                                    open = k;
                                }
                            }
                            if (walls != 3) {
                                break;
                            }
                            grid2[cx][cy] = 0;
                            cx += dirX[open];
                            cy += dirY2[open];
                        }
                    }
                }
            }
        }
    }

    private void computeEdges() {
        if (expectedKey15 != hashKey(encodedStrings[15]) - timeBase) {
            return;
        }
        if (grid2 == null) {
            return;
        }
        for (int x = 0; x < TileMap.columns; x++) {
            for (int y = 0; y < TileMap.rows; y++) {
                // The exact comparisons only match cells with no high bits yet, so this pass
                // expects a grid fresh from generateBoard. Bits 4-5 record the cell above. A 1
                // under a 0 gets kind 3, and a 1 under anything else gets nothing. A 2 gets kind 3
                // under a 0 and kind 1 otherwise. Every other cell gets kind 2.
                if (grid2[x][y] == 1) {
                    switch (grid2[x][y - 1] & 0xf) {
                        case 0:
                            grid2[x][y] = (byte) (grid2[x][y] | 48);
                            break;
                        case 1:
                            grid2[x][y] = (byte) (grid2[x][y] | 0);
                            break;
                        case 2:
                            grid2[x][y] = (byte) (grid2[x][y] | 0);
                            break;
                    }
                } else {
                    if (grid2[x][y] == 2) {
                        switch (grid2[x][y - 1] & 0xf) {
                            case 0:
                                grid2[x][y] = (byte) (grid2[x][y] | 48);
                                break;
                            case 1:
                                grid2[x][y] = (byte) (grid2[x][y] | 16);
                                break;
                            case 2:
                                grid2[x][y] = (byte) (grid2[x][y] | 16);
                                break;
                        }
                    } else {
                        grid2[x][y] = (byte) (grid2[x][y] | 32);
                    }
                }
            }
        }
    }

    private void placeSprites(int level) {
        if (guardToken18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        // Screen size in tiles. Slots 2 to 4 try to stay at least this far from all earlier slots
        // on both axes.
        int halfW = Metrics.screenWidth / TileMap.tileWidth;
        int halfH = Metrics.screenHeight / TileMap.tileHeight;
        // Slot 11 never gets a type, so it always ends at -1, -1. Level is 1-based: it indexes the
        // per-level tables at level - 1.
        for (int s = 0; s < 12; s++) {
            layoutTable[s] = -1;
            if (s == 0) {
                // Level 30 leaves slot 0 empty.
                if (currentLevel != 30) {
                    layoutTable[s] = 0;
                }
            }
            if (s == 1) {
                layoutTable[s] = 1;
            }
            if (2 <= s) {
                if (s <= 4) {
                    layoutTable[s] = 2;
                }
            }
            if (s == 5) {
                if (frameData[0][level - 1] == 1) {
                    layoutTable[s] = 4;
                }
            }
            if (s == 6) {
                if (frameData[1][level - 1] == 1) {
                    layoutTable[s] = 5;
                }
            }
            if (s == 7) {
                if (frameData[2][level - 1] == 1) {
                    layoutTable[s] = 6;
                }
            }
            if (s == 8) {
                if (bonusB[level - 1] == 1) {
                    layoutTable[s] = 8;
                }
            }
            if (s == 9) {
                if (bonusA[level - 1] != -1) {
                    layoutTable[s] = 7;
                }
            }
            if (s == 10) {
                if (hints[level - 1] == 1) {
                    layoutTable[s] = 3;
                }
            }
            placement:
            {
                // Type 1 takes unit 0's cell when dirty, and type 0 takes it when not. Otherwise
                // they are placed at random like the rest.
                if (layoutTable[s] == 1) {
                    if (dirty) {
                        objectCellX[s] = (byte) units[0].cellX;
                        objectCellY[s] = (byte) units[0].cellY;
                        break placement;
                    }
                }
                if (layoutTable[s] == 0) {
                    if (!dirty) {
                        objectCellX[s] = (byte) units[0].cellX;
                        objectCellY[s] = (byte) units[0].cellY;
                        break placement;
                    }
                }
                if (layoutTable[s] != -1) {
                    // retry random cells until a free one is found
                    int attempts = 0;
                    // This loops until a cell passes. Only type 2 drops its spacing rule, after
                    // 999 attempts. Every other type needs at least one qualifying cell, or this
                    // never returns.
                    while (true) {
                        attempts++;
                        // The +1 keeps row and column 0 out of the draw.
                        int px = GameUtil.random(TileMap.columns - 2) + 1;
                        int py = GameUtil.random(TileMap.rows - 2) + 1;
                        if (layoutTable[s] == 2) {
                            if (attempts < 1000) {
                                int near = 0;
                                for (int o = 0; o < s; o++) {
                                    if (Math.abs(objectCellX[o] - px) < halfW) {
                                        if (Math.abs(objectCellY[o] - py) < halfH) {
                                            near = 1;
                                        }
                                    }
                                }
                                if (near != 0) continue;
                            }
                        }
                        if (cellState(px, py) == -1) {
                            if (isFreeCell(px, py)) {
                                // Types 0 to 6 refuse cells whose computeEdges kind (bits 4-5) is
                                // 3; types 7 and 8 may use them.
                                if (layoutTable[s] >= 0) {
                                    if (layoutTable[s] <= 6) {
                                        int kind = grid2[px][py] >> 4;
                                        if (kind == 3) continue;
                                    }
                                }
                                objectCellX[s] = (byte) px;
                                objectCellY[s] = (byte) py;
                                break placement;
                            }
                        }
                    }
                }
                // Reached only for slots left at -1; the pair -1, -1 marks no object.
                objectCellX[s] = -1;
                objectCellY[s] = -1;
            }
            // On level 1 the type 1 slot keeps its position but its type is then cleared to -1.
            if (currentLevel == 1) {
                if (layoutTable[s] == 1) {
                    layoutTable[s] = -1;
                }
            }
        }
    }

    public final void drawTile(Graphics graphics, int x, int y, int tile, int tileRow) {
        if (drawGuard != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        GameUtil.drawRegion(graphics, 7 + x, y * TileMap.tileWidth, 0, TileMap.tileWidth, TileMap.tileHeight, 0, tile, tileRow, 20);
    }

    public final void drawBoard(Graphics graphics) {
        if (drawGuard != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        drawUnit(graphics, 1);
    }

    public final void drawCursor(Graphics graphics, int x, int y) {
        if (guardToken8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        // The cursor is drawn one tile height plus topOffset below y and half a tile right of x.
        // The camera is reset first when not running.
        int py = y + (Metrics.topOffset + TileMap.tileHeight);
        int px = x + TileMap.tileWidth / 2;
        if (!running) {
            resetCamera();
        }
        cursorSprite.paint(graphics, px, py);
        cursorSprite.update();
    }

    public final void buildPath(int unit) {
        if (guardToken6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        if (!running) {
            resetCamera();
        }
        // The array holds 8 directions times 3 steps, with direction d, step s at index d*3 + s -
        // 1. A direction stops at its first cell where cellState is -3, and its later entries stay
        // null. The array is replaced on every call.
        enemies = new Sprite[24];
        for (int d = 0; d < 8; d++) {
            // unit is offset by one into units.
            for (int step = 1; step <= 3
                    && cellState(units[unit + 1].cellX + dirX2[d] * step, units[unit + 1].cellY + dirY[d] * step) != -3; step++) {
                enemies[d * 3 + step - 1] = new Sprite(GameUtil.spriteData[9]);
                enemies[d * 3 + step - 1].setAnimation(3);
                enemies[d * 3 + step - 1].x = units[unit + 1].x + (TileMap.tileWidth >> 1) + dirX2[d] * step * TileMap.tileWidth;
                enemies[d * 3 + step - 1].y = units[unit + 1].y + TileMap.tileWidth + dirY[d] * step * TileMap.tileHeight;
            }
        }
    }

    public final void drawPath(Graphics graphics) {
        if (expectedKey15 != hashKey(encodedStrings[15]) - timeBase) {
            return;
        }
        // Null entries and entries off screen after the camera shift are skipped, and their
        // animation does not advance.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                int py = enemies[i].y - camera.y;
                int px = enemies[i].x - camera.x;
                int sy = py + Metrics.topOffset;
                if (isOffScreen(px, sy)) continue;
                enemies[i].paint(graphics, px, sy);
                enemies[i].update();
            }
        }
    }

    public final void drawButton(Graphics graphics, int kind, int x, int y) {
        if (boardGuard != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }
        int sy = 0;
        int srcY;
        // Picks source row 0, 21 or 42 of a 21 by 20 button strip: row 21 for kind 0, row 0 for
        // kind 1, row 42 for anything else.
        if (kind == 0) {
            srcY = 21;
        } else if (kind == 1) {
            srcY = 0;
        } else {
            srcY = 42;
        }
        GameUtil.drawRegion(graphics, 23, srcY, 0, 21, 20, 0, x, y, 20);
    }

    public final void drawCell(Graphics graphics, int kind, int x, int y) {
        if (cellGuard != hashKey(encodedStrings[12]) - timeBase) {
            return;
        }
        int tile = 0;
        switch (kind) {
            case 0:
                // Kind 0 shows tile 4 on every fifth frame count and tile 5 otherwise. Kinds
                // without a case, such as 11, draw tile 0.
                if (GameUtil.frameCount % 5L == 0L) {
                    tile = 4;
                    break;
                } else {
                    tile = 5;
                    break;
                }
            case 1:
                tile = 6;
                break;
            case 2:
                tile = 3;
                break;
            case 3:
                tile = 7;
                break;
            case 4:
                tile = 8;
                break;
            case 5:
                tile = 9;
                break;
            case 6:
                tile = 10;
                break;
            case 7:
                tile = 13;
                break;
            case 8:
                tile = 12;
                break;
            case 9:
                tile = 14;
                break;
            case 10:
                tile = 11;
                break;
            case 12:
                tile = 16;
                break;
            case 13:
                tile = 17;
                break;
            case 14:
                tile = 18;
                break;
            case 15:
                tile = 19;
                break;
            case 16:
                tile = 20;
                break;
        }
        int py = y + Metrics.topOffset;
        if (isOffScreen(x, py)) {
            return;
        }
        GameUtil.drawRegion(graphics, 6, tile * TileMap.tileWidth, 0, TileMap.tileWidth, TileMap.tileHeight, 0, x, py, 20);
    }

    /**
     * For kind 2, draws tile i when used slot i (0 to 2) sits on the cell of layout slot unit; the
     * lowest i wins, and no match gives tile 3. Other kinds go to drawCell.
     */
    public final void drawSlot(Graphics graphics, int unit, int kind, int x, int y) {
        if (guardToken11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }
        if (kind != 2) {
            drawCell(graphics, kind, x, y);
            return;
        }
        int tile = 3;
        int i = 0;
        while (true) {
            if (i >= 3) {
                break;
            }
            if (slotUsed[i]) {
                if (slotX[i] != objectCellX[unit]) {
                    i++;
                    continue;
                }
                if (slotY[i] != objectCellY[unit]) {
                    i++;
                    continue;
                }
                switch (i) {
                    case 0:
                        tile = 0;
                        break;
                    case 1:
                        tile = 1;
                        break;
                    case 2:
                        tile = 2;
                        break;
                }
                break;
            } else {
                i++;
            }
        }
        int py = y + Metrics.topOffset;
        if (isOffScreen(x, py)) {
            return;
        }
        GameUtil.drawRegion(graphics, 6, tile * TileMap.tileWidth, 0, TileMap.tileWidth, TileMap.tileHeight, 0, x, py, 20);
    }

    public final boolean hasSave() {
        if (expectedKey17 != hashKey(encodedStrings[17]) - timeBase) {
            return false;
        }
        byte[] record;
        try {
            RecordStore store;
            // The first byte of record 1 is the save flag. An empty store is rebuilt with zeroed
            // records and so reads as no save. Any exception also counts as no save.
            if ((store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true)).getNumRecords() == 0) {
                System.out.println("Exception in checkRecord 2");
                ensureRecordStore();
            }
            System.out.println(new StringBuffer().append("NumRecords=").append(store.getNumRecords()).toString());
            if ((record = store.getRecord(1))[0] != 0) {
                return true;
            }
            return false;
        } catch (Exception e1) {
            System.out.println(new StringBuffer().append(e1.toString()).append("Exception in checkRecord").toString());
            return false;
        }
    }

    public final boolean saveRecord() {
        if (expectedKey17 != hashKey(encodedStrings[17]) - timeBase) {
            return false;
        }
        try {
            RecordStore s;
            s = RecordStore.openRecordStore("RS_TRYCRYSTAL", true);
            // Record 2 layout, 46 bytes: three 10-byte blocks, one per index, then room,
            // attackPower2, currentLevel and difficulty at 30 to 33, then twelve cleared flags at
            // 34 to 45. loadRecord reads the same offsets.
            byte[] bs = new byte[50];
            if (s.getNumRecords() == 0) {
                ensureRecordStore();
            }
            for (int i = 0; i < 3; i++) {
                int b = i * 10;
                bs[b + 0] = bufferF[i];
                // Experience is stored as 16 bits, low byte first, and higher bits are lost: 70000
                // (0x11170) is saved as 0x1170 = 4464.
                bs[b + 1] = (byte) (experiencePoints[i] & 0xff);
                bs[b + 2] = (byte) ((experiencePoints[i] & 0xff00) >> 8);
                bs[b + 3] = attackValues[i];
                bs[b + 4] = bufferC[i];
                bs[b + 5] = bufferE[i];
                bs[b + 6] = bufferD[i];
                bs[b + 7] = atkBonus[i];
                bs[b + 8] = bonusPoints[i];
                bs[b + 9] = actionPoints[i];
            }
            bs[30] = units[0].room;
            bs[31] = attackPower2;
            bs[32] = currentLevel;
            bs[33] = difficulty;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    bs[34 + i * 3 + j] = (byte) (cleared[i][j] ? 1 : 0);
                }
            }
            s.setRecord(2, bs, 0, bs.length);
            s.setRecord(3, bonusA, 0, bonusA.length);
            s.setRecord(4, bonusB, 0, bonusB.length);
            for (int i = 0; i < 3; i++) {
                s.setRecord(5 + i, frameData[i], 0, frameData[i].length);
            }
            // record 1 flags that a save exists
            bs[0] = 1;
            s.setRecord(1, bs, 0, 1);
            s.closeRecordStore();
        } catch (Exception e1) {
            Exception e2 = e1;
            e1.printStackTrace();
            System.out.println("error: saveRecord failer.");
            return false;
        }
        return true;
    }

    public final void ensureRecordStore() {
        if (guardToken6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        try {
            RecordStore store;
            // Any record count other than 8 deletes the store, discarding its data, and recreates
            // eight zeroed records of 1, 46, 30, 30, 30, 30, 30 and 2 bytes. A new store numbers
            // records from 1, so these become IDs 1 to 8 as save and load expect. The store is
            // closed first because it cannot be deleted while open.
            if ((store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true)).getNumRecords() != 8) {
                byte[] bs = new byte[50];
                store.closeRecordStore();
                RecordStore.deleteRecordStore("RS_TRYCRYSTAL");
                store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true);
                store.addRecord(bs, 0, 1);
                store.addRecord(bs, 0, 46);
                store.addRecord(bs, 0, 30);
                store.addRecord(bs, 0, 30);
                store.addRecord(bs, 0, 30);
                store.addRecord(bs, 0, 30);
                store.addRecord(bs, 0, 30);
                store.addRecord(bs, 0, 2);
            }
            store.closeRecordStore();
            return;
        } catch (RecordStoreNotFoundException e1) {
            System.out.println("RS NotFound");
            return;
        } catch (RecordStoreFullException e1) {
            System.out.println("RS Full");
            return;
        } catch (InvalidRecordIDException e1) {
            System.out.println("RS InvalidRecordID");
            return;
        } catch (RecordStoreNotOpenException e1) {
            System.out.println("RS NotOpen");
            return;
        } catch (RecordStoreException e1) {
            System.out.println("RS Exception");
            return;
        }
    }

    public final boolean loadRecord() {
        if (guardToken0 != hashKey(encodedStrings[0]) - timeBase) {
            return false;
        }
        // audioReady is cleared even when no save exists.
        audioReady = false;
        Object o1 = null;
        if (!hasSave()) {
            return false;
        }
        try {
            RecordStore s;
            if ((s = RecordStore.openRecordStore("RS_TRYCRYSTAL", true)).getNumRecords() == 0) {
                ensureRecordStore();
            }
            byte[] record;
            if ((record = s.getRecord(2)) != null) {
                for (int i = 0; i < 3; i++) {
                    int b = i * 10;
                    bufferF[i] = record[b + 0];
                    // Rebuilds the 16-bit value: bytes 0x70 and 0x11 give 0x1170 = 4464.
                    experiencePoints[i] = (record[b + 1] & 0xff) + ((record[b + 2] & 0xff) << 8);
                    attackValues[i] = record[b + 3];
                    bufferC[i] = record[b + 4];
                    bufferE[i] = record[b + 5];
                    bufferD[i] = record[b + 6];
                    atkBonus[i] = record[b + 7];
                    bonusPoints[i] = record[b + 8];
                    actionPoints[i] = record[b + 9];
                }
                currentRoom = record[30];
                attackPower2 = record[31];
                currentLevel = record[32];
                difficulty = record[33];
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        // Only a stored 1 counts as cleared.
                        cleared[i][j] = record[34 + i * 3 + j] == 1;
                    }
                }
            }
            byte[] record1;
            // An empty record reads as null and is replaced by zeros. Copies go into fresh 30-byte
            // arrays. A longer record throws, and the method then returns false with the fields
            // read so far already changed.
            if ((record1 = s.getRecord(3)) == null) {
                record1 = new byte[30];
            }
            bonusA = new byte[30];
            System.arraycopy(record1, 0, bonusA, 0, record1.length);
            byte[] record2;
            if ((record2 = s.getRecord(4)) == null) {
                record2 = new byte[30];
            }
            bonusB = new byte[30];
            System.arraycopy(record2, 0, bonusB, 0, record2.length);
            frameData = new byte[3][];
            for (int i = 0; i < 3; i++) {
                byte[] record3;
                if ((record3 = s.getRecord(5 + i)) == null) {
                    record3 = new byte[30];
                }
                frameData[i] = new byte[30];
                System.arraycopy(record3, 0, frameData[i], 0, record3.length);
            }
            s.closeRecordStore();
        } catch (Exception e1) {
            Exception e2 = e1;
            e1.printStackTrace();
            System.out.println("error: loadRecord failer.");
            return false;
        }
        return true;
    }
}
