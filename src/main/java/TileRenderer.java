import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the scene in a wrap-around buffer one tile larger on each side than the view, so scrolling
 * redraws only the columns and rows that come into view.
 */
public final class TileRenderer {

    public static int tileW = 0;// cached tile slot width
    public static int tileH = 0;// cached tile slot height
    public static int mapCols;// current level grid width in cells
    public static int mapRows;// current level grid height in cells
    public Image buffer;// off-screen cache of the rendered tiles
    public Graphics bufferGraphics;
    public int bufferWidth;
    public int bufferHeight;
    public static boolean needsFullRedraw = true;// triggers full background repaint into buffer

    public int lastCol;// last scan start column for incremental refresh
    public int lastRow;
    public static Image tileSheet;// tile drawing page/source atlas for current background
    public static Image pulseImageA;
    public static Image pulseImageB; // pulse effect frames
    public static boolean pulseActive;// true while the traveling pulse animation is running
    public static int pulseStep;// current pulse frontier; advances one tile-step each frame

    public TileRenderer()
    {
        tileH = tileW = 24; // tile pixel size
        // 240 + 48 = 288 wide and 232 + 48 + 8 = 288 high, 12 tiles each way.
        bufferWidth = Layout.viewWidth + tileW * 2; // buffer pixel width
        bufferHeight = Layout.viewHeight + tileH * 2 + 8; // buffer pixel height
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    // Invalidates the rendered scene and reloads the current background assets.
    public static final void resetRedraw()
    {
        needsFullRedraw = true;
        GameRender.loadBackground(GameCanvas.levelIndex);
    }

    // Releases level-specific tile assets and logical map buffers.
    public static final void releaseTiles()
    {
        tileSheet = null;
        pulseImageA = null;
        pulseImageB = null;
        GameCanvas.tileGrid = (byte[][]) null;
        GameCanvas.occupancy = (byte[][]) null;
    }

    public final void updateViewport(int x, int y)
    {
        // Starts one tile before the tile holding x: x = 50 gives startCol 1 and endCol 12.
        // floorDiv keeps negative x in the right column.
        int startCol = GameRender.floorDiv(x, tileW) - 1;
        int endCol = ((startCol + bufferWidth / tileW) - 1);
        int startRow = GameRender.floorDiv(y, tileH) - 1;
        int endRow = ((startRow + bufferHeight / tileH) - 1);
        if(needsFullRedraw) {
            needsFullRedraw = false;
            drawTiles(bufferGraphics, startCol, startRow, endCol, endRow);
            lastCol = startCol;
            lastRow = startRow;
        }

        if(lastCol != startCol) {
            int scanStartCol = 0;
            int scanEndCol = 0;

            if(lastCol < startCol) {
                // Moving right by n columns redraws only the last n: lastCol 1 to startCol 3
                // redraws columns 13 and 14.
                scanStartCol = (endCol - (startCol - lastCol)) + 1;
                scanEndCol = endCol;
            } else {
                scanStartCol = startCol;
                scanEndCol = lastCol - 1;
            }

            drawTiles(bufferGraphics, scanStartCol, startRow, scanEndCol, endRow);
            lastCol = startCol;
        }

        // Runs after the column pass, so new rows cover the updated column range.
        if(lastRow != startRow) {
            int scanStartRow = 0;
            int scanEndRow = 0;

            if(lastRow < startRow) {
                scanStartRow = (endRow - (startRow - lastRow)) + 1;
                scanEndRow = endRow;
            } else {
                scanStartRow = startRow;
                scanEndRow = lastRow - 1;
            }

            drawTiles(bufferGraphics, startCol, scanStartRow, endCol, scanEndRow);
            lastRow = startRow;
        }

        // The view can straddle the buffer's wrap edges, so it is copied in up to four pieces. For
        // x = 200, rightX = 440 mod 288 = 152: 88 pixels come from buffer x 200 and 152 from
        // buffer x 0.
        int bufX = GameRender.positiveMod(x, bufferWidth);
        int bufY = GameRender.positiveMod(y, bufferHeight);
        int rightX = GameRender.positiveMod(x + Layout.viewWidth, bufferWidth);
        int bottomY = GameRender.positiveMod(y + Layout.viewHeight, bufferHeight);
        if(rightX > bufX) {
            if(bottomY > bufY) {
                drawBuffer(0, 0, Layout.viewWidth, Layout.viewHeight, bufX, bufY);
            } else {
                drawBuffer(0, 0, Layout.viewWidth, Layout.viewHeight - bottomY, bufX, bufY);
                drawBuffer(0, Layout.viewHeight - bottomY, Layout.viewWidth, bottomY, bufX, 0);
            }
        } else if(bottomY > bufY) {
            drawBuffer(0, 0, Layout.viewWidth - rightX, Layout.viewHeight, bufX, bufY);
            drawBuffer(Layout.viewWidth - rightX, 0, rightX, Layout.viewHeight, 0, bufY);
        } else {
            drawBuffer(0, 0, Layout.viewWidth - rightX, Layout.viewHeight - bottomY, bufX, bufY);
            drawBuffer(0, Layout.viewHeight - bottomY, Layout.viewWidth - rightX, bottomY, bufX, 0);
            drawBuffer(Layout.viewWidth - rightX, 0, rightX, Layout.viewHeight - bottomY, 0, bufY);
            drawBuffer(Layout.viewWidth - rightX, Layout.viewHeight - bottomY, rightX, bottomY, 0, 0);
        }
    }

    // Renders a rectangular cell range into the off-screen buffer, wrapping at its edges.
    public final void drawTiles(Graphics g, int colStart, int rowStart, int colEnd, int rowEnd)
    {
        int cellW = tileW;
        int cellH = tileH;
        int startX = GameRender.positiveMod(colStart * cellW, bufferWidth);
        int y = GameRender.positiveMod(rowStart * cellH, bufferHeight);
        for(int row = rowStart; row <= rowEnd; row++) {
            int drawX = startX;
            for(int col = colStart; col <= colEnd; col++) {
                int tileIdx;
                if(inMap(col, row)) {
                    // The high four bits hold the tile index; a negative byte gives a negative
                    // index, drawn black like cells outside the map.
                    tileIdx = GameCanvas.tileGrid[col][row] >> 4;
                } else {
                    tileIdx = -1;
                }

                drawTile(g, tileIdx, drawX, y, cellW, cellH, 0, 0);
                drawX += cellW;
                if(drawX >= bufferWidth) {
                    drawX -= bufferWidth;
                }
            }

            y += cellH;
            if(y >= bufferHeight) {
                y -= bufferHeight;
            }
        }
    }

    // Draws one tile image clipped to a single cell rectangle.
    public final void drawTile(Graphics g, int tileIdx, int drawX, int drawY, int tileWidth, int tileHeight, int srcX, int srcY)
    {
        g.setClip(drawX, drawY, tileWidth, tileHeight);
        if(tileIdx < 0) {
            g.setColor(0);
            g.fillRect(drawX, drawY, tileWidth, tileHeight);
            return;
        }
        // The sheet is four tiles wide, so index 5 is column 1, row 1, and the sheet shifts left
        // and up by 24 each.
        g.drawImage(tileSheet, (drawX - tileIdx % 4 * tileWidth) - srcX, (drawY - tileIdx / 4 * tileHeight) - srcY, Graphics.TOP | Graphics.LEFT);
    }

    // Copies the current viewport snapshot from the off-screen buffer to the active canvas.
    public final void drawBuffer(int srcX, int srcY, int width, int height, int destX, int destY)
    {
        // The first pair is a position within the view and the last pair the matching buffer
        // point; headerHeight moves the view below the header.
        int l = srcY + Layout.headerHeight;
        GameCanvas.currentGraphics.setClip(srcX, l, width, height);
        GameCanvas.currentGraphics.drawImage(buffer, srcX - destX, l - destY, Graphics.TOP | Graphics.LEFT);
    }

    // Draws a traveling diagonal highlight across tiles of kind 2.
    public static final void drawPulse(int viewportX, int viewportY, Graphics g)
    {
        // Starts a pulse when tickCounter reaches a multiple of 300 and none is running.
        if(GameRender.tickCounter % 300L == 0L && !pulseActive) {
            pulseActive = true;
            pulseStep = 0;
        }
        if(pulseActive) {
            int colStart = viewportX / tileW;
            // Rounds up so a partly visible tile at the right or bottom is included.
            int colEnd = (viewportX + Layout.viewWidth + tileW - 1) / tileW;
            int rowStart = viewportY / tileH;
            int rowEnd = (viewportY + Layout.viewHeight + tileH - 1) / tileH;
            int tileState = 0;
            int drawX = 0;
            int drawY = 0;
            // row steps over columns and col over rows, matching the [column][row] order of
            // tileGrid.
            for(int row = colStart; row < colEnd; row++) {
                for(int col = rowStart; col < rowEnd; col++) {
                    tileState = GameCanvas.tileGrid[row][col] >> 4;
                    if(pulseStep < mapCols + mapRows && tileState == 2) {
                        drawX = row * tileW - viewportX;
                        drawY = (col * tileH - viewportY);
                        int screenY = drawY + Layout.headerHeight;
                        // The diagonal where column + row equals pulseStep gets pulseImageA, the
                        // next one pulseImageB.
                        if(row + col == pulseStep) {
                            g.setClip(drawX, screenY, tileW, tileH);
                            g.drawImage(pulseImageA, drawX, screenY, Graphics.TOP | Graphics.LEFT);
                        } else if(row + col == pulseStep + 1) {
                            g.setClip(drawX, screenY, tileW, tileH);
                            g.drawImage(pulseImageB, drawX, screenY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            pulseStep++;
            // pulseStep runs from 0 to mapCols + mapRows, one diagonal per call, so a 10 by 8 map
            // takes 19 calls.
            if(pulseStep > mapCols + mapRows) {
                pulseActive = false;
            }
        }
    }

    // Checks whether the requested logical cell exists inside the current grid.
    public static final boolean inMap(int col, int row)
    {
        return col >= 0 && row >= 0 && col < mapCols && row < mapRows;
    }

}
