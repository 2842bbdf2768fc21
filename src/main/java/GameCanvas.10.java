import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {

    public static int frameCounter;

    public boolean dirty;

    public byte cursorRow;

    public byte[][] boardCells;

    public byte focusIndex;

    public byte animFrame;

    public boolean paused;

    public static byte currentLevel;

    public static byte difficulty;

    public boolean extraItemEnabled;

    public boolean[] slotUsed;

    public int[] slotX;

    public int[] slotY;

    public byte selectedRow;

    public byte selectedColumn;

    public byte[] attackValues;

    public byte[] extraValues;

    public byte[] animFrames;

    public boolean active;

    public boolean wasHidden;

    public int baselineY;

    public int pageWidth;

    public int menuY;

    public int fadeLevel;

    public int fadeTime;

    public int baseY;

    public int leftPartY;

    public int rightPartY;

    public int cursorSlot;

    public int keyBits;

    public static boolean keyReady;

    public static int exitFlag;

    public static Camera camera;

    public static Camera grid;

    public static Camera bounds;

    public static Graphics currentGraphics;

    public static int playerIndex;

    // Pending playback command, handled by updatePlayback()
    public static int musicTrack;

    public static boolean soundOn;

    public static int inputX;

    public static int currentTrack;

    public static int inputFire;

    public static int hoverIndex;

    public static int inputPause;

    public static boolean[] trackFlags;

    public static Player[] players;

    public static VolumeControl[] volumeControls;

    public static final boolean[] enabledFlags;

    public static final boolean[] seekFlags;

    private static char[] glyphCache;

    private static int textLength;

    private static int bestLevel;

    private static int bestTime;

    private static int bestStage;

    private static int bestCombo;

    private static int bestBonus;

    private static int[] lineStarts;

    private static int[] lineEnds;

    private static int[] breakIndices;

    private static int[] breakMarks;

    private static int lineHeight;

    private static int drawStyle;

    private static int recordSlot;

    private static int lastMatchedKey;

    private static int recordValue;

    private static int centerX;

    private static int recordMax;

    private static String[] guardKeys;

    private static long timeBase;

    private int auxValue;

    private int auxIndex;

    private static int activationCount = 0;

    // Integrity values, each compared against checksum(guardKeys[n]) - timeBase
    private static int guardToken0 = -624049017;
    private static long guardToken1 = 19551;
    private static int boardGuard = 3173054;
    private static long guardToken3 = 452455366;
    private static long guardToken5 = 1502213064;
    private static int guardToken6 = -1464659359;
    private static long gateKey7 = 1925190089;
    private static int guardToken8 = -779149751;
    private static long drawGuard = -118896482;
    private static long guardToken11 = 1031564984;
    private static int cellGuard = -91889320;
    private static long expectedKey13 = 19551;
    private static int guardToken14 = -1867857405;
    private static long expectedKey15 = 673448108;
    private static int guardToken16 = 219104672;
    private static long expectedKey17 = 554411732;
    private static int guardToken18 = 19526;
    private static long guardToken19 = -1028706450;

    /**
     * Only the first key pressed is recorded: keyReady stays false until any key is released, so a
     * second key held with the first adds no bit. Every method in this class returns early when
     * its integrity value does not match.
     */
    public final void keyPressed(int keyCode) {
        if (cellGuard != checksum(guardKeys[12]) - timeBase) {
            return;
        }
        // Key codes -8 and -10 are ignored
        if (keyCode == -8 || keyCode == -10) {
            return;
        }

        if (active) {
            if (keyReady) {
                Engine.regs[0] |= keyMask(keyCode);
                keyReady = false;
            }
        }
    }

    /**
     * Releasing any key clears all held bits at once, not just that key's bit.
     */
    public final void keyReleased(int keyCode) {
        if (guardToken0 != checksum(guardKeys[0]) - timeBase) {
            return;
        }
        Engine.regs[0] = 0;
        keyReady = true;
    }

    // Maps a key code to its input bit; unknown codes keep the previous bit
    private int keyMask(int keyCode) {
        if (expectedKey15 != checksum(guardKeys[15]) - timeBase) {
            return 0;
        }
        keyCode = Math.abs(keyCode);
        if (keyCode < '#') {
            switch(keyCode) {
                case 1:
                    keyBits = 4096;
                    break;
                case 2:
                    keyBits = 16384;
                    break;
                case 3:
                    keyBits = 32768;
                    break;
                case 4:
                    keyBits = 8192;
                    break;
                // 262176 is 262144 | 32, so this code also sets the bit of digit '5'.
                case 5:
                    keyBits = 262176;
                    break;
                case 6:
                    keyBits = 65536;
                    break;
                case 7:
                    keyBits = 131072;
                    break;
                case 11:
                    keyBits = 524288;
                    break;
            }
        } else if (keyCode < '0') {
            switch(keyCode) {
                case '#':
                    keyBits = 2048;
                    break;
                case '*':
                    keyBits = 1024;
            }
        } else if (keyCode <= '9') {
            keyBits = 1 << keyCode - 48;
        }

        return keyBits;
    }

    /**
     * Must run once per frame before isJustPressed is read. exitFlag gets only the bits that are
     * set now but were clear last frame. For example, previous 0b0100 and current 0b0110 give
     * 0b0010.
     */
    private void updateKeyEdges() {
        if (guardToken6 != checksum(guardKeys[6]) - timeBase) {
            return;
        }
        if (!active) {
            return;
        }
        exitFlag = (Engine.regs[1] ^ Engine.regs[0]) & Engine.regs[0];
        Engine.regs[1] = Engine.regs[0];
    }

    public final void clearKeys() {
        if (expectedKey13 != checksum(guardKeys[13]) - timeBase) {
            return;
        }
        exitFlag = Engine.regs[0] = Engine.regs[1] = Engine.regs[2] = Engine.regs[3] = 0;
        keyReady = true;
    }

    public static final boolean isJustPressed(int mask) {
        if (guardToken16 != checksum(guardKeys[16]) - timeBase) {
            return false;
        }
        return (exitFlag & mask) != 0;
    }

    /**
     * Reads the state latched by updateKeyEdges, not the live bits in regs[0].
     */
    public final boolean isHeld(int mask) {
        if (gateKey7 != checksum(guardKeys[7]) - timeBase) {
            return false;
        }
        return (Engine.regs[1] & mask) != 0;
    }

    /**
     * Centers the camera on (x, y), clamped so camera.x stays within bounds.x to bounds.x +
     * bounds.width, and the same for y. The grid cell at the clamped center is claimed. If
     * clamping moved the camera, that cell is not (x, y). Returns false, leaving the camera moved,
     * when the cell was already occupied.
     */
    public final boolean moveCursor(int x, int y) {
        if (cellGuard != checksum(guardKeys[12]) - timeBase) {
            return false;
        }
        int halfWidth = camera.width >> 1;
        int halfHeight = camera.height >> 1;
        camera.x = Math.min(bounds.x + bounds.width, Math.max(bounds.x, x - halfWidth));
        camera.y = Math.min(bounds.y + bounds.height, Math.max(bounds.y, y - halfHeight));
        int centerCol = camera.x + halfWidth;
        int centerRow = camera.y + halfHeight;
        if (grid.isOccupied(centerCol, centerRow)) {
            return false;
        } else {
            grid.occupy(centerCol, centerRow);
            return true;
        }
    }

    public final void drawText(String text, int align) {
        if (cellGuard != checksum(guardKeys[12]) - timeBase) {
            return;
        }
        // The clip covers the area regs[4] by regs[5]. The text is white, inset 3 px from the
        // bottom edge.
        currentGraphics.setClip(0, 0, Engine.regs[4], Engine.regs[5]);
        currentGraphics.setColor(16777215);
        if (align == 0) {
            // Anchor 40 is BOTTOM | RIGHT, so align 0 right-aligns. Any other align uses 36,
            // BOTTOM | LEFT.
            currentGraphics.drawString(text, Engine.regs[4] - 3, Engine.regs[5] - 3, 40);
        } else {
            currentGraphics.drawString(text, 3, Engine.regs[5] - 3, 36);
        }

    }

    public final void drawCursor2(Graphics graphics, int x, int y) {
        if (guardToken11 != checksum(guardKeys[11]) - timeBase) {
            return;
        }
        Engine.drawSprite(graphics, 24, 70, 0, 7, 10, 0, x, y, 20);
    }

    /**
     * Only values 0 to 999 are handled. Above 999, digitCount stays 0 and nothing is drawn. x and
     * y are world coordinates, shifted by the camera.
     */
    public final void drawNumber(int style, Graphics graphics, int value, int x, int y) {
        if (expectedKey13 != checksum(guardKeys[13]) - timeBase) {
            return;
        }

        int digitCount = 0;
        int divisor = 0;
        if (value <= 9) {
            divisor = 1;
            digitCount = 1;
        } else if (value <= 99) {
            divisor = 10;
            digitCount = 2;
        } else if (value <= 999) {
            divisor = 100;
            digitCount = 3;
        }

        x -= camera.x;
        y -= camera.y;

        for(byte digitIndex = 0; digitIndex < digitCount; ++digitIndex) {
            int digit = value / divisor;
            value %= divisor;
            divisor /= 10;
            if (style == 0) {
                if (Engine.images[24] == null) {
                    Engine.loadImage(24);
                }

                // The digit image is a strip of glyphs side by side. The clip exposes one cell and
                // the strip is shifted left by digit cells. For 47 in style 0, digit 4 is clipped
                // to x..x+7 and the strip is drawn at x - 28.
                graphics.setClip(x + digitIndex * 7, y, 7, 10);
                graphics.drawImage(Engine.images[24], x + (digitIndex - digit) * 7, y, 20);
            } else {
                if (Engine.images[49] == null) {
                    Engine.loadImage(49);
                }

                graphics.setClip(x + digitIndex * 10, y, 10, 14);
                graphics.drawImage(Engine.images[49], x + (digitIndex - digit) * 10, y, 20);
            }
        }

        // Restores the clip for later drawing.
        graphics.setClip(0, 0, Engine.regs[4], Engine.regs[5]);
    }

    public final void showNotify() {
        if (drawGuard != checksum(guardKeys[9]) - timeBase) {
            return;
        }
        active = true;
    }

    public final void hideNotify() {
        if (guardToken8 != checksum(guardKeys[8]) - timeBase) {
            return;
        }
        // When activationCount is 1, this hide is absorbed once and the counter moves to 2. Any
        // other hide deactivates input, stops music and clears keys.
        if (activationCount == 1) {
            ++activationCount;
        } else {
            active = false;
            wasHidden = true;
            stopPlayback();
            clearKeys();
        }
    }

    /**
     * Groups 4, 5, 9, 10, 11 and unknown groups keep the previous playerIndex. Group 8 picks the
     * player from currentLevel. Playback is only queued here; updatePlayback starts it.
     */
    public final void selectTrackGroup(int group) {
        if (guardToken14 != checksum(guardKeys[14]) - timeBase) {
            return;
        }
        switch(group) {
            case 2:
                playerIndex = 4;
                break;
            case 3:
                playerIndex = 4;
                break;
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            default:
                break;
            case 6:
                playerIndex = 4;
                break;
            case 7:
                playerIndex = 4;
                break;
            case 8:
                switch(currentLevel) {
                    case 7:
                    case 12:
                    case 18:
                    case 21:
                    case 26:
                        playerIndex = 1;
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 19:
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 27:
                    case 28:
                    default:
                        playerIndex = 0;
                        break;
                    case 29:
                        playerIndex = 2;
                        break;
                    case 30:
                        playerIndex = 4;
                }
                break;
            case 12:
                playerIndex = 3;
        }
        if (soundOn) {
            musicTrack = 1;
        }
    }

    /**
     * musicTrack is a command: 1 plays and 2 resumes when the player is not STARTED (400), 3 stops
     * a started player, 4 stops and releases it, and 5 drops all players. Commands 1 to 3 stay
     * pending, so they are retried on later calls. Command 4 clears itself. hoverIndex 0 blocks
     * every command.
     */
    public final void updatePlayback() {
        if (guardToken18 != checksum(guardKeys[18]) - timeBase) {
            return;
        }
        if (players == null) {
            return;
        }
        if (players[playerIndex] == null) {
            return;
        }
        if (hoverIndex == 0) {
            return;
        }
        switch(musicTrack) {
            case 0:
                return;
            case 1:
                if (players[playerIndex].getState() != 400) {
                    playTrack(playerIndex, hoverIndex);
                    return;
                }
                break;
            case 2:
                if (players[playerIndex].getState() != 400) {
                    resumeTrack();
                    return;
                }
                break;
            case 3:
                if (players[playerIndex].getState() == 400) {
                    stopPlayback();
                    return;
                }
                break;
            case 4:
                if (players[playerIndex].getState() == 400) {
                    stopAndRelease();
                    musicTrack = 0;
                    return;
                }
                break;
            case 5:
                releaseAllPlayers();
                break;
            default:
                break;
        }
    }

    /**
     * inputPause is the track count. Tracks load from /res/date/0.mid upward. An exception ends
     * the loop, leaving later slots null, and updatePlayback checks for that.
     */
    public final void loadTracks(int group) {
        if (guardToken1 != checksum(guardKeys[1]) - timeBase) {
            return;
        }
        musicTrack = 1;
        trackFlags = new boolean[inputPause];
        players = new Player[inputPause];
        volumeControls = new VolumeControl[inputPause];
        int track = 0;

        try {
            for(; track < inputPause; ++track) {
                players[track] = Manager.createPlayer(openResource(this.getClass(), "/res/date/" + track + ".mid"), "audio/midi");
                players[track].realize();
                // When enabledFlags[1] is set, players stay prefetched: stopAndRelease then skips
                // deallocate.
                if (enabledFlags[1]) {
                    players[track].prefetch();
                }

                volumeControls[track] = (VolumeControl)((Controllable)players[track]).getControl("VolumeControl");
                volumeControls[track].setLevel(inputX);
                players[track].addPlayerListener(this);
                trackFlags[track] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * hoverIndex holds the repeats still owed. A negative value loops forever, 0 means none, and
     * loops = 3 leaves 2 after starting. Playback starts only while sound is on and hoverIndex is
     * not 0.
     */
    public final void playTrack(int track, int loops) {
        if (guardToken18 != checksum(guardKeys[18]) - timeBase) {
            return;
        }
        if (players != null && track < inputPause) {
            try {
                // The previous track is stopped and released before switching, so only one track
                // plays.
                if (track != currentTrack) {
                    stopAndRelease();
                }

                if (loops < 0) {
                    hoverIndex = -1;
                }

                if (soundOn && hoverIndex != 0) {
                    // State 200 is REALIZED. The player is prefetched before start.
                    if (players[track].getState() == 200) {
                        players[track].prefetch();
                    }

                    if (players[track].getState() != 400) {
                        players[track].start();
                        volumeControls[track].setLevel(inputX);
                    }

                    if (loops > 0) {
                        hoverIndex = loops - 1;
                    }
                } else {
                    stopAndRelease();
                }

                // inputFire keeps the last requested track for resumeTrack.
                currentTrack = track;
                inputFire = track;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void stopPlayback() {
        if (guardToken5 != checksum(guardKeys[5]) - timeBase) {
            return;
        }
        if (players != null && currentTrack >= 0) {
            try {
                if (players[currentTrack] != null) {
                    players[currentTrack].stop();
                }
            } catch (Exception e) {
            }

        }
    }

    public final void resumeTrack() {
        if (boardGuard != checksum(guardKeys[2]) - timeBase) {
            return;
        }
        playTrack(inputFire, hoverIndex);
    }

    public static final void stopAndRelease() {
        if (drawGuard != checksum(guardKeys[9]) - timeBase) {
            return;
        }
        if (players != null && currentTrack >= 0) {
            try {
                if (players[currentTrack] != null) {
                    // seekFlags[1] rewinds the track before stopping, so the next start begins
                    // from the top.
                    if (seekFlags[1]) {
                        players[currentTrack].setMediaTime(0L);
                    }

                    players[currentTrack].stop();
                    if (!enabledFlags[1]) {
                        players[currentTrack].deallocate();
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Players are stopped and dropped, not closed. loadTracks must run again before any playback.
     * hoverIndex 0 also blocks updatePlayback.
     */
    public final void releaseAllPlayers() {
        if (drawGuard != checksum(guardKeys[9]) - timeBase) {
            return;
        }
        if (players != null) {
            try {
                for(int track = 0; track < inputPause; ++track) {
                    if (players[track] != null) {
                        players[track].stop();
                    }

                    players[track] = null;
                }

                hoverIndex = 0;
                players = null;
            } catch (Exception e) {
            }

        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (guardToken18 != checksum(guardKeys[18]) - timeBase) {
            return;
        }
        try {
            // At end of media the track restarts while hoverIndex is positive, counting down. A
            // negative count restarts it with no limit. At 0 it stays stopped.
            if (event.equals("endOfMedia")) {
                if (hoverIndex > 0) {
                    if (seekFlags[1]) {
                        players[currentTrack].setMediaTime(0L);
                    }

                    player.prefetch();
                    player.start();
                    --hoverIndex;
                } else if (hoverIndex < 0) {
                    if (seekFlags[1]) {
                        players[currentTrack].setMediaTime(0L);
                    }

                    player.prefetch();
                    player.start();
                }
            }
        } catch (Exception e) {
        }

    }

    public static final void setTextOffset(int height) {
        if (guardToken3 != checksum(guardKeys[3]) - timeBase) {
            return;
        }
        setTextMetrics(height, 0);
    }

    public static final void setTextMetrics(int height, int value) {
        if (expectedKey17 != checksum(guardKeys[17]) - timeBase) {
            return;
        }
        // Adds 3 px of leading, so height 12 gives a line step of 15.
        lineHeight = height + 3;
        recordValue = value;
    }

    /**
     * recordSlot -1 makes the next scroll-mode draw restart at lineHeight. centerX starts the
     * marquee at half the box width.
     */
    public static final void commitSelection() {
        if (boardGuard != checksum(guardKeys[2]) - timeBase) {
            return;
        }
        textLength = 0;
        glyphCache = null;
        lineStarts = null;
        breakIndices = null;
        recordSlot = -1;
        lastMatchedKey = 0;
        bestLevel = 0;
        centerX = bestCombo >> 1;
    }

    public static final int getLineCount() {
        if (guardToken19 != checksum(guardKeys[19]) - timeBase) {
            return 0;
        }

        return bestLevel;
    }

    private static void adjustVolume() {
        if (guardToken11 != checksum(guardKeys[11]) - timeBase) {
            return;
        }
        // Each mask pairs a code from keyMask with a digit bit. 4100 = 4096 | 4 ('2'), 32784 =
        // 32768 | 16 ('4'), 16640 = 16384 | 256 ('8'), 8256 = 8192 | 64 ('6'). frameCounter stays
        // between 1 and getLineCount().
        if (isJustPressed(4100) || isJustPressed(32784)) {
            frameCounter = --frameCounter < 1 ? 1 : frameCounter;
        } else if (isJustPressed(16640) || isJustPressed(8256)) {
            frameCounter = ++frameCounter > getLineCount() ? getLineCount() : frameCounter;
        }

    }

    public static final void setText(String text) {
        if (guardToken18 != checksum(guardKeys[18]) - timeBase) {
            return;
        }
        // text must not be null. The characters are copied, so later changes to the source cannot
        // affect drawing.
        textLength = text.length();
        glyphCache = null;
        glyphCache = new char[textLength];
        text.getChars(0, textLength, glyphCache, 0);
    }

    public static final boolean isTextOverflow() {
        if (guardToken11 != checksum(guardKeys[11]) - timeBase) {
            return false;
        }
        // True within 10 px of the point where scroll mode wraps, which is past bestStage +
        // bestBonus.
        return recordSlot > bestStage + bestBonus - 10;
    }

    /**
     * True only for a key listed in breakMarks that differs from the last matched key and is not
     * 1. Pressing the same listed key again returns false until another listed key matches.
     */
    public static final boolean consumeKey(int key) {
        if (guardToken14 != checksum(guardKeys[14]) - timeBase) {
            return false;
        }

        for(int index = breakMarks.length; index-- != 0; ) {
            if (key == breakMarks[index]) {
                if (key == lastMatchedKey || key == 1) {
                    return false;
                }

                lastMatchedKey = key;
                return true;
            }
        }

        return false;
    }

    public static final void drawLabel(Graphics graphics, int line, int x, int y, int style) {
        if (guardToken16 != checksum(guardKeys[16]) - timeBase) {
            return;
        }
        drawStyle = style;
        drawLines(graphics, line, x, y);
    }

    /**
     * line is 1-based. breakIndices holds 1-based indices into lineStarts and lineEnds. The last
     * line runs to bestTime. Each do-while draws at least one row, and empty rows still advance y.
     */
    public static final void drawLines(Graphics graphics, int line, int x, int y) {
        if (gateKey7 != checksum(guardKeys[7]) - timeBase) {
            return;
        }

        int start;
        int length;
        char[] chars = glyphCache;
        int index = breakIndices[line - 1];
        int lastIndex = line < bestLevel ? breakIndices[line] - 1 : bestTime;
        graphics.setFont(Engine.font);
        switch(drawStyle) {
            case 3:
                do {
                    start = lineStarts[index - 1];
                    if ((length = lineEnds[index - 1] - start) != 0) {
                        // Centers each row within bestCombo pixels.
                        graphics.drawChars(chars, start, length, x + (bestCombo - Engine.font.charsWidth(chars, start, length)) / 2, y, 20);
                    }

                    y += lineHeight;
                    ++index;
                } while(index <= lastIndex);
                break;
            case 4: {
                // Scrolls all lines upward through the clip area
                index = breakIndices[0];
                lastIndex = bestTime;
                int top = y;
                y += bestBonus;
                // The scroll offset grows 1 px per call. It restarts at lineHeight once it passes
                // bestStage + bestBonus or is negative. Only rows overlapping the clip are drawn,
                // and the clip is left set.
                recordSlot = recordSlot >= 0 && recordSlot <= bestStage + bestBonus ? ++recordSlot : lineHeight;
                y -= recordSlot;
                graphics.setClip(x, top, bestCombo, bestBonus);

                do {
                    start = lineStarts[index - 1];
                    if ((length = lineEnds[index - 1] - start) != 0 && y > top - lineHeight && y < top + bestBonus) {
                        graphics.drawChars(chars, start, length, x, y, 20);
                    }

                    y += lineHeight;
                    ++index;
                } while(index <= lastIndex);
                break;
            }
            case 5:
                // Marquee: scrolls the whole text left and wraps around
                graphics.setClip(x, y, bestCombo, bestBonus);
                // The text moves 2 px left per call. It jumps back to half the box once it has
                // moved left more than recordMax.
                centerX = -centerX > recordMax ? bestCombo >> 1 : centerX - 2;
                graphics.drawChars(chars, 0, chars.length, x + centerX, y, 20);
                break;
            default:
                do {
                    start = lineStarts[index - 1];
                    if ((length = lineEnds[index - 1] - start) != 0) {
                        graphics.drawChars(chars, start, length, x, y, 20);
                    }

                    y += lineHeight;
                    ++index;
                } while(index <= lastIndex);
        }

    }

    private static boolean isPunctuation(int ch) {
        if (guardToken5 != checksum(guardKeys[5]) - timeBase) {
            return false;
        }

        // Matches both ASCII and full-width punctuation. ch is compared as one UTF-16 code unit.
        return ",./?;':!，。/？；‘：！".indexOf(ch) >= 0;
    }
}
