/*
 * Runs the whole game on one full-screen MIDP canvas: logo, menus, story, stage select, camp,
 * battles, cinemas, shops and the SMS purchase flow. run() paces frames at about 50 ms and, while
 * sceneId is the loading scene, performs the blocking stage load chosen by sceneType. paint()
 * dispatches on sceneId to a draw method that renders into the off-screen back buffer and also
 * reads input from the single pendingKey slot. Nearly all state is static: the hero, the units
 * vector, the tile map and camera, the resource caches and the overlay flags, shared by the
 * loaders, the draw methods and the units. Progress is kept in RecordStoreManager records 1
 * (stats), 2 (equipped), 3 (bag), 4 (stage) and 6 to 8 (purchase counters).
 */
package unnamed;

import common.com.mbounce.game.midlet.MainMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing Runnable makes this object the body of the game thread created by startThread; the
 * Canvas callbacks (paint, keyPressed, keyReleased, showNotify, hideNotify) read and write the
 * same static fields as that thread.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * When true, the constructor shows six main-menu entries, creates the SmsSender and loads the
     * purchase counters, and the right soft key opens the SMS shop during play. When false,
     * applyHeroStats gives a freshly configured hero 5000000 money.
     */
    public static boolean paymentEnabled = true;
    public MainMIDlet midlet = null;
    public SoundPlayer soundPlayer = null;
    public SmsSender smsSender;
    public static FontData smallFont;
    public static FontData largeFont;
    public static TextRenderer smallText;
    public static TextRenderer largeText;
    public static TextRenderer systemText;
    /**
     * Each cache is a Hashtable keyed by resource name. Scene changes replace a cache with a new
     * Hashtable instead of clearing it, which drops every entry at once so memory can be
     * reclaimed; the next lookup reloads lazily.
     */
    public static Hashtable spriteCache;
    public static Hashtable imageCache;
    public static Hashtable uiImageCache;
    public static Hashtable effectCache;
    public static Hashtable mapImageCache;
    public static Hashtable frameCache;
    /**
     * After the constructor screenHeight holds 240 and screenWidth holds 320. Throughout this
     * class screenHeight is the horizontal extent and screenWidth the vertical one, as the
     * fillRect(0, 0, screenHeight, screenWidth) calls show.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * These initializers run while both sizes are still 0, so every derived value starts at 0. The
     * constructor recomputes them: halfHeight 120, quarterHeight 60, eighthHeight 30, halfWidth
     * 160, quarterWidth 80, centerY 120.
     */
    public static int halfHeight = screenHeight >> 1;
    public static int quarterHeight = screenHeight >> 2;
    public static int eighthHeight = screenHeight >> 3;
    public static int halfWidth = screenWidth >> 1;
    public static int quarterWidth = screenWidth >> 2;
    public static int centerY = halfHeight;
    public static RecordStoreManager recordStore;
    /**
     * Selects the branch in paint and run; change it only through setScene so a stale key press is
     * discarded. Handled values are 0 logo, 1 main menu, 2 camp or battle play, 3 settings, 4
     * help, 5 about, 8 sound prompt, 9 stage select, 11 pause menu, 15 loading, 17 story, 18 exit
     * confirm, 19 erase-save confirm and 20 SMS shop.
     */
    public static byte sceneId = 0;
    /**
     * Four values from the config key nextstage_xy. checkExitReached passes them with the hero
     * position to GameUtil.pointInRect to test for the exit area.
     */
    public static int[] nextStagePoint;
    /**
     * Config file that the next battle load reads. A name starting with "yingdi" makes
     * checkExitReached treat the exit as a return to camp.
     */
    public static String nextStageFile;
    /**
     * The unit the hero is talking to or trading with. drawShop, drawNpcDialog and drawPlaying
     * read its sprite, dialog and shop data through it.
     */
    public static Unit playerUnit;
    /**
     * Per-frame camera glide toward the hero. buildStageMap sets it to one eighth of the distance,
     * and drawScene applies at most 29 pixels of it per frame.
     */
    public static int cameraSpeed;
    public static Hero player;
    /**
     * Every object of the current scene, including the hero. sortedUnitOrder and unitCount index
     * into it and are refreshed by addUnit; each stage loader starts a new Vector.
     */
    public static Vector units;
    public static int transitionType;
    /**
     * mapData is the main tile map, whose bottom four rows are drawn through the ring buffer.
     * subMapData is an optional layer drawn over the units, or null when the config's map2_data is
     * "null".
     */
    public static TileInfo mapData;
    public static TileInfo subMapData;
    public static String mapBgImageName;
    public static int mapBgWidth;
    public static int mapBgOffsetX;
    /**
     * Four times the background image width; drawScene scales the camera offset by it to get the
     * parallax shift.
     */
    public static int mapBgStep;
    public static Graphics mapBufferGraphics;
    public static Graphics bufferGraphics;
    public static int mapImageWidth;
    public static int mapTilesPerRow;
    /**
     * Horizontal world position that the camera follows. It is compared with and copied from
     * player.posX and bossUnit.posX.
     */
    public static int cameraY;
    public static boolean bloodFlash;
    public static boolean flashWhite;
    public static boolean flashBlack;
    public static int visibleColumns;
    /**
     * cameraTargetY is cameraY clamped so the view never passes a map edge. cameraOffsetX is the
     * screen shift that worldX adds to world x.
     */
    public static int cameraTargetY;
    public static int cameraOffsetX;
    /**
     * Ring-buffer bookkeeping. firstVisibleColumn is the leftmost map column on screen.
     * bufferColumns is visibleColumns + 1, so a partly scrolled extra column fits. lastDrawnColumn
     * is the firstVisibleColumn the buffer was last brought in line with.
     */
    public static int firstVisibleColumn;
    public static int bufferColumns;
    public static int lastDrawnColumn;
    public static Image mapBufferImage;
    public static Image backBufferImage;
    /**
     * Slot of mapBufferImage that holds map column firstVisibleColumn; the buffer is a ring of
     * bufferColumns slots, each 32 pixels wide.
     */
    public static int scrollHead;
    /**
     * False while the camera glides toward the hero after a load. The HUD, the overlays and play
     * input wait until it becomes true.
     */
    public static boolean cameraSettled;
    /**
     * Indices into units ordered by ascending getY, so units higher on screen are drawn first and
     * lower ones cover them.
     */
    public static int[] sortedUnitOrder;
    public static int unitCount;
    public static int waveIndex;
    /**
     * addUnit increments it for enemy kinds 6 to 9. updateWaves spawns the next wave immediately
     * when it is 0 or less.
     */
    public static int aliveEnemyCount;
    /**
     * Seven-slot scroll states in the layout described at increaseVal. menuScroll is for shop
     * categories, itemScroll for the goods of the current category, inventoryScroll for the bag.
     */
    public static short[] menuScroll = new short[7];
    public static short[] itemScroll = new short[7];
    public static short[] inventoryScroll = new short[7];
    /**
     * Row picked in the shop's two-button popup: 0 buys, 1 opens the item details.
     */
    public static byte saleChoice;
    public static boolean showResultMessage;
    /**
     * Frames the shop's result message stays up; drawShop sets it to 10 after a purchase and
     * counts it down while drawing.
     */
    public static int resultMessageTimer;
    /**
     * Outcome returned by player.buy. drawShop shows the "beibaoman" string for -1, "nomoney" for
     * -2 and "chenggong" for 1.
     */
    public static byte resultCode;
    /**
     * purchaseStep moves drawSmsPay through 0 (offer), 1 (waiting for the send result) and 2
     * (showing the result). purchaseAction is the sendsms.d line shown at step 2: 5 after a
     * successful send, 6 after a failed one.
     */
    public byte purchaseStep;
    public byte purchaseAction;
    /**
     * One counter per payChoice, persisted in records 6, 7 and 8. Step 2 of drawSmsPay grants the
     * reward and zeroes the counter once it reaches coinCost.
     */
    public byte[] coinCounts;
    public byte coinCost;
    public byte smsTextIndex;
    public String[] payOptions;
    /**
     * Purchase handled by drawSmsPay. The reward branches there give money for 0, revive for 1 and
     * unlock stage 5 for 2.
     */
    public static int payChoice = 0;
    /**
     * Frames the step-2 result text has been on screen; reset when it reaches 15.
     */
    private int purchaseTimer;
    /**
     * String keys of the inventory popup rows. Its length (2 or 4) decides what each choice index
     * does in drawInventory.
     */
    public String[] inventoryActions;
    public static boolean inventoryMenuOpen;
    public static byte inventoryActionChoice;
    /**
     * Index into the npc_0.d lines. drawPlaying picks it at random when a kind-4 unit starts
     * talking.
     */
    public int npcIndex;
    public static boolean cinemaPlaying;
    // 主角释放必杀时为真, 怪物此时不闪烁
    public static boolean bishaEffect;
    /**
     * cinemaStep is the current step of drawOpeningCinema or drawBattleCinema, and cinemaFrame the
     * picture/text pair shown. cinemaTimer counts frames in timed steps, and cinemaScrollSpeed is
     * the per-frame pan or walk distance.
     */
    public int cinemaStep;
    public int cinemaTimer;
    public int cinemaFrame;
    public int cinemaScrollSpeed;
    /**
     * Overlay flags that drawPlaying tests in a fixed order. More than one can be set, and each
     * set flag draws its own layer in the same frame.
     */
    public static boolean inPauseMenu;
    public static boolean showShop;
    public static boolean shopActionOpen;
    public static boolean showItemDetail;
    public static boolean showInventory;
    public static boolean showSettings;
    public static boolean showGameOver;
    public static boolean showSmsPay;
    public static boolean showLevelUp;
    /**
     * Tells drawItemDetail that the back key should reopen the inventory rather than the shop.
     */
    public static boolean detailFromInventory;
    /**
     * 0 for the opening cinema stage, 1 for the camp, 2 for a battle stage. It picks the loader in
     * run, the overlays and input in drawPlaying, and the music track.
     */
    public static byte sceneType;
    public static Item detailItem;
    /**
     * waveTimer counts frames toward waveIntervalTime. currentStage is the saved stage progress in
     * record 4. unlockedStage is the value written there when a battle exits back to camp.
     */
    public static int waveTimer;
    public static int currentStage;
    public static int unlockedStage;
    /**
     * Set by checkExitReached while the hero is outside the exit area; drawPlayingHud then blinks
     * the direction arrow.
     */
    public static boolean showAimHint;
    /**
     * Enemy last struck by the hero; drawPlayingHud shows its portrait and health bar while it is
     * alive.
     */
    public static Unit targetUnit;
    public boolean introStory;
    private int shopMenuChoice;
    public static int comboCount;
    /**
     * Incremented once per paint and wrapped to 0 at 9000000. It drives the blink flags, the flash
     * colours, the screen shake and the throttled save in saveStats(true).
     */
    public static int frameCounter;
    public static boolean blinkOn;
    public static boolean blinkSlow;
    public static int baseStep = 10;
    public static Graphics currentPaintGraphics;
    private boolean shopOpened;
    public static boolean shakeEnabled;
    private int settingChoice;
    /**
     * Vertical positions of the two copies of the scrolling menu_yan image on the main menu and
     * the first story slide; scrollDown selects which copy leads.
     */
    private int yanOffsetA = 0;
    private int yanOffsetB;
    public boolean scrollDown;
    public static int scrollLimit = screenWidth;
    /**
     * Main-menu entry count. The constructor raises it to 6 when payment is enabled, which makes
     * entry 5 (exit confirmation) selectable.
     */
    public static int mainMenuCount = 5;
    /**
     * Shared by the main menu and the pause menu; the pause menu's return-to-menu branch sets it
     * back to 0 so the main menu starts at its first entry.
     */
    public static int menuChoice;
    /**
     * Rebuilt on every main-menu frame and on the first story slide; set to null when those
     * screens are left.
     */
    public AnimSprite[] flyingSprites;
    public int[] bgScrollOffsets;
    public int storySlideIndex;
    public static boolean gameStarted;
    public static boolean soundOn;
    /**
     * Set at the end of the constructor, after resources have loaded, so drawLogo measures its
     * duration from that point.
     */
    public long logoStartTime;
    /**
     * Choices on the stage select screen. stageDetailOpen switches between the stage map and the
     * difficulty panel.
     */
    public static byte selectedStage;
    public static byte selectedDifficulty;
    public static boolean stageDetailOpen;
    public static int shaCount;
    /**
     * Single input slot holding the last key pressed, as its game action or as its raw code when
     * there is none. -10000 means nothing is pending.
     */
    public static int pendingKey = -10000;
    public static int releasedKey;
    /**
     * Start time of the current run-loop pass; the loop waits out the rest of 50 ms after
     * repainting.
     */
    public static long lastFrameStart;
    public Thread gameThread;
    /**
     * drawTextList keeps this state from frame to frame. resetWaitState clears it so the next call
     * wraps its text again.
     */
    private int textTop;
    private int pageIndex;
    private String[] textLines;
    private boolean paged;
    private int linesPerPage;
    private int pageCount;
    private boolean arrowUpVisible;
    private boolean arrowDownVisible;
    /**
     * Set by drawTextList mode 2 only in the frame in which the text has scrolled fully out;
     * drawStory then advances to the next slide.
     */
    private boolean storyPageEnd;
    private int textY;
    /**
     * Number of shutter strips, and of checkerboard cells per side, used by drawTransition.
     */
    public int shutterSteps;
    /**
     * transitionStep counts frames of the running transition. While transitioning is true,
     * drawScene freezes the camera and drawPlaying shows no overlays.
     */
    public static int transitionStep;
    public static boolean transitioning;
    /**
     * Difficulty chosen on the stage select screen, 0 to 2.
     */
    public static int difficultyIndex = 0;
    /**
     * Wave setup from the bing section of a battle config: number of waves, alive-enemy count
     * below which the interval timer runs, and that interval in frames.
     */
    public static int waveCount;
    public static int waveTopNum;
    public static int waveIntervalTime;
    /**
     * Monsters of each wave, built at load time and added to units only by updateWaves.
     */
    public static Monster[][] waveUnits;
    /**
     * Boss of the opening cinema stage; drawOpeningCinema moves it directly and scripts its
     * states.
     */
    public static Monster bossUnit;
    /**
     * One string array per jibie entry of diaoluo.cfg; the array count comes from nandu_jibie.
     */
    public static String[][] dropTables;
    /**
     * Actor templates keyed by jinbi, jingyan, gongjian and biaoqiang. Each battle or cinema load
     * creates a new table.
     */
    public static Hashtable animationCache;
    /**
     * Filled once by loadProps. It holds Item objects under keys such as "kj.0" and text strings
     * from the zhongwen resource under their own keys, so each lookup casts to the type it
     * expects.
     */
    public static Hashtable propCache;
    public static int itemKindCount;
    /**
     * itemKindSizes[k] is the number of items configured for itemKindNames[k].
     */
    public int[] itemKindSizes;
    public static String[] itemKindNames;
    /**
     * Loading bar value from 0 to 100. When it reaches 100, drawLoading switches to the scene in
     * loadNextScene and resets it to 0.
     */
    public static byte loadProgress;
    public static byte loadNextScene;

    public GameCanvas(MainMIDlet midlet) {
        this.scrollDown = true;
        this.bgScrollOffsets = new int[4];
        this.shutterSteps = 20;
        super.setFullScreenMode(true);
        this.midlet = midlet;
        // Fixed sizes are used instead of querying the display. The derived half, quarter and
        // eighth values are recomputed below because their initializers ran while both sizes were
        // 0.
        screenWidth = 320;
        screenHeight = 240;
        this.yanOffsetB = screenWidth;
        scrollLimit = screenWidth;
        halfHeight = screenHeight >> 1;
        quarterHeight = screenHeight >> 2;
        eighthHeight = screenHeight >> 3;
        halfWidth = screenWidth >> 1;
        quarterWidth = screenWidth >> 2;
        centerY = halfHeight;
        // Back buffer 240 wide and 320 tall. Every scene draws into it first, and paint copies it
        // to the screen in one drawImage.
        backBufferImage = Image.createImage(screenHeight, screenWidth);
        bufferGraphics = backBufferImage.getGraphics();
        // The ceiling of 240 / 32 gives 8 visible tile columns.
        visibleColumns = computeVisibleColumns();
        // The record store must exist before setScene, the purchase counters and any stats are
        // read.
        recordStore = new RecordStoreManager();
        setScene((byte) 0);
        smallFont = new FontData(12, 8, "hanzi_12x12.dat", "lading_8x12.dat", "hanzi_12x12.s", "lading_8x12.s");
        largeFont = new FontData(16, 8, "hanzi_16x16.dat", "lading_8x16.dat", "hanzi_16x16.s", "lading_8x16.s");
        smallText = new TextRenderer(smallFont);
        largeText = new TextRenderer(largeFont);
        frameCache = new Hashtable();
        spriteCache = new Hashtable();
        imageCache = new Hashtable();
        uiImageCache = new Hashtable();
        effectCache = new Hashtable();
        mapImageCache = new Hashtable();
        if (paymentEnabled) {
            mainMenuCount = 6;
            this.smsSender = new SmsSender();
            this.coinCounts = new byte[3];
            for (int i = 0; i < this.coinCounts.length; ++i) {
                // Records 6, 7 and 8 hold the purchase counters for payChoice 0, 1 and 2.
                this.coinCounts[i] = (byte) recordStore.getRecordInt(6 + i);
            }
            // the SMS shop (isMaxStage) needs the saved progress before the stage select reads it
            currentStage = recordStore.getRecordInt(4);
        }

        this.soundPlayer = new SoundPlayer();
        this.soundPlayer.setSources(MusicConfig.musicFiles, MusicConfig.musicTypes);
        // Items and UI strings are loaded once here, before any screen calls getString or
        // getItemByName.
        this.loadProps();
        this.logoStartTime = System.currentTimeMillis();
    }

    /**
     * Builds a StringPairs for a resource name on first use and caches it, so repeated calls
     * return the same object until the cache is replaced.
     */
    public static final StringPairs getAnimationAt(String name, Hashtable cache) {
        StringPairs animation;
        if ((animation = (StringPairs) cache.get(name)) == null) {
            animation = new StringPairs(name);
            cache.put(name, animation);
        }

        return animation;
    }

    /**
     * Builds an AnimSprite from the "name.sprite" data and the "name.png" image. The SpriteData is
     * cached in the same table under "name.sprite", a key distinct from the sprite's own "name"
     * key.
     */
    public static final AnimSprite getSprite(String name, Hashtable cache) {
        AnimSprite sprite;
        if ((sprite = (AnimSprite) cache.get(name)) == null) {
            sprite = new AnimSprite(getSpriteData(name + ".sprite", cache), name + ".png");
            cache.put(name, sprite);
        }

        return sprite;
    }

    /**
     * Variant keyed by name plus index. For example, "dazhao_daoguang" with index 6 caches
     * "dazhao_daoguang6", drawn from image "dazhao_daoguang6.png" with the shared data
     * "dazhao_daoguang.sprite".
     */
    public static final AnimSprite getSpriteByIndex(byte index, Hashtable cache, String name) {
        AnimSprite sprite;
        if ((sprite = (AnimSprite) cache.get(name + index)) == null) {
            sprite = new AnimSprite(getSpriteData(name + ".sprite", cache), name + index + ".png");
            cache.put(name + index, sprite);
        }

        return sprite;
    }

    /**
     * Lazily builds and caches an IntGrid by path.
     */
    public static final IntGrid loadGrid(String path, Hashtable cache) {
        IntGrid monsterDef;
        if ((monsterDef = (IntGrid) cache.get(path)) == null) {
            monsterDef = new IntGrid(path);
            cache.put(path, monsterDef);
        }

        return monsterDef;
    }

    /**
     * On any exception this prints the name and returns null; nothing is stored, so the next call
     * tries the load again.
     */
    public static final Image getImage(String name, Hashtable cache) {
        Image image = null;

        try {
            if ((image = (Image) cache.get(name)) == null) {
                image = ResourceLoader.loadImage(name);
                cache.put(name, image);
            }
        } catch (Exception e) {
            System.out.println("   get hash img erro  " + name);
        }
        return image;
    }

    /**
     * Lazily builds and caches SpriteData by path; getSprite and getSpriteByIndex share data
     * through it.
     */
    public static final SpriteData getSpriteData(String path, Hashtable cache) {
        SpriteData spriteData;
        if ((spriteData = (SpriteData) cache.get(path)) == null) {
            spriteData = new SpriteData(path);
            cache.put(path, spriteData);
        }

        return spriteData;
    }

    /**
     * Loads the camp from yingdi.cfg on the game thread. The progress bar goes 5, then 10 to 35
     * inside loadMapConfig, then 8 more per object key, then 95 and 100. Each setLoadProgress
     * forces a repaint so the loading screen updates during the load.
     */
    public final void loadCamp() {
        mapImageCache = new Hashtable();
        units = new Vector();
        ConfigReader config = new ConfigReader("yingdi.cfg");
        loadProgress = 5;
        this.setLoadProgress(loadProgress);
        loadMapConfig(config);
        // The hero must exist before buildStageMap reads player.posX, so the objects load first.
        this.loadObjectConfig(config);
        buildStageMap();
        loadProgress = 95;
        this.setLoadProgress(loadProgress);
        // GameUtil.randomInt(3) picks the style that drawTransition uses to reveal the camp.
        transitionType = GameUtil.randomInt(3);
        transitioning = true;
        cameraSettled = false;
        transitionStep = 0;
        comboCount = 0;
        // The camp cinema plays only while gameStarted is false.
        cinemaPlaying = !gameStarted;
        loadProgress = 100;
        this.setLoadProgress(loadProgress);
        // Clears drawTextList state so the first dialog or cinema text is wrapped fresh.
        this.resetWaitState();
    }

    /**
     * Puts the camera at world x 0 and sets its glide toward the hero; with the hero at x 400,
     * cameraSpeed is 400 >> 3 = 50, which drawScene caps at 29 pixels per frame. It then refills
     * the ring buffer from the column updateCamera chose.
     */
    private void buildStageMap() {
        cameraY = 0;
        cameraSettled = false;
        cameraSpeed = player.posX - cameraY >> 3;
        updateCamera();
        // Redraws the four bottom map rows into buffer slots 0 to bufferColumns - 1, taken from
        // map columns starting at firstVisibleColumn.
        for (int row = mapData.info.height - 4; row < mapData.info.height; ++row) {
            for (int col = 0; col < bufferColumns; ++col) {
                drawMapCell(mapData.info.data[row][firstVisibleColumn + col], col * 32, row * 32, mapBufferGraphics);
            }
        }

        // Realigns the ring so slot 0 holds firstVisibleColumn, matching what was just drawn.
        lastDrawnColumn = firstVisibleColumn;
        scrollHead = 0;
    }

    /**
     * Reads the tile maps and background, then builds the ring buffer for the bottom rows. It is
     * shared by the camp, cinema and battle loaders, and it advances the progress bar from 10 to
     * 35.
     */
    private void loadMapConfig(ConfigReader config) {
        mapData = new TileInfo(config.getString("map1_data"), config.getString("map1_image"));
        loadProgress = 10;
        this.setLoadProgress(loadProgress);
        String subData = config.getString("map2_data");
        System.out.println(" pppppppp    " + subData);
        // The literal string "null" in the config means there is no second layer.
        if (subData.equals("null")) {
            System.out.println(" nulll nulll       ");
            subMapData = null;
        } else {
            System.out.println(" aaaaaaaaaaaaaal       ");
            subMapData = new TileInfo(config.getString("map2_data"), config.getString("map2_image"));
        }

        loadProgress = 15;
        this.setLoadProgress(loadProgress);
        mapBgImageName = config.getString("map0_image");
        loadProgress = 20;
        this.setLoadProgress(loadProgress);
        Image bgImage = getImage(mapBgImageName, mapImageCache);
        loadProgress = 25;
        this.setLoadProgress(loadProgress);
        mapBgWidth = bgImage.getWidth();
        // The background scale factor is four times the image width; drawScene divides by twice
        // the map limit to turn the camera offset into a parallax shift.
        mapBgStep = mapBgWidth * 4;
        Image tileImage = getImage(mapData.imagePath, mapImageCache);
        mapImageWidth = tileImage.getWidth();
        // Tiles are 32 x 32, so a 256-pixel-wide tileset holds 8 tiles per row; drawMapCell
        // divides by this value.
        mapTilesPerRow = mapImageWidth / 32;
        loadProgress = 30;
        this.setLoadProgress(loadProgress);
        // One column more than fits on screen, so a partly scrolled column still has a buffered
        // slot; with 8 visible columns the buffer is 288 x 128, four tile rows high.
        bufferColumns = visibleColumns + 1;
        mapBufferImage = Image.createImage(bufferColumns * 32, 128);
        mapBufferGraphics = mapBufferImage.getGraphics();
        firstVisibleColumn = 0;
        lastDrawnColumn = 0;

        // Initial fill: buffer slot col holds map column col, since firstVisibleColumn is still 0
        // here.
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < bufferColumns; ++col) {
                drawMapCell(mapData.info.data[row + (mapData.info.height - 4)][firstVisibleColumn + col], col * 32, row * 32, mapBufferGraphics);
            }
        }

        firstVisibleColumn = 0;
        lastDrawnColumn = 0;
        scrollHead = 0;
        loadProgress = 35;
        this.setLoadProgress(loadProgress);
    }

    public final void loadHeroConfig(String fileName) {
        ConfigReader config = new ConfigReader(fileName);
        String prefix = "hero";
        String hpLevelText = config.getString(prefix + ".hp_level");
        String defenseLevelText = config.getString(prefix + ".fangyu_level");
        String attackLevelText = config.getString(prefix + ".gongjili_level");
        String expLevelText = config.getString(prefix + ".exp_level");
        String[] hpParts = GameUtil.splitString(hpLevelText, ",");
        String[] defenseParts = GameUtil.splitString(defenseLevelText, ",");
        String[] attackParts = GameUtil.splitString(attackLevelText, ",");
        String[] expParts = GameUtil.splitString(expLevelText, ",");
        // The number of levels comes from the hp list; the defense, attack and exp lists must have
        // at least as many comma-separated entries or the indexing below fails.
        int length = hpParts.length;
        int[] hpLevels = new int[length];
        int[] defenseLevels = new int[length];
        int[] attackLevels = new int[length];
        int[] expLevels = new int[length];

        for (int i = 0; i < length; ++i) {
            hpLevels[i] = Integer.parseInt(hpParts[i].trim());
            defenseLevels[i] = Integer.parseInt(defenseParts[i].trim());
            attackLevels[i] = Integer.parseInt(attackParts[i].trim());
            expLevels[i] = Integer.parseInt(expParts[i].trim());
        }

        // The hero is created at 0, 0; the caller places it afterwards with setPosition from the
        // stage config.
        player = new Hero("player_body.sprite", "player_body.png", 0, 0, config.getInt(prefix + ".moren_tili"), config.getInt(prefix + ".moren_tili_speed"), config.getInt(prefix + ".moren_bisha_cishu"), config.getInt(prefix + ".moren_bisha_sudu"), config.getInt(prefix + ".moren_bisha"), hpLevels, defenseLevels, attackLevels, expLevels, config.getIntArray(prefix + ".gongji_shanghai_xishu"), config.getIntArray(prefix + ".gongji_haofei_tili"));
        // Pre-loads the hero image into effectCache so the first drawn frame does not stall on it.
        getImage(player.sprite.name, effectCache);
        addUnit(player);
        // Loads stats after addUnit, from the save when one exists, otherwise from the config.
        loadHeroStats(config, prefix);
    }

    /**
     * Registers the jinbi and jingyan actor templates (kinds 10 and 11) from hero.cfg.
     * animationCache must already exist; loadWaveObjects creates it before calling this.
     */
    public final void loadMoneyAnims(String fileName) {
        String animPath = null;
        ConfigReader config = new ConfigReader(fileName);
        // A configured "null" animation path becomes a Java null for the Actor.
        if ((animPath = config.getString("jinbi.anim_data")).equals("null")) {
            animPath = null;
        }

        Actor actor = new Actor(animPath, config.getString("jinbi.anim_img"), 0, 0, (byte) 10, null, config.getIntArray("jinbi.dmg_value"));
        this.putActorTemplate(actor, "jinbi");
        if ((animPath = config.getString("jingyan.anim_data")).equals("null")) {
            animPath = null;
        }

        actor = new Actor(animPath, config.getString("jingyan.anim_img"), 0, 0, (byte) 11, null, config.getIntArray("jingyan.dmg_value"));
        this.putActorTemplate(actor, "jingyan");
    }

    /**
     * Registers the gongjian and biaoqiang templates (kinds 12 and 13) the same way as
     * loadMoneyAnims.
     */
    public final void loadWeaponAnims(String fileName) {
        String animPath = null;
        ConfigReader config = new ConfigReader(fileName);
        if ((animPath = config.getString("gongjian.anim_data")).equals("null")) {
            animPath = null;
        }

        Actor actor = new Actor(animPath, config.getString("gongjian.anim_img"), 0, 0, (byte) 12, null, config.getIntArray("gongjian.dmg_value"));
        this.putActorTemplate(actor, "gongjian");
        if ((animPath = config.getString("biaoqiang.anim_data")).equals("null")) {
            animPath = null;
        }

        actor = new Actor(animPath, config.getString("biaoqiang.anim_img"), 0, 0, (byte) 13, null, config.getIntArray("biaoqiang.dmg_value"));
        this.putActorTemplate(actor, "biaoqiang");
    }

    /**
     * Creates the camp objects listed under "obj", in the listed order. Each key moves the
     * progress bar by 8. wupin entries become kind 5 actors, npc entries kind 4 and shangren
     * entries kind 3 with a dialog and a shop.
     */
    private void loadObjectConfig(ConfigReader config) {
        String[] objectKeys = config.getStringArray("obj");

        for (int k = 0; k < objectKeys.length; ++k) {
            loadProgress += 8;
            this.setLoadProgress(loadProgress);
            String key;
            if ((key = objectKeys[k]).equals("wupin")) {
                int count = config.getInt(key + ".number");

                for (int i = 0; i < count; ++i) {
                    String animFile;
                    if ((animFile = config.getString(key + "." + i + ".anim_data")).equals("null")) {
                        animFile = null;
                    }

                    Actor actor = new Actor(animFile, config.getString(key + "." + i + ".anim_img"), config.getInt(key + "." + i + ".x"), config.getInt(key + "." + i + ".y"), (byte) 5, null, null);
                    addUnit(actor);
                }
            }

            if (key.equals("npc")) {
                int count = config.getInt(key + ".number");

                for (int i = 0; i < count; ++i) {
                    String npcAnimFile;
                    if ((npcAnimFile = config.getString(key + "." + i + ".anim_data")).equals("null")) {
                        npcAnimFile = null;
                    }

                    Actor actor = new Actor(npcAnimFile, config.getString(key + "." + i + ".anim_img"), config.getInt(key + "." + i + ".x"), config.getInt(key + "." + i + ".y"), (byte) 4, null, null);
                    addUnit(actor);
                }
            }

            if (key.equals("shangren")) {
                int count = config.getInt(key + ".number");

                for (int i = 0; i < count; ++i) {
                    String shangrenAnimFile;
                    if ((shangrenAnimFile = config.getString(key + "." + i + ".anim_data")).equals("null")) {
                        shangrenAnimFile = null;
                    }

                    // Merchants also receive their dialog lines, loaded from the file named by
                    // duihua through getAnimationAt.
                    Actor actor = new Actor(shangrenAnimFile, config.getString(key + "." + i + ".anim_img"), config.getInt(key + "." + i + ".x"), config.getInt(key + "." + i + ".y"), (byte) 3, getAnimationAt(config.getString(key + "." + i + ".duihua"), mapImageCache), null);
                    String[] categories = config.getStringArray(key + "." + i + ".shangpin");
                    int[][] itemIds = new int[categories.length][];
                    // The first category holds a single int id, and the others are read as int
                    // arrays. With shangpin "wj,kj", itemIds[0] is {getInt("shangren.0.wj")} and
                    // itemIds[1] is getIntArray("shangren.0.kj").
                    itemIds[0] = new int[]{config.getInt(key + "." + i + "." + categories[0])};

                    for (int j = 1; j < categories.length; ++j) {
                        itemIds[j] = config.getIntArray(key + "." + i + "." + categories[j]);
                    }

                    actor.shop = new ShopData(categories, itemIds);
                    addUnit(actor);
                }
            }

            // The hero always comes from hero.cfg; the camp config only supplies its position.
            if (key.equals("hero")) {
                loadHeroConfig("hero.cfg");
                player.setPosition(config.getInt(key + ".x"), config.getInt(key + ".y"));
            }
        }

        // Exit area and next file are read after all objects, from top-level keys.
        nextStagePoint = config.getIntArray("nextstage_xy");
        nextStageFile = config.getString("next_zhanchang") + ".cfg";
    }

    /**
     * Saved stats win; the config's shuxing list is used only when record 1 is marked as erased.
     */
    public final void loadHeroStats(ConfigReader config, String keyPrefix) {
        if (this.restorePlayerData()) {
            System.out.println("今天那个头大11111111111");
            return;
        }
        System.out.println("  from config    ");
        this.applyHeroStats(config.getIntArray(keyPrefix + ".shuxing"));
    }

    /**
     * Starts a new hero from config values at full HP. All three records are then written so that
     * a later restorePlayerData finds a consistent save.
     */
    public final void applyHeroStats(int[] stats) {
        player.setStats(stats);
        player.initItems();
        player.stats[7] = player.maxHp;
        if (!paymentEnabled) {
            player.stats[2] = 5000000;
        }

        saveStats(false);
        saveEquipped();
        saveItemState();
    }

    /**
     * Record 3 layout: one label or "null" per bag slot, then the revive item count, each followed
     * by a comma. With Hero.maxBag 3 and one item labelled "yj.0", the record reads
     * "yj.0,null,null,2,".
     */
    public static final void saveItemState() {
        String itemData = "";

        for (int i = 0; i < Hero.maxBag; ++i) {
            Item item;
            if ((item = player.items[i]) != null) {
                itemData = itemData + item.label + ",";
            } else {
                itemData = itemData + "null,";
            }
        }

        String record = itemData + player.reviveItems + ",";
        recordStore.saveRecord(record, 3);
    }

    /**
     * Record 2 stores the equipped bag indices as a comma list with a trailing comma.
     */
    public static final void saveEquipped() {
        String equippedData = "";

        for (int i = 0; i < player.equipped.length; ++i) {
            equippedData = equippedData + player.equipped[i] + ",";
        }

        recordStore.saveRecord(equippedData, 2);
    }

    /**
     * drawEraseSaveConfirm writes "-1" as the first stats field, which marks "no saved hero" here.
     */
    public final boolean hasSavedPlayer() {
        String record = recordStore.getRecord(1);
        String[] parts = GameUtil.splitString(record, ",");
        if (parts[0].equals("-1")) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for an erased save. Otherwise it parses every field as an int; a non-numeric
     * field throws NumberFormatException. Items are restored before equipment because the equipped
     * values index bag slots.
     */
    public final boolean restorePlayerData() {
        String record = recordStore.getRecord(1);
        String[] parts = GameUtil.splitString(record, ",");
        int length = parts.length;
        if (parts[0].equals("-1")) {
            return false;
        }

        int[] values = new int[length];

        for (int i = 0; i < length; ++i) {
            values[i] = Integer.parseInt(parts[i]);
        }

        player.setStats(values);
        this.restoreItems();
        this.restoreEquipped();
        return true;
    }

    /**
     * With true, it writes only on frames where frameCounter is a multiple of 500, which at the 50
     * ms pacing is at most about every 25 seconds; with false, it writes at once. Record 1 becomes
     * "s0,s1,...," from player.stats.
     */
    public static final void saveStats(boolean checkCounter) {
        if (checkCounter) {
            if (frameCounter % 500 == 0) {
                String statsStr = "";

                for (int i = 0; i < player.stats.length; ++i) {
                    statsStr = statsStr + player.stats[i] + ",";
                }

                recordStore.saveRecord(statsStr, 1);
            }
        } else {
            String statsStr = "";

            for (int i = 0; i < player.stats.length; ++i) {
                statsStr = statsStr + player.stats[i] + ",";
            }

            recordStore.saveRecord(statsStr, 1);
        }
    }

    /**
     * Hands the raw record-3 fields to the hero, including the trailing revive count.
     */
    public final void restoreItems() {
        String record = recordStore.getRecord(3);
        String[] parts = GameUtil.splitString(record, ",");
        player.loadItems(parts);
    }

    /**
     * Parses record 2; an empty or non-numeric field makes Integer.parseInt throw.
     */
    public final void restoreEquipped() {
        String record = recordStore.getRecord(2);
        String[] parts = GameUtil.splitString(record, ",");
        int len = parts.length;
        int[] values = new int[len];

        for (int i = 0; i < len; ++i) {
            values[i] = Integer.parseInt(parts[i]);
        }

        player.setEquipped(values);
    }

    /**
     * Ceiling division of the horizontal extent by the 32-pixel tile: 240 gives 7 with remainder
     * 16, so 8.
     */
    public final int computeVisibleColumns() {
        int remainder = screenHeight % 32;
        int columns = screenHeight / 32;
        int result;
        if (remainder == 0) {
            result = columns;
        } else {
            result = columns + 1;
        }

        return result;
    }

    /**
     * Turns a camera offset into the first visible map column. For example, with a map 40 columns
     * wide and bufferColumns 9, an offset of -1200 gives column 37; 37 + 9 passes the width, so it
     * is clamped to 31 and the buffer ends on the last column.
     */
    public final void scrollTo(int offset) {
        int dx = Math.abs(offset);
        int column;
        if ((column = dx / 32) == 0) {
            firstVisibleColumn = 0;
            return;
        }

        firstVisibleColumn = column;
        if (firstVisibleColumn + bufferColumns >= mapData.info.width) {
            firstVisibleColumn = mapData.info.width - bufferColumns;
        }
    }

    /**
     * Clamps the followed position to [centerY, limitX - centerY] and derives the screen shift.
     * With centerY 120 and cameraY 500 on a map limit of 1280, the target is 500 and the offset
     * -380, so world x 500 lands at screen x 120. At cameraY 50 the target becomes 120 and the
     * offset 0.
     */
    public final void updateCamera() {
        if (cameraY <= centerY) {
            cameraTargetY = centerY;
        }

        if (cameraY >= mapData.limitX - centerY) {
            cameraTargetY = mapData.limitX - centerY;
        }

        if (cameraY > centerY && cameraY < mapData.limitX - centerY) {
            cameraTargetY = cameraY;
        }

        cameraOffsetX = -cameraTargetY + centerY;
        this.scrollTo(cameraOffsetX);
    }

    /**
     * Draws the map layers for the play scenes and moves the camera. It must run before
     * drawAllUnits, because the units are placed with the cameraOffsetX computed here.
     */
    public final void drawScene(Graphics g) {
        if (!transitioning) {
            if (!cameraSettled) {
                // The 29-pixel cap stays below the 32-pixel tile width, so firstVisibleColumn
                // changes by at most one per frame during the glide, which the single-column ring
                // update below relies on.
                int step = Math.min(29, Math.abs(cameraSpeed));
                int delta;
                if (cameraSpeed < 0) {
                    delta = -step;
                } else {
                    delta = step;
                }

                cameraY += delta;
                // Within 10 pixels the camera snaps to the hero and is marked settled, which
                // enables the HUD and input.
                if (Math.abs(player.posX - cameraY) <= 10) {
                    cameraY = player.posX;
                    cameraSettled = true;
                }
            } else if (!cinemaPlaying) {
                cameraY = player.posX;
            }
        }

        updateCamera();
        // Parallax shift. With a 100-pixel background (step 400), map limit 1280 and offset -380:
        // -380 * 400 / 2560 truncates to -59.
        mapBgOffsetX = cameraOffsetX * mapBgStep / (mapData.limitX * 2);

        // Four copies of the background placed side by side cover the screen width as it shifts.
        for (int i = 0; i < 4; ++i) {
            g.drawImage(getImage(mapBgImageName, mapImageCache), mapBgOffsetX + i * mapBgWidth, 0, 20);
        }

        // Rows above the bottom four are drawn straight from the map every frame, at world
        // positions shifted by the camera.
        for (int row = 0; row < mapData.info.height - 4; ++row) {
            for (int col = 0; col < bufferColumns; ++col) {
                drawMapCell(mapData.info.data[row][firstVisibleColumn + col], cameraOffsetX + (firstVisibleColumn + col) * 32, worldY(0) + row * 32, g);
            }
        }

        // Keep the ring buffer of the bottom rows in step with the scroll position
        if (firstVisibleColumn != lastDrawnColumn) {
            // Moving right: the slot at scrollHead held the column that has just left on the left,
            // so the new rightmost column is drawn into it before the head advances.
            if (firstVisibleColumn > lastDrawnColumn) {
                for (int row = 0; row < 4; ++row) {
                    drawMapCell(mapData.info.data[row + (mapData.info.height - 4)][firstVisibleColumn + bufferColumns - 1], scrollHead * 32, row * 32, mapBufferGraphics);
                }

                scrollHead = (scrollHead + 1) % bufferColumns;
            } else {
                // Moving left: the head steps back one slot (wrapping through bufferColumns), and
                // the new leftmost column is drawn into that slot.
                scrollHead = (scrollHead - 1 + bufferColumns) % bufferColumns;
                for (int row = 0; row < 4; ++row) {
                    drawMapCell(mapData.info.data[row + (mapData.info.height - 4)][firstVisibleColumn], scrollHead * 32, row * 32, mapBufferGraphics);
                }
            }

            lastDrawnColumn = firstVisibleColumn;
        }

        // Lays the ring onto the back buffer: ring slot (scrollHead + i) becomes screen column i,
        // with the sub-tile remainder of cameraOffsetX as the base x.
        for (int i = 0; i < bufferColumns; ++i) {
            drawMapStrip((scrollHead + i) % bufferColumns, i, cameraOffsetX + firstVisibleColumn * 32, bufferGraphics);
        }

        // The HUD frame is drawn here; drawPlayingHud later draws the bars on top of it on the
        // real screen.
        AnimSprite hud = getSprite("hud", effectCache);
        hud.drawParts(g, 0, halfHeight, 256, getImage(hud.name, effectCache));
    }

    /**
     * World-to-screen conversion; only x is shifted, and worldY returns its input unchanged.
     */
    public static final int worldX(int x) {
        return cameraOffsetX + x;
    }

    public static final int worldY(int y) {
        return 0 + y;
    }

    /**
     * Draws the optional second layer after the units, so it covers them. Its rows are shifted
     * down by the difference in map heights so both layers share a bottom edge.
     */
    public final void drawBackgroundMap(Graphics g) {
        if (subMapData != null) {
            for (int row = 0; row < subMapData.info.height; ++row) {
                for (int col = 0; col < bufferColumns; ++col) {
                    drawMapCell(subMapData.info.data[row][firstVisibleColumn + col], cameraOffsetX + (firstVisibleColumn + col) * 32, worldY(0) + (mapData.limitY - subMapData.limitY) + row * 32, g);
                }
            }
        }
    }

    /**
     * Selection sort over both arrays in place, returning them as a pair; the scan runs from the
     * end, and equal keys may be reordered. Example: keys [30, 10, 20] with indices [0, 1, 2]
     * become [10, 30, 20]/[1, 0, 2] after i = 0, then [10, 20, 30]/[1, 2, 0].
     */
    private static int[][] sortIndexes(int[] array, int[] indices, boolean ascending) {
        int n = array.length;
        for (int i = 0; i < n; ++i) {
            int minIndex = i;
            for (int j = n - 1; j > i; j--) {
                if (ascending) {
                    if (array[j] < array[minIndex])
                        minIndex = j;
                } else {
                    if (array[j] > array[minIndex])
                        minIndex = j;
                }
            }
            swapValues(array, i, minIndex);
            swapValues(indices, i, minIndex);
        }
        return new int[][] { array, indices };
    }

    private static void swapValues(int[] array, int i, int j) {
        int tmp = array[i];
        array[i] = array[j];
        array[j] = tmp;
    }

    /**
     * Returns a permutation of 0 to size-1 ordering units by ascending getY, the painter's order
     * used to draw and iterate units.
     */
    public static final int[] sortUnitsByY(Vector units) {
        int size = units.size();
        int[][] keys = new int[2][size];

        for (int i = 0; i < size; ++i) {
            keys[0][i] = ((Unit) units.elementAt(i)).getY();
            keys[1][i] = i;
        }

        return sortIndexes(keys[0], keys[1], true)[1];
    }

    /**
     * Two passes over the units in depth order. The first resolves the hero's hits on them,
     * updates them and draws their shadows. The second draws their sprites, so every shadow lies
     * under every sprite. Only the first unitCount entries of the order are visited.
     */
    public final void drawAllUnits(Graphics g) {
        sortedUnitOrder = sortUnitsByY(units);

        for (int i = 0; i < unitCount; ++i) {
            Unit unit = (Unit) units.elementAt(sortedUnitOrder[i]);
            byte unitType = unit.getKind();
            if (!unit.isDone()) {
                // Hits depend on the hero's attack state: states 2 to 4 send a two-value hit,
                // states 5 and 6 a three-value hit, and state 7 hits every unit on screen once its
                // animation reaches the last frame.
                switch (player.state) {
                    case 2:
                    case 3:
                    case 4: {
                        int dy;
                        // A unit must lie from 30 pixels above to 15 pixels below the hero's y
                        // before sprite overlap is tested, so attacks only land on nearby depth
                        // lanes.
                        if ((dy = unit.getY() - player.posY) <= 15 && dy >= -30) {
                            switch (unit.getKind()) {
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    if (player.sprite.overlapsSprite(unit.getSprite(), 1, 3)) {
                                        targetUnit = unit;
                                        // Damage is attack scaled by the percentage for this
                                        // state: attack 50 in state 3 with skillCost[1] = 120
                                        // gives 50 * 120 / 100 = 60.
                                        unit.hit(player.kind, player.state, new int[]{10, player.attack * player.skillCost[player.state - 2] / 100}, player.reversed);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 5:
                    case 6: {
                        int dy;
                        if ((dy = unit.getY() - player.posY) <= 15 && dy >= -30) {
                            switch (unit.getKind()) {
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    if (player.sprite.overlapsSprite(unit.getSprite(), 1, 3)) {
                                        targetUnit = unit;
                                        unit.hit(player.kind, player.state, new int[]{6, 8, player.attack * player.skillCost[player.state - 2] / 100}, player.reversed);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 7:
                        // In state 7 there is no kind check; any unfinished unit that isOnScreen
                        // accepts is hit.
                        if (player.sprite.isLastFrame() && unit.isOnScreen(worldX(unit.getX()), worldY(unit.getY()))) {
                            unit.hit(player.kind, player.state, new int[]{6, 8, player.attack * player.skillCost[player.state - 2] / 100}, player.reversed);
                        }
                        break;
                    default:
                        break;
                }

                // Units move before their shadow is placed, so the shadow follows the updated
                // ground position. Items (kind 5) and the template kinds 10 to 13 get no shadow.
                unit.update();
                if (unitType == 0 || unitType == 4 || unitType == 3 || unitType == 6 || unitType == 8 || unitType == 7 || unitType == 9) {
                    g.drawImage(getImage("yingzi.png", mapImageCache), worldX(unit.getX()), 0 + unit.getGroundY(), 3);
                }
            }
        }

        for (int i = 0; i < unitCount; ++i) {
            Unit unit = (Unit) units.elementAt(sortedUnitOrder[i]);
            if (!unit.isDone()) {
                unit.draw(g, worldX(unit.getX()), worldY(unit.getY()));
                // A unit in its ultimate plays the dazhao_daoguang effect for its kind at screen
                // centre. When the effect finishes the flag clears, and for kind 0 the blood flash
                // starts.
                if (unit.isUltimate()) {
                    byte unitType = unit.getKind();
                    AnimSprite ultimateSprite = getSpriteByIndex(unitType, effectCache, "dazhao_daoguang");
                    ultimateSprite.drawAt(g, halfHeight, 0 + halfWidth, getImage(ultimateSprite.name, effectCache));
                    if (ultimateSprite.finished) {
                        unit.setUltimate(false);
                        if (unitType == 0) {
                            bloodFlash = true;
                            flashWhite = false;
                            flashBlack = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers a unit in the scene. Enemies (kinds 6 to 9) raise aliveEnemyCount. Kind 6 and kind
     * 7 monsters are also spread over the hero's eight hitAreas and guardBoxes counters, so player
     * must be set before they are added. The depth order is rebuilt on every add.
     */
    public static final void addUnit(Unit unit) {
        byte unitKind;
        if ((unitKind = unit.getKind()) == 6 || unitKind == 7 || unitKind == 8 || unitKind == 9) {
            ++aliveEnemyCount;
            if (unitKind == 6) {
                int slot = 0;

                // Picks the first least-used slot: with hitAreas [1, 0, 0, ...] the monster gets
                // slot 1, and the counter then becomes 1.
                for (int i = 0; i < player.hitAreas.length; ++i) {
                    if (player.hitAreas[slot] > player.hitAreas[i]) {
                        slot = i;
                    }
                }

                ((Monster) unit).typeIndex = slot;
                player.hitAreas[slot]++;
            }

            if (unitKind == 7) {
                int slot = 0;

                for (int i = 0; i < player.guardBoxes.length; ++i) {
                    if (player.guardBoxes[slot] > player.guardBoxes[i]) {
                        slot = i;
                    }
                }

                ((Monster) unit).typeIndex = slot;
                player.guardBoxes[slot]++;
            }
        }

        // unitCount and sortedUnitOrder must be refreshed together, because the drawing and
        // locking loops index units through the order up to unitCount.
        units.addElement(unit);
        unitCount = units.size();
        sortedUnitOrder = sortUnitsByY(units);
    }

    /**
     * Rebuilds the slot counters from scratch over the unfinished kind 6 and 7 monsters,
     * reassigning each one's typeIndex with the same least-used rule as addUnit.
     */
    public static final void recountMonsterSlots() {
        int size = units.size();
        player.hitAreas = new int[8];
        player.guardBoxes = new int[8];

        for (int i = 0; i < size; ++i) {
            Unit unit;
            if ((unit = (Unit) units.elementAt(i)).isDone()) {
                continue;
            }

            if (unit.getKind() == 6) {
                int slot = 0;

                for (int j = 0; j < player.hitAreas.length; ++j) {
                    if (player.hitAreas[slot] > player.hitAreas[j]) {
                        slot = j;
                    }
                }

                ((Monster) unit).typeIndex = slot;
                player.hitAreas[slot]++;
            }

            if (unit.getKind() == 7) {
                int slot = 0;

                for (int j = 0; j < player.guardBoxes.length; ++j) {
                    if (player.guardBoxes[slot] > player.guardBoxes[j]) {
                        slot = j;
                    }
                }

                ((Monster) unit).typeIndex = slot;
                player.guardBoxes[slot]++;
            }
        }
    }

    /**
     * Spawns battle waves. While waves remain, a cleared field spawns the next wave at once. Below
     * waveTopNum alive enemies, waveTimer counts toward waveIntervalTime and then spawns the whole
     * next wave; at or above it, the timer resets. After the last wave, a cleared field hands over
     * to checkExitReached. With waveTopNum 5 and interval 60, three alive enemies bring the next
     * wave after 60 frames.
     */
    public final void updateWaves() {
        if (waveIndex < waveCount) {
            if (aliveEnemyCount <= 0) {
                for (int i = 0; i < waveUnits[waveIndex].length; ++i) {
                    addUnit(waveUnits[waveIndex][i]);
                }

                waveTimer = 0;
                waveIndex++;
                if (waveIndex >= waveCount) {
                }
            } else if (aliveEnemyCount < waveTopNum) {
                waveTimer++;
                if (waveTimer >= waveIntervalTime) {
                    for (int i = 0; i < waveUnits[waveIndex].length; ++i) {
                        addUnit(waveUnits[waveIndex][i]);
                    }

                    waveTimer = 0;
                    waveIndex++;
                    if (waveIndex >= waveCount) {
                    }
                }
            } else {
                waveTimer = 0;
            }

            showAimHint = false;
            return;
        }

        if (aliveEnemyCount <= 0) {
            checkExitReached();
            return;
        }

        showAimHint = false;
    }

    // Scroll state: [0] first visible, [1] cursor in view, [2] absolute index, [3]/[4] more above/below, [5] rows shown, [6] scrollbar offset
    private void increaseVal(byte visible, byte total, short[] state, short trackLength) {
        // Called after the caller has moved the cursor in state[1]; it clamps the cursor, shifts
        // the window and recomputes the absolute index. When everything fits, state[6] becomes -1
        // so no scrollbar is drawn.
        if (visible >= total) {
            state[5] = (short) total;
            state[6] = -1;
            state[0] = 0;
            if (state[1] < 0) {
                state[1] = 0;
            } else if (state[1] >= total) {
                state[1] = (short) (total - 1);
            }

            state[2] = (short) (state[0] + state[1]);
            return;
        }

        // When the list is longer than the window, only a cursor that left the window moves it:
        // above the top it scrolls up one row, below the bottom it scrolls down one row. Flags 3
        // and 4 are updated only on the edge being passed.
        state[5] = (short) visible;
        if (state[1] < visible) {
            if (state[1] < 0) {
                state[1] = 0;
                state[0]--;
                if (state[0] < 0) {
                    state[0] = 0;
                    state[3] = 0;
                } else {
                    state[3] = 1;
                }
            }
        } else {
            state[1] = (short) (visible - 1);
            state[0]++;
            if (state[0] >= total - visible) {
                state[0] = (short) (total - visible);
                state[4] = 0;
            } else {
                state[4] = 1;
            }
        }

        state[2] = (short) (state[0] + state[1]);
        // Scrollbar offset is proportional to the absolute index. With total 10, visible 4 and the
        // cursor moved from row 3 to row 4, the window top becomes 1, the cursor 3, the index 4,
        // and the offset 4 * (112 / 10) = 44.
        int stepLength = trackLength / total;
        state[6] = (short) (state[2] * stepLength);
    }

    /**
     * Merchant screen drawn over play. It shows three category tabs at a time, four goods rows
     * from the current category, a buy/details popup and a timed result message. Input is read in
     * the same call. Goods are looked up in propCache as "category.id", matching the keys built by
     * loadProps.
     */
    public final void drawShop(Graphics g) {
        drawStoreBackground(g, 5, 0);
        AnimSprite npcSprite = playerUnit.getSprite();
        npcSprite.drawParts(g, 0, 34, 19, getImage(npcSprite.name, mapImageCache));
        smallText.drawText(g, getString("money", propCache) + player.stats[2], 133, 30, 17, -1);
        for (int i = 0; i < menuScroll[5]; ++i) {
            if (i == menuScroll[1]) {
                g.drawImage(getImage("store_but_1.png", mapImageCache), 70 + 43 * i, 56, 17);
            } else {
                g.drawImage(getImage("store_but_0.png", mapImageCache), 70 + 43 * i, 56, 17);
            }
            smallText.drawText(g, getString(playerUnit.getShopData().categories[menuScroll[0] + i], propCache), 70 + 43 * i, 59, 17, -1);
        }

        if (menuScroll[0] > 0) {
            g.drawImage(getImage("menu_left_a.png", uiImageCache), 40, 56, 17);
        }

        // The right arrow appears while more than three categories lie beyond the first visible
        // one.
        if (menuScroll[0] < (byte) playerUnit.getShopData().categories.length - 3) {
            g.drawImage(getImage("menu_right_a.png", uiImageCache), 70 + 43 * (menuScroll[5] - 1) + 30, 56, 17);
        }

        // selected remembers the highlighted row from this frame's draw loop; the fire handler
        // below uses it to pick the item.
        int selected = 0;
        for (int i = 0; i < itemScroll[5]; ++i) {
            if (i == itemScroll[1]) {
                g.setColor(11564);
                g.fillRect(26, 79 + 37 * i, 169, 34);
                selected = i;
            }
            Item item = getItemByName(playerUnit.getShopData().categories[menuScroll[2]] + "." + playerUnit.getShopData().items[menuScroll[2]][itemScroll[0] + i]);
            g.drawImage(getImage("daoju_k.png", mapImageCache), 30, 80 + 37 * i, 20);
            g.drawImage(getImage(item.iconName, propCache), 32, 82 + 37 * i, 20);
            // Subtracting 16777216 (0x1000000) from a 24-bit RGB colour yields the same colour
            // with alpha 0xFF, for example 0xFFFFFF becomes -1, which is opaque white.
            smallText.drawText(g, getString(item.nameKey, propCache), 64, 82 + 37 * i, 20, item.nameColor - 16777216);
            smallText.drawText(g, getString("price", propCache) + item.price, 64, 82 + smallText.getLineHeight() + 37 * i, 20, item.nameColor - 16777216);
        }

        if (itemScroll[6] >= 0) {
            g.drawImage(getImage("gundongtiao.png", mapImageCache), 200, 94 + itemScroll[6], 20);
        }

        if (shopActionOpen) {
            for (int i = 0; i < 2; ++i) {
                if (i == saleChoice) {
                    g.drawImage(getImage("store_but_1.png", mapImageCache), 170, 80 + 37 * selected + 15 * i, 17);
                } else {
                    g.drawImage(getImage("store_but_0.png", mapImageCache), 170, 80 + 37 * selected + 15 * i, 17);
                }
                smallText.drawText(g, getString("sale_" + i, propCache), 170, 83 + 37 * selected + 15 * i, 17, -1);
            }
        }

        // The message is drawn while the timer counts down, so it stays about 10 frames.
        if (showResultMessage) {
            resultMessageTimer--;
            if (resultMessageTimer <= 0) {
                showResultMessage = false;
            }
            drawStoreBackground(g, 80, 9);
            String message = null;
            if (resultCode == -1) {
                message = getString("beibaoman", propCache);
            }
            if (resultCode == -2) {
                message = getString("nomoney", propCache);
            }
            if (resultCode == 1) {
                message = getString("chenggong", propCache);
            }
            smallText.drawText(g, message, halfHeight, 140, 3, -1);
        }

        // Changing category discards the goods scroll state and rebuilds it for the new category's
        // list; the popup is closed so it cannot refer to the old row.
        if (this.consumeKey(2)) {
            menuScroll[1]--;
            increaseVal((byte) 3, (byte) playerUnit.getShopData().categories.length, menuScroll, (short) 112);
            itemScroll = new short[7];
            increaseVal((byte) 4, (byte) playerUnit.getShopData().items[menuScroll[2]].length, itemScroll, (short) 112);
            shopActionOpen = false;
        }

        if (this.consumeKey(5)) {
            menuScroll[1]++;
            increaseVal((byte) 3, (byte) playerUnit.getShopData().categories.length, menuScroll, (short) 112);
            itemScroll = new short[7];
            increaseVal((byte) 4, (byte) playerUnit.getShopData().items[menuScroll[2]].length, itemScroll, (short) 112);
            shopActionOpen = false;
        }

        // While the popup is open, up and down toggle between its two buttons instead of moving
        // through the goods.
        if (this.consumeKey(1)) {
            if (shopActionOpen) {
                saleChoice = (byte) ((saleChoice + 1) % 2);
            } else {
                itemScroll[1]--;
                increaseVal((byte) 4, (byte) playerUnit.getShopData().items[menuScroll[2]].length, itemScroll, (short) 112);
            }
        }

        if (this.consumeKey(6)) {
            if (shopActionOpen) {
                saleChoice = (byte) ((saleChoice + 1) % 2);
            } else {
                itemScroll[1]++;
                increaseVal((byte) 4, (byte) playerUnit.getShopData().items[menuScroll[2]].length, itemScroll, (short) 112);
            }
        }

        // The first fire press opens the popup. The second either buys (button 0) and shows the
        // result, or switches to the detail view of that item (button 1) with the shop hidden.
        if (this.consumeKey(8)) {
            if (!shopActionOpen) {
                shopActionOpen = true;
            } else if (saleChoice == 0) {
                resultCode = player.buy(getItemByName(playerUnit.getShopData().categories[menuScroll[2]] + "." + playerUnit.getShopData().items[menuScroll[2]][itemScroll[0] + selected]));
                shopActionOpen = false;
                showResultMessage = true;
                resultMessageTimer = 10;
            } else {
                this.resetWaitState();
                showItemDetail = true;
                detailFromInventory = false;
                showShop = false;
                shopActionOpen = false;
                detailItem = getItemByName(playerUnit.getShopData().categories[menuScroll[2]] + "." + playerUnit.getShopData().items[menuScroll[2]][itemScroll[0] + selected]);
            }
        }

        if (this.consumeKey(-7)) {
            if (showShop) {
                showShop = false;
                shopActionOpen = false;
                showResultMessage = false;
            }
            if (showItemDetail) {
                showItemDetail = false;
            }
        }
    }

    /**
     * Shows one item's icon, name, main value and bonuses, with its description below. Kind 13
     * shows a healing value, kinds 14 to 16 a defense value, kind 17 an attack value. Bonus lines
     * use rows 3 to 6, and only positive bonuses are drawn, in green.
     */
    private void drawItemDetail(Graphics g) {
        drawStoreBackground(g, 5, 2);
        g.drawImage(getImage(detailItem.iconName, propCache), 33, 18, 20);
        smallText.drawText(g, getString(detailItem.nameKey, propCache), 70, 30, 20, -1);
        switch (detailItem.kind) {
            case 13:
                smallText.drawText(g, getString("yao_hp_value", propCache) + detailItem.value, 30, 54, 20, -1);
                break;
            case 14:
            case 15:
            case 16:
                smallText.drawText(g, getString("fangyu_value", propCache) + detailItem.value, 30, 54, 20, -1);
                smallText.drawText(g, getString("level", propCache) + detailItem.level, 30, 54 + smallText.getLineHeight(), 20, -1);
                if (detailItem.addHpMax > 0) {
                    smallText.drawText(g, getString("add_hp_max", propCache), 30, 54 + smallText.getLineHeight() * 3, 20, -1);
                    // -16711936 is opaque green (0xFF00FF00), used for the bonus amounts.
                    smallText.drawText(g, "" + detailItem.addHpMax, 30 + smallText.getTextWidth(getString("add_hp_max", propCache)), 54 + smallText.getLineHeight() * 3, 20, -16711936);
                }
                if (detailItem.addBishaNum > 0) {
                    smallText.drawText(g, getString("add_bisha_num", propCache), 30, 54 + smallText.getLineHeight() * 4, 20, -1);
                    smallText.drawText(g, "" + detailItem.addBishaNum, 30 + smallText.getTextWidth(getString("add_bisha_num", propCache)), 54 + smallText.getLineHeight() * 4, 20, -16711936);
                }
                if (detailItem.addTiliSudu > 0) {
                    smallText.drawText(g, getString("add_tili_sudu", propCache), 30, 54 + smallText.getLineHeight() * 5, 20, -1);
                    smallText.drawText(g, "" + detailItem.addTiliSudu, 30 + smallText.getTextWidth(getString("add_tili_sudu", propCache)), 54 + smallText.getLineHeight() * 5, 20, -16711936);
                }
                if (detailItem.addTiliMax > 0) {
                    smallText.drawText(g, getString("add_tili_max", propCache), 30, 54 + smallText.getLineHeight() * 6, 20, -1);
                    smallText.drawText(g, "" + detailItem.addTiliMax, 30 + smallText.getTextWidth(getString("add_tili_max", propCache)), 54 + smallText.getLineHeight() * 6, 20, -16711936);
                }
                break;
            case 17:
                smallText.drawText(g, getString("wu_attack_value", propCache) + detailItem.value, 30, 54, 20, -1);
                smallText.drawText(g, getString("level", propCache) + detailItem.level, 30, 54 + smallText.getLineHeight(), 20, -1);
                if (detailItem.addHpMax > 0) {
                    smallText.drawText(g, getString("add_hp_max", propCache), 30, 54 + smallText.getLineHeight() * 3, 20, -1);
                    smallText.drawText(g, "" + detailItem.addHpMax, 30 + smallText.getTextWidth(getString("add_hp_max", propCache)), 54 + smallText.getLineHeight() * 3, 20, -16711936);
                }
                if (detailItem.addBishaNum > 0) {
                    smallText.drawText(g, getString("add_bisha_num", propCache), 30, 54 + smallText.getLineHeight() * 4, 20, -1);
                    smallText.drawText(g, "" + detailItem.addBishaNum, 30 + smallText.getTextWidth(getString("add_bisha_num", propCache)), 54 + smallText.getLineHeight() * 4, 20, -16711936);
                }
                if (detailItem.addTiliSudu > 0) {
                    smallText.drawText(g, getString("add_tili_sudu", propCache), 30, 54 + smallText.getLineHeight() * 5, 20, -1);
                    smallText.drawText(g, "" + detailItem.addTiliSudu, 30 + smallText.getTextWidth(getString("add_tili_sudu", propCache)), 54 + smallText.getLineHeight() * 5, 20, -16711936);
                }
                if (detailItem.addTiliMax > 0) {
                    smallText.drawText(g, getString("add_tili_max", propCache), 30, 54 + smallText.getLineHeight() * 6, 20, -1);
                    smallText.drawText(g, "" + detailItem.addTiliMax, 30 + smallText.getTextWidth(getString("add_tili_max", propCache)), 54 + smallText.getLineHeight() * 6, 20, -16711936);
                }
                break;
            default:
                break;
        }

        drawTextList(g, new String[]{getString(detailItem.descriptionKey, propCache)}, 170, 60, 30, 165, 0, smallText, -1, (byte) 1);
        this.drawReturnButton(g);
        // Back returns to the inventory when the view came from the inventory in the pause menu,
        // and to the shop outside the pause menu. In the pause menu without the inventory flag,
        // nothing reopens and drawPlaying falls back to the pause menu itself.
        if (this.consumeKey(-7) && showItemDetail) {
            this.resetWaitState();
            showItemDetail = false;
            if (inPauseMenu) {
                if (detailFromInventory) {
                    showInventory = true;
                    return;
                }
            } else {
                showShop = true;
            }
        }
    }

    /**
     * Pause-menu sound setting. Left or right toggles soundOn; switching on restarts the track for
     * the scene (2 in battle, 1 in camp or opening), switching off stops playback.
     */
    public final void drawPauseSettings(Graphics g) {
        drawStoreBackground(g, 5, 13);
        String[] lines = this.getStrings("pause_setting.d", uiImageCache);
        largeText.drawText(g, lines[0], 60, 40, 3, -1);
        largeText.drawText(g, lines[1], 60, 110, 3, -1);
        int index = soundOn ? 2 : 3;
        largeText.drawText(g, lines[index], 160, 110, 3, -1);
        g.drawImage(getImage("menu_left_a.png", uiImageCache), 140, 110, 3);
        g.drawImage(getImage("menu_right_a.png", uiImageCache), 180, 110, 3);
        if (this.isKeyPressed(-7)) {
            uiImageCache = new Hashtable();
            showSettings = false;
        }

        if (this.consumeKey(2)) {
            soundOn = !soundOn;
            if (soundOn) {
                if (soundOn) {
                    if (sceneType == 2) {
                        this.soundPlayer.play(2, true);
                    }
                    if (sceneType == 1 || sceneType == 0) {
                        this.soundPlayer.play(1, true);
                    }
                }
            } else if (this.soundPlayer != null) {
                this.soundPlayer.stop();
            }
        }

        if (this.consumeKey(5)) {
            soundOn = !soundOn;
            if (soundOn) {
                if (sceneType == 2) {
                    this.soundPlayer.play(2, true);
                }
                if (sceneType == 1 || sceneType == 0) {
                    this.soundPlayer.play(1, true);
                    return;
                }
            } else if (this.soundPlayer != null) {
                this.soundPlayer.stop();
            }
        }
    }

    /**
     * Sends the purchase message through SmsSender; drawSmsPay polls the outcome with getResult at
     * step 1. An exception here only prints its trace.
     */
    public final void sendSms() {
        try {
            this.smsSender.send("10660000", "SMS_SERVICE_CODE");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Three-step SMS purchase screen used for money, revive and stage unlock. It is drawn with the
     * system font and advanced by purchaseStep. Each paid message adds one to the counter for
     * payChoice, and the reward is granted when that counter reaches coinCost (1 here).
     */
    public final void drawSmsPay(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenHeight, screenWidth);
        String[] lines = this.getStrings("sendsms.d", uiImageCache);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        systemText = new TextRenderer(font);
        this.coinCost = 1;
        this.smsTextIndex = 1;
        String[] payTexts = this.getStrings("payshouyou", uiImageCache);
        this.payOptions = new String[3];
        this.payOptions[1] = payTexts[3];
        this.payOptions[2] = payTexts[4];
        switch (payChoice) {
            case 0:
                this.payOptions[0] = payTexts[0];
                break;
            case 1:
                this.payOptions[0] = payTexts[1];
                break;
            case 2:
                this.payOptions[0] = payTexts[2];
                break;
            default:
                break;
        }

        switch (this.purchaseStep) {
            case 0:
                drawTextList(g, this.payOptions, screenHeight - 10, screenWidth - 35, 10, 10, 0, systemText, -1, (byte) 1);
                systemText.drawText(g, lines[2], 5, screenWidth - largeText.getLineHeight() - 5, 0, -1);
                systemText.drawText(g, lines[3], screenHeight - 8 - largeText.getTextWidth(lines[3]), screenWidth - largeText.getLineHeight() - 5, 0, -1);
                // Left soft key sends and moves to step 1. Right soft key cancels. Cancelling a
                // revive (payChoice 1) refills HP, saves and returns to camp; other cancels return
                // to the SMS shop menu.
                if (this.consumeKey(-6)) {
                    this.sendSms();
                    this.purchaseStep++;
                    this.resetWaitState();
                }
                if (this.consumeKey(-7)) {
                    this.purchaseStep = 0;
                    this.resetWaitState();
                    if (payChoice == 1) {
                        player.stats[7] = player.maxHp;
                        saveStats(false);
                        showSmsPay = false;
                        returnToCamp();
                    } else {
                        this.shopOpened = false;
                    }
                    setAllUnitsLocked(false);
                    return;
                }
                break;
            case 1:
                largeText.drawText(g, lines[4], halfHeight, 110, 17, -1);
                if (this.smsSender.getResult() == -1) {
                    this.purchaseAction = 6;
                    this.purchaseStep++;
                }
                if (this.smsSender.getResult() == 1) {
                    this.coinCounts[payChoice]++;
                    recordStore.saveRecord("" + this.coinCounts[payChoice], payChoice + 6);
                    this.purchaseAction = 5;
                    this.purchaseStep++;
                    return;
                }
                break;
            case 2:
                largeText.drawText(g, lines[this.purchaseAction], halfHeight, 110, 17, -1);
                this.purchaseTimer++;
                // After 15 frames (about 0.75 s) the counter is checked. Below coinCost, the flow
                // goes back to step 0, which is what a failed send with no stored counter leads
                // to. Otherwise the counter is spent and persisted before the reward is applied.
                if (this.purchaseTimer >= 15) {
                    this.purchaseTimer = 0;
                    if (this.coinCounts[payChoice] < this.coinCost) {
                        this.purchaseStep = 0;
                        return;
                    }
                    this.coinCounts[payChoice] = 0;
                    recordStore.saveRecord("" + this.coinCounts[payChoice], payChoice + 6);
                    switch (payChoice) {
                        case 0:
                            if (this.purchaseAction == 5) {
                                if (paymentEnabled) {
                                    this.purchaseStep = 0;
                                }
                                // The money reward adds 10000 to stats[2] and saves at once so it
                                // survives a restart.
                                player.stats[2] += 10000;
                                saveStats(false);
                                setAllUnitsLocked(false);
                                if (paymentEnabled) {
                                    this.shopOpened = false;
                                } else {
                                    this.shopOpened = false;
                                    setScene((byte) 2);
                                    setAllUnitsLocked(false);
                                }
                            }
                            if (this.purchaseAction == 6) {
                                this.purchaseStep = 0;
                                this.shopOpened = false;
                                return;
                            }
                            break;
                        case 1:
                            if (this.purchaseAction == 5) {
                                this.purchaseStep = 0;
                                player.revive();
                                setAllUnitsLocked(false);
                                showSmsPay = false;
                            }
                            if (this.purchaseAction == 6) {
                                this.purchaseStep = 0;
                                player.stats[7] = player.maxHp;
                                saveStats(false);
                                returnToCamp();
                                setAllUnitsLocked(false);
                                return;
                            }
                            break;
                        case 2:
                            if (this.purchaseAction == 5) {
                                this.purchaseStep = 0;
                                // The stage reward sets the saved stage to 5, which isMaxStage
                                // reports as the maximum, hiding this offer in drawSmsShopMenu.
                                currentStage = 5;
                                recordStore.saveRecord("" + currentStage, 4);
                                setAllUnitsLocked(false);
                                if (paymentEnabled) {
                                    this.shopOpened = false;
                                } else {
                                    this.shopOpened = false;
                                    setScene((byte) 2);
                                    setAllUnitsLocked(false);
                                }
                            }
                            if (this.purchaseAction == 6) {
                                this.purchaseStep = 0;
                                this.shopOpened = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Game-over overlay in battle. Left soft revives the hero and unlocks the units. Right soft
     * refills HP, saves and reloads the camp.
     */
    public final void drawGameOver(Graphics g) {
        drawStoreBackground(g, 100, 9);
        String[] lines = this.getStrings("fuhuoyao.d", mapImageCache);
        largeText.drawText(g, lines[0], halfHeight, 110, 17, -1);
        int leftX = (quarterHeight >> 1) + 0;
        int rightX = screenHeight - (quarterHeight >> 1) - 0;
        largeText.drawText(g, lines[1], leftX, 190, 3, -1);
        largeText.drawText(g, lines[2], rightX, 190, 3, -1);
        if (this.consumeKey(-6)) {
            showGameOver = false;
            player.revive();
            setAllUnitsLocked(false);
        }

        if (this.consumeKey(-7)) {
            player.stats[7] = player.maxHp;
            saveStats(false);
            returnToCamp();
            showGameOver = false;
        }
    }

    /**
     * Shows the next level and the gains from the hero's tables. stats[0] is the zero-based level,
     * so the screen shows stats[0] + 1 to stats[0] + 2. With attackTable [10, 15, ...] at level 0,
     * attack shows as attack -> attack + 5. Fire applies the level and resumes play.
     */
    public final void drawLevelUp(Graphics g) {
        drawStoreBackground(g, 100, 14);
        String[] lines = this.getStrings("level_up.d", mapImageCache);
        largeText.drawText(g, lines[0], halfHeight, 105, 17, -1);
        smallText.drawText(g, getString("level", propCache) + (player.stats[0] + 1) + "->" + (player.stats[0] + 2), 70, 135, 20, -1);
        smallText.drawText(g, getString("wu_attack_value", propCache) + player.attack + "->" + (player.attack + (player.attackTable[player.stats[0] + 1] - player.attackTable[player.stats[0]])), 70, 135 + smallText.getLineHeight(), 20, -1);
        smallText.drawText(g, getString("fangyu_value", propCache) + player.defense + "->" + (player.defense + (player.defenseTable[player.stats[0] + 1] - player.defenseTable[player.stats[0]])), 70, 135 + smallText.getLineHeight() * 2, 20, -1);
        smallText.drawText(g, getString("zhujue_hp", propCache) + player.maxHp + "->" + (player.maxHp + (player.hpTable[player.stats[0] + 1] - player.hpTable[player.stats[0]])), 70, 135 + smallText.getLineHeight() * 3, 20, -1);
        largeText.drawText(g, lines[1], halfHeight, 220, 3, -1);
        if (this.consumeKey(8)) {
            player.levelUp();
            showLevelUp = false;
            setAllUnitsLocked(false);
        }
    }

    /**
     * Draws a part of the store_bg sprite set, centred horizontally. subState goes in the same
     * argument slot as the part index 0 of the other drawParts calls, and state in the slot that
     * drawPlayingHud fills with y 256.
     */
    private void drawStoreBackground(Graphics g, int state, int subState) {
        AnimSprite sprite = getSprite("store_bg", spriteCache);
        sprite.drawParts(g, subState, halfHeight, state, getImage(sprite.name, spriteCache));
    }

    /**
     * Pause-menu bag screen. It lists four bag slots at a time with 1-based numbers, marks
     * equipped items with "E", shows revive items with their count, prints the hero's stats, and
     * previews stat changes against the currently equipped item of the same kind. It then handles
     * its popup actions.
     */
    public final void drawInventory(Graphics g) {
        drawStoreBackground(g, 0, 11);
        this.drawReturnButton(g);
        int selected = 0;
        for (int i = 0; i < inventoryScroll[5]; ++i) {
            if (i == inventoryScroll[1]) {
                g.setColor(11564);
                g.fillRect(12, 156 + 34 * i, 196, 34);
                selected = i;
            }
            Item item = player.items[inventoryScroll[0] + i];
            g.drawImage(getImage("daoju_k.png", mapImageCache), 30, 157 + 34 * i, 20);
            if (item != null) {
                g.drawImage(getImage(item.iconName, propCache), 32, 159 + 34 * i, 20);
                if (player.isEquipped(inventoryScroll[0] + i)) {
                    smallText.drawText(g, "E", 33, 178 + 34 * i, 20, -1);
                }
                if (item.kind == 18) {
                    smallText.drawText(g, "" + player.reviveItems, 33, 178 + 34 * i, 20, -1);
                }
                smallText.drawText(g, getString(item.nameKey, propCache), 65, 165 + 34 * i, 20, item.nameColor - 16777216);
            }
            smallText.drawText(g, "" + (inventoryScroll[0] + i + 1), 13, 165 + 34 * i, 20, -1);
        }

        if (inventoryScroll[6] >= 0) {
            g.drawImage(getImage("gundongtiao.png", mapImageCache), 215, 174 + inventoryScroll[6], 20);
        }

        if (inventoryMenuOpen) {
            for (int i = 0; i < this.inventoryActions.length; ++i) {
                if (i == inventoryActionChoice) {
                    g.drawImage(getImage("store_but_1.png", mapImageCache), 175, 157 + 34 * selected + 16 * i - 0, 20);
                } else {
                    g.drawImage(getImage("store_but_0.png", mapImageCache), 175, 157 + 34 * selected + 16 * i - 0, 20);
                }
                smallText.drawText(g, getString(this.inventoryActions[i], propCache), 195, 157 + 34 * selected + 3 + 16 * i - 0, 17, -1);
            }
        }

        String attackText = getString("wu_attack_value", propCache) + player.attack;
        String defenseText = getString("fangyu_value", propCache) + player.defense;
        String bishaText = getString("zhujue_bisha_cishu", propCache) + player.maxCharges;
        String hpText = getString("zhujue_hp", propCache) + player.maxHp;
        String energyText = getString("zhujue_tili", propCache) + player.maxEnergy;
        String energySpeedText = getString("zhujue_tili_sudu", propCache) + player.energyRegen;
        smallText.drawText(g, attackText, 25, 11, 20, -1);
        smallText.drawText(g, defenseText, 25, 11 + smallText.getLineHeight(), 20, -1);
        smallText.drawText(g, energySpeedText, 25, 11 + smallText.getLineHeight() * 2, 20, -1);
        smallText.drawText(g, getString("exp", propCache) + player.stats[1], 25, 11 + smallText.getLineHeight() * 3, 20, -1);
        smallText.drawText(g, bishaText, 25, 11 + smallText.getLineHeight() * 4, 20, -1);
        smallText.drawText(g, hpText, 25, 11 + smallText.getLineHeight() * 5, 20, -1);
        smallText.drawText(g, energyText, 25, 11 + smallText.getLineHeight() * 6, 20, -1);
        smallText.drawText(g, getString("level", propCache) + player.stats[0], 25, 11 + smallText.getLineHeight() * 7, 20, -1);
        smallText.drawText(g, getString("money", propCache) + player.stats[2], 25, 11 + smallText.getLineHeight() * 8, 20, -1);

        // Preview how the selected item would change the hero's stats compared to the equipped one
        Item current;
        // The preview only applies to a filled, unequipped slot whose kind already has an equipped
        // item; gains are drawn in green and losses in red (-65536 is opaque 0xFFFF0000).
        if ((current = player.items[inventoryScroll[0] + selected]) != null && !player.isEquipped(inventoryScroll[0] + selected)) {
            byte kind = current.kind;
            int slot;
            if ((slot = player.findEquippedIndex(kind)) != -1) {
                Item equippedItem = player.items[player.equipped[slot]];
                int valueDiff = current.value - equippedItem.value;
                if (kind == 17) {
                    if (valueDiff > 0) {
                        smallText.drawText(g, "-->" + (player.attack + valueDiff), 25 + smallText.getTextWidth(attackText), 11, 20, -16711936);
                    }
                    if (valueDiff < 0) {
                        smallText.drawText(g, "-->" + (player.attack + valueDiff), 25 + smallText.getTextWidth(attackText), 11, 20, -65536);
                    }
                } else if (kind == 14 || kind == 15 || kind == 16) {
                    if (valueDiff > 0) {
                        smallText.drawText(g, "-->" + (player.defense + valueDiff), 25 + smallText.getTextWidth(defenseText), 11 + smallText.getLineHeight(), 20, -16711936);
                    }
                    if (valueDiff < 0) {
                        smallText.drawText(g, "-->" + (player.defense + valueDiff), 25 + smallText.getTextWidth(defenseText), 11 + smallText.getLineHeight(), 20, -65536);
                    }
                }

                int bishaDiff = current.addBishaNum - equippedItem.addBishaNum;
                int hpDiff = current.addHpMax - equippedItem.addHpMax;
                int energyDiff = current.addTiliMax - equippedItem.addTiliMax;
                int energySpeedDiff = current.addTiliSudu - equippedItem.addTiliSudu;
                if (bishaDiff > 0) {
                    smallText.drawText(g, "-->" + (player.maxCharges + bishaDiff), 25 + smallText.getTextWidth(bishaText), 11 + smallText.getLineHeight() * 4, 20, -16711936);
                }
                if (bishaDiff < 0) {
                    smallText.drawText(g, "-->" + (player.maxCharges + bishaDiff), 25 + smallText.getTextWidth(bishaText), 11 + smallText.getLineHeight() * 4, 20, -65536);
                }
                if (hpDiff > 0) {
                    smallText.drawText(g, "-->" + (player.maxHp + hpDiff), 25 + smallText.getTextWidth(hpText), 11 + smallText.getLineHeight() * 5, 20, -16711936);
                }
                if (hpDiff < 0) {
                    smallText.drawText(g, "-->" + (player.maxHp + hpDiff), 25 + smallText.getTextWidth(hpText), 11 + smallText.getLineHeight() * 5, 20, -65536);
                }
                if (energyDiff > 0) {
                    smallText.drawText(g, "-->" + (player.maxEnergy + energyDiff), 25 + smallText.getTextWidth(energyText), 11 + smallText.getLineHeight() * 6, 20, -16711936);
                }
                if (energyDiff < 0) {
                    smallText.drawText(g, "-->" + (player.maxEnergy + energyDiff), 25 + smallText.getTextWidth(energyText), 11 + smallText.getLineHeight() * 6, 20, -65536);
                }
                if (energySpeedDiff > 0) {
                    smallText.drawText(g, "-->" + (player.energyRegen + energySpeedDiff), 25 + smallText.getTextWidth(energySpeedText), 11 + smallText.getLineHeight() * 2, 20, -16711936);
                }
                if (energySpeedDiff < 0) {
                    smallText.drawText(g, "-->" + (player.energyRegen + energySpeedDiff), 25 + smallText.getTextWidth(energySpeedText), 11 + smallText.getLineHeight() * 2, 20, -65536);
                }
            }
        }

        if (this.consumeKey(1)) {
            if (inventoryMenuOpen) {
                inventoryActionChoice = (byte) ((inventoryActionChoice - 1 + this.inventoryActions.length) % this.inventoryActions.length);
            } else {
                inventoryScroll[1]--;
                increaseVal((byte) 4, (byte) Hero.maxBag, inventoryScroll, (short) 107);
            }
        }

        if (this.consumeKey(6)) {
            if (inventoryMenuOpen) {
                inventoryActionChoice = (byte) ((inventoryActionChoice + 1) % this.inventoryActions.length);
            } else {
                inventoryScroll[1]++;
                increaseVal((byte) 4, (byte) Hero.maxBag, inventoryScroll, (short) 107);
            }
        }

        // The first fire press on a filled slot opens a popup. Revive items and equipped items get
        // two rows, where row 0 opens the details and row 1 does nothing. Other items get four
        // rows: 0 equips, 1 opens details, 2 does nothing and 3 sells for the item's price, clears
        // the slot and saves the bag.
        if (this.consumeKey(8)) {
            if (!inventoryMenuOpen) {
                Item picked;
                if ((picked = player.items[inventoryScroll[0] + selected]) != null) {
                    inventoryMenuOpen = true;
                    if (picked.kind == 18) {
                        this.inventoryActions = new String[]{"sale_1", "changeOutFits_1"};
                    } else if (player.isEquipped(inventoryScroll[0] + selected)) {
                        this.inventoryActions = new String[]{"sale_1", "changeOutFits_1"};
                    } else {
                        this.inventoryActions = new String[]{"changeOutFits_0", "sale_1", "changeOutFits_1", "diuqi"};
                    }
                }
            } else {
                inventoryMenuOpen = false;
                if (this.inventoryActions.length == 2) {
                    if (inventoryActionChoice == 0) {
                        this.resetWaitState();
                        showItemDetail = true;
                        detailFromInventory = true;
                        showInventory = false;
                        detailItem = player.items[inventoryScroll[0] + selected];
                    } else if (inventoryActionChoice == 1) {
                    }
                } else if (inventoryActionChoice == 0) {
                    player.replaceItem(inventoryScroll[0] + selected);
                } else if (inventoryActionChoice == 1) {
                    this.resetWaitState();
                    showItemDetail = true;
                    detailFromInventory = true;
                    showInventory = false;
                    detailItem = player.items[inventoryScroll[0] + selected];
                } else if (inventoryActionChoice != 2) {
                    player.stats[2] += player.items[inventoryScroll[0] + selected].price;
                    player.items[inventoryScroll[0] + selected] = null;
                    saveItemState();
                }
            }
        }

        if (this.consumeKey(-7)) {
            showInventory = false;
        }
    }

    /**
     * Talk overlay for the unit in playerUnit. A merchant (kind 3) steps through its dialog lines
     * on fire and opens the shop after the last one, with fresh scroll states. A kind-4 unit shows
     * its one random line and ends on fire. The right soft key ends either conversation.
     */
    public final void drawNpcDialog(Graphics g) {
        drawStoreBackground(g, 5, 3);
        switch (playerUnit.getKind()) {
            case 3: {
                AnimSprite npcSprite = playerUnit.getSprite();
                npcSprite.drawParts(g, 0, 34, 19, getImage(npcSprite.name, mapImageCache));
                drawTextList(g, new String[]{playerUnit.getDialog().texts[playerUnit.getDialogIndex()]}, 160, 140, 30, 80, 0, largeText, -1, (byte) 1);
                if (this.consumeKey(8)) {
                    this.resetWaitState();
                    playerUnit.advanceDialog(1);
                    if (playerUnit.getDialogIndex() >= playerUnit.getDialog().count) {
                        player.inDialog = false;
                        playerUnit.setTalking(false);
                        playerUnit.setDialogIndex(0);
                        showShop = true;
                        menuScroll = new short[7];
                        itemScroll = new short[7];
                        increaseVal((byte) 3, (byte) playerUnit.getShopData().categories.length, menuScroll, (short) 112);
                        increaseVal((byte) 4, (byte) playerUnit.getShopData().items[menuScroll[2]].length, itemScroll, (short) 112);
                    }
                }
                break;
            }
            case 4: {
                AnimSprite npcSprite = playerUnit.getSprite();
                npcSprite.drawParts(g, 0, 34, 19, getImage(npcSprite.name, mapImageCache));
                String[] lines = this.getStrings("npc_0.d", mapImageCache);
                drawTextList(g, new String[]{lines[this.npcIndex]}, 160, 140, 30, 80, 0, largeText, -1, (byte) 1);
                if (this.consumeKey(8)) {
                    this.resetWaitState();
                    player.inDialog = false;
                    playerUnit.setTalking(false);
                }
                break;
            }
            default:
                break;
        }

        if (this.consumeKey(-7)) {
            player.inDialog = false;
            playerUnit.setTalking(false);
        }
    }

    /**
     * Step machine for the opening stage, run once per frame while cinemaPlaying. It waits, shows
     * cinema_0, pans to the boss, walks all enemies toward the hero, shows cinema_1, plays the
     * hero's state 7 attack, waits, shows cinema_4, sends the boss right, pans back, shows
     * cinema_2, and finally loads the camp. cameraY is driven here because drawScene stops
     * following the hero during a cinema.
     */
    public final void drawOpeningCinema(Graphics g) {
        int panelY = screenWidth - 74;
        System.out.println("y4444" + panelY);
        drawStoreBackground(g, panelY, 10);
        switch (this.cinemaStep) {
            case 0:
                this.cinemaTimer++;
                if (this.cinemaTimer >= 10) {
                    this.cinemaStep++;
                    this.cinemaTimer = 0;
                    return;
                }
                break;
            case 1: {
                StringPairs cinema = getAnimationAt("cinema_0.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.consumeKey(8)) {
                    this.cinemaFrame++;
                    this.resetWaitState();
                    // cinema_0 is fixed at two frames. The pan speed toward the boss is one eighth
                    // of the distance capped at 29: a boss 800 pixels ahead gives 100, capped to
                    // 29.
                    if (this.cinemaFrame >= 2) {
                        this.resetWaitState();
                        this.cinemaFrame = 0;
                        this.cinemaStep++;
                        int distance = bossUnit.posX - cameraY >> 3;
                        int step = Math.min(29, Math.abs(distance));
                        if (distance < 0) {
                            this.cinemaScrollSpeed = -step;
                        } else {
                            this.cinemaScrollSpeed = step;
                        }
                        return;
                    }
                }
                break;
            }
            case 2:
                cameraY += this.cinemaScrollSpeed;
                if (Math.abs(bossUnit.posX - cameraY) <= 20) {
                    this.cinemaStep++;
                    cameraY = bossUnit.posX;
                    return;
                }
                break;
            case 3:
                this.cinemaTimer++;
                cameraY = bossUnit.posX;
                if (this.cinemaTimer >= 10) {
                    this.cinemaStep++;
                    this.cinemaTimer = 0;
                    // Only the sign is used: a boss at 900 with the hero at 100 gives (900 - 170)
                    // >> 3 = 91, so the enemies walk left at 7 pixels per frame toward a point 70
                    // pixels right of the hero.
                    if ((bossUnit.posX - (player.posX + 70) >> 3) < 0) {
                        this.cinemaScrollSpeed = 7;
                    } else {
                        this.cinemaScrollSpeed = -7;
                    }
                    for (int i = 0; i < unitCount; ++i) {
                        Unit unit = (Unit) units.elementAt(i);
                        byte unitType = unit.getKind();
                        // Enemies are marked scripted and put in state 1 for the walk, and set
                        // back to state 0 once the boss is within 20 pixels of its mark.
                        if (!unit.isDone() && (unitType == 6 || unitType == 8 || unitType == 7 || unitType == 9)) {
                            Monster monster = (Monster) unit;
                            monster.scripted = true;
                            monster.setState((byte) 1);
                        }
                    }
                    return;
                }
                break;
            case 4:
                cameraY = bossUnit.posX;
                for (int i = 0; i < unitCount; ++i) {
                    Unit unit = (Unit) units.elementAt(i);
                    byte unitType = unit.getKind();
                    if (!unit.isDone() && (unitType == 6 || unitType == 8 || unitType == 7 || unitType == 9)) {
                        Monster monster = (Monster) unit;
                        monster.posX += this.cinemaScrollSpeed;
                    }
                }
                if (Math.abs(bossUnit.posX - (player.posX + 70)) <= 20) {
                    bossUnit.posX = player.posX + 70;
                    this.cinemaStep++;
                    for (int i = 0; i < unitCount; ++i) {
                        Unit unit = (Unit) units.elementAt(i);
                        byte unitType = unit.getKind();
                        if (!unit.isDone() && (unitType == 6 || unitType == 8 || unitType == 7 || unitType == 9)) {
                            ((Monster) unit).setState((byte) 0);
                        }
                    }
                    return;
                }
                break;
            case 5: {
                StringPairs cinema = getAnimationAt("cinema_1.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                // The last picture of cinema_1 waits for action 10 instead of fire; that is the
                // same input drawPlaying maps to the hero's state 7.
                if (this.cinemaFrame >= cinema.count - 1) {
                    if (this.consumeKey(10)) {
                        this.cinemaFrame++;
                        this.resetWaitState();
                        if (this.cinemaFrame >= cinema.count) {
                            this.cinemaStep++;
                            this.cinemaFrame = 0;
                            this.resetWaitState();
                            return;
                        }
                    }
                    break;
                }
                if (this.consumeKey(8)) {
                    this.cinemaFrame++;
                    this.resetWaitState();
                    if (this.cinemaFrame >= cinema.count) {
                        this.cinemaStep++;
                        this.cinemaFrame = 0;
                        this.resetWaitState();
                        return;
                    }
                }
                break;
            }
            case 6:
                player.setState((byte) 7);
                this.cinemaStep++;
                return;
            case 7:
                if (player.state == 7 && player.sprite.finished) {
                    this.cinemaStep++;
                    this.cinemaTimer = 0;
                    return;
                }
                break;
            case 8:
                this.cinemaTimer++;
                if (this.cinemaTimer >= 40) {
                    this.cinemaStep++;
                    this.cinemaTimer = 0;
                    return;
                }
                break;
            case 9: {
                StringPairs cinema = getAnimationAt("cinema_4.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.consumeKey(8)) {
                    this.resetWaitState();
                    this.cinemaFrame++;
                    if (this.cinemaFrame >= cinema.count) {
                        this.cinemaStep++;
                        this.cinemaFrame = 0;
                        // After cinema_4 the boss leaves script control; step 10 then moves it 11
                        // pixels per frame until x 600.
                        bossUnit.scripted = false;
                        bossUnit.setState((byte) 1);
                        this.resetWaitState();
                        return;
                    }
                }
                break;
            }
            case 10:
                bossUnit.posX += 11;
                cameraY = bossUnit.posX;
                if (bossUnit.posX >= 600) {
                    this.cinemaStep++;
                    return;
                }
                break;
            case 11:
                cameraY -= 10;
                if (Math.abs(player.posX - cameraY) <= 20) {
                    cameraY = player.posX;
                    this.cinemaStep++;
                    return;
                }
                break;
            case 12: {
                StringPairs cinema = getAnimationAt("cinema_2.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.consumeKey(8)) {
                    this.resetWaitState();
                    this.cinemaFrame++;
                    if (this.cinemaFrame >= cinema.count) {
                        this.cinemaStep++;
                        this.cinemaFrame = 0;
                        this.resetWaitState();
                        return;
                    }
                }
                break;
            }
            case 13:
                returnToCamp();
                if (soundOn) {
                    this.soundPlayer.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Camp dialog sequence: each fire press advances one picture/text pair of yingdi_cinema.d, and
     * after the last one cinemaPlaying clears so normal camp control starts.
     */
    public final void drawCampCinema(Graphics g) {
        int panelY = screenWidth - 74;
        drawStoreBackground(g, panelY, 10);
        StringPairs cinema = getAnimationAt("yingdi_cinema.d", mapImageCache);
        g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
        drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
        g.setClip(0, 0, screenHeight, screenWidth);
        if (this.consumeKey(8)) {
            this.cinemaFrame++;
            this.resetWaitState();
            if (this.cinemaFrame >= cinema.count) {
                cinemaPlaying = false;
                this.cinemaFrame = 0;
                this.cinemaStep = 0;
            }
        }
    }

    /**
     * Scripted first-battle sequence. It alternates zc_cinema pictures with hero animations: the
     * attack chain 2 to 5, then state 6 and state 7. The last picture before each special move
     * waits for the same key that triggers that move in play (48 for state 6, action 10 for state
     * 7). It ends by clearing cinemaPlaying and setting gameStarted.
     */
    public final void drawBattleCinema(Graphics g) {
        int panelY = screenWidth - 74;
        drawStoreBackground(g, panelY, 10);
        switch (this.cinemaStep) {
            case 0: {
                StringPairs cinema = getAnimationAt("zc_cinema_0.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.consumeKey(8)) {
                    this.cinemaFrame++;
                    this.resetWaitState();
                    if (this.cinemaFrame >= cinema.count) {
                        player.setState((byte) 2);
                        this.cinemaFrame = 0;
                        this.cinemaStep++;
                        return;
                    }
                }
                break;
            }
            case 1:
                // Each attack state hands over to the next when its animation is on its last
                // frame, reproducing the fire-key combo of drawPlaying without input.
                if (player.state == 2 && player.sprite.isLastFrame()) {
                    player.setState((byte) 3);
                }
                if (player.state == 3 && player.sprite.isLastFrame()) {
                    player.setState((byte) 4);
                }
                if (player.state == 4 && player.sprite.isLastFrame()) {
                    player.setState((byte) 5);
                }
                if (player.state == 5 && player.sprite.isLastFrame()) {
                    this.cinemaStep++;
                    return;
                }
                break;
            case 2: {
                StringPairs cinema = getAnimationAt("zc_cinema_1.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.cinemaFrame == cinema.count - 1) {
                    if (this.consumeKey(48)) {
                        this.cinemaFrame++;
                        this.resetWaitState();
                        if (this.cinemaFrame >= cinema.count) {
                            player.setState((byte) 6);
                            this.cinemaStep++;
                            this.cinemaFrame = 0;
                            this.resetWaitState();
                            return;
                        }
                    }
                    break;
                }
                if (this.consumeKey(8)) {
                    this.cinemaFrame++;
                    this.resetWaitState();
                    return;
                }
                break;
            }
            case 3:
                if (player.state == 6 && player.sprite.isLastFrame()) {
                    this.cinemaStep++;
                    this.cinemaFrame = 0;
                    return;
                }
                break;
            case 4: {
                StringPairs cinema = getAnimationAt("zc_cinema_2.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.cinemaFrame == cinema.count - 1) {
                    if (this.consumeKey(10)) {
                        this.cinemaFrame++;
                        this.resetWaitState();
                        if (this.cinemaFrame >= cinema.count) {
                            player.setState((byte) 7);
                            this.cinemaStep++;
                            this.cinemaFrame = 0;
                            this.resetWaitState();
                            return;
                        }
                    }
                    break;
                }
                if (this.consumeKey(8)) {
                    this.cinemaFrame++;
                    this.resetWaitState();
                    return;
                }
                break;
            }
            case 5:
                if (player.state == 7 && player.sprite.isLastFrame()) {
                    this.cinemaStep++;
                    return;
                }
                break;
            case 6: {
                StringPairs cinema = getAnimationAt("zc_cinema_3.d", mapImageCache);
                g.drawImage(getImage(cinema.images[this.cinemaFrame], mapImageCache), eighthHeight, panelY, 33);
                drawTextList(g, new String[]{cinema.texts[this.cinemaFrame]}, 216, 54, 12, 255, 0, largeText, -1, (byte) 1);
                g.setClip(0, 0, screenHeight, screenWidth);
                if (this.consumeKey(8)) {
                    this.resetWaitState();
                    this.cinemaFrame++;
                    if (this.cinemaFrame >= cinema.count) {
                        cinemaPlaying = false;
                        gameStarted = true;
                        this.cinemaFrame = 0;
                        // Glyph images are dropped at the end of the sequence to free memory.
                        frameCache = new Hashtable();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches to the loading scene with sceneType 1, so the game thread calls loadCamp next; the
     * scene caches are replaced and a collection is requested before the load.
     */
    public static final void returnToCamp() {
        setScene((byte) 15);
        loadNextScene = 2;
        sceneType = 1;
        cinemaPlaying = false;
        uiImageCache = new Hashtable();
        mapImageCache = new Hashtable();
        frameCache = new Hashtable();
        System.gc();
    }

    /**
     * Plain lookup; a key missing from the table gives null.
     */
    public static final String getString(String key, Hashtable cache) {
        return (String) cache.get(key);
    }

    /**
     * Main play frame for camp, battle and the opening stage. It draws the map, the units, the
     * front layer and any transition, then either an overlay or normal control depending on
     * sceneType. Play input reads isKeyPressed for held keys and consumeKey for one-shot ones.
     */
    public final void drawPlaying(Graphics g) {
        this.drawScene(g);
        this.drawAllUnits(g);
        this.drawBackgroundMap(g);
        if (transitioning) {
            g.setClip(0, 0, screenHeight, screenWidth);
            this.drawTransition(g, transitionType, false);
        }

        switch (sceneType) {
            case 0:
                if (cinemaPlaying && cameraSettled && !transitioning) {
                    this.drawOpeningCinema(g);
                }
                break;
            case 1:
                if (cameraSettled && !transitioning) {
                    if (inPauseMenu) {
                        if (!showInventory && !showItemDetail && !showSettings) {
                            this.drawPauseMenu(g);
                            break;
                        }
                        if (showInventory) {
                            this.drawInventory(g);
                        }
                        if (showItemDetail) {
                            this.drawItemDetail(g);
                        }
                        if (showSettings) {
                            this.drawPauseSettings(g);
                        }
                        break;
                    }
                    if (cinemaPlaying) {
                        this.drawCampCinema(g);
                        break;
                    }
                    // Camp control only runs when no dialog, shop or detail view is open: walking
                    // in 6-pixel steps, opening the pause menu or SMS shop, and starting a talk
                    // with the nearby unit.
                    if (!player.inDialog && !showShop && !showItemDetail) {
                        if (this.consumeKey(-6)) {
                            inPauseMenu = true;
                            setAllUnitsLocked(true);
                        }
                        if (paymentEnabled && this.consumeKey(-7)) {
                            this.resetWaitState();
                            setScene((byte) 20);
                            setAllUnitsLocked(true);
                            System.out.println("进入shangcheng");
                        }
                        if (this.isKeyPressed(2)) {
                            player.reversed = true;
                            if (player.state != 1) {
                                player.setState((byte) 1);
                            }
                            player.moveX(-6);
                        }
                        if (this.isKeyPressed(5)) {
                            player.reversed = false;
                            if (player.state != 1) {
                                player.setState((byte) 1);
                            }
                            player.moveX(6);
                        }
                        if (this.isKeyPressed(6)) {
                            if (player.state != 1) {
                                player.setState((byte) 1);
                            }
                            player.moveY(6);
                        }
                        if (this.isKeyPressed(1)) {
                            if (player.state != 1) {
                                player.setState((byte) 1);
                            }
                            player.moveY(-6);
                        }
                        if (this.consumeKey(8) && player.nearNpc && playerUnit.isTalkable() && !playerUnit.isTalking()) {
                            this.resetWaitState();
                            playerUnit.setTalking(true);
                            player.inDialog = true;
                            if (playerUnit.getKind() == 4) {
                                this.npcIndex = GameUtil.randomInt(13);
                            }
                        }
                        // Throttled save in the camp; it writes only on every 500th frame.
                        saveStats(true);
                    } else {
                        if (player.inDialog) {
                            this.drawNpcDialog(g);
                        }
                        if (showShop) {
                            this.drawShop(g);
                        }
                        if (showItemDetail) {
                            this.drawItemDetail(g);
                        }
                    }
                    // Checked every camp frame, so walking into the exit area leads to the stage
                    // select screen.
                    this.checkExitReached();
                }
                break;
            case 2:
                if (cameraSettled && !transitioning) {
                    if (inPauseMenu) {
                        if (!showInventory && !showItemDetail && !showSettings) {
                            this.drawPauseMenu(g);
                            break;
                        }
                        if (showItemDetail) {
                            this.drawItemDetail(g);
                        }
                        if (showInventory) {
                            this.drawInventory(g);
                        }
                        if (showSettings) {
                            this.drawPauseSettings(g);
                        }
                        break;
                    }
                    if (cinemaPlaying) {
                        this.drawBattleCinema(g);
                        break;
                    }
                    // Battle overlays are drawn, but the code after them still runs in the same
                    // frame, so waves update and input is read below them.
                    if (showSmsPay || showGameOver || showLevelUp) {
                        if (showSmsPay) {
                            this.drawSmsPay(g);
                        }
                        if (showGameOver) {
                            this.drawGameOver(g);
                        }
                        if (showLevelUp) {
                            this.drawLevelUp(g);
                        }
                    }
                    saveStats(true);
                    this.updateWaves();
                    if (this.consumeKey(-6)) {
                        inPauseMenu = true;
                        setAllUnitsLocked(true);
                    }
                    if (paymentEnabled && this.consumeKey(-7)) {
                        this.resetWaitState();
                        setScene((byte) 20);
                        setAllUnitsLocked(true);
                        System.out.println("进入shangcheng");
                    }
                    if (this.isKeyPressed(2) && !this.isPlayerBusy()) {
                        player.reversed = true;
                        if (player.state != 1) {
                            player.setState((byte) 1);
                        }
                        player.moveX(-6);
                        // The sprite origin is refreshed after each move so overlap tests in this
                        // frame use the new screen position.
                        player.sprite.setOrigin(worldX(player.posX), worldY(player.posY));
                    }
                    if (this.isKeyPressed(5) && !this.isPlayerBusy()) {
                        player.reversed = false;
                        if (player.state != 1) {
                            player.setState((byte) 1);
                        }
                        player.moveX(6);
                        player.sprite.setOrigin(worldX(player.posX), worldY(player.posY));
                    }
                    if (this.isKeyPressed(6) && !this.isPlayerBusy()) {
                        if (player.state != 1) {
                            player.setState((byte) 1);
                        }
                        player.moveY(6);
                        player.sprite.setOrigin(worldX(player.posX), worldY(player.posY));
                    }
                    if (this.isKeyPressed(1) && !this.isPlayerBusy()) {
                        if (player.state != 1) {
                            player.setState((byte) 1);
                        }
                        player.moveY(-6);
                        player.sprite.setOrigin(worldX(player.posX), worldY(player.posY));
                    }
                    if (this.consumeKey(48) && !this.isPlayerBusy()) {
                        player.setState((byte) 6);
                    }
                    if (this.consumeKey(10) && !this.isPlayerBusy()) {
                        player.setState((byte) 7);
                    }
                    // Combo chain: each attack stage advances once the previous animation has finished
                    if (this.isKeyPressed(8) && !this.isPlayerBusy() && !player.busy) {
                        if (player.state == 1 || player.state == 0) {
                            player.setState((byte) 2);
                        }
                        if (player.state == 2 && player.sprite.isLastFrame()) {
                            player.setState((byte) 3);
                        }
                        if (player.state == 3 && player.sprite.isLastFrame()) {
                            player.setState((byte) 4);
                        }
                        if (player.state == 4 && player.sprite.isLastFrame()) {
                            player.setState((byte) 5);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // The screen flashes cycle through three colours by frameCounter % 3 and cover the whole
        // back buffer.
        if (flashWhite) {
            if (frameCounter % 3 == 0) {
                g.setColor(16711680);
            } else if (frameCounter % 3 == 1) {
                g.setColor(16777215);
            } else if (frameCounter % 3 == 2) {
                g.setColor(0);
            }
            g.fillRect(0, 0, screenHeight, screenWidth);
        }

        // The blood flash blacks out the screen and plays xue_bisha centred until the sprite
        // reports finished. If flashBlack is also set, the three-colour flash is shown instead.
        if (bloodFlash) {
            if (flashBlack) {
                if (frameCounter % 3 == 0) {
                    g.setColor(16711680);
                } else if (frameCounter % 3 == 1) {
                    g.setColor(16777215);
                } else if (frameCounter % 3 == 2) {
                    g.setColor(0);
                }
                g.fillRect(0, 0, screenHeight, screenWidth);
                return;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenHeight, screenWidth);
            AnimSprite bloodSprite = getSprite("xue_bisha", effectCache);
            bloodSprite.drawAt(g, halfHeight, halfWidth, getImage(bloodSprite.name, effectCache));
            if (bloodSprite.finished) {
                bloodFlash = false;
            }
        }
    }

    /**
     * The hero counts as busy in states 6 to 12 or while stunned; movement and new attacks are
     * refused then.
     */
    private boolean isPlayerBusy() {
        if (player.state != 8 && player.state != 9 && player.state != 11 && player.state != 10 && player.state != 6 && player.state != 12 && player.state != 7 && !player.stunned) {
            return false;
        }
        return true;
    }

    /**
     * Tests whether the hero's current frame overlaps any unfinished item, NPC or merchant (kinds
     * 5, 4, 3). The sprite origin is set first so the test uses the hero's present screen
     * position.
     */
    public static final boolean isClearOfObjects() {
        boolean clear = true;
        player.sprite.setOrigin(worldX(player.posX), worldY(player.posY));
        for (int i = 0; i < unitCount; ++i) {
            Unit unit;
            byte unitType;
            if (!(unit = (Unit) units.elementAt(sortedUnitOrder[i])).isDone() && ((unitType = unit.getKind()) == 5 || unitType == 4 || unitType == 3)
                    && player.sprite.overlapsFrame(unit.getSprite(), 1, 1, 3)) {
                clear = false;
                break;
            }
        }
        return clear;
    }

    /**
     * Inside the exit area, the camp goes to stage select after reloading the saved stage. A
     * battle goes to loading, either back to camp, which commits unlockedStage to record 4, or on
     * to the next battle file. Music stops and stats are saved at once. Outside the area, the
     * direction hint is enabled.
     */
    public final void checkExitReached() {
        if (GameUtil.pointInRect(player.posX, player.posY, nextStagePoint[0], nextStagePoint[1], nextStagePoint[2], nextStagePoint[3])) {
            if (sceneType == 1) {
                setScene((byte) 9);
                mapImageCache = new Hashtable();
                currentStage = recordStore.getRecordInt(4);
            } else if (sceneType == 2) {
                setScene((byte) 15);
                loadNextScene = 2;
                mapImageCache = new Hashtable();
                if (nextStageFile.startsWith("yingdi")) {
                    sceneType = 1;
                    currentStage = unlockedStage;
                    recordStore.saveRecord("" + currentStage, 4);
                } else {
                    sceneType = 2;
                }
            }
            if (soundOn) {
                this.soundPlayer.stop();
            }
            saveStats(false);
            return;
        }
        showAimHint = true;
    }

    /**
     * Draws the HUD straight onto the screen after the back buffer has been copied, so screen
     * shake does not move it. It shows level, HP, energy and rage bars, special-move icons, kill
     * and combo counters, the target enemy's health, and the buy and pause icons.
     */
    public final void drawPlayingHud(Graphics g) {
        AnimSprite hud = getSprite("hud", effectCache);
        hud.drawParts(g, 0, halfHeight, 256, getImage(hud.name, effectCache));
        GameUtil.drawNumber(player.stats[0] + 1, g, 25, 260, getImage("hud_num.png", effectCache), 6, 9);
        g.setColor(16711680);
        // The HP bar is 145 pixels at full HP. A positive HP that rounds to 0 still shows 2
        // pixels: 3 of 500 HP gives 435 / 500 = 0, so the bar is 2 wide.
        int hpWidth = player.stats[7] * 145 / player.maxHp;
        int barWidth;
        if (player.stats[7] <= 0) {
            barWidth = 0;
        } else if (hpWidth <= 0) {
            barWidth = 2;
        } else {
            barWidth = hpWidth;
        }

        g.fillRect(83, 269, barWidth, 4);
        g.setColor(255);
        g.fillRect(83, 284, player.energy * 145 / player.maxEnergy, 4);
        g.setColor(65280);
        g.fillRect(78, 300, player.stats[6] * 104 / player.rageThreshold, 4);
        g.setColor(16776960);
        g.fillRect(38, 259, player.calcExpRatio(201), 1);

        // At most five special-move icons are drawn, whatever the stored count.
        for (int i = 0; i < Math.min(player.stats[5], 5); ++i) {
            g.drawImage(getImage("hud_bisha_icon.png", effectCache), 190 + i * 8, 296, 20);
        }

        if (!inPauseMenu) {
            g.drawImage(getImage("hud_sha.png", effectCache), 0, 0, 20);
            GameUtil.drawNumber(shaCount, g, 25, 0, getImage("sha_num.png", effectCache), 17, 18);
        }

        if (comboCount > 0 && !inPauseMenu) {
            g.drawImage(getImage("hud_lianzhan.png", effectCache), 0, 20, 20);
            GameUtil.drawNumber(comboCount, g, 40, 20, getImage("lianji_num.png", effectCache), 17, 18);
        }

        if (targetUnit != null && !inPauseMenu && !targetUnit.isDone() && targetUnit.getHp() > 0) {
            g.drawImage(getImage("diren_touxiang.png", effectCache), 105, 2, 20);
            AnimSprite enemySprite = targetUnit.getSprite();
            enemySprite.drawParts(g, 0, 217, 19, getImage(enemySprite.name, mapImageCache));
            g.setColor(16711680);
            g.fillRect(108, 5, targetUnit.getHp() * 92 / targetUnit.getMaxHp(), 4);
        }

        if (paymentEnabled) {
            // Anchor 40 is BOTTOM|RIGHT, so the buy icon sits in the bottom-right corner.
            g.drawImage(getImage("buy.png", effectCache), screenHeight, screenWidth, 40);
        }

        g.drawImage(getImage("pause.png", effectCache), 10, screenWidth, 33);
        if (showAimHint && !inPauseMenu && !player.inDialog && !showShop && !showItemDetail && blinkOn) {
            g.drawImage(getImage("fangxiang.png", effectCache), screenHeight, halfWidth, 10);
        }
    }

    /**
     * Draws one 32-pixel screen column from the ring buffer. The whole buffer image is shifted so
     * that slot bufferColumn lands on screenColumn, and the clip keeps only that column. With
     * scrollHead 3 and i 0, the shift is (0 - 3) * 32 = -96, so slot 3 appears at the first
     * column.
     */
    public final void drawMapStrip(int bufferColumn, int screenColumn, int offsetX, Graphics g) {
        int clipX = screenColumn * 32;
        g.setClip(offsetX + clipX, 0, 32, screenWidth + 10000);
        int shift = (screenColumn - bufferColumn) * 32;
        int stripY = 0 + (mapData.info.height - 4) * 32;
        g.drawImage(mapBufferImage, offsetX + shift, stripY, 20);
        g.setClip(0, 0, screenHeight, screenWidth);
    }

    /**
     * Draws one map tile; tile numbers are 1-based and 0 or below means empty. With 8 tiles per
     * row, tile 11 is index 10, row 1 and column 2, so the tileset is drawn at (x - 64, y - 32)
     * clipped to the 32 x 32 cell. The clip is reset to the full screen afterwards.
     */
    public static final void drawMapCell(int tileIdx, int x, int y, Graphics g) {
        if (tileIdx <= 0) {
            return;
        }
        int cellIndex = tileIdx - 1;
        int row = cellIndex / mapTilesPerRow;
        int col = cellIndex % mapTilesPerRow;
        g.setClip(x, y, 32, 32);
        g.drawImage(getImage(mapData.imagePath, mapImageCache), x - col * 32, y - row * 32, 20);
        g.setClip(0, 0, screenHeight, screenWidth);
    }

    /**
     * First-run sound prompt. Fire or the left soft key starts music track 0 with sound on; the
     * right soft key continues silent. Both then show the intro story.
     */
    public final void drawSoundEnable(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenHeight, screenWidth);
        String[] lines = this.getStrings("sound_enable.d", uiImageCache);

        largeText.drawText(g, lines[0], halfHeight, 140, 3, -1);
        largeText.drawText(g, lines[1], halfHeight, 140 + largeText.getLineHeight(), 3, -1);
        largeText.drawText(g, lines[2], eighthHeight >> 1, 310, 3, -1);
        largeText.drawText(g, lines[3], screenHeight - (eighthHeight >> 1), 310, 3, -1);

        if (this.consumeKey(8) || this.consumeKey(-6)) {
            setScene((byte) 17);
            frameCache = new Hashtable();
            this.introStory = true;
            soundOn = true;
            if (soundOn) {
                this.soundPlayer.play(0, true);
            }
        }

        if (this.consumeKey(-7)) {
            frameCache = new Hashtable();
            setScene((byte) 17);
            this.introStory = true;
            soundOn = false;
        }
    }

    /**
     * Splits a text resource into lines on first use and caches the array under its name.
     */
    public final String[] getStrings(String name, Hashtable cache) {
        String[] lines;
        if ((lines = (String[]) cache.get(name)) == null) {
            lines = GameUtil.splitLines(name);
            cache.put(name, lines);
        }

        return lines;
    }

    /**
     * The depth order is a permutation of all unit indices, so every unit in the scene is locked
     * or unlocked.
     */
    public static final void setAllUnitsLocked(boolean locked) {
        for (int i = 0; i < unitCount; ++i) {
            Unit unit = (Unit) units.elementAt(sortedUnitOrder[i]);
            unit.setLocked(locked);
        }
    }

    /**
     * Four-entry pause menu with wrapping left and right. Entry 0 resumes, 1 opens the bag, 2
     * opens sound settings, and 3 leaves: to the main menu from the camp, or back to camp loading
     * from a battle. Leaving saves stats first.
     */
    public final void drawPauseMenu(Graphics g) {
        String[] icons = new String[]{"fanhuiyouxi.png", "hero_p_pause.png", "menu_item_1.png", sceneType == 1 ? "return_menu_pause.png" : "return_yingdi_pause.png"};
        int count = icons.length;

        for (int i = 0; i < count; ++i) {
            if (i == menuChoice) {
                g.drawImage(getImage("menu_bt_1.png", mapImageCache), 45 + 50 * i, 180, 3);
            } else {
                g.drawImage(getImage("menu_bt_0.png", mapImageCache), 45 + 50 * i, 180, 3);
            }
            g.drawImage(getImage(icons[i], mapImageCache), 45 + 50 * i, 180, 3);
        }

        g.drawImage(getImage("menu_left_a.png", mapImageCache), 20, 180, 3);
        g.drawImage(getImage("menu_right_a.png", mapImageCache), screenHeight - 20, 180, 3);
        if (this.consumeKey(5)) { menuChoice = (menuChoice + 1) % count; }
        if (this.consumeKey(2)) { menuChoice = ((menuChoice - 1) + count) % count; }
        if (this.consumeKey(8)) {
            switch (menuChoice) {
                case 0:
                    inPauseMenu = false;
                    setAllUnitsLocked(false);
                    return;
                case 1:
                    showInventory = true;
                    inventoryScroll = new short[7];
                    increaseVal((byte) 4, (byte) Hero.maxBag, inventoryScroll, (short) 107);
                    inventoryMenuOpen = false;
                    return;
                case 2:
                    showSettings = true;
                    return;
                case 3:
                    if (sceneType == 1) {
                        setScene((byte) 1);
                        mapImageCache = new Hashtable();
                        effectCache = new Hashtable();
                        menuChoice = 0;
                        if (soundOn) {
                            this.soundPlayer.play(3, true);
                        }
                    } else if (sceneType == 2) {
                        setScene((byte) 15);
                        loadNextScene = 2;
                        sceneType = 1;
                        uiImageCache = new Hashtable();
                    }

                    saveStats(false);
                    inPauseMenu = false;
                    break;
                default:
                    break;
            }
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Closes the record store before the MIDlet is destroyed so pending record writes are
     * finished.
     */
    private void exitApp() {
        if (recordStore != null) {
            recordStore.closeStore();
            recordStore = null;
        }
        this.midlet.destroyApp(false);
    }

    /**
     * Frame entry point on the UI thread. It advances frameCounter and the blink flags, renders
     * the current scene into the back buffer, and copies it to the screen with an optional shake.
     * In play it then adds the HUD on top. An exception from a scene is printed and the frame is
     * still shown.
     */
    public final void paint(Graphics g) {
        frameCounter++;
        if (frameCounter >= 9000000) {
            frameCounter = 0;
        }

        // blinkOn flips every 20 frames and blinkSlow every 5; at 50 ms per frame that is once per
        // second and four times per second.
        if (frameCounter % 20 == 0) {
            blinkOn = !blinkOn;
        }

        if (frameCounter % 5 == 0) {
            blinkSlow = !blinkSlow;
        }

        currentPaintGraphics = g;
        Graphics bg = bufferGraphics;
        bg.setColor(0);
        bg.fillRect(0, 0, screenHeight, screenWidth);

        try {
            switch (sceneId) {
                case 0:
                    this.drawLogo(bg, 8000, (byte) 8, "channel", "mb_logo.png");
                    break;
                case 1:
                    this.drawMainMenu(bg);
                    break;
                case 2:
                    this.drawPlaying(bg);
                    break;
                case 3:
                    this.drawSettingMenu(bg);
                    break;
                case 4:
                    this.drawMessage(bg, this.getStrings("help.d", uiImageCache));
                    break;
                case 5:
                    this.drawMessage(bg, this.getStrings("about.d", uiImageCache));
                    break;
                case 8:
                    this.drawSoundEnable(bg);
                    break;
                case 9:
                    this.drawStageSelect(bg);
                    break;
                case 11:
                    this.drawPauseMenu(bg);
                    break;
                case 15:
                    this.drawLoading(bg);
                    break;
                case 17:
                    this.drawStory(bg);
                    break;
                case 18:
                    this.drawExitConfirm(bg);
                    break;
                case 19:
                    this.drawEraseSaveConfirm(bg);
                    break;
                case 20:
                    this.drawSmsShopMenu(bg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int yOffset = 0;
        // The shake shifts the whole frame vertically by a random amount, alternating direction by
        // frame parity; the pause menu cancels it.
        if (shakeEnabled) {
            yOffset = frameCounter % 2 == 0 ? GameUtil.randomInt(4) : -GameUtil.randomInt(4);
        }

        if (inPauseMenu) {
            yOffset = 0;
        }

        g.drawImage(backBufferImage, 0, yOffset, 20);
        // The HUD is skipped during cinemas, the bag screen, flashes and the SMS screen, and until
        // the camera has settled after a transition.
        if (sceneId == 2) {
            if (cinemaPlaying) {
                return;
            }

            if (showInventory) {
                return;
            }

            if (!bloodFlash && !flashWhite) {
                if (showSmsPay) {
                    return;
                }

                if (cameraSettled && !transitioning) {
                    this.drawPlayingHud(currentPaintGraphics);
                }
            }
        }
    }

    /**
     * Stage 5 is treated as the last stage, so the stage-unlock offer is hidden once it is
     * reached.
     */
    public final boolean isMaxStage() {
        if (currentStage >= 5) {
            return true;
        }
        return false;
    }

    /**
     * SMS shop entry screen. It offers money and, before the last stage, a stage unlock; only one
     * key is handled per frame. Fire or the left soft key sets payChoice (0 for money, 2 for
     * unlock) and hands later frames to drawSmsPay until that flow clears shopOpened. The right
     * soft key returns to play.
     */
    private void drawSmsShopMenu(Graphics g) {
        if (!this.shopOpened) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            g.setFont(font);
            systemText = new TextRenderer(font);
            g.setColor(0);
            g.fillRect(0, 0, screenHeight, screenWidth);
            String[] lines = this.getStrings("shangcheng.d", uiImageCache);
            if (!this.isMaxStage()) {
                for (int i = 0; i < 2; ++i) {
                    systemText.drawText(g, lines[i], halfHeight, halfWidth + i * (largeText.getLineHeight() + 10), 3, -1);
                }

                systemText.drawText(g, lines[this.shopMenuChoice], halfHeight, halfWidth + this.shopMenuChoice * (largeText.getLineHeight() + 10), 3, -65536);
            } else {
                systemText.drawText(g, lines[0], halfHeight, halfWidth, 3, -65536);
                this.shopMenuChoice = 0;
            }

            systemText.drawText(g, lines[2], 5, screenWidth - systemText.getLineHeight() - 5, 0, -1);
            systemText.drawText(g, lines[3], screenHeight - 5 - systemText.getTextWidth(lines[3]), screenWidth - systemText.getLineHeight() - 5, 0, -1);
            if (this.consumeKey(1)) {
                if (this.shopMenuChoice > 0) {
                    --this.shopMenuChoice;
                }
            } else if (this.consumeKey(6)) {
                if (this.shopMenuChoice < 1) {
                    ++this.shopMenuChoice;
                }
            } else if (this.consumeKey(-7)) {
                setScene((byte) 2);
                setAllUnitsLocked(false);
            } else if (this.consumeKey(-6) || this.consumeKey(8)) {
                switch (this.shopMenuChoice) {
                    case 0:
                        payChoice = 0;
                        break;
                    case 1:
                        payChoice = 2;
                        break;
                    default:
                        break;
                }

                this.shopOpened = true;
            }
            return;
        }
        this.drawSmsPay(g);
    }

    /**
     * Help and about text with page-by-page scrolling; the arrows reflect the paging state kept by
     * drawTextList, and the right soft key returns to the main menu.
     */
    public final void drawMessage(Graphics g, String[] lines) {
        drawStoreBackground(g, 0, 6);
        drawTextList(g, lines, 216, 269, (screenHeight - 216) / 2, 15, 0, largeText, -1, (byte) 1);
        this.drawReturnButton(g);

        if (this.arrowUpVisible) {
            g.drawImage(getImage("jiantou_shang.png", uiImageCache), halfHeight, 294, 17);
        }

        if (this.arrowDownVisible) {
            g.drawImage(getImage("jiantou_xia.png", uiImageCache), halfHeight, 307, 17);
        }

        if (this.isKeyPressed(-7)) {
            setScene((byte) 1);
            frameCache = new Hashtable();
            this.resetWaitState();
        }
    }

    /**
     * Two settings rows toggled with up or down. Row 0 toggles sound with left or right, playing
     * track 3 when on. Row 1 leads to the erase-save confirmation on fire or the left soft key.
     */
    public final void drawSettingMenu(Graphics g) {
        this.drawStoreBackground(g, 0, 7);
        String[] options = this.getStrings("setting.d", uiImageCache);
        smallText.drawText(g, options[0], 17, 97, 20, -1);

        for (int i = 0; i < 2; ++i) {
            if (this.settingChoice == i) {
                g.drawImage(getImage("setting_1.png", uiImageCache), 60, 140 + 28 * i, 3);
            } else {
                g.drawImage(getImage("setting_0.png", uiImageCache), 60, 140 + 28 * i, 3);
            }

            largeText.drawText(g, options[1 + i], 60, 140 + 28 * i, 3, -1);
        }

        if (this.settingChoice == 0) {
            int index = soundOn ? 3 : 4;
            largeText.drawText(g, options[index], screenHeight - 40, 140, 3, -1);
            g.drawImage(getImage("menu_left_a.png", uiImageCache), screenHeight - 40 - 20, 140, 3);
            g.drawImage(getImage("menu_right_a.png", uiImageCache), screenHeight - 40 + 20, 140, 3);
            if (this.consumeKey(2)) {
                soundOn = !soundOn;
                if (soundOn) {
                    if (soundOn) {
                        this.soundPlayer.play(3, true);
                    }
                } else {
                    this.soundPlayer.stop();
                }
            }

            if (this.consumeKey(5)) {
                soundOn = !soundOn;
                if (soundOn) {
                    this.soundPlayer.play(3, true);
                } else {
                    this.soundPlayer.stop();
                }
            }
        }

        if (this.settingChoice != 0) {
            this.drawOkButton(g);
        }

        this.drawReturnButton(g);
        if (this.consumeKey(-7)) {
            uiImageCache = new Hashtable();
            setScene((byte) 1);
        }

        if (this.consumeKey(1)) {
            this.settingChoice = (this.settingChoice + 1) % 2;
        }

        if (this.consumeKey(6)) {
            this.settingChoice = (this.settingChoice + 1) % 2;
        }

        if (this.consumeKey(8) || this.consumeKey(-6)) {
            if (this.settingChoice == 0) {
                return;
            }

            setScene((byte) 19);
        }
    }

    /**
     * Main menu with animated background, drawn every frame. Four flying sprites move diagonally
     * by 20, 23, 30 and 32 pixels per frame and wrap at StageData.flyLimits. Two menu_yan copies
     * scroll upward 4 pixels per frame in turn. Left and right cycle the entries, and fire or the
     * left soft key acts on the chosen one.
     */
    private void drawMainMenu(Graphics g) {
        g.drawImage(getImage("menu_fangzi.png", uiImageCache), 11, 9, 20);
        this.flyingSprites = new AnimSprite[4];

        for (int i = 0; i < 4; ++i) {
            this.flyingSprites[i] = new AnimSprite(getSpriteData("feijian.sprite", uiImageCache), "feijian.png");
        }

        this.bgScrollOffsets[0] += 20;
        this.bgScrollOffsets[1] += 23;
        this.bgScrollOffsets[2] += 30;
        this.bgScrollOffsets[3] += 32;
        if (this.bgScrollOffsets[0] >= StageData.flyLimits[0]) {
            this.bgScrollOffsets[0] = 0;
        }

        if (this.bgScrollOffsets[1] >= StageData.flyLimits[1]) {
            this.bgScrollOffsets[1] = 0;
        }

        if (this.bgScrollOffsets[2] >= StageData.flyLimits[2]) {
            this.bgScrollOffsets[2] = 0;
        }

        if (this.bgScrollOffsets[3] >= StageData.flyLimits[3]) {
            this.bgScrollOffsets[3] = 0;
        }

        for (int i = 0; i < 4; ++i) {
            this.flyingSprites[i].drawAt(g, StageData.flyPositions[i][0] + this.bgScrollOffsets[i], StageData.flyPositions[i][1] + this.bgScrollOffsets[i], getImage(this.flyingSprites[i].name, uiImageCache));
        }

        g.drawImage(getImage("game_name.png", uiImageCache), halfHeight, 100, 3);
        // The leading copy moves alone until it passes the top. Then both move, and when the
        // leader is scrollLimit (320) pixels above the top it jumps to the bottom and the other
        // copy leads.
        if (this.scrollDown) {
            this.yanOffsetA -= 4;
            if (this.yanOffsetA < 0) {
                this.yanOffsetB -= 4;
                if (this.yanOffsetA <= -scrollLimit) {
                    this.scrollDown = false;
                    this.yanOffsetA = screenWidth;
                }
            }
        } else {
            this.yanOffsetB -= 4;
            if (this.yanOffsetB < 0) {
                this.yanOffsetA -= 4;
                if (this.yanOffsetB <= -scrollLimit) {
                    this.scrollDown = true;
                    this.yanOffsetB = screenWidth;
                }
            }
        }

        g.drawImage(getImage("menu_yan.png", uiImageCache), 71, this.yanOffsetA, 20);
        g.drawImage(getImage("menu_yan.png", uiImageCache), 71, this.yanOffsetB, 20);
        this.drawStoreBackground(g, 0, 8);

        for (int i = 0; i < mainMenuCount; ++i) {
            if (i == menuChoice) {
                g.drawImage(getImage("menu_bt_1.png", uiImageCache), 50 + 30 * i, 240, 3);
            } else {
                g.drawImage(getImage("menu_bt_0.png", uiImageCache), 50 + 30 * i, 240, 3);
            }

            if (i == 4) {
                g.drawImage(getImage("menu_item_5.png", uiImageCache), 50 + 30 * i, 240, 3);
            } else if (i == 5) {
                g.drawImage(getImage("menu_item_4.png", uiImageCache), 50 + 30 * i, 240, 3);
            } else {
                g.drawImage(getImage("menu_item_" + i + ".png", uiImageCache), 50 + 30 * i, 240, 3);
            }
        }

        g.drawImage(getImage("menu_left_a.png", uiImageCache), 25, 240, 3);
        g.drawImage(getImage("menu_right_a.png", uiImageCache), screenHeight - 25, 240, 3);
        this.drawOkButton(g);
        if (this.consumeKey(5)) {
            menuChoice = (menuChoice + 1) % mainMenuCount;
        }

        if (this.consumeKey(2)) {
            menuChoice = (menuChoice - 1 + mainMenuCount) % mainMenuCount;
        }

        if (this.consumeKey(8) || this.consumeKey(-6)) {
            switch (menuChoice) {
                case 0:
                    // Entry 0 resumes directly in the camp when a save exists; otherwise it plays
                    // story1 (introStory false), which leads to the opening cinema stage.
                    if (this.hasSavedPlayer()) {
                        returnToCamp();
                        gameStarted = true;
                        return;
                    }
                    setScene((byte) 17);
                    this.storySlideIndex = 0;
                    this.resetWaitState();
                    this.introStory = false;
                    this.flyingSprites = null;
                    if (soundOn) {
                        this.soundPlayer.play(0, true);
                    }

                    gameStarted = false;
                    return;
                case 1:
                    setScene((byte) 3);
                    uiImageCache = new Hashtable();
                    return;
                case 2:
                    setScene((byte) 4);
                    uiImageCache = new Hashtable();
                    this.resetWaitState();
                    return;
                case 3:
                    setScene((byte) 5);
                    uiImageCache = new Hashtable();
                    this.resetWaitState();
                    return;
                case 4:
                    try {
                        // Entry 4 asks the platform to open an external page; a failure is ignored
                        // and the menu stays.
                        this.midlet.platformRequest("http://portal.example/download/book_list.asp?siteid=1000&classid=1245&action=new&sid=");
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 5:
                    setScene((byte) 18);
                    uiImageCache = new Hashtable();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Story slides. The intro story (after the sound prompt) and the pre-game story use different
     * text and image sets. Each slide's text scrolls up automatically. After slide 1 the intro
     * returns to the main menu, and the pre-game story loads the opening stage with its cinema.
     * The right soft key skips straight to that outcome.
     */
    public final void drawStory(Graphics g) {
        g.drawImage(getImage("menu_fangzi.png", uiImageCache), 11, 9, 20);
        String textFile;
        String imagePrefix;
        if (this.introStory) {
            textFile = "story.d";
            imagePrefix = "story_";
        } else {
            textFile = "story1.d";
            imagePrefix = "story1_";
        }

        String[] lines = this.getStrings(textFile, uiImageCache);
        g.drawImage(getImage(imagePrefix + this.storySlideIndex + ".png", uiImageCache), 11, 9, 20);
        if (this.storySlideIndex == 0) {
            this.flyingSprites = new AnimSprite[4];

            for (int i = 0; i < 4; ++i) {
                this.flyingSprites[i] = new AnimSprite(getSpriteData("feijian.sprite", uiImageCache), "feijian.png");
            }

            this.bgScrollOffsets[0] += 20;
            this.bgScrollOffsets[1] += 23;
            this.bgScrollOffsets[2] += 30;
            this.bgScrollOffsets[3] += 32;
            if (this.bgScrollOffsets[0] >= StageData.flyLimits[0]) {
                this.bgScrollOffsets[0] = 0;
            }

            if (this.bgScrollOffsets[1] >= StageData.flyLimits[1]) {
                this.bgScrollOffsets[1] = 0;
            }

            if (this.bgScrollOffsets[2] >= StageData.flyLimits[2]) {
                this.bgScrollOffsets[2] = 0;
            }

            if (this.bgScrollOffsets[3] >= StageData.flyLimits[3]) {
                this.bgScrollOffsets[3] = 0;
            }

            for (int i = 0; i < 4; ++i) {
                this.flyingSprites[i].drawAt(g, StageData.flyPositions[i][0] + this.bgScrollOffsets[i], StageData.flyPositions[i][1] + this.bgScrollOffsets[i], getImage(this.flyingSprites[i].name, uiImageCache));
            }

            if (this.scrollDown) {
                this.yanOffsetA -= 4;
                if (this.yanOffsetA < 0) {
                    this.yanOffsetB -= 4;
                    if (this.yanOffsetA <= -scrollLimit) {
                        this.scrollDown = false;
                        this.yanOffsetA = screenWidth;
                    }
                }
            } else {
                this.yanOffsetB -= 4;
                if (this.yanOffsetB < 0) {
                    this.yanOffsetA -= 4;
                    if (this.yanOffsetB <= -scrollLimit) {
                        this.scrollDown = true;
                        this.yanOffsetB = screenWidth;
                    }
                }
            }

            g.drawImage(getImage("menu_yan.png", uiImageCache), 71, this.yanOffsetA, 20);
            g.drawImage(getImage("menu_yan.png", uiImageCache), 71, this.yanOffsetB, 20);
        }

        this.drawStoreBackground(g, 0, 8);
        // Scroll mode 2 moves the text up one pixel per frame and sets storyPageEnd once it has
        // fully passed; lines[2] is a fixed prompt drawn below.
        this.drawTextList(g, new String[]{lines[this.storySlideIndex]}, 200, 109, 22, 182, 0, largeText, -1, (byte) 2);
        largeText.drawText(g, lines[2], 211, 305, 3, -1);
        // resetWaitState makes drawTextList wrap the next slide's text on its next call.
        if (this.storyPageEnd) {
            ++this.storySlideIndex;
            this.resetWaitState();
            if (this.storySlideIndex > 1) {
                if (soundOn) {
                    this.soundPlayer.stop();
                }

                this.storySlideIndex = 0;
                this.flyingSprites = null;
                if (this.introStory) {
                    setScene((byte) 1);
                    if (soundOn) {
                        this.soundPlayer.play(3, true);
                    }
                } else if (!gameStarted) {
                    setScene((byte) 15);
                    loadNextScene = 2;
                    cinemaPlaying = true;
                    sceneType = 0;
                    gameStarted = false;
                    this.cinemaStep = 0;
                    transitioning = true;
                }

                uiImageCache = new Hashtable();
                frameCache = new Hashtable();
            }
        }

        if (this.consumeKey(-7)) {
            this.resetWaitState();
            if (soundOn) {
                this.soundPlayer.stop();
            }

            this.storySlideIndex = 0;
            this.flyingSprites = null;
            if (this.introStory) {
                setScene((byte) 1);
                if (soundOn) {
                    this.soundPlayer.play(3, true);
                }
            } else if (!gameStarted) {
                setScene((byte) 15);
                loadNextScene = 2;
                cinemaPlaying = true;
                sceneType = 0;
                gameStarted = false;
                this.cinemaStep = 0;
                transitioning = true;
            }

            uiImageCache = new Hashtable();
            frameCache = new Hashtable();
        }
    }

    /**
     * Shows a white screen with the first image for the first half of the duration and the second
     * image for the rest, then switches to nextScene. The constructor's call passes 8000 ms and
     * scene 8.
     */
    public final void drawLogo(Graphics g, int duration, byte nextScene, String firstImage, String secondImage) {
        int elapsed;
        if ((elapsed = (int) (System.currentTimeMillis() - this.logoStartTime)) >= duration) {
            uiImageCache = new Hashtable();
            setScene(nextScene);
            return;
        }
        g.setColor(16777215);
        g.fillRect(0, 0, screenHeight, screenWidth);
        if (elapsed < duration / 2) {
            g.drawImage(getImage(firstImage, uiImageCache), halfHeight, halfWidth, 3);
            return;
        }
        g.drawImage(getImage(secondImage, uiImageCache), halfHeight, halfWidth, 3);
    }

    /**
     * Stage map and difficulty panel. On the map, up and down cycle the highlighted stage, which
     * is drawn in its "_2" image when unlocked (index at or below currentStage) and "_1"
     * otherwise; only unlocked stages open the panel. In the panel, fire loads the chosen stage
     * with sceneType 2.
     */
    public final void drawStageSelect(Graphics g) {
        this.drawStoreBackground(g, 0, 5);
        g.drawImage(getImage("xuanguan.png", uiImageCache), 10, 10, 20);
        if (stageDetailOpen) {
            this.drawStoreBackground(g, 70, 12);
            smallText.drawText(g, getString("select_stage_" + selectedStage, propCache), halfHeight, 75, 17, -1);
            g.drawImage(getImage("stage_img_" + selectedStage + ".png", uiImageCache), halfHeight, 102, 17);
            smallText.drawText(g, getString("stage_nandu", propCache), halfHeight, 160, 17, -1);
            int difficulty = 0;

            for (int i = 0; i < 3; ++i) {
                if (i == selectedDifficulty) {
                    g.drawImage(getImage("guan_zhong.png", uiImageCache), halfHeight, 182 + 25 * i, 3);
                    difficulty = i;
                } else {
                    g.drawImage(getImage("guan_kuang.png", uiImageCache), halfHeight, 182 + 25 * i, 3);
                }

                smallText.drawText(g, getString("nandu_" + i, propCache), halfHeight, 184 + 25 * i, 3, -1);
            }

            if (this.consumeKey(6)) {
                selectedDifficulty = (byte) ((selectedDifficulty + 1) % 3);
            }

            if (this.consumeKey(1)) {
                selectedDifficulty = (byte) ((selectedDifficulty - 1 + 3) % 3);
            }

            if (this.consumeKey(8)) {
                setScene((byte) 15);
                loadNextScene = 2;
                mapImageCache = new Hashtable();
                sceneType = 2;
                nextStageFile = StageData.stageFiles[selectedStage] + ".cfg";
                difficultyIndex = difficulty;
                stageDetailOpen = false;
                uiImageCache = new Hashtable();
                shaCount = 0;
                // The value committed to record 4 when this battle ends at a camp exit: with
                // currentStage 2, picking stage 2 gives 3, while replaying stage 0 keeps 2.
                unlockedStage = Math.max(selectedStage + 1, currentStage);
            }

            if (this.consumeKey(-7)) {
                stageDetailOpen = false;
            }
        } else {
            for (int i = 0; i < StageData.stagePositions.length; ++i) {
                if (selectedStage == i) {
                    if (selectedStage <= currentStage) {
                        g.drawImage(getImage((i + 1) + "_2.png", uiImageCache), StageData.stagePositions[selectedStage][0], StageData.stagePositions[selectedStage][1], 20);
                    } else {
                        g.drawImage(getImage((i + 1) + "_1.png", uiImageCache), StageData.stagePositions[selectedStage][0], StageData.stagePositions[selectedStage][1], 20);
                    }
                }
            }

            if (this.consumeKey(6)) {
                selectedStage = (byte) ((selectedStage - 1 + StageData.stagePositions.length) % StageData.stagePositions.length);
            }

            if (this.consumeKey(1)) {
                selectedStage = (byte) ((selectedStage + 1 + StageData.stagePositions.length) % StageData.stagePositions.length);
            }

            if ((this.consumeKey(8) || this.consumeKey(-6)) && selectedStage <= currentStage) {
                stageDetailOpen = true;
            }

            if (this.consumeKey(-7)) {
                returnToCamp();
            }
        }

        this.drawReturnButton(g);
    }

    public final void drawOkButton(Graphics g) {
        g.drawImage(getImage("ok.png", imageCache), 10, screenWidth - 6, 3);
    }

    public final void drawReturnButton(Graphics g) {
        int x = screenHeight - 10;
        g.drawImage(getImage("return.png", imageCache), x, screenWidth - 6, 3);
    }

    /**
     * Every scene change clears the pending key, so the press that caused the switch is not seen
     * again by the new scene.
     */
    public static final void setScene(byte scene) {
        sceneId = scene;
        pendingKey = -10000;
    }

    /**
     * When the canvas becomes visible again with sound on, the track that was playing restarts in
     * play, the SMS shop, the story and the main menu.
     */
    public final void showNotify() {
        if ((sceneId == 2 || sceneId == 20) && soundOn) {
            this.soundPlayer.play(this.soundPlayer.playingIndex, true);
            System.out.println("show");
        }

        if ((sceneId == 17 || sceneId == 1) && soundOn) {
            this.soundPlayer.play(this.soundPlayer.playingIndex, true);
        }
    }

    /**
     * Losing visibility during play opens the pause menu and locks all units, except while the SMS
     * payment screen is up; music stops in any scene.
     */
    public final void hideNotify() {
        if (sceneId == 2 && !showSmsPay && sceneId != 20) {
            System.out.println("true");
            inPauseMenu = true;
            setAllUnitsLocked(true);
        }

        if (soundOn) {
            System.out.println("hide");
            this.soundPlayer.stop();
        }
    }

    // Maps QWERTY letter keys to the matching phone keypad codes
    private final int mapQwertyKey(int keyCode) {
        // The returned values 1, 2, 5, 6 and 8 equal the Canvas UP, LEFT, RIGHT, DOWN and FIRE
        // constants, and the others are standard key codes for digits, star and pound, so letter
        // keys reach the same checks as keypad keys.
        switch (keyCode) {
            case 98:
                return 6;
            case 102:
                return 2;
            case 103:
                return 8;
            case 104:
                return 5;
            case 106:
                return 35;
            case 109:
                return 48;
            case 110:
                return 57;
            case 114:
                return 49;
            case 116:
                return 1;
            case 117:
                return 42;
            case 118:
                return 55;
            case 121:
                return 51;
            default:
                return keyCode;
        }
    }

    /**
     * Stores the pressed key in pendingKey, overwriting any earlier one. Soft keys -6 and -7 keep
     * their raw codes, key code 57 is forced to action value 10, and keys without a game action
     * are stored raw.
     */
    public final void keyPressed(int keyCode) {
        keyCode = this.mapQwertyKey(keyCode);
        int gameAction = 0;
        if (keyCode != -6 && keyCode != -7) {
            if (keyCode == 57) {
                gameAction = 10;
            } else {
                gameAction = super.getGameAction(keyCode);
            }
        }

        if (gameAction == 0) {
            pendingKey = keyCode;
            return;
        }
        pendingKey = gameAction;
    }

    /**
     * Releasing the pending key clears it only in the play scene, which is what makes held
     * movement and fire stop there; other screens wait for consumeKey. A walking hero (state 1)
     * returns to state 0 on any release.
     */
    public final void keyReleased(int keyCode) {
        keyCode = this.mapQwertyKey(keyCode);
        int gameAction;
        if ((gameAction = super.getGameAction(keyCode)) == 0) {
            releasedKey = keyCode;
        } else {
            releasedKey = gameAction;
        }

        if (releasedKey == pendingKey && sceneId == 2) {
            pendingKey = -10000;
        }

        if (player != null && player.state == 1) {
            player.setState((byte) 0);
        }
    }

    /**
     * Checks without clearing, so a held key keeps matching on later frames.
     */
    public final boolean isKeyPressed(int keyCode) {
        return pendingKey == keyCode;
    }

    /**
     * Checks and clears on a match, so one press triggers at most one action.
     */
    public final boolean consumeKey(int keyCode) {
        boolean pressed;
        if (pressed = pendingKey == keyCode) {
            pendingKey = -10000;
        }

        return pressed;
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Repaints and waits for the paint to finish, so the loading bar visibly advances while the
     * game thread is busy loading.
     */
    public final void setLoadProgress(byte progress) {
        loadProgress = progress;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Game loop. It repeats until stopThread replaces gameThread, and in the loading scene with
     * loadNextScene 2 it runs the loader for sceneType. The loader's final setLoadProgress(100)
     * waits for a paint in which drawLoading leaves the loading scene, so the same load is not
     * started twice. Each pass is padded to 50 ms, and exceptions are swallowed so the loop keeps
     * running.
     */
    public final void run() {
        Thread current = Thread.currentThread();

        while (current == this.gameThread) {
            try {
                lastFrameStart = System.currentTimeMillis();
                switch (sceneId) {
                    case 15:
                        switch (loadNextScene) {
                            case 2:
                                // The first pass of a load shows 4 percent immediately, before the
                                // slow config reads begin.
                                if (loadProgress == 0) {
                                    loadProgress = 4;
                                    this.repaint();
                                    this.serviceRepaints();
                                }

                                switch (sceneType) {
                                    case 0:
                                        if (cinemaPlaying) {
                                            this.loadCinemaStage("yanshiguan.cfg");
                                            loadProgress = 100;
                                            this.setLoadProgress(loadProgress);
                                        }
                                        break;
                                    case 1:
                                        this.loadCamp();
                                        loadProgress = 100;
                                        this.setLoadProgress(loadProgress);
                                        break;
                                    case 2:
                                        this.loadStageFile(nextStageFile);
                                        loadProgress = 100;
                                        this.setLoadProgress(loadProgress);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                this.repaint();
                this.serviceRepaints();
                long elapsed;
                // A frame that finished early waits out the rest of 50 ms on this object's
                // monitor; a slower frame only yields.
                if ((elapsed = System.currentTimeMillis() - lastFrameStart) < 50L) {
                    synchronized (this) {
                        this.wait(50L - elapsed);
                        continue;
                    }
                }
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clearing the field ends the loop in run at its next check.
     */
    public final synchronized void stopThread() {
        this.gameThread = null;
    }

    public final synchronized void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Must be called whenever the text passed to drawTextList changes, because drawTextList reuses
     * its wrapped lines while textLines is non-null.
     */
    public final void resetWaitState() {
        this.textTop = 0;
        this.textLines = null;
        this.paged = false;
        this.linesPerPage = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
    }

    // scrollMode: 0 scrolls line by line, 1 pages, 2 auto-scrolls upwards
    public final void drawTextList(Graphics g, String[] texts, int areaWidth, int areaHeight, int x, int y, int alignment, TextRenderer font, int argb, byte scrollMode) {
        // Wraps texts to areaWidth on the first call after resetWaitState and caches the result.
        // Later calls only scroll and draw. Alignment 0 anchors at the top-left of x, and 1
        // centres on x.
        if (texts == null) {
            return;
        }
        int lineHeight = font.getLineHeight();
        if (this.textLines == null) {
            this.textLines = GameUtil.wrapStrings(texts, areaWidth, font);
            this.textTop = 0;
            // Paging is on only when the lines exceed one area; pages round up, so 10 lines at 4
            // per page give 3 pages.
            this.linesPerPage = areaHeight / lineHeight;
            if (this.linesPerPage >= this.textLines.length) {
                this.paged = false;
                this.arrowUpVisible = false;
                this.arrowDownVisible = false;
            } else {
                this.paged = true;
                this.arrowUpVisible = false;
                this.arrowDownVisible = true;
            }

            if (this.paged) {
                int fullPages = this.textLines.length / this.linesPerPage;
                if (this.textLines.length % this.linesPerPage == 0) {
                    this.pageCount = fullPages;
                } else {
                    this.pageCount = fullPages + 1;
                }
            }

            this.pageIndex = 0;
            this.textY = y + areaHeight;
        }

        switch (scrollMode) {
            case 0:
                // Line mode moves one line per up or down press and stops scrolling down at length
                // - 2.
                if (this.consumeKey(6) && this.paged) {
                    ++this.textTop;
                    if (this.textTop >= this.textLines.length - 2) {
                        this.textTop = this.textLines.length - 2;
                    }
                }

                if (this.consumeKey(1) && this.paged) {
                    --this.textTop;
                    if (this.textTop <= 0) {
                        this.textTop = 0;
                    }
                }

                for (int i = 0; i < this.textLines.length; ++i) {
                    if (alignment == 0) {
                        g.setClip(x, y, areaWidth, areaHeight);
                        font.drawText(g, this.textLines[i], x, y + lineHeight * i - this.textTop * lineHeight, 20, argb);
                    }

                    if (alignment == 1) {
                        g.setClip(x - (areaWidth >> 1), y, areaWidth, areaHeight);
                        font.drawText(g, this.textLines[i], x, y + lineHeight * i - this.textTop * lineHeight, 17, argb);
                    }
                }

                g.setClip(0, 0, screenHeight, screenWidth);
                return;
            case 1:
                // Page mode moves textTop a whole page at a time and keeps the arrow flags in step
                // with the first and last page.
                if (this.consumeKey(6) && this.paged) {
                    ++this.pageIndex;
                    if (this.pageIndex >= this.pageCount - 1) {
                        this.pageIndex = this.pageCount - 1;
                        this.arrowDownVisible = false;
                    } else {
                        this.arrowDownVisible = true;
                    }

                    if (this.pageIndex <= 0) {
                        this.arrowUpVisible = false;
                    } else {
                        this.arrowUpVisible = true;
                    }

                    this.textTop = this.pageIndex * this.linesPerPage;
                }

                if (this.consumeKey(1) && this.paged) {
                    --this.pageIndex;
                    if (this.pageIndex <= 0) {
                        this.pageIndex = 0;
                        this.arrowUpVisible = false;
                    } else {
                        this.arrowUpVisible = true;
                    }

                    if (this.pageIndex >= this.pageCount - 1) {
                        this.arrowDownVisible = false;
                    } else {
                        this.arrowDownVisible = true;
                    }

                    this.textTop = this.pageIndex * this.linesPerPage;
                }

                for (int i = 0; i < this.textLines.length; ++i) {
                    if (alignment == 0) {
                        g.setClip(x, y, areaWidth, areaHeight);
                        font.drawText(g, this.textLines[i], x, y + lineHeight * i - this.textTop * lineHeight, 20, argb);
                    }

                    if (alignment == 1) {
                        g.setClip(x - (areaWidth >> 1), y, areaWidth, areaHeight);
                        font.drawText(g, this.textLines[i], x, y + lineHeight * i - this.textTop * lineHeight, 17, argb);
                    }
                }

                g.setClip(0, 0, screenHeight, screenWidth);
                return;
            case 2:
                // Auto mode starts the text just below the area and moves it up one pixel per
                // call. With three 16-pixel lines and areaHeight 109, it takes 109 + 48 = 157
                // frames before storyPageEnd is set and the text restarts below.
                --this.textY;
                if (this.textY <= y - this.textLines.length * lineHeight) {
                    this.textY = y + areaHeight;
                    this.storyPageEnd = true;
                } else {
                    this.storyPageEnd = false;
                }

                for (int i = 0; i < this.textLines.length; ++i) {
                    if (alignment == 0) {
                        g.setClip(x, y, areaWidth, areaHeight);
                        font.drawText(g, this.textLines[i], x, this.textY + lineHeight * i, 20, argb);
                    }

                    if (alignment == 1) {
                        g.setClip(x - (areaWidth >> 1), y, areaWidth, areaHeight);
                        font.drawText(g, this.textLines[i], x, this.textY + lineHeight * i, 17, argb);
                    }
                }

                g.setClip(0, 0, screenHeight, screenWidth);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the opening stage (yanshiguan.cfg). Its monsters are added at once instead of through
     * waves, the boss is kept in bossUnit for the cinema, and the map and ring buffer are built as
     * for other stages.
     */
    public final void loadCinemaStage(String fileName) {
        mapImageCache = new Hashtable();
        units = new Vector();
        System.out.println("  dian y ing  cfg   " + fileName);
        ConfigReader config = new ConfigReader(fileName);
        aliveEnemyCount = 0;
        transitionStep = 0;
        loadMapConfig(config);
        this.loadCinemaObjects(config);
        buildStageMap();
        loadProgress = 100;
        this.setLoadProgress(loadProgress);
        transitioning = true;
        cameraSettled = false;
    }

    /**
     * Creates the opening stage's objects: items, monsters and the hero. A "jinzhan" type is
     * melee, and only ranged monsters read born. is_boss "boss" gives kind 8 (melee) or 9;
     * otherwise kind 6 or 7.
     */
    public final void loadCinemaObjects(ConfigReader config) {
        animationCache = new Hashtable();
        String[] objectKeys = config.getStringArray("obj");

        for (int k = 0; k < objectKeys.length; ++k) {
            loadProgress += 5;
            this.setLoadProgress(loadProgress);
            String key;
            if ((key = objectKeys[k]).equals("wupin")) {
                int count = config.getInt(key + ".number");

                for (int i = 0; i < count; ++i) {
                    String animFile;
                    if ((animFile = config.getString(key + "." + i + ".anim_data")).equals("null")) {
                        animFile = null;
                    }

                    Actor actor = new Actor(animFile, config.getString(key + "." + i + ".anim_img"), config.getInt(key + "." + i + ".x"), config.getInt(key + "." + i + ".y"), (byte) 5, null, null);
                    addUnit(actor);
                }
            }

            // Monsters are added directly here, so the hero must already be loaded for kind 6 and
            // 7 slot assignment in addUnit.
            if (key.equals("bing")) {
                int count = config.getInt(key + "." + "number");
                String prefix = key + ".";

                for (int i = 0; i < count; ++i) {
                    boolean melee = config.getString(prefix + i + ".type").equals("jinzhan");
                    String born = null;
                    if (!melee) {
                        born = config.getString(prefix + i + ".born");
                    }

                    String bossFlag = config.getString(prefix + i + ".is_boss");
                    int isBoss = 0;
                    if (bossFlag == null) {
                        isBoss = 0;
                    } else if (bossFlag.equals("boss")) {
                        isBoss = 1;
                    }

                    if (isBoss != 0) {
                        int type = melee ? 8 : 9;
                        bossUnit = new Monster(config.getInt(prefix + i + ".x"), config.getInt(prefix + i + ".y"), config.getString(prefix + i + ".anim_data"), config.getString(prefix + i + ".anim_img"), (byte) type, config.getIntArray(prefix + i + ".dmg_value"), config.getInt(prefix + i + ".daiji_time"), config.getIntArray(prefix + i + ".exp_value"), config.getInt(prefix + i + ".score_value"), born, config.getIntArray(prefix + i + ".hp"));
                        addUnit(bossUnit);
                    } else {
                        int type = melee ? 6 : 7;
                        addUnit(new Monster(config.getInt(prefix + i + ".x"), config.getInt(prefix + i + ".y"), config.getString(prefix + i + ".anim_data"), config.getString(prefix + i + ".anim_img"), (byte) type, config.getIntArray(prefix + i + ".dmg_value"), config.getInt(prefix + i + ".daiji_time"), config.getIntArray(prefix + i + ".exp_value"), config.getInt(prefix + i + ".score_value"), born, config.getIntArray(prefix + i + ".hp")));
                    }
                }
            }

            if (key.equals("hero")) {
                this.loadHeroConfig("hero.cfg");
                player.setPosition(config.getInt(key + ".x"), config.getInt(key + ".y"));
            }
        }

        loadProgress = 95;
        this.setLoadProgress(loadProgress);
    }

    // transitionType: 0 vertical shutters, 1 horizontal shutters, 2 checkerboard
    public final void drawTransition(Graphics g, int transitionType, boolean closing) {
        // Reveals the new scene over one frame per pixel: 20 vertical strips of 12 pixels (12
        // frames), 20 horizontal strips of 16 pixels (16 frames), or a 20 x 20 grid of 16-pixel
        // cells (16 frames). The black parts shrink by one pixel each frame when closing is false
        // and grow when it is true. When done, transitioning clears so play input starts.
        transitionStep++;
        switch (transitionType) {
            case 0: {
                int stripWidth = screenHeight / this.shutterSteps;
                for (int i = 0; i < this.shutterSteps; ++i) {
                    g.setColor(0);
                    if (closing) {
                        g.fillRect(stripWidth * i, 0, transitionStep, screenWidth);
                    } else {
                        g.fillRect(stripWidth * i, 0, stripWidth - transitionStep, screenWidth);
                    }
                }
                if (transitionStep >= stripWidth) {
                    transitioning = false;
                    transitionStep = 0;
                    return;
                }
                break;
            }
            case 1: {
                int stripHeight = screenWidth / this.shutterSteps;
                for (int i = 0; i < this.shutterSteps; ++i) {
                    g.setColor(0);
                    if (closing) {
                        g.fillRect(0, stripHeight * i, screenHeight, transitionStep);
                    } else {
                        g.fillRect(0, stripHeight * i, screenHeight, stripHeight - transitionStep);
                    }
                }
                if (transitionStep >= stripHeight) {
                    transitionStep = 0;
                    transitioning = false;
                    return;
                }
                break;
            }
            case 2: {
                int cellSize = Math.max(screenWidth, screenHeight) / this.shutterSteps;
                for (int i = 0; i < this.shutterSteps; ++i) {
                    for (int j = 0; j < this.shutterSteps; ++j) {
                        g.setColor(0);
                        if (closing) {
                            g.fillRect(i * cellSize, cellSize * j, transitionStep, transitionStep);
                        } else {
                            g.fillRect(i * cellSize, cellSize * j, cellSize - transitionStep, cellSize - transitionStep);
                        }
                    }
                }
                if (transitionStep >= cellSize) {
                    transitionStep = 0;
                    transitioning = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads a battle stage file. Wave counters are reset before the objects are read, monsters go
     * into waveUnits for updateWaves, and the battle cinema plays only while gameStarted is false.
     */
    private void loadStageFile(String fileName) {
        mapImageCache = new Hashtable();
        units = new Vector();
        System.out.println("  zhan chang cfg   " + fileName);
        ConfigReader config = new ConfigReader(fileName);
        waveIndex = 0;
        waveTimer = 0;
        aliveEnemyCount = 0;
        transitionStep = 0;
        loadMapConfig(config);
        this.loadWaveObjects(config);
        buildStageMap();
        cinemaPlaying = !gameStarted;
        comboCount = 0;
        transitioning = true;
        cameraSettled = false;
        loadProgress = 100;
        this.setLoadProgress(loadProgress);
        this.resetWaitState();
    }

    /**
     * Reads the exit and next file first, then items, waves and the hero. Any non-null is_boss
     * value here gives a boss kind (8 or 9). Actor templates and drop tables follow, and they need
     * the new animationCache created at the top.
     */
    private void loadWaveObjects(ConfigReader config) {
        animationCache = new Hashtable();
        String[] objectKeys = config.getStringArray("obj");
        nextStagePoint = config.getIntArray("nextstage_xy");
        nextStageFile = config.getString("next_zhanchang") + ".cfg";

        for (int k = 0; k < objectKeys.length; ++k) {
            loadProgress += 5;
            this.setLoadProgress(loadProgress);
            System.out.println("  boob jjj    " + k);
            String key;
            if ((key = objectKeys[k]).equals("wupin")) {
                this.setLoadProgress(loadProgress);
                int count = config.getInt(key + ".number");

                for (int i = 0; i < count; ++i) {
                    String animFile;
                    if ((animFile = config.getString(key + "." + i + ".anim_data")).equals("null")) {
                        animFile = null;
                    }

                    Actor actor = new Actor(animFile, config.getString(key + "." + i + ".anim_img"), config.getInt(key + "." + i + ".x"), config.getInt(key + "." + i + ".y"), (byte) 5, null, null);
                    addUnit(actor);
                }
            }

            if (key.equals("bing")) {
                this.setLoadProgress(loadProgress);
                waveCount = config.getInt(key + ".bo_shu");
                waveTopNum = config.getInt(key + ".bing_top_num");
                waveIntervalTime = config.getInt(key + ".pici_time");
                waveUnits = new Monster[waveCount][];

                // Each wave gets a fixed-size array from its own number key; monsters are created
                // now but not added to units.
                for (int wave = 0; wave < waveCount; ++wave) {
                    int count = config.getInt(key + "." + wave + ".number");
                    waveUnits[wave] = new Monster[count];
                    String prefix = key + "." + wave + ".";

                    for (int i = 0; i < count; ++i) {
                        this.setLoadProgress(loadProgress);
                        boolean melee = config.getString(prefix + i + ".type").equals("jinzhan");
                        String born = null;
                        if (!melee) {
                            born = config.getString(prefix + i + ".born");
                        }

                        String bossFlag = config.getString(prefix + i + ".is_boss");
                        int isBoss;
                        if (bossFlag == null) {
                            isBoss = 0;
                        } else {
                            isBoss = 1;
                            if (bossFlag.equals("boss")) {
                                isBoss = 1;
                            }
                        }

                        int type;
                        if (isBoss != 0) {
                            type = melee ? 8 : 9;
                        } else {
                            type = melee ? 6 : 7;
                        }
                        waveUnits[wave][i] = new Monster(config.getInt(prefix + i + ".x"), config.getInt(prefix + i + ".y"), config.getString(prefix + i + ".anim_data"), config.getString(prefix + i + ".anim_img"), (byte) type, config.getIntArray(prefix + i + ".dmg_value"), config.getInt(prefix + i + ".daiji_time"), config.getIntArray(prefix + i + ".exp_value"), config.getInt(prefix + i + ".score_value"), born, config.getIntArray(prefix + i + ".hp"));
                    }
                }
            }

            if (key.equals("hero")) {
                this.setLoadProgress(loadProgress);
                this.loadHeroConfig("hero.cfg");
                player.setPosition(config.getInt(key + ".x"), config.getInt(key + ".y"));
            }
        }

        this.loadMoneyAnims("hero.cfg");
        this.loadWeaponAnims("hero.cfg");
        this.loadDropTables("diaoluo.cfg");
        loadProgress = 95;
        this.setLoadProgress(loadProgress);
    }

    /**
     * Builds one string array per difficulty entry, jibie0 to jibie(n-1), from diaoluo.cfg.
     */
    public final void loadDropTables(String fileName) {
        ConfigReader config = new ConfigReader(fileName);
        int totalTypes = config.getInt("nandu_jibie");
        dropTables = new String[totalTypes][];

        for (int i = 0; i < totalTypes; ++i) {
            dropTables[i] = config.getStringArray("jibie" + i);
        }
    }

    /**
     * Returns null for a name no loader registered.
     */
    public static final Actor getActorTemplate(String name) {
        return (Actor) animationCache.get(name);
    }

    public final void putActorTemplate(Actor actor, String key) {
        animationCache.put(key, actor);
    }

    /**
     * A key that maps to a text string makes the cast fail; the exception is caught and null is
     * returned, just as for a missing key.
     */
    public static final Item getItemByName(String name) {
        Item item = null;

        try {
            item = (Item) propCache.get(name);
        } catch (Exception e) {
            System.out.println(" get props errow " + name);
        }

        return item;
    }

    public final void putProp(Item item, String name) {
        propCache.put(name, item);
    }

    /**
     * Reads alternating key and value lines into propCache; a trailing odd line is ignored, so 5
     * lines give 2 pairs.
     */
    private void loadPropsFile(String fileContent) {
        String[] lines = GameUtil.splitLines(fileContent);
        int pairCount = lines.length / 2;

        for (int i = 0; i < pairCount; ++i) {
            propCache.put(lines[i * 2], lines[2 * i + 1]);
        }
    }

    /**
     * Runs once, since later calls find propCache set. It builds Items from daoju.cfg under keys
     * such as "yj.0": yj items are kind 13 (kind 18 rewards when isfuhuo is present), kj 14, tk
     * 15, zx 16 and wj 17. The zhongwen strings are loaded last.
     */
    public final void loadProps() {
        if (propCache != null) {
            return;
        }

        this.serviceRepaints();
        propCache = new Hashtable();
        ConfigReader config = new ConfigReader("daoju.cfg");
        itemKindNames = config.getStringArray("obj");

        // This first pass only prints each kind's anim_data values.
        for (int i = 0; i < itemKindNames.length; ++i) {
            String objName = itemKindNames[i];
            int count = config.getInt(objName + ".number");
            System.out.print("anim_data=");

            for (int j = 0; j < count; ++j) {
                String objIndex = objName + "." + j;
                String animDataPath = config.getString(objIndex + ".anim_data");
                System.out.print(animDataPath + ",");
            }

            System.out.println("");
        }

        itemKindNames = config.getStringArray("obj");
        itemKindCount = itemKindNames.length;
        this.itemKindSizes = new int[itemKindCount];
        this.serviceRepaints();

        for (int kind = 0; kind < itemKindCount; ++kind) {
            this.serviceRepaints();
            String objName = itemKindNames[kind];
            int qty = config.getInt(objName + ".number");
            this.itemKindSizes[kind] = qty;

            for (int j = 0; j < qty; ++j) {
                String objIndex = objName + "." + j;
                String animData = config.getString(objIndex + ".anim_data");
                if (animData.equals("null")) {
                    animData = null;
                }

                int addBishaSudu = config.getInt(objIndex + ".add_bisha_sudu");
                // A configured value of -911 is replaced by 0.
                if (addBishaSudu == -911) {
                    addBishaSudu = 0;
                }

                if (objName.equals("yj")) {
                    Item item = new Item(config.getInt(objIndex + ".value"), animData, config.getString(objIndex + ".anim_img"), config.getInt(objIndex + ".price"), 0, 0, 0, 0, 0, config.getInt(objIndex + ".name_color"), config.getString(objIndex + ".name_ui"), config.getString(objIndex + ".jieshao"), 0, (byte) 13, objIndex, config.getString(objIndex + ".img"), addBishaSudu);
                    String reviveFlag = config.getString(objIndex + ".isfuhuo");
                    int rewardKind;
                    if (reviveFlag == null) {
                        rewardKind = 13;
                    } else {
                        rewardKind = 18;
                    }
                    item.setRewards(config.getInt(objIndex + ".add_hp_cur"), config.getInt(objIndex + ".add_bisha_cur"), config.getInt(objIndex + ".add_tili_cur"), (byte) rewardKind);
                    this.putProp(item, objIndex);
                }

                if (objName.equals("kj")) {
                    this.putProp(new Item(config.getInt(objIndex + ".value"), animData, config.getString(objIndex + ".anim_img"), config.getInt(objIndex + ".price"), config.getInt(objIndex + ".level"), config.getInt(objIndex + ".add_bisha_num"), config.getInt(objIndex + ".add_tili_sudu"), config.getInt(objIndex + ".add_tili_max"), config.getInt(objIndex + ".add_hp_max"), config.getInt(objIndex + ".name_color"), config.getString(objIndex + ".name_ui"), config.getString(objIndex + ".jieshao"), 0, (byte) 14, objIndex, config.getString(objIndex + ".img"), addBishaSudu), objIndex);
                }

                if (objName.equals("tk")) {
                    this.putProp(new Item(config.getInt(objIndex + ".value"), animData, config.getString(objIndex + ".anim_img"), config.getInt(objIndex + ".price"), config.getInt(objIndex + ".level"), config.getInt(objIndex + ".add_bisha_num"), config.getInt(objIndex + ".add_tili_sudu"), config.getInt(objIndex + ".add_tili_max"), config.getInt(objIndex + ".add_hp_max"), config.getInt(objIndex + ".name_color"), config.getString(objIndex + ".name_ui"), config.getString(objIndex + ".jieshao"), 0, (byte) 15, objIndex, config.getString(objIndex + ".img"), addBishaSudu), objIndex);
                }

                if (objName.equals("zx")) {
                    this.putProp(new Item(config.getInt(objIndex + ".value"), animData, config.getString(objIndex + ".anim_img"), config.getInt(objIndex + ".price"), config.getInt(objIndex + ".level"), config.getInt(objIndex + ".add_bisha_num"), config.getInt(objIndex + ".add_tili_sudu"), config.getInt(objIndex + ".add_tili_max"), config.getInt(objIndex + ".add_hp_max"), config.getInt(objIndex + ".name_color"), config.getString(objIndex + ".name_ui"), config.getString(objIndex + ".jieshao"), 0, (byte) 16, objIndex, config.getString(objIndex + ".img"), addBishaSudu), objIndex);
                }

                if (objName.equals("wj")) {
                    this.putProp(new Item(config.getInt(objIndex + ".value"), animData, config.getString(objIndex + ".anim_img"), config.getInt(objIndex + ".price"), config.getInt(objIndex + ".level"), config.getInt(objIndex + ".add_bisha_num"), config.getInt(objIndex + ".add_tili_sudu"), config.getInt(objIndex + ".add_tili_max"), config.getInt(objIndex + ".add_hp_max"), config.getInt(objIndex + ".name_color"), config.getString(objIndex + ".name_ui"), config.getString(objIndex + ".jieshao"), 0, (byte) 17, objIndex, config.getString(objIndex + ".img"), addBishaSudu), objIndex);
                }
            }
        }

        System.out.println("gogogo");
        this.loadPropsFile(config.getString("zhongwen"));
    }

    /**
     * Caches rendered glyphs by character, colour and glyph height. A glyph that cannot be
     * rendered returns null and is not cached. Replacing frameCache at scene changes drops all
     * glyphs.
     */
    public static final Image getCharImage(char c, int argb, TextRenderer textRenderer) {
        Image glyph;
        if ((glyph = (Image) frameCache.get(c + "" + argb + "" + textRenderer.fontData.glyphHeight)) == null) {
            if ((glyph = textRenderer.getGlyphImage(c, argb)) == null) {
                return null;
            }

            frameCache.put(c + "" + argb + "" + textRenderer.fontData.glyphHeight, glyph);
        }

        return glyph;
    }

    /**
     * Loading screen painted while the game thread loads. The bar is loadProgress * 147 / 100
     * pixels wide, so 35 percent gives 51. At 100 it switches to loadNextScene, resets the
     * progress for the next load, clears the target enemy, starts the scene's track and pre-loads
     * the hero image.
     */
    public final void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenHeight, screenWidth);
        g.setColor(16711680);
        g.fillRect(46, 120, loadProgress * 147 / 100, 54);
        g.drawImage(getImage("loading_title.png", uiImageCache), 46, 120, 20);
        if (loadProgress >= 100) {
            setScene(loadNextScene);
            targetUnit = null;
            System.out.println("  zheli  " + loadNextScene);
            loadProgress = 0;
            uiImageCache = new Hashtable();
            if (soundOn) {
                if (sceneType == 2) {
                    this.soundPlayer.play(2, true);
                }
                if (sceneType == 1 || sceneType == 0) {
                    this.soundPlayer.play(1, true);
                }
            }
            System.gc();
            getImage(player.sprite.name, effectCache);
        }
    }

    /**
     * Fire or the left soft key closes the store and destroys the MIDlet; the right soft key
     * returns to the main menu.
     */
    public final void drawExitConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenHeight, screenWidth);
        String[] msgs = this.getStrings("exit_r_u.d", uiImageCache);
        largeText.drawText(g, msgs[0], halfHeight, 140, 3, -1);

        int rightX = screenHeight - 14;
        largeText.drawText(g, msgs[1], 14, 310, 3, -1);
        largeText.drawText(g, msgs[2], rightX, 310, 3, -1);
        if (this.consumeKey(8) || this.consumeKey(-6)) {
            this.exitApp();
        }

        if (this.consumeKey(-7)) {
            setScene((byte) 1);
            uiImageCache = new Hashtable();
        }
    }

    /**
     * Confirming writes "-1" stats (the marker hasSavedPlayer checks) and empties the bag and
     * equipment records; both answers return to the settings screen.
     */
    public final void drawEraseSaveConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenHeight, screenWidth);
        String[] msgs = this.getStrings("cun_r_u.d", uiImageCache);
        largeText.drawText(g, msgs[0], halfHeight, 140, 3, -1);

        int rightX = screenHeight - 14;
        largeText.drawText(g, msgs[1], 14, 310, 3, -1);
        largeText.drawText(g, msgs[2], rightX, 310, 3, -1);
        if (this.consumeKey(8) || this.consumeKey(-6)) {
            recordStore.saveRecord("-1,-1,-1,-1,-1,-1,-1,-1,", 1);
            recordStore.saveRecord("", 3);
            recordStore.saveRecord("", 2);
            setScene((byte) 3);
            uiImageCache = new Hashtable();
        }

        if (this.consumeKey(-7)) {
            setScene((byte) 3);
            uiImageCache = new Hashtable();
        }
    }
}
