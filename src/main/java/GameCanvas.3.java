import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
  extends FullCanvas
  implements PlayerListener, Runnable
{
  public static int[] intTable;
  public static byte[] byteTable;
  public static String[][] stringTable;
  public static byte[][] byteMatrix;
  public static byte[][] layoutMatrix;
  public long frameDelay;
  public static String dialogText;
  public static int dialogPage;
  public boolean pending;
  public byte menuCursor;
  public boolean canContinue;
  public byte storyStep;
  public byte[][] statPresets;
  public byte optionCursor;
  public byte helpCursor;
  public byte mode;
  public byte itemCursor;
  public static byte level;
  public static byte stage;
  public boolean[] slotActive;
  public int[] slotFirst;
  public int[] slotSecond;
  public byte phase;
  public byte storyFrame;
  public byte step;
  public static byte selection;
  public byte counter;
  public byte index;
  public static byte choice;
  public byte offset;
  public byte[] statusBytes;
  public byte[] memberLevel;
  public byte[] memberAttack;
  public byte[] memberDefense;
  public byte[] memberSpeed;
  public byte[] memberMagic;
  public int[] memberExp;
  public byte[] memberHp;
  public byte[] memberMp;
  public byte[] memberState;
  public byte turn;
  public boolean[][] unlockGrid;
  public boolean[] unitAlive;
  public byte[] unitType;
  public byte[] unitX;
  public byte[] unitY;
  public byte[] unitDir;
  public byte[] unitFrame;
  public byte[] unitHp;
  public byte[] unitState;
  public byte[] unitTimer;
  public byte[] unitSpeed;
  public short[] unitValue;
  public byte[] unitTargetX;
  public byte[] unitTargetY;
  public boolean unitsActive;
  public byte[] effectType;
  public int[] effectX;
  public int[] effectY;
  public byte[] levelRecord;
  public byte[] levelData;
  public byte[] levelFlags;
  public byte playerType;
  public byte playerAction;
  public static String messageText;
  public String[] menuItems;
  public String[] helpTitles;
  public char[][] statLabels;
  public int gameState;
  public boolean active;
  public boolean paused;
  public int timer;
  private static int popupState;
  public static Sprite[] actors;
  public static boolean cameraSaved;
  public static int savedCameraX;
  public static int savedCameraY;
  public static int cameraMode;
  public static Sprite frameSprite;
  public static Sprite iconSprite;
  public static Sprite cursorSprite;
  public static Sprite arrowSprite;
  public static Sprite markSprite;
  public static short[] sineTable;
  public static int popupId;
  public static int popupKind;
  public Events events;
  public int loadProgress;
  public int clipTop;
  public int clipLeft;
  public int clipHeight;
  public int anchorX;
  public int anchorY;
  public int originX;
  public int originY;
  public int targetX;
  public int targetY;
  public int startX;
  public int startY;
  public int endX;
  public int endY;
  public int scrollY;
  public static int[] pathNodes;
  public static int dialogHeight;
  public int[][] sequences;
  public String placeName;
  public static int firstSlotIndex;
  public static int secondSlotIndex;
  public static int[] routeData;
  public int textX;
  public int textY;
  public static Rect camera;
  public static Rect centerPoint;
  public static Rect tempRect;
  public static Graphics currentGraphics;
  public static int savedMode;
  public static int playMode;
  private static String[] encodedStrings;
  private int decodeIndex = 0;
  private int frameMs;
  private long endTime;
  private static long timeBase;
  private Image backImage;
  private byte runState = 2;
  private int splashFrame;
  private int splashCounter;
  private int splashValue;
  private long splashStart;
  private static int activationCount;
  // Integrity check values; each guarded method returns early when its check fails.
  private static int guardToken0 = -624049017;
  private static long checkSelector = 1502213064;
  private static long gateKey7 = 1925190089;
  private static int guardToken8 = -779149751;
  private static long drawGuard = -118896482;
  private static long guardToken11 = 1031564984;
  private static long expectedKey13 = 19551;
  private static int guardToken14 = -1867857405;
  private static long expectedKey15 = 673448108;
  private static int guardToken16 = 219104672;
  private static int guardToken18 = 19526;
  private static long guardToken19 = -1028706450;
  
  public GameCanvas()
  {
    frameDelay = 83L;
    pending = false;
    // Each row is a set of three stats, and statLabels holds the same digits as characters for
    // drawing.
    statPresets = new byte[][] { { 4, 4, 4 }, { 6, 3, 3 }, { 3, 6, 3 }, { 3, 3, 6 } };
    slotActive = new boolean[3];
    slotFirst = new int[3];
    slotSecond = new int[3];
    statusBytes = new byte[8];
    memberLevel = new byte[3];
    memberAttack = new byte[3];
    memberDefense = new byte[3];
    memberSpeed = new byte[3];
    memberMagic = new byte[3];
    memberExp = new int[3];
    memberHp = new byte[3];
    memberMp = new byte[3];
    memberState = new byte[3];
    unlockGrid = new boolean[4][3];
    unitAlive = new boolean[10];
    unitType = new byte[10];
    unitX = new byte[10];
    unitY = new byte[10];
    unitDir = new byte[10];
    unitFrame = new byte[10];
    unitHp = new byte[10];
    unitState = new byte[10];
    unitTimer = new byte[10];
    unitSpeed = new byte[10];
    unitValue = new short[10];
    unitTargetX = new byte[10];
    unitTargetY = new byte[10];
    unitsActive = false;
    effectType = new byte[12];
    effectX = new int[12];
    effectY = new int[12];
    levelFlags = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0, 1, 1, 1, 0, 0 };
    menuItems = new String[] { "\u65b0\u6e38\u620f", "\u7ee7\u7eed", "\u9009\u9879", "\u5e2e\u52a9", "\u5173\u4e8e",
      "\u9000\u51fa" };
    helpTitles = new String[] { "\u6e38\u620f\u7b80\u4ecb", "\u64cd\u4f5c\u65b9\u6cd5", "\u5730\u5f62\u9053\u5177",
      "\u6e38\u620f\u73a9\u6cd5", "\u754c\u9762\u8bf4\u660e", "\u5176\u4ed6\u8bf4\u660e" };
    statLabels = new char[][] { { '4', '4', '4' }, { '6', '3', '3' }, { '3', '6', '3' }, { '3', '3', '6' } };
    sequences = new int[][] { { 0, 1, 2, 0, 1, 2 }, { 1, 2, 0, 1, 2 }, { 0, 1, 2, 0, 1 }, { 0, 1, 2, 0, 1, 2 }, { 0, 2, 0, 1 } };
    placeName = "\u5723\u6d41\u4e4b\u5854\u4e0b";
    // Runs before initResources and uses Tools.layout, so the layout has to be in place already.
    initDialogHeight();
    Tools.quit = false;
    active = true;
    initResources();
    setLineHeight(Tools.font.getHeight());
    gameState = 1;
    Display.getDisplay(TryCrystal.instance).setCurrent(this);
    // Started last, so update and paint never see a half-built canvas.
    new Thread(this).start();
  }
  
  public final void initDialogHeight()
  {
    if (checkSelector != hashKey(encodedStrings[5]) - timeBase) {
      return;
    }
    // Leaves the screen height minus 206 pixels for the dialog text.
    dialogHeight = Tools.layout[5] - 74 - 132;
  }
  
  /**
   * The guard checks subtract timeBase, so how far this loop advances timeBase changes which
   * guarded methods go on to run.
   */
  public final void run()
  {
    if (activationCount < 1)
    {
      // timeBase moves forward by one frameMs per frame and only while the canvas is shown, so the
      // splash waits while hidden rather than timing out.
      while (timeBase < endTime) {
        if (isShown())
        {
          long start = System.currentTimeMillis();
          tickSplash();
          repaint();
          serviceRepaints();
          int elapsed = (int)(System.currentTimeMillis() - start);
          if (elapsed < frameMs)
          {
            try
            {
              Thread.sleep(frameMs - elapsed);
            }
            catch (Exception ex) {}
          }
          timeBase += (long)frameMs;
        }
      }
      // Runs once the splash time is spent. launch() failures are swallowed, and this thread then
      // ends without entering the main loop.
      endSplash();
      try
      {
        launch();
      }
      catch (Exception ex) {}
      return;
    }
    while (!Tools.quit)
    {
      Thread.yield();
      if (active)
      {
        long start = System.currentTimeMillis();
        Tools.frameCount += 1L;
        // Keeps the counter within int range so code reading it as an int never sees a wrapped
        // negative value.
        if (Tools.frameCount > 2147483647L) {
          Tools.frameCount = 0L;
        }
        try
        {
          // An exception in one frame is printed and the loop carries on with the next frame.
          update();
          postUpdate();
          refresh();
          long elapsed;
          // Spins until frameDelay has passed since the frame began, which is about 12 frames per
          // second at 83 ms. A negative elapsed time, from the clock going back, ends the wait at
          // once.
          do
          {
            Thread.yield();
          } while (((elapsed = System.currentTimeMillis() - start) < frameDelay) && (elapsed >= 0L));
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    // Reached only after Tools.quit is set. Cleanup must run before the application exits.
    cleanup();
    TryCrystal.exit();
  }
  
  public final void refresh()
  {
    if (guardToken14 != hashKey(encodedStrings[14]) - timeBase) {
      return;
    }
    repaint();
    serviceRepaints();
  }
  
  public final void updatePause()
  {
    if (guardToken18 != hashKey(encodedStrings[18]) - timeBase) {
      return;
    }
    if (isKeyPressed(131072))
    {
      // Puts back the mode that drawPause saved.
      playMode = savedMode;
      paused = false;
      resumeGame();
    }
  }
  
  public final void drawPause()
  {
    if (gateKey7 != hashKey(encodedStrings[7]) - timeBase) {
      return;
    }
    // Stores the mode only on the first paused frame, so repeated pause frames never overwrite
    // savedMode with 3.
    if (playMode != 3)
    {
      savedMode = playMode;
      playMode = 3;
    }
    Tools.dimRect(0, 0, Tools.layout[4], Tools.layout[5], 0);
    Tools.drawText(currentGraphics, "\u6e38\u620f\u6682\u505c", Tools.layout[8], Tools.layout[11], 17, 16777215);
    drawSoftKey("\u8fd4\u56de", 0);
  }
  
  public final void update()
  {
    if (drawGuard != hashKey(encodedStrings[9]) - timeBase) {
      return;
    }
    pollKeys();
    // Pause takes all input first, then Tools.busy blocks everything, then an open popup takes
    // input instead of the current state.
    if (paused)
    {
      updatePause();
      return;
    }
    if (!Tools.busy)
    {
      if (popupState != 0)
      {
        updatePopup();
        return;
      }
      switch (gameState)
      {
      case 1: 
        // Goes straight to loading without changeState, so loadProgress starts at its default of
        // 0.
        gameState = 15;
        return;
      case 2: 
        updateGame();
        return;
      case 3: 
        updateMainMenu();
        return;
      case 4: 
        updateHelp();
        return;
      case 5: 
        updateInfo();
        return;
      case 6: 
        updateOptions();
        return;
      case 7: 
        updateStory();
        return;
      case 8: 
        updateEquip();
        return;
      case 10: 
        updateScroller();
        return;
      case 11: 
        updateMap();
        return;
      case 12: 
        updateTalk();
        return;
      case 13: 
        updateIntro();
        return;
      case 15: 
        updateLoading();
        return;
      case 16: 
        updateSplash();
        return;
      case 17: 
        updateOutro();
        break;
      default: 
        break;
      }
    }
  }
  
  public static final void saveCamera()
  {
    if (guardToken8 != hashKey(encodedStrings[8]) - timeBase) {
      return;
    }
    savedCameraX = camera.x;
    savedCameraY = camera.y;
    cameraMode = 1;
    cameraSaved = true;
    Tools.frameCount = 0L;
  }
  
  // Draws the image line by line, shifting each line sideways along a sine wave.
  public static final void drawWave(Graphics graphics, Image image, int x, int y, int width, int amplitude, int period, int phase)
  {
    if (guardToken0 != hashKey(encodedStrings[0]) - timeBase) {
      return;
    }
    // Centres a strip of the given width inside the image. For example, an image 100 wide with
    // width 80 gives left 10.
    int left = image.getWidth() - width >> 1;
    for (int row = 0; row < image.getHeight(); row++) {
      // The shift by 8 undoes the 256 scaling. With amplitude 8 at a peak of 256 the line moves 8
      // pixels. period is the number of rows in one full wave, and phase shifts the wave by whole
      // rows.
      graphics.drawRegion(image, left, row, width, 1, 0, x + left + (amplitude * sin((row - phase) * 360 / period) >> 8), y + row, 20);
    }
    // Leaves the clip at the full screen for later drawing.
    graphics.setClip(0, 0, Tools.layout[4], Tools.layout[5]);
  }
  
  // Table-based sine in degrees, scaled by 256.
  public static final int sin(int angle)
  {
    if (guardToken8 != hashKey(encodedStrings[8]) - timeBase) {
      return 0;
    }
    // Negative angles are handled by recursing on the positive angle.
    if (angle < 0) {
      return sin(-angle);
    }
    int deg;
    // Only the 0 to 90 degree quarter is stored, so sineTable needs 91 entries. The other quarters
    // reuse it, e.g. 200 degrees gives -sineTable[20].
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
  
  public final void showPopup(int id, int kind)
  {
    if (guardToken0 != hashKey(encodedStrings[0]) - timeBase) {
      return;
    }
    // Every popup opens on page 1. Kind 0 loads a dialog section keyed by the id as text, and any
    // other kind lays out messageText.
    dialogPage = 1;
    popupKind = kind;
    if (kind == 0)
    {
      popupId = id;
      loadDialogSection(dialogText, 5, id + "", Tools.font, 1, 124, 53);
    }
    else
    {
      popupId = id;
      setMessage(messageText);
      layoutMessage(Tools.font, 1, 124, 53);
    }
    popupState = 1;
  }
  
  public final void drawPopup(Graphics graphics)
  {
    if (expectedKey15 != hashKey(encodedStrings[15]) - timeBase) {
      return;
    }
    switch (popupState)
    {
    case 1: 
      Tools.drawImage(graphics, 21, 0, 0, 169, 83, 0, 72, 7, 20);
      graphics.setClip(0, 0, Tools.layout[4], Tools.layout[5]);
      graphics.setColor(4931618);
      drawDialogPage(graphics, dialogPage, 102, 22);
      // The tutorial popup returns here, so it never reaches the slot popup check.
      if ((popupId == 5) && (popupKind == 0))
      {
        drawTutorialPopup(graphics);
        return;
      }
      if ((popupId == 20) && (popupKind == 0)) {
        drawSlotPopup(graphics);
      }
      break;
    default: 
      break;
    }
  }
  
  public final void updatePopup()
  {
    if (guardToken11 != hashKey(encodedStrings[11]) - timeBase) {
      return;
    }
    switch (popupState)
    {
    case 1: 
      if (isKeyPressed(262176))
      {
        // The key turns pages until the last page, and pressing it again on the last page closes
        // the popup.
        if (dialogPage < dialogPageCount())
        {
          dialogPage += 1;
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
    if (expectedKey13 != hashKey(encodedStrings[13]) - timeBase) {
      return;
    }
    if (popupKind == 0)
    {
      switch (popupId)
      {
      case 1: 
      case 9: 
        playerType = actors[0].type;
        playerAction = 0;
        actors[0].setAction(0, actors[0].dir);
        break;
      case 5: 
        routeData = null;
        break;
      case 6: 
      case 7: 
      case 8: 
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
        // Only id 16 rebuilds the player actor before resetting its action.
        if (popupId == 16)
        {
          resetPlayer();
          actors[0] = createActor(0 + actors[0].type, actors[0].x, actors[0].y);
        }
        actors[0].setAction(0, actors[0].dir);
        break;
      case 20: 
        for (int i = 0; i < 3; i++)
        {
          slotActive[i] = false;
          slotFirst[i] = -1;
          slotSecond[i] = -1;
        }
        // Drops the two slot images so they can be reloaded for the next selection.
        Tools.images[27 + firstSlotIndex] = null;
        Tools.images[27 + secondSlotIndex] = null;
        actors[0].setAction(0, actors[0].dir);
        break;
      case 205: 
        resetPlayer();
        actors[0] = createActor(0 + actors[0].type, actors[0].x, actors[0].y);
        break;
      default: 
        break;
      }
    }
    else
    {
      actors[0].setAction(0, actors[0].dir);
      if (popupId != 0) {
        // level is 1-based here, so level 1 writes entry 0.
        levelRecord[level - 1] = -1;
      }
      playerType = actors[0].type;
      playerAction = 0;
      messageText = "";
    }
    // Cleared before the event calls below, so any popup they open is not closed by this one.
    popupState = 0;
    clearKeys();
    if ((popupId == 12) || (popupId == 13) || (popupId == 14)) {
      checkEvent(4);
    }
    if ((popupId == 10) && (level == 29)) {
      triggerEvent(1);
    }
  }
  
  public final void paint(Graphics graphics)
  {
    if (activationCount < 1)
    {
      // One entry is decoded per repaint, so it takes 20 splash frames before entries 0 to 19 are
      // decoded. The guard checks read entries from that range.
      if (decodeIndex < 20)
      {
        encodedStrings[decodeIndex] = decodeString(encodedStrings[decodeIndex]);
        decodeIndex += 1;
      }
      graphics.setColor(0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(16777215);
      if (backImage != null) {
        graphics.drawImage(backImage, getWidth() / 2, getHeight() / 2, 3);
      }
      return;
    }
    currentGraphics = graphics;
    if (paused)
    {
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
        drawMainMenu(graphics);
        break;
      case 4: 
        drawHelp(graphics);
        break;
      case 5: 
        drawInfo(graphics);
        break;
      case 6: 
        drawOptions(graphics);
        break;
      case 7: 
        drawStory(graphics);
        break;
      case 8: 
        drawEquip(graphics);
        break;
      case 10: 
        drawScroller(graphics);
        break;
      case 11: 
        drawMap(graphics);
        break;
      case 12: 
        drawTalk(graphics);
        break;
      case 13: 
        drawIntro(graphics);
        break;
      case 15: 
        drawLoading(graphics);
        break;
      case 16: 
        drawSplash(graphics);
        break;
      case 17: 
        drawOutro(graphics);
        break;
      default: 
        break;
      }
      // The popup is drawn over the state screen, and only when Tools reports it is ready.
      if ((popupState != 0) && (Tools.readyToDraw())) {
        drawPopup(graphics);
      }
      Tools.endFrame();
    }
    // currentGraphics is valid only while paint runs.
    currentGraphics = null;
  }
  
  private void changeState(int newState)
  {
    if (guardToken19 != hashKey(encodedStrings[19]) - timeBase) {
      return;
    }
    switch (newState)
    {
    case 2: 
      Tools.setKeyMode(1);
      timer = 0;
      scrollY = 0;
      clipTop = Board.topOffset;
      clipLeft = 0;
      clipHeight = Tools.layout[5] - Board.topOffset;
      break;
    case 3: 
      routeData = null;
      pathNodes = null;
      if (hasSavedGame())
      {
        canContinue = true;
        // The cursor starts on the continue entry when a save exists.
        menuCursor = 1;
      }
      else
      {
        canContinue = false;
        menuCursor = 0;
      }
      Tools.stopSound();
      Events.reset();
      break;
    case 4: 
      helpCursor = 0;
      timer = 0;
      break;
    case 5: 
      dialogPage = 1;
      loadDialog(dialogText, 1, Tools.font, 3, Tools.layout[4] - 6, Tools.layout[5] - 68);
      break;
    case 6: 
      optionCursor = 0;
      break;
    case 7: 
      Tools.stopSound();
      timer = 0;
      dialogPage = 1;
      loadDialogSection(dialogText, 5, "102", Tools.font, 4, Tools.layout[4] - 4, dialogHeight);
      Tools.playSound(3, true, 2, 0);
      break;
    case 8: 
      Tools.stopSound();
      placeActors(31, 31, level);
      itemCursor = 0;
      choice = 0;
      for (int i = 0; i < 3; i++)
      {
        slotActive[i] = false;
        slotSecond[i] = -1;
        slotFirst[i] = -1;
      }
      Tools.playSound(3, true, 2, 0);
      break;
    case 10: 
      Tools.stopSound();
      textY = Tools.layout[11] + 2 + 18;
      textX = Tools.layout[4];
      timer = 0;
      cameraSaved = false;
      break;
    case 11: 
      Tools.stopSound();
      Events.reset();
      Tools.playSound(3, true, 2, 0);
      break;
    case 12: 
      Tools.stopSound();
      Events.reset();
      dialogPage = 1;
      timer = 0;
      loadDialog(dialogText, 4, Tools.font, 4, Tools.layout[4] - 4, dialogHeight);
      Tools.playSound(3, true, 2, 0);
      break;
    case 13: 
      Tools.stopSound();
      storyFrame = 0;
      dialogPage = 1;
      loadDialogSection(dialogText, 5, "101", Tools.font, 4, Tools.layout[4] - 8, Tools.layout[5] - 185 - 34);
      storyStep = 0;
      break;
    case 15: 
      loadProgress = 0;
      break;
    default: 
      break;
    }
    // The setup above runs before the state is switched, and onStateChanged then sees the new
    // state.
    gameState = newState;
    onStateChanged(gameState);
  }
  
  // Loads resources a step at a time while the progress bar is shown.
  public final void updateLoading()
  {
    if (guardToken16 != hashKey(encodedStrings[16]) - timeBase) {
      return;
    }
    // Each call does one step, so loading is spread across frames and the bar can advance between
    // them.
    switch (loadProgress)
    {
    case 5: 
      Tools.loadData();
      Tools.loadImages();
      break;
    case 10: 
      // Sprites are created from data loaded at step 5, so this step must come later.
      frameSprite = new Sprite(Tools.spriteData[9]);
      iconSprite = new Sprite(Tools.spriteData[15]);
      iconSprite.setFrame(2);
      cursorSprite = new Sprite(Tools.spriteData[15]);
      cursorSprite.setFrame(0);
      arrowSprite = new Sprite(Tools.spriteData[15]);
      arrowSprite.setFrame(1);
      markSprite = new Sprite(Tools.spriteData[15]);
      markSprite.setFrame(1);
      break;
    case 15: 
      events = new Events();
      camera = new Rect(0, 0, Board.width, Board.height);
      centerPoint = new Rect(Board.width >> 1, Board.height >> 1);
      tempRect = new Rect();
      break;
    case 30: 
      setMode(-1);
      // This leaves loadProgress at 31 after the increment below, still under the limit
      // drawLoading checks.
      changeState(16);
      break;
    default: 
      break;
    }
    loadProgress += 1;
  }
  
  public final void drawLoading(Graphics graphics)
  {
    if (guardToken19 != hashKey(encodedStrings[19]) - timeBase) {
      return;
    }
    graphics.setColor(0);
    graphics.fillRect(0, 0, Tools.layout[4], Tools.layout[5]);
    // The bar sits at four fifths of the screen height and is centred in a 160-pixel width. On a
    // 176-wide screen it starts at x 8.
    int barY = Tools.layout[5] * 4 / 5;
    if (loadProgress < 32) {
      drawProgressBar(graphics, Tools.layout[4] - 160 >> 1, barY, 2512523, 7317455, 7317455, 998254, loadProgress, 30, 160, 10);
    }
  }
  
  private void drawProgressBar(Graphics graphics, int x, int y, int outerColor, int innerColor, int fillColor, int backColor, int value, int max, int width, int height)
  {
    if (guardToken18 != hashKey(encodedStrings[18]) - timeBase) {
      return;
    }
    // Values above max are clamped, so the bar never overflows. max must be above zero.
    if (value > max) {
      value = max;
    }
    graphics.setColor(outerColor);
    graphics.drawRect(x, y, width, height);
    graphics.setColor(innerColor);
    graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    graphics.setColor(backColor);
    graphics.fillRect(x + 2, y + 2, width - 3, height - 3);
    graphics.setColor(fillColor);
    // For example, width 160, value 15 and max 30 gives a fill 77 pixels wide. At value 0 the
    // width is -3, and in MIDP a fill with a negative width draws nothing.
    graphics.fillRect(x + 2, y + 2, width * value / max - 3, height - 3);
  }
}
