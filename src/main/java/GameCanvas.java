import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * As a Nokia FullCanvas, this class draws the whole screen with no command area. As a
 * PlayerListener it receives playerUpdate events from the MMAPI players. Being Runnable, its run
 * method can drive a thread.
 */
public final class GameCanvas extends FullCanvas implements PlayerListener, Runnable {
   /**
    * These static final arrays have no initializer here, so Java requires a static initializer to
    * assign each one exactly once. After that the references stay fixed, but their elements can
    * still be written.
    */
   public static final int[] dirX;
   public static final int[] dirY2;
   public static final byte[] dirX2;
   public static final byte[] dirY;
   public static final String[][] textTable;
   public static final byte[][] attackPower;
   public static final byte[][] levelData;
   /**
    * This counter is a long, so it keeps counting past 2^31 where an int would wrap to negative.
    */
   public long elapsedTicks;
   private int decodeIndex = 0;
   private int frameMs;
   private long endTime;
   private static long timeBase;
   /**
    * Held statically, so every instance of the canvas shares one MIDlet reference.
    */
   private static MIDlet midlet;
   public static String statusText;
   private Image backImage;
   private byte initialState = 2;
   public static int frameCounter;
   public boolean paused;
   /**
    * The buffer is final and always 256 entries long, so valid indices run 0 to 255. Its contents
    * change, but the array itself is never replaced.
    */
   private final byte[] keyBuffer = new byte[256];
   public byte menuIndex;
   public boolean extraItemEnabled;
   public byte cursorRow;
   public byte[][] boardCells;
   public byte cursorX;
   public byte cursorRow2;
   public byte cursorCol;
   /**
    * Byte fields such as this one hold -128 to 127. Incrementing past 127 silently wraps to -128,
    * so larger counts need a wider type.
    */
   public byte lives;
   public boolean paused2;
   public boolean paused3;
   /**
    * The level and difficulty are static, so one value is shared by every instance and lasts as
    * long as the class stays loaded.
    */
   public static byte currentLevel;
   public static byte difficulty;
   public boolean dirty;
   public boolean[] slotUsed;
   public int[] slotX;
   public int[] slotY;
   public byte focusIndex;
   public byte animFrame;
   public byte direction;
   public static byte difficulty2;
   public byte currentMoveType;
   public byte alertTimer;
   public static byte loopCount;
   public byte activeUnit;
   public byte[] bufferA;
   public byte[] attackValues;
   public byte[] bufferC;
   public byte[] bufferD;
   public byte[] bufferE;
   public byte[] bufferF;
   public int[] experiencePoints;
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
   /**
    * Hit points are shorts, limited to -32768 to 32767. A sum beyond that wraps without any error.
    */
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
   public byte[] hints;
   public byte currentRoom;
   public byte menuIndex3;
   public static String battleMessage;
   public String[] labels;
   public String[] helpLabels;
   public char[][] charTable;
   public int count;
   public boolean active;
   public boolean flagB;
   public int animPhase;
   private static int hashSeed;
   public static Sprite[] units;
   public static boolean running;
   public static int cameraHomeX;
   public static int cameraHomeY;
   public static int cameraReady;
   public static Sprite cursorSprite;
   public static Sprite[] enemies;
   public static Sprite bladeSprite;
   public static Sprite focusActor;
   public static Sprite arrowSprite;
   public static Sprite orbSprite;
   public static int[] hitTable;
   public static boolean audioReady;
   public static int hitCount;
   public static int hitIndex;
   public static int hitTimer;
   public static int hitLimit;
   public boolean hitFlag;
   public static short[] curveTable;
   public static int pathY;
   public static int pathLength;
   public static int barY;
   public static int panelY;
   public static int pathStart;
   public static int barHeight;
   public TileMap renderer;
   public int initStep;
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
   public static int[] comboTable;
   public static int comboBaseX;
   public static int comboBaseY;
   public static int comboStep;
   public static int titleY;
   public int menuIndex2;
   public int[][] actionTable;
   public int slideCount;
   public int slideState;
   public int progressCount;
   public String chapterName;
   public boolean canLevelUp;
   public boolean canDescend;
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
   public static int[] particles;
   public static int particleStride;
   public static int musicTempo;
   public static int musicPosition;
   public int canvasWidth;
   public int hudHeight;
   public static int levelIndex;
   public int keyBits;
   public static boolean keyReady;
   public static int exitFlag;
   public static Camera camera;
   public static Camera grid;
   public static Camera bounds;
   public static Graphics currentGraphics;
   private int rc4J;
   private int streamPos;
   private int streamLength;
   private int keyPos;
   private int keyLength;
   private int timerStart;
   private int timerLimit;
   private long lastTick;
   private int tickCount;
   private byte[] streamBuffer;
   private int[] streamTable;
   public static int prevState;
   public static int playerIndex;
   public static int musicTrack;
   public static boolean soundOn;
   public static int inputX;
   public static int currentTrack;
   public static int inputFire;
   public static int hoverIndex;
   public static int inputPause;
   public static boolean[] keyPressed;
   public static Player[] players;
   public static VolumeControl[] volumeControls;
   /**
    * Like the tables above, these final arrays must be assigned once in a static initializer.
    */
   public static final boolean[] enabledFlags;
   public static final boolean[] seekFlags;
   public static final char[][] fontGlyphs;
   public static final char[] escapeChars;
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
   private static String[] encodedStrings;
   private static byte[] data;
   private static int activationCount;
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
}
