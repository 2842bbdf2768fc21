import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas whose shown part runs the intro animation, main menu, settings and help
 * screens. Each method returns at once, doing nothing for that frame, unless its stored constant
 * equals hashKey of its string minus timeBase.
 */
public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {
    //帮助界面显示的文字
    public static String statusText;
    public static int frameCounter;

    /**
     * 主界面操作提示菜单
     */
    public byte menuIndex;

    /**
     * 主界面 是否开放第二项菜单
     */
    public boolean extraItemEnabled;

    public byte cursorRow;

    public byte[][] boardCells;

    //设置界面当前选项
    public byte settingsCursor;

    //帮助界面当前页
    public byte helpPage;

    public byte focusIndex;

    //帮助界面是否从游戏中进入
    public boolean fromGame;

    public byte cursorX;
    public byte cursorRow2;
    public byte cursorCol;
    public byte direction;

    public byte[] bufferS;
    public byte[] bufferT;
    public byte[] arr5;
    public byte[] arrHot5;
    public byte[] arrHot6;
    public byte[] hints;

    //主菜单选项
    public String[] labels;

    //帮助界面选项
    public String[] helpLabels;

    public int gameState;

    //片头动画阶段 / 帮助界面子页面
    public int animPhase;

    public static Sprite bladeSprite;
    public static Sprite focusActor;

    public static int hitCount;
    public static int hitIndex;
    public static int hitTimer;
    public static int hitLimit;

    /**
     * 标题图是否还在展开
     */
    public boolean hitFlag;

    public static int bandHeight;

    public static int baseY2;

    public int cameraX;
    public int cameraY;
    public int listIndex;
    public int bottomCurtainY;
    public int actorX;
    public int actorY;
    public int actorSpeed;
    public int actorDirection;
    public int baseY;
    public int leftPartY;
    public int menuY;
    public int rightPartY;
    public int pageWidth;
    public int fadeLevel;
    public int fadeTime;
    public int fadeStep;
    public int flashLevel;
    public int flashTime;
    public int item3X;
    public int cooldown;
    public int gameTime;
    public int item4Y;
    public int baselineY;
    public int cursorSlot;
    public int item5X;
    public int item5Y;
    public int item6X;
    public int bonusTimer;
    public int bonusCount;
    public int comboCount;

    /**
     * 粒子数据，每个粒子占 5 项：图号、x、y、移动方式、速度
     */
    public static int[] comboTable;

    /**
     * 粒子数量
     */
    public static int comboTimer;

    public static int comboLimit;
    public static int comboBonus;
    public static int confirmFlags;
    public static int soundCommand;

    public static boolean soundOn;

    private static String[] encodedStrings;
    private static long timeBase;
    private int checksum;
    /**
     * Each of these constants is compared against hashKey(encodedStrings[n]) - timeBase at the top
     * of one or more methods, so changing either side silently disables that method.
     */
    private static int boardGuard = 3173054;
    private static int guardXor6 = -1464659359;
    private static long guardXor7 = 1925190089;
    private static long guardXor9 = -118896482;
    private static int checkToken10 = -1634563036;
    private static long guardXor11 = 1031564984;
    private static int cellGuard = -91889320;
    private static int guardXor14 = -1867857405;
    private static int guardXor18 = 19526;
    private static long guardXor19 = -1028706450;

    /**
     * Intro state machine, one step per call, driven by animPhase 0 to 16. Most phases use
     * GameUtil.timer as a frame counter and reset it to 0 before advancing.
     */
    private void updateScene() {
        if (cellGuard != hashKey(encodedStrings[12]) - timeBase) {
            return;
        }

        //按确定键跳过片头
        if (isJustPressed(327712)) {
            setState(3);
            return;
        }

        switch (animPhase) {
            case 0:
                cameraX -= 10;

                if (cameraX <= -Metrics.barHeight) {
                    cameraX = -Metrics.barHeight;

                    // Band takes one third of the height left between the two bars. With height
                    // 320 and bar 40: (320 - 80) / 3 = 80, and baseY2 = 280.
                    bandHeight = (GameUtil.layout[5] - Metrics.barHeight * 2) / 3;
                    baseY2 = GameUtil.layout[5] - Metrics.barHeight;

                    playSound(1, 15);

                    cameraY = baseY2;
                    GameUtil.timer = 0L;
                    animPhase++;
                    return;
                }
                break;
            case 1:
                GameUtil.timer += 1L;

                cameraY -= 10;
                cameraX -= 10;

                if (cameraX <= -Metrics.barHeight - bandHeight) {
                    cameraX = -Metrics.barHeight - bandHeight;
                }

                if (cameraY < baseY2 - bandHeight) {
                    cameraY = baseY2 - bandHeight;
                }

                if (GameUtil.timer > 10L) {
                    actorX = GameUtil.layout[4];
                    // Shift binds looser than minus, so this halves (height - 2 * bar - band).
                    // With 320, 40 and 80 that is 80, so the actor's centre sits at 40 + 80.
                    actorY = Metrics.barHeight + (GameUtil.layout[5] - Metrics.barHeight * 2 - bandHeight >> 1) - (Metrics.imageSizes[1][1] >> 1);
                    actorSpeed = 10;
                    actorDirection = 1;

                    initParticles();

                    GameUtil.timer = 0L;
                    animPhase++;
                    return;
                }
                break;
            case 2:
                switch (actorDirection) {
                    case 0:
                        actorY += actorSpeed;
                        break;
                    case 1:
                        actorX -= actorSpeed;
                        break;
                    case 2:
                        actorY -= actorSpeed;
                        break;
                    case 3:
                        actorX += actorSpeed;
                        break;
                    default:
                        break;
                }

                // Slows to 1 px per frame once the actor passes the centre line, so it lingers
                // there until the 20-frame timer ends the phase.
                if (actorX <= GameUtil.layout[8] - (Metrics.imageSizes[1][1] >> 1)) {
                    actorSpeed = 1;
                }

                GameUtil.timer += 1L;

                if (GameUtil.timer >= 20L) {
                    baseY = -Metrics.imageSizes[4][0];
                    menuY = baseY + 90;

                    rightPartY = Metrics.barHeight;
                    leftPartY = baseY2 - bandHeight;

                    actorSpeed = 5;

                    GameUtil.timer = 0L;
                    animPhase++;
                    return;
                }
                break;
            case 3:
                actorY -= actorSpeed;
                actorX -= actorSpeed;

                menuY += 20;
                baseY += 20;

                if (baseY >= GameUtil.layout[8] - (Metrics.imageSizes[4][0] >> 1)) {
                    baseY = GameUtil.layout[8] - (Metrics.imageSizes[4][0] >> 1);
                    menuY = baseY + 90;
                }

                // The timer is tested before it is incremented, so this phase lasts 21 calls, and
                // it always returns rather than breaking.
                if (GameUtil.timer >= 20L) {
                    pageWidth = GameUtil.layout[8] - (Metrics.imageSizes[6][0] >> 1);
                    fadeLevel = baseY2;
                    cameraX = Metrics.barHeight;
                    animPhase++;
                    GameUtil.timer = 0L;
                }

                GameUtil.timer += 1L;
                return;
            case 4:
                fadeLevel -= 70;

                if (fadeLevel > baseY2 - Metrics.imageSizes[6][1]) {
                    cameraX -= 5;
                }

                if (fadeLevel < baseY2 - Metrics.imageSizes[6][1]) {
                    fadeLevel = baseY2 - Metrics.imageSizes[6][1];

                    item5X = GameUtil.layout[4];
                    item5Y = GameUtil.layout[11] - 40;
                    // Starts to the right of its centred x by item5X + 41, then slides left 70 px
                    // per frame in phase 5 until clamped at 0.
                    fadeTime = item5X + 41 + GameUtil.layout[8] - (Metrics.imageSizes[7][0] >> 1);
                    fadeStep = Metrics.barHeight + (baseY2 - Metrics.barHeight - Metrics.imageSizes[7][1] >> 1);

                    baselineY = fadeStep + Metrics.imageSizes[7][1];
                }

                if (GameUtil.timer > 25L) {
                    animPhase++;
                }

                GameUtil.timer += 1L;
                return;
            case 5:
                fadeTime -= 70;

                if (fadeTime < 0) {
                    fadeTime = 0;

                    item6X = -41;
                    bonusTimer = GameUtil.layout[11] - 40;

                    // Mirror of the phase-4 setup: starts off to the left and slides right 70 px
                    // per frame in phase 6 until centred.
                    flashLevel = item6X - 41 - GameUtil.layout[8] - (Metrics.imageSizes[8][0] >> 1);
                    flashTime = Metrics.barHeight + (baseY2 - Metrics.barHeight - Metrics.imageSizes[8][1] >> 1);
                    baselineY = flashTime + Metrics.imageSizes[8][1];

                    animPhase++;
                    return;
                }
                break;
            case 6:
                flashLevel += 70;

                if (flashLevel >= GameUtil.layout[8] - (Metrics.imageSizes[8][0] >> 1)) {
                    flashLevel = GameUtil.layout[8] - (Metrics.imageSizes[8][0] >> 1);
                    GameUtil.timer = 0L;
                    animPhase++;
                    return;
                }
                break;

            case 7:
                bonusCount = GameUtil.layout[4];
                comboCount = GameUtil.layout[11] - 40;

                item3X = bonusCount + 41 + GameUtil.layout[8] - (Metrics.imageSizes[9][0] >> 1);
                cooldown = Metrics.barHeight + (baseY2 - Metrics.barHeight - Metrics.imageSizes[9][1] >> 1);
                baselineY = cooldown + Metrics.imageSizes[9][1];
                animPhase++;
                return;

            case 8:
                item3X -= 70;

                if (item3X <= GameUtil.layout[8] - (Metrics.imageSizes[9][0] >> 1)) {
                    item3X = GameUtil.layout[8] - (Metrics.imageSizes[9][0] >> 1);
                    GameUtil.timer = 0L;
                    animPhase++;
                    return;
                }
                break;

            case 9:
                //白屏
                cursorSlot = 16777215;
                animPhase++;
                return;

            case 10:
                if (GameUtil.timer > 4L) {
                    GameUtil.timer = 0L;

                    gameTime = GameUtil.layout[8] - (Metrics.imageSizes[10][0] >> 1);

                    cameraX = 0;
                    item4Y = GameUtil.layout[5] - Metrics.imageSizes[10][1] >> 1;

                    GameUtil.playMusic(0, true, 2, 0);

                    animPhase++;
                }

                GameUtil.timer += 1L;
                return;

            case 11:
                GameUtil.timer += 1L;

                if (GameUtil.timer >= 8L) {
                    animPhase++;
                    return;
                }
                break;

            case 12:
                GameUtil.timer = 0L;
                animPhase++;
                return;

            case 13:
                listIndex -= 5;
                bottomCurtainY += 5;

                if (listIndex < -Metrics.barHeight) {
                    // From here cursorSlot is a grey level 0 to 255 rather than an RGB value.
                    // Phase 14 reads it through setColor(r, g, b).
                    cursorSlot = 0;
                }

                if (GameUtil.timer >= 20L) {
                    animPhase++;
                }

                GameUtil.timer += 1L;
                return;

            case 14:
                //由黑渐变为白
                cursorSlot += 25;

                // Steps of 25 reach 250 after ten frames, so the clamp is what makes the equality
                // test below ever succeed.
                if (cursorSlot >= 255) {
                    cursorSlot = 255;
                }

                if (cursorSlot == 255) {
                    GameUtil.timer = 0L;

                    // Reveal parameters for drawRevealImage. hitTimer grows to the image width
                    // first, then hitCount shrinks to 0, and that clears hitFlag.
                    hitCount = Metrics.imageSizes[12][0] >> 1;
                    hitIndex = Metrics.imageSizes[12][0] >> 1;
                    hitTimer = 2;
                    hitLimit = 0;
                    hitFlag = true;

                    animPhase++;
                    return;
                }
                break;
            case 15:
                if (!hitFlag) {
                    // frameCount is restarted so the blinking prompt in phase 16 starts at a known
                    // point.
                    GameUtil.frameCount = 0L;
                    animPhase++;
                    return;
                }
                break;

            case 16:
                // Any nonzero confirmFlags leaves the intro for state 3. Phase 16 otherwise waits
                // forever.
                if (confirmFlags != 0) {
                    setState(3);
                }
                break;
            default:
                break;
        }
    }

    private void drawScene(Graphics graphics) {
        if (checkToken10 != hashKey(encodedStrings[10]) - timeBase) {
            return;
        }

        // The flat background is only painted before phase 13. From phase 14 drawStage paints its
        // own grey fill.
        if (animPhase < 13) {
            GameUtil.fillRect(0, 0, GameUtil.layout[4], GameUtil.layout[5], cursorSlot);
        }

        // The backdrop is drawn in every phase except 10 and 14.
        if (animPhase <= 9 || animPhase == 11 || animPhase == 12 || animPhase == 13 || animPhase == 15 || animPhase == 16) {
            GameUtil.drawRegion(graphics, 2, 0, 0, Metrics.imageSizes[0][0], Metrics.imageSizes[0][1], 0, 0, cameraX, 20);
        }

        if (animPhase == 11 || animPhase == 12 || animPhase == 13) {
            GameUtil.drawRegion(graphics, 39, 0, 0, Metrics.imageSizes[10][0], Metrics.imageSizes[10][1], 0, gameTime, item4Y, 20);
        }

        if (animPhase == 16 || animPhase == 15) {
            GameUtil.drawRegion(graphics, 0, 0, 0, Metrics.imageSizes[11][0], Metrics.imageSizes[11][1], 0, GameUtil.layout[8] - (Metrics.imageSizes[11][0] >> 1), 58, 20);
        }

        if (animPhase >= 1 && animPhase <= 3) {
            GameUtil.fillRect(0, cameraY, GameUtil.layout[4], bandHeight, 1448074);

            drawParticles(graphics);
        }

        if (animPhase >= 4 && animPhase <= 9) {
            GameUtil.drawRegion(graphics, 35, 0, 0, Metrics.imageSizes[6][0], Metrics.imageSizes[6][1], 0, pageWidth, fadeLevel, 20);
        }

        if (animPhase >= 5 && animPhase <= 9) {
            if (animPhase == 5) {
                // Width is fixed at 240 rather than taken from imageSizes.
                GameUtil.drawRegion(graphics, 3, 0, 0, 240, Metrics.imageSizes[7][1], 0, 0, GameUtil.layout[11] - (Metrics.imageSizes[7][1] >> 1), 20);
            }

            if (animPhase <= 6) {
                drawOption(graphics, 0, 1, item5X, item5Y);
            }

            if (animPhase < 7) {
                GameUtil.drawRegion(graphics, 36, 0, 0, Metrics.imageSizes[7][0], Metrics.imageSizes[7][1], 0, fadeTime, fadeStep, 20);
            }

            if (animPhase >= 6) {
                drawOption(graphics, 1, 3, item6X, bonusTimer);
            }

            if (animPhase <= 8 && animPhase >= 6) {
                GameUtil.drawRegion(graphics, 37, 0, 0, Metrics.imageSizes[8][0], Metrics.imageSizes[8][1], 0, flashLevel, flashTime, 20);
            }

            if (animPhase >= 8) {
                drawOption(graphics, 2, 1, bonusCount, comboCount);

                GameUtil.drawRegion(graphics, 38, 0, 0, Metrics.imageSizes[9][0], Metrics.imageSizes[9][1], 0, item3X, cooldown, 20);
            }
        }
    }

    /**
     * Draws the scene, then the moving parts. The horizontal slides of the option strips in phases
     * 5, 6 and 8 happen here, so their speed depends on this running once per update.
     */
    private void drawStage(Graphics graphics) {
        if (guardXor19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }

        drawScene(graphics);

        if (animPhase == 2 || animPhase == 3 || animPhase == 4) {
            drawParticles2(graphics);
        }

        switch (animPhase) {
            case 2:
                GameUtil.drawRegion(graphics, 30, 0, 0, Metrics.imageSizes[1][0], Metrics.imageSizes[1][1], 0, actorX, actorY, 20);
                break;
            case 3:
                GameUtil.drawRegion(graphics, 30, 0, 0, Metrics.imageSizes[1][0], Metrics.imageSizes[1][1], 0, actorX, actorY, 20);

                GameUtil.drawRegion(graphics, 33, 0, 0, Metrics.imageSizes[4][0], Metrics.imageSizes[4][1], 0, baseY, leftPartY, 20);
                GameUtil.drawRegion(graphics, 34, 0, 0, Metrics.imageSizes[5][0], Metrics.imageSizes[5][1], 0, menuY, rightPartY, 20);
                break;
            case 5:
                item5X -= 70;
                break;
            case 6:
            case 7:
                if (animPhase == 6) {
                    item6X += 70;
                }
                break;
            case 8:
            case 9:
                if (animPhase == 8) {
                    bonusCount -= 70;
                }
                break;

            case 14:
                // Grey level fill. The same component in r, g and b fades from black to white as
                // cursorSlot rises.
                graphics.setColor(cursorSlot, cursorSlot, cursorSlot);
                graphics.fillRect(0, 0, GameUtil.layout[4], GameUtil.layout[5]);
                break;
            case 15:
                if (hitFlag) {
                    //标题图展开
                    drawRevealImage(graphics, GameUtil.images[1], GameUtil.layout[4] - Metrics.imageSizes[12][0] >> 1, 120, hitTimer,
                            hitCount, hitIndex, hitLimit);

                    if (hitTimer < Metrics.imageSizes[12][0]) {
                        hitTimer += 10;

                        if (hitTimer > Metrics.imageSizes[12][0]) {
                            hitTimer = Metrics.imageSizes[12][0];
                        }
                    } else if (hitCount > 0) {
                        hitCount -= 10;

                        if (hitCount <= 0) {
                            hitFlag = false;
                        }
                    }

                    hitLimit += 6;
                }
                break;
            case 16:
                drawOverlay(graphics);

                //闪烁提示
                if (GameUtil.frameCount % 5L == 0L) {
                    GameUtil.drawRegion(graphics, 53, 0, 0, 166, 32, 0, GameUtil.layout[4] - 166 >> 1, GameUtil.layout[5] - 32 - 10, 20);
                }
                break;
            default:
                break;
        }

        // Black bars are drawn last so they cover everything. Phase 13 moves them up and down 5 px
        // per frame to open the view.
        GameUtil.fillRect(0, listIndex, GameUtil.layout[4], Metrics.barHeight, 0);
        GameUtil.fillRect(0, bottomCurtainY, GameUtil.layout[4], Metrics.barHeight, 0);
    }

    /**
     * Draws a 41x80 option icon with a coloured strip. An unknown option_type leaves icon 0 and
     * colour 0.
     */
    public final void drawOption(Graphics g, int option_type, int direction, int offSetX, int offSetY) {
        if (guardXor6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }

        int optionIcon = 0;
        int fillColor = 0;

        switch (option_type) {
            case 0:
                optionIcon = 41;
                fillColor = 16773061;
                break;
            case 1:
                optionIcon = 40;
                fillColor = 9824510;
                break;
            case 2:
                optionIcon = 42;
                fillColor = 16485516;
                break;
            default:
                break;
        }

        int spacing = 0;
        int cursorLayer;
        int txPos;
        int fillWidth;
        //1 为从右侧进入（图片翻转）
        if (direction == 1) {
            cursorLayer = 2;
            txPos = offSetX + 41;
            fillWidth = GameUtil.layout[4] - txPos;
        } else {
            cursorLayer = 0;
            fillWidth = offSetX;
            // fillWidth equals offSetX, so txPos is always 0 and the strip runs from the left edge
            // up to the icon.
            txPos = offSetX - fillWidth;
        }

        GameUtil.drawRegion(g, optionIcon, 0, 0, 41, 80, cursorLayer, offSetX, offSetY, 20);
        GameUtil.fillRect(txPos, GameUtil.layout[11] - 40, fillWidth, 81, fillColor);
    }

    /**
     * Particle count comboTimer must be set before the first call. The table is allocated only
     * once, so a later larger count would overrun it.
     */
    private void initParticles() {
        if (guardXor18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }

        if (comboTable == null) {
            comboTable = new int[comboTimer * 5];
        }

        comboLimit = Metrics.barHeight;
        // Vertical spread keeps particles between the top bar and the band, less one particle's
        // height.
        comboBonus = baseY2 - Metrics.barHeight - bandHeight - Metrics.imageSizes[3][1];

        for (int i = 0; i < comboTimer; i++) {
            resetParticle(i, comboLimit, comboBonus);
        }
    }

    private void resetParticle(int particleIndex, int startY, int spread) {
        if (guardXor11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }

        int base = particleIndex * 5;
        comboTable[base + 0] = GameUtil.random(2);
        // Every particle spawns at x = layout[4] and travels left.
        comboTable[base + 1] = GameUtil.layout[4];
        comboTable[base + 2] = startY + GameUtil.random(spread);
        //1 向左移动，6 向左上移动
        comboTable[base + 3] = GameUtil.random(2) == 0 ? 1 : 6;
        //速度 5-14
        comboTable[base + 4] = 5 + GameUtil.random(10);
    }

    private void drawParticles2(Graphics g) {
        if (guardXor11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }

        // Respawn is tested before moving, so a particle may be drawn one frame past the bounds.
        // The margins are 30 px before and 10 px after.
        for (int i = 0; i < comboTimer; i++) {
            int idx = i * 5;

            int imageIndex = comboTable[idx + 0];

            //移出屏幕后重新生成
            if (comboTable[idx + 1] < -30 || comboTable[idx + 1] > GameUtil.layout[4] + 10 || comboTable[idx + 2] < -30 || comboTable[idx + 2] > GameUtil.layout[5] + 10) {
                resetParticle(i, comboLimit, comboBonus);
            }

            switch (comboTable[idx + 3]) {
                case 1:
                    // Horizontal speed is twice the stored speed. Type 6 also rises by the stored
                    // speed, so it moves at a 2:1 slope.
                    comboTable[idx + 1] -= comboTable[idx + 4] << 1;
                    break;
                case 6:
                    comboTable[idx + 1] -= comboTable[idx + 4] << 1;
                    comboTable[idx + 2] -= comboTable[idx + 4];
                    break;
                default:
                    break;
            }

            // imageIndex 0 or 1 selects image 31 or 32 and imageSizes row 2 or 3.
            GameUtil.drawRegion(g, 31 + imageIndex, 0, 0, Metrics.imageSizes[2 + imageIndex][0], Metrics.imageSizes[2 + imageIndex][1], 0, comboTable[idx + 1], comboTable[idx + 2], 20);
        }
    }

    private void handleMenuInput() {
        if (guardXor7 != hashKey(encodedStrings[7]) - timeBase) {
            return;
        }

        // Confirm is handled before movement, so a press acts on the index shown in the previous
        // frame. Case 1 loads the save before switching state.
        if (isJustPressed(327712)) {
            switch (menuIndex) {
                case 0:
                    setState(7);
                    break;
                case 1:
                    loadSave();
                    setState(10);
                    break;
                case 2:
                    setState(6);
                    break;
                case 3:
                    setState(4);
                    break;
                case 4:
                    setState(5);
                    break;
                case 5:
                    GameUtil.quitRequested = true;
                    break;
                default:
                    break;
            }
        }

        //上移，未开放的第二项跳过
        if (isJustPressed(32784)) {
            if (0 < menuIndex) {
                menuIndex--;
                // Item 1 is skipped while extraItemEnabled is false. From 2, up lands on 0.
                if (menuIndex == 1 && !extraItemEnabled) {
                    menuIndex--;
                }
            } else {
                // Up from the first item wraps to the last.
                menuIndex = (byte) (labels.length - 1);
            }
        }

        //下移，未开放的第二项跳过
        if (isJustPressed(8256)) {
            if (menuIndex < labels.length - 1) {
                menuIndex++;
                // Skipping down from 0 lands on 2, so labels needs at least three entries.
                if (menuIndex == 1 && !extraItemEnabled) {
                    menuIndex++;
                    return;
                }
            } else {
                menuIndex = 0;
            }
        }
    }

    private void drawOverlay(Graphics graphics) {
        if (guardXor14 != hashKey(encodedStrings[14]) - timeBase) {
            return;
        }

        GameUtil.drawRegion(graphics, 0, 0, 0, Metrics.imageSizes[11][0], Metrics.imageSizes[11][1], 0, GameUtil.layout[8] - (Metrics.imageSizes[11][0] >> 1), 58, 20);
        GameUtil.drawRegion(graphics, 1, 0, 0, Metrics.imageSizes[12][0], Metrics.imageSizes[12][1], 0, GameUtil.layout[4] - Metrics.imageSizes[12][0] >> 1, 120, 20);
        GameUtil.drawRegion(graphics, 56, 0, 0, 42, 37, 0, 0, 90, 20);
        GameUtil.drawRegion(graphics, 55, 0, 0, 113, 25, 0, GameUtil.layout[4] - 113 >> 1, 120 + Metrics.imageSizes[12][1] + 8, 20);
    }

    private void drawMenu(Graphics g) {
        if (boardGuard != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }

        g.setColor(0);
        g.setClip(0, 0, GameUtil.layout[4], GameUtil.layout[5]);
        g.fillRect(0, 0, GameUtil.layout[4], GameUtil.layout[5]);

        GameUtil.drawRegion(g, 2, 0, 0, Metrics.imageSizes[0][0], Metrics.imageSizes[0][1], 0, 0, 0, 20);
        drawOverlay(g);

        // The 86x33 label is centred horizontally and placed 5 px above the bottom. The arrows sit
        // 25 px below its top and 4 px outside each side.
        int bubbleX = GameUtil.layout[4] - 86 >> 1;
        int index;
        int arrowY = (index = GameUtil.layout[5] - 33 - 5) + 17 + 8;

        //菜单左右两侧的箭头
        bladeSprite.paint(g, bubbleX - 14 - 4, arrowY);
        focusActor.paint(g, bubbleX + 86 + 4, arrowY);

        // Both arrow sprites advance one frame per paint, so their animation speed follows the
        // repaint rate.
        bladeSprite.animating = true;
        bladeSprite.nextFrame();
        focusActor.animating = true;
        focusActor.nextFrame();

        // Image 54 holds one 33 px row per menu item, and the row is picked by menuIndex.
        GameUtil.drawRegion(g, 54, 0, menuIndex * 33, 86, 33, 0, bubbleX, index, 20);
    }

    public final void updateSettings() {
        if (guardXor9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }

        //切换声音开关
        if (isJustPressed(327712) && settingsCursor == 0) {
            soundOn = !soundOn;
            if (soundOn) {
                soundOn = true;
                soundCommand = 1;
            } else {
                soundOn = false;
                soundCommand = 4;
            }
        }

        if (isJustPressed(131083)) {
            setState(3);
        }
    }

    public final void drawSettings(Graphics graphics) {
        if (guardXor19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.layout[4], GameUtil.layout[5]);
        drawFrame(graphics, 0, 0, 240, GameUtil.layout[5], true);
        GameUtil.drawString(graphics, "\u58f0\u97f3", GameUtil.layout[8], GameUtil.layout[11], 33, 6048808);
        if (soundOn) {
            GameUtil.drawString(graphics, "\u5f00", GameUtil.layout[8], GameUtil.layout[11] + GameUtil.layout[7], 33, 16776960);
        } else {
            GameUtil.drawString(graphics, "\u5173", GameUtil.layout[8], GameUtil.layout[11] + GameUtil.layout[7], 33, 16777215);
        }
        drawSoftKey("\u8fd4\u56de", 0);
    }

    /**
     * Help screen reuses animPhase. 0 is the page list, and 1 to 6 show the text of page animPhase
     * - 1.
     */
    public final void updateHelp() {
        if (guardXor18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }

        switch (animPhase) {
            case 0:
                if (isJustPressed(4100)) {
                    // Paging wraps in both directions over helpLabels.
                    if (--helpPage < 0) {
                        helpPage = (byte) (helpLabels.length - 1);
                        return;
                    }
                    break;
                }

                if (isJustPressed(16640)) {
                    if (helpLabels.length - 1 < ++helpPage) {
                        helpPage = 0;
                        return;
                    }
                    break;
                }

                //返回：游戏中进入则回到游戏，否则回主菜单
                if (isJustPressed(131083)) {
                    closeTextView();
                    // Returning to a game sets gameState directly instead of calling setState.
                    if (fromGame) {
                        gameState = 8;
                        return;
                    }
                    setState(3);
                    return;
                }

                if (isJustPressed(327712)) {
                    // Only phases 1 to 6 are handled below, so helpLabels must hold at most six
                    // pages. Text id is 6 + helpPage.
                    animPhase = helpPage + 1;
                    frameCounter = 1;
                    setupText(statusText, 6 + helpPage, GameUtil.textFont, 1, GameUtil.layout[4] - 6, GameUtil.layout[5] - 68);
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                updateTextScroll();
                if (isJustPressed(131083)) {
                    closeTextView();
                    animPhase = 0;
                }
                break;
            default:
                break;
        }
    }
}
