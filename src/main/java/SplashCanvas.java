/*
 * A full-screen splash canvas that runs its own thread and repaints about every 83 ms. Each paint
 * counts frameTimer down and then advances a phase state machine: sp0 alone, then sp1 and sp2, a
 * frame that only swaps in sp3 and sp4, those two under white bars, then parts of sp5 revealed in
 * turn. Only the current phase's images stay loaded. The last phase stops the thread and creates
 * the GameCanvas. initScreen fills the shared GameRender fonts, random and layoutMetrics, which
 * every phase reads for centring.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    private boolean running = true;
    private int phase;
    /**
     * Six slots for sp0 to sp5; each phase releases all of them before loading the next ones.
     */
    private Image splashImages[] = new Image[6];
    private int frameTimer = 0;
    /**
     * Sprite j is read at 4*j, so entry 0 is the whole region shown first and entries 1 to 3 are
     * the parts added later.
     */
    private int spriteSizes[] = //  x, y, width, height per sprite
            {
                    0, 0, 177, 63, 177, 14, 7, 10, 177, 26, 5, 8, 177, 26, 5, 8
            };
    /**
     * Pairs relative to the screen centre, read at 2*j; on a 240 by 320 screen entry 0 lands at
     * 29, 97.
     */
    private int spriteOffsets[] = //  x0, y0,     x1, y1, x2, y2
            {
                    -91, -63, -33, -59, -37, -58, -41, -58
            };

    /**
     * initScreen must run before any image is drawn, and setCurrent needs TryCrystal.instance set
     * first.
     */
    public SplashCanvas()
    {
        super.setFullScreenMode(true);
        initScreen();
        frameTimer = 12;
        loadSplash(0);
        phase = 0;
        Display.getDisplay(TryCrystal.instance).setCurrent(this);
        Thread t = new Thread(this);
        t.start();
    }

    public final void loadSplash(int idx)
    {
        try {
            splashImages[idx] = Image.createImage("/res/sp" + idx + ".png");
        }
        catch(Exception ex) {

        }

    }

    public final void releaseSplash()
    {
        for(int i = 0; i < 6; i++) {
            if(splashImages[i] != null) {
                splashImages[i] = null;
            }
        }

    }

    public final void paint(Graphics g)
    {
        if(frameTimer > 0) {
            // The count drops before the phase test, so a timer set to 12 reaches 0 on the 12th
            // later paint, about one second at 83 ms.
            frameTimer = Math.max(0, frameTimer - 1);
        }
        switch(phase) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
                g.drawImage(splashImages[0], GameRender.layoutMetrics[8], GameRender.layoutMetrics[11], Graphics.VCENTER | Graphics.HCENTER);
                if(frameTimer == 0) {
                    releaseSplash();
                    loadSplash(1);
                    loadSplash(2);
                    frameTimer = 12;
                    phase = 1;
                }
                break;
            case 1:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
                g.drawImage(splashImages[1], GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] - 60, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(splashImages[2], GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] + 10, Graphics.TOP | Graphics.HCENTER);
                if(frameTimer == 0) {
                    releaseSplash();
                    phase = 2;
                }
                break;
            // This phase draws nothing; it only loads the next pair and starts a 24-frame timer.
            case 2:
                releaseSplash();
                loadSplash(3);
                loadSplash(4);
                frameTimer = 24;
                phase++;
                break;
            case 3:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
                g.drawImage(splashImages[4], GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] + 10, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(splashImages[3], GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] - 60, Graphics.TOP | Graphics.HCENTER);
                for(int i = 0; i < 11; i++) {
                    // Eleven white bars 8 pixels apart cover the images: at timer 23 they are 7
                    // high, shrinking to none from 16 down to 8, then growing to 8 high at 0,
                    // which closes the gaps.
                    g.fillRect(0, (GameRender.layoutMetrics[11] - 60) + i * 8, 240, frameTimer <= 8 ? 8 - frameTimer : frameTimer > 16 ? frameTimer - 16 : 0);
                }

                if(frameTimer == 0) {
                    releaseSplash();
                    loadSplash(5);
                    frameTimer = 12;
                    phase = 4;
                }
                break;
            case 4:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
                g.setClip(GameRender.layoutMetrics[8] + spriteOffsets[0], GameRender.layoutMetrics[11] + spriteOffsets[1], spriteSizes[2], spriteSizes[3]);
                g.drawImage(splashImages[5], GameRender.layoutMetrics[8] + spriteOffsets[0], GameRender.layoutMetrics[11] + spriteOffsets[1], Graphics.TOP | Graphics.LEFT);
                // The minus binds before the mask, so this is (12 - frameTimer) & 3. Timers 11,
                // 10, 9, 8 give 1, 2, 3, 0, so the parts appear one, two, then three at a time
                // before disappearing, and the cycle repeats.
                int i = 12 - frameTimer & 3;
                for(int j = 1; j < i + 1; j++) {
                    g.setClip(GameRender.layoutMetrics[8] + spriteOffsets[2 * j], GameRender.layoutMetrics[11] + spriteOffsets[2 * j + 1], spriteSizes[4 * j + 2], spriteSizes[4 * j + 3]);
                    // Each part gets its own clip, and the image is shifted by the part's source x
                    // and y so only that region shows.
                    g.drawImage(splashImages[5], (GameRender.layoutMetrics[8] + spriteOffsets[2 * j]) - spriteSizes[4 * j], (GameRender.layoutMetrics[11] + spriteOffsets[2 * j + 1]) - spriteSizes[4 * j + 1], Graphics.TOP | Graphics.LEFT);
                }

                if(frameTimer == 0) {
                    releaseSplash();
                    frameTimer = 24;
                    phase = 5;
                }
                break;
            case 5:
                // phase moves past 5 before GameCanvas is created, so later paints match no case
                // and it is created once; the splash thread then ends.
                phase++;
                running = false;
                releaseSplash();
                splashImages = null;
                new GameCanvas();
                break;
        }
    }

    public final void run()
    {
        while(running) {
            Thread.yield();
            long start = GameCanvas.elapsedMillis();
            // serviceRepaints waits for paint to finish, so each pass of the loop runs the phase
            // logic exactly once.
            repaintNow();
            long elapsed;
            // wait for the rest of the frame, unless the clock went backwards
            do {
                Thread.yield();
            } while((elapsed = GameCanvas.elapsedMillis() - start) < 83L && elapsed >= 0L);
        }
    }

    public final void repaintNow()
    {
        repaint();
        serviceRepaints();
    }

    public final void initScreen()
    {
        // Face 32, style 0 and sizes 8 and 16 are the MIDP constants for proportional, plain,
        // small and large.
        GameRender.smallFont = Font.getFont(32, 0, 8);
        GameRender.largeFont = Font.getFont(32, 0, 16);
        GameRender.random = new Random(GameCanvas.elapsedMillis());
        for(int i = 0; i < 14; i++) {
            GameRender.layoutMetrics[i] = 0;
        }
        // The screen size is fixed to row 8 of Layout.deviceSizes, whatever the real canvas size;
        // the derived values for 240 by 320 are 120, 80, 160, 160, 106 and 213.
        GameRender.layoutMetrics[4] = Layout.deviceSizes[8][0];
        GameRender.layoutMetrics[5] = Layout.deviceSizes[8][1];
        GameRender.layoutMetrics[6] = GameRender.smallFont.charWidth('\u7530');
        GameRender.layoutMetrics[7] = GameRender.smallFont.getHeight();
        GameRender.layoutMetrics[8] = GameRender.layoutMetrics[4] / 2;
        GameRender.layoutMetrics[9] = GameRender.layoutMetrics[4] / 3;
        GameRender.layoutMetrics[10] = (GameRender.layoutMetrics[4] * 2) / 3;
        GameRender.layoutMetrics[11] = GameRender.layoutMetrics[5] / 2;
        GameRender.layoutMetrics[12] = GameRender.layoutMetrics[5] / 3;
        GameRender.layoutMetrics[13] = (GameRender.layoutMetrics[5] * 2) / 3;
    }
}
