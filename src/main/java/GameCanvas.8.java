import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas
implements PlayerListener, Runnable {

    static final byte OBJECT_PORTAL         = 1;

    static final byte OBJECT_LEAVE         = 7;

    static final byte OBJECT_PORTAL_SHOW     = 10;

    private static final byte POINT_TO_PORT  = 0x0F;

    public static final int[] dirX;
    public static final int[] dirY2;
    public static final byte[] dirX2;
    public static final byte[] dirY;

    public static final String[][] textTable;

    public static final byte[][] attackPower;

    public static String demoText;
    public static int gameTimeSpeed;

    public boolean paused;
    public byte menuIndex;

    public byte[][] boardCells;

    public byte cursorRow2;
    public byte cursorCol;
    public static byte currentLevel;

    public static byte difficulty;

    public boolean[] slotUsed;
    public int[] slotX;
    public int[] slotY;

    public byte focusIndex;

    public byte alertTimer;

    public byte[] bufferD;
    public byte[] bufferE;
    public byte[] atkBonus;
    public byte[] bonusPoints;
    public byte[] actionPoints;
    public byte attackPower2;
    public boolean[][] cleared;

    public boolean[] activeSlots;
    public byte[] bufferJ;
    public byte[] bufferK;
    public byte[] atkValues;
    public byte[] bufferM;
    public byte[] bufferN;
    public byte[] enemyType;
    public byte[] enemyRoll;
    public byte[] animFrames;
    public byte[] animIndex;
    public short[] enemyHp;
    public byte[] bufferS;
    public byte[] bufferT;
    public boolean dirty2;

    public static byte[][] grid2;
    public static byte[][] occupancy;

    public byte[] layoutTable;
    public int[] objectCellX;
    public int[] objectCellY;
    public byte[] bonusA;
    public byte[] bonusB;

    public byte[][] frameData;

    public byte currentRoom;
    public byte menuIndex3;
    public static Sprite[] units;
    public int gameTime;

    public int item4Y;

    public static int levelIndex;

    public static Camera camera;

    public static Camera bounds;

    private static String[] encodedStrings;
    private static long timeBase;
    private int cachedA;
    private static long guardToken1 = 0x4c5fL;
    private static long gateKey7 = 1925190089L;
    private static int guardToken8 = -779149751;
    private static int checkToken10 = -1634563036;
    private static long guardToken11 = 1031564984L;
    private static int cellGuard = -91889320;
    private static long expectedKey13 = 0x4c5fL;
    private static long expectedKey17 = 554411732L;
    private static int guardToken18 = 19526;
    private static long guardToken19 = -1028706450L;


    // Steps the enemy one tile towards the player.
    public final void updateEnemy(int enemy) {
        // Guard pattern used by every method here: unless the stored token equals
        // hashKey(encodedStrings[n]) - timeBase, the method returns at once with nothing, false, 0
        // or null. Enemy n is always units[n + 1], since units[0] is the player and enemy 0 (the
        // boss) sits in units[1].
        if (checkToken10 != hashKey(encodedStrings[10]) - timeBase) {
            return;
        }
        // When the enemy shares a column or a row with the player, up to three directions are
        // tried in a fixed order. Otherwise only two directions are tried, picked by the quadrant
        // the player is in.
        if (units[enemy + 1].tileX == units[0].tileX) {
            if (units[0].tileY < units[enemy + 1].tileY) {
                if (!tryMove(0x02, enemy) && !tryMove(0x01, enemy)) {
                    this.tryMove(0x03, enemy);
                    return;
                }
            } else if (units[enemy + 1].tileY < units[0].tileY
                    && !tryMove(0x00, enemy) && !tryMove(0x01, enemy)) {
                this.tryMove(0x03, enemy);
                return;
            }
        } else if (units[enemy + 1].tileY == units[0].tileY) {
            if (units[0].tileX < units[enemy + 1].tileX) {
                if (!tryMove(0x01, enemy) && !tryMove(0x00, enemy)) {
                    this.tryMove(0x02, enemy);
                    return;
                }
            } else if (!tryMove(0x03, enemy) && !tryMove(0x02, enemy)) {
                this.tryMove(0x00, enemy);
                return;
            }
        } else if (units[enemy + 1].tileX < units[0].tileX) {
            if (units[0].tileY < units[enemy + 1].tileY) {
                if (!tryMove(0x02, enemy)) {
                    tryMove(0x03, enemy);
                    return;
                }
            } else if (!tryMove(0x0, enemy)) {
                tryMove(0x03, enemy);
                return;
            }
        } else if (units[0].tileX < units[enemy + 1].tileX) {
            if (units[0].tileY < units[enemy + 1].tileY) {
                if (!tryMove(0x01, enemy)) {
                    tryMove(0x02, enemy);
                    return;
                }
            } else if (!tryMove(0x01, enemy)) {
                tryMove(0x0, enemy);
                return;
            }
        }
    }
    private boolean tryMove(int direction, int enemy) {
        if (expectedKey17 != hashKey(encodedStrings[17]) - timeBase) {
            return false;
        }
        boolean moved = false;
        int cell = this.cellState(units[enemy + 1].tileX + dirX[direction], units[enemy + 1].tileY + dirY2[direction]);
        byte slot = this.findUnitSlot(units[enemy + 1].tileX + dirX[direction], units[enemy + 1].tileY + dirY2[direction]);
        // An adjacent player is attacked (action 5) rather than stepped onto; moved is still
        // reported as true.
        if (cell == -4) {
            units[enemy + 1].setAction(0x05, direction);
            moved = true;
        }
        // A step needs a free floor tile (-1 or -2) with no slot marker on it. bufferJ[enemy] pins
        // the enemy to one floor code; 0 lets it walk on both.
        if ((cell == -2 || cell == -1) && slot == -1) {
            if (bufferJ[enemy] == cell || bufferJ[enemy] == 0) {
                // Clear the old occupancy cell before moving, so occupancy keeps exactly one entry
                // per enemy. The entry stores the enemy index, not its units index.
                occupancy[units[enemy + 1].tileX][units[enemy + 1].tileY] = -1;
                units[enemy + 1].tileX += dirX[direction];
                units[enemy + 1].tileY += dirY2[direction];
                occupancy[units[enemy + 1].tileX][units[enemy + 1].tileY] = (byte) enemy;
                units[enemy + 1].setAction(0x02, direction);
                moved = true;
            }
        }
        return moved;
    }
    public final void checkAttack(int enemy) {
        if (guardToken8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        // Melee takes priority: an adjacent player ends the check before the ranged scan.
        for (byte direction = 0; direction < 4; direction++) {
            int cell = cellState(units[enemy + 1].tileX + dirX[direction], units[enemy + 1].tileY + dirY2[direction]);
            if (cell == -4) {
                units[enemy + 1].setAction(5, direction);
                return;
            }
        }
        // Eight lines of up to three tiles each. A blocked tile (-3) ends that line; other enemies
        // do not. line / 2 maps each pair of lines onto one of the four facings.
        for (int line = 0; line < 8; line++) {
            for (int distance = 1; distance <= 3; distance++) {
                int cell = this.cellState(units[enemy + 1].tileX + (dirX2[line] * distance),
                        units[enemy + 1].tileY + (dirY[line] * distance));
                if (cell == -3) {
                    break;
                }
                if (cell == -4) {
                    buildPath(enemy);
                    units[enemy + 1].setAction(0x08, line / 2);
                    return;
                }
            }
        }
    }
    public final void actEnemy(int enemy) {
        if (expectedKey13 != hashKey(encodedStrings[13]) - timeBase) {
            return;
        }
        for (int line = 0; line < 8; line++) {
            for (int distance = 1; distance <= 3; distance++) {
                int cell = this.cellState(units[enemy + 1].tileX + (dirX2[line] * distance),
                        units[enemy + 1].tileY + (dirY[line] * distance));
                // Unlike checkAttack, a hit only ends the inner loop. Later lines can call
                // buildPath and set action 8 again, and the last hit wins.
                if (cell == -3) {
                    break;
                }
                if (cell == -4) {
                    buildPath(enemy);
                    units[enemy + 1].setAction(0x08, line / 2);
                    break;
                }
            }
        }
        // An enemy that is aiming (action 8) keeps aiming unless GameUtil.random(2) returns 1.
        if (GameUtil.random(2) != 1 && units[enemy + 1].action == 8) {
            return;
        }
        units[enemy + 1].setAction(0x0, units[enemy + 1].direction);
        // focusIndex is set to -1 in createMap, and the boss's bufferJ is -1. So only the boss
        // chases the player through updateEnemy, and the others wander.
        if (bufferJ[enemy] == focusIndex) {
            updateEnemy(enemy);
            return;
        }
        moveEnemyRandomly(enemy);
    }
    public final int applyDamage(int enemy, int power, int attackType) {
        if (cellGuard != hashKey(encodedStrings[12]) - timeBase) {
            return 0;
        }
        // Integer arithmetic. With a matching attack type, power 12, bonusPoints 5 and animIndex
        // 3: 12 * 15 / 10 - 3 = 15. Without a match: 12 - 3 = 9.
        int damage = (attackType == enemyRoll[enemy]) ? (power * (10 + bonusPoints[units[0].kind]) / 10 - animIndex[enemy]) : (power - animIndex[enemy]);
		// A negative result becomes 1, while a result of exactly 0 stays 0.
		if( damage<0 )
			damage = 1;
                System.out.println("v27 = " + enemyType[enemy]+";id="+units[0].kind);

        // Boss types 3 to 9 only take damage when the hero and progress conditions hold. Otherwise
        // damage is forced to 0 and a hint screen is opened. Types 3, 5 and 7 need cleared[k][0]
        // with hero k. Types 4 and 6 need eight bonus points on hero 0 or 1.
        switch (enemyType[enemy]) {
            case 3: {
                if (cleared[0][0] && units[0].kind==0) {
                } else {
					damage=0;
                    startScreen(19, 0);
				}
                break;
                                }
            case 4: {
				System.out.println("黄水晶 = "+bonusPoints[0] );

                if (8 <= bonusPoints[0] && units[0].kind==0)
					;
				else
				{    damage=0;
                    startScreen(21, 0);
				}
                break;
            }
            case 5: {
                if (cleared[1][0] && units[0].kind==1) {
                        } else {
					damage=0;
                    startScreen(22, 0);
				}
                break;
												}
            case 6: {
                if (8 <=bonusPoints[1] &&  units[0].kind==1) {

                } else
				{     damage=0;
                    startScreen(23, 0);
				}
                break;
            }
            case 7: {
                if (cleared[2][0] && units[0].kind==2 ) {
                } else
				{  damage=0;
                    startScreen(24, 0);
				}
                break;
												}
            case 9: {
                if (cleared[0][2] && cleared[1][2] && cleared[2][2] &&
                        cleared[3][0]) {
                    // The final boss also needs the hero whose kind + 1 equals its enemyRoll.
                    if (enemyRoll[enemy] == units[0].kind + 1) {
                            } else
					{     damage=0;
                        startScreen(25, 0);
					}
                } else
				{      damage=0;

                    startScreen(26, 0);
				}
                        break;
            }
        }
        enemyHp[enemy] = (short) (enemyHp[enemy] - damage);
        // The death action is set again on every hit while hp stays at 0 or below.
        if (enemyHp[enemy] <= 0) {

            units[enemy + 1].setAction(0x0f, units[enemy + 1].direction);
            if (enemy == 0) {

                // Killing the boss sets dirty2 and moves object 0 onto the boss tile, which
                // unlocks the case 0 object in handleTileAction.
                dirty2 = true;
                objectCellX[0] = units[1].tileX;
                objectCellY[0] = units[1].tileY;
                startScreen(10, 0);            }
        }




        return damage;
    }
    // -4: player, -3: blocked, 0 and up: enemy slot, -1 / -2: free tile by floor type
    private int cellState(int tileX, int tileY) {
        if (guardToken11 != hashKey(encodedStrings[11]) - timeBase) {
            return 0;
        }
        if (units[0] != null) {
            if (units[0].tileX == tileX && units[0].tileY == tileY) {
                return -4;
            }
        }
        // The low four bits of grid2 are the floor code: 0 is blocked, 2 gives -1 and any other
        // value gives -2. tileX and tileY are not range-checked, so callers must stay inside the
        // arrays.
        if ((grid2[tileX][tileY]  & POINT_TO_PORT) == 0) {
            return -3;
        }
        if (occupancy[tileX][tileY] != -1) {
            return occupancy[tileX][tileY];
        }
        if ((grid2[tileX][tileY]  & POINT_TO_PORT) == 2) {
            return -1;
        } else {
            return -2;
        }
    }

    public final boolean handleTileAction(int tileX, int tileY) {
        if (guardToken8 != hashKey(encodedStrings[8]) - timeBase) {
            return false;
        }
        byte objectIndex = -1;
        // Only the first of the 12 object slots on this tile is used. Returning false means
        // nothing was triggered.
        for (int index = 0; index < 12; index++) {
            if (objectCellX[index] == tileX && objectCellY[index] == tileY) {
                objectIndex = (byte) index;
                break;
            }
        }
        if (objectIndex == -1) {
            return false;
        }
        switch (layoutTable[objectIndex]) {
            case 0:
                // The exit is usable only once dirty2 is set, either by the boss's death or by a
                // level that has no boss.
                if (!dirty2) {
                    return false;
                }
                units[0].setAction(12, units[0].direction);
                startScreen(27, 0);
                break;
            case 1:
                units[0].setAction(13, units[0].direction);
                startScreen(28, 0);
                break;
            case 2:
                // A marker already on the tile is picked up. Otherwise the current hero's marker
                // is placed. Completing all three withdraws the new marker again and, if the boss
                // lives, activates it and writes it back into occupancy.
                byte slot = findUnitSlot(tileX, tileY);
                if (0 <= slot) {
                    slotUsed[slot] = false;
                    slotX[slot] = -1;
                    slotY[slot] = -1;
                } else {
                    slotUsed[units[0].kind] = true;
                    slotX[units[0].kind] = tileX;
                    slotY[units[0].kind] = tileY;
                    if (slotUsed[0] && slotUsed[1] && slotUsed[2]) {
                        slotUsed[units[0].kind] = false;
                        slotX[units[0].kind] = -1;
                        slotY[units[0].kind] = -1;
                        if (!dirty2) {
                            activeSlots[0] = true;
                            occupancy[units[1].tileX][units[1].tileY] = 0;
                            startScreen(15, 0);
                        }
                    } else if (!playSoundOnce(0x05)) {
                        startScreen(16, 0);
                    }
                }
                break;
            case 3:
                // Heroes without a placed marker are restored: bufferD from bufferE, and
                // actionPoints = bonusPoints + atkBonus.
                for (int hero = 0; hero < 3; hero++) {
                    if (!slotUsed[hero]) {
                        bufferD[hero] = bufferE[hero];
                        actionPoints[hero] = (byte) (this.bonusPoints[hero] +
                                this.atkBonus[hero]);
                    }
                }
                startScreen(11, 0);
                break;
                // A collectible for one hero only: it adds a point, removes the object and clears
                // its frameData entry for this level. currentLevel must be at least 1 here.
                case 4: {
                    if (units[0].kind == 0) {
                	    bonusPoints[0]++;

                	    objectCellX[objectIndex] = -1;
                        objectCellY[objectIndex] = -1;
                	    frameData[0][currentLevel - 1] = 0;
                	    startScreen(12, 0);
                	} else {
                	    return false;
                	}
                	break;
                        }
                case 5: {
                    if (units[0].kind == 1) {
                        bonusPoints[1]++;
                        objectCellX[objectIndex] = -1;
                        objectCellY[objectIndex] = -1;
                        frameData[1][currentLevel - 1] = 0;
                        startScreen(13, 0);
                            } else {
                        return false;
                    }
                    break;
                    }
                case 6: {
                    if (units[0].kind == 2) {
                         bonusPoints[2]++;
                         objectCellX[objectIndex] = -1;
                         objectCellY[objectIndex] = -1;
                         frameData[2][currentLevel - 1] = 0;
                         startScreen(14, 0);
                            } else {
                         return false;
                        }
                    break;
                        }

                        case 7: {
                // Owner 3 means any hero may open it. Each opening uses up one attackPower2, which
                // case 8 adds.
                int owner = bonusA[currentLevel - 1] / 10;
                if (owner == units[0].kind || owner == 3) {
                    if (0 < attackPower2) {
                        attackPower2--;
                        layoutTable[objectIndex] = -1;
                        objectCellX[objectIndex] = -1;
                        objectCellY[objectIndex] = -1;
                        units[0].setAction(16, units[0].direction);
                    } else {
                        startScreen(17, 0);
                    }
                } else {
                    return false;
                }
                break;
                                }
            case 8:
                attackPower2++;
                bonusB[currentLevel - 1] = 0;
                layoutTable[objectIndex] = -1;
                objectCellX[objectIndex] = -1;
                objectCellY[objectIndex] = -1;
                startScreen(18, 0);
                break;
            case 10:
                if (bonusPoints[0] >= 8 && bonusPoints[1] >= 8 && bonusPoints[2] >= 8) {
                    if (! cleared[3][1]) {
                        startScreen(30, 0);
                    } else {
                        openPage(0x03);
                    }
                } else {
                    startScreen(29, 0);
                }
                break;
            default: return false;
        }
        return true;
    }

    public final byte findUnitSlot(int tileX, int tileY) {
        if (guardToken1 != hashKey(encodedStrings[1]) - timeBase) {
            return 0;
        }
        byte found = -1;
        // This returns the last slot among 0 to 2 on the tile, or -1. Unused slots hold -1
        // coordinates.
        for (byte slot = 0; slot <= 2; slot++) {
            if (slotX[slot] == tileX && slotY[slot] == tileY) {
                found = slot;
            }
        }
        return found;
    }

    private void createMap(int cols, int rows, int stage) {
        if (guardToken18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        System.out.println("createMap");
        byte index;
        // Sizes must be from 2 to 50 tiles per side.
        if (2 > cols || 2 > rows) {
            return;
        }
        
        int maxSize = 50;
        if (maxSize < cols || maxSize < rows) {
            return;
        }
        TileMap.release();
        units = null;// 释放空间
        // Stages 1–14 and 15–28 share levelIndex 0–13, stage 29 reuses 13 and stage 30 uses 14.
        // Any other stage keeps the previous levelIndex.
        if (stage == 1 || stage == 15) { // 一关是第0关
            levelIndex = 0;
        } else if (stage == 2 || stage == 16) {
            levelIndex = 1;
        } else if (stage == 3 || stage == 17) {
            levelIndex = 2;
        } else if (stage == 4 || stage == 18) {
            levelIndex = 3;
        } else if (stage == 5 || stage == 19) {
            levelIndex = 4;
        } else if (stage == 6 || stage == 20) {
            levelIndex = 5;
        } else if (stage == 7 || stage == 21) {
            levelIndex = 6;
        } else if (stage == 8 || stage == 22) {
            levelIndex = 7;
        } else if (stage == 9 || stage == 23) {
            levelIndex = 8;
        } else if (stage == 10 || stage == 24) {
            levelIndex = 9;
        } else if (stage == 11 || stage == 25) {
            levelIndex = 10;
        } else if (stage == 12 || stage == 26) {
            levelIndex = 11;
        } else if (stage == 13 || stage == 27) {
            levelIndex = 12;
        } else if (stage == 14 || stage == 28 || stage == 29) {
            levelIndex = 13;
        } else if (stage == 30) {
            levelIndex = 14;
        }
        TileMap.cols = cols;
        TileMap.rows = rows;
        TileMap.init();
        System.gc();
        grid2 = new byte[TileMap.rows][TileMap.cols];
        occupancy = new byte[TileMap.rows][TileMap.cols];
        units = new Sprite[11];
        for (int x = 0; x < 31; x++) {
            for (index = 0; index < 31; index++) {
                occupancy[x][index] = -1;
            }
        }
        dirty2 = false;
        for (int object = 0; object < 12; object++) {
            layoutTable[object] = -1;
            objectCellX[object] = -1;
            objectCellY[object] = -1;
        }
        for (int enemy = 0; enemy < 10; enemy++) {
            activeSlots[enemy] = false;
            bufferJ[enemy] = (byte) 0;
            bufferK[enemy] = (byte) 0;
            atkValues[enemy] = 0;
            bufferM[enemy] = (byte) 0;
            bufferN[enemy] = (byte) 0;
            enemyType[enemy] = (byte) 0;
            enemyRoll[enemy] = (byte) 0;
            animFrames[enemy] = 0;
            animIndex[enemy] = 0;
            enemyHp[enemy] = 0;
            bufferS[enemy] = (byte) 0;
            bufferT[enemy] = (byte) 0;
        }
        int mapWidth = TileMap.cols * TileMap.tileWidth;
        int mapHeight = TileMap.rows * TileMap.tileHeight;
        // These are camera scroll limits, clamped to 0 when the map is smaller than the view. For
        // example, 40 columns of 16 pixels is 640, and with a 240-pixel-wide camera the limit is
        // 400.
        bounds.setRect(0, 0, Math.max(0, mapWidth - camera.width), Math.max(0, mapHeight - camera.height));
        // Stage 30 is a fixed room: all floor code 2 with a blocked border. The player is in the
        // centre, a portal lies under the player, another object sits four tiles below, the exit
        // is at (3,3), and there are no enemies.
        if (stage == 30) {
            for (index = 0; index < TileMap.cols; index++) {
                for (byte y = 0; y < TileMap.rows; y++) {
                    grid2[index][y] = (byte) 2;
                }
            }


            for (index = 0; index < TileMap.cols; index++) {
                grid2[index][0] = (byte) 0;
                grid2[index][TileMap.rows - 1] = (byte) 0;
            }
            for (index = 0; index < TileMap.cols; index++) {
                grid2[0][index] = (byte) 0;
                grid2[TileMap.cols - 1][index] = (byte) 0;
            }
            computeEdges();
            units[0] = createUnit(0 + currentRoom, TileMap.cols / 2, TileMap.rows / 2);
            menuIndex3 = 0;
            layoutTable[1] = OBJECT_PORTAL;
            objectCellX[1] = units[0].tileX;
            objectCellY[1] = units[0].tileY;
            layoutTable[0] = OBJECT_PORTAL_SHOW;
            objectCellX[0] = units[0].tileX;
            objectCellY[0] = units[0].tileY + 4;
            layoutTable[9] = OBJECT_LEAVE;
            objectCellX[9] = 3;
            objectCellY[9] = 3;
            for (int enemy = 1; enemy < 10; enemy++) {
                activeSlots[enemy] = false;
            }
            return;
        }
        generateBoard();

        computeEdges();
        int startX;
        int startY;
        // The start tile is retried until it is free floor with code 2 and holds no object.
        do {
            startX = GameUtil.random(TileMap.cols);
            startY = GameUtil.random(TileMap.rows);
        } while (!isFreeCell(startX, startY) || cellState(startX, startY) != -1);
        units[0] = createUnit(0 + currentRoom, startX, startY);
        menuIndex3 = 0;
        focusIndex = -1;
        for (index = 1; index < 10; index++) {
            activeSlots[index] = true;
            int enemyX;
            int enemyY;
            int cell;
            // Enemies are placed only on interior tiles, because random(n - 2) + 1 gives 1 to n -
            // 2. Index 0 is kept for the boss.
            while ((cell = cellState(enemyX = GameUtil.random(TileMap.cols - 2) + 1,
                    enemyY = GameUtil.random(TileMap.rows - 2) + 1)) != -2 &&
                    cell != -1) {
            }
            bufferJ[index] = (byte) cell;
            enemyType[index] = (byte) (GameUtil.random(2) == 0 ? 0 : 1);
            enemyRoll[index] = (byte) GameUtil.random(4);
            occupancy[enemyX][enemyY] = (byte) index;
            // The sprite kind is from 3 to 8. For example, type 1 at levelIndex 7 gives 3 + 8 % 6
            // = 5.
            byte kind = (byte) (3 + ((enemyType[index] + levelIndex) % 6));
            units[index + 1] = createUnit(kind, enemyX, enemyY);
            if (enemyType[index] == 0) {
                // With currentLevel 4, type 0 gets 17 frames, 18 hp and bufferT 5, while type 1
                // gets 12, 8 and 4.
                animFrames[index] = (byte) (5 + (currentLevel) * 3);
                enemyHp[index] = (short) (10 + (currentLevel << 1));
                bufferT[index] = (byte) (currentLevel + 1);
            } else if (enemyType[index] == 1) {
                animFrames[index] = (byte) (currentLevel * 3);
                enemyHp[index] = (short) (currentLevel << 1);
                bufferT[index] = (byte) currentLevel;
            }
            // Enemies 1 and 2 are not tied to one floor code.
            if (index < 3) {
                bufferJ[index] = (byte) 0;
            }
        }
        placeSprites(stage);
        // The boss goes on object 0's tile, which placeSprites set. It stays inactive until all
        // three markers are placed.
        if (stage >= difficulty && stage != 27 && stage != 28) {
            activeSlots[0] = false;
            int bossX = objectCellX[0];
            int bossY = objectCellY[0];
            if (stage == 7) {
                enemyType[0] = 3;
            } else if (stage == 12) {
                enemyType[0] = 5;
            } else if (stage == 18) {
                enemyType[0] = 7;
            } else if (stage == 21) {
                enemyType[0] = 4;
            } else if (stage == 26) {
                enemyType[0] = 6;
            } else if (stage == 29) {
                enemyType[0] = 9;
            } else {
                enemyType[0] = 2;
            }
            // These tables are indexed by enemyType from 2 to 9. For example, type 2 at
            // currentLevel 3 gets 14 frames and 28 hp.
            byte[] rollTable = new byte[]{0, 0, 0, 1, 1, 2, 2, 3, 3, 4};
            byte[] frameTable = new byte[]{0, 0, (byte) (5 + (currentLevel) * 3), 26, 68, 41, 83, 59, 80, 95};
            short[] hpTable = new short[]{0, 0, (short) (13 + (currentLevel * 5)), 100, 250, 160, 400, 100, 100, 450};
            enemyRoll[0] = rollTable[enemyType[0]];
            animFrames[0] = frameTable[enemyType[0]];
            enemyHp[0] = hpTable[enemyType[0]];
            bufferT[0] = (byte) (2 + (currentLevel << 1));
            // -1 matches floor code -1, so the boss moves only on that floor. It also matches
            // focusIndex, which makes the boss chase the player.
            bufferJ[0] = (byte) -1;
            units[1] = createUnit(enemyRoll[0] + 10, bossX, bossY);
            return;
        }
        // A level without a boss opens its exit straight away.
        dirty2 = true;
        return;
    }

    public final Sprite createUnit(int kind, int tileX, int tileY) {
        if (gateKey7 != hashKey(encodedStrings[7]) - timeBase) {
            return null;
        }
        Sprite unit;
        (unit = new Sprite(GameUtil.spriteData[kind])).kind = (byte) kind;
        unit.tileX = tileX;
        unit.tileY = tileY;
        unit.pixelX = tileX * TileMap.tileWidth;
        unit.pixelY = tileY * TileMap.tileHeight;
        unit.stepCount = 0;
        // Four steps cross one tile, for example 4-pixel steps on 16-pixel tiles.
        unit.stepSize = TileMap.tileHeight >> 2;
        unit.setAction(0, 0);
        unit.setFrame(0);
        return unit;
    }
    private boolean isFreeCell(int tileX, int tileY) {
        if (guardToken19 != hashKey(encodedStrings[19]) - timeBase) {
            return false;
        }
        if ((grid2[tileX][tileY] & POINT_TO_PORT) == 0) {
            return false;
        }
        if (units[0] != null) {
            if ((tileX == units[0].pixelX) && (tileY == units[0].pixelY)) {
                return false;
            }
        }
        // A tile holding any of the 12 objects does not count as free.
        for (int object = 0; object < 12; object++) {
            if (tileX == objectCellX[object] && tileY == objectCellY[object]) {
                return false;
            }
        }
        return true;
    }

}
