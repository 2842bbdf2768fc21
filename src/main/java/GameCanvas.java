/*
 * Runs both the startup splash and the whole game screen of a tile-based dungeon game on a MIDP
 * canvas, with most of its state kept in static fields that the two instances share. The splash
 * instance decrypts the embedded byte table into twenty number strings and a background image.
 * While run counts timeBase up frame by frame, paint turns one of those strings into text per
 * frame. Nearly every method then returns at once unless a stored constant equals hashKey of one
 * string minus timeBase. The game instance loops over update, updatePlayback and refresh, and both
 * update and paint dispatch on gameState, except that pause and an open popup take input first.
 * Levels come from createMap as tileGrid and occupancy, with units[0] as the hero and units[s + 1]
 * as enemy slot s; text comes from tagged sections of one resource file wrapped into pages, and
 * progress is kept in a record store.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {
   public static final int[] stepX;
   public static final int[] stepY;
   public static final byte[] neighbourX;
   public static final byte[] neighbourY;
   public static final String[][] itemNames;
   public static final byte[][] itemAttack;
   public static final byte[][] itemLevels;
   /**
    * Milliseconds each frame lasts at least; run() waits out the rest of it.
    */
   public long frameDelay;
   /**
    * Index of the next encodedStrings entry that paint decodes while the splash runs; paint stops
    * at 20 and handles one entry per painted frame.
    */
   private int decodeIndex = 0;
   /**
    * Length of a splash frame in milliseconds, set to 64 by the MIDlet constructor; run sleeps out
    * whatever is left of each frame and then adds this value to timeBase.
    */
   private int frameMs;
   /**
    * Value of timeBase that ends the splash loop. With 2048 and frameMs 64 that is 32 shown
    * frames, which is more than the 20 frames paint needs to decode every string.
    */
   private long endTime;
   /**
    * Static, so the value the splash reaches stays in force for the game instance. Every gate
    * subtracts it from hashKey, so gated methods give their normal result only once it holds its
    * final value.
    */
   private static long timeBase;
   /**
    * MIDlet passed to the splash constructor; it is used for the Display and for notifyDestroyed
    * when resource loading fails.
    */
   private static MIDlet midlet;
   public static String textFile;
   /**
    * Splash picture built from the decrypted data starting after its first 80 bytes; paint draws
    * it centred while activationCount is still 0.
    */
   private Image backImage;
   /**
    * Value that the first byte of the encrypted table must have, or decryptResource refuses the
    * table.
    */
   private byte initialState = 2;
   /**
    * Current page of the wrapped text, counted from 1. drawLines reads that page through
    * breakIndices, and getLineCount returns the number of the last page.
    */
   public static int frameCounter;
   public boolean cheatMode;
   /**
    * RC4 permutation of 256 entries stored as signed bytes. Every index built from it is masked
    * with 0xFF, so the sign of an entry never affects which slot is read.
    */
   private final byte[] keyBuffer = new byte[256];
   /**
    * Selected main menu item, 0 to labels.length - 1. Item 1 is only reachable while canContinue
    * is set.
    */
   public byte menuIndex;
   public boolean canContinue;
   /**
    * Row of startPoints chosen on the start screen, 0 to 3. newGame copies that row into atkBonus.
    */
   public byte startPointsRow;
   public byte[][] startPoints;
   /**
    * Cursor row. Settings only act on row 0, and the in-game pause menu uses rows 0 to 3.
    */
   public byte cursorX;
   public byte helpIndex;
   public byte gameOverChoice;
   /**
    * Phase of the battle turn machine in updateBattle, 0 to 6. Phase 0 waits for input, phases 1
    * and 2 are hero attacks, 3 removes the dead, 4 and 5 move units, and 6 lets the enemies
    * strike.
    */
   public byte turnPhase;
   public boolean mapShown;
   public boolean pauseMenuOpen;
   /**
    * Level being played, 1 to 30. Many tables are read at currentLevel - 1, so it must never be 0
    * while in state 8.
    */
   public static byte currentLevel;
   /**
    * Deepest level reached so far. createMap places a boss only on a level at or below this depth.
    */
   public static byte difficulty;
   /**
    * True after going down a level and false after going up. placeSprites uses it to put the
    * matching way back on the hero's starting cell.
    */
   public boolean descending;
   /**
    * One flag per hero kind: true while that hero's marker stands on a pad at (slotX, slotY).
    * switchCharacter skips heroes whose flag is set.
    */
   public boolean[] slotUsed;
   public int[] slotX;
   public int[] slotY;
   /**
    * Floor code under the hero, -1 or -2 as returned by cellState. Chasers pinned to a floor
    * follow the hero only while their enemyFloor equals it.
    */
   public byte heroFloor;
   public byte animFrame;
   /**
    * This is not a facing. updateBattle uses it as the frame countdown for the hero's normal and
    * special attacks, and moveHero sets it to 0 before a bump attack.
    */
   public byte direction;
   public static byte difficulty2;
   /**
    * Frame countdown for the door-opening action 16 in turn phase 5.
    */
   public byte openTimer;
   /**
    * Frame countdown for the ending action 17 before changeState(12).
    */
   public byte endingTimer;
   /**
    * While this is above 0, enemy hits do no damage and the attack mood is skipped. Each finished
    * turn lowers it by one, and changeState(8) clears it.
    */
   public static byte loopCount;
   /**
    * Enemy slot the hero bumped into in moveHero; turn phase 1 applies the normal attack to it.
    */
   public byte attackTarget;
   /**
    * Cell results for the special attack, one per target cell. Values of 0 or more are enemy slots
    * and get hit; negative values are skipped.
    */
   public byte[] hitTargets;
   /**
    * Per-hero stat arrays like this one are indexed by hero kind 0 to 2 and hold signed bytes, so
    * code that raises them clamps at 127.
    */
   public byte[] attackValues;
   public byte[] heroDefense;
   public byte[] heroHp;
   public byte[] heroMaxHp;
   public byte[] heroLevel;
   /**
    * Experience toward the next level; addExperience levels the hero up while it is at least
    * heroLevel * 5. saveRecord stores only its low 16 bits.
    */
   public int[] experiencePoints;
   /**
    * Action points granted by the chosen start row; atkBonus + bonusPoints is what actionPoints
    * refills to.
    */
   public byte[] atkBonus;
   /**
    * Crystals collected by each hero. They add to the refill value, widen the map view and gate
    * two bosses and the ending at 8.
    */
   public byte[] bonusPoints;
   /**
    * Points spent on attacks: 1 per bump attack in moveHero and 2 per special attack. Healing
    * spots and a retry refill them to atkBonus + bonusPoints.
    */
   public byte[] actionPoints;
   /**
    * Keys held by the party. Type 8 objects add one and each door opened removes one.
    */
   public byte keyCount;
   /**
    * A 4 by 3 grid with the same shape as itemLevels. Rows 0 to 2 belong to heroes 0 to 2 and row
    * 3 holds the shared items.
    */
   public boolean[][] itemsFound;
   /**
    * Enemy slots 0 to 9, where slot s moves and is drawn through units[s + 1]. Slot 0 is the boss
    * and stays inactive until all three markers call it.
    */
   public boolean[] activeSlots;
   /**
    * Floor code an enemy may walk on: -1 or -2 pins it to that code, and 0 lets it walk on both.
    */
   public byte[] enemyFloor;
   public byte[] bufferK;
   /**
    * Per-enemy countdown for its strike in turn phase 6; it is reset to 8 when it runs below 0.
    */
   public byte[] enemyAttackTimer;
   public byte[] bufferM;
   /**
    * Per-enemy countdown while its dying action 15 plays out in turn phase 3.
    */
   public byte[] enemyDyingTimer;
   /**
    * 0 and 1 are ordinary chasers, 2 to 8 are bosses that aim, and 9 is the final boss whose
    * weakness changes every turn.
    */
   public byte[] enemyType;
   /**
    * Attack type that applyDamage boosts against: a hero of kind k deals bonus damage when it
    * equals k + 1.
    */
   public byte[] enemyWeakness;
   public byte[] enemyAttack;
   public byte[] enemyDefense;
   /**
    * Hit points as shorts, so boss values up to 450 fit. applyDamage starts the dying action once
    * this reaches 0 or below.
    */
   public short[] enemyHp;
   public byte[] bufferS;
   /**
    * Experience handed to the active hero when this enemy is removed.
    */
   public byte[] enemyExperience;
   /**
    * True once the exit may be used, either because the boss died or because the level has no
    * boss. The exit object is only drawn and usable while it is set.
    */
   public boolean exitOpen;
   /**
    * Map cells indexed [x][y]. The low four bits hold the floor code (0 wall, 1 corridor, 2 room)
    * and the high four bits hold the picture index that computeEdges sets.
    */
   public static byte[][] tileGrid;
   /**
    * Enemy slot standing on each cell, or -1. tryMove and the death step keep it in step with
    * enemy posX and posY.
    */
   public static byte[][] occupancy;
   /**
    * Twelve object slots. Slot s has type objectTypes[s] at (objectCellX[s], objectCellY[s]), and
    * a type or cell of -1 means the slot is empty.
    */
   public byte[] objectTypes;
   public int[] objectCellX;
   public int[] objectCellY;
   /**
    * One entry per level, read at level - 1. -1 means the level has no door; otherwise the tens
    * digit names the hero who may open it, and 3 means any hero.
    */
   public byte[] doorOwners;
   /**
    * One entry per level: 1 while a key still waits on that level. Collecting the key writes 0.
    */
   public byte[] keyLevels;
   /**
    * Indexed [hero][level - 1]: 1 while that hero's crystal still waits on the level, and 0 once
    * it has been collected.
    */
   public byte[][] crystalLevels;
   /**
    * One flag per level from level 1. A 1 makes placeSprites put a type 3 object, the healing
    * spot, on that level.
    */
   public byte[] hints;
   /**
    * Hero whose portrait drawSelector shows. It differs from units[0].kind while another hero
    * speaks in a popup.
    */
   public byte currentHero;
   /**
    * Portrait mood 0 to 2. drawSelector reads row currentHero * 3 + portraitMood of
    * Layout.regionRects.
    */
   public byte portraitMood;
   /**
    * Text shown by popups of kind 1. A backslash followed by n inside it starts a new line when
    * the text is wrapped.
    */
   public static String battleMessage;
   /**
    * Main menu entries; only their count is read here, to wrap menuIndex, and the bubble picture
    * shows the chosen one.
    */
   public String[] labels;
   public String[] helpLabels;
   /**
    * The same digits as startPoints, stored as chars so paintGrid can draw them with drawChar.
    */
   public char[][] startPointLabels;
   /**
    * Screen state read by update and paint. changeState runs the setup for a state; some returns
    * to state 8 set it directly so that the map is kept.
    */
   public int gameState;
   /**
    * False while the canvas is hidden. The main loop then skips frames, and keyPressed ignores
    * keys.
    */
   public boolean active;
   /**
    * Set by hideNotify. update and paint then show only the pause screen until updatePause clears
    * it.
    */
   public boolean suspended;
   /**
    * Step counter of whichever screen is active. changeState or the screen itself resets it to 0.
    */
   public int animPhase;
   /**
    * 1 while a popup is open and 0 otherwise. While it is 1, update sends all input to
    * updatePopup.
    */
   private static int popupState;
   /**
    * Index 0 is the hero and index s + 1 is the enemy in slot s, which gives 11 entries after
    * createMap. Mixing up the +1 offset reads the wrong unit.
    */
   public static SpriteAnimator[] units;
   /**
    * True once saveCamera has stored the camera; drawCursor and buildPath call saveCamera while it
    * is false.
    */
   public static boolean running;
   /**
    * Camera position copied by saveCamera, with cameraReady set to 1 at the same time.
    */
   public static int cameraHomeX;
   public static int cameraHomeY;
   public static int cameraReady;
   public static SpriteAnimator cursorSprite;
   /**
    * Aim marker sprites built by buildPath, 24 slots laid out as direction * 3 + step - 1.
    */
   public static SpriteAnimator[] enemies;
   public static SpriteAnimator bladeSprite;
   public static SpriteAnimator focusActor;
   public static SpriteAnimator arrowSprite;
   public static SpriteAnimator orbSprite;
   /**
    * Seven flags, one per hint id, each set once showHintOnce has opened that hint.
    */
   public static int[] hintShown;
   public static boolean hintsEnabled;
   /**
    * Reveal parameters passed to drawWave during intro phase 15; the existing phase 14 comment
    * describes how they change.
    */
   public static int waveAmplitude;
   public static int wavePeriod;
   public static int waveWidth;
   public static int wavePhase;
   public boolean waveShown;
   /**
    * Sine of 0 to 90 degrees in 91 entries; sin folds every other angle onto this range.
    */
   public static short[] sineTable;
   public static int pathY;
   public static int pathLength;
   public static int barY;
   public static int panelY;
   public static int pathStart;
   public static int barHeight;
   public TileRenderer renderer;
   /**
    * Loading step counter. updateLoading does its work at steps 5, 10, 15 and 30, and drawLoading
    * scales the bar by it.
    */
   public int initStep;
   /**
    * Height of the intro band, one third of the space between the top and bottom bars.
    */
   public static int bandHeight;
   public static int bottomBarY;
   /**
    * Intro backdrop y, moved up in steps during phases 0 to 4 and reset for later phases.
    */
   public int backdropY;
   public int bandY;
   /**
    * Top intro curtain y. It starts at 0 and phase 13 moves it up 5 pixels a frame; bottomCurtainY
    * mirrors it downward.
    */
   public int topCurtainY;
   public int bottomCurtainY;
   /**
    * Position, speed and heading of the intro actor in phase 2. Heading 1 moves it left, as in
    * stepX.
    */
   public int actorX;
   public int actorY;
   public int actorSpeed;
   public int actorDirection;
   public int leftPartX;
   public int leftPartY;
   public int rightPartX;
   public int rightPartY;
   public int image35X;
   public int image35Y;
   public int image36X;
   public int image36Y;
   public int image37X;
   public int image37Y;
   public int image38X;
   public int image38Y;
   public int image39X;
   public int image39Y;
   public int baselineY;
   /**
    * Holds an RGB fill colour before intro phase 13 and a grey level 0 to 255 afterwards.
    */
   public int sceneShade;
   /**
    * Position of each intro option icon; drawStage slides them 70 pixels per painted frame.
    */
   public int option0X;
   public int option0Y;
   public int option1X;
   public int option1Y;
   public int option2X;
   public int option2Y;
   /**
    * Five ints per title particle: picture 0 or 1, x, y, movement code and speed.
    */
   public static int[] titleParticles;
   public static int titleParticleCount;
   public static int titleParticleTop;
   public static int titleParticleSpread;
   public static int titleY;
   /**
    * Which story page openPage showed, 0 to 4. It picks the background and what happens when the
    * page's text ends.
    */
   public int pageIndex;
   /**
    * For each pageIndex, the portrait image offset used after each portrait change. slideCount
    * indexes the row, so a page may change portrait at most row length - 1 times.
    */
   public int[][] actionTable;
   public int slideCount;
   /**
    * Portrait animation within a story page: 0 idle, 1 sliding out and 2 sliding back in.
    */
   public int slideState;
   /**
    * Number of chapterName characters shown so far in the story band, 0 to 6.
    */
   public int progressCount;
   public String chapterName;
   /**
    * Story pages still to be shown. updateBattle opens page 2 on level 30 while canLevelUp is set
    * and page 4 on level 3 while canDescend is set, and updateSlide clears them.
    */
   public boolean canLevelUp;
   public boolean canDescend;
   /**
    * Blink state of the door icon in the status panel, toggled every fifth tick.
    */
   public boolean blinkOn;
   public static int scoreTotal;
   public static int scoreHigh;
   public static int hintCount;
   public static int livesDisplay;
   public static int levelDisplay;
   public static int leftSlot;
   public static int rightSlot;
   public static int leftX;
   public static int rightX;
   /**
    * Points for the hero-switch effect or the tutorial popup, particleStride ints each.
    */
   public static int[] particles;
   public static int particleStride;
   public static int musicTempo;
   public static int musicPosition;
   /**
    * x where the red line starts on the level banner; updateLevelSelect slides it from the screen
    * width to 0.
    */
   public int canvasWidth;
   /**
    * y of the level number on the banner; it rises 6 pixels per tick in phase 1.
    */
   public int hudHeight;
   /**
    * Index 0 to 14 derived from the stage in createMap; it shifts which sprite kinds the enemies
    * use.
    */
   public static int levelIndex;
   /**
    * Last bit set by keyMask. It is kept between calls, so a code keyMask does not know returns
    * the previous key's bit.
    */
   public int keyBits;
   /**
    * True when no key is held. keyPressed takes a key only while it is set, so only one key counts
    * at a time.
    */
   public static boolean keyReady;
   /**
    * Bits newly pressed this frame, computed by updateKeyEdges; isJustPressed tests against it.
    */
   public static int exitFlag;
   /**
    * Visible area in world pixels. moveCursor keeps its corner inside bounds.
    */
   public static Rect camera;
   public static Rect grid;
   /**
    * Limits for the camera corner: width and height are the largest scroll, the map size minus the
    * view size and never below 0.
    */
   public static Rect bounds;
   /**
    * Graphics of the paint call in progress and null outside paint. drawText and drawCounter draw
    * through it.
    */
   public static Graphics currentGraphics;
   private int rc4J;
   private int streamPos;
   /**
    * streamLength, keyPos, keyLength, timerStart and timerLimit hold the five SHA-1 state words.
    * lastTick counts hashed bits, tickCount counts the bytes waiting in streamBuffer, and
    * streamTable holds the 80-word schedule.
    */
   private int streamLength;
   private int keyPos;
   private int keyLength;
   private int timerStart;
   private int timerLimit;
   private long lastTick;
   private int tickCount;
   private byte[] streamBuffer;
   private int[] streamTable;
   /**
    * Music command saved by drawPause and restored by updatePause.
    */
   public static int prevState;
   /**
    * Player the music commands act on, chosen by selectTrackGroup.
    */
   public static int playerIndex;
   /**
    * Music command for updatePlayback: 0 none, 1 play, 2 resume, 3 pause, 4 stop and release, 5
    * release everything.
    */
   public static int musicTrack;
   public static boolean soundOn;
   /**
    * Volume level given to each VolumeControl, 70 on the 0 to 100 scale of VolumeControl.setLevel.
    */
   public static int inputX;
   /**
    * Player last started by playTrack, or -1 before any player has been started.
    */
   public static int currentTrack;
   /**
    * Track that resumeTrack plays again, kept equal to currentTrack by playTrack.
    */
   public static int inputFire;
   /**
    * Plays left for the current track: -1 loops forever, a value above 0 is the number of replays
    * after the current play, and 0 blocks playback.
    */
   public static int hoverIndex;
   /**
    * Number of players that loadTracks builds: five, read from 0.mid to 4.mid.
    */
   public static int inputPause;
   /**
    * Per-player flags that loadTracks sets to false. The field shares its name with the keyPressed
    * method.
    */
   public static boolean[] keyPressed;
   public static Player[] players;
   public static VolumeControl[] volumeControls;
   /**
    * Only entry 1 is read in this code. When it is set, players are prefetched on load and are not
    * deallocated on stop.
    */
   public static final boolean[] enabledFlags;
   /**
    * Only entry 1 is read in this code. When it is set, a stopped or finished player is rewound to
    * time 0.
    */
   public static final boolean[] seekFlags;
   /**
    * Tag names for loadTaggedText, one char each. Index 5 ('D') takes a numeric suffix, so section
    * 102 is read from the tag D102.
    */
   public static final char[][] fontGlyphs;
   /**
    * Letters that may follow a backslash in text: 'n' ends a line and 'p' ends a page.
    */
   public static final char[] escapeChars;
   /**
    * Chars of the text being shown; textLength holds their count.
    */
   private static char[] glyphCache;
   private static int textLength;
   /**
    * Page count from wrapText, which getLineCount returns.
    */
   private static int bestLevel;
   /**
    * Line count from wrapText; the last page runs to this line.
    */
   private static int bestTime;
   /**
    * Length of the style 4 scroll in pixels: lineHeight * lines + 10.
    */
   private static int bestStage;
   /**
    * Wrap width in pixels; styles 3 and 5 also centre on it.
    */
   private static int bestCombo;
   /**
    * Page height in pixels, and the window height for styles 4 and 5.
    */
   private static int bestBonus;
   /**
    * Start and end char index of each wrapped line, stored at line - 1.
    */
   private static int[] lineStarts;
   private static int[] lineEnds;
   /**
    * First line, counted from 1, of each page; breakIndices[p - 1] is where page p begins.
    */
   private static int[] breakIndices;
   /**
    * Pages that begin after a page escape; consumeKey looks them up.
    */
   private static int[] breakMarks;
   /**
    * Small font height plus 3, set through setTextMetrics.
    */
   private static int lineHeight;
   /**
    * Layout used by drawLines: 3 centred, 4 scrolling, 5 marquee, anything else left aligned.
    */
   private static int drawStyle;
   /**
    * Scroll offset of style 4 text; commitSelection sets it to -1 so that the next draw restarts
    * the scroll.
    */
   private static int recordSlot;
   private static int lastMatchedKey;
   /**
    * Nonzero selects word wrapping at spaces in wrapText, and 0 selects wrapping by character.
    */
   private static int recordValue;
   /**
    * Marquee x offset for style 5, reset to half the wrap width.
    */
   private static int centerX;
   /**
    * Full pixel width of a style 5 text; once the marquee has moved past it, the marquee restarts.
    */
   private static int recordMax;
   /**
    * Twenty strings. loadResources fills them with decimal numbers read from the decrypted data,
    * paint replaces each one with decodeString's result, and the gates hash them.
    */
   private static String[] encodedStrings;
   /**
    * Encrypted table, replaced by its decrypted form in loadResources and dropped once the image
    * is built.
    */
   private static byte[] data;
   /**
    * 0 during the splash, 1 after run calls activate and 2 after the first hideNotify.
    * openResource, elapsedMillis and currentDisplayable only work from 1 on.
    */
   private static int activationCount;
   /**
    * Values the gates compare with hashKey(encodedStrings[k]) - timeBase. Each name's number is
    * its index k, held as int when k is even and as long when k is odd.
    */
   private static int checkInt0 = -624049017;
   private static long checkLong1 = 19551;
   private static int checkInt2 = 3173054;
   private static long checkLong3 = 452455366;
   private static int checkInt4 = -2120593996;
   private static long checkLong5 = 1502213064;
   private static int checkInt6 = -1464659359;
   private static long checkLong7 = 1925190089;
   private static int checkInt8 = -779149751;
   private static long checkLong9 = -118896482;
   private static int checkInt10 = -1634563036;
   private static long checkLong11 = 1031564984;
   private static int checkInt12 = -91889320;
   private static long checkLong13 = 19551;
   private static int checkInt14 = -1867857405;
   private static long checkLong15 = 673448108;
   private static int checkInt16 = 219104672;
   private static long checkLong17 = 554411732;
   private static int checkInt18 = 19526;
   private static long checkLong19 = -1028706450;
   /**
    * Id of the open popup. Kind 0 ids pick text section D plus the id, and ids from 200 up are
    * hints.
    */
   public static int popupId;
   /**
    * 0 for a popup read from the text file and 1 for one built from battleMessage.
    */
   public static int popupKind;
   /**
    * Clip values that changeState(2) prepares; state 2 is never reached through update.
    */
   public int clipTop;
   public int clipLeft;
   public int clipHeight;
   public int scrollY;
   /**
    * Height of the story text area below the 74-pixel top and the 132-pixel picture.
    */
   public static int dialogHeight;
   /**
    * Top of the chapter title band in paintLoading; it moves so that the band stays centred while
    * it grows.
    */
   public static int progressY;
   /**
    * x of the story portrait, from -108, fully off the left edge for a 108-pixel image, up to 4.
    */
   public static int roundCount;
   /**
    * Top edge in pixels of the story text panel. openPage starts it at the screen height.
    */
   public static int progressPercent;
   /**
    * Height of the chapter title band, 0 to 30.
    */
   public static int progressHeight;
    /**
     * Object type that sends the hero up a level with action 13; its cell is also hero 2's jump
     * target.
     */
    static final byte OBJECT_PORTAL         = 1;

    /**
     * Door object type. Opening it costs a key and needs the hero that doorOwners names.
     */
    static final byte OBJECT_LEAVE         = 7;

    /**
     * Object type on level 30 that checks for all crystals and the final item before the ending
     * page.
     */
    static final byte OBJECT_PORTAL_SHOW     = 10;

    /**
     * Selects the floor code in the low four bits of a tileGrid cell; the high bits hold the
     * picture index.
     */
    private static final byte TILE_CODE_MASK  = 0x0F;
   /**
    * Frames left of the hero-switch effect; SpriteAnimator sets it to 8 when a hero enters action 4.
    */
   public static int switchFrames;
   /**
    * Frames the hero-switch effect has run; SpriteAnimator resets it to 0.
    */
   public static int switchFrame;

   static {
        /**
         * Read together with stepY by the same index, this gives the four orthogonal unit steps: 0 is
         * (0, +1), 1 is (-1, 0), 2 is (0, -1) and 3 is (+1, 0). Each index is a quarter turn from the
         * one before, so (i + 1) & 3 and (i + 3) & 3 rotate one way or the other, and (i + 2) & 3
         * reverses. Keep the two arrays the same length and in the same order.
         */
        stepX = new int[] {0, -1, 0, 1};
        /**
         * Y half of the pair started in stepX. Screen y grows downward on this platform, so index 0
         * steps one row down and index 2 steps one row up.
         */
        stepY = new int[] {1, 0, -1, 0};
        /**
         * Read together with neighbourY by the same index, this gives the eight neighbours of a cell in
         * row-major order with the centre left out. The pairs are (-1,-1), (0,-1), (1,-1), (-1,0),
         * (1,0), (-1,1), (0,1), (1,1). Entries are bytes, so they widen to int when added to a
         * coordinate. Neighbours at an odd index (1, 3, 4, 6) share an edge with the cell. Neighbours
         * at an even index (0, 2, 5, 7) only touch it at a corner.
         */
        neighbourX = new byte[] {-1, 0, 1, -1, 1, -1, 0, 1};
        /**
         * Y half of the eight-neighbour pair started in neighbourX. It must keep exactly eight entries in
         * the same order as neighbourX.
         */
        neighbourY = new byte[] {-1, -1, -1, 0, 0, 1, 1, 1};
        /**
         * Grid of 4 rows by 3 columns, the same shape as itemLevels. Its one empty entry, [3][2], sits
         * where itemLevels[3][2] is 0. The array is final, but its rows and strings are still reachable
         * and the row arrays can be overwritten.
         */
        itemNames = new String[][] {
            {"圣火斧", "神火袍", "虹炎弓"},
            {"圣光锤", "神光矛", "虹光弓"},
            {"圣水杖", "神水镖", "虹浪弓"},
            {"神虹弓", "七彩水晶", ""}
        };
        /**
         * Only three rows, while itemNames and itemLevels have four. A row index of 3, valid for those
         * tables, throws ArrayIndexOutOfBoundsException here. Column 2 is 0 in every row. Values are
         * signed bytes, so anything above 127 would need a wider type.
         */
        itemAttack = new byte[][] {
            {10, 15, 0},
            {10, 15, 0},
            {10, 15, 0}
        };
        /**
         * Four rows of three. Every row rises from left to right (3 < 11 < 17, 5 < 16 < 23, 7 < 13 <
         * 20, 26 < 30). The last row stores 0 in its third slot, in step with the empty string at
         * itemNames[3][2]. All values fit in a signed byte.
         */
        itemLevels = new byte[][] {{3, 11, 17}, {5, 16, 23}, {7, 13, 20}, {26, 30, 0}};
        /**
         * The text file. The leading slash makes
         * Class.getResourceAsStream look it up from the root of the application archive, not relative
         * to the class's package. The field is not final, so any code can repoint it.
         */
        textFile = "/res/date/word.dat";
        // Empty until an item or level-up message is built.
        battleMessage = "";
        // sine of 0..90 degrees, scaled to 0..255
        sineTable = new short[] {
            0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48, 53, 57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99,
            103, 107, 111, 115, 119, 123, 127, 131, 135, 138, 142, 146, 149, 153, 156, 160, 163, 167, 170, 173, 177,
            180, 183, 186, 189, 192, 195, 198, 200, 203, 206, 208, 211, 213, 216, 218, 220, 223, 225, 227, 229, 231,
            232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 251, 252, 253, 253, 254, 254,
            254, 254, 254, 255
        };
        // Fixed before initTitleParticles sizes its table from it.
        titleParticleCount = 3;
        scoreTotal = 0;
        scoreHigh = 0;
        hintCount = 0;
        livesDisplay = 0;
        particleStride = 3;
        // Volume for every player, and next to it the starting values of the track bookkeeping: no
        // track yet and loops unset.
        inputX = 70;
        currentTrack = -1;
        inputFire = -1;
        hoverIndex = -1;
        // Five players, one per .mid resource.
        inputPause = 5;
        // Twenty flags each; only entry 1 of either table is read in this code.
        enabledFlags = new boolean[] {
            true, true, false, true, false, false, false, false, false, true, true, false, false, false, false, true, true, true, true, true
        };
        seekFlags = new boolean[] {
            true, true, true, true, true, true, true, false, true, true, false, false, false, false, false, false, false, false, true, true
        };
        // Row index 5 is the tagged text row used by showPopup, openPage and the story screens.
        fontGlyphs = new char[][] {{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}, {'I'}, {'C'}, {'M'}, {'G'}, {'N'}, {'O'}};
        escapeChars = new char[] {'n', 'p'};

        // Twenty entries, which matches the 20 × 4 = 80 bytes loadResources reads before the
        // image.
        encodedStrings = new String[20];

        // 2110 bytes. decryptResource reads an 8-byte header, RC4 output after it, and a 20-byte
        // SHA-1 check at the end of the decrypted part, leaving a payload of 2110 - 36 = 2074
        // bytes.
        data = new byte[2110];

        // Stays 0 until run has finished the splash.
        activationCount = 0;

        // The first byte must equal initialState, or decryptResource throws.
        data[0] = (byte) 2;
        data[1] = (byte) -52;
        data[2] = (byte) 19;
        data[3] = (byte) 17;
        data[4] = (byte) -15;
        data[5] = (byte) 12;
        data[6] = (byte) -41;
        data[7] = (byte) -103;
        data[8] = (byte) -47;
        data[9] = (byte) 32;
        data[10] = (byte) -65;
        data[11] = (byte) -33;
        data[12] = (byte) -114;
        data[13] = (byte) -50;
        data[14] = (byte) -55;
        data[15] = (byte) -28;
        data[16] = (byte) -51;
        data[17] = (byte) -96;
        data[18] = (byte) 18;
        data[19] = (byte) -15;
        data[20] = (byte) 126;
        data[21] = (byte) 52;
        data[22] = (byte) 71;
        data[23] = (byte) 114;
        data[24] = (byte) -62;
        data[25] = (byte) -50;
        data[26] = (byte) 123;
        data[27] = (byte) -112;
        data[28] = (byte) -123;
        data[29] = (byte) 53;
        data[30] = (byte) -69;
        data[31] = (byte) 89;
        data[32] = (byte) 75;
        data[33] = (byte) -65;
        data[34] = (byte) 79;
        data[35] = (byte) -111;
        data[36] = (byte) 67;
        data[37] = (byte) -85;
        data[38] = (byte) 107;
        data[39] = (byte) 111;
        data[40] = (byte) 120;
        data[41] = (byte) -11;
        data[42] = (byte) -83;
        data[43] = (byte) 60;
        data[44] = (byte) -37;
        data[45] = (byte) 4;
        data[46] = (byte) -61;
        data[47] = (byte) -65;
        data[48] = (byte) -33;
        data[49] = (byte) 1;
        data[50] = (byte) 77;
        data[51] = (byte) 105;
        data[52] = (byte) 89;
        data[53] = (byte) 105;
        data[54] = (byte) 64;
        data[55] = (byte) 60;
        data[56] = (byte) -30;
        data[57] = (byte) 51;
        data[58] = (byte) 40;
        data[59] = (byte) -88;
        data[60] = (byte) 110;
        data[61] = (byte) -92;
        data[62] = (byte) 91;
        data[63] = (byte) -62;
        data[64] = (byte) 94;
        data[65] = (byte) -80;
        data[66] = (byte) -66;
        data[67] = (byte) 119;
        data[68] = (byte) -90;
        data[69] = (byte) -26;
        data[70] = (byte) -77;
        data[71] = (byte) 107;
        data[72] = (byte) 42;
        data[73] = (byte) -84;
        data[74] = (byte) -8;
        data[75] = (byte) -23;
        data[76] = (byte) 88;
        data[77] = (byte) -65;
        data[78] = (byte) 89;
        data[79] = (byte) -36;
        data[80] = (byte) -58;
        data[81] = (byte) 38;
        data[82] = (byte) 119;
        data[83] = (byte) -22;
        data[84] = (byte) 110;
        data[85] = (byte) 58;
        data[86] = (byte) 4;
        data[87] = (byte) -45;
        data[88] = (byte) 35;
        data[89] = (byte) 15;
        data[90] = (byte) 60;
        data[91] = (byte) -38;
        data[92] = (byte) -99;
        data[93] = (byte) -24;
        data[94] = (byte) -42;
        data[95] = (byte) -45;
        data[96] = (byte) -81;
        data[97] = (byte) -120;
        data[98] = (byte) -28;
        data[99] = (byte) 110;
        data[100] = (byte) -26;
        data[101] = (byte) -105;
        data[102] = (byte) 0;
        data[103] = (byte) -64;
        data[104] = (byte) -44;
        data[105] = (byte) 2;
        data[106] = (byte) -53;
        data[107] = (byte) -43;
        data[108] = (byte) 106;
        data[109] = (byte) 98;
        data[110] = (byte) 22;
        data[111] = (byte) -85;
        data[112] = (byte) -47;
        data[113] = (byte) -6;
        data[114] = (byte) -19;
        data[115] = (byte) 51;
        data[116] = (byte) -46;
        data[117] = (byte) -69;
        data[118] = (byte) -80;
        data[119] = (byte) -19;
        data[120] = (byte) -26;
        data[121] = (byte) -29;
        data[122] = (byte) -63;
        data[123] = (byte) 83;
        data[124] = (byte) 111;
        data[125] = (byte) -71;
        data[126] = (byte) 118;
        data[127] = (byte) -112;
        data[128] = (byte) -48;
        data[129] = (byte) 101;
        data[130] = (byte) -29;
        data[131] = (byte) 22;
        data[132] = (byte) 36;
        data[133] = (byte) -62;
        data[134] = (byte) 98;
        data[135] = (byte) -89;
        data[136] = (byte) 5;
        data[137] = (byte) -18;
        data[138] = (byte) 70;
        data[139] = (byte) -87;
        data[140] = (byte) 4;
        data[141] = (byte) -52;
        data[142] = (byte) 112;
        data[143] = (byte) -8;
        data[144] = (byte) -5;
        data[145] = (byte) -48;
        data[146] = (byte) -23;
        data[147] = (byte) -81;
        data[148] = (byte) -4;
        data[149] = (byte) -88;
        data[150] = (byte) -66;
        data[151] = (byte) -59;
        data[152] = (byte) -76;
        data[153] = (byte) -16;
        data[154] = (byte) -97;
        data[155] = (byte) 87;
        data[156] = (byte) 28;
        data[157] = (byte) -38;
        data[158] = (byte) 25;
        data[159] = (byte) 94;
        data[160] = (byte) -97;
        data[161] = (byte) -90;
        data[162] = (byte) -109;
        data[163] = (byte) 98;
        data[164] = (byte) -37;
        data[165] = (byte) -83;
        data[166] = (byte) 0;
        data[167] = (byte) -1;
        data[168] = (byte) -93;
        data[169] = (byte) -123;
        data[170] = (byte) 63;
        data[171] = (byte) 46;
        data[172] = (byte) 84;
        data[173] = (byte) 21;
        data[174] = (byte) -15;
        data[175] = (byte) -66;
        data[176] = (byte) -39;
        data[177] = (byte) 126;
        data[178] = (byte) -95;
        data[179] = (byte) 37;
        data[180] = (byte) 5;
        data[181] = (byte) 67;
        data[182] = (byte) -113;
        data[183] = (byte) -36;
        data[184] = (byte) -39;
        data[185] = (byte) -86;
        data[186] = (byte) -21;
        data[187] = (byte) 74;
        data[188] = (byte) 101;
        data[189] = (byte) -101;
        data[190] = (byte) 35;
        data[191] = (byte) 48;
        data[192] = (byte) -104;
        data[193] = (byte) 123;
        data[194] = (byte) -5;
        data[195] = (byte) -88;
        data[196] = (byte) 120;
        data[197] = (byte) 112;
        data[198] = (byte) 0;
        data[199] = (byte) 15;
        data[200] = (byte) 124;
        data[201] = (byte) 32;
        data[202] = (byte) -13;
        data[203] = (byte) -32;
        data[204] = (byte) 66;
        data[205] = (byte) -82;
        data[206] = (byte) -7;
        data[207] = (byte) 108;
        data[208] = (byte) 95;
        data[209] = (byte) -59;
        data[210] = (byte) -19;
        data[211] = (byte) 79;
        data[212] = (byte) 118;
        data[213] = (byte) -53;
        data[214] = (byte) 35;
        data[215] = (byte) 116;
        data[216] = (byte) 117;
        data[217] = (byte) 25;
        data[218] = (byte) 1;
        data[219] = (byte) 117;
        data[220] = (byte) -4;
        data[221] = (byte) -100;
        data[222] = (byte) -99;
        data[223] = (byte) -95;
        data[224] = (byte) 12;
        data[225] = (byte) 20;
        data[226] = (byte) -61;
        data[227] = (byte) -116;
        data[228] = (byte) 10;
        data[229] = (byte) -93;
        data[230] = (byte) 65;
        data[231] = (byte) -107;
        data[232] = (byte) 110;
        data[233] = (byte) -64;
        data[234] = (byte) 68;
        data[235] = (byte) 80;
        data[236] = (byte) 48;
        data[237] = (byte) -7;
        data[238] = (byte) -111;
        data[239] = (byte) -127;
        data[240] = (byte) -13;
        data[241] = (byte) 61;
        data[242] = (byte) 20;
        data[243] = (byte) -28;
        data[244] = (byte) -89;
        data[245] = (byte) -20;
        data[246] = (byte) 64;
        data[247] = (byte) 33;
        data[248] = (byte) -118;
        data[249] = (byte) -11;
        data[250] = (byte) -38;
        data[251] = (byte) 120;
        data[252] = (byte) 90;
        data[253] = (byte) 59;
        data[254] = (byte) 118;
        data[255] = (byte) 118;
        data[256] = (byte) -59;
        data[257] = (byte) -112;
        data[258] = (byte) 38;
        data[259] = (byte) 95;
        data[260] = (byte) 30;
        data[261] = (byte) 87;
        data[262] = (byte) -123;
        data[263] = (byte) 45;
        data[264] = (byte) 7;
        data[265] = (byte) -28;
        data[266] = (byte) 31;
        data[267] = (byte) -54;
        data[268] = (byte) -46;
        data[269] = (byte) 76;
        data[270] = (byte) -32;
        data[271] = (byte) -77;
        data[272] = (byte) -124;
        data[273] = (byte) -128;
        data[274] = (byte) 40;
        data[275] = (byte) -120;
        data[276] = (byte) -22;
        data[277] = (byte) 30;
        data[278] = (byte) -118;
        data[279] = (byte) -10;
        data[280] = (byte) 70;
        data[281] = (byte) 120;
        data[282] = (byte) 86;
        data[283] = (byte) -17;
        data[284] = (byte) -77;
        data[285] = (byte) -126;
        data[286] = (byte) -114;
        data[287] = (byte) 72;
        data[288] = (byte) 96;
        data[289] = (byte) -23;
        data[290] = (byte) 69;
        data[291] = (byte) 77;
        data[292] = (byte) -45;
        data[293] = (byte) 94;
        data[294] = (byte) -50;
        data[295] = (byte) -23;
        data[296] = (byte) 47;
        data[297] = (byte) -22;
        data[298] = (byte) 86;
        data[299] = (byte) 70;
        data[300] = (byte) 4;
        data[301] = (byte) 46;
        data[302] = (byte) -4;
        data[303] = (byte) -19;
        data[304] = (byte) -124;
        data[305] = (byte) -103;
        data[306] = (byte) 43;
        data[307] = (byte) -47;
        data[308] = (byte) -21;
        data[309] = (byte) -119;
        data[310] = (byte) 18;
        data[311] = (byte) 127;
        data[312] = (byte) -71;
        data[313] = (byte) 47;
        data[314] = (byte) 101;
        data[315] = (byte) 67;
        data[316] = (byte) -61;
        data[317] = (byte) 27;
        data[318] = (byte) -39;
        data[319] = (byte) -61;
        data[320] = (byte) 105;
        data[321] = (byte) 108;
        data[322] = (byte) -39;
        data[323] = (byte) -11;
        data[324] = (byte) 9;
        data[325] = (byte) 85;
        data[326] = (byte) -11;
        data[327] = (byte) -25;
        data[328] = (byte) -43;
        data[329] = (byte) 119;
        data[330] = (byte) 41;
        data[331] = (byte) -112;
        data[332] = (byte) 90;
        data[333] = (byte) -33;
        data[334] = (byte) -73;
        data[335] = (byte) 119;
        data[336] = (byte) -70;
        data[337] = (byte) 47;
        data[338] = (byte) -12;
        data[339] = (byte) -64;
        data[340] = (byte) 39;
        data[341] = (byte) -75;
        data[342] = (byte) -111;
        data[343] = (byte) -31;
        data[344] = (byte) -26;
        data[345] = (byte) 6;
        data[346] = (byte) -69;
        data[347] = (byte) 101;
        data[348] = (byte) -16;
        data[349] = (byte) -69;
        data[350] = (byte) -92;
        data[351] = (byte) -30;
        data[352] = (byte) -7;
        data[353] = (byte) -75;
        data[354] = (byte) 55;
        data[355] = (byte) -38;
        data[356] = (byte) -25;
        data[357] = (byte) 94;
        data[358] = (byte) 13;
        data[359] = (byte) 122;
        data[360] = (byte) 71;
        data[361] = (byte) 54;
        data[362] = (byte) 127;
        data[363] = (byte) 32;
        data[364] = (byte) -47;
        data[365] = (byte) 7;
        data[366] = (byte) 106;
        data[367] = (byte) -35;
        data[368] = (byte) 80;
        data[369] = (byte) -59;
        data[370] = (byte) 30;
        data[371] = (byte) 119;
        data[372] = (byte) -115;
        data[373] = (byte) 31;
        data[374] = (byte) -69;
        data[375] = (byte) 83;
        data[376] = (byte) -36;
        data[377] = (byte) -120;
        data[378] = (byte) 111;
        data[379] = (byte) -84;
        data[380] = (byte) 113;
        data[381] = (byte) -50;
        data[382] = (byte) -25;
        data[383] = (byte) -4;
        data[384] = (byte) 69;
        data[385] = (byte) 69;
        data[386] = (byte) 119;
        data[387] = (byte) -108;
        data[388] = (byte) 39;
        data[389] = (byte) -7;
        data[390] = (byte) -125;
        data[391] = (byte) 74;
        data[392] = (byte) 21;
        data[393] = (byte) -7;
        data[394] = (byte) 126;
        data[395] = (byte) -2;
        data[396] = (byte) 8;
        data[397] = (byte) -103;
        data[398] = (byte) -66;
        data[399] = (byte) 83;
        data[400] = (byte) 76;
        data[401] = (byte) 106;
        data[402] = (byte) 78;
        data[403] = (byte) 52;
        data[404] = (byte) 83;
        data[405] = (byte) -61;
        data[406] = (byte) -24;
        data[407] = (byte) 82;
        data[408] = (byte) 17;
        data[409] = (byte) 112;
        data[410] = (byte) 110;
        data[411] = (byte) 95;
        data[412] = (byte) 75;
        data[413] = (byte) 29;
        data[414] = (byte) -126;
        data[415] = (byte) 12;
        data[416] = (byte) 104;
        data[417] = (byte) -74;
        data[418] = (byte) 30;
        data[419] = (byte) 108;
        data[420] = (byte) -124;
        data[421] = (byte) 76;
        data[422] = (byte) 125;
        data[423] = (byte) -52;
        data[424] = (byte) 105;
        data[425] = (byte) 29;
        data[426] = (byte) -123;
        data[427] = (byte) -57;
        data[428] = (byte) -68;
        data[429] = (byte) 78;
        data[430] = (byte) -63;
        data[431] = (byte) 34;
        data[432] = (byte) 47;
        data[433] = (byte) -46;
        data[434] = (byte) -74;
        data[435] = (byte) 3;
        data[436] = (byte) 89;
        data[437] = (byte) -33;
        data[438] = (byte) 85;
        data[439] = (byte) -120;
        data[440] = (byte) -31;
        data[441] = (byte) -68;
        data[442] = (byte) -60;
        data[443] = (byte) 69;
        data[444] = (byte) 21;
        data[445] = (byte) 105;
        data[446] = (byte) 80;
        data[447] = (byte) -1;
        data[448] = (byte) 96;
        data[449] = (byte) 59;
        data[450] = (byte) -37;
        data[451] = (byte) -1;
        data[452] = (byte) 63;
        data[453] = (byte) 21;
        data[454] = (byte) 29;
        data[455] = (byte) -48;
        data[456] = (byte) 94;
        data[457] = (byte) -103;
        data[458] = (byte) 17;
        data[459] = (byte) -82;
        data[460] = (byte) -6;
        data[461] = (byte) 3;
        data[462] = (byte) 105;
        data[463] = (byte) 91;
        data[464] = (byte) 78;
        data[465] = (byte) -73;
        data[466] = (byte) 29;
        data[467] = (byte) -31;
        data[468] = (byte) 116;
        data[469] = (byte) 77;
        data[470] = (byte) 11;
        data[471] = (byte) -104;
        data[472] = (byte) 89;
        data[473] = (byte) -121;
        data[474] = (byte) 86;
        data[475] = (byte) -42;
        data[476] = (byte) -70;
        data[477] = (byte) 95;
        data[478] = (byte) 33;
        data[479] = (byte) -107;
        data[480] = (byte) -67;
        data[481] = (byte) -79;
        data[482] = (byte) 1;
        data[483] = (byte) 94;
        data[484] = (byte) -10;
        data[485] = (byte) 101;
        data[486] = (byte) 60;
        data[487] = (byte) -48;
        data[488] = (byte) -90;
        data[489] = (byte) 22;
        data[490] = (byte) -31;
        data[491] = (byte) 62;
        data[492] = (byte) -106;
        data[493] = (byte) -118;
        data[494] = (byte) -96;
        data[495] = (byte) -55;
        data[496] = (byte) 44;
        data[497] = (byte) -64;
        data[498] = (byte) 58;
        data[499] = (byte) -13;
        data[500] = (byte) -7;
        data[501] = (byte) 74;
        data[502] = (byte) -108;
        data[503] = (byte) -58;
        data[504] = (byte) -85;
        data[505] = (byte) 26;
        data[506] = (byte) 72;
        data[507] = (byte) -53;
        data[508] = (byte) -33;
        data[509] = (byte) 56;
        data[510] = (byte) -4;
        data[511] = (byte) 57;
        data[512] = (byte) -82;
        data[513] = (byte) 112;
        data[514] = (byte) 51;
        data[515] = (byte) 1;
        data[516] = (byte) 73;
        data[517] = (byte) -4;
        data[518] = (byte) -65;
        data[519] = (byte) -93;
        data[520] = (byte) 110;
        data[521] = (byte) -128;
        data[522] = (byte) -96;
        data[523] = (byte) -14;
        data[524] = (byte) -15;
        data[525] = (byte) 3;
        data[526] = (byte) -43;
        data[527] = (byte) 89;
        data[528] = (byte) 100;
        data[529] = (byte) 9;
        data[530] = (byte) -98;
        data[531] = (byte) -92;
        data[532] = (byte) -47;
        data[533] = (byte) 48;
        data[534] = (byte) 106;
        data[535] = (byte) -90;
        data[536] = (byte) 8;
        data[537] = (byte) 104;
        data[538] = (byte) 92;
        data[539] = (byte) -51;
        data[540] = (byte) 99;
        data[541] = (byte) 125;
        data[542] = (byte) 79;
        data[543] = (byte) 74;
        data[544] = (byte) 97;
        data[545] = (byte) 113;
        data[546] = (byte) 39;
        data[547] = (byte) 102;
        data[548] = (byte) -16;
        data[549] = (byte) 116;
        data[550] = (byte) -11;
        data[551] = (byte) 81;
        data[552] = (byte) -64;
        data[553] = (byte) 57;
        data[554] = (byte) 54;
        data[555] = (byte) -82;
        data[556] = (byte) 35;
        data[557] = (byte) 107;
        data[558] = (byte) -38;
        data[559] = (byte) 72;
        data[560] = (byte) -115;
        data[561] = (byte) 14;
        data[562] = (byte) 25;
        data[563] = (byte) 31;
        data[564] = (byte) 75;
        data[565] = (byte) -45;
        data[566] = (byte) 68;
        data[567] = (byte) 70;
        data[568] = (byte) -32;
        data[569] = (byte) 20;
        data[570] = (byte) -48;
        data[571] = (byte) 106;
        data[572] = (byte) 33;
        data[573] = (byte) 38;
        data[574] = (byte) -16;
        data[575] = (byte) 55;
        data[576] = (byte) -101;
        data[577] = (byte) 52;
        data[578] = (byte) -83;
        data[579] = (byte) 40;
        data[580] = (byte) -65;
        data[581] = (byte) -123;
        data[582] = (byte) 61;
        data[583] = (byte) -67;
        data[584] = (byte) -109;
        data[585] = (byte) 118;
        data[586] = (byte) 50;
        data[587] = (byte) -44;
        data[588] = (byte) -72;
        data[589] = (byte) 22;
        data[590] = (byte) -53;
        data[591] = (byte) -82;
        data[592] = (byte) -124;
        data[593] = (byte) 26;
        data[594] = (byte) -4;
        data[595] = (byte) 72;
        data[596] = (byte) -103;
        data[597] = (byte) -7;
        data[598] = (byte) 103;
        data[599] = (byte) -80;
        data[600] = (byte) 37;
        data[601] = (byte) -14;
        data[602] = (byte) 66;
        data[603] = (byte) -13;
        data[604] = (byte) 6;
        data[605] = (byte) 19;
        data[606] = (byte) -35;
        data[607] = (byte) -18;
        data[608] = (byte) 108;
        data[609] = (byte) 43;
        data[610] = (byte) -116;
        data[611] = (byte) -63;
        data[612] = (byte) -26;
        data[613] = (byte) -60;
        data[614] = (byte) 31;
        data[615] = (byte) 71;
        data[616] = (byte) -60;
        data[617] = (byte) 125;
        data[618] = (byte) -14;
        data[619] = (byte) -39;
        data[620] = (byte) -127;
        data[621] = (byte) -13;
        data[622] = (byte) 67;
        data[623] = (byte) 27;
        data[624] = (byte) -92;
        data[625] = (byte) 7;
        data[626] = (byte) 103;
        data[627] = (byte) -5;
        data[628] = (byte) 50;
        data[629] = (byte) -86;
        data[630] = (byte) -96;
        data[631] = (byte) 32;
        data[632] = (byte) 52;
        data[633] = (byte) 65;
        data[634] = (byte) 58;
        data[635] = (byte) 74;
        data[636] = (byte) 82;
        data[637] = (byte) 100;
        data[638] = (byte) 38;
        data[639] = (byte) 16;
        data[640] = (byte) -47;
        data[641] = (byte) 31;
        data[642] = (byte) 72;
        data[643] = (byte) -59;
        data[644] = (byte) -85;
        data[645] = (byte) -11;
        data[646] = (byte) 72;
        data[647] = (byte) 11;
        data[648] = (byte) -5;
        data[649] = (byte) 39;
        data[650] = (byte) -41;
        data[651] = (byte) 116;
        data[652] = (byte) 110;
        data[653] = (byte) 88;
        data[654] = (byte) 96;
        data[655] = (byte) 117;
        data[656] = (byte) 93;
        data[657] = (byte) 43;
        data[658] = (byte) 110;
        data[659] = (byte) -4;
        data[660] = (byte) 29;
        data[661] = (byte) 30;
        data[662] = (byte) -32;
        data[663] = (byte) 78;
        data[664] = (byte) 19;
        data[665] = (byte) 62;
        data[666] = (byte) -112;
        data[667] = (byte) -64;
        data[668] = (byte) 44;
        data[669] = (byte) 108;
        data[670] = (byte) 70;
        data[671] = (byte) 116;
        data[672] = (byte) 88;
        data[673] = (byte) 99;
        data[674] = (byte) 56;
        data[675] = (byte) 110;
        data[676] = (byte) -32;
        data[677] = (byte) -99;
        data[678] = (byte) 7;
        data[679] = (byte) 24;
        data[680] = (byte) -119;
        data[681] = (byte) 67;
        data[682] = (byte) -59;
        data[683] = (byte) 121;
        data[684] = (byte) 37;
        data[685] = (byte) 45;
        data[686] = (byte) 7;
        data[687] = (byte) 55;
        data[688] = (byte) 66;
        data[689] = (byte) -48;
        data[690] = (byte) -115;
        data[691] = (byte) 31;
        data[692] = (byte) 55;
        data[693] = (byte) -97;
        data[694] = (byte) -108;
        data[695] = (byte) 1;
        data[696] = (byte) 41;
        data[697] = (byte) 51;
        data[698] = (byte) 94;
        data[699] = (byte) -22;
        data[700] = (byte) 24;
        data[701] = (byte) 103;
        data[702] = (byte) 98;
        data[703] = (byte) 61;
        data[704] = (byte) 7;
        data[705] = (byte) 106;
        data[706] = (byte) -126;
        data[707] = (byte) -55;
        data[708] = (byte) -24;
        data[709] = (byte) -70;
        data[710] = (byte) 22;
        data[711] = (byte) -39;
        data[712] = (byte) 23;
        data[713] = (byte) -103;
        data[714] = (byte) -111;
        data[715] = (byte) -115;
        data[716] = (byte) 69;
        data[717] = (byte) 35;
        data[718] = (byte) 79;
        data[719] = (byte) 17;
        data[720] = (byte) -55;
        data[721] = (byte) -105;
        data[722] = (byte) 2;
        data[723] = (byte) 79;
        data[724] = (byte) 98;
        data[725] = (byte) -71;
        data[726] = (byte) 19;
        data[727] = (byte) 11;
        data[728] = (byte) 20;
        data[729] = (byte) -40;
        data[730] = (byte) 72;
        data[731] = (byte) -11;
        data[732] = (byte) 94;
        data[733] = (byte) 97;
        data[734] = (byte) -79;
        data[735] = (byte) -33;
        data[736] = (byte) -122;
        data[737] = (byte) -57;
        data[738] = (byte) -94;
        data[739] = (byte) 40;
        data[740] = (byte) -121;
        data[741] = (byte) -62;
        data[742] = (byte) -101;
        data[743] = (byte) -14;
        data[744] = (byte) 57;
        data[745] = (byte) -122;
        data[746] = (byte) 117;
        data[747] = (byte) -68;
        data[748] = (byte) -40;
        data[749] = (byte) -103;
        data[750] = (byte) -94;
        data[751] = (byte) 75;
        data[752] = (byte) 109;
        data[753] = (byte) 44;
        data[754] = (byte) 119;
        data[755] = (byte) 7;
        data[756] = (byte) 89;
        data[757] = (byte) -15;
        data[758] = (byte) 75;
        data[759] = (byte) -75;
        data[760] = (byte) 73;
        data[761] = (byte) -95;
        data[762] = (byte) 107;
        data[763] = (byte) 108;
        data[764] = (byte) -14;
        data[765] = (byte) 108;
        data[766] = (byte) 72;
        data[767] = (byte) 62;
        data[768] = (byte) -85;
        data[769] = (byte) -99;
        data[770] = (byte) 69;
        data[771] = (byte) -45;
        data[772] = (byte) 92;
        data[773] = (byte) -113;
        data[774] = (byte) -126;
        data[775] = (byte) 52;
        data[776] = (byte) 30;
        data[777] = (byte) -125;
        data[778] = (byte) 26;
        data[779] = (byte) -111;
        data[780] = (byte) 97;
        data[781] = (byte) 9;
        data[782] = (byte) 14;
        data[783] = (byte) 78;
        data[784] = (byte) 46;
        data[785] = (byte) -107;
        data[786] = (byte) 127;
        data[787] = (byte) 124;
        data[788] = (byte) 46;
        data[789] = (byte) -24;
        data[790] = (byte) -119;
        data[791] = (byte) 78;
        data[792] = (byte) 44;
        data[793] = (byte) -104;
        data[794] = (byte) -6;
        data[795] = (byte) -18;
        data[796] = (byte) -111;
        data[797] = (byte) -90;
        data[798] = (byte) -122;
        data[799] = (byte) -124;
        data[800] = (byte) 57;
        data[801] = (byte) -55;
        data[802] = (byte) 35;
        data[803] = (byte) 55;
        data[804] = (byte) 67;
        data[805] = (byte) 11;
        data[806] = (byte) 80;
        data[807] = (byte) 14;
        data[808] = (byte) 48;
        data[809] = (byte) 9;
        data[810] = (byte) 98;
        data[811] = (byte) -114;
        data[812] = (byte) 122;
        data[813] = (byte) 43;
        data[814] = (byte) 73;
        data[815] = (byte) 123;
        data[816] = (byte) -41;
        data[817] = (byte) -35;
        data[818] = (byte) -14;
        data[819] = (byte) -70;
        data[820] = (byte) 13;
        data[821] = (byte) -102;
        data[822] = (byte) 14;
        data[823] = (byte) 32;
        data[824] = (byte) 23;
        data[825] = (byte) -115;
        data[826] = (byte) -85;
        data[827] = (byte) -20;
        data[828] = (byte) 122;
        data[829] = (byte) -2;
        data[830] = (byte) 17;
        data[831] = (byte) 83;
        data[832] = (byte) -114;
        data[833] = (byte) 87;
        data[834] = (byte) 68;
        data[835] = (byte) 65;
        data[836] = (byte) -86;
        data[837] = (byte) 46;
        data[838] = (byte) 85;
        data[839] = (byte) 7;
        data[840] = (byte) -33;
        data[841] = (byte) 59;
        data[842] = (byte) 66;
        data[843] = (byte) -4;
        data[844] = (byte) -76;
        data[845] = (byte) -84;
        data[846] = (byte) 22;
        data[847] = (byte) -35;
        data[848] = (byte) -43;
        data[849] = (byte) 70;
        data[850] = (byte) 2;
        data[851] = (byte) -92;
        data[852] = (byte) 0;
        data[853] = (byte) -60;
        data[854] = (byte) -109;
        data[855] = (byte) -32;
        data[856] = (byte) 26;
        data[857] = (byte) 103;
        data[858] = (byte) 126;
        data[859] = (byte) -110;
        data[860] = (byte) 87;
        data[861] = (byte) -121;
        data[862] = (byte) 75;
        data[863] = (byte) -28;
        data[864] = (byte) -71;
        data[865] = (byte) -72;
        data[866] = (byte) 20;
        data[867] = (byte) -47;
        data[868] = (byte) 13;
        data[869] = (byte) -107;
        data[870] = (byte) -37;
        data[871] = (byte) 96;
        data[872] = (byte) -63;
        data[873] = (byte) 40;
        data[874] = (byte) -37;
        data[875] = (byte) -110;
        data[876] = (byte) -27;
        data[877] = (byte) 10;
        data[878] = (byte) 89;
        data[879] = (byte) -48;
        data[880] = (byte) 97;
        data[881] = (byte) 56;
        data[882] = (byte) -42;
        data[883] = (byte) -31;
        data[884] = (byte) 118;
        data[885] = (byte) 52;
        data[886] = (byte) -59;
        data[887] = (byte) 4;
        data[888] = (byte) -92;
        data[889] = (byte) 61;
        data[890] = (byte) 91;
        data[891] = (byte) -93;
        data[892] = (byte) -87;
        data[893] = (byte) -54;
        data[894] = (byte) 6;
        data[895] = (byte) -111;
        data[896] = (byte) -86;
        data[897] = (byte) -119;
        data[898] = (byte) 90;
        data[899] = (byte) 82;
        data[900] = (byte) -126;
        data[901] = (byte) -109;
        data[902] = (byte) 14;
        data[903] = (byte) 95;
        data[904] = (byte) -126;
        data[905] = (byte) 87;
        data[906] = (byte) -80;
        data[907] = (byte) -40;
        data[908] = (byte) 49;
        data[909] = (byte) -33;
        data[910] = (byte) -17;
        data[911] = (byte) 33;
        data[912] = (byte) 112;
        data[913] = (byte) 110;
        data[914] = (byte) 99;
        data[915] = (byte) 56;
        data[916] = (byte) -10;
        data[917] = (byte) -105;
        data[918] = (byte) -80;
        data[919] = (byte) 86;
        data[920] = (byte) 2;
        data[921] = (byte) -107;
        data[922] = (byte) 50;
        data[923] = (byte) -88;
        data[924] = (byte) -120;
        data[925] = (byte) -74;
        data[926] = (byte) 2;
        data[927] = (byte) -64;
        data[928] = (byte) 92;
        data[929] = (byte) -103;
        data[930] = (byte) 23;
        data[931] = (byte) -100;
        data[932] = (byte) 115;
        data[933] = (byte) -122;
        data[934] = (byte) -127;
        data[935] = (byte) -90;
        data[936] = (byte) 107;
        data[937] = (byte) -124;
        data[938] = (byte) 19;
        data[939] = (byte) 24;
        data[940] = (byte) -99;
        data[941] = (byte) 59;
        data[942] = (byte) 21;
        data[943] = (byte) -28;
        data[944] = (byte) 46;
        data[945] = (byte) 14;
        data[946] = (byte) 61;
        data[947] = (byte) 63;
        data[948] = (byte) -86;
        data[949] = (byte) -35;
        data[950] = (byte) 120;
        data[951] = (byte) -23;
        data[952] = (byte) 12;
        data[953] = (byte) -55;
        data[954] = (byte) -15;
        data[955] = (byte) 56;
        data[956] = (byte) -34;
        data[957] = (byte) -44;
        data[958] = (byte) 34;
        data[959] = (byte) -59;
        data[960] = (byte) -104;
        data[961] = (byte) -104;
        data[962] = (byte) 97;
        data[963] = (byte) 114;
        data[964] = (byte) 55;
        data[965] = (byte) 121;
        data[966] = (byte) 9;
        data[967] = (byte) 17;
        data[968] = (byte) -110;
        data[969] = (byte) -53;
        data[970] = (byte) 32;
        data[971] = (byte) 5;
        data[972] = (byte) 95;
        data[973] = (byte) -25;
        data[974] = (byte) -10;
        data[975] = (byte) 90;
        data[976] = (byte) 58;
        data[977] = (byte) -83;
        data[978] = (byte) 44;
        data[979] = (byte) 0;
        data[980] = (byte) 105;
        data[981] = (byte) -50;
        data[982] = (byte) 59;
        data[983] = (byte) -113;
        data[984] = (byte) -103;
        data[985] = (byte) 4;
        data[986] = (byte) 37;
        data[987] = (byte) -87;
        data[988] = (byte) -60;
        data[989] = (byte) -123;
        data[990] = (byte) 55;
        data[991] = (byte) 64;
        data[992] = (byte) 107;
        data[993] = (byte) 57;
        data[994] = (byte) 118;
        data[995] = (byte) 45;
        data[996] = (byte) 79;
        data[997] = (byte) 31;
        data[998] = (byte) 6;
        data[999] = (byte) -20;
        data[1000] = (byte) 19;
        data[1001] = (byte) 44;
        data[1002] = (byte) 62;
        data[1003] = (byte) 91;
        data[1004] = (byte) -64;
        data[1005] = (byte) 14;
        data[1006] = (byte) 117;
        data[1007] = (byte) 43;
        data[1008] = (byte) 107;
        data[1009] = (byte) 89;
        data[1010] = (byte) 1;
        data[1011] = (byte) -40;
        data[1012] = (byte) -115;
        data[1013] = (byte) 69;
        data[1014] = (byte) 34;
        data[1015] = (byte) 40;
        data[1016] = (byte) 91;
        data[1017] = (byte) -60;
        data[1018] = (byte) 57;
        data[1019] = (byte) -74;
        data[1020] = (byte) 114;
        data[1021] = (byte) 76;
        data[1022] = (byte) 104;
        data[1023] = (byte) 4;
        data[1024] = (byte) -55;
        data[1025] = (byte) 94;
        data[1026] = (byte) 120;
        data[1027] = (byte) -118;
        data[1028] = (byte) -9;
        data[1029] = (byte) -41;
        data[1030] = (byte) 20;
        data[1031] = (byte) -16;
        data[1032] = (byte) 23;
        data[1033] = (byte) -101;
        data[1034] = (byte) 86;
        data[1035] = (byte) 81;
        data[1036] = (byte) -12;
        data[1037] = (byte) -58;
        data[1038] = (byte) -43;
        data[1039] = (byte) 63;
        data[1040] = (byte) 110;
        data[1041] = (byte) -54;
        data[1042] = (byte) 98;
        data[1043] = (byte) -86;
        data[1044] = (byte) 88;
        data[1045] = (byte) 16;
        data[1046] = (byte) 101;
        data[1047] = (byte) 41;
        data[1048] = (byte) 24;
        data[1049] = (byte) 2;
        data[1050] = (byte) -112;
        data[1051] = (byte) 80;
        data[1052] = (byte) -77;
        data[1053] = (byte) -109;
        data[1054] = (byte) 118;
        data[1055] = (byte) 94;
        data[1056] = (byte) 34;
        data[1057] = (byte) 126;
        data[1058] = (byte) 72;
        data[1059] = (byte) -108;
        data[1060] = (byte) 13;
        data[1061] = (byte) 49;
        data[1062] = (byte) -12;
        data[1063] = (byte) 33;
        data[1064] = (byte) -112;
        data[1065] = (byte) 37;
        data[1066] = (byte) -67;
        data[1067] = (byte) -23;
        data[1068] = (byte) -30;
        data[1069] = (byte) 15;
        data[1070] = (byte) -32;
        data[1071] = (byte) -74;
        data[1072] = (byte) -119;
        data[1073] = (byte) -32;
        data[1074] = (byte) -126;
        data[1075] = (byte) -66;
        data[1076] = (byte) 8;
        data[1077] = (byte) -50;
        data[1078] = (byte) 53;
        data[1079] = (byte) 39;
        data[1080] = (byte) -58;
        data[1081] = (byte) 66;
        data[1082] = (byte) -108;
        data[1083] = (byte) 10;
        data[1084] = (byte) 49;
        data[1085] = (byte) 108;
        data[1086] = (byte) -4;
        data[1087] = (byte) -125;
        data[1088] = (byte) 80;
        data[1089] = (byte) 25;
        data[1090] = (byte) -98;
        data[1091] = (byte) 47;
        data[1092] = (byte) -7;
        data[1093] = (byte) -115;
        data[1094] = (byte) -65;
        data[1095] = (byte) 61;
        data[1096] = (byte) -112;
        data[1097] = (byte) 30;
        data[1098] = (byte) -10;
        data[1099] = (byte) 91;
        data[1100] = (byte) 84;
        data[1101] = (byte) -58;
        data[1102] = (byte) -26;
        data[1103] = (byte) 13;
        data[1104] = (byte) -20;
        data[1105] = (byte) -66;
        data[1106] = (byte) 83;
        data[1107] = (byte) -119;
        data[1108] = (byte) -20;
        data[1109] = (byte) 110;
        data[1110] = (byte) 47;
        data[1111] = (byte) 97;
        data[1112] = (byte) 83;
        data[1113] = (byte) 9;
        data[1114] = (byte) -57;
        data[1115] = (byte) -79;
        data[1116] = (byte) -108;
        data[1117] = (byte) -87;
        data[1118] = (byte) -32;
        data[1119] = (byte) -82;
        data[1120] = (byte) -124;
        data[1121] = (byte) -90;
        data[1122] = (byte) -95;
        data[1123] = (byte) -56;
        data[1124] = (byte) -1;
        data[1125] = (byte) 13;
        data[1126] = (byte) 56;
        data[1127] = (byte) -65;
        data[1128] = (byte) -52;
        data[1129] = (byte) -99;
        data[1130] = (byte) 33;
        data[1131] = (byte) 18;
        data[1132] = (byte) 100;
        data[1133] = (byte) -100;
        data[1134] = (byte) -101;
        data[1135] = (byte) 66;
        data[1136] = (byte) 99;
        data[1137] = (byte) -39;
        data[1138] = (byte) -17;
        data[1139] = (byte) -48;
        data[1140] = (byte) -112;
        data[1141] = (byte) -44;
        data[1142] = (byte) -65;
        data[1143] = (byte) -119;
        data[1144] = (byte) 61;
        data[1145] = (byte) -78;
        data[1146] = (byte) -123;
        data[1147] = (byte) -52;
        data[1148] = (byte) 23;
        data[1149] = (byte) 57;
        data[1150] = (byte) 66;
        data[1151] = (byte) -84;
        data[1152] = (byte) -57;
        data[1153] = (byte) 92;
        data[1154] = (byte) -86;
        data[1155] = (byte) -89;
        data[1156] = (byte) 19;
        data[1157] = (byte) -114;
        data[1158] = (byte) 116;
        data[1159] = (byte) 49;
        data[1160] = (byte) -124;
        data[1161] = (byte) 104;
        data[1162] = (byte) 125;
        data[1163] = (byte) 5;
        data[1164] = (byte) -99;
        data[1165] = (byte) 120;
        data[1166] = (byte) 61;
        data[1167] = (byte) 27;
        data[1168] = (byte) 68;
        data[1169] = (byte) 15;
        data[1170] = (byte) 4;
        data[1171] = (byte) 122;
        data[1172] = (byte) 118;
        data[1173] = (byte) 84;
        data[1174] = (byte) -14;
        data[1175] = (byte) -64;
        data[1176] = (byte) -126;
        data[1177] = (byte) 74;
        data[1178] = (byte) 79;
        data[1179] = (byte) -66;
        data[1180] = (byte) -90;
        data[1181] = (byte) -17;
        data[1182] = (byte) 9;
        data[1183] = (byte) 112;
        data[1184] = (byte) 101;
        data[1185] = (byte) -64;
        data[1186] = (byte) -93;
        data[1187] = (byte) 84;
        data[1188] = (byte) 83;
        data[1189] = (byte) 92;
        data[1190] = (byte) -115;
        data[1191] = (byte) -36;
        data[1192] = (byte) -60;
        data[1193] = (byte) 25;
        data[1194] = (byte) 120;
        data[1195] = (byte) -111;
        data[1196] = (byte) -123;
        data[1197] = (byte) -49;
        data[1198] = (byte) -81;
        data[1199] = (byte) 76;
        data[1200] = (byte) -23;
        data[1201] = (byte) 23;
        data[1202] = (byte) 75;
        data[1203] = (byte) 77;
        data[1204] = (byte) -21;
        data[1205] = (byte) -59;
        data[1206] = (byte) 61;
        data[1207] = (byte) 22;
        data[1208] = (byte) 86;
        data[1209] = (byte) -90;
        data[1210] = (byte) 74;
        data[1211] = (byte) -86;
        data[1212] = (byte) -54;
        data[1213] = (byte) 125;
        data[1214] = (byte) 95;
        data[1215] = (byte) 118;
        data[1216] = (byte) 68;
        data[1217] = (byte) -76;
        data[1218] = (byte) 6;
        data[1219] = (byte) -94;
        data[1220] = (byte) 40;
        data[1221] = (byte) 56;
        data[1222] = (byte) -105;
        data[1223] = (byte) 74;
        data[1224] = (byte) 35;
        data[1225] = (byte) -28;
        data[1226] = (byte) -79;
        data[1227] = (byte) -91;
        data[1228] = (byte) -25;
        data[1229] = (byte) -71;
        data[1230] = (byte) -60;
        data[1231] = (byte) -86;
        data[1232] = (byte) 38;
        data[1233] = (byte) -1;
        data[1234] = (byte) -121;
        data[1235] = (byte) -70;
        data[1236] = (byte) 94;
        data[1237] = (byte) 86;
        data[1238] = (byte) 83;
        data[1239] = (byte) -67;
        data[1240] = (byte) -51;
        data[1241] = (byte) 78;
        data[1242] = (byte) 120;
        data[1243] = (byte) 124;
        data[1244] = (byte) -13;
        data[1245] = (byte) 57;
        data[1246] = (byte) -7;
        data[1247] = (byte) 7;
        data[1248] = (byte) -55;
        data[1249] = (byte) -7;
        data[1250] = (byte) -32;
        data[1251] = (byte) 106;
        data[1252] = (byte) -7;
        data[1253] = (byte) -28;
        data[1254] = (byte) -48;
        data[1255] = (byte) -102;
        data[1256] = (byte) 27;
        data[1257] = (byte) -11;
        data[1258] = (byte) -62;
        data[1259] = (byte) -110;
        data[1260] = (byte) -89;
        data[1261] = (byte) -39;
        data[1262] = (byte) -92;
        data[1263] = (byte) -104;
        data[1264] = (byte) -78;
        data[1265] = (byte) -59;
        data[1266] = (byte) 68;
        data[1267] = (byte) -101;
        data[1268] = (byte) -78;
        data[1269] = (byte) 81;
        data[1270] = (byte) 93;
        data[1271] = (byte) 80;
        data[1272] = (byte) -103;
        data[1273] = (byte) 71;
        data[1274] = (byte) 24;
        data[1275] = (byte) 10;
        data[1276] = (byte) 120;
        data[1277] = (byte) 72;
        data[1278] = (byte) 51;
        data[1279] = (byte) 14;
        data[1280] = (byte) -97;
        data[1281] = (byte) 106;
        data[1282] = (byte) -10;
        data[1283] = (byte) 35;
        data[1284] = (byte) -96;
        data[1285] = (byte) -64;
        data[1286] = (byte) -114;
        data[1287] = (byte) -119;
        data[1288] = (byte) 93;
        data[1289] = (byte) -74;
        data[1290] = (byte) 107;
        data[1291] = (byte) 99;
        data[1292] = (byte) 121;
        data[1293] = (byte) 120;
        data[1294] = (byte) -46;
        data[1295] = (byte) -41;
        data[1296] = (byte) -12;
        data[1297] = (byte) -1;
        data[1298] = (byte) 113;
        data[1299] = (byte) 55;
        data[1300] = (byte) -14;
        data[1301] = (byte) -42;
        data[1302] = (byte) -84;
        data[1303] = (byte) -80;
        data[1304] = (byte) -121;
        data[1305] = (byte) 16;
        data[1306] = (byte) -109;
        data[1307] = (byte) -27;
        data[1308] = (byte) -55;
        data[1309] = (byte) 94;
        data[1310] = (byte) 30;
        data[1311] = (byte) 40;
        data[1312] = (byte) -106;
        data[1313] = (byte) -93;
        data[1314] = (byte) -72;
        data[1315] = (byte) -19;
        data[1316] = (byte) 81;
        data[1317] = (byte) 90;
        data[1318] = (byte) -116;
        data[1319] = (byte) 58;
        data[1320] = (byte) 12;
        data[1321] = (byte) 28;
        data[1322] = (byte) -26;
        data[1323] = (byte) -113;
        data[1324] = (byte) 104;
        data[1325] = (byte) 52;
        data[1326] = (byte) -128;
        data[1327] = (byte) 74;
        data[1328] = (byte) 56;
        data[1329] = (byte) 126;
        data[1330] = (byte) -24;
        data[1331] = (byte) 125;
        data[1332] = (byte) 118;
        data[1333] = (byte) 90;
        data[1334] = (byte) -71;
        data[1335] = (byte) -88;
        data[1336] = (byte) -61;
        data[1337] = (byte) -68;
        data[1338] = (byte) -13;
        data[1339] = (byte) 69;
        data[1340] = (byte) 102;
        data[1341] = (byte) 87;
        data[1342] = (byte) 120;
        data[1343] = (byte) 127;
        data[1344] = (byte) 43;
        data[1345] = (byte) -94;
        data[1346] = (byte) 70;
        data[1347] = (byte) -118;
        data[1348] = (byte) 38;
        data[1349] = (byte) 98;
        data[1350] = (byte) -31;
        data[1351] = (byte) 66;
        data[1352] = (byte) -72;
        data[1353] = (byte) -63;
        data[1354] = (byte) -12;
        data[1355] = (byte) -88;
        data[1356] = (byte) 15;
        data[1357] = (byte) 44;
        data[1358] = (byte) 108;
        data[1359] = (byte) 106;
        data[1360] = (byte) -2;
        data[1361] = (byte) -52;
        data[1362] = (byte) 22;
        data[1363] = (byte) 126;
        data[1364] = (byte) 85;
        data[1365] = (byte) -26;
        data[1366] = (byte) 28;
        data[1367] = (byte) -99;
        data[1368] = (byte) 18;
        data[1369] = (byte) -14;
        data[1370] = (byte) -123;
        data[1371] = (byte) 35;
        data[1372] = (byte) -106;
        data[1373] = (byte) 34;
        data[1374] = (byte) -74;
        data[1375] = (byte) 62;
        data[1376] = (byte) 63;
        data[1377] = (byte) 4;
        data[1378] = (byte) 67;
        data[1379] = (byte) -118;
        data[1380] = (byte) 95;
        data[1381] = (byte) -49;
        data[1382] = (byte) -118;
        data[1383] = (byte) -30;
        data[1384] = (byte) 93;
        data[1385] = (byte) 113;
        data[1386] = (byte) 110;
        data[1387] = (byte) 3;
        data[1388] = (byte) 39;
        data[1389] = (byte) 49;
        data[1390] = (byte) 110;
        data[1391] = (byte) 124;
        data[1392] = (byte) 105;
        data[1393] = (byte) 29;
        data[1394] = (byte) 116;
        data[1395] = (byte) -32;
        data[1396] = (byte) 66;
        data[1397] = (byte) 27;
        data[1398] = (byte) 126;
        data[1399] = (byte) -24;
        data[1400] = (byte) -55;
        data[1401] = (byte) -80;
        data[1402] = (byte) -23;
        data[1403] = (byte) -95;
        data[1404] = (byte) -11;
        data[1405] = (byte) -31;
        data[1406] = (byte) -108;
        data[1407] = (byte) -75;
        data[1408] = (byte) -102;
        data[1409] = (byte) 60;
        data[1410] = (byte) -126;
        data[1411] = (byte) 88;
        data[1412] = (byte) -92;
        data[1413] = (byte) -94;
        data[1414] = (byte) -33;
        data[1415] = (byte) -52;
        data[1416] = (byte) 100;
        data[1417] = (byte) 111;
        data[1418] = (byte) 88;
        data[1419] = (byte) -123;
        data[1420] = (byte) -91;
        data[1421] = (byte) -58;
        data[1422] = (byte) -10;
        data[1423] = (byte) 15;
        data[1424] = (byte) 45;
        data[1425] = (byte) 63;
        data[1426] = (byte) -39;
        data[1427] = (byte) 81;
        data[1428] = (byte) -72;
        data[1429] = (byte) 17;
        data[1430] = (byte) 9;
        data[1431] = (byte) 36;
        data[1432] = (byte) -42;
        data[1433] = (byte) -117;
        data[1434] = (byte) 86;
        data[1435] = (byte) -60;
        data[1436] = (byte) -75;
        data[1437] = (byte) -61;
        data[1438] = (byte) -89;
        data[1439] = (byte) -52;
        data[1440] = (byte) 116;
        data[1441] = (byte) 56;
        data[1442] = (byte) 119;
        data[1443] = (byte) -72;
        data[1444] = (byte) -9;
        data[1445] = (byte) 48;
        data[1446] = (byte) 10;
        data[1447] = (byte) 17;
        data[1448] = (byte) 27;
        data[1449] = (byte) 115;
        data[1450] = (byte) -67;
        data[1451] = (byte) 70;
        data[1452] = (byte) 75;
        data[1453] = (byte) 68;
        data[1454] = (byte) -94;
        data[1455] = (byte) 105;
        data[1456] = (byte) -84;
        data[1457] = (byte) 112;
        data[1458] = (byte) -85;
        data[1459] = (byte) -63;
        data[1460] = (byte) -53;
        data[1461] = (byte) 53;
        data[1462] = (byte) -40;
        data[1463] = (byte) 6;
        data[1464] = (byte) -52;
        data[1465] = (byte) 39;
        data[1466] = (byte) -98;
        data[1467] = (byte) 30;
        data[1468] = (byte) 104;
        data[1469] = (byte) -34;
        data[1470] = (byte) 71;
        data[1471] = (byte) 16;
        data[1472] = (byte) 114;
        data[1473] = (byte) 21;
        data[1474] = (byte) 65;
        data[1475] = (byte) -90;
        data[1476] = (byte) 68;
        data[1477] = (byte) -16;
        data[1478] = (byte) 27;
        data[1479] = (byte) -73;
        data[1480] = (byte) 9;
        data[1481] = (byte) 38;
        data[1482] = (byte) 20;
        data[1483] = (byte) -61;
        data[1484] = (byte) 18;
        data[1485] = (byte) -13;
        data[1486] = (byte) -33;
        data[1487] = (byte) 22;
        data[1488] = (byte) 31;
        data[1489] = (byte) -2;
        data[1490] = (byte) -22;
        data[1491] = (byte) 46;
        data[1492] = (byte) 18;
        data[1493] = (byte) 113;
        data[1494] = (byte) 16;
        data[1495] = (byte) -19;
        data[1496] = (byte) 118;
        data[1497] = (byte) 93;
        data[1498] = (byte) 26;
        data[1499] = (byte) -57;
        data[1500] = (byte) 0;
        data[1501] = (byte) -6;
        data[1502] = (byte) -39;
        data[1503] = (byte) -19;
        data[1504] = (byte) -44;
        data[1505] = (byte) -122;
        data[1506] = (byte) -38;
        data[1507] = (byte) -3;
        data[1508] = (byte) -120;
        data[1509] = (byte) 103;
        data[1510] = (byte) -108;
        data[1511] = (byte) -83;
        data[1512] = (byte) -109;
        data[1513] = (byte) -105;
        data[1514] = (byte) 20;
        data[1515] = (byte) -97;
        data[1516] = (byte) 58;
        data[1517] = (byte) 73;
        data[1518] = (byte) 38;
        data[1519] = (byte) 18;
        data[1520] = (byte) -76;
        data[1521] = (byte) 38;
        data[1522] = (byte) 20;
        data[1523] = (byte) 58;
        data[1524] = (byte) -53;
        data[1525] = (byte) 37;
        data[1526] = (byte) 61;
        data[1527] = (byte) -83;
        data[1528] = (byte) -126;
        data[1529] = (byte) -13;
        data[1530] = (byte) -75;
        data[1531] = (byte) -82;
        data[1532] = (byte) 111;
        data[1533] = (byte) -100;
        data[1534] = (byte) 40;
        data[1535] = (byte) -6;
        data[1536] = (byte) 51;
        data[1537] = (byte) -49;
        data[1538] = (byte) 126;
        data[1539] = (byte) 52;
        data[1540] = (byte) -28;
        data[1541] = (byte) -36;
        data[1542] = (byte) -96;
        data[1543] = (byte) 113;
        data[1544] = (byte) -20;
        data[1545] = (byte) 93;
        data[1546] = (byte) -104;
        data[1547] = (byte) 127;
        data[1548] = (byte) 81;
        data[1549] = (byte) -54;
        data[1550] = (byte) 55;
        data[1551] = (byte) -119;
        data[1552] = (byte) 62;
        data[1553] = (byte) 111;
        data[1554] = (byte) -118;
        data[1555] = (byte) -113;
        data[1556] = (byte) -100;
        data[1557] = (byte) 124;
        data[1558] = (byte) 60;
        data[1559] = (byte) -43;
        data[1560] = (byte) -26;
        data[1561] = (byte) 58;
        data[1562] = (byte) -31;
        data[1563] = (byte) -84;
        data[1564] = (byte) -25;
        data[1565] = (byte) 116;
        data[1566] = (byte) -31;
        data[1567] = (byte) -48;
        data[1568] = (byte) -71;
        data[1569] = (byte) 7;
        data[1570] = (byte) -62;
        data[1571] = (byte) -34;
        data[1572] = (byte) 97;
        data[1573] = (byte) -80;
        data[1574] = (byte) -29;
        data[1575] = (byte) 57;
        data[1576] = (byte) 91;
        data[1577] = (byte) 34;
        data[1578] = (byte) 60;
        data[1579] = (byte) 72;
        data[1580] = (byte) 127;
        data[1581] = (byte) -47;
        data[1582] = (byte) 74;
        data[1583] = (byte) 47;
        data[1584] = (byte) 59;
        data[1585] = (byte) -28;
        data[1586] = (byte) -105;
        data[1587] = (byte) 118;
        data[1588] = (byte) -123;
        data[1589] = (byte) -87;
        data[1590] = (byte) 107;
        data[1591] = (byte) -6;
        data[1592] = (byte) 49;
        data[1593] = (byte) -117;
        data[1594] = (byte) -113;
        data[1595] = (byte) 82;
        data[1596] = (byte) 118;
        data[1597] = (byte) -114;
        data[1598] = (byte) 64;
        data[1599] = (byte) 114;
        data[1600] = (byte) 103;
        data[1601] = (byte) 118;
        data[1602] = (byte) 69;
        data[1603] = (byte) 68;
        data[1604] = (byte) 93;
        data[1605] = (byte) -49;
        data[1606] = (byte) -92;
        data[1607] = (byte) 9;
        data[1608] = (byte) -125;
        data[1609] = (byte) 127;
        data[1610] = (byte) -8;
        data[1611] = (byte) 80;
        data[1612] = (byte) -35;
        data[1613] = (byte) 108;
        data[1614] = (byte) -77;
        data[1615] = (byte) -92;
        data[1616] = (byte) 68;
        data[1617] = (byte) 84;
        data[1618] = (byte) -42;
        data[1619] = (byte) -72;
        data[1620] = (byte) 19;
        data[1621] = (byte) 109;
        data[1622] = (byte) -74;
        data[1623] = (byte) -49;
        data[1624] = (byte) -120;
        data[1625] = (byte) -34;
        data[1626] = (byte) 120;
        data[1627] = (byte) -105;
        data[1628] = (byte) 6;
        data[1629] = (byte) 45;
        data[1630] = (byte) 79;
        data[1631] = (byte) 14;
        data[1632] = (byte) -118;
        data[1633] = (byte) 28;
        data[1634] = (byte) -55;
        data[1635] = (byte) -55;
        data[1636] = (byte) -19;
        data[1637] = (byte) 45;
        data[1638] = (byte) -64;
        data[1639] = (byte) -30;
        data[1640] = (byte) -66;
        data[1641] = (byte) 29;
        data[1642] = (byte) 75;
        data[1643] = (byte) 116;
        data[1644] = (byte) 66;
        data[1645] = (byte) -10;
        data[1646] = (byte) 99;
        data[1647] = (byte) -60;
        data[1648] = (byte) 68;
        data[1649] = (byte) 121;
        data[1650] = (byte) 35;
        data[1651] = (byte) 69;
        data[1652] = (byte) -101;
        data[1653] = (byte) 104;
        data[1654] = (byte) 30;
        data[1655] = (byte) -42;
        data[1656] = (byte) 32;
        data[1657] = (byte) -62;
        data[1658] = (byte) 122;
        data[1659] = (byte) -4;
        data[1660] = (byte) -80;
        data[1661] = (byte) -97;
        data[1662] = (byte) -81;
        data[1663] = (byte) 95;
        data[1664] = (byte) -59;
        data[1665] = (byte) 65;
        data[1666] = (byte) 25;
        data[1667] = (byte) -76;
        data[1668] = (byte) 40;
        data[1669] = (byte) -29;
        data[1670] = (byte) -1;
        data[1671] = (byte) -91;
        data[1672] = (byte) -2;
        data[1673] = (byte) 67;
        data[1674] = (byte) -116;
        data[1675] = (byte) 36;
        data[1676] = (byte) 101;
        data[1677] = (byte) 104;
        data[1678] = (byte) 74;
        data[1679] = (byte) -14;
        data[1680] = (byte) -61;
        data[1681] = (byte) -72;
        data[1682] = (byte) -102;
        data[1683] = (byte) 92;
        data[1684] = (byte) 47;
        data[1685] = (byte) 48;
        data[1686] = (byte) 70;
        data[1687] = (byte) 42;
        data[1688] = (byte) 65;
        data[1689] = (byte) 78;
        data[1690] = (byte) -97;
        data[1691] = (byte) -63;
        data[1692] = (byte) -82;
        data[1693] = (byte) 47;
        data[1694] = (byte) 125;
        data[1695] = (byte) -1;
        data[1696] = (byte) -41;
        data[1697] = (byte) -65;
        data[1698] = (byte) -21;
        data[1699] = (byte) 108;
        data[1700] = (byte) 99;
        data[1701] = (byte) -49;
        data[1702] = (byte) 90;
        data[1703] = (byte) -23;
        data[1704] = (byte) -99;
        data[1705] = (byte) 78;
        data[1706] = (byte) 6;
        data[1707] = (byte) -95;
        data[1708] = (byte) 63;
        data[1709] = (byte) 32;
        data[1710] = (byte) -62;
        data[1711] = (byte) 76;
        data[1712] = (byte) -65;
        data[1713] = (byte) 33;
        data[1714] = (byte) -108;
        data[1715] = (byte) 16;
        data[1716] = (byte) 84;
        data[1717] = (byte) 52;
        data[1718] = (byte) -74;
        data[1719] = (byte) 26;
        data[1720] = (byte) 93;
        data[1721] = (byte) 4;
        data[1722] = (byte) 28;
        data[1723] = (byte) 112;
        data[1724] = (byte) 2;
        data[1725] = (byte) 98;
        data[1726] = (byte) 98;
        data[1727] = (byte) -47;
        data[1728] = (byte) -110;
        data[1729] = (byte) 37;
        data[1730] = (byte) -50;
        data[1731] = (byte) 62;
        data[1732] = (byte) -63;
        data[1733] = (byte) 41;
        data[1734] = (byte) 44;
        data[1735] = (byte) 95;
        data[1736] = (byte) 77;
        data[1737] = (byte) 48;
        data[1738] = (byte) -69;
        data[1739] = (byte) 61;
        data[1740] = (byte) 115;
        data[1741] = (byte) 69;
        data[1742] = (byte) -98;
        data[1743] = (byte) -85;
        data[1744] = (byte) 71;
        data[1745] = (byte) -95;
        data[1746] = (byte) 98;
        data[1747] = (byte) 110;
        data[1748] = (byte) -20;
        data[1749] = (byte) -71;
        data[1750] = (byte) -52;
        data[1751] = (byte) 127;
        data[1752] = (byte) -5;
        data[1753] = (byte) -69;
        data[1754] = (byte) -52;
        data[1755] = (byte) -59;
        data[1756] = (byte) -9;
        data[1757] = (byte) -76;
        data[1758] = (byte) -48;
        data[1759] = (byte) 48;
        data[1760] = (byte) 111;
        data[1761] = (byte) -49;
        data[1762] = (byte) 93;
        data[1763] = (byte) -39;
        data[1764] = (byte) 76;
        data[1765] = (byte) 6;
        data[1766] = (byte) 113;
        data[1767] = (byte) 102;
        data[1768] = (byte) -12;
        data[1769] = (byte) -28;
        data[1770] = (byte) 71;
        data[1771] = (byte) 105;
        data[1772] = (byte) -18;
        data[1773] = (byte) -42;
        data[1774] = (byte) -85;
        data[1775] = (byte) -123;
        data[1776] = (byte) 77;
        data[1777] = (byte) -81;
        data[1778] = (byte) 34;
        data[1779] = (byte) -35;
        data[1780] = (byte) -76;
        data[1781] = (byte) 96;
        data[1782] = (byte) 54;
        data[1783] = (byte) -127;
        data[1784] = (byte) 54;
        data[1785] = (byte) -36;
        data[1786] = (byte) -49;
        data[1787] = (byte) 95;
        data[1788] = (byte) -31;
        data[1789] = (byte) -117;
        data[1790] = (byte) -7;
        data[1791] = (byte) 112;
        data[1792] = (byte) -21;
        data[1793] = (byte) -56;
        data[1794] = (byte) -105;
        data[1795] = (byte) -76;
        data[1796] = (byte) -88;
        data[1797] = (byte) 121;
        data[1798] = (byte) 35;
        data[1799] = (byte) -26;
        data[1800] = (byte) -31;
        data[1801] = (byte) 88;
        data[1802] = (byte) -110;
        data[1803] = (byte) 5;
        data[1804] = (byte) 77;
        data[1805] = (byte) 126;
        data[1806] = (byte) -116;
        data[1807] = (byte) 125;
        data[1808] = (byte) -123;
        data[1809] = (byte) 105;
        data[1810] = (byte) -67;
        data[1811] = (byte) 52;
        data[1812] = (byte) -41;
        data[1813] = (byte) -29;
        data[1814] = (byte) 50;
        data[1815] = (byte) -37;
        data[1816] = (byte) 49;
        data[1817] = (byte) -57;
        data[1818] = (byte) -66;
        data[1819] = (byte) -1;
        data[1820] = (byte) 42;
        data[1821] = (byte) -44;
        data[1822] = (byte) -120;
        data[1823] = (byte) -14;
        data[1824] = (byte) 21;
        data[1825] = (byte) -71;
        data[1826] = (byte) -17;
        data[1827] = (byte) -14;
        data[1828] = (byte) 94;
        data[1829] = (byte) 1;
        data[1830] = (byte) 34;
        data[1831] = (byte) 86;
        data[1832] = (byte) 69;
        data[1833] = (byte) -57;
        data[1834] = (byte) -35;
        data[1835] = (byte) 52;
        data[1836] = (byte) -33;
        data[1837] = (byte) 90;
        data[1838] = (byte) 121;
        data[1839] = (byte) -99;
        data[1840] = (byte) 9;
        data[1841] = (byte) 56;
        data[1842] = (byte) 41;
        data[1843] = (byte) 50;
        data[1844] = (byte) 45;
        data[1845] = (byte) -3;
        data[1846] = (byte) -120;
        data[1847] = (byte) -114;
        data[1848] = (byte) 30;
        data[1849] = (byte) -114;
        data[1850] = (byte) -14;
        data[1851] = (byte) 62;
        data[1852] = (byte) -48;
        data[1853] = (byte) -117;
        data[1854] = (byte) -81;
        data[1855] = (byte) 17;
        data[1856] = (byte) -125;
        data[1857] = (byte) 109;
        data[1858] = (byte) -51;
        data[1859] = (byte) 58;
        data[1860] = (byte) -48;
        data[1861] = (byte) 39;
        data[1862] = (byte) 51;
        data[1863] = (byte) 59;
        data[1864] = (byte) -27;
        data[1865] = (byte) -44;
        data[1866] = (byte) 107;
        data[1867] = (byte) -67;
        data[1868] = (byte) 118;
        data[1869] = (byte) 63;
        data[1870] = (byte) -114;
        data[1871] = (byte) 61;
        data[1872] = (byte) -51;
        data[1873] = (byte) 92;
        data[1874] = (byte) 22;
        data[1875] = (byte) 106;
        data[1876] = (byte) -29;
        data[1877] = (byte) 20;
        data[1878] = (byte) 86;
        data[1879] = (byte) 66;
        data[1880] = (byte) -111;
        data[1881] = (byte) -88;
        data[1882] = (byte) 16;
        data[1883] = (byte) 102;
        data[1884] = (byte) 50;
        data[1885] = (byte) 94;
        data[1886] = (byte) 29;
        data[1887] = (byte) -111;
        data[1888] = (byte) 12;
        data[1889] = (byte) -10;
        data[1890] = (byte) 126;
        data[1891] = (byte) 46;
        data[1892] = (byte) 88;
        data[1893] = (byte) -66;
        data[1894] = (byte) 89;
        data[1895] = (byte) -28;
        data[1896] = (byte) 61;
        data[1897] = (byte) 86;
        data[1898] = (byte) -105;
        data[1899] = (byte) 108;
        data[1900] = (byte) 23;
        data[1901] = (byte) -34;
        data[1902] = (byte) -76;
        data[1903] = (byte) -29;
        data[1904] = (byte) 92;
        data[1905] = (byte) -58;
        data[1906] = (byte) 104;
        data[1907] = (byte) -83;
        data[1908] = (byte) -86;
        data[1909] = (byte) 70;
        data[1910] = (byte) -124;
        data[1911] = (byte) 79;
        data[1912] = (byte) -125;
        data[1913] = (byte) -33;
        data[1914] = (byte) -31;
        data[1915] = (byte) 32;
        data[1916] = (byte) 81;
        data[1917] = (byte) 99;
        data[1918] = (byte) 62;
        data[1919] = (byte) 76;
        data[1920] = (byte) 113;
        data[1921] = (byte) 30;
        data[1922] = (byte) -51;
        data[1923] = (byte) 106;
        data[1924] = (byte) 15;
        data[1925] = (byte) 82;
        data[1926] = (byte) 28;
        data[1927] = (byte) -16;
        data[1928] = (byte) 97;
        data[1929] = (byte) 23;
        data[1930] = (byte) -74;
        data[1931] = (byte) -15;
        data[1932] = (byte) 87;
        data[1933] = (byte) 27;
        data[1934] = (byte) 53;
        data[1935] = (byte) -85;
        data[1936] = (byte) 69;
        data[1937] = (byte) 109;
        data[1938] = (byte) -4;
        data[1939] = (byte) 86;
        data[1940] = (byte) 16;
        data[1941] = (byte) 107;
        data[1942] = (byte) -25;
        data[1943] = (byte) 16;
        data[1944] = (byte) -83;
        data[1945] = (byte) 112;
        data[1946] = (byte) 24;
        data[1947] = (byte) 19;
        data[1948] = (byte) -39;
        data[1949] = (byte) -12;
        data[1950] = (byte) 109;
        data[1951] = (byte) 1;
        data[1952] = (byte) 117;
        data[1953] = (byte) -61;
        data[1954] = (byte) 59;
        data[1955] = (byte) 95;
        data[1956] = (byte) 68;
        data[1957] = (byte) 72;
        data[1958] = (byte) 33;
        data[1959] = (byte) -75;
        data[1960] = (byte) 87;
        data[1961] = (byte) 95;
        data[1962] = (byte) 84;
        data[1963] = (byte) 21;
        data[1964] = (byte) -42;
        data[1965] = (byte) 81;
        data[1966] = (byte) -23;
        data[1967] = (byte) 19;
        data[1968] = (byte) -29;
        data[1969] = (byte) -92;
        data[1970] = (byte) 124;
        data[1971] = (byte) 19;
        data[1972] = (byte) 79;
        data[1973] = (byte) -106;
        data[1974] = (byte) -21;
        data[1975] = (byte) 52;
        data[1976] = (byte) -73;
        data[1977] = (byte) -6;
        data[1978] = (byte) 106;
        data[1979] = (byte) 28;
        data[1980] = (byte) -43;
        data[1981] = (byte) -38;
        data[1982] = (byte) 3;
        data[1983] = (byte) -99;
        data[1984] = (byte) 70;
        data[1985] = (byte) 27;
        data[1986] = (byte) 114;
        data[1987] = (byte) -16;
        data[1988] = (byte) -60;
        data[1989] = (byte) -82;
        data[1990] = (byte) -86;
        data[1991] = (byte) 25;
        data[1992] = (byte) 25;
        data[1993] = (byte) 63;
        data[1994] = (byte) -55;
        data[1995] = (byte) -31;
        data[1996] = (byte) 23;
        data[1997] = (byte) 82;
        data[1998] = (byte) 12;
        data[1999] = (byte) -31;
        data[2000] = (byte) -98;
        data[2001] = (byte) -88;
        data[2002] = (byte) -80;
        data[2003] = (byte) 2;
        data[2004] = (byte) 102;
        data[2005] = (byte) 110;
        data[2006] = (byte) 114;
        data[2007] = (byte) -20;
        data[2008] = (byte) -44;
        data[2009] = (byte) 41;
        data[2010] = (byte) -68;
        data[2011] = (byte) -108;
        data[2012] = (byte) -99;
        data[2013] = (byte) 24;
        data[2014] = (byte) 4;
        data[2015] = (byte) -35;
        data[2016] = (byte) 114;
        data[2017] = (byte) -16;
        data[2018] = (byte) 97;
        data[2019] = (byte) 25;
        data[2020] = (byte) 14;
        data[2021] = (byte) 59;
        data[2022] = (byte) -122;
        data[2023] = (byte) 51;
        data[2024] = (byte) 104;
        data[2025] = (byte) -47;
        data[2026] = (byte) 49;
        data[2027] = (byte) 102;
        data[2028] = (byte) 51;
        data[2029] = (byte) -34;
        data[2030] = (byte) 93;
        data[2031] = (byte) 4;
        data[2032] = (byte) -77;
        data[2033] = (byte) 35;
        data[2034] = (byte) 107;
        data[2035] = (byte) -10;
        data[2036] = (byte) 11;
        data[2037] = (byte) -33;
        data[2038] = (byte) -116;
        data[2039] = (byte) 111;
        data[2040] = (byte) 6;
        data[2041] = (byte) -84;
        data[2042] = (byte) -124;
        data[2043] = (byte) -72;
        data[2044] = (byte) -70;
        data[2045] = (byte) -102;
        data[2046] = (byte) 73;
        data[2047] = (byte) 3;
        data[2048] = (byte) -70;
        data[2049] = (byte) 36;
        data[2050] = (byte) 110;
        data[2051] = (byte) -18;
        data[2052] = (byte) -7;
        data[2053] = (byte) -122;
        data[2054] = (byte) -36;
        data[2055] = (byte) -97;
        data[2056] = (byte) -34;
        data[2057] = (byte) 84;
        data[2058] = (byte) -35;
        data[2059] = (byte) 124;
        data[2060] = (byte) 0;
        data[2061] = (byte) 111;
        data[2062] = (byte) 40;
        data[2063] = (byte) -50;
        data[2064] = (byte) -99;
        data[2065] = (byte) -119;
        data[2066] = (byte) 112;
        data[2067] = (byte) 69;
        data[2068] = (byte) 54;
        data[2069] = (byte) 100;
        data[2070] = (byte) 50;
        data[2071] = (byte) 79;
        data[2072] = (byte) 65;
        data[2073] = (byte) -103;
        data[2074] = (byte) 84;
        data[2075] = (byte) -52;
        data[2076] = (byte) 122;
        data[2077] = (byte) 89;
        data[2078] = (byte) -92;
        data[2079] = (byte) 19;
        data[2080] = (byte) -57;
        data[2081] = (byte) 110;
        data[2082] = (byte) 2;
        data[2083] = (byte) -111;
        data[2084] = (byte) 30;
        data[2085] = (byte) 121;
        data[2086] = (byte) -22;
        data[2087] = (byte) 47;
        data[2088] = (byte) 73;
        data[2089] = (byte) 105;
        data[2090] = (byte) -85;
        data[2091] = (byte) -7;
        data[2092] = (byte) -28;
        data[2093] = (byte) -113;
        data[2094] = (byte) 79;
        data[2095] = (byte) 101;
        data[2096] = (byte) 5;
        data[2097] = (byte) -113;
        data[2098] = (byte) -29;
        data[2099] = (byte) 65;
        data[2100] = (byte) 22;
        data[2101] = (byte) 127;
        data[2102] = (byte) -25;
        data[2103] = (byte) 7;
        data[2104] = (byte) -104;
        data[2105] = (byte) -122;
        data[2106] = (byte) 125;
        data[2107] = (byte) 107;
        data[2108] = (byte) 5;
        data[2109] = (byte) -71;
    }


  /**
   * Game screen constructor. It relies on the static state left by the splash, because its gated
   * calls need the decoded strings and the final timeBase, and on GameRender's layout and small
   * font being ready.
   */
  public GameCanvas()
  {
    // 83 ms per frame gives about twelve frames a second in the main loop.
    frameDelay = 83L;
    cheatMode = false;
    // Each row is a set of three stats, and startPointLabels holds the same digits as characters for
    // drawing.
    startPoints = new byte[][] { { 4, 4, 4 }, { 6, 3, 3 }, { 3, 6, 3 }, { 3, 3, 6 } };
    slotUsed = new boolean[3];
    slotX = new int[3];
    slotY = new int[3];
    hitTargets = new byte[8];
    attackValues = new byte[3];
    heroDefense = new byte[3];
    heroHp = new byte[3];
    heroMaxHp = new byte[3];
    heroLevel = new byte[3];
    experiencePoints = new int[3];
    atkBonus = new byte[3];
    bonusPoints = new byte[3];
    actionPoints = new byte[3];
    itemsFound = new boolean[4][3];
    activeSlots = new boolean[10];
    enemyFloor = new byte[10];
    bufferK = new byte[10];
    enemyAttackTimer = new byte[10];
    bufferM = new byte[10];
    enemyDyingTimer = new byte[10];
    enemyType = new byte[10];
    enemyWeakness = new byte[10];
    enemyAttack = new byte[10];
    enemyDefense = new byte[10];
    enemyHp = new short[10];
    bufferS = new byte[10];
    enemyExperience = new byte[10];
    exitOpen = false;
    objectTypes = new byte[12];
    objectCellX = new int[12];
    objectCellY = new int[12];
    // One entry per level 1 to 30; a 1 places a healing spot.
    hints = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0, 1, 1, 1, 0, 0 };
    labels = new String[] { "\u65b0\u6e38\u620f", "\u7ee7\u7eed", "\u9009\u9879", "\u5e2e\u52a9", "\u5173\u4e8e",
      "\u9000\u51fa" };
    helpLabels = new String[] { "\u6e38\u620f\u7b80\u4ecb", "\u64cd\u4f5c\u65b9\u6cd5", "\u5730\u5f62\u9053\u5177",
      "\u6e38\u620f\u73a9\u6cd5", "\u754c\u9762\u8bf4\u660e", "\u5176\u4ed6\u8bf4\u660e" };
    startPointLabels = new char[][] { { '4', '4', '4' }, { '6', '3', '3' }, { '3', '6', '3' }, { '3', '3', '6' } };
    // Row 1 has five entries and row 4 has four, so page 1 can change portrait four times and page
    // 4 three times.
    actionTable = new int[][] { { 0, 1, 2, 0, 1, 2 }, { 1, 2, 0, 1, 2 }, { 0, 1, 2, 0, 1 }, { 0, 1, 2, 0, 1, 2 }, { 0, 2, 0, 1 } };
    chapterName = "\u5723\u6d41\u4e4b\u5854\u4e0b";
    // Runs before initResources and uses GameRender.layoutMetrics, so the layout has to be in place already.
    initDialogHeight();
    GameRender.quitRequested = false;
    active = true;
    initResources();
    // Line height becomes the small font height plus 3, and setTextOffset passes 0, which selects
    // character wrapping.
    setTextOffset(GameRender.smallFont.getHeight());
    // State 1 only forwards to loading on the first update.
    gameState = 1;
    // Shows this canvas through the display of TryCrystal.instance, then starts the main loop
    // thread on this object.
    Display.getDisplay(TryCrystal.instance).setCurrent(this);
    new Thread(this).start();
  }
  
  public final void initDialogHeight()
  {
    if (checkLong5 != hashKey(encodedStrings[5]) - timeBase) {
      return;
    }
    // Screen height minus the 74-pixel top and the 132-pixel picture paintLoading draws at y 74; a
    // 320-pixel screen leaves 114.
    dialogHeight = GameRender.layoutMetrics[5] - 74 - 132;
  }
  
  public final void run()
  {
    // Only the splash takes this branch. Once activate has run, any instance started later goes
    // straight to the main loop below.
    if (activationCount < 1)
    {
      // Counts only frames painted while the canvas is shown, so a hidden canvas spins here
      // without moving timeBase.
      while (timeBase < endTime) {
        if (isShown())
        {
          long start = System.currentTimeMillis();
          idleHook();
          repaint();
          serviceRepaints();
          // Time the repaint took; only the rest of frameMs is slept.
          int elapsed = (int)(System.currentTimeMillis() - start);
          if (elapsed < frameMs)
          {
            try
            {
              Thread.sleep(frameMs - elapsed);
            }
            catch (Exception ex) {}
          }
          // Moves in fixed frameMs steps, whatever the real frame took, so timeBase always ends
          // exactly at endTime.
          timeBase += (long)frameMs;
        }
      }
      // Runs once the splash time is spent. runLoop() failures are swallowed, and this thread then
      // ends without entering the main loop.
      activate();
      try
      {
        runLoop();
      }
      catch (Exception ex) {}
      return;
    }
    // Main loop. It ends only when quitRequested is set, by the menu's exit item or by other code.
    while (!GameRender.quitRequested)
    {
      Thread.yield();
      // Skipped while hidden; the thread keeps yielding, so the loop stays alive for showNotify.
      if (active)
      {
        long start = System.currentTimeMillis();
        GameRender.tickCounter += 1L;
        // Wraps the tick counter to 0 before it passes Integer.MAX_VALUE, so tick % 5 tests stay
        // within int range.
        if (GameRender.tickCounter > 2147483647L) {
          GameRender.tickCounter = 0L;
        }
        try
        {
          // One frame: game logic, then music commands, then a repaint that waits until paint has
          // finished.
          update();
          updatePlayback();
          refresh();
          long elapsed;
          // Busy-waits until frameDelay milliseconds have passed since start. A clock that jumps
          // back gives a negative elapsed and ends the wait at once.
          do
          {
            Thread.yield();
          } while (((elapsed = System.currentTimeMillis() - start) < frameDelay) && (elapsed >= 0L));
        }
        catch (Exception ex)
        {
          // A failing frame is printed and skipped; the loop goes on with the next frame.
          ex.printStackTrace();
        }
      }
    }
    // Reached only after GameRender.quitRequested is set. Cleanup must run before the application exits.
    cleanup();
    TryCrystal.quit();
  }
  
  public final void refresh()
  {
    if (checkInt14 != hashKey(encodedStrings[14]) - timeBase) {
      return;
    }
    // serviceRepaints waits until paint has run, so logic and drawing never overlap within one
    // frame.
    repaint();
    serviceRepaints();
  }
  
  public final void updatePause()
  {
    if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
      return;
    }
    // 131072 is the bit keyMask gives key code 7.
    if (isJustPressed(131072))
    {
      // Puts back the music command saved by drawPause and asks for the track to play again.
      musicTrack = prevState;
      suspended = false;
      resumeTrack();
    }
  }
  
  public final void drawPause()
  {
    if (checkLong7 != hashKey(encodedStrings[7]) - timeBase) {
      return;
    }
    // Stores the mode only on the first paused frame, so repeated pause frames never overwrite
    // prevState with 3.
    if (musicTrack != 3)
    {
      prevState = musicTrack;
      musicTrack = 3;
    }
    // Black over the whole screen, then the pause title and the back label.
    GameRender.fillScreenRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5], 0);
    GameRender.drawText(currentGraphics, "\u6e38\u620f\u6682\u505c", GameRender.layoutMetrics[8], GameRender.layoutMetrics[11], Graphics.TOP | Graphics.HCENTER, 16777215);
    drawText("\u8fd4\u56de", 0);
  }
  
  public final void update()
  {
    if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
      return;
    }
    // Newly pressed bits are computed once per frame, before any handler calls isJustPressed.
    updateKeyEdges();
    // Pause takes all input first, then GameRender.effectActive blocks everything, then an open popup takes
    // input instead of the current state.
    if (suspended)
    {
      updatePause();
      return;
    }
    // While a screen effect runs, no state gets input, so transitions finish before keys count.
    if (!GameRender.effectActive)
    {
      // An open popup gets the keys instead of the state below it.
      if (popupState != 0)
      {
        updatePopup();
        return;
      }
      switch (gameState)
      {
      case 1: 
        // Goes straight to loading without changeState, so initStep starts at its default of
        // 0.
        gameState = 15;
        return;
      case 2: 
        // State 2 is prepared by changeState but has no logic.
        updateGame();
        return;
      case 3: 
        handleMenuInput();
        return;
      case 4: 
        updateHelp();
        return;
      case 5: 
        handleConfirm2();
        return;
      case 6: 
        updateSettings();
        return;
      case 7: 
        updateStory();
        return;
      case 8: 
        // State 8 is the battle map; updateBattle itself checks the pause menu and the map overlay
        // first.
        updateBattle();
        return;
      case 10: 
        updateLevelSelect();
        return;
      case 11: 
        updateGameOver();
        return;
      case 12: 
        handleBack();
        return;
      case 13: 
        handleKeys();
        return;
      case 15: 
        updateLoading();
        return;
      case 16: 
        updateScene();
        return;
      case 17: 
        updateSlide();
        break;
      default: 
        break;
      }
    }
  }
  
  public static final void saveCamera()
  {
    if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
      return;
    }
    // Stores the camera corner and marks the camera as ready; tickCounter restarts at 0 from here.
    cameraHomeX = camera.x;
    cameraHomeY = camera.y;
    cameraReady = 1;
    running = true;
    GameRender.tickCounter = 0L;
  }
  
  // Draws the image line by line, shifting each line sideways along a sine wave.
  public static final void drawWave(Graphics graphics, Image image, int x, int y, int width, int amplitude, int period, int phase)
  {
    if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
      return;
    }
    // Left edge of a slice width pixels wide centred in the image: an image 200 wide with width 2
    // starts at 99.
    int left = image.getWidth() - width >> 1;
    for (int row = 0; row < image.getHeight(); row++) {
      // Each row is one pixel high. (row - phase) * 360 / period is the angle in degrees, and >> 8
      // removes sin's scale of 256, so amplitude 40 at 90 degrees shifts 40 * 255 >> 8 = 39
      // pixels.
      graphics.drawRegion(image, left, row, width, 1, 0, x + left + (amplitude * sin((row - phase) * 360 / period) >> 8), y + row, Graphics.TOP | Graphics.LEFT);
    }
    // Restores a full-screen clip, because drawRegion calls may leave a narrow one.
    graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
  }
  
  // Table-based sine in degrees, scaled by 256.
  public static final int sin(int angle)
  {
    if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
      return 0;
    }
    if (angle < 0) {
      return sin(-angle);
    }
    int deg;
    // Adding 360 before % keeps the index positive. For example, 120 reads sineTable[180 - 120] =
    // sineTable[60] = 220, and 210 gives -sineTable[30] = -127.
    if ((deg = (angle + 360) % 360) < 90) {
      return sineTable[deg];
    }
    if (deg < 180) {
      return sineTable[180 - deg];
    }
    if (deg < 270) {
      return -sineTable[deg - 180];
    }
    return -sineTable[360 - deg];
  }
  
  /**
   * Opens a popup on its first page; update then routes keys to updatePopup until closePopup runs.
   */
  public final void showPopup(int id, int kind)
  {
    if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
      return;
    }
    // Every popup opens on page 1. Kind 0 loads a dialog section keyed by the id as text, and any
    // other kind lays out battleMessage.
    frameCounter = 1;
    popupKind = kind;
    if (kind == 0)
    {
      popupId = id;
      // The id becomes the tag suffix, so id 5 reads section D5. The text is wrapped with style 1,
      // 124 pixels wide, 53 pixels per page.
      loadTaggedTextAndWrap(textFile, 5, id + "", GameRender.smallFont, 1, 124, 53);
    }
    else
    {
      popupId = id;
      // battleMessage is copied into the text buffer, so changing it afterwards does not change
      // the open popup.
      setText(battleMessage);
      wrapText(GameRender.smallFont, 1, 124, 53);
    }
    popupState = 1;
  }
  
  public final void drawPopup(Graphics graphics)
  {
    if (checkLong15 != hashKey(encodedStrings[15]) - timeBase) {
      return;
    }
    switch (popupState)
    {
    case 1: 
      // Frame image 21, 169 by 83, at (72, 7); the text then starts at (102, 22) inside it.
      GameRender.drawSpriteRegion(graphics, 21, 0, 0, 169, 83, 0, 72, 7, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
      graphics.setColor(4931618);
      drawLines(graphics, frameCounter, 102, 22);
      if ((popupId == 5) && (popupKind == 0))
      {
        drawTutorialPopup(graphics);
        return;
      }
      if ((popupId == 20) && (popupKind == 0)) {
        drawRecallPopup(graphics);
      }
      break;
    default: 
      break;
    }
  }
  
  public final void updatePopup()
  {
    if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
      return;
    }
    switch (popupState)
    {
    case 1: 
      // 262176 is key code 5 or digit 5. It turns to the next page and closes the popup after the
      // last one.
      if (isJustPressed(262176))
      {
        if (frameCounter < getLineCount())
        {
          frameCounter += 1;
          return;
        }
        closePopup();
      }
      break;
    default: 
      break;
    }
  }
  
  public final void closePopup()
  {
    if (checkLong13 != hashKey(encodedStrings[13]) - timeBase) {
      return;
    }
    if (popupKind == 0)
    {
      switch (popupId)
      {
      case 1: 
      case 9: 
        // Popups 1 and 9 report too few action points; closing them gives the portrait back to the
        // active hero.
        currentHero = units[0].kind;
        portraitMood = 0;
        units[0].setState(0, units[0].direction);
        break;
      case 5: 
        // Popup 5 draws particles, so they are dropped when it closes.
        particles = null;
        break;
      case 6: 
      case 7: 
      case 8: 
        // Popups 6, 7 and 8 announce the hero's death; closing one leads to the game over screen.
        changeState(11);
        break;
      case 11: 
      case 12: 
      case 13: 
      case 14: 
      case 16: 
      case 17: 
      case 18: 
      case 29: 
      case 30: 
        if (popupId == 16)
        {
          // Popup 16 follows placing a marker: control passes to the next free hero and units[0]
          // is rebuilt with that hero's sprites.
          switchCharacter();
          units[0] = createUnit(0 + units[0].kind, units[0].posX, units[0].posY);
        }
        units[0].setState(0, units[0].direction);
        break;
      case 20: 
        // The recall popup lifts every marker, so all three heroes become selectable again.
        for (int i = 0; i < 3; i++)
        {
          slotUsed[i] = false;
          slotX[i] = -1;
          slotY[i] = -1;
        }
        // The two portraits drawn by drawRecallPopup are released; leftSlot and rightSlot come
        // from initRecallPopup.
        GameRender.images[27 + leftSlot] = null;
        GameRender.images[27 + rightSlot] = null;
        units[0].setState(0, units[0].direction);
        break;
      // Hint 5 replaces popup 16 the first time a marker is placed, so it has to switch the hero
      // in the same way.
      case 205: 
        switchCharacter();
        units[0] = createUnit(0 + units[0].kind, units[0].posX, units[0].posY);
        break;
      default: 
        break;
      }
    }
    else
    {
      units[0].setState(0, units[0].direction);
      // Every kind 1 popup except popupId 0, the level-up message, clears this level's door entry.
      // Item finds use id -1, so after a find no door is placed on the level again.
      if (popupId != 0) {
        doorOwners[currentLevel - 1] = -1;
      }
      currentHero = units[0].kind;
      portraitMood = 0;
      battleMessage = "";
    }
    popupState = 0;
    // Clears keys so that the press that closed the popup is not seen again by the state below.
    clearKeys();
    // After a crystal popup (12, 13 or 14), hint 4 is shown once.
    if ((popupId == 12) || (popupId == 13) || (popupId == 14)) {
      checkEvent(4);
    }
    // Popup 10 announces the boss's death; on level 29 it leads to story page 1.
    if ((popupId == 10) && (currentLevel == 29)) {
      openPage(1);
    }
  }
  
  public final void paint(Graphics graphics)
  {
    if (activationCount < 1)
    {
      // The splash decodes one string per painted frame, and its 32 frames leave room for all 20.
      if (decodeIndex < 20)
      {
        encodedStrings[decodeIndex] = decodeString(encodedStrings[decodeIndex]);
        decodeIndex += 1;
      }
      graphics.setColor(0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(16777215);
      if (backImage != null) {
        graphics.drawImage(backImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
      }
      return;
    }
    // Helpers such as drawText draw through currentGraphics, which is only set during this call.
    currentGraphics = graphics;
    if (suspended)
    {
      // While suspended, only the pause screen is drawn.
      drawPause();
    }
    else
    {
      switch (gameState)
      {
      case 2: 
        drawGame(graphics);
        break;
      case 3: 
        drawMenu(graphics);
        break;
      case 4: 
        paintSelection(graphics);
        break;
      case 5: 
        paintSimplePanel(graphics);
        break;
      case 6: 
        drawSettings(graphics);
        break;
      case 7: 
        paintLoading(graphics);
        break;
      case 8: 
        drawPlay(graphics);
        break;
      case 10: 
        paintLevelSelect(graphics);
        break;
      case 11: 
        paintGameOver(graphics);
        break;
      case 12: 
        paintStatus(graphics);
        break;
      case 13: 
        paintGrid(graphics);
        break;
      case 15: 
        drawLoading(graphics);
        break;
      case 16: 
        drawStage(graphics);
        break;
      case 17: 
        paintMenuScene(graphics);
        break;
      default: 
        break;
      }
      // Popups are drawn only once the screen effect has finished, and on top of the state's own
      // drawing.
      if ((popupState != 0) && (GameRender.isEffectDone())) {
        drawPopup(graphics);
      }
      // Advances the running screen effect once per painted frame.
      GameRender.updateEffect();
    }
    currentGraphics = null;
  }
  
  /**
   * Runs the setup of the new state and then switches to it; states without a case only switch.
   */
  private void changeState(int newState)
  {
    if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
      return;
    }
    switch (newState)
    {
    case 2: 
      // Prepares clip values for state 2; the case reads Layout.headerHeight for the top offset.
      GameRender.setKeyMode(1);
      animPhase = 0;
      scrollY = 0;
      clipTop = Layout.headerHeight;
      clipLeft = 0;
      clipHeight = GameRender.layoutMetrics[5] - Layout.headerHeight;
      break;
    case 3: 
      particles = null;
      titleParticles = null;
      // The menu starts on Continue when a save exists, and on New Game otherwise.
      if (hasSave())
      {
        canContinue = true;
        menuIndex = 1;
      }
      else
      {
        canContinue = false;
        menuIndex = 0;
      }
      GameRender.stopEffect();
      // Leaving the game for the menu also drops the tile pictures.
      TileRenderer.releaseTiles();
      break;
    case 4: 
      helpIndex = 0;
      animPhase = 0;
      break;
    case 5: 
      frameCounter = 1;
      // About screen: tag index 1, style 3 centred, width screen - 6 and page height screen - 68.
      loadAndWrapText(textFile, 1, GameRender.smallFont, 3, GameRender.layoutMetrics[4] - 6, GameRender.layoutMetrics[5] - 68);
      break;
    case 6: 
      cursorX = 0;
      break;
    case 7: 
      GameRender.stopEffect();
      animPhase = 0;
      frameCounter = 1;
      // Story screen: section D102 in style 4, scrolling inside the dialogHeight area.
      loadTaggedTextAndWrap(textFile, 5, "102", GameRender.smallFont, 4, GameRender.layoutMetrics[4] - 4, dialogHeight);
      GameRender.startEffect(3, true, 2, 0);
      break;
    case 8: 
      GameRender.stopEffect();
      // Builds a new 31 by 31 map for currentLevel and lifts every marker; the turn starts at
      // phase 0.
      createMap(31, 31, currentLevel);
      turnPhase = 0;
      loopCount = 0;
      for (int i = 0; i < 3; i++)
      {
        slotUsed[i] = false;
        slotY[i] = -1;
        slotX[i] = -1;
      }
      GameRender.startEffect(3, true, 2, 0);
      break;
    case 10: 
      GameRender.stopEffect();
      // The level number starts 20 pixels below the vertical centre and rises from there.
      hudHeight = GameRender.layoutMetrics[11] + 2 + 18;
      canvasWidth = GameRender.layoutMetrics[4];
      animPhase = 0;
      running = false;
      break;
    case 11: 
      GameRender.stopEffect();
      // Game over drops the tile pictures before its effect starts.
      TileRenderer.releaseTiles();
      GameRender.startEffect(3, true, 2, 0);
      break;
    case 12: 
      GameRender.stopEffect();
      TileRenderer.releaseTiles();
      frameCounter = 1;
      animPhase = 0;
      // Ending screen: tag index 4, scrolling style 4 in the dialogHeight area.
      loadAndWrapText(textFile, 4, GameRender.smallFont, 4, GameRender.layoutMetrics[4] - 4, dialogHeight);
      GameRender.startEffect(3, true, 2, 0);
      break;
    case 13: 
      GameRender.stopEffect();
      animFrame = 0;
      frameCounter = 1;
      // Start screen: section D101 in style 4, with the text from y 185 and the height left after
      // 185 + 34 pixels.
      loadTaggedTextAndWrap(textFile, 5, "101", GameRender.smallFont, 4, GameRender.layoutMetrics[4] - 8, GameRender.layoutMetrics[5] - 185 - 34);
      startPointsRow = 0;
      break;
    case 15: 
      initStep = 0;
      break;
    default: 
      break;
    }
    // The setup above runs before the state is switched, and selectTrackGroup then sees the new
    // state.
    gameState = newState;
    // selectTrackGroup reads currentLevel for state 8, so the level must already be set.
    selectTrackGroup(gameState);
  }
  
  // Loads resources a step at a time while the progress bar is shown.
  public final void updateLoading()
  {
    if (checkInt16 != hashKey(encodedStrings[16]) - timeBase) {
      return;
    }
    switch (initStep)
    {
    case 5: 
      // Step 5 loads the frame sets that steps 10 and 15 use to build sprites.
      GameRender.loadFrameSets();
      GameRender.allocateImages();
      break;
    case 10: 
      // All four menu sprites share frame set 15 and differ only by sequence.
      cursorSprite = new SpriteAnimator(GameRender.frameSets[9]);
      bladeSprite = new SpriteAnimator(GameRender.frameSets[15]);
      bladeSprite.setSequence(2);
      focusActor = new SpriteAnimator(GameRender.frameSets[15]);
      focusActor.setSequence(0);
      arrowSprite = new SpriteAnimator(GameRender.frameSets[15]);
      arrowSprite.setSequence(1);
      orbSprite = new SpriteAnimator(GameRender.frameSets[15]);
      orbSprite.setSequence(1);
      break;
    case 15: 
      renderer = new TileRenderer();
      // The camera starts at the map origin with the view's size.
      camera = new Rect(0, 0, Layout.viewWidth, Layout.viewHeight);
      grid = new Rect(Layout.viewWidth >> 1, Layout.viewHeight >> 1);
      bounds = new Rect();
      break;
    case 30: 
      // Step 30 loads all five music players, then starts the intro.
      loadTracks(-1);
      // This leaves initStep at 31 after the increment below, still under the limit
      // drawLoading checks.
      changeState(16);
      break;
    default: 
      break;
    }
    // Counts every frame, so each listed step runs exactly once.
    initStep += 1;
  }
  
  public final void drawLoading(Graphics graphics)
  {
    if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
      return;
    }
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
    // The bar sits at four fifths of the screen height.
    int barY = GameRender.layoutMetrics[5] * 4 / 5;
    if (initStep < 32) {
      // Centred bar 160 by 10, filled in proportion to initStep out of 30.
      drawProgressBar(graphics, GameRender.layoutMetrics[4] - 160 >> 1, barY, 2512523, 7317455, 7317455, 998254, initStep, 30, 160, 10);
    }
  }
  
  private void drawProgressBar(Graphics graphics, int x, int y, int outerColor, int innerColor, int fillColor, int backColor, int value, int max, int width, int height)
  {
    if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
      return;
    }
    // Clamps value, so the fill never passes the frame.
    if (value > max) {
      value = max;
    }
    graphics.setColor(outerColor);
    graphics.drawRect(x, y, width, height);
    graphics.setColor(innerColor);
    graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    graphics.setColor(backColor);
    // The inside is width - 3 by height - 3 from (x + 2, y + 2).
    graphics.fillRect(x + 2, y + 2, width - 3, height - 3);
    graphics.setColor(fillColor);
    // For width 160, value 15 and max 30 the fill is 160 * 15 / 30 - 3 = 77 pixels; value 0 gives
    // -3, and fillRect draws nothing for a width of 0 or less.
    graphics.fillRect(x + 2, y + 2, width * value / max - 3, height - 3);
  }

    /**
     * Intro state machine, one step per call, driven by animPhase 0 to 16. Most phases use
     * GameRender.lastTick as a frame counter and reset it to 0 before advancing.
     */
    private void updateScene() {
        if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
            return;
        }

        //按确定键跳过片头
        if (isJustPressed(327712)) {
            changeState(3);
            return;
        }

        switch (animPhase) {
            case 0:
                // Phase 0: the backdrop slides up 10 pixels per frame until its top reaches
                // -Layout.tileHeight.
                backdropY -= 10;

                if (backdropY <= -Layout.tileHeight) {
                    backdropY = -Layout.tileHeight;

                    // Band takes one third of the height left between the two bars. With height
                    // 320 and bar 40: (320 - 80) / 3 = 80, and bottomBarY = 280.
                    bandHeight = (GameRender.layoutMetrics[5] - Layout.tileHeight * 2) / 3;
                    bottomBarY = GameRender.layoutMetrics[5] - Layout.tileHeight;

                    // Intro music: track 1, played 15 times.
                    playTrack(1, 15);

                    bandY = bottomBarY;
                    GameRender.lastTick = 0L;
                    animPhase++;
                    return;
                }
                break;
            case 1:
                // Phase 1: the band rises from the bottom bar while the backdrop follows, and both
                // are clamped; after 11 ticks the actor appears.
                GameRender.lastTick += 1L;

                bandY -= 10;
                backdropY -= 10;

                if (backdropY <= -Layout.tileHeight - bandHeight) {
                    backdropY = -Layout.tileHeight - bandHeight;
                }

                if (bandY < bottomBarY - bandHeight) {
                    bandY = bottomBarY - bandHeight;
                }

                if (GameRender.lastTick > 10L) {
                    // The actor starts at the right edge, vertically centred in the space above
                    // the band.
                    actorX = GameRender.layoutMetrics[4];
                    actorY = Layout.tileHeight + (GameRender.layoutMetrics[5] - Layout.tileHeight * 2 - bandHeight >> 1) - (Layout.layoutPoints[1][1] >> 1);
                    actorSpeed = 10;
                    actorDirection = 1;

                    initTitleParticles();

                    GameRender.lastTick = 0L;
                    animPhase++;
                    return;
                }
                break;
            case 2:
                // Same heading order as stepX and stepY: 0 down, 1 left, 2 up, 3 right.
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

                // Slows to 1 pixel per frame once the actor's left edge is within half its width
                // of the centre.
                if (actorX <= GameRender.layoutMetrics[8] - (Layout.layoutPoints[1][1] >> 1)) {
                    actorSpeed = 1;
                }

                GameRender.lastTick += 1L;

                if (GameRender.lastTick >= 20L) {
                    // Two halves enter from the left, the right one 90 pixels ahead of the other.
                    leftPartX = -Layout.layoutPoints[4][0];
                    rightPartX = leftPartX + 90;

                    rightPartY = Layout.tileHeight;
                    leftPartY = bottomBarY - bandHeight;

                    actorSpeed = 5;

                    GameRender.lastTick = 0L;
                    animPhase++;
                    return;
                }
                break;
            case 3:
                // Phase 3: the actor drifts up and left while the halves slide 20 pixels per frame
                // until the left half is centred.
                actorY -= actorSpeed;
                actorX -= actorSpeed;

                rightPartX += 20;
                leftPartX += 20;

                if (leftPartX >= GameRender.layoutMetrics[8] - (Layout.layoutPoints[4][0] >> 1)) {
                    leftPartX = GameRender.layoutMetrics[8] - (Layout.layoutPoints[4][0] >> 1);
                    rightPartX = leftPartX + 90;
                }

                if (GameRender.lastTick >= 20L) {
                    // After 20 ticks, image 35 is placed at the bottom bar to rise in phase 4.
                    image35X = GameRender.layoutMetrics[8] - (Layout.layoutPoints[6][0] >> 1);
                    image35Y = bottomBarY;
                    backdropY = Layout.tileHeight;
                    animPhase++;
                    GameRender.lastTick = 0L;
                }

                GameRender.lastTick += 1L;
                return;
            case 4:
                // Image 35 rises 70 pixels per frame until its bottom sits on the bar; the
                // backdrop moves up 5 pixels while it is still travelling.
                image35Y -= 70;

                if (image35Y > bottomBarY - Layout.layoutPoints[6][1]) {
                    backdropY -= 5;
                }

                if (image35Y < bottomBarY - Layout.layoutPoints[6][1]) {
                    image35Y = bottomBarY - Layout.layoutPoints[6][1];

                    option0X = GameRender.layoutMetrics[4];
                    option0Y = GameRender.layoutMetrics[11] - 40;
                    // Starts to the right of its centred x by option0X + 41, then slides left 70 px
                    // per frame in phase 5 until clamped at 0.
                    image36X = option0X + 41 + GameRender.layoutMetrics[8] - (Layout.layoutPoints[7][0] >> 1);
                    // Image 36 is centred between the top bar and the bottom bar; baselineY marks
                    // its bottom edge.
                    image36Y = Layout.tileHeight + (bottomBarY - Layout.tileHeight - Layout.layoutPoints[7][1] >> 1);

                    baselineY = image36Y + Layout.layoutPoints[7][1];
                }

                if (GameRender.lastTick > 25L) {
                    animPhase++;
                }

                GameRender.lastTick += 1L;
                return;
            case 5:
                // Phase 5: image 36 slides left 70 pixels per frame and stops at x 0.
                image36X -= 70;

                if (image36X < 0) {
                    image36X = 0;

                    // Option 1 starts 41 pixels off the left edge, the width of its icon, and
                    // slides right.
                    option1X = -41;
                    option1Y = GameRender.layoutMetrics[11] - 40;

                    image37X = option1X - 41 - GameRender.layoutMetrics[8] - (Layout.layoutPoints[8][0] >> 1);
                    image37Y = Layout.tileHeight + (bottomBarY - Layout.tileHeight - Layout.layoutPoints[8][1] >> 1);
                    baselineY = image37Y + Layout.layoutPoints[8][1];

                    animPhase++;
                    return;
                }
                break;
            case 6:
                // Phase 6: image 37 slides right until it is centred.
                image37X += 70;

                if (image37X >= GameRender.layoutMetrics[8] - (Layout.layoutPoints[8][0] >> 1)) {
                    image37X = GameRender.layoutMetrics[8] - (Layout.layoutPoints[8][0] >> 1);
                    GameRender.lastTick = 0L;
                    animPhase++;
                    return;
                }
                break;

            case 7:
                option2X = GameRender.layoutMetrics[4];
                option2Y = GameRender.layoutMetrics[11] - 40;

                // Phase 7: image 38 and option 2 start at the right and slide left in phase 8.
                image38X = option2X + 41 + GameRender.layoutMetrics[8] - (Layout.layoutPoints[9][0] >> 1);
                image38Y = Layout.tileHeight + (bottomBarY - Layout.tileHeight - Layout.layoutPoints[9][1] >> 1);
                baselineY = image38Y + Layout.layoutPoints[9][1];
                animPhase++;
                return;

            case 8:
                image38X -= 70;

                if (image38X <= GameRender.layoutMetrics[8] - (Layout.layoutPoints[9][0] >> 1)) {
                    image38X = GameRender.layoutMetrics[8] - (Layout.layoutPoints[9][0] >> 1);
                    GameRender.lastTick = 0L;
                    animPhase++;
                    return;
                }
                break;

            case 9:
                //白屏
                sceneShade = 16777215;
                animPhase++;
                return;

            case 10:
                // Phase 10 waits five ticks on the white fill before showing image 39.
                if (GameRender.lastTick > 4L) {
                    GameRender.lastTick = 0L;

                    image39X = GameRender.layoutMetrics[8] - (Layout.layoutPoints[10][0] >> 1);

                    backdropY = 0;
                    image39Y = GameRender.layoutMetrics[5] - Layout.layoutPoints[10][1] >> 1;

                    // Starts screen effect 0; phase 11 then counts 8 ticks.
                    GameRender.startEffect(0, true, 2, 0);

                    animPhase++;
                }

                GameRender.lastTick += 1L;
                return;

            case 11:
                GameRender.lastTick += 1L;

                if (GameRender.lastTick >= 8L) {
                    animPhase++;
                    return;
                }
                break;

            case 12:
                GameRender.lastTick = 0L;
                animPhase++;
                return;

            case 13:
                // Phase 13: the two curtains open 5 pixels per frame each way for 20 ticks.
                topCurtainY -= 5;
                bottomCurtainY += 5;

                if (topCurtainY < -Layout.tileHeight) {
                    // From here sceneShade is a grey level 0 to 255 rather than an RGB value.
                    // Phase 14 reads it through setColor(r, g, b).
                    sceneShade = 0;
                }

                if (GameRender.lastTick >= 20L) {
                    animPhase++;
                }

                GameRender.lastTick += 1L;
                return;

            case 14:
                //由黑渐变为白
                sceneShade += 25;

                // Steps of 25 from 0 reach 250 after ten frames, and the clamp makes the eleventh
                // 255; if phase 13 left the white RGB value in place, the clamp gives 255 at once.
                if (sceneShade >= 255) {
                    sceneShade = 255;
                }

                if (sceneShade == 255) {
                    GameRender.lastTick = 0L;

                    // Reveal parameters for drawWave. waveWidth grows to the image width
                    // first, then waveAmplitude shrinks to 0, and that clears waveShown.
                    waveAmplitude = Layout.layoutPoints[12][0] >> 1;
                    wavePeriod = Layout.layoutPoints[12][0] >> 1;
                    waveWidth = 2;
                    wavePhase = 0;
                    waveShown = true;
                    // The reveal draws images[1] directly, so it is loaded before phase 15.
                    GameRender.loadImage(1);

                    animPhase++;
                    return;
                }
                break;
            case 15:
                // Phase 15 waits until drawStage finishes the reveal and clears waveShown.
                if (!waveShown) {
                    GameRender.tickCounter = 0L;
                    animPhase++;
                    return;
                }
                break;

            case 16:
                // Any nonzero exitFlag leaves the intro for state 3. Phase 16 otherwise waits
                // forever.
                if (exitFlag != 0) {
                    // Phase 16 is the title screen: any new key press ends the intro.
                    changeState(3);
                }
                break;
            default:
                break;
        }
    }

    private void drawScene(Graphics graphics) {
        if (checkInt10 != hashKey(encodedStrings[10]) - timeBase) {
            return;
        }

        // Before phase 13, sceneShade is an RGB fill for the whole screen.
        if (animPhase < 13) {
            GameRender.fillScreenRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5], sceneShade);
        }

        // The backdrop shows in every phase except 10 and 14.
        if (animPhase <= 9 || animPhase == 11 || animPhase == 12 || animPhase == 13 || animPhase == 15 || animPhase == 16) {
            GameRender.drawSpriteRegion(graphics, 2, 0, 0, Layout.layoutPoints[0][0], Layout.layoutPoints[0][1], 0, 0, backdropY, Graphics.TOP | Graphics.LEFT);
        }

        // Image 39 shows while the screen effect from phase 10 runs.
        if (animPhase == 11 || animPhase == 12 || animPhase == 13) {
            GameRender.drawSpriteRegion(graphics, 39, 0, 0, Layout.layoutPoints[10][0], Layout.layoutPoints[10][1], 0, image39X, image39Y, Graphics.TOP | Graphics.LEFT);
        }

        if (animPhase == 16 || animPhase == 15) {
            GameRender.drawSpriteRegion(graphics, 0, 0, 0, Layout.layoutPoints[11][0], Layout.layoutPoints[11][1], 0, GameRender.layoutMetrics[8] - (Layout.layoutPoints[11][0] >> 1), 58, Graphics.TOP | Graphics.LEFT);
        }

        if (animPhase >= 1 && animPhase <= 3) {
            // Band fill and light streaks while the band is open, phases 1 to 3.
            GameRender.fillScreenRect(0, bandY, GameRender.layoutMetrics[4], bandHeight, 1448074);

            drawLightStreaks(graphics);
        }

        if (animPhase >= 4 && animPhase <= 9) {
            // Image 35 stays visible from phase 4 to the white flash.
            GameRender.drawSpriteRegion(graphics, 35, 0, 0, Layout.layoutPoints[6][0], Layout.layoutPoints[6][1], 0, image35X, image35Y, Graphics.TOP | Graphics.LEFT);
        }

        if (animPhase >= 5 && animPhase <= 9) {
            if (animPhase == 5) {
                // Width is fixed at 240 rather than taken from Layout.layoutPoints.
                GameRender.drawSpriteRegion(graphics, 3, 0, 0, 240, Layout.layoutPoints[7][1], 0, 0, GameRender.layoutMetrics[11] - (Layout.layoutPoints[7][1] >> 1), Graphics.TOP | Graphics.LEFT);
            }

            if (animPhase <= 6) {
                // Option 0 shows until option 1 takes over after phase 6.
                drawOption(graphics, 0, 1, option0X, option0Y);
            }

            if (animPhase < 7) {
                GameRender.drawSpriteRegion(graphics, 36, 0, 0, Layout.layoutPoints[7][0], Layout.layoutPoints[7][1], 0, image36X, image36Y, Graphics.TOP | Graphics.LEFT);
            }

            if (animPhase >= 6) {
                drawOption(graphics, 1, 3, option1X, option1Y);
            }

            if (animPhase <= 8 && animPhase >= 6) {
                GameRender.drawSpriteRegion(graphics, 37, 0, 0, Layout.layoutPoints[8][0], Layout.layoutPoints[8][1], 0, image37X, image37Y, Graphics.TOP | Graphics.LEFT);
            }

            if (animPhase >= 8) {
                drawOption(graphics, 2, 1, option2X, option2Y);

                GameRender.drawSpriteRegion(graphics, 38, 0, 0, Layout.layoutPoints[9][0], Layout.layoutPoints[9][1], 0, image38X, image38Y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawStage(Graphics graphics) {
        if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }

        // The backdrop and the scene pictures come first, then the particles and the actor
        // pictures on top.
        drawScene(graphics);

        if (animPhase == 2 || animPhase == 3 || animPhase == 4) {
            drawTitleParticles(graphics);
        }

        switch (animPhase) {
            case 2:
                // Actor image 30 in phases 2 and 3; the two halves, images 33 and 34, only in
                // phase 3.
                GameRender.drawSpriteRegion(graphics, 30, 0, 0, Layout.layoutPoints[1][0], Layout.layoutPoints[1][1], 0, actorX, actorY, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                GameRender.drawSpriteRegion(graphics, 30, 0, 0, Layout.layoutPoints[1][0], Layout.layoutPoints[1][1], 0, actorX, actorY, Graphics.TOP | Graphics.LEFT);

                GameRender.drawSpriteRegion(graphics, 33, 0, 0, Layout.layoutPoints[4][0], Layout.layoutPoints[4][1], 0, leftPartX, leftPartY, Graphics.TOP | Graphics.LEFT);
                GameRender.drawSpriteRegion(graphics, 34, 0, 0, Layout.layoutPoints[5][0], Layout.layoutPoints[5][1], 0, rightPartX, rightPartY, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                // Options 0, 1 and 2 are moved here, once per painted frame, while their phases
                // last.
                option0X -= 70;
                break;
            case 6:
            case 7:
                if (animPhase == 6) {
                    option1X += 70;
                }
                break;
            case 8:
            case 9:
                if (animPhase == 8) {
                    option2X -= 70;
                }
                break;

            case 14:
                // Grey level fill. The same component in r, g and b fades from black to white as
                // sceneShade rises.
                graphics.setColor(sceneShade, sceneShade, sceneShade);
                graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
                break;
            case 15:
                if (waveShown) {
                    //标题图展开
                    drawWave(graphics, GameRender.images[1], GameRender.layoutMetrics[4] - Layout.layoutPoints[12][0] >> 1, 120, waveWidth,
                            waveAmplitude, wavePeriod, wavePhase);

                    if (waveWidth < Layout.layoutPoints[12][0]) {
                        waveWidth += 10;

                        if (waveWidth > Layout.layoutPoints[12][0]) {
                            waveWidth = Layout.layoutPoints[12][0];
                        }
                    } else if (waveAmplitude > 0) {
                        waveAmplitude -= 10;

                        if (waveAmplitude <= 0) {
                            waveShown = false;
                        }
                    }

                    wavePhase += 6;
                }
                break;
            case 16:
                drawOverlay(graphics);

                //闪烁提示
                if (GameRender.tickCounter % 5L == 0L) {
                    // The prompt picture blinks, shown on every fifth tick.
                    GameRender.drawSpriteRegion(graphics, 53, 0, 0, 166, 32, 0, GameRender.layoutMetrics[4] - 166 >> 1, GameRender.layoutMetrics[5] - 32 - 10, Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                break;
        }

        // Curtains are drawn last, over everything else.
        GameRender.fillScreenRect(0, topCurtainY, GameRender.layoutMetrics[4], Layout.tileHeight, 0);
        GameRender.fillScreenRect(0, bottomCurtainY, GameRender.layoutMetrics[4], Layout.tileHeight, 0);
    }

    public final void drawOption(Graphics g, int option_type, int direction, int offSetX, int offSetY) {
        if (checkInt6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }

        int optionIcon = 0;
        int fillColor = 0;

        // Type 0, 1 and 2 pick icon 41, 40 or 42 and the matching strip colour.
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
            // Heading 1 draws the icon mirrored and fills from its right edge, offSetX + 41, to
            // the screen edge.
            cursorLayer = 2;
            txPos = offSetX + 41;
            fillWidth = GameRender.layoutMetrics[4] - txPos;
        } else {
            cursorLayer = 0;
            // Otherwise the strip runs from x 0 to the icon's left edge.
            fillWidth = offSetX;
            txPos = offSetX - fillWidth;
        }

        GameRender.drawSpriteRegion(g, optionIcon, 0, 0, 41, 80, cursorLayer, offSetX, offSetY, Graphics.TOP | Graphics.LEFT);
        // The strip is 81 pixels high at centre - 40, level with the icon that callers place at
        // the same y.
        GameRender.fillScreenRect(txPos, GameRender.layoutMetrics[11] - 40, fillWidth, 81, fillColor);
    }

    /**
     * titleParticleCount must be set before the first call. The table is allocated only
     * once, so a later larger count would overrun it.
     */
    private void initTitleParticles() {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }

        if (titleParticles == null) {
            titleParticles = new int[titleParticleCount * 5];
        }

        titleParticleTop = Layout.tileHeight;
        // Vertical range left for particles between the top bar and the band, minus one particle's
        // height.
        titleParticleSpread = bottomBarY - Layout.tileHeight - bandHeight - Layout.layoutPoints[3][1];

        for (int i = 0; i < titleParticleCount; i++) {
            resetParticle(i, titleParticleTop, titleParticleSpread);
        }
    }

    private void resetParticle(int particleIndex, int startY, int spread) {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }

        int base = particleIndex * 5;
        // Picks picture 0 or 1 and puts the particle at the right edge at a random height in the
        // range.
        titleParticles[base + 0] = GameRender.randomInt(2);
        titleParticles[base + 1] = GameRender.layoutMetrics[4];
        titleParticles[base + 2] = startY + GameRender.randomInt(spread);
        //1 向左移动，6 向左上移动
        titleParticles[base + 3] = GameRender.randomInt(2) == 0 ? 1 : 6;
        //速度 5-14
        titleParticles[base + 4] = 5 + GameRender.randomInt(10);
    }

    private void drawTitleParticles(Graphics g) {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }

        for (int i = 0; i < titleParticleCount; i++) {
            int idx = i * 5;

            int imageIndex = titleParticles[idx + 0];

            //移出屏幕后重新生成
            if (titleParticles[idx + 1] < -30 || titleParticles[idx + 1] > GameRender.layoutMetrics[4] + 10 || titleParticles[idx + 2] < -30 || titleParticles[idx + 2] > GameRender.layoutMetrics[5] + 10) {
                // A particle that leaves the screen by more than the margins is respawned at the
                // right edge.
                resetParticle(i, titleParticleTop, titleParticleSpread);
            }

            switch (titleParticles[idx + 3]) {
                case 1:
                    // Moves left by twice the speed, so speeds 5 to 14 give 10 to 28 pixels per
                    // frame.
                    titleParticles[idx + 1] -= titleParticles[idx + 4] << 1;
                    break;
                case 6:
                    titleParticles[idx + 1] -= titleParticles[idx + 4] << 1;
                    titleParticles[idx + 2] -= titleParticles[idx + 4];
                    break;
                default:
                    break;
            }

            // imageIndex 0 or 1 selects image 31 or 32 and Layout.layoutPoints row 2 or 3.
            GameRender.drawSpriteRegion(g, 31 + imageIndex, 0, 0, Layout.layoutPoints[2 + imageIndex][0], Layout.layoutPoints[2 + imageIndex][1], 0, titleParticles[idx + 1], titleParticles[idx + 2], Graphics.TOP | Graphics.LEFT);
        }
    }

    private void handleMenuInput() {
        if (checkLong7 != hashKey(encodedStrings[7]) - timeBase) {
            return;
        }

        // 327712 is 262176 | 65536: key code 5, digit 5 or key code 6.
        if (isJustPressed(327712)) {
            switch (menuIndex) {
                case 0:
                    changeState(7);
                    break;
                case 1:
                    // Continue loads the save, or starts fresh when loading fails, and then shows
                    // the level banner.
                    startGame();
                    changeState(10);
                    break;
                case 2:
                    changeState(6);
                    break;
                case 3:
                    changeState(4);
                    break;
                case 4:
                    changeState(5);
                    break;
                case 5:
                    // The main loop sees this on its next check and runs cleanup.
                    GameRender.quitRequested = true;
                    break;
                default:
                    break;
            }
        }

        //上移，未开放的第二项跳过
        if (isJustPressed(32784)) {
            if (0 < menuIndex) {
                menuIndex--;
                // Item 1 is skipped while canContinue is false. From 2, up lands on 0.
                if (menuIndex == 1 && !canContinue) {
                    menuIndex--;
                }
            } else {
                menuIndex = (byte) (labels.length - 1);
            }
        }

        //下移，未开放的第二项跳过
        if (isJustPressed(8256)) {
            if (menuIndex < labels.length - 1) {
                menuIndex++;
                if (menuIndex == 1 && !canContinue) {
                    menuIndex++;
                    // Skips item 1 when there is no save, landing on item 2.
                    return;
                }
            } else {
                menuIndex = 0;
            }
        }
    }

    private void drawOverlay(Graphics graphics) {
        if (checkInt14 != hashKey(encodedStrings[14]) - timeBase) {
            return;
        }

        GameRender.drawSpriteRegion(graphics, 0, 0, 0, Layout.layoutPoints[11][0], Layout.layoutPoints[11][1], 0, GameRender.layoutMetrics[8] - (Layout.layoutPoints[11][0] >> 1), 58, Graphics.TOP | Graphics.LEFT);
        GameRender.drawSpriteRegion(graphics, 1, 0, 0, Layout.layoutPoints[12][0], Layout.layoutPoints[12][1], 0, GameRender.layoutMetrics[4] - Layout.layoutPoints[12][0] >> 1, 120, Graphics.TOP | Graphics.LEFT);
        GameRender.drawSpriteRegion(graphics, 56, 0, 0, 42, 37, 0, 0, 90, Graphics.TOP | Graphics.LEFT);
        GameRender.drawSpriteRegion(graphics, 55, 0, 0, 113, 25, 0, GameRender.layoutMetrics[4] - 113 >> 1, 120 + Layout.layoutPoints[12][1] + 8, Graphics.TOP | Graphics.LEFT);
    }

    private void drawMenu(Graphics g) {
        if (checkInt2 != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }

        g.setColor(0);
        g.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        g.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);

        GameRender.drawSpriteRegion(g, 2, 0, 0, Layout.layoutPoints[0][0], Layout.layoutPoints[0][1], 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawOverlay(g);

        // The 86-pixel bubble is centred horizontally.
        int bubbleX = GameRender.layoutMetrics[4] - 86 >> 1;
        int index;
        // index is the bubble's top, 38 pixels above the bottom; the arrows sit 25 pixels below
        // it.
        int arrowY = (index = GameRender.layoutMetrics[5] - 33 - 5) + 17 + 8;

        //菜单左右两侧的箭头
        bladeSprite.draw(g, bubbleX - 14 - 4, arrowY);
        focusActor.draw(g, bubbleX + 86 + 4, arrowY);

        bladeSprite.looping = true;
        bladeSprite.nextFrame();
        focusActor.looping = true;
        focusActor.nextFrame();

        // menuIndex selects a 33-pixel strip of image 54, so item 3 starts at y 99.
        GameRender.drawSpriteRegion(g, 54, 0, menuIndex * 33, 86, 33, 0, bubbleX, index, Graphics.TOP | Graphics.LEFT);
    }

    public final void updateSettings() {
        if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }

        //切换声音开关
        if (isJustPressed(327712) && cursorX == 0) {
            // Sound on asks updatePlayback to play, and sound off asks it to stop and release.
            soundOn = !soundOn;
            if (soundOn) {
                soundOn = true;
                musicTrack = 1;
            } else {
                soundOn = false;
                musicTrack = 4;
            }
        }

        // 131083 is 131072 | 8 | 2 | 1: key code 7 or digits 3, 1 and 0, the back keys.
        if (isJustPressed(131083)) {
            changeState(3);
        }
    }

    public final void drawSettings(Graphics graphics) {
        if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        // A 240-wide header and panel over the whole height.
        paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
        GameRender.drawText(graphics, "\u58f0\u97f3", GameRender.layoutMetrics[8], GameRender.layoutMetrics[11], Graphics.BOTTOM | Graphics.HCENTER, 6048808);
        if (soundOn) {
            // The on label is drawn in yellow and the off label in white, one line below the sound
            // title.
            GameRender.drawText(graphics, "\u5f00", GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] + GameRender.layoutMetrics[7], Graphics.BOTTOM | Graphics.HCENTER, 16776960);
        } else {
            GameRender.drawText(graphics, "\u5173", GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] + GameRender.layoutMetrics[7], Graphics.BOTTOM | Graphics.HCENTER, 16777215);
        }
        drawText("\u8fd4\u56de", 0);
    }

    public final void updateHelp() {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }

        switch (animPhase) {
            case 0:
                // 4100 is key code 1 or digit 2. It moves up the list and wraps from the top to
                // the last entry.
                if (isJustPressed(4100)) {
                    if (--helpIndex < 0) {
                        helpIndex = (byte) (helpLabels.length - 1);
                        return;
                    }
                    break;
                }

                // 16640 is key code 2 or digit 8. It moves down and wraps from the last entry to
                // the first.
                if (isJustPressed(16640)) {
                    if (helpLabels.length - 1 < ++helpIndex) {
                        helpIndex = 0;
                        return;
                    }
                    break;
                }

                //返回：游戏中进入则回到游戏，否则回主菜单
                if (isJustPressed(131083)) {
                    // commitSelection drops the wrapped text before leaving.
                    commitSelection();
                    // Returning to a game sets gameState directly instead of calling changeState.
                    if (pauseMenuOpen) {
                        gameState = 8;
                        return;
                    }
                    changeState(3);
                    return;
                }

                if (isJustPressed(327712)) {
                    // Only phases 1 to 6 are handled below, so helpLabels must hold at most six
                    // pages. Text id is 6 + helpIndex.
                    animPhase = helpIndex + 1;
                    frameCounter = 1;
                    loadAndWrapText(textFile, 6 + helpIndex, GameRender.smallFont, 1, GameRender.layoutMetrics[4] - 6, GameRender.layoutMetrics[5] - 68);
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Up or down keys page through the help text.
                adjustVolume();
                if (isJustPressed(131083)) {
                    commitSelection();
                    // Back returns from a page to the list.
                    animPhase = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void paintSelection(Graphics graphics) {
        if(checkLong3 != hashKey(encodedStrings[3]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
        switch(animPhase) {
        default:
            break;

        case 0: // '\0'
            // Row spacing: a 320-high screen with GameRender.layoutMetrics[7] 14 gives (320 - 14 - 3) / 7 = 43,
            // so items sit at 43, 86, and so on.
            int i = ((GameRender.layoutMetrics[5] - GameRender.layoutMetrics[7]) - 3) / 7;
            int k = i;
            for(int l = 0; l < helpLabels.length; l++) {
                int i1 = helpIndex != l ? 6048808 : 16711680;
                GameRender.drawText(graphics, helpLabels[l], GameRender.layoutMetrics[8], k, Graphics.TOP | Graphics.HCENTER, i1);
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
            drawLabel(graphics, frameCounter, 3, 34, 1);
            drawCounter(0, GameRender.layoutMetrics[5] - 3, frameCounter, getLineCount());
            break;
        }
        drawText("\u8fd4\u56de", 0);
    }

    private void drawCounter(int i, int j, int k, int i1) {
        if(checkInt6 != hashKey(encodedStrings[6]) - timeBase)
            return;
        // Draws "page/total", e.g. "2/5".
        GameRender.drawText(currentGraphics, k + "/" + i1, GameRender.layoutMetrics[8], j, Graphics.BOTTOM | Graphics.HCENTER, 16777215);
    }

    public final void handleConfirm2() {
        if(checkLong11 != hashKey(encodedStrings[11]) - timeBase)
            return;
        // Back leaves the about screen; the page keys are handled below.
        if(isJustPressed(131083))
        {
            commitSelection();
            changeState(3);
        }
        adjustVolume();
    }

    public final void paintSimplePanel(Graphics graphics) {
        if(checkInt2 != hashKey(encodedStrings[2]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
        graphics.setColor(6048808);
        // Text starts 34 pixels down, just below the header bar.
        drawLines(graphics, frameCounter, 3, 34);
        drawCounter(0, GameRender.layoutMetrics[5] - 3, frameCounter, getLineCount());
        drawText("\u8fd4\u56de", 0);
    }

    public final void paintHeaderBar(Graphics graphics, int i, int j, int k, int i1, boolean flag)
    {
        if(checkInt14 != hashKey(encodedStrings[14]) - timeBase)
            return;
        // Fills the area below the 34-pixel bar with the panel colour, then draws bar image 45 at
        // the top.
        GameRender.fillScreenRect(i, j + 34, k, i1 - 34, 15254370);
        GameRender.drawSpriteRegion(graphics, 45, 0, 0, 240, 34, 0, i, j, Graphics.TOP | Graphics.LEFT);
        // Restores a full-screen clip.
        graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
    }

    public final void openPage(int i) {
        if(checkLong15 != hashKey(encodedStrings[15]) - timeBase)
            return;
        frameCounter = 1;
        slideCount = 0;
		// Story page i reads section D(104 + i), so page 0 reads D104. It uses style 2, which
		// drawLines draws left aligned, with width screen - 8 and the height under the header and
		// bar.
		loadTaggedTextAndWrap(textFile, 5,
				String.valueOf(104 + i),
				GameRender.smallFont, 2, GameRender.layoutMetrics[4] - 8,
				(GameRender.layoutMetrics[5] - 34) - Layout.headerHeight);
		pageIndex = i;
		// The portrait starts off-screen, and the panel starts below the screen.
		roundCount = -108;
		progressPercent = GameRender.layoutMetrics[5];
        animPhase = 0;
        changeState(17);
    }

    public final void updateSlide() {
        if(checkLong11 != hashKey(encodedStrings[11]) - timeBase)
            return;
        switch(animPhase) {
        default:
            break;

        case 0: // '\0'
            // The panel top starts at the screen height (set in openPage) and rises 20 pixels a
            // tick until it reaches Layout.headerHeight.
            progressPercent -= 20;
            if(progressPercent < Layout.headerHeight) {
                progressPercent = Layout.headerHeight;
                animPhase++;
            }
            break;

        case 1: // '\001'
            // The portrait slides in 30 pixels per tick: -108, -78, -48, -18, then 12 clamped to
            // 4.
            roundCount += 30;
            if(roundCount >= 4) {
                roundCount = 4;
                slideState = 0;
                animPhase++;
            }
            break;

        case 2: // '\002'
            if(slideState == 0 && isJustPressed(327712))
            {
                // Until the last page, confirm turns the page; past it, the scene ends by
                // pageIndex.
                if(frameCounter < getLineCount()) {
                    frameCounter++;
                    // consumeKey reports a page that began at a page escape; the portrait then
                    // slides out and back in with the next picture.
                    if(consumeKey(frameCounter)) {
                        slideState = 1;
                        return;
                    }
                    break;
                }
                
                // Past the last page, the text is dropped and the scene ends according to
                // pageIndex.
                commitSelection();
                switch(pageIndex) {
                default:
                    break;

                case 0: // '\0'
                    // Page 0 follows the opening story and leads to choosing start points.
                    changeState(13);
                    break;

                case 1: // '\001'
                    // Pages 1 to 4 return to the battle without changeState, so the map stays as
                    // it is.
                    gameState = 8;
                    break;

                case 2: // '\002'
                    canLevelUp = false;
                    gameState = 8;
                    break;

                case 3: // '\003'
                    // Page 3 gives the hero the ending action 17; its countdown in phase 5 leads
                    // to state 12.
                    turnPhase = 5;
                    units[0].setState(17, units[0].direction);
                    gameState = 8;
                    break;

                case 4: // '\004'
                    canDescend = false;
                    gameState = 8;
                    break;
                }
                return;
            }
            if(slideState == 1) {
                // Slides the portrait out; slideCount changes only once it is fully hidden.
                roundCount -= 30;
                if(roundCount <= -108) {
                    roundCount = -108;
                    // slideCount selects the portrait frame, so it changes only while the portrait
                    // is off-screen.
                    slideCount++;
                    slideState++;
                }
            } else
            if(slideState == 2) {
                roundCount += 30;
                if(roundCount >= 4) {
                    roundCount = 4;
                    slideState = 0;
                }
            }
            break;
        }
    }

    public final void paintMenuScene(Graphics graphics) {
        if(checkInt0 != hashKey(encodedStrings[0]) - timeBase)
            return;
        switch(pageIndex) {
        default:
            break;

        case 0: // '\0'
            // Page 0 shows the backdrop and image 35.
            GameRender.drawSpriteRegion(graphics, 2, 0, 0, Layout.layoutPoints[0][0], Layout.layoutPoints[0][1], 0, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameRender.drawSpriteRegion(graphics, 35, 0, 0, Layout.layoutPoints[6][0], Layout.layoutPoints[6][1], 0, (GameRender.layoutMetrics[4] - Layout.layoutPoints[6][0]) >> 1, GameRender.layoutMetrics[5] - Layout.layoutPoints[6][1], Graphics.TOP | Graphics.LEFT);
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            // First and one-past-last visible columns, rounded up: with camera.x 40, a view 240
            // wide and tileW 16, columns 2 to 17.
            int i = camera.x / TileRenderer.tileW;
            int j = (camera.x + Layout.viewWidth + TileRenderer.tileW - 1) / TileRenderer.tileW;
            int k = camera.y / TileRenderer.tileH;
            int l = (camera.y + Layout.viewHeight + TileRenderer.tileH - 1) / TileRenderer.tileH;
            int i3 = 0;
            for(int i1 = 0; i1 < j - i; i1++) {
                for(int j1 = 0; j1 < l - k; j1++) {
                    // The high nibble is the picture index that computeEdges stored.
                    int k1 = tileGrid[i1 + i][j1 + k] >> 4;
                    int l1 = (i1 + i) * TileRenderer.tileW - camera.x;
                    int i2 = (j1 + k) * TileRenderer.tileH - camera.y;
                    i2 += Layout.headerHeight;
                    graphics.setClip(l1, i2, TileRenderer.tileW, TileRenderer.tileH);
                    // The clip keeps one cell. The sheet has four pictures per row, so picture 5
                    // is column 1, row 1.
                    graphics.drawImage(TileRenderer.tileSheet, l1 - k1 % 4 * TileRenderer.tileW, i2 - k1 / 4 * TileRenderer.tileH, Graphics.TOP | Graphics.LEFT);
                }

            }

            drawObjects(graphics);
            drawStatusPanel(graphics);
            break;
        }
        // The panel slides up with progressPercent, covering the map below it.
        paintHeaderBar(graphics, 0, progressPercent, 240, GameRender.layoutMetrics[5] - progressPercent, false);
        // The portrait's bottom sits 4 pixels inside the panel's top edge, and actionTable picks
        // the picture.
        GameRender.drawSpriteRegion(graphics, 27 + actionTable[pageIndex][slideCount], 0, 0, 108, 94, 0, roundCount, (progressPercent - 94) + 4, Graphics.TOP | Graphics.LEFT);
        if(animPhase == 2 && slideState == 0) {
            graphics.setColor(6048808);
            // Text is drawn only once the portrait is in place and not changing.
            drawLines(graphics, frameCounter, 4, progressPercent + 34);
        }
    }

    public final void updateStory() {
        if(checkInt6 != hashKey(encodedStrings[6]) - timeBase)
            return;
        switch(animPhase) {
        default:
            break;

        case 0: // '\0'
            // Story text moves on when confirmed or when its scroll is almost over.
            if(isJustPressed(327712) || isTextOverflow())
            {
                commitSelection();
                frameCounter = 1;
				// Second story section, D103, replaces the first.
				loadTaggedTextAndWrap(textFile, 5,
						"103", GameRender.smallFont, 4,
						GameRender.layoutMetrics[4] - 4, dialogHeight);
				animPhase++;
                // Each section change runs screen effect 3.
                GameRender.startEffect(3, true, 2, 0);
            }
            break;

        case 1: // '\001'
            if(isJustPressed(327712) || isTextOverflow())
            {
                commitSelection();
                animPhase++;
                GameRender.startEffect(3, true, 2, 0);
                GameRender.lastTick = 0L;
                // Prepares the chapter title band, centred on the vertical middle with no height.
                progressCount = 0;
                progressHeight = 0;
                progressY = GameRender.layoutMetrics[8];
            }
            break;

        case 2: // '\002'
            // The band grows 10 pixels a tick while its top rises 5, so it stays centred on
            // GameRender.layoutMetrics[8]; after 3 ticks it is 30 high with its top at GameRender.layoutMetrics[8] - 15.
            progressY -= 5;
            progressHeight += 10;
            if(progressHeight >= 30) {
                progressHeight = 30;
                progressY = GameRender.layoutMetrics[8] - 15;
                animPhase++;
            }
            break;

        case 3: // '\003'
            // GameRender.lastTick was zeroed when the band opened, so one more character shows every third
            // tick and the step ends after 18 ticks, at progressCount 6.
            GameRender.lastTick++;
            if(GameRender.lastTick % 3L == 0L)
                progressCount++;
            if(progressCount >= 6)
                animPhase++;
            break;

        case 4: // '\004'
            progressY += 5;
            progressHeight -= 10;
            if(progressHeight <= 0)
            {
                progressHeight = 0;
                progressY = GameRender.layoutMetrics[8];
                // The band has closed, so story page 0 opens.
                openPage(0);
            }
            break;
        }
    }

    public final void paintLoading(Graphics graphics) {
        if(checkInt16 != hashKey(encodedStrings[16]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        // From phase 2 on, the backdrop and image 35 replace the black fill.
        if(animPhase > 1) {
            GameRender.drawSpriteRegion(graphics, 2, 0, 0, Layout.layoutPoints[0][0], Layout.layoutPoints[0][1], 0, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameRender.drawSpriteRegion(graphics, 35, 0, 0, Layout.layoutPoints[6][0], Layout.layoutPoints[6][1], 0, (GameRender.layoutMetrics[4] - Layout.layoutPoints[6][0]) >> 1, GameRender.layoutMetrics[5] - Layout.layoutPoints[6][1], Graphics.TOP | Graphics.LEFT);
        }
        switch(animPhase) {
        default:
            break;

        case 0: // '\0'
            paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
            // Image 46, 176 by 132, centred at y 74, with the text from y 206.
            GameRender.drawSpriteRegion(graphics, 46, 0, 0, 176, 132, 0, (GameRender.layoutMetrics[4] - 176) >> 1, 74, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(6048808);
            drawLines(graphics, frameCounter, 2, 206);
            break;

        case 1: // '\001'
            paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
            // Image 47 is 10 pixels shorter than image 46 and the text still starts at y 206.
            GameRender.drawSpriteRegion(graphics, 47, 0, 0, 176, 122, 0, (GameRender.layoutMetrics[4] - 176) >> 1, 74, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
            graphics.setColor(6048808);
            drawLines(graphics, frameCounter, 2, 206);
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            // Left edge that centres five characters of width GameRender.layoutMetrics[6]; the clip below widens
            // by one character per progressCount step.
            int i = (GameRender.layoutMetrics[4] - 5 * GameRender.layoutMetrics[6]) >> 1;
            GameRender.fillScreenRect(0, progressY, GameRender.layoutMetrics[4], progressHeight, 0);
            if(animPhase == 3) {
                graphics.setClip(i, progressY, progressCount * GameRender.layoutMetrics[6], progressHeight);
                graphics.setColor(16777215);
                graphics.setFont(GameRender.smallFont);
                // Centres a line of height GameRender.layoutMetrics[7] inside the 30-pixel band.
                graphics.drawString(chapterName, i, progressY + ((30 - GameRender.layoutMetrics[7]) >> 1), Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
    }

    public final void handleBack() {
        if(checkInt14 != hashKey(encodedStrings[14]) - timeBase)
            return;
        switch(animPhase) {
        default:
            break;

        case 0: // '\0'
            // The ending text closes on confirm or once it has scrolled out.
            if(isJustPressed(327712) || isTextOverflow())
            {
                commitSelection();
                changeState(3);
            }
            break;
        }
    }

    public final void paintStatus(Graphics graphics) {
        if(checkInt8 != hashKey(encodedStrings[8]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
        switch(animPhase) {
        default:
            break;

        case 0: // '\0'
            GameRender.drawSpriteRegion(graphics, 47, 0, 0, 176, 122, 0, (GameRender.layoutMetrics[4] - 176) >> 1, 74, Graphics.TOP | Graphics.LEFT);
            // The text appears only once the screen effect has finished.
            if(GameRender.isEffectDone())
            {
                graphics.setColor(6048808);
                drawLines(graphics, frameCounter, 2, 206);
            }
            break;
        }
    }

    public final void handleKeys() {
        if(checkInt8 != hashKey(encodedStrings[8]) - timeBase)
            return;
        if(isJustPressed(4100))
        {
            // startPointsRow stays in 0..3, matching the four rows of startPointLabels drawn in paintGrid.
            if(0 < startPointsRow)
                startPointsRow--;
            else
                startPointsRow = 0;
        }
        if(isJustPressed(16640))
        {
            if(startPointsRow < 3)
                startPointsRow++;
            else
                startPointsRow = 3;
        }
        if(isJustPressed(327712))
        {
            // Confirm starts a new game with the chosen row, then shows the level banner.
            newGame();
            changeState(10);
        }
    }

    public final void paintGrid(Graphics graphics) {
        if(checkLong13 != hashKey(encodedStrings[13]) - timeBase)
            return;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        paintHeaderBar(graphics, 0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5], true);
        graphics.setColor(6048808);
        drawLines(graphics, frameCounter, 4, 185);
        // Cycles animFrame 0, 1, 2, one step per painted frame.
        animFrame++;
        if(animFrame > 2)
            animFrame = 0;
        // Gap between three tiles and the edges: a 240 screen with tileW 32 gives (240 - 96) / 4 =
        // 36, so the heroes stand at x 36, 104 and 172.
        int i = (GameRender.layoutMetrics[4] - TileRenderer.tileW * 3) / 4;
        // Offset that centres one digit inside a tile.
        int j = (TileRenderer.tileW - GameRender.stringWidth("8")) >> 1;
        int k = 0;
        for(int l = 0; l < 3; l++) {
            int k1 = i + l * (i + TileRenderer.tileW);
            // Hero l drawn with frame animFrame at (k1, 60).
            drawTile(graphics, l, animFrame, k1, 60);
        }

        graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        // Rows are 20 pixels apart from y = 90; the row at startPointsRow uses the text colour, the
        // rest white.
        for(int i1 = 0; i1 < 4; i1++) {
            if(i1 == startPointsRow)
                graphics.setColor(6048808);
            else
                graphics.setColor(16777215);
            for(int j1 = 0; j1 < 3; j1++)
            {
                int l1 = i + j1 * (i + TileRenderer.tileW + j);
                graphics.drawChar(startPointLabels[i1][j1], l1, 90 + i1 * 20, Graphics.TOP | Graphics.LEFT);
            }

        }
    }


	/**
	 * One turn step, with the value of turnPhase as the phase number (0 to 6). The phases are separate
	 * ifs, not else-ifs, so a phase set in one block runs in a later block in the same call. For
	 * example, 3 goes to 4 and then to 5 in one frame.
	 */
	private synchronized void updateBattle() {
		// Does nothing unless the hash of encodedStrings[12] minus timeBase equals checkInt12.
		// The other draw methods use the same kind of check with their own index and token.
		if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
			return;
		}
		// The open pause menu takes all input.
		if (pauseMenuOpen) {
			updatePauseMenu();
			return;
		}

		// The map overlay only waits for its close key.
		if (mapShown) {
			dismissOverlay();
			return;
		}

		// Story pages owed for levels 30 and 3 open before the turn continues.
		if (currentLevel == 30 && canLevelUp) {
			openPage(2);
		}

		if (currentLevel == 3 && canDescend) {
			openPage(4);
		}

		// phase 0: waiting for player input
		if (turnPhase == 0) {
			// Hint 3 is shown once, the first time a hero other than hero 0 leads.
			if (units[0].kind != 0) {
				showHintOnce(3);
			}

			// On level 1, hint 6 is shown once when the boss is active and within 4 tiles in both
			// axes.
			if (activeSlots[0]) {
				if (currentLevel == 1) {
					if (Math.abs(units[1].posX - units[0].posX) <= 4
							&& Math.abs(units[1].posY - units[0].posY) <= 4) {
						showHintOnce(6);
					}
				}
			}

			// Held keys repeat a move every frame while down; the other actions below need a new
			// press.
			if (isHeld(4100)) {
				moveHero(2); 
			} else if (isHeld(16640)) {
				moveHero(0); 
			} else if (isHeld(32784)) {
				moveHero(1); 
			} else if (isHeld(8256)) {
				moveHero(3); 
			}

			else if (isJustPressed(262176)) { 

				// Confirm passes the turn: action 3 goes to phase 4, and phase 5 ends it.
				units[0].setState(3, units[0].direction); 
			} else if (isJustPressed(1024)) { 

				// The special attack costs 2 action points; popup 1 explains when they are
				// missing.
				if (actionPoints[units[0].kind] < 2) {

					showPopup(1, 0);
				} else {
					actionPoints[units[0].kind] -= 2;
					units[0].setState(8, units[0].direction); 
				}
			} else if (isJustPressed(2048)) { 
				// # switches the hero when another hero is free; action 4 then runs the switch
				// effect.
				if (switchCharacter()) {

					units[0].setState(4, units[0].direction); 
				}
			} else if (isJustPressed(1)) { 

				// Digit 0 asks for the markers to be recalled through popup 20.
				units[0].setState(9, units[0].direction); 
			}

			else if (isJustPressed(131072)) { 
				// Key code 7 opens the map overlay.
				mapShown = true;
			} else if (isJustPressed(65536)) { 
				// Key code 6 toggles the pause menu with the cursor on its first row.
				pauseMenuOpen = !pauseMenuOpen;

				cursorX = 0;
			}

			// The action chosen above decides the next phase: moves and non-attacks go to the
			// enemies' move, and attacks go to phase 1 or 2.
			if (units[0].action == 2 || units[0].action == 3 || units[0].action == 4 || units[0].action == 9) {

				turnPhase = 4;
			} else if (units[0].action == 5) {

				turnPhase = 1;
			} else if (units[0].action == 8) {

				turnPhase = 2;
			}
		}

		// phase 1: normal attack on the selected enemy
		if (turnPhase == 1) {
			// direction-- < 0 tests the old value. From 0 it becomes -1, the next call resets it
			// to 8, and the hit lands when the count reaches 0, about ten calls later.
			if (direction-- < 0) {

				direction = 8;

			} else if (direction == 0) {

				// The attack type is kind + 1, which applyDamage compares with the enemy's
				// weakness.
				int damage = applyDamage(attackTarget,
						attackValues[units[0].kind], units[0].kind + 1);

				// timer keeps the damage number on screen for 10 frames in drawPlay.
				units[attackTarget + 1].elapsed = damage + 1;
				units[attackTarget + 1].timer = 10;
				units[0].setState(0, units[0].direction);

				turnPhase = 3; 

				// Hint 2 is shown once, the first time an enemy drops to 0 hp.
				if (enemyHp[attackTarget] <= 0) {

					showHintOnce(2);
				}
			}
		}

		// phase 2: special attack, depending on the hero
		if (turnPhase == 2) {
			switch (units[0].kind) {
			case 0:
				// Hero 0 hits all eight neighbours.
				if (--direction < 0) {

					direction = 8; 

					for (int slot = 0; slot < 8; slot++) {
						hitTargets[slot] = -3;
					}

					for (int slot = 0; slot < 8; slot++) {
						// cellState gives an enemy slot for an occupied cell, so only those
						// entries are hit later.
						hitTargets[slot] = (byte) cellState(units[0].posX
								+ neighbourX[slot], units[0].posY + neighbourY[slot]);
					}

					// The popup pauses the countdown, because update sends input to the popup
					// while it is open, so the hit lands after it closes.
					showPopup(2, 0);

				} else if (direction == 0) {

					for (int slot = 0; slot < 8; slot++) {
						if (0 <= hitTargets[slot]) {
							// Hero 0's attack value with type 1, for each neighbour holding an
							// enemy.
							int damage = applyDamage(hitTargets[slot],
									attackValues[0], 1);

							units[1 + hitTargets[slot]].elapsed = damage + 1;
							units[hitTargets[slot] + 1].timer = 10;
						}
					}

					units[0].setState(0, units[0].direction);

					turnPhase = 3; 

					System.out.println("TURN_SPECIALATTACK-> TURN_ENEMYDEADCHECK");
				}
				break;
			case 1:
				// Hero 1 hits up to three cells straight ahead. A wall ends the line, but an enemy
				// does not.
				if (--direction < 0) {

					direction = 8; 

					for (int slot = 0; slot < 3; slot++) {
						hitTargets[slot] = -3;
					}

					for (int slot = 0; slot < 3; slot++) {
						hitTargets[slot] = (byte) cellState(units[0].posX
								+ stepX[units[0].direction] * (slot + 1),
								units[0].posY
										+ stepY[units[0].direction] * (slot + 1));
						if (hitTargets[slot] == -3) {
							break;
						}
					}

					showPopup(3, 0);

				} else if (direction == 0) {

					for (int slot = 0; slot < 3; slot++) {
						if (0 <= hitTargets[slot]) {
							int damage = applyDamage(hitTargets[slot],
									attackValues[1] * 2, 2);
							units[hitTargets[slot] + 1].elapsed = damage + 1;
							units[hitTargets[slot] + 1].timer = 10;
						}
					}

					units[0].setState(0, units[0].direction);

					turnPhase = 3; 
				}
				break;
			case 2:
				// Hero 2 jumps to object slot 1, the up portal's cell.
				if (--direction < 0) {

					direction = 8; 

					showPopup(4, 0);

				} else if (direction == 0) {

					int x = objectCellX[1];
					int y = objectCellY[1];

					// if the target cell is taken, land on the first free neighbour
					if (0 <= cellState(x, y)) {
						for (int dir = 0; dir < 8; dir++) {
							int next;

							if ((next = cellState(x + neighbourX[dir], y
									+ neighbourY[dir])) == -1) {
								x += neighbourX[dir];
								y += neighbourY[dir];
								break;
							}
						}
					}

					units[0].posX = x;
					units[0].posY = y;
					// The pixel origin snaps to the new cell, so no walking animation plays.
					units[0].originX = units[0].posX * TileRenderer.tileW;
					units[0].originY = units[0].posY * TileRenderer.tileH;

					// The tile renderer must redraw fully after the jump.
					TileRenderer.needsFullRedraw = true;
					units[0].setState(0, units[0].direction);
					turnPhase = 3;
				}
				break;
			default:
				break;
			}
		}

		// phase 3: remove dying enemies
		if (turnPhase == 3) {
			// Becomes 1 while any enemy is still in its dying action.
			int busy = 0;

			for (int slot = 0; slot < 10; slot++) {
				if (units[slot + 1] != null
						&& units[slot + 1].action == 15) {
					// Same kind of 8-frame countdown as the attacks; the portrait shows mood 1
					// while it runs.
					if (--enemyDyingTimer[slot] < 0) {
						enemyDyingTimer[slot] = 8;
						portraitMood = 1;

					}

					if (enemyDyingTimer[slot] == 0) {
						activeSlots[slot] = false;
						// The occupancy entry must be cleared before posX and posY are set to
						// -1, because after that they can no longer index the grid.
						occupancy[units[slot + 1].posX][units[slot + 1].posY] = -1;
						// Parks the dead unit off the grid so that cellState and the draw loops
						// skip it.
						units[slot + 1].posX = -1;
						units[slot + 1].posY = -1;
						units[slot + 1].setState(0, units[slot + 1].direction); 
						// Experience goes to whichever hero is active.
						addExperience(enemyExperience[slot]);
					}
					busy = 1;
				}
			}

			// When nothing is dying, the enemies move.
			if (busy == 0) {
				turnPhase = 4;
				portraitMood = 0;
			}
		}

		if (turnPhase == 4) {
			// Each enemy takes exactly one decision per turn here.
			updateEnemies(); 
			turnPhase = 5;
		}

		// phase 5: animate movement and resolve the hero's action
		if (turnPhase == 5) {
			switch (units[0].action) {
			case 2:
				// The origin moves by speed per frame. With speed tileH >> 2 a move takes four
				// frames, and the end test needs tileW to be a multiple of speed as well.
				if (units[0].originX < units[0].posX * TileRenderer.tileW) {
					units[0].originX += units[0].speed;
				} else if (units[0].originX > units[0].posX * TileRenderer.tileW) {
					units[0].originX -= units[0].speed;
				}

				if (units[0].originY < units[0].posY * TileRenderer.tileH) {
					units[0].originY += units[0].speed;
				} else if (units[0].originY > units[0].posY * TileRenderer.tileH) {
					units[0].originY -= units[0].speed;
				}

				if (units[0].originX == units[0].posX * TileRenderer.tileW
						&& units[0].originY == units[0].posY * TileRenderer.tileH) {
					units[0].setState(0, units[0].direction); 

					// Objects on the arrival cell trigger once the hero stands on it.
					handleTileAction(units[0].posX, units[0].posY);
				}
				break;
			case 3:
				// Action 3, passing the turn, ends at once.
				units[0].setState(0, units[0].direction); 
				break;
			case 17:
				// 60-frame countdown before the ending screen.
				if (--endingTimer < 0) {

					endingTimer = 60;

				} else if (endingTimer == 0) {

					changeState(12);
				}
				break;
			case 13:
				// Going up a level: on level 1 the level stays 1 and the banner reloads it.
				if (1 < currentLevel) {
					currentLevel--;
					descending = false;
				}
				changeState(10);
				// Saved after the level change, so a continue resumes on the new level.
				saveRecord();
				break;
			case 12:
				currentLevel++;
				descending = true;
				// difficulty keeps the deepest level, so createMap places a boss there.
				if (difficulty < currentLevel) {
					difficulty = currentLevel;
				}
				changeState(10);
				saveRecord();
				break;
			case 16:
				// The door opens after a 4-frame countdown, and the items of this level are found
				// at that moment.
				if (--openTimer < 0) {
					openTimer = 4;
				} else if (openTimer == 0) {

					// Every item whose itemLevels matches the current level is collected in the
					// same step.
					for (int group = 0; group < 4; group++) {
						for (int item = 0; item < 3; item++) {
							if (itemLevels[group][item] == currentLevel) {
								itemsFound[group][item] = true;
								if (group == 0) {
									battleMessage = "找到了" + itemNames[group][item] + "！";
									currentHero = 0;
									portraitMood = 1;
									// Item 2 of each hero row adds no attack; only its message is
									// shown.
									if (item != 2) {
										battleMessage += "攻击力 " + itemAttack[group][item];
										// The sum is computed in int, so the clamp at 127 catches
										// totals a byte cannot hold.
										if (127 < attackValues[0] + itemAttack[group][item]) {
											attackValues[0] = 127;
										} else {
											attackValues[0] += itemAttack[group][item];
										}
									}
								} else if (group == 1) {
									battleMessage = "俺发现了" + itemNames[group][item] + " ！";
									currentHero = 1;
									portraitMood = 1;
									if (item != 2) {
										battleMessage += "攻击力 " + itemAttack[group][item];
										if (127 < attackValues[1] + itemAttack[group][item]) {
											attackValues[1] = 127;
										} else {
											attackValues[1] += itemAttack[group][item];
										}
									}
								} else if (group == 2) {
									battleMessage = "这不是" + itemNames[group][item] + " 吗？";
									currentHero = 2;
									portraitMood = 1;
									if (item != 2) {
										battleMessage += "攻击力 " + itemAttack[group][item];
										if (127 < attackValues[2] + itemAttack[group][item]) {
											attackValues[2] = 127;
										} else {
											attackValues[2] += itemAttack[group][item];
										}
									}
								} else {
									// Row 3 holds shared items; item 0 asks for the bow and item 1
									// points to the container.
									if (item == 0) {
										battleMessage = itemNames[group][item] + " 找到啦！";
										battleMessage += "大家一起来找弓啊！";
									} else {
										battleMessage = itemNames[group][item] + " 找到啦！";
										battleMessage += "大家快去容器那儿吧！";
									}
									portraitMood = 1;
								}
								// Kind 1 popup with id -1; closing it clears this level's door
								// entry.
								showPopup(-1, 1);
							}
						}
					}
				}
				break;
			default:
				break;
			}

			int moving = 0;

			// Enemy moves advance one speed step per frame, like the hero's.
			for (int slot = 0; slot < 10; slot++) {
				if (units[slot + 1] != null
						&& activeSlots[slot] && units[slot + 1].action == 2) {
					if (units[slot + 1].originX < units[slot + 1].posX
							* TileRenderer.tileW) {
						units[slot + 1].originX += units[slot + 1].speed;
					} else if (units[slot + 1].posX * TileRenderer.tileW < units[slot + 1].originX) {
						units[slot + 1].originX -= units[slot + 1].speed;
					}

					if (units[slot + 1].originY < units[slot + 1].posY
							* TileRenderer.tileH) {
						units[slot + 1].originY += units[slot + 1].speed;
					} else if (units[slot + 1].posY * TileRenderer.tileH < units[slot + 1].originY) {
						units[slot + 1].originY -= units[slot + 1].speed;
					}

					if (units[slot + 1].originX == units[slot + 1].posX * TileRenderer.tileW
							&& units[slot + 1].originY == units[slot + 1].posY
									* TileRenderer.tileH) {
						units[slot + 1].setState(0, units[slot + 1].direction);
						// slot != 0 leaves out the boss; hint 0 is shown once when another enemy
						// stops within 2 tiles.
						if (slot != 0 && Math.abs(units[slot + 1].posX - units[0].posX) <= 2
								&& Math.abs(units[slot + 1].posY - units[0].posY) <= 2) {
							showHintOnce(0);
						}
					} else {

						moving = 1;
					}
				}
			}

			// The turn goes on only once every enemy has arrived and the hero is idle.
			if (moving == 0 && units[0].action == 0) {
				turnPhase = 6;
			}
		}

		// phase 6: enemies attack the hero, one at a time
		if (turnPhase == 6) {
			int found = 0;

			for (int slot = 0; slot < 10; slot++) {
				// Only the first attacking enemy in slot order acts each frame; the others wait
				// for later frames.
				if (units[slot + 1] != null && found == 0
						&& (units[slot + 1].action == 5 || units[slot + 1].action == 8)) {

					// A dead hero cancels the strike.
					if (units[0].action == 15) {
						units[slot + 1].setState(0, units[slot + 1].direction);
					}

					// 8-frame countdown; the hurt mood shows only when the hero can be hurt.
					if (--enemyAttackTimer[slot] < 0) {
						enemyAttackTimer[slot] = 8;

						if (loopCount < 1) {

							portraitMood = 2;
						}
					} else if (enemyAttackTimer[slot] == 0) {

						int hit;

						// Damage is the enemy's enemyAttack value minus the hero's heroDefense value,
						// with a minimum of 1. For example, 5 - 7 gives 1.
						if ((hit = enemyAttack[slot]
								- heroDefense[units[0].kind]) <= 0) {
							hit = 1;
						}

						if (loopCount < 1) {

							heroHp[units[0].kind] -= hit;
							// heroHp is a byte, so a large hit can wrap it; the <= 0 test below
							// catches it only while the result stays negative.
							units[0].elapsed = hit + 1;

							if (heroHp[units[0].kind] <= 0) {
								units[0].setState(15, units[0].direction); 
							}
						} else {
							// -100 marks an immune hit, which drawPlay shows as 0.
							units[0].elapsed = -100;
						}

						units[0].timer = 10;
						// The enemy returns to idle after striking, so the next attacker acts on a
						// later frame.
						units[slot + 1].setState(0, units[slot + 1].direction);
					}

					found = 1;
				}
			}

			if (units[0].action == 15) {

				// Death popup 6, 7 or 8 by hero; closing it leads to the game over screen.
				portraitMood = 2; 
				turnPhase = 0;
				switch (units[0].kind) { 
				case 0: 
					showPopup(6, 0);
					break;
				case 1: 
					showPopup(7, 0);
					break;
				case 2: 
					showPopup(8, 0);
					break;
				default:
					break;
				}
			}

			if (found == 0 && units[0].action == 0) {

				// Turn over: back to input, one less immune turn, and hint 1 once.
				turnPhase = 0;
				if (0 < loopCount) {
					loopCount--;
				}
				portraitMood = 0;
				showHintOnce(1);
			}
		}

		if (units[0].action == 4) {
			// The switch effect and the recall popup run every frame while their actions last.
			updateSwitchEffect(); 
		} else if (units[0].action == 9) {
			openRecallPopup(); 
		}
	}

	private void drawSelector(Graphics graphics) {
		if (checkLong5 != hashKey(encodedStrings[5]) - timeBase) {
			return;
		}

		// centre the frame on (38, 42)
		int x = 38 - (Layout.regionRects[currentHero * 3 + portraitMood][2] >> 1);

		int y = 42 - (Layout.regionRects[currentHero * 3 + portraitMood][3] >> 1);

		// Row currentHero * 3 + portraitMood of Layout.regionRects gives the source x, y, width
		// and height in image 4; hero 1 with mood 2 reads row 5.
		GameRender.drawSpriteRegion(graphics, 4,
				Layout.regionRects[currentHero * 3 + portraitMood][0], 
				Layout.regionRects[currentHero * 3 + portraitMood][1], 
				Layout.regionRects[currentHero * 3 + portraitMood][2], 
				Layout.regionRects[currentHero * 3 + portraitMood][3], 
				0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private void drawPortrait(Graphics graphics, int x, int y) {
		if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
			return;
		}
		// Image 51 stacks one 51 by 32 strip per hero, so hero 2 starts at y 64.
		GameRender.drawSpriteRegion(graphics, 51, 0, 32 * units[0].kind, 51, 32, 0, x, y, Graphics.TOP | Graphics.LEFT); 
	}

	private void drawStatusPanel(Graphics graphics) {

		if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
			return;
		}
		// Black behind the 240 by 89 panel.
		GameRender.fillScreenRect(0, 0, 240, 89, 0);

		// Hero icon at (62, 56).
		drawButton(graphics, units[0].kind, 62, 56);

		// drawNumber subtracts the camera, so adding camera.x and camera.y here keeps these
		// numbers fixed on the screen.
		drawNumber(0, graphics, actionPoints[units[0].kind], 99
				+ camera.x, 66 + camera.y);
		drawCursor2(graphics, 113, 66);
		// Shows the refill value, atkBonus + bonusPoints, beside the current points.
		drawNumber(0, graphics, atkBonus[units[0].kind]
				+ bonusPoints[units[0].kind], 99 + camera.x + 21, 66
				+ camera.y); 

		drawSelector(graphics); 
		// The panel frame is drawn over the portrait from drawSelector.
		GameRender.drawSpriteRegion(graphics, 22, 0, 0, 240, 89, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawPortrait(graphics, 104, 15);
		drawNumber(0, graphics, attackValues[units[0].kind], 204
				+ camera.x, 14 + camera.y); 
		drawNumber(0, graphics, heroDefense[units[0].kind], 204
				+ camera.x, 33 + camera.y); 

		int barWidth;

		// The missing health is scaled to a 135-pixel bar that grows leftwards from x 227. For
		// example, with a maximum of 40 and current 10, (40 - 10) * 135 / 40 = 101. A negative
		// current value is capped at 135. The hero's heroMaxHp value must not be 0.
		if ((barWidth = (heroMaxHp[units[0].kind] - heroHp[units[0].kind])
				* 135 / heroMaxHp[units[0].kind]) > 135) {
			barWidth = 135;
		}

		// Red bar of missing health, 5 pixels high at y 50.
		GameRender.fillScreenRect(227 - barWidth, 50, barWidth, 5, 16711680);

		drawNumber(0, graphics, keyCount, 202 + camera.x, 64
				+ camera.y);

		// Reading doorOwners[currentLevel - 1] requires currentLevel to be at least 1.
		if (doorOwners[currentLevel - 1] > -1) {
			if (GameRender.tickCounter % 5L == 0L) {
				blinkOn = !blinkOn;
			}
			if (blinkOn) {

				// drawCell adds Layout.headerHeight, so subtracting it here puts the door icon at
				// screen y 56.
				drawCell(graphics, 7, 164, 56
						- Layout.headerHeight); 
			}
		}
	}

	private void drawObjects(Graphics graphics) {

		if (checkLong3 != hashKey(encodedStrings[3]) - timeBase) {
			return;
		}
		for (int slot = 0; slot < 12; slot++) {
			// Crystal types 4, 5 and 6 are shown only to heroes 0, 1 and 2 in turn.
			if (objectTypes[slot] != -1
					&& ((objectTypes[slot] != 4 || units[0].kind == 0)
							&& (objectTypes[slot] != 5 || units[0].kind == 1) && (objectTypes[slot] != 6 || units[0].kind == 2))) {
				// zone is the tens digit of the level's doorOwners value. For example, 23 gives 2.
				int zone = doorOwners[currentLevel - 1] / 10;

				// Kind 7 shows only when zone matches the hero, or when zone is 3. Kind 0 shows
				// only while exitOpen is set.
				if ((objectTypes[slot] != OBJECT_LEAVE || zone == units[0].kind || zone == 3) && (objectTypes[slot] != 0 || exitOpen)) {
					// World cell to screen pixels; drawCell and drawSlot add the header offset.
					int sx = objectCellX[slot] * TileRenderer.tileW - camera.x;
					int sy = objectCellY[slot] * TileRenderer.tileH - camera.y;

					// Marker pads go through drawSlot so that a placed marker shows.
					if (objectTypes[slot] == 2) {
						drawSlot(graphics, slot, objectTypes[slot], sx, sy);
					} else {
						drawCell(graphics, objectTypes[slot], sx, sy);
					}
				}
			}
		}
	}

	private void drawUnit(Graphics graphics, int unit) {

		if (checkInt16 != hashKey(encodedStrings[16]) - timeBase) {
			return;
		}

		int drawY;

		// y is the bottom edge of the unit's tile on screen, and x below is its centre.
		drawY = units[unit].originY + TileRenderer.tileH
				- camera.y + Layout.headerHeight; 

		units[unit].draw(graphics, units[unit].originX + TileRenderer.tileW / 2
				- camera.x, drawY);

		// Only idle, walking and attacking units advance their animation here.
		if (units[unit].action == 5 || units[unit].action == 2 || units[unit].action == 0) {
			units[unit].looping = true;
			units[unit].nextFrame(); 
		}
	}

    public final void paintPauseMenu(Graphics graphics) {
        if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        paintHeaderBar(graphics, 0, 0, 240, GameRender.layoutMetrics[5], true);
        int i;
        // i is the gap: the height left after 68 pixels and four rows, split in four. With height
        // 320 and rows 14 high, (320 - 68 - 56) / 4 = 49, and the first row sits at 83.
        int i1 = (i = (GameRender.layoutMetrics[5] - 68 - GameRender.layoutMetrics[7] * 4) / 4) + 34;
        GameRender.drawText(graphics, "\u7ee7\u7eed\u6e38\u620f", GameRender.layoutMetrics[8], i1, Graphics.TOP | Graphics.HCENTER, 6048808);
        GameRender.drawText(graphics, "\u8fd4\u56de\u83dc\u5355", GameRender.layoutMetrics[8], i1 + i + GameRender.layoutMetrics[7], Graphics.TOP | Graphics.HCENTER, 6048808);
        GameRender.drawText(graphics, "\u5e2e\u52a9", GameRender.layoutMetrics[8], i1 + (i + GameRender.layoutMetrics[7]) * 2, Graphics.TOP | Graphics.HCENTER, 6048808);
        GameRender.drawText(graphics, "\u58f0\u97f3", GameRender.layoutMetrics[8], i1 + (i + GameRender.layoutMetrics[7]) * 3, Graphics.TOP | Graphics.HCENTER, 6048808);
        if (soundOn) {
            // The sound state sits one row height plus 1 below the sound label, yellow when on.
            GameRender.drawText(graphics, "\u5f00", GameRender.layoutMetrics[8], i1 + (i + GameRender.layoutMetrics[7]) * 3 + GameRender.layoutMetrics[7] + 1, Graphics.TOP | Graphics.HCENTER, 16776960);
        } else {
            GameRender.drawText(graphics, "\u5173", GameRender.layoutMetrics[8], i1 + (i + GameRender.layoutMetrics[7]) * 3 + GameRender.layoutMetrics[7] + 1, Graphics.TOP | Graphics.HCENTER, 16777215);
        }
        int i2 = GameRender.layoutMetrics[7] - 18 >> 1;
        // The arrows sit either side of a label two characters wide around the centre.
        int i3 = GameRender.layoutMetrics[8] - GameRender.layoutMetrics[6] * 2 - 11 - 5;
        int i4 = GameRender.layoutMetrics[8] + GameRender.layoutMetrics[6] * 2 + 5;
        // y of the row under the cursor.
        int i5 = i1 + (i + GameRender.layoutMetrics[7]) * cursorX + i2;
        bladeSprite.draw(graphics, i3 + 5, i5 + 18);
        focusActor.draw(graphics, i4 + 5, i5 + 18);
        bladeSprite.looping = true;
        bladeSprite.nextFrame();
        focusActor.looping = true;
        focusActor.nextFrame();
    }

    public final void dismissOverlay() {
        if (checkInt4 != hashKey(encodedStrings[4]) - timeBase) {
            return;
        }
        // Key code 7 closes the map, the same key that opened it.
        if (isJustPressed(131072)) {
            mapShown = false;
        }
    }

    public final void paintMap(Graphics graphics) {
        if (checkInt14 != hashKey(encodedStrings[14]) - timeBase) {
            return;
        }
        graphics.setClip(0, Layout.headerHeight, Layout.viewWidth, Layout.viewHeight);
        graphics.setColor(0);
        graphics.fillRect(0, Layout.headerHeight, Layout.viewWidth, Layout.viewHeight);
        // The visible area around the hero grows with the bonus items of the current character.
        int i = bonusPoints[units[0].kind] / 2 + 12;
        int i1;
        // The window around the hero is clamped to the map at each edge.
        if ((i1 = units[0].posX - i / 2) < 0) {
            i1 = 0;
        }
        int i2 = units[0].posX + i / 2;
        if (TileRenderer.mapCols - 1 < i2) {
            i2 = TileRenderer.mapCols - 1;
        }
        int i3 = units[0].posY - i / 2;
        int i4 = units[0].posY + i / 2;
        if (i3 < 0) {
            i3 = 0;
        }
        if (TileRenderer.mapRows - 1 < i4) {
            i4 = TileRenderer.mapRows - 1;
        }
        // Centres the i by i grid of 8-pixel cells: 14 cells take 112 pixels, so the left edge is
        // (240 - 112) / 2 = 64.
        int i5 = (GameRender.layoutMetrics[4] - i * 8) / 2;
        int i6 = (Layout.viewHeight - i * 8) / 2 + Layout.headerHeight;
        for (int i7 = i1; i7 < i2; i7++) {
            for (int i8 = i3; i8 < i4; i8++) {
                // Walls grey 4210752, floor grey 12632256.
                if ((tileGrid[i7][i8] & TILE_CODE_MASK) == 0) {
                    graphics.setColor(4210752);
                } else {
                    graphics.setColor(12632256);
                }
                graphics.fillRect((i7 - i1) * 8 + i5, (i8 - i3) * 8 + i6, 8, 8);
            }
        }
        // Hero in green, then active enemies inside the window in red.
        graphics.setColor(65280);
        graphics.fillRect((units[0].posX - i1) * 8 + i5, (units[0].posY - i3) * 8 + i6, 8, 8);
        graphics.setColor(16711680);
        for (int i7 = 0; i7 < 10; i7++) {
            if (activeSlots[i7] && units[i7 + 1].posX >= i1 && i2 > units[i7 + 1].posX && units[i7 + 1].posY >= i3 && i4 > units[i7 + 1].posY) {
                graphics.fillRect((units[i7 + 1].posX - i1) * 8 + i5, (units[i7 + 1].posY - i3) * 8 + i6, 8, 8);
            }
        }
        // Objects of type -1 are never drawn, and type 0 only when exitOpen is set. Types 4, 5
        // and 6 show only to characters 0, 1 and 2 respectively.
        for (int i7 = 0; i7 < 12; i7++) {
            if (objectCellX[i7] >= i1 && i2 > objectCellX[i7] && objectCellY[i7] >= i3 && i4 > objectCellY[i7] && objectTypes[i7] != -1 && (exitOpen || objectTypes[i7] != 0)
                    && (objectTypes[i7] != 4 || units[0].kind == 0) && (objectTypes[i7] != 5 || units[0].kind == 1)
                    && (objectTypes[i7] != 6 || units[0].kind == 2)) {
                // The tens digit of doorOwners picks who may see a type 7 object, and 3
                // matches every character. Levels run from 1, so level n reads entry n - 1.
                int i8 = doorOwners[currentLevel - 1] / 10;
                if (objectTypes[i7] != OBJECT_LEAVE || i8 == units[0].kind || i8 == 3) {
                    // Exit, portal, pads and healing spots (types 0 to 3) are shown in yellow and
                    // the other objects in blue.
                    if (objectTypes[i7] != OBJECT_PORTAL && objectTypes[i7] != 0 && objectTypes[i7] != 2 && objectTypes[i7] != 3) {
                        graphics.setColor(255);
                    } else {
                        graphics.setColor(16776960);
                    }
                    graphics.fillRect((objectCellX[i7] - i1) * 8 + i5, (objectCellY[i7] - i3) * 8 + i6, 8, 8);
                }
            }
        }
        graphics.setColor(16777215);
        drawText("\u8fd4\u56de", 0);
    }

    public final void updateLevelSelect() {
        if (checkInt6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        switch (animPhase) {
            case 0:
                // The red line slides in 40 pixels per tick, so from 240 it reaches 0 after six
                // ticks.
                canvasWidth -= 40;
                if (canvasWidth <= 0) {
                    canvasWidth = 0;
                    animPhase++;
                    return;
                }
                break;
            case 1:
                // The level number rises 6 pixels per tick until it is 19 pixels above the centre.
                if (hudHeight <= GameRender.layoutMetrics[11] - 1 - 18) {
                    hudHeight = GameRender.layoutMetrics[11] - 1 - 18;
                    GameRender.lastTick = 0L;
                    animPhase++;
                }
                hudHeight -= 6;
                return;
            case 2:
                GameRender.lastTick += 1L;
                // The banner stays six ticks before the level starts.
                if (GameRender.lastTick > 5L) {
                    if (cheatMode) {
                        // Cheat mode only: up raises the level up to 30, down lowers it down to 1,
                        // and 262176 starts it.
                        if (isJustPressed(4100) && 30 < ++currentLevel) {
                            currentLevel = 30;
                        }
                        if (isJustPressed(16640) && --currentLevel < 1) {
                            currentLevel = 1;
                        }
                        if (isJustPressed(262176)) {
                            changeState(8);
                            return;
                        }
                        break;
                    }
                    // Without cheat mode, the level starts as soon as the wait ends.
                    changeState(8);
                }
                break;
            default:
                break;
        }
    }

    public final void paintLevelSelect(Graphics graphics) {
        if (checkLong3 != hashKey(encodedStrings[3]) - timeBase) {
            return;
        }
        GameRender.fillScreenRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5], 0);
        // Two halves of image 44, the right one drawn with transform 2, meet at the centre.
        GameRender.drawSpriteRegion(graphics, 44, 0, 0, 120, 77, 0, GameRender.layoutMetrics[8] - 120, GameRender.layoutMetrics[11] - 38, Graphics.TOP | Graphics.LEFT);
        GameRender.drawSpriteRegion(graphics, 44, 0, 0, 120, 77, 2, GameRender.layoutMetrics[8], GameRender.layoutMetrics[11] - 38, Graphics.TOP | Graphics.LEFT);
        int i = 0;
        GameRender.fillScreenRect(canvasWidth, GameRender.layoutMetrics[11] - 1, GameRender.layoutMetrics[4], 2, 16711680);
        int i1 = 1;
        // One digit up to level 9 and two from 10.
        if (currentLevel > 9) {
            i1 = 2;
        }
        // Width used to centre the number: 36 plus 18 per digit, with level 10 fixed at 54.
        int i2 = 36 + i1 * 18;
        if (currentLevel == 10) {
            i2 = 54;
        }
        GameRender.drawAmount(graphics, currentLevel, i1, GameRender.layoutMetrics[4] - i2 >> 1, hudHeight, GameRender.layoutMetrics[11] - 1 - hudHeight);
    }

    public final void updateGameOver() {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }
        // The choice wraps between 0 and 1.
        if (isJustPressed(4100) && --gameOverChoice < 0) {
            gameOverChoice = 1;
        }
        if (isJustPressed(16640) && 1 < ++gameOverChoice) {
            gameOverChoice = 0;
        }
        if (isJustPressed(327712)) {
            if (gameOverChoice == 0) {
                // Retry restores every hero's hp and action points and reloads the same level
                // through the banner.
                for (int i = 0; i < 3; i++) {
                    heroHp[i] = heroMaxHp[i];
                    actionPoints[i] = (byte) (atkBonus[i] + bonusPoints[i]);
                }
                changeState(10);
                return;
            }
            // The other choice goes back to the main menu.
            changeState(3);
        }
    }

    public final void paintGameOver(Graphics graphics) {
        if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }
        String[] ss = {"\u91cd\u65b0\u6e38\u620f", "\u8fd4\u56de\u83dc\u5355"};
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        graphics.setFont(GameRender.largeFont);
        graphics.setColor(16777215);
        graphics.drawString("\u6e38\u620f\u5931\u8d25", GameRender.layoutMetrics[8], 80, Graphics.BASELINE | Graphics.HCENTER);
        graphics.setFont(GameRender.smallFont);
        graphics.setColor(gameOverChoice == 0 ? 16776960 : 16777215);
        graphics.drawString(ss[0], GameRender.layoutMetrics[8], 120, Graphics.BASELINE | Graphics.HCENTER);
        graphics.setColor(gameOverChoice == 1 ? 16776960 : 16777215);
        graphics.drawString(ss[1], GameRender.layoutMetrics[8], 120 + GameRender.layoutMetrics[7] + 10, Graphics.BASELINE | Graphics.HCENTER);
        // Image 4 rows are 59 pixels high: choice 0 shows the row at 59 and choice 1 the row at
        // 118.
        GameRender.drawSpriteRegion(graphics, 4, 0, gameOverChoice == 0 ? 59 : 118, 189, 59, 0, GameRender.layoutMetrics[4] - 189 >> 1, GameRender.layoutMetrics[5] - 59 - 4, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
    }

    public final void newGame() {
        if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
            return;
        }
        // Resets everything for a new run; startPointsRow must already hold the chosen row.
        currentHero = 0;
        portraitMood = 0;
        keyCount = 0;
        // All four item rows are cleared even though only three characters are set up below.
        for (int i = 0; i < 4; i++) {
            for (int i1 = 0; i1 < 3; i1++) {
                itemsFound[i][i1] = false;
            }
        }
        for (int i = 0; i < 3; i++) {
            heroLevel[i] = 1;
            experiencePoints[i] = 0;
            switch (i) {
                case 0:
                    attackValues[i] = 10;
                    heroDefense[i] = 5;
                    heroMaxHp[i] = 15;
                    break;
                case 1:
                    attackValues[i] = 12;
                    heroDefense[i] = 4;
                    heroMaxHp[i] = 15;
                    break;
                case 2:
                    attackValues[i] = 8;
                    heroDefense[i] = 5;
                    heroMaxHp[i] = 15;
                    break;
                default:
                    break;
            }
            heroHp[i] = heroMaxHp[i];
            // atkBonus comes from the chosen startPoints row: row 1 gives hero 0 six and the
            // others three.
            atkBonus[i] = startPoints[startPointsRow][i];
            bonusPoints[i] = 0;
            // Cheat mode replaces the stats with high fixed values and hands out the first two
            // items of each hero row and a key.
            if (cheatMode) {
                heroLevel[i] = 50;
                experiencePoints[i] = 0;
                attackValues[i] = 100;
                heroDefense[i] = 10;
                heroMaxHp[i] = 100;
                heroHp[i] = heroMaxHp[i];
                bonusPoints[i] = 10;
                itemsFound[i][0] = true;
                itemsFound[i][1] = true;
                itemsFound[i][2] = false;
                keyCount = 1;
            }
            // Action points start full at atkBonus + bonusPoints.
            actionPoints[i] = (byte) (atkBonus[i] + bonusPoints[i]);
        }
        currentLevel = 1;
        // A new run starts with the deepest level equal to level 1.
        difficulty = currentLevel;
        descending = true;
        canDescend = true;
        canLevelUp = true;
        hintsEnabled = true;
        // Seven fresh hint flags and new per-level tables of 30 entries.
        hintShown = new int[7];
        crystalLevels = new byte[3][30];
        // A 1 at index n puts that hero's crystal on level n + 1.
        System.arraycopy(new byte[]{1, 0, 1, 1, 1, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0}, 0, crystalLevels[0], 0, 30);
        System.arraycopy(new byte[]{0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0,
                0, 0, 0, 0}, 0, crystalLevels[1], 0, 30);
        System.arraycopy(new byte[]{0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0,
                0, 0, 0, 0}, 0, crystalLevels[2], 0, 30);
        keyLevels = new byte[30];
        System.arraycopy(new byte[]{0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1,
                0, 0, 0, 0}, 0, keyLevels, 0, 30);
        doorOwners = new byte[30];
        // Level 13 stores 21, so its door belongs to hero 2; levels 26 and 30 use tens digit 3,
        // which lets any hero open them.
        System.arraycopy(new byte[]{-1, -1, 0, -1, 10, -1, 20, -1, -1, -1, 1, -1, 21, -1, -1, 11, 2, -1, -1, 22,
                -1, -1, 12, -1, -1, 30, -1, -1, -1, 31}, 0, doorOwners, 0, 30);
    }

    public final void startGame() {
        if (checkInt16 != hashKey(encodedStrings[16]) - timeBase) {
            return;
        }
        // A save that fails to load starts a new game instead.
        if (!loadRecord()) {
            newGame();
            return;
        }
        // Story pages are still owed when the saved progress has not reached them: page 4 before
        // level 3 and page 2 before level 30.
        if (difficulty < 3) {
            canDescend = true;
        }
        if (difficulty < 30) {
            canLevelUp = true;
        }
        portraitMood = 0;
        descending = true;
    }

    private void moveHero(int i) {
        if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
            return;
        }
        // A press in the facing direction acts. A press in another direction calls setState with
        // the current action and the new direction, so it only turns.
        if (units[0].direction == i) {
            int i1 = units[0].posX + stepX[i];
            int i2 = units[0].posY + stepY[i];
            int tile;
            // -1 and -2 are free floor, and heroFloor keeps which one the hero stands on.
            if ((tile = cellState(i1, i2)) == -2 || tile == -1) {
                units[0].posX = i1;
                units[0].posY = i2;
                heroFloor = (byte) tile;
                units[0].setState(2, units[0].direction);
                return;
            }
            // A non-negative tile is an obstacle that costs one item to clear.
            if (0 <= tile) {
                if (actionPoints[units[0].kind] < 1) {
                    showPopup(9, 0);
                    return;
                }
                // A bump attack stores the target, costs 1 point and goes to phase 1.
                attackTarget = (byte) tile;
                units[0].setState(5, units[0].direction);
                actionPoints[units[0].kind]--;
                // direction 0 starts the phase 1 countdown.
                direction = 0;
                return;
            }
        } else {
            units[0].setState(units[0].action, i);
        }
    }

    public final boolean switchCharacter() {
        if (checkLong3 != hashKey(encodedStrings[3]) - timeBase) {
            return false;
        }
        byte previous = units[0].kind;
        // Cycles 0, 1, 2 and skips heroes whose marker stands on a pad. All three flags must never
        // be set at once, or this loop would not end.
        do {
            if (2 < ++units[0].kind) {
                units[0].kind = 0;
            }
        } while (slotUsed[units[0].kind]);
        // Returning to the starting hero means no other hero is free.
        if (previous == units[0].kind) {
            return false;
        }
        currentHero = units[0].kind;
        portraitMood = 0;
        return true;
    }

    public final void addExperience(int i) {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        // Old level and maximum hp, kept for the message before they change.
        String s = String.valueOf(heroLevel[units[0].kind]);
        String s1 = String.valueOf(heroMaxHp[units[0].kind]);
        int i1 = heroLevel[units[0].kind] * 5;
        experiencePoints[units[0].kind] += i;
        // Experience is capped at 1073741823 and kept from going negative.
        if (1073741823 < experiencePoints[units[0].kind]) {
            experiencePoints[units[0].kind] = 1073741823;
        }
        if (experiencePoints[units[0].kind] < 0) {
            experiencePoints[units[0].kind] = 0;
        }
        // Level up while enough experience is stored, up to level 50.
        while (i1 <= experiencePoints[units[0].kind] && heroLevel[units[0].kind] < 50) {
            heroLevel[units[0].kind]++;
            experiencePoints[units[0].kind] -= i1;
            // Per-level gains: each hero gets 3 hp and a different mix of attack and defence, and
            // hp refills.
            switch (units[0].kind) {
                case 0:
                    heroMaxHp[0] += 3;
                    heroHp[0] = heroMaxHp[0];
                    attackValues[0] += 2;
                    heroDefense[0] += 2;
                    break;
                case 1:
                    heroMaxHp[1] += 3;
                    heroHp[1] = heroMaxHp[1];
                    attackValues[1] += 3;
                    heroDefense[1]++;
                    break;
                case 2:
                    heroMaxHp[2] += 3;
                    heroHp[2] = heroMaxHp[2];
                    attackValues[2]++;
                    heroDefense[2] += 3;
                    break;
                default:
                    break;
            }
            // Byte overflow is clamped to the maximum.
            if (heroMaxHp[units[0].kind] < 0) {
                heroMaxHp[units[0].kind] = 127;
            }
            if (heroHp[units[0].kind] < 0) {
                heroHp[units[0].kind] = 127;
            }
            if (attackValues[units[0].kind] < 0) {
                attackValues[units[0].kind] = 127;
            }
            if (heroDefense[units[0].kind] < 0) {
                heroDefense[units[0].kind] = 127;
            }
            // The backslash-n pair is the line escape wrapText understands.
            battleMessage = "\u7b49\u7ea7\uff1a" + s + " -> " + heroLevel[units[0].kind] + "\\n";
            battleMessage += "\u751f\u547d\uff1a" + s1 + " -> " + heroMaxHp[units[0].kind];
            // The threshold is level * 5. At level 3 it is 15, so 24 experience gives level 4 with
            // 9 left, which is below the new threshold of 20.
            i1 = heroLevel[units[0].kind] * 5;
            // Each level gained opens the level-up popup, kind 1 with id 0.
            showPopup(0, 1);
        }
    }

    private void updateEnemies() {
        if (checkLong1 != hashKey(encodedStrings[1]) - timeBase) {
            return;
        }
        for (int i = 0; i < 10; i++) {
            if (activeSlots[i]) {
                // Types 0 and 1 chase or wander, types 2 to 8 aim and strike, and type 9 also
                // changes its weakness every turn.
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
                        checkAttack(i);
                        break;
                    case 9:
                        // The final boss draws a new weakness from 1 to 3, one per hero kind.
                        enemyWeakness[i] = (byte) (GameRender.randomInt(3) + 1);
                        actEnemy(i);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void updateChaser(int i) {
        if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        // A free roamer chases only within 3 tiles in both axes and wanders otherwise.
        if (enemyFloor[i] == 0) {
            if (Math.abs(units[i + 1].posX - units[0].posX) <= 3 && Math.abs(units[i + 1].posY - units[0].posY) <= 3) {
                updateEnemy(i);
                return;
            }
            moveEnemyRandomly(i);
            return;
        }
        // A pinned enemy chases only while the hero stands on its floor code.
        if (enemyFloor[i] == heroFloor) {
            updateEnemy(i);
            return;
        }
        moveEnemyRandomly(i);
    }

    public final void moveEnemyRandomly(int i) {
        if (checkInt10 != hashKey(encodedStrings[10]) - timeBase) {
            return;
        }
        // The random value picks one of the four directions used to index stepX and neighbourY. Any other
        // value leaves the enemy in place.
        switch (GameRender.randomInt(4)) {
            case 0:
                {
                    tryMove(0, i);
                    return;
                }
            case 1:
                {
                    tryMove(1, i);
                    return;
                }
            case 2:
                {
                    tryMove(2, i);
                    return;
                }
            case 3:
                {
                    tryMove(3, i);
                    break;
                }
            default:
                break;
        }
    }

    // Steps the enemy one tile towards the player.
    public final void updateEnemy(int enemy) {
        if (checkInt10 != hashKey(encodedStrings[10]) - timeBase) {
            return;
        }
        // Same column: try the vertical step toward the hero first, then left, then right.
        if (units[enemy + 1].posX == units[0].posX) {
            if (units[0].posY < units[enemy + 1].posY) {
                if (!tryMove(2, enemy) && !tryMove(1, enemy)) {
                    tryMove(3, enemy);
                    return;
                }
            } else if (units[enemy + 1].posY < units[0].posY
                    && !tryMove(0, enemy) && !tryMove(1, enemy)) {
                tryMove(3, enemy);
                return;
            }
        } else if (units[enemy + 1].posY == units[0].posY) {
            if (units[0].posX < units[enemy + 1].posX) {
                if (!tryMove(1, enemy) && !tryMove(0, enemy)) {
                    tryMove(2, enemy);
                    return;
                }
            } else if (!tryMove(3, enemy) && !tryMove(2, enemy)) {
                tryMove(0, enemy);
                return;
            }
        } else if (units[enemy + 1].posX < units[0].posX) {
            if (units[0].posY < units[enemy + 1].posY) {
                if (!tryMove(2, enemy)) {
                    tryMove(3, enemy);
                    return;
                }
            } else if (!tryMove(0, enemy)) {
                tryMove(3, enemy);
                return;
            }
        } else if (units[0].posX < units[enemy + 1].posX) {
            if (units[0].posY < units[enemy + 1].posY) {
                if (!tryMove(1, enemy)) {
                    tryMove(2, enemy);
                    return;
                }
            } else if (!tryMove(1, enemy)) {
                tryMove(0, enemy);
                return;
            }
        }
    }
    private boolean tryMove(int direction, int enemy) {
        if (checkLong17 != hashKey(encodedStrings[17]) - timeBase) {
            return false;
        }
        boolean moved = false;
        // The target cell one step in direction.
        int cell = cellState(units[enemy + 1].posX + stepX[direction], units[enemy + 1].posY + stepY[direction]);
        // A hero marker on the target cell also blocks the step.
        byte slot = findUnitSlot(units[enemy + 1].posX + stepX[direction], units[enemy + 1].posY + stepY[direction]);
        if (cell == -4) {
            // Bumping into the hero turns the move into an attack facing that way.
            units[enemy + 1].setState(5, direction);
            moved = true;
        }
        // A step needs a free floor tile (-1 or -2) with no slot marker on it. enemyFloor[enemy] pins
        // the enemy to one floor code; 0 lets it walk on both.
        if ((cell == -2 || cell == -1) && slot == -1) {
            if (enemyFloor[enemy] == cell || enemyFloor[enemy] == 0) {
                // occupancy must be cleared at the old cell before posX and posY change, and set
                // at the new one after.
                occupancy[units[enemy + 1].posX][units[enemy + 1].posY] = -1;
                units[enemy + 1].posX += stepX[direction];
                units[enemy + 1].posY += stepY[direction];
                occupancy[units[enemy + 1].posX][units[enemy + 1].posY] = (byte) enemy;
                units[enemy + 1].setState(2, direction);
                moved = true;
            }
        }
        return moved;
    }
    public final void checkAttack(int enemy) {
        if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        // An adjacent hero is struck directly.
        for (byte direction = 0; direction < 4; direction++) {
            int cell = cellState(units[enemy + 1].posX + stepX[direction], units[enemy + 1].posY + stepY[direction]);
            if (cell == -4) {
                units[enemy + 1].setState(5, direction);
                return;
            }
        }
        // Otherwise it scans eight lines up to 3 tiles, stopping at walls. Seeing the hero lays
        // the aim markers and sets action 8 facing line / 2.
        for (int line = 0; line < 8; line++) {
            for (int distance = 1; distance <= 3; distance++) {
                int cell = cellState(units[enemy + 1].posX + (neighbourX[line] * distance),
                        units[enemy + 1].posY + (neighbourY[line] * distance));
                if (cell == -3) {
                    break;
                }
                if (cell == -4) {
                    buildPath(enemy);
                    units[enemy + 1].setState(8, line / 2);
                    return;
                }
            }
        }
    }
    public final void actEnemy(int enemy) {
        if (checkLong13 != hashKey(encodedStrings[13]) - timeBase) {
            return;
        }
        // The same line scan as checkAttack, without the adjacent case; the inner break lets later
        // lines run too.
        for (int line = 0; line < 8; line++) {
            for (int distance = 1; distance <= 3; distance++) {
                int cell = cellState(units[enemy + 1].posX + (neighbourX[line] * distance),
                        units[enemy + 1].posY + (neighbourY[line] * distance));
                if (cell == -3) {
                    break;
                }
                if (cell == -4) {
                    buildPath(enemy);
                    units[enemy + 1].setState(8, line / 2);
                    break;
                }
            }
        }
        // An enemy that is aiming (action 8) keeps aiming unless GameRender.randomInt(2) returns 1.
        if (GameRender.randomInt(2) != 1 && units[enemy + 1].action == 8) {
            return;
        }
        // If it does not keep aiming, the boss goes idle and then moves.
        units[enemy + 1].setState(0, units[enemy + 1].direction);
        // heroFloor is set to -1 in createMap, and the boss's enemyFloor is -1. So only the boss
        // chases the player through updateEnemy, and the others wander.
        if (enemyFloor[enemy] == heroFloor) {
            updateEnemy(enemy);
            return;
        }
        moveEnemyRandomly(enemy);
    }
    public final int applyDamage(int enemy, int power, int attackType) {
        if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
            return 0;
        }
        // Integer arithmetic. With a matching attack type, power 12, bonusPoints 5 and enemyDefense
        // 3: 12 * 15 / 10 - 3 = 15. Without a match: 12 - 3 = 9.
        int damage = (attackType == enemyWeakness[enemy]) ? (power * (10 + bonusPoints[units[0].kind]) / 10 - enemyDefense[enemy]) : (power - enemyDefense[enemy]);
		// Only negative damage becomes 1; a result of exactly 0 stays 0.
		if( damage<0 )
			damage = 1;
                System.out.println("v27 = " + enemyType[enemy]+";id="+units[0].kind);

        // Boss types 3 to 9 only take damage when the hero and progress conditions hold. Otherwise
        // damage is forced to 0 and a hint screen is opened. Types 3, 5 and 7 need itemsFound[k][0]
        // with hero k. Types 4 and 6 need eight bonus points on hero 0 or 1.
        switch (enemyType[enemy]) {
            // Bosses that are not met with the right hero or items take 0 damage, and the matching
            // hint popup explains why.
            case 3: {
                if (itemsFound[0][0] && units[0].kind==0) {
                } else {
					damage=0;
                    showPopup(19, 0);
				}
                break;
                                }
            case 4: {
				System.out.println("黄水晶 = "+bonusPoints[0] );

                if (8 <= bonusPoints[0] && units[0].kind==0)
					;
				else
				{    damage=0;
                    showPopup(21, 0);
				}
                break;
            }
            case 5: {
                if (itemsFound[1][0] && units[0].kind==1) {
                        } else {
					damage=0;
                    showPopup(22, 0);
				}
                break;
												}
            case 6: {
                if (8 <=bonusPoints[1] &&  units[0].kind==1) {

                } else
				{     damage=0;
                    showPopup(23, 0);
				}
                break;
            }
            case 7: {
                if (itemsFound[2][0] && units[0].kind==2 ) {
                } else
				{  damage=0;
                    showPopup(24, 0);
				}
                break;
												}
            case 9: {
                if (itemsFound[0][2] && itemsFound[1][2] && itemsFound[2][2] &&
                        itemsFound[3][0]) {
                    // The final boss also needs the hero whose kind + 1 equals its enemyWeakness.
                    if (enemyWeakness[enemy] == units[0].kind + 1) {
                            } else
					{     damage=0;
                        showPopup(25, 0);
					}
                } else
				{      damage=0;

                    showPopup(26, 0);
				}
                        break;
            }
        }
        // The subtraction is stored back as a short.
        enemyHp[enemy] = (short) (enemyHp[enemy] - damage);
        if (enemyHp[enemy] <= 0) {

            // Any enemy at 0 hp or less starts its dying action, which phase 3 counts down.
            units[enemy + 1].setState(15, units[enemy + 1].direction);
            // Slot 0 is the boss.
            if (enemy == 0) {

                // Killing the boss sets exitOpen and moves object 0 onto the boss tile, which
                // unlocks the case 0 object in handleTileAction.
                exitOpen = true;
                objectCellX[0] = units[1].posX;
                objectCellY[0] = units[1].posY;
                showPopup(10, 0);            }
        }




        return damage;
    }
    // -4: player, -3: blocked, 0 and up: enemy slot, -1 / -2: free tile by floor type
    private int cellState(int tileX, int tileY) {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return 0;
        }
        // The hero is checked first, so its cell reads -4 whatever lies under it.
        if (units[0] != null) {
            if (units[0].posX == tileX && units[0].posY == tileY) {
                return -4;
            }
        }
        // The low four bits of tileGrid are the floor code: 0 is blocked, 2 gives -1 and any other
        // value gives -2. tileX and tileY are not range-checked, so callers must stay inside the
        // arrays.
        if ((tileGrid[tileX][tileY]  & TILE_CODE_MASK) == 0) {
            return -3;
        }
        if (occupancy[tileX][tileY] != -1) {
            return occupancy[tileX][tileY];
        }
        if ((tileGrid[tileX][tileY]  & TILE_CODE_MASK) == 2) {
            return -1;
        } else {
            return -2;
        }
    }

    public final boolean handleTileAction(int tileX, int tileY) {
        if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
            return false;
        }
        byte objectIndex = -1;
        // The first object slot on the cell wins.
        for (int index = 0; index < 12; index++) {
            if (objectCellX[index] == tileX && objectCellY[index] == tileY) {
                objectIndex = (byte) index;
                break;
            }
        }
        if (objectIndex == -1) {
            return false;
        }
        switch (objectTypes[objectIndex]) {
            case 0:
                // The exit is usable only once exitOpen is set, either by the boss's death or by a
                // level that has no boss.
                if (!exitOpen) {
                    return false;
                }
                // The open exit gives action 12, going down, with popup 27.
                units[0].setState(12, units[0].direction);
                showPopup(27, 0);
                break;
            case OBJECT_PORTAL:
                // The up portal gives action 13 with popup 28.
                units[0].setState(13, units[0].direction);
                showPopup(28, 0);
                break;
            case 2:
                // A marker already on this pad is lifted, whichever hero it belongs to.
                byte slot = findUnitSlot(tileX, tileY);
                if (0 <= slot) {
                    slotUsed[slot] = false;
                    slotX[slot] = -1;
                    slotY[slot] = -1;
                } else {
                    // Otherwise the active hero leaves its marker here.
                    slotUsed[units[0].kind] = true;
                    slotX[units[0].kind] = tileX;
                    slotY[units[0].kind] = tileY;
                    // A third marker is taken back at once. The first time it happens the boss
                    // slot is woken, entered into occupancy at its cell and announced with popup
                    // 15.
                    if (slotUsed[0] && slotUsed[1] && slotUsed[2]) {
                        slotUsed[units[0].kind] = false;
                        slotX[units[0].kind] = -1;
                        slotY[units[0].kind] = -1;
                        if (!exitOpen) {
                            activeSlots[0] = true;
                            occupancy[units[1].posX][units[1].posY] = 0;
                            showPopup(15, 0);
                        }
                    } else if (!showHintOnce(5)) {
                        showPopup(16, 0);
                    }
                }
                break;
            case 3:
                // Heroes without a placed marker are restored: heroHp from heroMaxHp, and
                // actionPoints = bonusPoints + atkBonus.
                for (int hero = 0; hero < 3; hero++) {
                    if (!slotUsed[hero]) {
                        heroHp[hero] = heroMaxHp[hero];
                        actionPoints[hero] = (byte) (this.bonusPoints[hero] +
                                this.atkBonus[hero]);
                    }
                }
                showPopup(11, 0);
                break;
                // A collectible for one hero only: it adds a point, removes the object and clears
                // its crystalLevels entry for this level. currentLevel must be at least 1 here.
                case 4: {
                    if (units[0].kind == 0) {
                	    bonusPoints[0]++;

                	    objectCellX[objectIndex] = -1;
                        objectCellY[objectIndex] = -1;
                	    crystalLevels[0][currentLevel - 1] = 0;
                	    showPopup(12, 0);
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
                        crystalLevels[1][currentLevel - 1] = 0;
                        showPopup(13, 0);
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
                         crystalLevels[2][currentLevel - 1] = 0;
                         showPopup(14, 0);
                            } else {
                         return false;
                        }
                    break;
                        }

                        case OBJECT_LEAVE: {
                // Owner 3 means any hero may open it. Each opening uses up one keyCount, which
                // case 8 adds.
                int owner = doorOwners[currentLevel - 1] / 10;
                // The door opens for its owner, or for anyone when the owner is 3, provided a key
                // is held.
                if (owner == units[0].kind || owner == 3) {
                    if (0 < keyCount) {
                        keyCount--;
                        objectTypes[objectIndex] = -1;
                        objectCellX[objectIndex] = -1;
                        objectCellY[objectIndex] = -1;
                        // Action 16 runs the opening countdown in phase 5.
                        units[0].setState(16, units[0].direction);
                    } else {
                        showPopup(17, 0);
                    }
                } else {
                    return false;
                }
                break;
                                }
            case 8:
                // The key is counted, taken off the map and cleared for this level.
                keyCount++;
                keyLevels[currentLevel - 1] = 0;
                objectTypes[objectIndex] = -1;
                objectCellX[objectIndex] = -1;
                objectCellY[objectIndex] = -1;
                showPopup(18, 0);
                break;
            case OBJECT_PORTAL_SHOW:
                // The ending needs eight bonus points on every hero and the shared item [3][1];
                // otherwise popup 29 or 30 explains what is missing.
                if (bonusPoints[0] >= 8 && bonusPoints[1] >= 8 && bonusPoints[2] >= 8) {
                    if (! itemsFound[3][1]) {
                        showPopup(30, 0);
                    } else {
                        openPage(3);
                    }
                } else {
                    showPopup(29, 0);
                }
                break;
            // Other types do nothing, and the false result says so.
            default: return false;
        }
        return true;
    }

    public final byte findUnitSlot(int tileX, int tileY) {
        if (checkLong1 != hashKey(encodedStrings[1]) - timeBase) {
            return 0;
        }
        byte found = -1;
        // Returns the hero whose marker is on the cell, or -1. If two markers share a cell, the
        // higher index wins.
        for (byte slot = 0; slot <= 2; slot++) {
            if (slotX[slot] == tileX && slotY[slot] == tileY) {
                found = slot;
            }
        }
        return found;
    }

    private void createMap(int cols, int rows, int stage) {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        System.out.println("createMap");
        byte index;
        // Maps must be 2 to 50 cells on each side; other sizes return without building anything.
        if (2 > cols || 2 > rows) {
            return;
        }
        
        int maxSize = 50;
        if (maxSize < cols || maxSize < rows) {
            return;
        }
        TileRenderer.releaseTiles();
        units = null;// 释放空间
        // Levels 15 to 28 reuse indexes 0 to 13, 29 shares 13 and 30 is 14; levelIndex shifts the
        // enemy sprite kinds.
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
        TileRenderer.mapCols = cols;
        TileRenderer.mapRows = rows;
        TileRenderer.resetRedraw();
        // Asks for garbage collection before the new arrays are allocated.
        System.gc();
        tileGrid = new byte[TileRenderer.mapCols][TileRenderer.mapRows];
        occupancy = new byte[TileRenderer.mapCols][TileRenderer.mapRows];
        units = new SpriteAnimator[11];
        // Every cell starts unoccupied.
        for (int x = 0; x < TileRenderer.mapCols; x++) {
            for (index = 0; index < TileRenderer.mapRows; index++) {
                occupancy[x][index] = -1;
            }
        }
        exitOpen = false;
        for (int object = 0; object < 12; object++) {
            objectTypes[object] = -1;
            objectCellX[object] = -1;
            objectCellY[object] = -1;
        }
        for (int enemy = 0; enemy < 10; enemy++) {
            activeSlots[enemy] = false;
            enemyFloor[enemy] = 0;
            bufferK[enemy] = 0;
            enemyAttackTimer[enemy] = 0;
            bufferM[enemy] = 0;
            enemyDyingTimer[enemy] = 0;
            enemyType[enemy] = 0;
            enemyWeakness[enemy] = 0;
            enemyAttack[enemy] = 0;
            enemyDefense[enemy] = 0;
            enemyHp[enemy] = 0;
            bufferS[enemy] = 0;
            enemyExperience[enemy] = 0;
        }
        int mapWidth = TileRenderer.mapCols * TileRenderer.tileW;
        int mapHeight = TileRenderer.mapRows * TileRenderer.tileH;
        // The largest camera corner: a 31-cell map with tileW 16 and a view 240 wide allows x up
        // to 496 - 240 = 256.
        bounds.setBounds(0, 0, Math.max(0, mapWidth - camera.width), Math.max(0, mapHeight - camera.height));
        // Level 30 is an open room with a border wall and no enemies.
        if (stage == 30) {
            for (index = 0; index < TileRenderer.mapCols; index++) {
                for (byte y = 0; y < TileRenderer.mapRows; y++) {
                    tileGrid[index][y] = 2;
                }
            }


            for (index = 0; index < TileRenderer.mapCols; index++) {
                tileGrid[index][0] = 0;
                tileGrid[index][TileRenderer.mapRows - 1] = 0;
            }
            for (index = 0; index < TileRenderer.mapRows; index++) {
                tileGrid[0][index] = 0;
                tileGrid[TileRenderer.mapCols - 1][index] = 0;
            }
            computeEdges();
            units[0] = createUnit(currentHero, TileRenderer.mapCols / 2, TileRenderer.mapRows / 2);
            portraitMood = 0;
            objectTypes[1] = OBJECT_PORTAL;
            objectCellX[1] = units[0].posX;
            objectCellY[1] = units[0].posY;
            objectTypes[0] = OBJECT_PORTAL_SHOW;
            objectCellX[0] = units[0].posX;
            // The ending check stands 4 cells below the start, and the door is fixed at (3, 3).
            objectCellY[0] = units[0].posY + 4;
            objectTypes[9] = OBJECT_LEAVE;
            objectCellX[9] = 3;
            objectCellY[9] = 3;
            for (int enemy = 1; enemy < 10; enemy++) {
                activeSlots[enemy] = false;
            }
            return;
        }
        // Every other level gets a random maze.
        generateBoard();

        computeEdges();
        int startX;
        int startY;
        // The hero starts on a random room cell (-1) that holds no object.
        do {
            startX = GameRender.randomInt(TileRenderer.mapCols);
            startY = GameRender.randomInt(TileRenderer.mapRows);
        } while (!isFreeCell(startX, startY) || cellState(startX, startY) != -1);
        units[0] = createUnit(currentHero, startX, startY);
        portraitMood = 0;
        heroFloor = -1;
        // Enemy slots 1 to 9 are filled at random floor cells; slot 0 is kept for the boss.
        for (index = 1; index < 10; index++) {
            activeSlots[index] = true;
            int enemyX;
            int enemyY;
            int cell;
            while ((cell = cellState(enemyX = GameRender.randomInt(TileRenderer.mapCols - 2) + 1,
                    enemyY = GameRender.randomInt(TileRenderer.mapRows - 2) + 1)) != -2 &&
                    cell != -1) {
            }
            enemyFloor[index] = (byte) cell;
            enemyType[index] = (byte) (GameRender.randomInt(2) == 0 ? 0 : 1);
            enemyWeakness[index] = (byte) GameRender.randomInt(4);
            occupancy[enemyX][enemyY] = (byte) index;
            // Sprite kinds run 3 to 8: with levelIndex 2, a type 1 enemy uses kind 3 + (1 + 2) % 6
            // = 6.
            byte kind = (byte) (3 + ((enemyType[index] + levelIndex) % 6));
            units[index + 1] = createUnit(kind, enemyX, enemyY);
            if (enemyType[index] == 0) {
                // With currentLevel 4, type 0 gets attack 17, 18 hp and enemyExperience 5, while type 1
                // gets 12, 8 and 4.
                enemyAttack[index] = (byte) (5 + (currentLevel) * 3);
                enemyHp[index] = (short) (10 + (currentLevel << 1));
                enemyExperience[index] = (byte) (currentLevel + 1);
            } else if (enemyType[index] == 1) {
                enemyAttack[index] = (byte) (currentLevel * 3);
                enemyHp[index] = (short) (currentLevel << 1);
                enemyExperience[index] = currentLevel;
            }
            // Slots 1 and 2 may walk on both floor codes.
            if (index < 3) {
                enemyFloor[index] = 0;
            }
        }
        // placeSprites needs the hero's cell, so the hero is created first.
        placeSprites(stage);
        // A boss waits only on the deepest level reached, and never on levels 27 or 28. It starts
        // inactive on the exit's cell.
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
            // currentLevel 3 gets attack 14 and 28 hp.
            byte[] weaknessTable = new byte[]{0, 0, 0, 1, 1, 2, 2, 3, 3, 4};
            // Index 2 scales with the level; the boss types use fixed values.
            byte[] attackTable = new byte[]{0, 0, (byte) (5 + (currentLevel) * 3), 26, 68, 41, 83, 59, 80, 95};
            short[] hpTable = new short[]{0, 0, (short) (13 + (currentLevel * 5)), 100, 250, 160, 400, 100, 100, 450};
            enemyWeakness[0] = weaknessTable[enemyType[0]];
            enemyAttack[0] = attackTable[enemyType[0]];
            enemyHp[0] = hpTable[enemyType[0]];
            enemyExperience[0] = (byte) (2 + (currentLevel << 1));
            // -1 matches floor code -1, so the boss moves only on that floor. It also matches
            // heroFloor, which makes the boss chase the player.
            enemyFloor[0] = -1;
            // The boss sprite kind is its weakness + 10: stage 7's type 3 has weakness 1, sprite
            // 11, attack 26 and 100 hp.
            units[1] = createUnit(enemyWeakness[0] + 10, bossX, bossY);
            return;
        }
        // Without a boss the exit is open from the start.
        exitOpen = true;
        return;
    }

    public final SpriteAnimator createUnit(int kind, int tileX, int tileY) {
        if (checkLong7 != hashKey(encodedStrings[7]) - timeBase) {
            return null;
        }
        SpriteAnimator unit;
        (unit = new SpriteAnimator(GameRender.frameSets[kind])).kind = (byte) kind;
        unit.posX = tileX;
        unit.posY = tileY;
        unit.originX = tileX * TileRenderer.tileW;
        unit.originY = tileY * TileRenderer.tileH;
        unit.timer = 0;
        // Moves a quarter tile per frame, so crossing a cell takes four frames.
        unit.speed = TileRenderer.tileH >> 2;
        unit.setState(0, 0);
        unit.setSequence(0);
        return unit;
    }
    private boolean isFreeCell(int tileX, int tileY) {
        if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
            return false;
        }
        // Walls are never free.
        if ((tileGrid[tileX][tileY] & TILE_CODE_MASK) == 0) {
            return false;
        }
        if (units[0] != null) {
            if ((tileX == units[0].originX) && (tileY == units[0].originY)) {
                return false;
            }
        }
        // A cell holding any object is not free.
        for (int object = 0; object < 12; object++) {
            if (tileX == objectCellX[object] && tileY == objectCellY[object]) {
                return false;
            }
        }
        return true;
    }


    private void generateBoard() {
        if (checkInt2 != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }
        if (tileGrid == null) {
            return;
        }
        // start from a lattice of walls with open cells on even coordinates
        for (int x = 0; x < TileRenderer.mapCols; x++) {
            for (int y = 0; y < TileRenderer.mapRows; y++) {
                // Every cell starts as corridor (1).
                tileGrid[x][y] = 1;
            }
        }
        // Cells with both coordinates even become walls, the pillars of the maze.
        for (int x = 0; x < TileRenderer.mapCols; x += 2) {
            for (int y = 0; y < TileRenderer.mapRows; y += 2) {
                tileGrid[x][y] = 0;
            }
        }
        // The outer border becomes wall.
        for (int x = 0; x < TileRenderer.mapCols; x++) {
            tileGrid[x][0] = 0;
            tileGrid[x][TileRenderer.mapRows - 1] = 0;
        }
        for (int x = 0; x < TileRenderer.mapRows; x++) {
            tileGrid[0][x] = 0;
            tileGrid[TileRenderer.mapCols - 1][x] = 0;
        }
        // Each pillar in column 2 extends one wall to one of its four sides.
        for (int x = 2; x < TileRenderer.mapRows - 2; x += 2) {
            switch (GameRender.randomInt(4)) {
                case 0:
                    tileGrid[1][x] = 0;
                    break;
                case 1:
                    tileGrid[3][x] = 0;
                    break;
                case 2:
                    tileGrid[2][x - 1] = 0;
                    break;
                case 3:
                    tileGrid[2][x + 1] = 0;
                    break;
            }
        }
        // Pillars from column 4 on extend right, up or down, never left.
        for (int x = 4; x < TileRenderer.mapCols - 2; x += 2) {
            for (int y = 2; y < TileRenderer.mapRows - 2; y += 2) {
                switch (GameRender.randomInt(3)) {
                    case 0:
                        tileGrid[x + 1][y] = 0;
                        break;
                    case 1:
                        tileGrid[x][y - 1] = 0;
                        break;
                    case 2:
                        tileGrid[x][y + 1] = 0;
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
                // Room sizes are odd, 3 to 11: (randomInt(5) + 1) * 2 + 1.
                roomW[r] = (byte) ((GameRender.randomInt(5) + 1) * 2 + 1);
                roomH[r] = (byte) ((GameRender.randomInt(5) + 1) * 2 + 1);
                // Odd positions inside the border: width 31 with a room 7 wide gives randomInt(12)
                // * 2 + 1, so x from 1 to 23, and the room ends by column 29.
                roomX[r] = (byte) (GameRender.randomInt((TileRenderer.mapCols - roomW[r]) / 2) * 2 + 1);
                roomY[r] = (byte) (GameRender.randomInt((TileRenderer.mapRows - roomH[r]) / 2) * 2 + 1);
                int free = 1;
                for (int o = 0; o < r; o++) {
                    // Rooms that touch or overlap are rejected, since every comparison uses <=.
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
                // Only the last room gives up after 1024 tries; the earlier rooms retry until they
                // fit.
                if (r == roomCount - 1 && 1024 < tries++) {
                    roomCount--;
                    break;
                }
            }
            if (1024 >= tries) {
                for (int dx = 0; dx < roomW[r]; dx++) {
                    for (int dy = 0; dy < roomH[r]; dy++) {
                        // Room cells get floor code 2.
                        tileGrid[dx + roomX[r]][dy + roomY[r]] = 2;
                    }
                }
            }
        }
        // fill in most dead ends
        for (int x = 0; x < TileRenderer.mapCols; x++) {
            for (int y = 0; y < TileRenderer.mapRows; y++) {
                // Fills in corridor dead ends; one cell in twenty is left as it is.
                if ((tileGrid[x][y] & TILE_CODE_MASK) == 1) {
                    if (GameRender.randomInt(20) != 0) {
                        int cx = x;
                        int cy = y;
                        while (true) {
                            byte walls = 0;
                            byte open = 0;
                            for (byte k = 0; k < 4; k++) {
                                // Three wall neighbours mark a dead end. It is walled and the walk
                                // follows the one open side.
                                if (tileGrid[cx + stepX[k]][cy + stepY[k]] == 0) {
                                    walls++;
                                } else {
                                    open = k;
                                }
                            }
                            if (walls != 3) {
                                break;
                            }
                            tileGrid[cx][cy] = 0;
                            cx += stepX[open];
                            cy += stepY[open];
                        }
                    }
                }
            }
        }
    }

    private void computeEdges() {
        if (checkLong15 != hashKey(encodedStrings[15]) - timeBase) {
            return;
        }
        if (tileGrid == null) {
            return;
        }
        for (int x = 0; x < TileRenderer.mapCols; x++) {
            for (int y = 0; y < TileRenderer.mapRows; y++) {
                // Corridor cells take picture 3 (48) under a wall and picture 0 otherwise.
                if (tileGrid[x][y] == 1) {
                    switch (tileGrid[x][y - 1] & TILE_CODE_MASK) {
                        case 0:
                            tileGrid[x][y] = (byte) (tileGrid[x][y] | 48);
                            break;
                        case 1:
                            tileGrid[x][y] = (byte) (tileGrid[x][y] | 0);
                            break;
                        case 2:
                            tileGrid[x][y] = (byte) (tileGrid[x][y] | 0);
                            break;
                    }
                } else {
                    if (tileGrid[x][y] == 2) {
                        // Room cells take picture 3 under a wall and picture 1 (16) otherwise; a
                        // room cell under a wall becomes 2 | 48 = 50.
                        switch (tileGrid[x][y - 1] & TILE_CODE_MASK) {
                            case 0:
                                tileGrid[x][y] = (byte) (tileGrid[x][y] | 48);
                                break;
                            case 1:
                                tileGrid[x][y] = (byte) (tileGrid[x][y] | 16);
                                break;
                            case 2:
                                tileGrid[x][y] = (byte) (tileGrid[x][y] | 16);
                                break;
                        }
                    } else {
                        // Walls take picture 2 (32). Row 0 is always wall, so y - 1 is only read
                        // for rows from 1.
                        tileGrid[x][y] = (byte) (tileGrid[x][y] | 32);
                    }
                }
            }
        }
    }

    private void placeSprites(int level) {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        // The view size in tiles, used as the minimum spacing between pads.
        int halfW = Layout.viewWidth / TileRenderer.tileW;
        int halfH = Layout.viewHeight / TileRenderer.tileH;
        for (int s = 0; s < 12; s++) {
            objectTypes[s] = -1;
            // Fixed slots: 0 exit, 1 up portal, 2 to 4 pads, 5 to 7 crystals, 8 key, 9 door, 10
            // healing spot; table entries for this level decide which are present.
            if (s == 0) {
                if (currentLevel != 30) {
                    objectTypes[s] = 0;
                }
            }
            if (s == 1) {
                objectTypes[s] = OBJECT_PORTAL;
            }
            if (2 <= s) {
                if (s <= 4) {
                    objectTypes[s] = 2;
                }
            }
            if (s == 5) {
                if (crystalLevels[0][level - 1] == 1) {
                    objectTypes[s] = 4;
                }
            }
            if (s == 6) {
                if (crystalLevels[1][level - 1] == 1) {
                    objectTypes[s] = 5;
                }
            }
            if (s == 7) {
                if (crystalLevels[2][level - 1] == 1) {
                    objectTypes[s] = 6;
                }
            }
            if (s == 8) {
                if (keyLevels[level - 1] == 1) {
                    objectTypes[s] = 8;
                }
            }
            if (s == 9) {
                if (doorOwners[level - 1] != -1) {
                    objectTypes[s] = OBJECT_LEAVE;
                }
            }
            if (s == 10) {
                if (hints[level - 1] == 1) {
                    objectTypes[s] = 3;
                }
            }
            placement:
            {
                // Type 1 takes unit 0's cell when descending, and type 0 takes it when not. Otherwise
                // they are placed at random like the rest.
                if (objectTypes[s] == OBJECT_PORTAL) {
                    // The way back sits on the hero's cell: the up portal after going down and the
                    // exit after going up.
                    if (descending) {
                        objectCellX[s] = units[0].posX;
                        objectCellY[s] = units[0].posY;
                        break placement;
                    }
                }
                if (objectTypes[s] == 0) {
                    if (!descending) {
                        objectCellX[s] = units[0].posX;
                        objectCellY[s] = units[0].posY;
                        break placement;
                    }
                }
                if (objectTypes[s] != -1) {
                    // retry random cells until a free one is found
                    int attempts = 0;
                    while (true) {
                        attempts++;
                        int px = GameRender.randomInt(TileRenderer.mapCols - 2) + 1;
                        int py = GameRender.randomInt(TileRenderer.mapRows - 2) + 1;
                        if (objectTypes[s] == 2) {
                            // For the first 999 tries, pads stay at least a view apart from
                            // earlier objects.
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
                        // Objects land only on room floor (-1) with no object or enemy on it.
                        if (cellState(px, py) == -1) {
                            if (isFreeCell(px, py)) {
                                if (objectTypes[s] >= 0) {
                                    if (objectTypes[s] <= 6) {
                                        // Types 0 to 6 avoid picture 3 cells, which lie right
                                        // under a wall.
                                        int kind = tileGrid[px][py] >> 4;
                                        if (kind == 3) continue;
                                    }
                                }
                                objectCellX[s] = px;
                                objectCellY[s] = py;
                                break placement;
                            }
                        }
                    }
                }
                // Absent objects get cell -1.
                objectCellX[s] = -1;
                objectCellY[s] = -1;
            }
            // Level 1 has no way up.
            if (currentLevel == 1) {
                if (objectTypes[s] == OBJECT_PORTAL) {
                    objectTypes[s] = -1;
                }
            }
        }
    }

    public final void drawTile(Graphics graphics, int x, int y, int tile, int tileRow) {
        if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        // x picks hero image 7 + x, y picks the frame column, and tile and tileRow are the screen
        // position.
        GameRender.drawSpriteRegion(graphics, 7 + x, y * TileRenderer.tileW, 0, TileRenderer.tileW, TileRenderer.tileH, 0, tile, tileRow, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawBoard(Graphics graphics) {
        if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        // Draws only unit 1, the boss.
        drawUnit(graphics, 1);
    }

    public final void drawCursor(Graphics graphics, int x, int y) {
        if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        // The cursor is drawn one tile height plus Layout.headerHeight below y and half a tile right of x.
        // The camera is reset first when not running.
        int py = y + (Layout.headerHeight + TileRenderer.tileH);
        int px = x + TileRenderer.tileW / 2;
        if (!running) {
            saveCamera();
        }
        cursorSprite.draw(graphics, px, py);
        cursorSprite.nextFrame();
    }

    public final void buildPath(int unit) {
        if (checkInt6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        if (!running) {
            saveCamera();
        }
        // Replaces all aim markers with new ones for this enemy.
        enemies = new SpriteAnimator[24];
        for (int d = 0; d < 8; d++) {
            // Each line stops at the first wall, so markers never cross walls.
            for (int step = 1; step <= 3
                    && cellState(units[unit + 1].posX + neighbourX[d] * step, units[unit + 1].posY + neighbourY[d] * step) != -3; step++) {
                enemies[d * 3 + step - 1] = new SpriteAnimator(GameRender.frameSets[9]);
                enemies[d * 3 + step - 1].setSequence(3);
                // Marker positions are in world pixels, centred across the cell.
                enemies[d * 3 + step - 1].originX = units[unit + 1].originX + (TileRenderer.tileW >> 1) + neighbourX[d] * step * TileRenderer.tileW;
                enemies[d * 3 + step - 1].originY = units[unit + 1].originY + TileRenderer.tileW + neighbourY[d] * step * TileRenderer.tileH;
            }
        }
    }

    public final void drawPath(Graphics graphics) {
        if (checkLong15 != hashKey(encodedStrings[15]) - timeBase) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                int py = enemies[i].originY - camera.y;
                int px = enemies[i].originX - camera.x;
                int sy = py + Layout.headerHeight;
                // Markers outside the play area are skipped.
                if (isOffScreen(px, sy)) continue;
                enemies[i].draw(graphics, px, sy);
                enemies[i].nextFrame();
            }
        }
    }

    public final void drawButton(Graphics graphics, int kind, int x, int y) {
        if (checkInt2 != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }
        int sy = 0;
        int srcY;
        if (kind == 0) {
            srcY = 21;
        } else if (kind == 1) {
            srcY = 0;
        } else {
            srcY = 42;
        }
        // Icon image 23 offset 21 for hero 0, 0 for hero 1 and 42 for hero 2.
        GameRender.drawSpriteRegion(graphics, 23, srcY, 0, 21, 20, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawCell(Graphics graphics, int kind, int x, int y) {
        if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
            return;
        }
        int tile = 0;
        switch (kind) {
            case 0:
                // The exit alternates between pictures 4 and 5 on every fifth tick.
                if (GameRender.tickCounter % 5L == 0L) {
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
        // Moves below the header, then skips tiles outside the play area.
        int py = y + Layout.headerHeight;
        if (isOffScreen(x, py)) {
            return;
        }
        GameRender.drawSpriteRegion(graphics, 6, tile * TileRenderer.tileW, 0, TileRenderer.tileW, TileRenderer.tileH, 0, x, py, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawSlot(Graphics graphics, int unit, int kind, int x, int y) {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }
        if (kind != 2) {
            drawCell(graphics, kind, x, y);
            return;
        }
        // Picture 3 is an empty pad; a marker of hero 0, 1 or 2 standing on it shows picture 0, 1
        // or 2.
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
        int py = y + Layout.headerHeight;
        if (isOffScreen(x, py)) {
            return;
        }
        GameRender.drawSpriteRegion(graphics, 6, tile * TileRenderer.tileW, 0, TileRenderer.tileW, TileRenderer.tileH, 0, x, py, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean hasSave() {
        if (checkLong17 != hashKey(encodedStrings[17]) - timeBase) {
            return false;
        }
        byte[] record;
        try {
            RecordStore store;
            // An empty store is rebuilt with eight zeroed records before it is read.
            if ((store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true)).getNumRecords() == 0) {
                System.out.println("Exception in checkRecord 2");
                store.closeRecordStore();
                ensureRecordStore();
                store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true);
            }
            System.out.println("NumRecords=" + store.getNumRecords());
            // Record 1's first byte is 1 after a save and 0 in a fresh store.
            record = store.getRecord(1);
            store.closeRecordStore();
            if (record[0] != 0) {
                return true;
            }
            return false;
        } catch (Exception e1) {
            // Any failure reads as no save.
            System.out.println(e1.toString() + "Exception in checkRecord");
            return false;
        }
    }

    public final boolean saveRecord() {
        if (checkLong17 != hashKey(encodedStrings[17]) - timeBase) {
            return false;
        }
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore("RS_TRYCRYSTAL", true);
            // Record 2 layout, 46 bytes: three 10-byte blocks, one per hero, then the current hero,
            // keyCount, currentLevel and difficulty at 30 to 33, then twelve itemsFound flags at
            // 34 to 45. loadRecord reads the same offsets.
            byte[] bs = new byte[50];
            if (s.getNumRecords() == 0) {
                s.closeRecordStore();
                ensureRecordStore();
                s = RecordStore.openRecordStore("RS_TRYCRYSTAL", true);
            }
            for (int i = 0; i < 3; i++) {
                int b = i * 10;
                bs[b + 0] = heroLevel[i];
                // Experience is stored as its low 16 bits, low byte first: 300 gives 44 and 1.
                bs[b + 1] = (byte) (experiencePoints[i] & 0xff);
                bs[b + 2] = (byte) ((experiencePoints[i] & 0xff00) >> 8);
                bs[b + 3] = attackValues[i];
                bs[b + 4] = heroDefense[i];
                bs[b + 5] = heroMaxHp[i];
                bs[b + 6] = heroHp[i];
                bs[b + 7] = atkBonus[i];
                bs[b + 8] = bonusPoints[i];
                bs[b + 9] = actionPoints[i];
            }
            bs[30] = units[0].kind;
            bs[31] = keyCount;
            bs[32] = currentLevel;
            bs[33] = difficulty;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    bs[34 + i * 3 + j] = (byte) (itemsFound[i][j] ? 1 : 0);
                }
            }
            // The whole 50-byte buffer is written to record 2.
            s.setRecord(2, bs, 0, bs.length);
            // Records 3 to 7 hold the door, key and crystal tables, 30 bytes each.
            s.setRecord(3, doorOwners, 0, doorOwners.length);
            s.setRecord(4, keyLevels, 0, keyLevels.length);
            for (int i = 0; i < 3; i++) {
                s.setRecord(5 + i, crystalLevels[i], 0, crystalLevels[i].length);
            }
            // record 1 flags that a save exists
            bs[0] = 1;
            s.setRecord(1, bs, 0, 1);
            s.closeRecordStore();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("error: saveRecord failer.");
            try {
                s.closeRecordStore();
            } catch (Exception e3) {
            }
            // On failure the store is closed and false is returned.
            return false;
        }
        return true;
    }

    public final void ensureRecordStore() {
        if (checkInt6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        try {
            RecordStore store;
            // Any count other than eight wipes the store and rebuilds it.
            if ((store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true)).getNumRecords() != 8) {
                byte[] bs = new byte[50];
                store.closeRecordStore();
                RecordStore.deleteRecordStore("RS_TRYCRYSTAL");
                store = RecordStore.openRecordStore("RS_TRYCRYSTAL", true);
                // Record sizes 1, 46, 30 five times, then 2, all zero.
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
        if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
            return false;
        }
        // hintsEnabled is cleared even when no save exists.
        hintsEnabled = false;
        if (!hasSave()) {
            return false;
        }
        RecordStore s = null;
        try {
            if ((s = RecordStore.openRecordStore("RS_TRYCRYSTAL", true)).getNumRecords() == 0) {
                ensureRecordStore();
            }
            byte[] record;
            if ((record = s.getRecord(2)) != null) {
                for (int i = 0; i < 3; i++) {
                    int b = i * 10;
                    heroLevel[i] = record[b + 0];
                    // Rebuilds experience from its two stored bytes, low byte first.
                    experiencePoints[i] = (record[b + 1] & 0xff) + ((record[b + 2] & 0xff) << 8);
                    attackValues[i] = record[b + 3];
                    heroDefense[i] = record[b + 4];
                    heroMaxHp[i] = record[b + 5];
                    heroHp[i] = record[b + 6];
                    atkBonus[i] = record[b + 7];
                    bonusPoints[i] = record[b + 8];
                    actionPoints[i] = record[b + 9];
                }
                currentHero = record[30];
                keyCount = record[31];
                currentLevel = record[32];
                difficulty = record[33];
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        // Only a stored 1 counts as found.
                        itemsFound[i][j] = record[34 + i * 3 + j] == 1;
                    }
                }
            }
            byte[] record1;
            if ((record1 = s.getRecord(3)) == null) {
                record1 = new byte[30];
            }
            doorOwners = new byte[30];
            // A stored record longer than 30 bytes throws here, and loading fails.
            System.arraycopy(record1, 0, doorOwners, 0, record1.length);
            byte[] record2;
            if ((record2 = s.getRecord(4)) == null) {
                record2 = new byte[30];
            }
            keyLevels = new byte[30];
            System.arraycopy(record2, 0, keyLevels, 0, record2.length);
            crystalLevels = new byte[3][];
            for (int i = 0; i < 3; i++) {
                byte[] record3;
                if ((record3 = s.getRecord(5 + i)) == null) {
                    record3 = new byte[30];
                }
                crystalLevels[i] = new byte[30];
                System.arraycopy(record3, 0, crystalLevels[i], 0, record3.length);
            }
            // Closed only on success; the catch closes it otherwise.
            s.closeRecordStore();
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("error: loadRecord failer.");
            try {
                s.closeRecordStore();
            } catch (Exception e3) {
            }
            return false;
        }
        return true;
    }

    public final void keyPressed(int keyCode) {
        if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
            return;
        }
        // Key codes -8 and -10 are ignored
        if (keyCode == -8 || keyCode == -10) {
            return;
        }

        if (active) {
            if (keyReady) {
                // Adds the key's bit to the held bits in GameRender.layoutMetrics[0] and blocks
                // further keys until release.
                GameRender.layoutMetrics[0] |= keyMask(keyCode);
                keyReady = false;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (checkInt0 != hashKey(encodedStrings[0]) - timeBase) {
            return;
        }
        // Releasing any key clears every held bit.
        GameRender.layoutMetrics[0] = 0;
        keyReady = true;
    }

    // Maps a key code to its input bit; unknown codes keep the previous bit
    private int keyMask(int keyCode) {
        if (checkLong15 != hashKey(encodedStrings[15]) - timeBase) {
            return 0;
        }
        // Negative platform codes fold onto 1 to 11.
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
            // Digit d sets bit d: '5' gives 32 and '0' gives 1.
            keyBits = 1 << keyCode - 48;
        }

        return keyBits;
    }

    private void updateKeyEdges() {
        if (checkInt6 != hashKey(encodedStrings[6]) - timeBase) {
            return;
        }
        if (!active) {
            return;
        }
        // Bits set now but not last frame: with 0 before and 4100 now, exitFlag is 4100; a frame
        // later both are 4100 and it is 0.
        exitFlag = (GameRender.layoutMetrics[1] ^ GameRender.layoutMetrics[0]) & GameRender.layoutMetrics[0];
        GameRender.layoutMetrics[1] = GameRender.layoutMetrics[0];
    }

    public final void clearKeys() {
        if (checkLong13 != hashKey(encodedStrings[13]) - timeBase) {
            return;
        }
        // Clears every key state and allows a new key.
        exitFlag = GameRender.layoutMetrics[0] = GameRender.layoutMetrics[1] = GameRender.layoutMetrics[2] = GameRender.layoutMetrics[3] = 0;
        keyReady = true;
    }

    public static final boolean isJustPressed(int mask) {
        if (checkInt16 != hashKey(encodedStrings[16]) - timeBase) {
            return false;
        }
        // True when any bit of the mask was newly pressed this frame.
        return (exitFlag & mask) != 0;
    }

    public final boolean isHeld(int mask) {
        if (checkLong7 != hashKey(encodedStrings[7]) - timeBase) {
            return false;
        }
        // GameRender.layoutMetrics[1] holds the bits held this frame, copied by updateKeyEdges.
        return (GameRender.layoutMetrics[1] & mask) != 0;
    }

    public final boolean moveCursor(int x, int y) {
        if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
            return false;
        }
        int halfWidth = camera.width >> 1;
        int halfHeight = camera.height >> 1;
        // Centres the camera on the point and clamps its corner to bounds.
        camera.x = Math.min(bounds.x + bounds.width, Math.max(bounds.x, x - halfWidth));
        camera.y = Math.min(bounds.y + bounds.height, Math.max(bounds.y, y - halfHeight));
        int centerCol = camera.x + halfWidth;
        int centerRow = camera.y + halfHeight;
        // Returns true only when the view centre moved.
        if (grid.isAt(centerCol, centerRow)) {
            return false;
        } else {
            grid.setPosition(centerCol, centerRow);
            return true;
        }
    }

    public final void drawText(String text, int align) {
        if (checkInt12 != hashKey(encodedStrings[12]) - timeBase) {
            return;
        }
        currentGraphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
        currentGraphics.setColor(16777215);
        // Softkey label, bottom right for align 0 and bottom left otherwise.
        if (align == 0) {
            currentGraphics.drawString(text, GameRender.layoutMetrics[4] - 3, GameRender.layoutMetrics[5] - 3, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            currentGraphics.drawString(text, 3, GameRender.layoutMetrics[5] - 3, Graphics.BOTTOM | Graphics.LEFT);
        }

    }

    public final void drawCursor2(Graphics graphics, int x, int y) {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }
        // Small icon, 7 by 10, from x 70 of image 24.
        GameRender.drawSpriteRegion(graphics, 24, 70, 0, 7, 10, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawNumber(int style, Graphics graphics, int value, int x, int y) {
        if (checkLong13 != hashKey(encodedStrings[13]) - timeBase) {
            return;
        }

        int digitCount = 0;
        int divisor = 0;
        // One to three digits; values above 999 give no digits and draw nothing.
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

        // x and y are world pixels, turned into screen pixels here.
        x -= camera.x;
        y -= camera.y;

        for(byte digitIndex = 0; digitIndex < digitCount; ++digitIndex) {
            // 57 gives digits 5 then 7.
            int digit = value / divisor;
            value %= divisor;
            divisor /= 10;
            if (style == 0) {
                if (GameRender.images[24] == null) {
                    GameRender.loadImage(24);
                }

                graphics.setClip(x + digitIndex * 7, y, 7, 10);
                // The clip keeps one 7-pixel cell, and the digit strip is shifted left by digit *
                // 7 so that the wanted digit falls in it.
                graphics.drawImage(GameRender.images[24], x + (digitIndex - digit) * 7, y, Graphics.TOP | Graphics.LEFT);
            } else {
                if (GameRender.images[49] == null) {
                    GameRender.loadImage(49);
                }

                graphics.setClip(x + digitIndex * 10, y, 10, 14);
                graphics.drawImage(GameRender.images[49], x + (digitIndex - digit) * 10, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Restores a full-screen clip.
        graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
    }

    public final void showNotify() {
        if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        // The main loop runs frames again.
        active = true;
    }

    public final void hideNotify() {
        if (checkInt8 != hashKey(encodedStrings[8]) - timeBase) {
            return;
        }
        // The first hide after the splash only moves the counter to 2; later hides pause the game
        // and the music.
        if (activationCount == 1) {
            ++activationCount;
        } else {
            active = false;
            suspended = true;
            stopPlayback();
            clearKeys();
        }
    }

    public final void selectTrackGroup(int group) {
        if (checkInt14 != hashKey(encodedStrings[14]) - timeBase) {
            return;
        }
        switch(group) {
            // Each state picks the player index its music uses.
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
                // Battle music by level: the boss levels 7, 12, 18, 21 and 26 use player 1, 29
                // uses 2, 30 uses 4 and the rest use 0.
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
        // With sound on, the new track is asked to play.
        if (soundOn) {
            musicTrack = 1;
        }
    }

    public final void updatePlayback() {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        // Nothing happens before loadTracks or after releaseAllPlayers.
        if (players == null) {
            return;
        }
        if (players[playerIndex] == null) {
            return;
        }
        // hoverIndex 0 blocks all commands.
        if (hoverIndex == 0) {
            return;
        }
        switch(musicTrack) {
            case 0:
                return;
            case 1:
                // 400 is Player.STARTED, so a play or resume starts only a player that is not
                // already running.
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
                // Pause stops the running player; updatePause asks for it again later.
                if (players[playerIndex].getState() == 400) {
                    stopPlayback();
                    return;
                }
                break;
            case 4:
                if (players[playerIndex].getState() == 400) {
                    // Stop and release once, then the command goes idle.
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

    public final void loadTracks(int group) {
        if (checkLong1 != hashKey(encodedStrings[1]) - timeBase) {
            return;
        }
        // Asks for play as soon as the players exist.
        musicTrack = 1;
        keyPressed = new boolean[inputPause];
        players = new Player[inputPause];
        volumeControls = new VolumeControl[inputPause];
        int track = 0;

        try {
            for(; track < inputPause; ++track) {
                // Tracks 0 to 4 are read from /res/date/0.mid to 4.mid as MIDI.
                players[track] = Manager.createPlayer(openResource(this.getClass(), "/res/date/" + track + ".mid"), "audio/midi");
                players[track].realize();
                if (enabledFlags[1]) {
                    players[track].prefetch();
                }

                // Each player's volume control is set to inputX and reports to playerUpdate.
                volumeControls[track] = (VolumeControl)((Controllable)players[track]).getControl("VolumeControl");
                volumeControls[track].setLevel(inputX);
                players[track].addPlayerListener(this);
                keyPressed[track] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void playTrack(int track, int loops) {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        if (players != null && track < inputPause) {
            try {
                // Changing track stops the old one first.
                if (track != currentTrack) {
                    stopAndRelease();
                }

                // Negative loops mean play forever.
                if (loops < 0) {
                    hoverIndex = -1;
                }

                if (soundOn && hoverIndex != 0) {
                    // 200 is Player.REALIZED, so an unprefetched player is prefetched before
                    // start.
                    if (players[track].getState() == 200) {
                        players[track].prefetch();
                    }

                    if (players[track].getState() != 400) {
                        players[track].start();
                        volumeControls[track].setLevel(inputX);
                    }

                    // loops counts plays: playTrack(1, 15) leaves 14 replays for playerUpdate.
                    if (loops > 0) {
                        hoverIndex = loops - 1;
                    }
                } else {
                    // With sound off or playback blocked, the track is stopped instead.
                    stopAndRelease();
                }

                // Remembers the track for resumeTrack and stopAndRelease.
                currentTrack = track;
                inputFire = track;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void stopPlayback() {
        if (checkLong5 != hashKey(encodedStrings[5]) - timeBase) {
            return;
        }
        // Stops the current player without rewinding it.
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
        if (checkInt2 != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }
        // Plays the last track again with the plays it had left.
        playTrack(inputFire, hoverIndex);
    }

    public static final void stopAndRelease() {
        if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        if (players != null && currentTrack >= 0) {
            try {
                if (players[currentTrack] != null) {
                    // With the current flags it rewinds and stops, and does not deallocate.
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
     * Players are stopped, closed and dropped. loadTracks must run again before any playback.
     * hoverIndex 0 also blocks updatePlayback.
     */
    public final void releaseAllPlayers() {
        if (checkLong9 != hashKey(encodedStrings[9]) - timeBase) {
            return;
        }
        if (players != null) {
            try {
                for(int track = 0; track < inputPause; ++track) {
                    if (players[track] != null) {
                        players[track].stop();
                        players[track].close();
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
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        try {
            // At endOfMedia it replays while counts remain (hoverIndex above 0) and forever while
            // hoverIndex is -1.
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
        if (checkLong3 != hashKey(encodedStrings[3]) - timeBase) {
            return;
        }
        setTextMetrics(height, 0);
    }

    public static final void setTextMetrics(int height, int value) {
        if (checkLong17 != hashKey(encodedStrings[17]) - timeBase) {
            return;
        }
        // 3 pixels of spacing between lines.
        lineHeight = height + 3;
        recordValue = value;
    }

    public static final void commitSelection() {
        if (checkInt2 != hashKey(encodedStrings[2]) - timeBase) {
            return;
        }
        // Drops the current text. recordSlot -1 makes the next style 4 draw restart the scroll at
        // lineHeight.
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
        if (checkLong19 != hashKey(encodedStrings[19]) - timeBase) {
            return 0;
        }

        // Pages, not lines: bestLevel counts the page starts from wrapText.
        return bestLevel;
    }

    private static void adjustVolume() {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return;
        }
        if (isJustPressed(4100) || isJustPressed(32784)) {
            // Up or left goes one page back, clamped to 1; down or right goes one page on, clamped
            // to the last page.
            frameCounter = --frameCounter < 1 ? 1 : frameCounter;
        } else if (isJustPressed(16640) || isJustPressed(8256)) {
            frameCounter = ++frameCounter > getLineCount() ? getLineCount() : frameCounter;
        }

    }

    public static final void setText(String text) {
        if (checkInt18 != hashKey(encodedStrings[18]) - timeBase) {
            return;
        }
        // Copies the string into glyphCache; wrapText must run before drawing.
        textLength = text.length();
        glyphCache = null;
        glyphCache = new char[textLength];
        text.getChars(0, textLength, glyphCache, 0);
    }

    public static final boolean isTextOverflow() {
        if (checkLong11 != hashKey(encodedStrings[11]) - timeBase) {
            return false;
        }
        // True once the style 4 scroll is within 10 pixels of its end, bestStage + bestBonus.
        return recordSlot > bestStage + bestBonus - 10;
    }

    public static final boolean consumeKey(int key) {
        if (checkInt14 != hashKey(encodedStrings[14]) - timeBase) {
            return false;
        }

        // breakMarks lists pages that start after a page escape. A match reports true once in a
        // row, and page 1 never does.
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
        if (checkInt16 != hashKey(encodedStrings[16]) - timeBase) {
            return;
        }
        drawStyle = style;
        drawLines(graphics, line, x, y);
    }

    public static final void drawLines(Graphics graphics, int line, int x, int y) {
        if (checkLong7 != hashKey(encodedStrings[7]) - timeBase) {
            return;
        }

        int start;
        int length;
        char[] chars = glyphCache;
        // index and lastIndex are the page's first and last line, counted from 1; the last page
        // runs to the final line, bestTime.
        int index = breakIndices[line - 1];
        int lastIndex = line < bestLevel ? breakIndices[line] - 1 : bestTime;
        graphics.setFont(GameRender.smallFont);
        switch(drawStyle) {
            case 3:
                do {
                    start = lineStarts[index - 1];
                    if ((length = lineEnds[index - 1] - start) != 0) {
                        // Style 3 centres each line within the wrap width.
                        graphics.drawChars(chars, start, length, x + (bestCombo - GameRender.smallFont.charsWidth(chars, start, length)) / 2, y, 20);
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
                // The scroll offset grows 1 pixel per call until the text has passed, then
                // restarts at lineHeight.
                recordSlot = recordSlot >= 0 && recordSlot <= bestStage + bestBonus ? ++recordSlot : lineHeight;
                y -= recordSlot;
                graphics.setClip(x, top, bestCombo, bestBonus);

                do {
                    start = lineStarts[index - 1];
                    // Only lines inside the window are drawn.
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
                // Moves 2 pixels left per call; once past the text's width it restarts from half
                // the wrap width.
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
        if (checkLong5 != hashKey(encodedStrings[5]) - timeBase) {
            return false;
        }

        // ASCII and full-width punctuation that wrapText keeps off the start of a line.
        return ",./?;':!，。/？；‘：！".indexOf(ch) >= 0;
    }

    // endregion

    // region Static Routines

    public static final void wrapText(Font font, int style, int width, int bonus) {
        if (checkInt16 != (hashKey(encodedStrings[16]) - timeBase)) {
            return;
        }
        // setText or loadTaggedText must fill the text first.
        if (glyphCache == null) {
            throw new NullPointerException();
        }

        final int width1 = width;
        bestCombo = width1;
        int bonus1 = bonus;
        bestBonus = bonus1;
        final char[] text = glyphCache;
        drawStyle = style;

        // Room for 100 lines and 60 pages; longer text throws.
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

        // Word wrap at spaces when recordValue is set.
        if (recordValue != 0) {
            int lineStart = 0, wordWidth = 0, lineEnd = 0;

            while (charIdx < len1) {
                starts[lines++] = lineStart;
                // bonus1 is the height used on the page; it starts at bonus, so the first line
                // opens page 1.
                if (bonus1 >= bonus) {
                    breaks[forcedBreaks++] = lines;
                    // With lineHeight 15 and page height 53 the reset gives 12, then 27, 42 and 57
                    // after three lines, so the fourth line opens page 2.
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

                        // A line escape ends the line before the backslash.
                        if (esc == escapeChars[0]) {
                            charIdx++;
                            force = true;
                            lineStart = charIdx;
                            lineEnd = charIdx - 2;
                            runningWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }

                        // A page escape ends the line and forces a new page.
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
                        // A word that does not fit ends the line before it and is read again on
                        // the next line.
                        if (runningWidth + wordWidth > width1) {
                            runningWidth = wordWidth;
                            wordWidth = 0;
                            charIdx--;
                            break;
                        }

                        runningWidth += wordWidth;
                        wordWidth = 0;
                        lineStart = charIdx;
                        lineEnd = charIdx - 1;
                    }

                    final int idx = charIdx < len1 ? charIdx : len1 - 1;
                    // Adds the width of the next char, or of the last char at the end.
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
                // Wrapping by character.
                starts[lines++] = charIdx;
                if (lines == 1) {
                    allowWrap = true;
                }
                char ch = text[charIdx];
                runningWidth = font.charWidth(ch);
                // A line that would start with punctuation is merged into the line before.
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

                    // Adds chars until the width is reached.
                    while (charIdx < len1 && runningWidth < width1) {
                        ch = text[charIdx++];
                        if (ch == '\\') {
                            char esc = text[charIdx];
                            // The line escape forces the line end; ends then drops the two escape
                            // chars.
                            if (esc == escapeChars[0]) {
                                charIdx++;
                                force = true;
                                break;
                            }
                            // A page escape at the very start of a line is skipped. Elsewhere it
                            // ends the line and, with bonus1 = bonus, the page; breakMarks records
                            // the page that follows.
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
                    charIdx++;
                    // Merges back: the punctuation extends the previous line's end.
                    if (lines > 1) {
                        lines--;
                        final int endPos = charIdx;
                        ends[lines - 1] = endPos;
                    }
                }

                force = false;
            }
        }

        // The arrays are trimmed to their real counts.
        lineStarts = new int[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines);
        lineEnds = new int[lines];
        System.arraycopy(ends, 0, lineEnds, 0, lines);
        breakIndices = new int[forcedBreaks];
        System.arraycopy(breaks, 0, breakIndices, 0, forcedBreaks);
        breakMarks = new int[inlineBreaks];
        System.arraycopy(marks, 0, breakMarks, 0, inlineBreaks);

        // Total lines, pages and scroll length.
        bestTime = lines;
        bestLevel = forcedBreaks;
        bestStage = lineHeight * lines + 10;

        // Style 5 also measures the whole text for the marquee.
        if (style == 5) {
            recordMax = font.charsWidth(text, 0, text.length);
            centerX = bestCombo >> 1;
        }
    }

    public static final void loadAndWrapText(String name, int index, Font font, int w, int h, int b) {
        if (checkInt6 != (hashKey(encodedStrings[6]) - timeBase)) {
            return;
        }
        // The three ints after the font reach wrapText as style, width and page height, so w is
        // the style.
        loadTaggedText(name, index, null);
        wrapText(font, w, h, b);
    }

    public static final void loadTaggedTextAndWrap(String name, int index, String suffix, Font font, int w, int h, int b) {
        if (checkLong13 != (hashKey(encodedStrings[13]) - timeBase)) {
            return;
        }
        // Same as loadAndWrapText, with a suffix on the tag name.
        loadTaggedText(name, index, suffix);
        wrapText(font, w, h, b);
    }

    public static final void loadTaggedText(String name, int index, String suffix) {
        if (checkLong17 != (hashKey(encodedStrings[17]) - timeBase)) {
            return;
        }
        DataInputStream stream = null;
        try {
            // String's class resolves the absolute path of textFile.
            stream = new DataInputStream(openResource("a".getClass(), name));
            // Skips a four-byte header.
            stream.readInt();

            final int seqLen = fontGlyphs[index].length;
            int len = seqLen;
            char[] pattern;

            // Index 5 appends the suffix: fontGlyphs[5] plus "102" gives the tag D102.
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

            // Tag names up to 11 chars fit the 12-char buffer, with room for the closing '>'.
            char[] buffer = new char[12];
            char[] content = new char[1024];

            int bufIdx = 0, contentIdx = 0, inTextRegion = 0;
            boolean matched = false, readingText = false;

            // Drops one more two-byte char before the text.
            readChar(stream);
            try {
                while (true) {
                    char ch = readChar(stream);
                    if (ch != '\n' && ch != '\r') {
                        if (ch == '<') {
                            ch = readChar(stream);
                            // Only closing tags are compared: the first match starts the section
                            // and a second match with the same name ends it.
                            if (ch == '/') {
                                do {
                                    buffer[bufIdx++] = readChar(stream);
                                } while (buffer[bufIdx - 1] != '>');

                                // Drops the '>' before comparing.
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
                            // The section starts at the first plain char after the opening match.
                            inTextRegion = 1;
                        }

                        if (matched && inTextRegion != 0) {
                            if (readingText) {
                                break;
                            }
                            // content holds up to 1024 chars.
                            content[contentIdx++] = ch;
                        }
                    }
                }
            } catch (EOFException ignored) {
            }

            stream.close();
            glyphCache = null;
            // Leaves the section as the current text.
            textLength = contentIdx;
            glyphCache = new char[textLength];
            System.arraycopy(content, 0, glyphCache, 0, textLength);
            System.gc();
        } catch (IOException e) {
            // Read failures surface as IllegalArgumentException.
            throw new IllegalArgumentException();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    public static final char readChar(DataInputStream stream) throws IOException {
        if (checkLong17 != (hashKey(encodedStrings[17]) - timeBase)) {
            return 0;
        }

        final int b1 = stream.read(); // okunan ilk baytı alır
        final int b2 = stream.read(); // ikinci baytı alır
        // Two bytes, low byte first: 0x41 then 0x00 gives 'A'.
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

        // The stream counters restart for the new key.
        rc4J = 0;
        streamPos = 0;
    }

    private static final int hashKey(String s) {
        byte[] bytes = s.getBytes(); // Stringi byte dizisine çevirir
        int hash = 147; // Starting value

        try {
            // Walks the bytes from last to first: "1" (byte 49) gives 147 * 147 ^ 49 = 21609 ^ 49
            // = 21592. Overflow wraps silently.
            for (int i = bytes.length; i > 0; ) {
                hash = (hash * 147) ^ bytes[--i]; // Hashleme algoritması
            }
        } catch (Exception ignored) {
        }

        return hash;
    }

    public static long elapsedMillis() {
        // Returns 0 until the splash has finished.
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
                // Without an owner class, a relative name gets a leading slash so that it resolves
                // from the archive root.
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
            // Each char has 1 subtracted and is then XORed with its position, since - binds
            // tighter than ^.
            chars[i] = (char) (chars[i] - 1 ^ shift++); // Karakter manipülasyonu
        }

        return new String(chars); // Yeni karakter dizisinden String döner
    }

    /**
     * rc4J and streamPos hold the RC4 i and j counters between calls, so a stream split across
     * several calls decrypts the same as one call.
     */
    private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = rc4J;
        int j = streamPos;

        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xFF; // 1 artırma ve sınırlı hale getirme
            // The usual RC4 step: swap, then XOR with the byte at the sum of the two entries.
            j = j + keyBuffer[i] & 0xFF;

            // Anahtar değiştirme işlemi
            byte temp = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = temp;

            // Şifreleme işlemi
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xFF]);
        }

        rc4J = i;
        streamPos = j;
    }

    private final void resetSha1() {
        // Standard SHA-1 starting words; timerLimit is set twice and ends as the fifth word.
        streamLength = 1732584193;
        keyPos = -271733879;
        keyLength = -1732584194;
        timerStart = 271733878;
        timerLimit = 0;

        lastTick = 0L;
        tickCount = 0;
        timerLimit = -1009589776;
        // Fresh 64-byte block buffer and 80-word schedule.
        streamBuffer = new byte[64];
        streamTable = new int[80];
    }

    private static void writeIntBigEndian(byte[] out, int off, int value) {
        // Most significant byte first.
        out[off] = (byte) (value >>> 24);
        out[off + 1] = (byte) (value >>> 16);
        out[off + 2] = (byte) (value >>> 8);
        out[off + 3] = (byte) value;
    }

    private void processSha1Block(byte[] input, int offset) {
        int[] w = streamTable;
        int t = 0;

        while (t < 16) {
            // Reads 16 big-endian words from the block.
            w[t] = (input[offset] << 24)
                    | ((input[offset + 1] & 0xFF) << 16)
                    | ((input[offset + 2] & 0xFF) << 8)
                    | (input[offset + 3] & 0xFF);
            t++;
            offset += 4;
        }

        // Expands to 80 words, each rotated left by one bit.
        for (int i2 = 16; i2 < 80; i2++) {
            int i3 = w[i2 - 3] ^ w[i2 - 8] ^ w[i2 - 14] ^ w[i2 - 16];
            w[i2] = (i3 << 1) | (i3 >>> 31);
        }

        int regA = streamLength;
        int regB = keyPos;
        int regC = keyLength;
        int regD = timerStart;
        int regE = timerLimit;

        int idx;
        // Rounds 0 to 19 use the choose function.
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

        // Adds the round result to the running state.
        streamLength += regA;
        keyPos += regB;
        keyLength += regC;
        timerStart += regD;
        timerLimit += regE;

        // lastTick counts bits, not bytes: 512 per 64-byte block, matching the pos << 3 added in
        // finishDigest.
        lastTick += 512L;
    }

    private final void finishDigest(byte[] out, int off) {
        if (streamBuffer != null) {
            int pos = tickCount;
            // Message length in bits.
            long bitLen = lastTick + (pos << 3);

            // The 0x80 pad byte follows the data.
            streamBuffer[pos++] = (byte) 128;
            // With no room for the 8-byte length, this block is padded and hashed and an empty one
            // is started.
            if (pos > 56) {
                while (pos < 64) {
                    streamBuffer[pos++] = 0;
                }
                processSha1Block(streamBuffer, 0);
                pos = 0;
            }
            while (pos < 56) {
                streamBuffer[pos++] = 0;
            }

            // The length goes into the last 8 bytes.
            writeIntBigEndian(streamBuffer, 56, (int) (bitLen >> 32));
            writeIntBigEndian(streamBuffer, 60, (int) bitLen);
            processSha1Block(streamBuffer, 0);

            // The buffers are dropped, so a later call only writes out the final words.
            streamBuffer = null;
            streamTable = null;
        }

        writeIntBigEndian(out, off, streamLength);
        writeIntBigEndian(out, off + 4, keyPos);
        writeIntBigEndian(out, off + 8, keyLength);
        writeIntBigEndian(out, off + 12, timerStart);
        writeIntBigEndian(out, off + 16, timerLimit);
    }

    private final byte[] digest() {
        // 20-byte SHA-1 result.
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    private final void updateDigest(byte[] input, int off, int len) {
        // Fills a partly used block first.
        if (tickCount > 0) {
            int room = 64 - tickCount;
            if (len >= room) {
                System.arraycopy(input, off, streamBuffer, tickCount, room);
                processSha1Block(streamBuffer, 0);
                tickCount = 0;
                off += room;
                len -= room;
            }
        }

        // Hashes whole blocks straight from the input.
        while (len >= 64) {
            processSha1Block(input, off);
            off += 64;
            len -= 64;
        }

        // Keeps the leftover bytes for the next call.
        System.arraycopy(input, off, streamBuffer, tickCount, len);
        tickCount += len;
    }

    public static Displayable currentDisplayable() {
        // Returns null until the splash has finished.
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
        // Big-endian int at i.
        return ((bs[i] & 255) << 24) | ((bs[i + 1] & 255) << 16) | ((bs[i + 2] & 255) << 8) | (bs[i + 3] & 255);
    }

    private byte[] decryptResource(byte[] key, byte[] encrypted) {
        int size = encrypted.length;
        // The table must be at least 36 bytes and start with initialState.
        if (size < 36 || encrypted[0] != initialState) {
            throw new IllegalArgumentException();
        }

        resetSha1();
        // The RC4 key is SHA-1 of bytes 1 to 7 of the table followed by the key.
        updateDigest(encrypted, 1, 7);
        updateDigest(key, 0, key.length);
        byte[] rc4Key = digest();
        initRc4Key(rc4Key);

        byte[] decrypted = new byte[size - 8];
        // Decrypts everything after the 8-byte header.
        rc4Crypt(encrypted, 8, decrypted, 0, size - 8);

        resetSha1();
        updateDigest(encrypted, 0, 8);
        // SHA-1 of the header and of the decrypted data without its last 20 bytes must equal those
        // 20 bytes.
        updateDigest(decrypted, 0, size - 28);
        byte[] calcHash = digest();

        for (int k = 0; k < 20; k++) {
            if (calcHash[k] != decrypted[size - 28 + k]) {
                throw new IllegalArgumentException();
            }
        }

        // The first decrypted word is the result length and the second a flag.
        int outLen = readIntBigEndian(decrypted, 0);
        int flag = readIntBigEndian(decrypted, 4);

        byte[] result = new byte[outLen];
        // Flag -1 is required. The payload is size - 36 bytes (8 header, 8 for length and flag, 20
        // check), 2074 for this table, and outLen must be at least that.
        if (flag == -1) {
            System.arraycopy(decrypted, 8, result, 0, size - 36);
            return result;
        }
        throw new IllegalArgumentException();
    }

    private byte[] loadResourceData() {
        try {
            // A 16-byte key from two 8-byte halves, each taken from a decoded literal.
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

    private void loadResources() {
        try {
            data = loadResourceData();

            int offset = 0;
            for (int i = 0; i < encodedStrings.length; i++) {
                // 20 big-endian ints from bytes 0 to 79, each kept as its decimal text.
                int val = ((data[offset] & 0xFF) << 24)
                        | ((data[offset + 1] & 0xFF) << 16)
                        | ((data[offset + 2] & 0xFF) << 8)
                        |  (data[offset + 3] & 0xFF);

                encodedStrings[i] = String.valueOf(val);
                offset += 4;
            }

            // Image from byte 80 to the end.
            backImage = Image.createImage(data, 80, data.length - 80);
            data = null;

            if (backImage == null) {
                // Without an image the application ends.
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
        // startGame runs initGame; calling both built two splash screens, and both could go on to
        // build a game canvas with its own main loop.
        ((TryCrystal) midlet).startGame();
    }

    private void idleHook() {}

    /**
     * Splash constructor: 64 ms frames up to 2048, resources decrypted, then the canvas is shown;
     * startRunner starts run.
     */
    public GameCanvas(MIDlet midlet2) {
        this.initialState = 2;
        this.frameMs = 64;
        this.endTime = 2048L;
        // Resets the shared counter that the gates depend on.
        timeBase = 0;

        GameCanvas.midlet = midlet2;
        loadResources();
        Display.getDisplay(GameCanvas.midlet).setCurrent(this);
    } 

    public void startRunner() { 
        // Queued behind the setCurrent of the constructor, so run() starts with the canvas shown:
        // its wait loop reads isShown(), which would not see a later change from another thread.
        Display.getDisplay(GameCanvas.midlet).callSerially(new Runnable() {
            public void run() {
                new Thread(GameCanvas.this).start();
            }
        });
    } 

    // endregion

    // region Protections (Static)

    public static boolean isKey11Mismatch() {
        // Same test as the gates, for callers in other classes: true means a gate would return
        // early.
        return checkLong11 != (hashKey(encodedStrings[11]) - timeBase);
    }

    public static boolean isKey15Mismatch() {
        // Same test with index 15.
        return checkLong15 != (hashKey(encodedStrings[15]) - timeBase);
    }

    public static boolean isKey12Mismatch() {
        // Same test with index 12.
        return checkInt12 != (hashKey(encodedStrings[12]) - timeBase);
    }

    // endregion


    // State 2 is prepared by changeState(2) but never entered.
    private void updateGame() {
    }

    private void drawGame(Graphics graphics) {
    }

    /**
     * State 8: the map view below the status panel, the objects, the units with their damage
     * numbers, the enemies' aim markers and the attack effect, then the panel over the top.
     */
    private void drawPlay(Graphics graphics) {
        // The open pause menu replaces the map view.
        if (pauseMenuOpen) {
            paintPauseMenu(graphics);
            return;
        }
        // Centres the camera on the hero's middle before drawing.
        moveCursor(units[0].originX + (TileRenderer.tileW >> 1), units[0].originY + (TileRenderer.tileH >> 1));
        renderer.updateViewport(camera.x, camera.y);
        TileRenderer.drawPulse(camera.x, camera.y, graphics);
        drawObjects(graphics);
        for (int i = 0; i < units.length; i++) {
            // The hero is always drawn; enemies only while their slot is active.
            if (units[i] != null && (i == 0 || activeSlots[i - 1])) {
                drawUnit(graphics, i);
                // Attacking or aiming units get the cursor sprite.
                if (units[i].action == 5 || units[i].action == 8) {
                    drawCursor(graphics, units[i].originX - camera.x, units[i].originY - camera.y);
                }
            }
        }
        if (enemies != null) {
            drawPath(graphics);
        }
        for (int i = 0; i < units.length; i++) {
            // Each damage number counts down its own frames.
            if (units[i] != null && units[i].timer > 0) {
                units[i].timer--;
                // elapsed holds the damage plus one; -100 marks a hit the hero was immune to.
                drawNumber(1, graphics, units[i].elapsed < 0 ? 0 : units[i].elapsed - 1, units[i].originX + 2, units[i].originY + Layout.headerHeight - 14);
            }
        }
        if (units[0].action == 4 && particles != null) {
            // The switch effect's particles rise from the hero's centre.
            int x = units[0].originX + (TileRenderer.tileW >> 1) - camera.x;
            int y = units[0].originY + (TileRenderer.tileH >> 1) - camera.y + Layout.headerHeight;
            graphics.setClip(0, Layout.headerHeight, Layout.viewWidth, Layout.viewHeight);
            graphics.setColor(16777215);
            // Each particle rises by its speed times switchFrame.
            for (int i = 0; i + 2 < particles.length; i += particleStride) {
                graphics.fillRect(x + particles[i], y + particles[i + 1] - particles[i + 2] * switchFrame, 2, 2);
            }
        }
        drawStatusPanel(graphics);
        if (mapShown) {
            paintMap(graphics);
        }
    }

    /**
     * The in-game pause menu: up and down move over its four rows, OK acts on the row.
     */
    private void updatePauseMenu() {
        // Up and down wrap over the four rows.
        if (isJustPressed(4100) && --cursorX < 0) {
            cursorX = 3;
        }
        if (isJustPressed(16640) && 3 < ++cursorX) {
            cursorX = 0;
        }
        if (isJustPressed(327712)) {
            switch (cursorX) {
                case 0:
                    // Row 0 resumes and row 1 quits to the menu.
                    pauseMenuOpen = false;
                    break;
                case 1:
                    pauseMenuOpen = false;
                    changeState(3);
                    break;
                case 2:
                    // pauseMenuOpen stays set, so leaving help returns to the game.
                    changeState(4);
                    break;
                case 3:
                    soundOn = !soundOn;
                    // Row 3 toggles sound and asks for play or stop.
                    musicTrack = soundOn ? 1 : 4;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows hint 200 + id once in a new game; true when the hint opened.
     */
    private boolean showHintOnce(int id) {
        // hintsEnabled is set by newGame and cleared by loadRecord, so hints run only in a fresh
        // game.
        if (hintsEnabled && hintShown[id] == 0) {
            hintShown[id] = 1;
            showPopup(200 + id, 0);
            return true;
        }
        return false;
    }

    private void checkEvent(int id) {
        // Events only show their hint once.
        showHintOnce(id);
    }

    /**
     * Runs the hero-switch effect for its frames, then rebuilds the hero from the new hero's
     * sprite set and ends the action.
     */
    private void updateSwitchEffect() {
        switchFrame++;
        // When the frames run out, the particles are dropped and the hero is rebuilt as the new
        // kind.
        if (--switchFrames <= 0) {
            particles = null;
            units[0] = createUnit(units[0].kind, units[0].posX, units[0].posY);
            units[0].setState(0, units[0].direction);
        }
    }

    // Action 9 recalls the markers through popup 20; closing it returns the hero to action 0.
    private void openRecallPopup() {
        // The guard stops reopening while the popup shows; updateBattle calls this every frame
        // while the action is 9.
        if (popupState == 0) {
            showPopup(20, 0);
        }
    }

    // The recall popup shows the two other heroes.
    public static void initRecallPopup() {
        // Hero 1 shows heroes 2 and 0.
        leftSlot = (units[0].kind + 1) % 3;
        rightSlot = (units[0].kind + 2) % 3;
    }

    /**
     * Fills particles with count entries of x and y offset from the hero and rising speed, from
     * entry first on.
     */
    public static void initParticles(int first, int count) {
        particles = new int[count * particleStride];
        // Entries before first stay 0.
        for (int i = first; i < count; i++) {
            // Offsets within half a tile of the hero's centre and a rising speed of 1 to 4.
            particles[i * particleStride] = GameRender.randomInt(TileRenderer.tileW) - (TileRenderer.tileW >> 1);
            particles[i * particleStride + 1] = GameRender.randomInt(TileRenderer.tileH) - (TileRenderer.tileH >> 1);
            particles[i * particleStride + 2] = 1 + GameRender.randomInt(4);
        }
    }

    // Light streaks drift left through the title band; phase 1 runs before titleParticles exists.
    private void drawLightStreaks(Graphics graphics) {
        graphics.setClip(0, bandY, GameRender.layoutMetrics[4], bandHeight);
        graphics.setColor(16777215);
        for (int i = 0; i < 6; i++) {
            // Six lines at (2i + 1) / 12 of the band height.
            int y = bandY + (i * 2 + 1) * bandHeight / 12;
            // Line i moves 10 + 5i pixels per tick and wraps over width + 40.
            int x = GameRender.layoutMetrics[4] - (int) ((GameRender.lastTick * (10 + i * 5) + i * 40) % (GameRender.layoutMetrics[4] + 40));
            graphics.drawLine(x, y, x + 30, y);
        }
        graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
    }

    private void drawRecallPopup(Graphics graphics) {
        // Portraits of the other two heroes at x 12 and 120, y 94.
        GameRender.drawSpriteRegion(graphics, 27 + leftSlot, 0, 0, 108, 94, 0, 12, 94, Graphics.TOP | Graphics.LEFT);
        GameRender.drawSpriteRegion(graphics, 27 + rightSlot, 0, 0, 108, 94, 0, 120, 94, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameRender.layoutMetrics[4], GameRender.layoutMetrics[5]);
    }

    // Popup 5 draws the points its opener stored in particles around the frame's centre.
    private void drawTutorialPopup(Graphics graphics) {
        if (particles == null) {
            return;
        }
        graphics.setColor(4931618);
        for (int i = 0; i + 2 < particles.length; i += particleStride) {
            // 3-pixel dots around (156, 48).
            graphics.fillRect(156 + particles[i], 48 + particles[i + 1], 3, 3);
        }
    }

    // True when a tile drawn at screen (x, y) misses the play area below the status panel.
    private boolean isOffScreen(int x, int y) {
        return x + TileRenderer.tileW <= 0 || x >= Layout.viewWidth || y + TileRenderer.tileH <= Layout.headerHeight
                || y >= Layout.headerHeight + Layout.viewHeight;
    }

    private void initResources() {
        // Sets the renderer's current screen and allows key input.
        GameRender.currentScreen = this;
        keyReady = true;
        topCurtainY = 0;
        // The curtains start at the top and bottom edges.
        bottomCurtainY = GameRender.layoutMetrics[5] - Layout.tileHeight;
    }

    private void cleanup() {
        // Releases the players and pictures before the application quits.
        releaseAllPlayers();
        GameRender.releaseImages();
    }
}
