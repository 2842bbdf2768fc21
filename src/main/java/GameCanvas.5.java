import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {

    public static final byte config[];
    public static String titleText;
    public static int currentPage;
    public byte cursorRow;
    public byte cellData[][];
    public byte cursorRow2;
    public byte menuState;
    public byte lives;
    public static byte currentLevel;
    public static byte difficulty;
    public boolean dirty;
    public boolean flags[];
    public byte menuIndex;
    public byte animFrame;
    public byte cursorCol;
    public static byte levelStage;
    public byte range;
    public byte power;
    public static byte sceneMode;
    public byte menuCursor;
    public byte itemCounts[];
    public static byte sudokuGrid[][];
    public byte slotStates[];
    public String menuItems[];
    public char testA[][];
    public int frameToken;
    public int animTimer;
    public static Actor actors[];
    public static int progressY;
    public static int roundCount;
    public static int progressPercent;
    public static int progressHeight;
    public int record;
    public int levelRecord;
    public int characterColorIndex;
    public int levelLabelText;
    public static int livesY;
    public int menuIndex2;
    public int portraitFrames[][];
    public int pageCount;
    public int heroTransformState;
    public int heroGridX;
    public String displayName;
    public boolean canLevelUp;
    public boolean canDescend;
    public static Camera camera;
    public static Graphics currentGraphics;
    // Each method returns early unless hashKey(cacheKey[n]) - timeBase equals its guard value.
    private static String cacheKey[];
    private static long timeBase;
    private int tickValue;
    private static int menuSceneGuard = -624049017;
    private static int sceneGuard = 3173054;
    private static long modeGuard = 452455366;
    private static int fieldGuard = -1464659359;
    private static int hudGuard = -779149751;
    private static long inputGuard = 1031564984;
    private static long levelGuard = 19551;
    private static int entityGuard = -1867857405;
    private static long mapInfoGuard = 673448108;
    private static int effectGuard = 219104672;

    public final void paintSelection(Graphics graphics) {
        if(modeGuard != hashKey(cacheKey[3]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameUtil.screenInfo[5], true);
        switch(animTimer) {
        default:
            break;

        case 0: // '\0'
            // Row spacing: a 320-high screen with screenInfo[7] 14 gives (320 - 14 - 3) / 7 = 43,
            // so items sit at 43, 86, and so on.
            int i = ((GameUtil.screenInfo[5] - GameUtil.screenInfo[7]) - 3) / 7;
            int k = i;
            for(int l = 0; l < menuItems.length; l++) {
                // The selected item is drawn in 0xFF0000.
                int i1 = cursorRow2 != l ? 6048808 : 16711680;
                GameUtil.drawString(graphics, menuItems[l], GameUtil.screenInfo[8], k, 17, i1);
                k += i;
            }

            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            graphics.setColor(6048808);
            drawLabel(graphics, currentPage, 3, 34, 1);
            drawCounter(0, GameUtil.screenInfo[5] - 3, currentPage, getLineCount());
            break;
        }
        drawText("\u8fd4\u56de", 0);
    }

    private void drawCounter(int i, int j, int k, int i1) {
        if(fieldGuard != hashKey(cacheKey[6]) - timeBase)
            return;
        // Draws "page/total", e.g. "2/5"; 33 is the MIDP HCENTER|BOTTOM anchor value.
        GameUtil.drawString(currentGraphics, new StringBuffer().append(k).append("/").append(i1).toString(), GameUtil.screenInfo[8], j, 33, 16777215);
    }

    public final void handleConfirm2() {
        if(inputGuard != hashKey(cacheKey[11]) - timeBase)
            return;
        if(isJustPressed(131083))
        {
            commitSelection();
            enterScreen(3);
        }
        // Runs every tick, whether or not the key was pressed.
        adjustVolume();
    }

    public final void paintSimplePanel(Graphics graphics) {
        if(sceneGuard != hashKey(cacheKey[2]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameUtil.screenInfo[5], true);
        graphics.setColor(6048808);
        drawLines(graphics, currentPage, 3, 34);
        drawCounter(0, GameUtil.screenInfo[5] - 3, currentPage, getLineCount());
        drawText("\u8fd4\u56de", 0);
    }

    /**
     * The 34-pixel header sprite goes on top and the area below is filled; the clip is reset to
     * the full screen before returning.
     */
    public final void paintHeaderBar(Graphics graphics, int i, int j, int k, int i1, boolean flag)
    {
        if(entityGuard != hashKey(cacheKey[14]) - timeBase)
            return;
        GameUtil.fillRectColor(i, j + 34, k, i1 - 34, 15254370);
        GameUtil.drawSprite(graphics, 45, 0, 0, 240, 34, 0, i, j, 20);
        graphics.setClip(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
    }

    /**
     * Opens text page set i (key "104" + i, e.g. "105" for 1) with the panel below the screen and
     * the portrait off to the left, then starts the slide.
     */
    public final void openPage(int i) {
        if(mapInfoGuard != hashKey(cacheKey[15]) - timeBase)
            return;
        currentPage = 1;
        pageCount = 0;
		loadTaggedTextAndWrap(titleText, 5,
				new StringBuffer().append("").append(104 + i).toString(),
				GameUtil.font, 2, GameUtil.screenInfo[4] - 8,
				(GameUtil.screenInfo[5] - 34) - Metrics.margin);
		menuIndex2 = i;
		roundCount = -108;
		progressPercent = GameUtil.screenInfo[5];
        animTimer = 0;
        enterScreen(17);
    }

    /**
     * Panel and portrait slide animation: step 0 raises the panel, step 1 slides the portrait in,
     * step 2 reads pages and swaps the portrait.
     */
    public final void updateSlide() {
        if(inputGuard != hashKey(cacheKey[11]) - timeBase)
            return;
        switch(animTimer) {
        default:
            break;

        case 0: // '\0'
            // The panel top starts at the screen height (set in openPage) and rises 20 pixels a
            // tick until it reaches Metrics.margin.
            progressPercent -= 20;
            if(progressPercent < Metrics.margin) {
                progressPercent = Metrics.margin;
                animTimer++;
            }
            break;

        case 1: // '\001'
            // The portrait is 108 wide, so x = -108 is fully off the left edge; from there 30 per
            // tick gives -78, -48, -18, 12, clamped to 4.
            roundCount += 30;
            if(roundCount >= 4) {
                roundCount = 4;
                heroTransformState = 0;
                animTimer++;
            }
            break;

        case 2: // '\002'
            if(heroTransformState == 0 && isJustPressed(327712))
            {
                // Until the last page, confirm turns the page; past it, the scene ends by
                // menuIndex2.
                if(currentPage < getLineCount()) {
                    currentPage++;
                    if(hasNextLine(currentPage)) {
                        // The new page wants another portrait frame, so the portrait slides out
                        // first and page input stops until it is back.
                        heroTransformState = 1;
                        return;
                    }
                    break;
                }
                
                commitSelection();
                switch(menuIndex2) {
                default:
                    break;

                case 0: // '\0'
                    enterScreen(13);
                    break;

                case 1: // '\001'
                    frameToken = 8;
                    break;

                case 2: // '\002'
                    canLevelUp = false;
                    frameToken = 8;
                    break;

                case 3: // '\003'
                    lives = 5;
                    actors[0].setAnimation(17, actors[0].startFrame);
                    frameToken = 8;
                    break;

                case 4: // '\004'
                    canDescend = false;
                    frameToken = 8;
                    break;
                }
                return;
            }
            if(heroTransformState == 1) {
                roundCount -= 30;
                if(roundCount <= -108) {
                    roundCount = -108;
                    // pageCount selects the portrait frame, so it changes only while the portrait
                    // is off-screen.
                    pageCount++;
                    heroTransformState++;
                }
            } else
            if(heroTransformState == 2) {
                roundCount += 30;
                if(roundCount >= 4) {
                    roundCount = 4;
                    heroTransformState = 0;
                }
            }
            break;
        }
    }

    public final void paintMenuScene(Graphics graphics) {
        if(menuSceneGuard != hashKey(cacheKey[0]) - timeBase)
            return;
        switch(menuIndex2) {
        default:
            break;

        case 0: // '\0'
            GameUtil.drawSprite(graphics, 2, 0, 0, Metrics.layout[0][0], Metrics.layout[0][1], 0, 0, 0, 20);
            GameUtil.drawSprite(graphics, 35, 0, 0, Metrics.layout[6][0], Metrics.layout[6][1], 0, (GameUtil.screenInfo[4] - Metrics.layout[6][0]) >> 1, GameUtil.screenInfo[5] - Metrics.layout[6][1], 20);
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            // Visible tile range, with the end rounded up so a partly visible tile is drawn:
            // camera.x 10, viewWidth 176, tileWidth 16 gives columns 0 to 11.
            int i = camera.x / TileMap.tileWidth;
            int j = (camera.x + Metrics.viewWidth + TileMap.tileWidth - 1) / TileMap.tileWidth;
            int k = camera.y / TileMap.tileHeight;
            int l = (camera.y + Metrics.viewHeight + TileMap.tileHeight - 1) / TileMap.tileHeight;
            int i3 = 0;
            for(int i1 = 0; i1 < j - i; i1++) {
                for(int j1 = 0; j1 < l - k; j1++) {
                    // The tile index is in the high four bits of the cell.
                    int k1 = sudokuGrid[i1 + i][j1 + k] >> 4;
                    int l1 = (i1 + i) * TileMap.tileWidth - camera.x;
                    int i2 = (j1 + k) * TileMap.tileHeight - camera.y;
                    i2 += Metrics.offsetY;
                    // The clip limits drawing to one cell, so only the wanted tile of the sheet
                    // appears.
                    graphics.setClip(l1, i2, TileMap.tileWidth, TileMap.tileHeight);
                    // The sheet is four tiles wide: index 6 is column 2, row 1.
                    graphics.drawImage(TileMap.tileImage, l1 - k1 % 4 * TileMap.tileWidth, i2 - k1 / 4 * TileMap.tileHeight, 20);
                }

            }

            drawObjects(graphics);
            drawStatusPanel(graphics);
            break;
        }
        paintHeaderBar(graphics, 0, progressPercent, 240, GameUtil.screenInfo[5] - progressPercent, false);
        // The portrait is drawn at x = roundCount, its bottom 4 pixels overlapping the top of the
        // panel.
        GameUtil.drawSprite(graphics, 27 + portraitFrames[menuIndex2][pageCount], 0, 0, 108, 94, 0, roundCount, (progressPercent - 94) + 4, 20);
        // Text is drawn only when the portrait is settled, not while it slides.
        if(animTimer == 2 && heroTransformState == 0) {
            graphics.setColor(6048808);
            drawLines(graphics, currentPage, 4, progressPercent + 34);
        }
    }

    public final void updateLoading() {
        if(fieldGuard != hashKey(cacheKey[6]) - timeBase)
            return;
        // Moves the intro from text to the name reveal; case 0 loads the "103" text, case 1 starts
        // the band, and the last case hands off to openPage(0).
        switch(animTimer) {
        default:
            break;

        case 0: // '\0'
            if(isJustPressed(327712) || isTextOverflow())
            {
                commitSelection();
                currentPage = 1;
				loadTaggedTextAndWrap(titleText, 5,
						"103", GameUtil.font, 4,
						GameUtil.screenInfo[4] - 4, livesY);
				animTimer++;
                GameUtil.playTrack(3, true, 2, 0);
            }
            break;

        case 1: // '\001'
            if(isJustPressed(327712) || isTextOverflow())
            {
                commitSelection();
                animTimer++;
                GameUtil.playTrack(3, true, 2, 0);
                GameUtil.frameTicks = 0L;
                heroGridX = 0;
                progressHeight = 0;
                progressY = GameUtil.screenInfo[8];
            }
            break;

        case 2: // '\002'
            // The band grows 10 pixels a tick while its top rises 5, so it stays centred on
            // screenInfo[8]; after 3 ticks it is 30 high with its top at screenInfo[8] - 15.
            progressY -= 5;
            progressHeight += 10;
            if(progressHeight >= 30) {
                progressHeight = 30;
                progressY = GameUtil.screenInfo[8] - 15;
                animTimer++;
            }
            break;

        case 3: // '\003'
            // frameTicks was zeroed when the band opened, so one more character shows every third
            // tick and the step ends after 18 ticks, at heroGridX 6.
            GameUtil.frameTicks++;
            if(GameUtil.frameTicks % 3L == 0L)
                heroGridX++;
            if(heroGridX >= 6)
                animTimer++;
            break;

        case 4: // '\004'
            progressY += 5;
            progressHeight -= 10;
            if(progressHeight <= 0)
            {
                progressHeight = 0;
                progressY = GameUtil.screenInfo[8];
                openPage(0);
            }
            break;
        }
    }

    public final void paintLoading(Graphics graphics) {
        if(effectGuard != hashKey(cacheKey[16]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
        // Background sprites appear only from the name band phase onward.
        if(animTimer > 1) {
            GameUtil.drawSprite(graphics, 2, 0, 0, Metrics.layout[0][0], Metrics.layout[0][1], 0, 0, 0, 20);
            GameUtil.drawSprite(graphics, 35, 0, 0, Metrics.layout[6][0], Metrics.layout[6][1], 0, (GameUtil.screenInfo[4] - Metrics.layout[6][0]) >> 1, GameUtil.screenInfo[5] - Metrics.layout[6][1], 20);
        }
        switch(animTimer) {
        default:
            break;

        case 0: // '\0'
            paintHeaderBar(graphics, 0, 0, 240, GameUtil.screenInfo[5], true);
            GameUtil.drawSprite(graphics, 46, 0, 0, 176, 132, 0, (GameUtil.screenInfo[4] - 176) >> 1, 74, 20);
            graphics.setColor(6048808);
            drawLines(graphics, currentPage, 2, 206);
            break;

        case 1: // '\001'
            paintHeaderBar(graphics, 0, 0, 240, GameUtil.screenInfo[5], true);
            GameUtil.drawSprite(graphics, 47, 0, 0, 176, 122, 0, (GameUtil.screenInfo[4] - 176) >> 1, 74, 20);
            graphics.setClip(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
            graphics.setColor(6048808);
            drawLines(graphics, currentPage, 2, 206);
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            // Left edge that centres five characters of width screenInfo[6]; the clip below widens
            // by one character per heroGridX step.
            int i = (GameUtil.screenInfo[4] - 5 * GameUtil.screenInfo[6]) >> 1;
            GameUtil.fillRectColor(0, progressY, GameUtil.screenInfo[4], progressHeight, 0);
            if(animTimer == 3) {
                graphics.setClip(i, progressY, heroGridX * GameUtil.screenInfo[6], progressHeight);
                graphics.setColor(16777215);
                graphics.setFont(GameUtil.font);
                // Centres a line of height screenInfo[7] inside the 30-pixel band.
                graphics.drawString(displayName, i, progressY + ((30 - GameUtil.screenInfo[7]) >> 1), 20);
            }
            break;
        }
    }

    public final void handleBack() {
        if(entityGuard != hashKey(cacheKey[14]) - timeBase)
            return;
        switch(animTimer) {
        default:
            break;

        case 0: // '\0'
            if(isJustPressed(327712) || isTextOverflow())
            {
                commitSelection();
                enterScreen(3);
            }
            break;
        }
    }

    public final void paintStatus(Graphics graphics) {
        if(hudGuard != hashKey(cacheKey[8]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameUtil.screenInfo[5], true);
        switch(animTimer) {
        default:
            break;

        case 0: // '\0'
            GameUtil.drawSprite(graphics, 47, 0, 0, 176, 122, 0, (GameUtil.screenInfo[4] - 176) >> 1, 74, 20);
            if(GameUtil.isSoundOn())
            {
                graphics.setColor(6048808);
                drawLines(graphics, currentPage, 2, 206);
            }
            break;
        }
    }

    public final void handleKeys() {
        if(hudGuard != hashKey(cacheKey[8]) - timeBase)
            return;
        if(isJustPressed(4100))
        {
            // cursorRow stays in 0..3, matching the four rows of testA drawn in paintGrid.
            if(0 < cursorRow)
                cursorRow--;
            else
                cursorRow = 0;
        }
        if(isJustPressed(16640))
        {
            if(cursorRow < 3)
                cursorRow++;
            else
                cursorRow = 3;
        }
        if(isJustPressed(327712))
        {
            resetLevel();
            enterScreen(10);
        }
    }

    public final void paintGrid(Graphics graphics) {
        if(levelGuard != hashKey(cacheKey[13]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
        paintHeaderBar(graphics, 0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5], true);
        graphics.setColor(6048808);
        drawLines(graphics, currentPage, 4, 185);
        // animFrame cycles 0, 1, 2 and advances once per repaint.
        animFrame++;
        if(animFrame > 2)
            animFrame = 0;
        // Three cells with four equal gaps: width 240 and tileWidth 16 give gaps of 48, with cells
        // at x = 48, 112 and 176.
        int i = (GameUtil.screenInfo[4] - TileMap.tileWidth * 3) / 4;
        int j = (TileMap.tileWidth - GameUtil.textWidth("8")) >> 1;
        int k = 0;
        for(int l = 0; l < 3; l++) {
            int k1 = i + l * (i + TileMap.tileWidth);
            drawCell(graphics, l, animFrame, k1, 60);
        }

        graphics.setClip(0, 0, GameUtil.screenInfo[4], GameUtil.screenInfo[5]);
        // Rows are 20 pixels apart from y = 90; the row at cursorRow uses the text colour, the
        // rest white.
        for(int i1 = 0; i1 < 4; i1++) {
            if(i1 == cursorRow)
                graphics.setColor(6048808);
            else
                graphics.setColor(16777215);
            for(int j1 = 0; j1 < 3; j1++)
            {
                int l1 = i + j1 * (i + TileMap.tileWidth + j);
                graphics.drawChar(testA[i1][j1], l1, 90 + i1 * 20, 20);
            }

        }
    }

}
