import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {

    // region Fields

    public byte cursorCol;
    public byte focusIndex;
    public static char[][] fontGlyphs;
    public byte[] bufferC;
    public static char[] escapeChars;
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
    private static int recordValue;
    private static int centerX;
    private static int recordMax;
    private static String[] encodedStrings;
    private static byte[] data;
    private int frameMs;
    private long endTime;
    private static long timeBase;
    private static MIDlet midlet;
    private Image backImage;
    private byte initialState;
    private final byte[] keyBuffer = new byte[256];
    private int lastFrameMs;
    private int rc4J;
    private int digestA;
    private int digestB;
    private int cachedA;
    private int cachedB;
    private int digestE;
    private long byteCount;
    private int bufferedBytes;
    private byte[] block;
    private int[] sampleTable;

    private static int activationCount;
    private static int guardToken6 = -1464659359;
    private static long guardToken11 = 1031564984;
    private static int cellGuard = -91889320;
    private static long expectedKey13 = 19551;
    private static long expectedKey15 = 673448108;
    private static int guardToken16 = 219104672;
    private static long expectedKey17 = 554411732;

    // endregion

    // region Static Routines

    public static final void wrapText(Font font, int style, int width, int bonus) {
        // Every guarded routine returns without doing anything unless the hash of its decrypted
        // entry, less timeBase, equals the stored constant; timeBase is set to 0 in the
        // constructor.
        if (guardToken16 != (hashKey(encodedStrings[16]) - timeBase)) {
            return;
        }
        if (glyphCache == null) {
            throw new NullPointerException();
        }

        final int width1 = width;
        bestCombo = width1;
        int bonus1 = bonus;
        bestBonus = bonus1;
        final char[] text = glyphCache;
        drawStyle = style;

        final int[] starts = new int[100];
        final int[] ends = new int[100];
        final int[] breaks = new int[60];
        final int[] marks = new int[100];
        boolean lineEnded = true;

        int lines = 0, forcedBreaks = 0, charIdx = 0, inlineBreaks = 0;
        int runningWidth = 0;
        boolean force = false;
        boolean allowWrap = true;

        final int len1 = textLength;

        // A nonzero recordValue wraps at spaces; zero wraps at any character and folds punctuation
        // into the line before.
        if (recordValue != 0) {
            int lineStart = 0, wordWidth = 0, lineEnd = 0;

            while (charIdx < len1) {
                starts[lines++] = lineStart;
                if (bonus1 >= bonus) {
                    breaks[forcedBreaks++] = lines;
                    bonus1 = lineHeight - 3;
                    if (lineEnded) {
                        marks[inlineBreaks++] = forcedBreaks;
                        lineEnded = false;
                    }
                }

                char ch;
                while (charIdx < len1) {
                    ch = text[charIdx++];
                    if (ch == '\\') {
                        char esc = text[charIdx];

                        // A backslash with escapeChars[0] ends the line; with escapeChars[1] it
                        // also forces a new page. The line end is two back so the escape pair is
                        // not drawn: in "ab\Xcd" charIdx is 4 and the end is 2.
                        if (esc == escapeChars[0]) {
                            charIdx++;
                            force = true;
                            lineStart = charIdx;
                            lineEnd = charIdx - 2;
                            runningWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }

                        if (esc == escapeChars[1]) {
                            charIdx++;
                            bonus1 = bonus;
                            force = true;
                            lineEnded = true;
                            lineStart = charIdx;
                            lineEnd = charIdx - 2;
                            runningWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }
                    } else if (ch == ' ' || charIdx >= len1) {
                        if (runningWidth + wordWidth > width1) {
                            runningWidth = wordWidth;
                            wordWidth = 0;
                            // Stepping back makes the space read again on the next line, where it
                            // closes the word that no longer fit; that word's width becomes the
                            // new line's running width.
                            charIdx--;
                            break;
                        }

                        runningWidth += wordWidth;
                        wordWidth = 0;
                        lineStart = charIdx;
                        lineEnd = charIdx - 1;
                    }

                    // Widths are taken from the next character, clamped to the last one at the end
                    // of the text.
                    final int idx = charIdx < len1 ? charIdx : len1 - 1;
                    wordWidth += font.charWidth(text[idx]);
                }

                if (charIdx >= len1 && !force) {
                    lineEnd = len1;
                }

                force = false;
                ends[lines - 1] = lineEnd;
                bonus1 += lineHeight;
            }
        } else { // recordValue == 0
            while (charIdx < len1) {
                starts[lines++] = charIdx;
                if (lines == 1) {
                    allowWrap = true;
                }
                char ch = text[charIdx];
                runningWidth = font.charWidth(ch);
                if (!isPunctuation(ch)) {
                    if (bonus1 >= bonus) {
                        breaks[forcedBreaks++] = lines;
                        allowWrap = true;
                        if (charIdx == len1 - 2 && text[charIdx] == '\\') {
                            allowWrap = false;
                            forcedBreaks--;
                        }
                        bonus1 = lineHeight - 3;
                    }

                    while (charIdx < len1 && runningWidth < width1) {
                        ch = text[charIdx++];
                        if (ch == '\\') {
                            char esc = text[charIdx];
                            if (esc == escapeChars[0]) {
                                charIdx++;
                                force = true;
                                break;
                            }
                            if (esc == escapeChars[1]) {
                                marks[inlineBreaks++] = forcedBreaks;
                                if (allowWrap && charIdx != 1) {
                                    starts[lines - 1] += 2;
                                }

                                if (allowWrap && charIdx != 1) {
                                    charIdx++;
                                    allowWrap = false;
                                } else {
                                    charIdx++;
                                    force = true;
                                    bonus1 = bonus;
                                    marks[inlineBreaks - 1] = forcedBreaks + 1;
                                    break;
                                }
                                continue;
                            }
                        }

                        allowWrap = false;
                        final int lookAhead = charIdx < len1 ? charIdx : len1 - 1;
                        runningWidth += font.charWidth(text[lookAhead]);
                    }

                    final int endPos = force ? charIdx - 2 : charIdx;
                    ends[lines - 1] = endPos;
                    bonus1 += lineHeight;
                } else {
                    // A punctuation mark at a line start is merged into the previous line, so it
                    // never begins a line except the first.
                    charIdx++;
                    if (lines > 1) {
                        lines--;
                        final int endPos = charIdx;
                        ends[lines - 1] = endPos;
                    }
                }

                force = false;
            }
        }

        lineStarts = new int[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines);
        lineEnds = new int[lines];
        System.arraycopy(ends, 0, lineEnds, 0, lines);
        breakIndices = new int[forcedBreaks];
        System.arraycopy(breaks, 0, breakIndices, 0, forcedBreaks);
        breakMarks = new int[inlineBreaks];
        System.arraycopy(marks, 0, breakMarks, 0, inlineBreaks);

        bestTime = lines;
        bestLevel = forcedBreaks;
        // Total text height plus 10: five lines of 12 pixels give 70.
        bestStage = lineHeight * lines + 10;

        // Style 5 also stores the width of the whole text and half the wrap width.
        if (style == 5) {
            recordMax = font.charsWidth(text, 0, text.length);
            centerX = bestCombo >> 1;
        }
    }

    public static final void loadAndWrapText(String name, int index, Font font, int w, int h, int b) {
        if (guardToken6 != (hashKey(encodedStrings[6]) - timeBase)) {
            return;
        }
        loadTaggedText(name, index, null);
        wrapText(font, w, h, b);
    }

    public static final void loadTaggedTextAndWrap(String name, int index, String suffix, Font font, int w, int h, int b) {
        if (expectedKey13 != (hashKey(encodedStrings[13]) - timeBase)) {
            return;
        }
        loadTaggedText(name, index, suffix);
        wrapText(font, w, h, b);
    }

    /**
     * The text between the first and second closing tag named after the pattern is collected, with
     * CR and LF dropped; for index 5 the suffix is added to the pattern. The name must fit in 12
     * chars with its '>', and the text in 1024 chars.
     */
    public static final void loadTaggedText(String name, int index, String suffix) {
        if (expectedKey17 != (hashKey(encodedStrings[17]) - timeBase)) {
            return;
        }
        try {
            DataInputStream stream = new DataInputStream(openResource("a".getClass(), name));
            // Skips a four-byte header and then the first character.
            stream.readInt();

            final int seqLen = fontGlyphs[index].length;
            int len = seqLen;
            char[] pattern;

            if (index == 5) {
                len += suffix.length();
                pattern = new char[len];
                System.arraycopy(fontGlyphs[index], 0, pattern, 0, seqLen);
                char[] suffixChars = suffix.toCharArray();
                System.arraycopy(suffixChars, 0, pattern, seqLen, suffixChars.length);
            } else {
                pattern = new char[seqLen];
                System.arraycopy(fontGlyphs[index], 0, pattern, 0, seqLen);
            }

            char[] buffer = new char[12];
            char[] content = new char[1024];

            int bufIdx = 0, contentIdx = 0, inTextRegion = 0;
            boolean matched = false, readingText = false;

            readChar(stream);
            try {
                while (true) {
                    char ch = readChar(stream);
                    if (ch != '\n' && ch != '\r') {
                        if (ch == '<') {
                            ch = readChar(stream);
                            if (ch == '/') {
                                do {
                                    buffer[bufIdx++] = readChar(stream);
                                } while (buffer[bufIdx - 1] != '>');

                                bufIdx--;
                                if (bufIdx == len) {
                                    for (int i = 0; i < bufIdx; i++) {
                                        if (buffer[i] != pattern[i]) {
                                            bufIdx = 0;
                                            break;
                                        }
                                    }
                                    if (bufIdx != 0) {
                                        if (matched) {
                                            readingText = true;
                                        } else {
                                            matched = true;
                                        }
                                    }
                                }
                                bufIdx = 0;
                            }
                        } else if (matched) {
                            inTextRegion = 1;
                        }

                        if (matched && inTextRegion != 0) {
                            if (readingText) {
                                break;
                            }
                            content[contentIdx++] = ch;
                        }
                    }
                }
            } catch (EOFException ignored) {
            }

            stream.close();
            // The old text is released before the new copy is made, so both need not be held at
            // once.
            glyphCache = null;
            textLength = contentIdx;
            glyphCache = new char[textLength];
            System.arraycopy(content, 0, glyphCache, 0, textLength);
            System.gc();
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }
    }

    public static final char readChar(DataInputStream stream) throws IOException {
        if (expectedKey17 != (hashKey(encodedStrings[17]) - timeBase)) {
            return 0;
        }

        // Characters are little-endian UTF-16: bytes 0x41, 0x00 give 'A'. A -1 from either read
        // makes the OR negative and ends the stream.
        final int b1 = stream.read(); // okunan ilk baytı alır
        final int b2 = stream.read(); // ikinci baytı alır
        if ((b1 | b2) < 0) {
            throw new EOFException();  // EOF'a ulaşılmışsa istisna fırlatır
        }
        return (char) ((b2 << 8) + (b1 << 0)); // char olarak döner
    }

    private void initRc4Key(byte[] key) {
        // RC4 için anahtar tablosunu başlatır
        for (int i = 0; i < 256; i++) {
            keyBuffer[i] = (byte) i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            // RC4 anahtar değiştirme işlemi
            j = j + keyBuffer[i] + key[i % key.length] & 0xFF;
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;
        }

        lastFrameMs = 0;
        rc4J = 0;
    }

    /**
     * Bytes are hashed from last to first with signed values; for the one-byte string "1" the
     * result is 147 * 147 ^ 49 = 21609 ^ 49 = 21592.
     */
    private static final int hashKey(String s) {
        byte[] bytes = s.getBytes(); // Stringi byte dizisine çevirir
        int hash = 147; // Starting value

        try {
            for (int i = bytes.length; i > 0; ) {
                hash = (hash * 147) ^ bytes[--i]; // Hashleme algoritması
            }
        } catch (Exception ignored) {
        }

        return hash;
    }

    /**
     * Returns 0 until activate has run at least once.
     */
    public static long elapsedMillis() {
        if (activationCount >= 1) {
            return System.currentTimeMillis();
        } else {
            return 0L;
        }
    }

    public static InputStream openResource(Class owner, String name) {
        if (activationCount >= 1) {
            if (owner != null) {
                return owner.getResourceAsStream(name);
            } else {
                // A class resolves relative names against its own package, so the name is made
                // absolute before looking it up through String.
                if (!name.startsWith("/")) {
                    name = "/" + name;
                }
                return "".getClass().getResourceAsStream(name);
            }
        } else {
            return null;
        }
    }

    private String decodeString(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int shift = 0;

        for (int i = 0; i < chars.length; i++) {
            // Subtraction binds tighter than XOR: each char becomes (c - 1) ^ position, so 'b' at
            // position 2 gives 97 ^ 2 = 99, 'c'.
            chars[i] = (char) (chars[i] - 1 ^ shift++); // Karakter manipülasyonu
        }

        return new String(chars); // Yeni karakter dizisinden String döner
    }

    /**
     * lastFrameMs and rc4J hold the RC4 i and j counters between calls, so a stream split across
     * several calls decrypts the same as one call.
     */
    private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = lastFrameMs;
        int j = rc4J;

        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xFF; // 1 artırma ve sınırlı hale getirme
            j = j + keyBuffer[i] & 0xFF;

            // Anahtar değiştirme işlemi
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;

            // Şifreleme işlemi
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xFF]);
        }

        lastFrameMs = i;
        rc4J = j;
    }

    private final void resetSha1() {
        digestA = 1732584193;
        digestB = -271733879;
        cachedA = -1732584194;
        cachedB = 271733878;
        digestE = 0;

        byteCount = 0L;
        bufferedBytes = 0;
        // This second store is the one that counts: -1009589776 is 0xC3D2E1F0, the fifth SHA-1
        // start word.
        digestE = -1009589776;
        block = new byte[64];
        sampleTable = new int[80];
    }

    private static void writeIntBigEndian(byte[] out, int off, int value) {
        out[off] = (byte) (value >>> 24);
        out[off + 1] = (byte) (value >>> 16);
        out[off + 2] = (byte) (value >>> 8);
        out[off + 3] = (byte) value;
    }

    private void processSha1Block(byte[] input, int offset) {
        int[] w = sampleTable;
        int t = 0;

        while (t < 16) {
            w[t] = (input[offset] << 24)
                    | ((input[offset + 1] & 0xFF) << 16)
                    | ((input[offset + 2] & 0xFF) << 8)
                    | (input[offset + 3] & 0xFF);
            t++;
            offset += 4;
        }

        for (int i2 = 16; i2 < 80; i2++) {
            int i3 = w[i2 - 3] ^ w[i2 - 8] ^ w[i2 - 14] ^ w[i2 - 16];
            w[i2] = (i3 << 1) | (i3 >>> 31);
        }

        int regA = digestA;
        int regB = digestB;
        int regC = cachedA;
        int regD = cachedB;
        int regE = digestE;

        int idx;
        for (idx = 0; idx < 20; idx++) {
            int temp = ((regA << 5) | (regA >>> 27))
                    + ((regB & regC) | (~regB & regD))
                    + regE + w[idx] + 0x5A827999;
            regE = regD;
            regD = regC;
            regC = (regB << 30) | (regB >>> 2);
            regB = regA;
            regA = temp;
        }

        for (; idx < 40; idx++) {
            int temp = ((regA << 5) | (regA >>> 27))
                    + (regB ^ regC ^ regD)
                    + regE + w[idx] + 0x6ED9EBA1;
            regE = regD;
            regD = regC;
            regC = (regB << 30) | (regB >>> 2);
            regB = regA;
            regA = temp;
        }

        for (; idx < 60; idx++) {
            int temp = ((regA << 5) | (regA >>> 27))
                    + ((regB & regC) | (regB & regD) | (regC & regD))
                    + regE + w[idx] - 0x70E44324;
            regE = regD;
            regD = regC;
            regC = (regB << 30) | (regB >>> 2);
            regB = regA;
            regA = temp;
        }

        for (; idx < 80; idx++) {
            int temp = ((regA << 5) | (regA >>> 27))
                    + (regB ^ regC ^ regD)
                    + regE + w[idx] - 0x359D3E2A;
            regE = regD;
            regD = regC;
            regC = (regB << 30) | (regB >>> 2);
            regB = regA;
            regA = temp;
        }

        digestA += regA;
        digestB += regB;
        cachedA += regC;
        cachedB += regD;
        digestE += regE;

        // byteCount counts bits, not bytes: 512 per 64-byte block, matching the pos << 3 added in
        // finishDigest.
        byteCount += 512L;
    }

    /**
     * Padding adds 0x80, zeros to byte 56, then the bit length; with 60 bytes buffered the 0x80
     * lands at 60, so an extra all-padding block is needed first. With 55 buffered it fits in one
     * block.
     */
    private final void finishDigest(byte[] out, int off) {
        if (block != null) {
            int pos = bufferedBytes;
            long bitLen = byteCount + (pos << 3);

            block[pos++] = (byte) 128;
            if (pos > 56) {
                while (pos < 64) {
                    block[pos++] = 0;
                }
                processSha1Block(block, 0);
                pos = 0;
            }
            while (pos < 56) {
                block[pos++] = 0;
            }

            writeIntBigEndian(block, 56, (int) (bitLen >> 32));
            writeIntBigEndian(block, 60, (int) bitLen);
            processSha1Block(block, 0);

            // Dropping the block makes a second call skip padding and write the same digest again.
            block = null;
            sampleTable = null;
        }

        writeIntBigEndian(out, off, digestA);
        writeIntBigEndian(out, off + 4, digestB);
        writeIntBigEndian(out, off + 8, cachedA);
        writeIntBigEndian(out, off + 12, cachedB);
        writeIntBigEndian(out, off + 16, digestE);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * A partly filled block is topped up first; whole 64-byte blocks are then hashed straight from
     * the input, and only the tail is buffered.
     */
    private final void updateDigest(byte[] input, int off, int len) {
        if (bufferedBytes > 0) {
            int room = 64 - bufferedBytes;
            if (len >= room) {
                System.arraycopy(input, off, block, bufferedBytes, room);
                processSha1Block(block, 0);
                bufferedBytes = 0;
                off += room;
                len -= room;
            }
        }

        while (len >= 64) {
            processSha1Block(input, off);
            off += 64;
            len -= 64;
        }

        System.arraycopy(input, off, block, bufferedBytes, len);
        bufferedBytes += len;
    }

    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) {
            return null;
        } else if (activationCount < 1) {
            return null;
        } else {
            return Display.getDisplay(midlet).getCurrent();
        }
    }

    private void activate() {
        activationCount++;
    }

    private static int readIntBigEndian(byte[] bs, int i) {
        return ((bs[i] & 255) << 24) | ((bs[i + 1] & 255) << 16) | ((bs[i + 2] & 255) << 8) | (bs[i + 3] & 255);
    }

    /**
     * The input is one format byte that must equal initialState, seven bytes that salt the key,
     * then the RC4 body; 36 is the smallest valid size: 8 outer bytes, an 8-byte inner header and
     * a 20-byte SHA-1. For 136 bytes the body is 128 bytes, the hash covers body bytes 0 to 107
     * and sits at 108 to 127, and the payload is the 100 bytes from 8.
     */
    private byte[] decryptResource(byte[] key, byte[] encrypted) {
        int size = encrypted.length;
        if (size < 36 || encrypted[0] != initialState) {
            throw new IllegalArgumentException();
        }

        // The RC4 key is SHA-1 of the seven salt bytes followed by the caller's key, so it is
        // always 20 bytes.
        resetSha1();
        updateDigest(encrypted, 1, 7);
        updateDigest(key, 0, key.length);
        byte[] rc4Key = digest();
        initRc4Key(rc4Key);

        byte[] decrypted = new byte[size - 8];
        rc4Crypt(encrypted, 8, decrypted, 0, size - 8);

        // The check hash covers all eight outer bytes plus the body up to the stored hash, so any
        // change to the salt or the format byte also fails the check.
        resetSha1();
        updateDigest(encrypted, 0, 8);
        updateDigest(decrypted, 0, size - 28);
        byte[] calcHash = digest();

        for (int k = 0; k < 20; k++) {
            if (calcHash[k] != decrypted[size - 28 + k]) {
                throw new IllegalArgumentException();
            }
        }

        int outLen = readIntBigEndian(decrypted, 0);
        int flag = readIntBigEndian(decrypted, 4);

        // outLen must be at least size - 36 or the copy below throws; a flag other than -1 is
        // rejected.
        byte[] result = new byte[outLen];
        if (flag == -1) {
            System.arraycopy(decrypted, 8, result, 0, size - 36);
            return result;
        }
        throw new IllegalArgumentException();
    }

    private byte[] loadResourceData() {
        try {
            byte[] key = new byte[16];

            byte[] part1 = decodeString("1h7g672e").getBytes();
            System.arraycopy(part1, 0, key, 0, 8);

            byte[] part2 = decodeString("27e3>5cg").getBytes();
            System.arraycopy(part2, 0, key, 8, 8);

            return decryptResource(key, data);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The first four bytes per entry become decimal strings for the guard checks; the image starts
     * at byte 80, so at most 20 entries fit before it.
     */
    private void loadResources() {
        try {
            data = loadResourceData();

            int offset = 0;
            for (int i = 0; i < encodedStrings.length; i++) {
                int val = ((data[offset] & 0xFF) << 24)
                        | ((data[offset + 1] & 0xFF) << 16)
                        | ((data[offset + 2] & 0xFF) << 8)
                        |  (data[offset + 3] & 0xFF);

                encodedStrings[i] = String.valueOf(val);
                offset += 4;
            }

            backImage = Image.createImage(data, 80, data.length - 80);
            data = null;

            if (backImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ignored) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    // endregion

    // region Constructor + Runner

    public void runLoop() throws Exception {
        ((TryCrystal) midlet).initGame();
        ((TryCrystal) midlet).startGame();
    }

    private void idleHook() {}

    public GameCanvas(MIDlet midlet2) {
        // initialState must be set before loadResources, since decryptResource compares byte 0
        // with it; midlet must be set too, because a failed load calls notifyDestroyed on it.
        this.initialState = 2;
        this.frameMs = 64;
        this.endTime = 2048L;
        timeBase = 0;

        GameCanvas.midlet = midlet2;
        loadResources();
        Display.getDisplay(GameCanvas.midlet).setCurrent((Displayable) this);
    } 

    public void startRunner() { 
         new Thread((Runnable)this).start(); 
    } 

    // endregion

    // region Protections (Static)

    public static boolean isKey11Mismatch() {
        return guardToken11 != (hashKey(encodedStrings[11]) - timeBase);
    }

    public static boolean isKey15Mismatch() {
        return expectedKey15 != (hashKey(encodedStrings[15]) - timeBase);
    }

    public static boolean isKey12Mismatch() {
        return cellGuard != (hashKey(encodedStrings[12]) - timeBase);
    }

    // endregion

}
