import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {
    public static final int[] dirX;
    public static final int[] dirY;
    public static final byte[] sharedBytes;
    public static final byte[][] sharedByteTables;
    public long lastTick;
    public static int frameCount;
    public boolean cheatMode;
    public byte difficulty;
    public byte[][] startingItems;
    public byte pauseMenuIndex;
    public byte menuIndex;
    public byte gameOverChoice;
    public boolean overlayVisible;
    public boolean resumeFlag;
    public static byte currentLevel;
    public static byte highestLevel;
    public boolean refreshLevel;
    public boolean[] characterLost;
    public byte currentTile;
    public byte obstacleTimer;
    public static byte screenMode;
    public byte subState;
    public static byte globalState;
    public byte targetObstacle;
    public byte[] attack;
    public byte[] defense;
    public byte[] hp;
    public byte[] maxHp;
    public byte[] characterLevel;
    public int[] experience;
    public byte[] baseItems;
    public byte[] bonusItems;
    public byte[] items;
    public byte skillFlag;
    public boolean[][] abilities;
    public boolean[] enemyActive;
    public byte[] enemyTrigger;
    public byte[] enemyType;
    public byte[] enemySteps;
    public byte[] enemyState;
    public boolean revealAll;
    public static byte[][] mapCells;
    public byte[] objectType;
    public int[] objectX;
    public int[] objectY;
    public byte[] levelItemOwner;
    public byte[] levelFlags;
    public byte[][] levelCharacterFlags;
    public byte[] extraData;
    public byte selectedCharacter;
    public byte switchTimer;
    public static String levelUpMessage;
    public int introPhase;
    public static Sprite[] units;
    public static Sprite leftArrow;
    public static Sprite rightArrow;
    public static int[] counters;
    public static boolean introPending;
    public int stateTimer;
    public boolean nextLevelAvailable;
    public boolean earlyLevel;
    public int lineX;
    public int curtainY;
    public static boolean soundOn;
    // Integrity check values: each method returns early unless its token matches hashKey(encodedStrings[n]) - timeBase.
    private static String[] encodedStrings;
    private static long timeBase;
    private int checkValue;
    private static int guardToken0 = -624049017;
    private static long guardToken1 = 19551;
    private static long guardToken3 = 452455366;
    private static int guardToken4 = -2120593996;
    private static int guardToken6 = -1464659359;
    private static int guardToken8 = -779149751;
    private static int guardToken10 = -1634563036;
    private static long guardToken11 = 1031564984;
    private static int guardToken14 = -1867857405;
    private static int guardToken16 = 219104672;
    private static int guardToken18 = 19526;
    private static long guardToken19 = -1028706450;

    public final void paintPauseMenu(Graphics graphics) {
        if (guardToken0 != hashKey(encodedStrings[0]) - timeBase) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenMetrics[4], GameUtil.screenMetrics[5]);
        paintFrame(graphics, 0, 0, 240, GameUtil.screenMetrics[5], true);
        int i;
        // i is the gap between the four rows: the height left after a 68-pixel margin and four
        // line heights, split four ways. Example: height 320 and line height 20 give (320 - 68 -
        // 80)/4 = 43, so the first row is at 77 and rows are 63 apart.
        int i1 = (i = (GameUtil.screenMetrics[5] - 68 - GameUtil.screenMetrics[7] * 4) / 4) + 34;
        GameUtil.drawText(graphics, "\u7ee7\u7eed\u6e38\u620f", GameUtil.screenMetrics[8], i1, 17, 6048808);
        GameUtil.drawText(graphics, "\u8fd4\u56de\u83dc\u5355", GameUtil.screenMetrics[8], i1 + i + GameUtil.screenMetrics[7], 17, 6048808);
        GameUtil.drawText(graphics, "\u5e2e\u52a9", GameUtil.screenMetrics[8], i1 + (i + GameUtil.screenMetrics[7]) * 2, 17, 6048808);
        GameUtil.drawText(graphics, "\u58f0\u97f3", GameUtil.screenMetrics[8], i1 + (i + GameUtil.screenMetrics[7]) * 3, 17, 6048808);
        // The on/off state goes one line below the sound label, and its colour tells the two
        // states apart.
        if (soundOn) {
            GameUtil.drawText(graphics, "\u5f00", GameUtil.screenMetrics[8], i1 + (i + GameUtil.screenMetrics[7]) * 3 + GameUtil.screenMetrics[7] + 1, 17, 16776960);
        } else {
            GameUtil.drawText(graphics, "\u5173", GameUtil.screenMetrics[8], i1 + (i + GameUtil.screenMetrics[7]) * 3 + GameUtil.screenMetrics[7] + 1, 17, 16777215);
        }
        // This centres the 18-pixel arrow sprites on the selected row's line height.
        int i2 = GameUtil.screenMetrics[7] - 18 >> 1;
        int i3 = GameUtil.screenMetrics[8] - GameUtil.screenMetrics[6] * 2 - 11 - 5;
        int i4 = GameUtil.screenMetrics[8] + GameUtil.screenMetrics[6] * 2 + 5;
        int i5 = i1 + (i + GameUtil.screenMetrics[7]) * pauseMenuIndex + i2;
        leftArrow.paint(graphics, i3 + 5, i5 + 18);
        rightArrow.paint(graphics, i4 + 5, i5 + 18);
        // The arrows advance one frame per paint, so their animation speed follows the repaint
        // rate.
        leftArrow.animating = true;
        leftArrow.nextFrame();
        rightArrow.animating = true;
        rightArrow.nextFrame();
    }

    /**
     * Only the key mask tested here closes the overlay. Any other input leaves it shown.
     */
    public final void dismissOverlay() {
        if (guardToken4 != hashKey(encodedStrings[4]) - timeBase) {
            return;
        }
        if (isKeyPressed(131072)) {
            overlayVisible = false;
        }
    }

    public final void paintMap(Graphics graphics) {
        if (guardToken14 != hashKey(encodedStrings[14]) - timeBase) {
            return;
        }
        // The map is drawn as a square window of 8-pixel cells centred on the hero, and clipping
        // keeps it out of the bars above and below the play area.
        graphics.setClip(0, Metrics.offsetY, Metrics.width, Metrics.height);
        graphics.setColor(0);
        graphics.fillRect(0, Metrics.offsetY, Metrics.width, Metrics.height);
        // The visible area around the hero grows with the bonus items of the current character.
        int i = bonusItems[units[0].character] / 2 + 12;
        int i1;
        if ((i1 = units[0].gridX - i / 2) < 0) {
            i1 = 0;
        }
        int i2 = units[0].gridX + i / 2;
        if (MapData.width - 1 < i2) {
            i2 = MapData.width - 1;
        }
        int i3 = units[0].gridY - i / 2;
        int i4 = units[0].gridY + i / 2;
        if (i3 < 0) {
            i3 = 0;
        }
        if (MapData.height - 1 < i4) {
            i4 = MapData.height - 1;
        }
        // The window is centred on screen from its full pixel size. For example, 12 cells take 96
        // pixels, leaving (width - 96)/2 on the left.
        int i5 = (GameUtil.screenMetrics[4] - i * 8) / 2;
        int i6 = (Metrics.height - i * 8) / 2 + Metrics.offsetY;
        for (int i7 = i1; i7 < i2; i7++) {
            for (int i8 = i3; i8 < i4; i8++) {
                if ((mapCells[i7][i8] & 0xf) == 0) {
                    graphics.setColor(4210752);
                } else {
                    graphics.setColor(12632256);
                }
                graphics.fillRect((i7 - i1) * 8 + i5, (i8 - i3) * 8 + i6, 8, 8);
            }
        }
        graphics.setColor(65280);
        graphics.fillRect((units[0].gridX - i1) * 8 + i5, (units[0].gridY - i3) * 8 + i6, 8, 8);
        graphics.setColor(16711680);
        // Enemy slot n is drawn from units[n + 1], because units[0] is always the hero.
        for (int i7 = 0; i7 < 10; i7++) {
            if (enemyActive[i7] && units[i7 + 1].gridX >= i1 && i2 > units[i7 + 1].gridX && units[i7 + 1].gridY >= i3 && i4 > units[i7 + 1].gridY) {
                graphics.fillRect((units[i7 + 1].gridX - i1) * 8 + i5, (units[i7 + 1].gridY - i3) * 8 + i6, 8, 8);
            }
        }
        // Objects of type -1 are never drawn, and type 0 only when revealAll is set. Types 4, 5
        // and 6 show only to characters 0, 1 and 2 respectively.
        for (int i7 = 0; i7 < 12; i7++) {
            if (objectX[i7] >= i1 && i2 > objectX[i7] && objectY[i7] >= i3 && i4 > objectY[i7] && objectType[i7] != -1 && (revealAll || objectType[i7] != 0)
                    && (objectType[i7] != 4 || units[0].character == 0) && (objectType[i7] != 5 || units[0].character == 1)
                    && (objectType[i7] != 6 || units[0].character == 2)) {
                // The tens digit of levelItemOwner picks who may see a type 7 object, and 3
                // matches every character. Levels run from 1, so level n reads entry n - 1.
                int i8 = levelItemOwner[currentLevel - 1] / 10;
                if (objectType[i7] != 7 || i8 == units[0].character || i8 == 3) {
                    // Types 0 to 3 are drawn yellow and every other shown type blue.
                    if (objectType[i7] != 1 && objectType[i7] != 0 && objectType[i7] != 2 && objectType[i7] != 3) {
                        graphics.setColor(255);
                    } else {
                        graphics.setColor(16776960);
                    }
                    graphics.fillRect((objectX[i7] - i1) * 8 + i5, (objectY[i7] - i3) * 8 + i6, 8, 8);
                }
            }
        }
        graphics.setColor(16777215);
        drawSoftKey("\u8fd4\u56de", 0);
    }

    public final void updateLevelSelect() {
        if (guardToken6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        switch (introPhase) {
            case 0:
                // Phase 0 slides the line left 40 pixels per update and stops it at x = 0.
                lineX -= 40;
                if (lineX <= 0) {
                    lineX = 0;
                    introPhase++;
                    return;
                }
                break;
            case 1:
                // Phase 1 raises the curtain 6 pixels per update until it reaches 18 pixels above
                // the line. It then resets the tick counter that phase 2 waits on.
                if (curtainY <= GameUtil.screenMetrics[11] - 1 - 18) {
                    curtainY = GameUtil.screenMetrics[11] - 1 - 18;
                    GameUtil.tickCounter = 0L;
                    introPhase++;
                }
                curtainY -= 6;
                return;
            case 2:
                GameUtil.tickCounter += 1L;
                // Phase 2 waits more than 5 updates before accepting input, so a held key from the
                // previous screen does not skip it.
                if (GameUtil.tickCounter > 5L) {
                    // In cheat mode the level can be stepped within 1 to 30 before confirming.
                    // Otherwise the game moves on as soon as the wait ends.
                    if (cheatMode) {
                        if (isKeyPressed(4100) && 30 < ++currentLevel) {
                            currentLevel = 30;
                        }
                        if (isKeyPressed(16640) && --currentLevel < 1) {
                            currentLevel = 1;
                        }
                        if (isKeyPressed(262176)) {
                            setState(8);
                            return;
                        }
                        break;
                    }
                    setState(8);
                }
                break;
            default:
                break;
        }
    }

    public final void paintLevelSelect(Graphics graphics) {
        if (guardToken3 != hashKey(encodedStrings[3]) - timeBase) {
            return;
        }
        GameUtil.fillRect(0, 0, GameUtil.screenMetrics[4], GameUtil.screenMetrics[5], 0);
        // Two copies of the same 120 by 77 region meet at the centre x. The second is drawn with
        // transform 2.
        GameUtil.drawRegion(graphics, 44, 0, 0, 120, 77, 0, GameUtil.screenMetrics[8] - 120, GameUtil.screenMetrics[11] - 38, 20);
        GameUtil.drawRegion(graphics, 44, 0, 0, 120, 77, 2, GameUtil.screenMetrics[8], GameUtil.screenMetrics[11] - 38, 20);
        int i = 0;
        GameUtil.fillRect(lineX, GameUtil.screenMetrics[11] - 1, GameUtil.screenMetrics[4], 2, 16711680);
        int i1 = 1;
        if (currentLevel > 9) {
            i1 = 2;
        }
        // The number width is 36 plus 18 per digit, giving 54 for one digit and 72 for two. Level
        // 10 is given the one-digit width.
        int i2 = 36 + i1 * 18;
        if (currentLevel == 10) {
            i2 = 54;
        }
        // The last argument is the curtain's distance to the line, so the digits are revealed as
        // the curtain rises.
        GameUtil.drawNumber(graphics, currentLevel, i1, GameUtil.screenMetrics[4] - i2 >> 1, curtainY, GameUtil.screenMetrics[11] - 1 - curtainY);
    }

    public final void updateGameOver() {
        if (guardToken11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }
        // The two choices wrap around in both directions.
        if (isKeyPressed(4100) && --gameOverChoice < 0) {
            gameOverChoice = 1;
        }
        if (isKeyPressed(16640) && 1 < ++gameOverChoice) {
            gameOverChoice = 0;
        }
        if (isKeyPressed(327712)) {
            // Retrying refills hp and items for all three characters but keeps levels, experience
            // and stats.
            if (gameOverChoice == 0) {
                for (int i = 0; i < 3; i++) {
                    hp[i] = maxHp[i];
                    items[i] = (byte) (baseItems[i] + bonusItems[i]);
                }
                setState(10);
                return;
            }
            setState(3);
        }
    }

    public final void paintGameOver(Graphics graphics) {
        if (guardToken19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }
        String[] ss = {"\u91cd\u65b0\u6e38\u620f", "\u8fd4\u56de\u83dc\u5355"};
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenMetrics[4], GameUtil.screenMetrics[5]);
        graphics.setFont(GameUtil.largeFont);
        graphics.setColor(16777215);
        graphics.drawString("\u6e38\u620f\u5931\u8d25", GameUtil.screenMetrics[8], 80, 65);
        graphics.setFont(GameUtil.smallFont);
        graphics.setColor(gameOverChoice == 0 ? 16776960 : 16777215);
        graphics.drawString(ss[0], GameUtil.screenMetrics[8], 120, 65);
        graphics.setColor(gameOverChoice == 1 ? 16776960 : 16777215);
        graphics.drawString(ss[1], GameUtil.screenMetrics[8], 120 + GameUtil.screenMetrics[7] + 10, 65);
        GameUtil.drawRegion(graphics, 4, 0, gameOverChoice == 0 ? 59 : 118, 189, 59, 0, GameUtil.screenMetrics[4] - 189 >> 1, GameUtil.screenMetrics[5] - 59 - 4, 20);
        graphics.setClip(0, 0, GameUtil.screenMetrics[4], GameUtil.screenMetrics[5]);
    }

    public final void newGame() {
        // This shares its check value with paintGameOver.
        if (guardToken19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }
        selectedCharacter = 0;
        switchTimer = 0;
        skillFlag = 0;
        // All four ability rows are cleared even though only three characters are set up below.
        for (int i = 0; i < 4; i++) {
            for (int i1 = 0; i1 < 3; i1++) {
                abilities[i][i1] = false;
            }
        }
        for (int i = 0; i < 3; i++) {
            characterLevel[i] = 1;
            experience[i] = 0;
            switch (i) {
                case 0:
                    attack[i] = 10;
                    defense[i] = 5;
                    maxHp[i] = 15;
                    break;
                case 1:
                    attack[i] = 12;
                    defense[i] = 4;
                    maxHp[i] = 15;
                    break;
                case 2:
                    attack[i] = 8;
                    defense[i] = 5;
                    maxHp[i] = 15;
                    break;
                default:
                    break;
            }
            hp[i] = maxHp[i];
            baseItems[i] = startingItems[difficulty][i];
            bonusItems[i] = 0;
            // Cheat mode overwrites the normal starting stats. It runs inside the loop, so all
            // three characters get them.
            if (cheatMode) {
                characterLevel[i] = 50;
                experience[i] = 0;
                attack[i] = 100;
                defense[i] = 10;
                maxHp[i] = 100;
                hp[i] = maxHp[i];
                bonusItems[i] = 10;
                abilities[i][0] = true;
                abilities[i][1] = true;
                abilities[i][2] = false;
                skillFlag = 1;
            }
            // The usable item count is always rebuilt as base plus bonus. The sum is cast to byte,
            // so it must stay within 127.
            items[i] = (byte) (baseItems[i] + bonusItems[i]);
        }
        currentLevel = 1;
        highestLevel = currentLevel;
        refreshLevel = true;
        earlyLevel = true;
        nextLevelAvailable = true;
        introPending = true;
        // Per-level tables hold 30 entries, and level n reads entry n - 1.
        counters = new int[7];
        levelCharacterFlags = new byte[3][30];
        byte[] bs;
        System.arraycopy(bs = new byte[]{1, 0, 1, 1, 1, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0}, 0, levelCharacterFlags[0], 0, 30);
        byte[] bs1;
        System.arraycopy(bs1 = new byte[]{0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0,
                0, 0, 0, 0}, 0, levelCharacterFlags[1], 0, 30);
        byte[] bs2;
        System.arraycopy(bs2 = new byte[]{0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0,
                0, 0, 0, 0}, 0, levelCharacterFlags[2], 0, 30);
        levelFlags = new byte[30];
        byte[] bs3;
        System.arraycopy(bs3 = new byte[]{0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1,
                0, 0, 0, 0}, 0, levelFlags, 0, 30);
        levelItemOwner = new byte[30];
        byte[] bs4;
        // -1 marks a level with no owned item. Otherwise paintMap reads the tens digit as the
        // owner code, where 3 matches any character.
        System.arraycopy(bs4 = new byte[]{-1, -1, 0, -1, 10, -1, 20, -1, -1, -1, 1, -1, 21, -1, -1, 11, 2, -1, -1, 22,
                -1, -1, 12, -1, -1, 30, -1, -1, -1, 31}, 0, levelItemOwner, 0, 30);
    }

    public final void startGame() {
        if (guardToken16 != hashKey(encodedStrings[16]) - timeBase) {
            return;
        }
        // A failed load falls back to a fresh game and skips the adjustments below.
        if (!loadGame()) {
            newGame();
            return;
        }
        // These flags are only ever set to true here, never cleared.
        if (highestLevel < 3) {
            earlyLevel = true;
        }
        if (highestLevel < 30) {
            nextLevelAvailable = true;
        }
        switchTimer = 0;
        refreshLevel = true;
    }

    private void moveHero(int i) {
        if (guardToken0 != hashKey(encodedStrings[0]) - timeBase) {
            return;
        }
        // Pressing a new direction only turns the hero. Moving takes a press in the direction
        // already faced.
        if (units[0].facing == i) {
            int i1 = units[0].gridX + dirX[i];
            int i2 = units[0].gridY + dirY[i];
            int tile;
            // Tiles -1 and -2 are walkable, and the tile stepped on is kept for the enemy triggers
            // in updateChaser. Other negative values block without any effect.
            if ((tile = tileAt(i1, i2)) == -2 || tile == -1) {
                units[0].gridX = i1;
                units[0].gridY = i2;
                currentTile = (byte) tile;
                units[0].setAction(2, units[0].facing);
                return;
            }
            // A non-negative tile is an obstacle that costs one item to clear.
            if (0 <= tile) {
                if (items[units[0].character] < 1) {
                    showMessage(9, 0);
                    return;
                }
                targetObstacle = (byte) tile;
                units[0].setAction(5, units[0].facing);
                // The item is spent when the clearing action starts, not when it finishes.
                items[units[0].character]--;
                obstacleTimer = 0;
                return;
            }
        } else {
            units[0].setAction(units[0].action, i);
        }
    }

    public final boolean switchCharacter() {
        if (guardToken3 != hashKey(encodedStrings[3]) - timeBase) {
            return false;
        }
        byte previous = units[0].character;
        // Characters cycle 0, 1, 2, 0 and skip lost ones. At least one character must not be lost,
        // or this loop never ends.
        do {
            if (2 < ++units[0].character) {
                units[0].character = 0;
            }
        } while (characterLost[units[0].character]);
        // Returns false when every other character is lost and the cycle lands back on the same
        // one.
        if (previous == units[0].character) {
            return false;
        }
        selectedCharacter = units[0].character;
        switchTimer = 0;
        return true;
    }

    public final void addExperience(int i) {
        if (guardToken18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        // The old level and max hp are captured once, so the message shows old -> new across all
        // levels gained in this call.
        String s = String.valueOf(characterLevel[units[0].character]);
        String s1 = String.valueOf(maxHp[units[0].character]);
        Object o1 = null;
        Object o2 = null;
        int i1 = characterLevel[units[0].character] * 5;
        experience[units[0].character] += i;
        // The clamp keeps stored experience within 0 to 2^30 - 1. The lower bound also absorbs
        // negative gains.
        if (1073741823 < experience[units[0].character]) {
            experience[units[0].character] = 1073741823;
        }
        if (experience[units[0].character] < 0) {
            experience[units[0].character] = 0;
        }
        // Level up while enough experience is stored, up to level 50.
        while (i1 <= experience[units[0].character] && characterLevel[units[0].character] < 50) {
            characterLevel[units[0].character]++;
            experience[units[0].character] -= i1;
            switch (units[0].character) {
                case 0:
                    maxHp[0] += 3;
                    hp[0] = maxHp[0];
                    attack[0] += 2;
                    defense[0] += 2;
                    break;
                case 1:
                    maxHp[1] += 3;
                    hp[1] = maxHp[1];
                    attack[1] += 3;
                    defense[1]++;
                    break;
                case 2:
                    maxHp[2] += 3;
                    hp[2] = maxHp[2];
                    attack[2]++;
                    defense[2] += 3;
                    break;
                default:
                    break;
            }
            // Byte overflow is clamped to the maximum.
            if (maxHp[units[0].character] < 0) {
                maxHp[units[0].character] = 127;
            }
            if (hp[units[0].character] < 0) {
                hp[units[0].character] = 127;
            }
            if (attack[units[0].character] < 0) {
                attack[units[0].character] = 127;
            }
            if (defense[units[0].character] < 0) {
                defense[units[0].character] = 127;
            }
            // "\\n" puts a backslash and an n into the string, not a line break.
            levelUpMessage = new StringBuffer().append("\u7b49\u7ea7\uff1a").append(s).append(" -> ").append(characterLevel[units[0].character])
                    .append("\\n").toString();
            levelUpMessage = new StringBuffer().append(levelUpMessage).append("\u751f\u547d\uff1a").append(s1).append(" -> ")
                    .append(maxHp[units[0].character]).toString();
            i1 = characterLevel[units[0].character] * 5;
            // One message is shown per level gained.
            showMessage(0, 1);
        }
    }

    private void updateEnemies() {
        if (guardToken1 != hashKey(encodedStrings[1]) - timeBase) {
            return;
        }
        // There are 10 enemy slots, and slot i moves units[i + 1].
        for (int i = 0; i < 10; i++) {
            if (enemyActive[i]) {
                switch (enemyType[i]) {
                    case 0:
                    case 1:
                        updateChaser(i);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        patrolEnemy(i);
                        break;
                    case 9:
                        // Type 9 re-rolls its step count on every update before wandering.
                        enemySteps[i] = (byte) (GameUtil.random(3) + 1);
                        wanderEnemy(i);
                        break;
                    // Enemy types outside 0 to 9 stand still.
                    default:
                        break;
                }
            }
        }
    }

    private void updateChaser(int i) {
        if (guardToken8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        if (enemyTrigger[i] == 0) {
            // An enemy with trigger 0 chases when the hero is within 3 cells on both axes, a 7 by
            // 7 square. Any other trigger chases only while the hero stands on a tile with that
            // value.
            if (Math.abs(units[i + 1].gridX - units[0].gridX) <= 3 && Math.abs(units[i + 1].gridY - units[0].gridY) <= 3) {
                chaseHero(i);
                return;
            }
            moveEnemyRandomly(i);
            return;
        }
        if (enemyTrigger[i] == currentTile) {
            chaseHero(i);
            return;
        }
        moveEnemyRandomly(i);
    }

    public final void moveEnemyRandomly(int i) {
        if (guardToken10 != hashKey(encodedStrings[10]) - timeBase) {
            return;
        }
        // The random value picks one of the four directions used to index dirX and dirY. Any other
        // value leaves the enemy in place.
        switch (GameUtil.random(4)) {
            case 0:
                {
                    tryMoveEnemy(0, i);
                    return;
                }
            case 1:
                {
                    tryMoveEnemy(1, i);
                    return;
                }
            case 2:
                {
                    tryMoveEnemy(2, i);
                    return;
                }
            case 3:
                {
                    tryMoveEnemy(3, i);
                    break;
                }
            default:
                break;
        }
    }
}
