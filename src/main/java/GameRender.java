/*
 * Static rendering and resource helpers shared by the game screens. Images live in a 57-slot cache
 * that fills on first use. Files under /res/date are turned into images by readPng, which puts the
 * fixed pngHeader and pngFooter bytes around a length-prefixed body, so allocateImages must run
 * before any load or draw by index. The screen wipe is a small state machine: startEffect fills
 * effectLevels, then updateEffect steps and draws them on GameCanvas.currentGraphics each frame
 * until isEffectDone, when stopEffect ends it. SplashCanvas.initScreen fills layoutMetrics, the
 * fonts and random, and they must be set before drawText, randomInt or a wipe.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRender {
    public static GameCanvas currentScreen;

    /**
     * Filled by SplashCanvas.initScreen: [4] and [5] are the screen width and height, [6] a
     * character width, [7] the small font height, [8] to [10] half, a third and two thirds of the
     * width, and [11] to [13] the same for the height.
     */
    public static int[] layoutMetrics = new int[14];
    public static boolean quitRequested;
    public static Font smallFont;
    public static Font largeFont;
    public static Random random;
    public static DataInputStream resourceStream;
    public static int effectColor;
    public static long tickCounter;
    public static long lastTick;
    public static int imageCount;
    public static Image[] images;
    public static final byte pngHeader[] = {
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
    public static final byte pngFooter[] = {
            0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    public static SpriteData[] frameSets;
    public static int frameSetCount;
    public static boolean effectActive;
    public static int effectTimer;
    public static int effectSpeed;
    public static byte effectLevels[];
    public static int effectStartX;
    public static int effectEndX;
    public static int effectDelta;
    public static int effectOffset;
    public static int effectMax = 8;

    public static final DataInputStream openResource(String path)
    {
        // Any class resolves an absolute path from the jar root, so a String's class serves; a
        // missing resource gives a null stream that fails on the first read.
        Class cls = "a".getClass();
        return new DataInputStream(cls.getResourceAsStream(path));
    }

    public static final int randomInt(int value)
    {
        // The shift pair clears the sign bit, so the result lies in 0 to value-1; a draw of -5
        // becomes 2147483643, which gives 3 for value 10. A zero value throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % value;
    }

    public static final int positiveMod(int a, int b)
    {
        int r;
        // A negative remainder is moved up by b, so a positive b gives a result in 0 to b-1; -7 %
        // 3 is -1, which becomes 2.
        if((r = a % b) >= 0) {
            return r;
        } else {
            return r + b;
        }
    }

    /**
     * Rounds toward negative infinity for positive b: -7 / 2 is -3 with remainder -1, so the
     * result is -4, while -6 / 2 stays -3.
     */
    public static final int floorDiv(int a, int b)
    {
        if(a >= 0) {
            return a / b;
        }
        if(a % b < 0) {
            return a / b - 1;
        } else {
            return a / b;
        }
    }

    public static final void fillScreenRect(int x, int y, int w, int h, int color)
    {
        // The clip stays at this rectangle, so later drawing on currentGraphics must set its own.
        GameCanvas.currentGraphics.setClip(x, y, w, h);
        GameCanvas.currentGraphics.setColor(color);
        GameCanvas.currentGraphics.fillRect(x, y, w, h);
    }

    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color)
    {
        // The clip goes back to the full screen first, because other helpers leave it narrowed.
        g.setClip(0, 0, layoutMetrics[4], layoutMetrics[5]);
        g.setColor(color);
        g.setFont(smallFont);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawAmount(Graphics g, int amount, int maxDigits, int x, int y, int height)
    {
        // Image 43 is used as a strip of 18-pixel cells, each picked by shifting the image under a
        // one-cell clip: column 0 opens the amount, columns 18 to 35 close it, and drawDigits
        // picks the rest.
        if(images[43] == null) {
            loadImage(43);
        }
        try {
            g.setClip(x, y, 18, height);
            g.drawImage(images[43], x, y, Graphics.TOP | Graphics.LEFT);
            int drawnWidth = drawDigits(g, amount, maxDigits, x + 18, y, height);

            g.setClip(drawnWidth, y, 18, height);
            g.drawImage(images[43], drawnWidth - 18, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        catch(Exception e) {
            return;
        }
    }

    public static final int drawDigits(Graphics g, int amount, int maxDigits, int startX, int y, int height)
            throws Exception
    {
        int drawX = startX;
        int numDigits = maxDigits;
        int digits[] = new int[maxDigits]; // digit array
        int offset = 0; // source offset for sprite selection

        // Extract digits from amount
        for(int i = 0; i < numDigits; i++) {
            // Exactly maxDigits digits are taken, least significant first, so higher digits are
            // dropped and leading positions are still drawn.
            digits[i] = amount % 10;
            amount /= 10;
        }

        // Draw digits from most significant to least significant
        for(int i = numDigits - 1; i >= 0; i--) {
            offset = 0;

            // Zero in the lowest position
            if(maxDigits >= 2 && i == 0 && digits[i] == 0) {
                // A zero in the units place uses column 198. Any other zero works out to column
                // 18, and digit d to 36 + (d-1)*18; 37 with maxDigits 2 draws columns 72 then 144.
                offset = 198;
            } else if(maxDigits != 2 || digits[numDigits - 1] != 1 || digits[0] != 0) {
                offset = 36 + (digits[i] - 1) * 18;
            }

            // Skip drawing for special case
            if(i != numDigits - 1 || maxDigits != 2 || digits[numDigits - 1] != 1 || digits[0] != 0) {
                // Every cell is drawn except the tens place of 10 with maxDigits 2, which shows
                // only its column-198 zero, one cell wide.
                g.setClip(drawX, y, 18, height);
                g.drawImage(images[43], drawX - offset, y, Graphics.TOP | Graphics.LEFT);
                drawX += 18;
            }
        }

        // The x just past the last cell, where drawAmount puts the closing cell; 37 drawn from
        // startX 18 returns 54.
        return drawX;
    }

    public static final void drawSpriteRegion(Graphics g, int imageIdx, int x, int y, int w, int h, int transform, int screenX, int screenY, int anchor)
    {
        if(images[imageIdx] == null) {
            loadImage(imageIdx);
        }
        g.setClip(screenX, screenY, w, h);
        g.drawRegion(images[imageIdx], x, y, w, h, transform, screenX, screenY, anchor);
    }

    public static final void releaseImages()
    {
        if(images == null) {
            return;
        }
        for(int i = 0; i < imageCount; i++) {
            if(images[i] != null) {
                images[i] = null;
            }
        }

        System.gc();
    }

    public static final void allocateImages()
    {
        // Every index given to loadImage or drawSpriteRegion, and the 43 used by drawAmount, must
        // be below 57.
        images = new Image[imageCount = 57];
    }

    public static final void loadImage(int idx)
    {
        try {
            // If anything fails, the slot keeps its old value, null on first use; the finally
            // block closes the stream and clears the shared field.
            resourceStream = openResource("/res/date/p" + idx + ".dat");
            images[idx] = readPng(resourceStream);
        }
        catch(Exception ex) {

        }
        finally {
            try {
                resourceStream.close();
            }
            catch(Exception ex) {

            }
            resourceStream = null;
        }
    }

    public static final void loadBackground(int idx)
    {
        try {
            resourceStream = openResource("/res/date/bg" + idx + ".dat");
            // The file holds three images back to back, read in this order; a failure part-way
            // leaves the earlier ones set.
            TileRenderer.tileSheet = readPng(resourceStream);
            TileRenderer.pulseImageA = readPng(resourceStream);
            TileRenderer.pulseImageB = readPng(resourceStream);
        }
        catch(Exception ex) {

        }
        finally {
            try {
                resourceStream.close();
            }
            catch(Exception ex) {

            }
            resourceStream = null;
        }
    }

    public static final Image readPng(DataInputStream dis) throws Exception
    {
        // len is the full rebuilt size, and the stream stores only the part between the 16-byte
        // header and the 12-byte footer. For len 1000, 972 bytes fill offsets 16 to 987 and the
        // footer fills 988 to 999. Each call uses exactly 4 + len - 28 bytes, which lets several
        // images follow each other in one stream. A len under 28 fails.
        int len = dis.readInt();
        byte bPng[] = new byte[len];

        // Copy PNG header
        System.arraycopy(pngHeader, 0, bPng, 0, pngHeader.length);
        dis.readFully(bPng, 16, len - 16 - pngFooter.length);
        // Copy PNG footer
        System.arraycopy(pngFooter, 0, bPng, bPng.length - pngFooter.length, pngFooter.length);
        return Image.createImage(bPng, 0, bPng.length);
    }

    public static final void loadFrameSets()
    {
        // Reads /res/date/0.dat to 15.dat; a set that fails prints a stack trace and stays null.
        frameSets = new SpriteData[frameSetCount = 16];
        for(int i = 0; i < frameSetCount; i++) {
            loadFrameSet(i);
        }
    }

    public static final void loadFrameSet(int idx)
    {
        try {
            resourceStream = openResource("/res/date/" + idx + ".dat");
            frameSets[idx] = new SpriteData(resourceStream);
            resourceStream.close();
            resourceStream = null;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final void startEffect(int type, boolean fadeOut, int speed, int color)
    {
        effectActive = true;
        effectTimer = 0;
        effectSpeed = speed;
        effectColor = color;

        switch(type) {
            case 0:
                // Stripes sit effectMax (8) pixels apart, so 30 of them span a 240-pixel width
                // from x 4 to 236; the two-edge types need 15 because each level draws a mirrored
                // pair.
                effectLevels = new byte[30];// wipe from left to right
                effectStartX = 4;
                effectEndX = -1;
                effectOffset = effectMax;
                break;

            case 1:
                effectLevels = new byte[30];// wipe from right to left
                effectStartX = layoutMetrics[4] - 4;
                effectEndX = -1;
                effectOffset = -effectMax;
                break;

            case 2:
                effectLevels = new byte[15];// wipe from both edges
                // toward center
                effectStartX = 4;
                // With offset -8 the left set runs 4, 12, 20 and the right set 236, 228, 220, so
                // they meet near the centre.
                effectEndX = layoutMetrics[4] - 4;
                effectOffset = -effectMax;
                break;

            case 3:
                effectLevels = new byte[15];// wipe from center outward
                // Offset 8 puts the left set at 116, 108 and the right at 124, 132, so they spread
                // from the centre, which is 120 on a 240-wide screen.
                effectStartX = layoutMetrics[8] - 4;
                effectEndX = layoutMetrics[8] + 4;
                effectOffset = effectMax;
                break;
        }

        // A fade-out starts every stripe at full width and shrinks it by 2; otherwise each grows
        // from 0 by 2, so a stripe takes 4 updates.
        if(fadeOut) {
            for(int i = 0; i < effectLevels.length; i++) {
                effectLevels[i] = (byte) effectMax;
            }

            effectDelta = -2;
        } else {
            for(int i = 0; i < effectLevels.length; i++) {
                effectLevels[i] = 0;
            }

            effectDelta = 2;
        }
    }

    public static final void updateEffect()
    {
        if(!effectActive) {
            return;
        }
        // The check runs before drawing, so the call after the last stripe finishes draws nothing
        // and ends the effect.
        if(isEffectDone()) {
            stopEffect();
        } else {
            // Only stripes up to effectTimer change, so stripe i starts once the timer reaches i
            // and the wipe ripples across; at speed 1 when fading in, stripe 0 is full after 4
            // calls and stripe 29 after 33.
            for(int i = effectTimer; i >= 0; i--) {
                if(i <= effectLevels.length - 1) {
                    effectLevels[i] = (byte) Math.max(0, Math.min(effectMax, effectLevels[i] + effectDelta));
                }
            }

            for(int i = 0; i < effectLevels.length; i++) {
                if(effectEndX > 0) {
                    // Each stripe is a full-height bar as wide as its level and centred on its x;
                    // level 6 at x 20 fills 17 to 22.
                    fillScreenRect(effectStartX - effectOffset * i - (effectLevels[i] >> 1), 0, effectLevels[i], layoutMetrics[5], effectColor);
                    fillScreenRect((effectEndX + effectOffset * i) - (effectLevels[i] >> 1), 0, effectLevels[i], layoutMetrics[5], effectColor);
                } else {
                    fillScreenRect((effectStartX + effectOffset * i) - (effectLevels[i] >> 1), 0, effectLevels[i], layoutMetrics[5], effectColor);
                }
            }

            effectTimer += effectSpeed;
            // fillScreenRect left the clip on the last bar, so the full screen is restored.
            GameCanvas.currentGraphics.setClip(0, 0, layoutMetrics[4], layoutMetrics[5]);
        }
    }

    public static final boolean isEffectDone()
    {
        if(effectActive) {
            // Only the last stripe is tested because it starts last and all stripes step at the
            // same rate; an inactive effect counts as done.
            if(effectDelta < 0 && effectLevels[effectLevels.length - 1] <= 0 || effectDelta > 0 && effectLevels[effectLevels.length - 1] >= effectMax) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public static final void stopEffect()
    {
        effectActive = false;
        effectLevels = null;
    }

    // Called only on entering state 2, which nothing enters; key state lives in layoutMetrics[0..3].
    public static void setKeyMode(int mode)
    {
    }

    public static final int stringWidth(String text)
    {
        return smallFont.stringWidth(text);
    }
}
