/*
 * Runs a whole tank game on one full-screen 176×220 canvas, driven by its own thread. `run` calls
 * `updateScreen` and then paints at least every 50 ms, and `keyPressed` sends each key to the
 * handler of the current screen. `screen` picks the splash, title, animated menu, dialog menu or
 * in-game state. Inside the in-game state, `subState` picks the level screen, pause, loading,
 * play, briefing, dialog pages, result, summary and two scrolling message screens. Game objects,
 * the frame counter and the shake value are public statics so other classes can read them.
 * Progress goes to the `tankdata` record store, and two more stores keep one-shot flags.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class TankGameCanvas extends Canvas implements Runnable, Actor,
		Callback {

	/**
	 * Frame-loop flag; cleared only when the dialog menu asks to quit, just before
	 * `Midlet.shutdown`.
	 */
	private boolean running = true;

	private Thread gameThread;

	/**
	 * Key code of the key held down now, or 0 after release; `updateMission` reads it every frame,
	 * so a held key keeps acting.
	 */
	public static int lastKey = 0;

	/**
	 * True while `keyPressed` runs, so the frame loop skips its update and paint instead of
	 * working on state the key handler is changing.
	 */
	private boolean handlingKey = false;

	/**
	 * Top-level screen: 0 splash, 1 title intro, 2 animated menu, 3 dialog menu, 4 in-game states
	 * picked by `subState`.
	 */
	private int screen;

	/**
	 * In-game state, used only while `screen` is 4: 0 level screen, 1 pause, 2 loading, 3 play, 4
	 * briefing, 5 dialog pages, 6 result, 7 summary, 8 and 9 scrolling message screens.
	 */
	private int subState;

	/**
	 * Shared frame counter, reset to 0 on most state entries. It drives blinking, the intro fade,
	 * the type-4 mission clock (3000 ticks) and the summary count-up.
	 */
	public static int tick;

	/**
	 * Mission index from the level screen. It indexes every per-level `GameData` table and picks
	 * the rating cell `[level / 4][level % 4]`.
	 */
	private int level = 0;

	/**
	 * Number of enemy updates that returned 1 during this mission; compared with
	 * `GameData.enemyTotals`.
	 */
	private int killCount = 0;

	/**
	 * Number of `Tower` updates that returned 1 during this mission; compared with the length of
	 * the level's target list.
	 */
	private int destroyedTargets = 0;

	private boolean missionSuccess = true;

	/**
	 * Toggled by key 0 during play; slides the remaining-enemy banner in or out, and the radar
	 * shows only while the banner is fully in.
	 */
	public static boolean showHud = true;

	/**
	 * Camera shake size in pixels, set through `vibrate2`; `updateShake` clears it once the shake
	 * has run for more than three frames per pixel.
	 */
	public static int shakeAmount = 0;

	private Image logoImage;

	private Image background1;

	private Image background2;

	private Image background3;

	public static Hero player;

	/**
	 * Leading player stats as stored in record 1 of `tankdata`; index 2 is written as an int and
	 * all others as single bytes.
	 */
	public static int[] heroData;

	/**
	 * Three rows of six values, one row per tank, stored one byte each; row 1 and row 2 are
	 * unlocked by finishing levels 5 and 13.
	 */
	public static short[][] tankData;

	public static byte textVariant = 1;

	/**
	 * 1-based difficulty; it raises the live-enemy cap to 4 + 2 × difficulty and picks row
	 * difficulty − 1 of `GameData.rewards`.
	 */
	public static byte difficulty = 1;

	/**
	 * Only the value 1 makes `vibrate2` vibrate the device; the screen shake happens either way.
	 */
	public static byte vibrateOn = 1;

	/**
	 * One image slot per tile in the map resource; filled by `loadMapTiles` and kept across
	 * missions until `releaseMissionAssets` nulls it.
	 */
	public static Image[] mapTiles;

	/**
	 * `Monster` objects of the current mission; spawned enemies stay in the vector, so its size
	 * counts every spawn, killed or not.
	 */
	public static Vector enemies = null;

	/**
	 * `Tower` objects of the mission; a level's target id minus 10 is its index here.
	 */
	public static Vector allies = null;

	/**
	 * `Projectile` objects in flight; `updateMission` removes each one whose update returns 1.
	 */
	public static Vector projectiles = null;

	private GameMap mapView;

	private Image uiImage;

	private Image portraitImage;

	/**
	 * Shared `TankScreen` created once by `startGame`; its `handleKeyByState` results drive the
	 * menu and level-screen transitions.
	 */
	public static TankScreen dialog;

	/**
	 * On the title, the phase 0–2 of the intro; on the menu, the frame 0–5 of the animated strip
	 * in `background3`.
	 */
	public int introFrame = 0;

	/**
	 * Six intro captions, two per phase: index `introFrame * 2` rises from below and index
	 * `introFrame * 2 + 1` is the second caption.
	 */
	public String[] titles;

	public int titleX = 0;

	public int titleY = 0;

	public int subtitleX = 0;

	public int subtitleY = 0;

	/**
	 * Frame counter of the pause menu; its parity blinks the selection brackets and the input
	 * cursor.
	 */
	public int blinkTick = 0;

	public String[] menuItems;

	/**
	 * True while the pause menu shows the paged control guide instead of its item list.
	 */
	public boolean guideOpen = false;

	public int menuIndex = 0;

	public String[] cheatCodes;

	/**
	 * Index of the last matched cheat code, or -1; while it is set, the next key only closes its
	 * message box.
	 */
	public int activatedCode = -1;

	public String[] messages;

	/**
	 * `cheatCodes` turned into key-code digit strings by `encodeCode`; built on the first pause
	 * and kept after that.
	 */
	public String[] cheatKeyCodes;

	/**
	 * Cheat input as the decimal key codes of the keys typed, joined together; "#" adds "35".
	 */
	public String inputCode = "";

	/**
	 * Load steps done; `paintLoading` shows `loadProgress * 100 / GameData.loadSteps.length`
	 * percent.
	 */
	public int loadProgress;

	/**
	 * Which of four diagonal offsets the shake uses this frame, cycling 0–3.
	 */
	public int shakeStep = 0;

	public int shakeTimer = 0;

	/**
	 * 0 until the player reaches the first objective area, then 1; it also selects which objective
	 * string is read.
	 */
	public int objectiveStep = 0;

	/**
	 * Objectives per level, 20 entries. Only the first eight characters of a string are read here:
	 * four two-digit tile numbers giving left, top, right and bottom.
	 */
	public String[][] missionObjectives = { new String[0],
			{ "03011209&T0000#D02", "28373539&T0001#G01" }, new String[0],
			new String[0], new String[0], { "13002004&T0000#D02" },
			new String[0], new String[0], new String[0], new String[0],
			new String[0], new String[0], new String[0],
			{ "03031008&&T0000#D02" }, new String[0], new String[0],
			new String[0], new String[0], new String[0], new String[0] };

	/**
	 * Y of the remaining-enemy banner. It moves in 2 px steps between -20 (hidden) and 0 (shown),
	 * so a full slide takes 10 frames.
	 */
	private int bannerY = -20;

	/**
	 * Size step 1–8 of the pulsing square around a target marked for attention on the radar.
	 */
	public int markerPulse = 1;

	/**
	 * Size step 1–8 of the pulsing circle at the centre of the current objective area on the
	 * radar.
	 */
	public int targetPulse = 1;

	/**
	 * Briefing page: 0 scrolls the intro text, 1 shows the mission description, and going past 1
	 * leaves the briefing.
	 */
	public int briefingPage;

	public String[] briefingText;

	public int textMargin = 10;

	/**
	 * Y of scrolling text; the pause menu reuses it as the position of the code-entry box.
	 */
	public int scrollY;

	/**
	 * Mode given to `enterMessageList`; `exitMessageList` uses it to choose where to go after the
	 * last page.
	 */
	public int menuAction = 0;

	/**
	 * Current page in `lines`, for both the dialog pages and the control guide.
	 */
	public int selectionIndex;

	/**
	 * Pages of text filled by `wrapTextToLines`; set to null again when the dialog or guide
	 * closes.
	 */
	public Vector lines;

	/**
	 * Portrait frame 0–2 in the 33 px wide strip of `portraitImage`; it keeps the last speaker
	 * when a page has no known prefix.
	 */
	public int speakerIndex = 0;

	/**
	 * On level 19's summary: false while the result table shows, true once the ending and code
	 * list scroll.
	 */
	public boolean showingSecret = false;

	/**
	 * Set to `smallFont` on every paint; `drawWrappedText` and `wrapTextToLines` measure text with
	 * it.
	 */
	public Font font;

	/**
	 * Ten weather particles of seven ints each; slots 0–3 are x, y and per-frame dx and dy, and
	 * the other slots differ between the two effects.
	 */
	public int[][] particles;

	public Image[] particleImages;

	/**
	 * True while the weather effect picked by cheat code 3 is on; checked each frame by
	 * `paintHitFlash`.
	 */
	public boolean particlesActive = false;

	public static SmsSender recordSaver = null;

	/**
	 * Strings read by `loadStringResource`; replaced by an array sized from the resource's own
	 * count.
	 */
	public String[] dataStrings = new String[10];

	public static String gameTitle;

	public static String[] missionTitles = new String[5];

	public static String helpText;

	public static String[] missionTexts = new String[5];

	/**
	 * Labels drawn at the bottom-left and bottom-right corners of the message screens.
	 */
	public static String[] softKeyLabels = new String[] { "确定", "取消" };

	/**
	 * Which entry of `missionTexts` the scrolling message screens show: 0 from
	 * `enterTutorialMessage`, 2 from `updateCountdown`.
	 */
	public static byte missionIndex;

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * First wrapped line drawn; kept equal to `scrollPixel / lineHeight` by the scroll keys.
	 */
	public static int scrollLine;

	/**
	 * Scroll offset in pixels, changed 10 px per key; its remainder modulo `lineHeight` shifts the
	 * lines for smooth scrolling.
	 */
	public static int scrollPixel;

	/**
	 * Integer character offsets into the current mission text; each neighbouring pair bounds one
	 * displayed line.
	 */
	public static Vector wrappedLines;

	public static byte lineHeight = 20;

	/**
	 * Play frames counted up to 310; reaching exactly 300 opens message screen 8 while
	 * `messageSeen` is 0.
	 */
	public int waitTicks = 0;

	/**
	 * 1 when the store checked by `loadSaveState` holds a record; with 0, finishing level 1 opens
	 * the message screen 9.
	 */
	private static byte saveExists = 0;

	/**
	 * 1 once the message opened by `updateCountdown` has been accepted; stored so it is not
	 * offered again.
	 */
	private static byte messageSeen = 0;

	public TankGameCanvas(Midlet midlet) {
		// Text and both stored flags are loaded before the first frame; the splash and the later
		// countdown read them.
		this.loadStringTable();
		this.loadMessageState();
		this.loadSaveState();
		recordSaver = new SmsSender(this);
		this.setFullScreenMode(true);
		this.initSplash();
		Display.getDisplay(midlet).setCurrent(this);
		// The thread starts last, after the splash state is set and the canvas is current, so the
		// first update already finds a loaded logo.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Clears the whole screen to black and sets the small font each frame, then hands painting to
	 * the current screen.
	 */
	public void paint(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setFont(smallFont);
		this.font = smallFont;
		switch (this.screen) {
		case 0:
			this.paintSplash(graphics);
			break;
		case 1:
			this.paintTitle(graphics);
			break;
		case 2:
			this.paintMenu(graphics);
			break;
		case 3:
			this.paintDialog(graphics);
			break;
		case 4:
			this.paintState(graphics);
			break;
		}
	}

	public void updateScreen() {
		switch (this.screen) {
		case 0:
			this.updateSplash();
			break;
		case 1:
			this.updateTitle();
			break;
		case 2:
			this.updateMenu();
			break;
		case 3:
			this.updateDialog();
			break;
		case 4:
			this.updateState();
			break;
		}
	}

	public void run() {
		while (this.running) {
			long frameStart = System.currentTimeMillis();
			// While a key is being handled, the frame neither updates nor paints, but it still
			// waits out the rest of its 50 ms.
			if (!this.handlingKey) {
				this.updateScreen();
				this.repaint();
				this.serviceRepaints();
			}
			long frameEnd = System.currentTimeMillis();
			// keeps a frame at least 50 ms long
			if (frameEnd - frameStart < 50L)
				try {
					// Short frames also yield and request garbage collection before sleeping the
					// remainder, so a 20 ms frame sleeps 30 ms.
					Thread.yield();
					System.gc();
					Thread.sleep(50L - (frameEnd - frameStart));
				} catch (InterruptedException interruptedexception) {
				}
		}
	}

	/**
	 * Screen 0 has no key handler, so during the splash a key only sets `lastKey`.
	 */
	public void keyPressed(int key) {
		this.handlingKey = true;
		lastKey = key;
		switch (this.screen) {
		case 1:
			this.handleTitleKey(lastKey);
			break;
		case 2:
			this.handleMenuKey(lastKey);
			break;
		case 3:
			this.handleDialogKey(lastKey);
			break;
		case 4:
			this.handleStateKey(lastKey);
			break;
		}
		this.handlingKey = false;
	}

	public void keyReleased(int i) {
		// Clearing the code here stops held-key actions such as movement in `updateMission` on the
		// next frame.
		lastKey = 0;
	}

	public void initSplash() {
		tick = 0;
		this.loadProgress = 0;
		this.logoImage = GameData.loadImage("/res/miglogo");
		this.screen = 0;
	}

	public void releaseLogo() {
		this.logoImage = null;
		System.gc();
	}

	public void updateSplash() {
		tick++;
		// The splash lasts 21 frames, at least about one second at the 50 ms frame floor, and then
		// frees the logo.
		if (tick > 20) {
			this.releaseLogo();
			this.enterTitle();
		}
	}

	public void paintSplash(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, 176, 220);
		graphics.drawImage(this.logoImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void enterTitle() {
		tick = 0;
		this.introFrame = 0;
		this.titleX = 10;
		this.titleY = 160;
		this.subtitleX = 108;
		this.subtitleY = 160;
		this.background1 = GameData.loadImage("/res/1");
		this.background2 = GameData.loadImage("/res/2");
		this.background3 = GameData.loadImage("/res/3");
		this.titles = new String[] { "鲜血", "硝烟", "钢铁", "考验", "血与火",
				"生与死" };
		this.screen = 1;
	}

	public void releaseTitleImages() {
		this.titles = null;
		this.background1 = null;
		this.background2 = null;
		this.background3 = null;
		System.gc();
	}

	/**
	 * Three caption phases: both captions rise from y 160 for about 100 frames, fall back for
	 * about 100, then move apart for about 60 before the menu.
	 */
	public void updateTitle() {
		tick++;
		switch (this.introFrame) {
		case 0:
			this.titleY--;
			this.subtitleY--;
			// Each phase ends on the subtitle's position and fixes both coordinates to the next
			// phase's starting values, then restarts `tick` for the fade.
			if (this.subtitleY < 60) {
				this.titleX = 10;
				this.titleY = 60;
				this.subtitleX = 108;
				this.subtitleY = 60;
				this.introFrame++;
				tick = 0;
			}
			break;
		case 1:
			this.titleY++;
			this.subtitleY++;
			if (this.subtitleY > 160) {
				this.titleX = 10;
				this.titleY = 160;
				this.subtitleX = 108;
				this.subtitleY = 60;
				this.introFrame++;
				tick = 0;
			}
			break;
		case 2:
			this.titleY--;
			this.subtitleY++;
			// Phase 2 ends once the subtitle passes y 120, about 61 frames after starting at 60.
			if (this.subtitleY > 120) {
				this.releaseTitleImages();
				this.showMainMenu();
			}
			break;
		}
	}

	public void paintTitle(Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setFont(Actor.largeFont);
		graphics.setColor(16777215);
		switch (this.introFrame) {
		case 0:
			// Each phase has its own full-screen background, loaded by `enterTitle` and freed by
			// `releaseTitleImages`.
			graphics.drawImage(this.background1, 0, 0, 0);
			break;
		case 1:
			graphics.drawImage(this.background2, 0, 0, 0);
			break;
		case 2:
			graphics.drawImage(this.background3, 0, 0, 0);
			break;
		}
		// Alpha starts at 16 and grows by 2.5 per tick, so tick 61 gives 16 + 152 = 168
		// (0xA8000000). From tick 96 on it stays at 255.
		if (tick > 60 || this.introFrame == 2 && tick > 25) {
			// fade-out overlay, its alpha grows with the tick
			GameData.fillAlphaRect(0, 0, 176, 220, graphics,
					Math.min(((0x10000000 & ~0xffffff) >>> 24) + tick * 5 / 2, 0xff) << 24);
		}
		// The first caption is drawn only below y 100 and the second only above y 120, so each one
		// vanishes partway through its move.
		if (this.titleY > 100)
			GameData.drawOutlinedText(graphics, this.titles[this.introFrame * 2], this.titleX,
					this.titleY, 16777215, 16777215);
		if (this.subtitleY < 120)
			GameData.drawOutlinedText(graphics, this.titles[this.introFrame * 2 + 1],
					this.subtitleX, this.subtitleY, 16777215, 16777215);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		graphics.drawString("按左软键继续", 40, 180, 0);
	}

	public void handleTitleKey(int key) {
		// Only key -6 skips the rest of the intro; other keys are ignored here.
		if (key == -6) {
			this.releaseTitleImages();
			this.showMainMenu();
		}
	}

	public void showMainMenu() {
		tick = 0;
		this.background1 = GameData.loadImage("/res/menu1");
		this.background2 = GameData.loadImage("/res/menu2");
		this.background3 = GameData.loadImage("/res/menu3");
		this.introFrame = 0;
		this.screen = 2;
	}

	public void releaseMenuImages() {
		this.background1 = null;
		this.background2 = null;
		this.background3 = null;
		System.gc();
	}

	public void updateMenu() {
		tick++;
	}

	/**
	 * Three layers: `background1` from y 89, `background2` over the whole screen, then one frame
	 * of the strip in `background3`.
	 */
	public void paintMenu(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		graphics.drawImage(this.background1, 0, 89, 0);
		graphics.setClip(0, 0, 176, 220);
		graphics.drawImage(this.background2, 0, 0, 0);
		// A 28×74 clip at x 10 shows one 29 px frame of the strip; the image is moved left 29 px
		// per frame index.
		graphics.setClip(10, 54, 28, 74);
		graphics.drawImage(this.background3, 10 - this.introFrame * 29, 75, 0);
		// The strip frame advances inside paint every fourth tick and wraps after frame 5, giving
		// a six-frame loop.
		if (tick % 4 == 0) {
			this.introFrame++;
			if (this.introFrame == 6)
				this.introFrame = 0;
		}
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(16777215);
		graphics.drawString("按左软键继续", 40, 180, 0);
	}

	public void handleMenuKey(int key) {
		// Key -6 frees the menu images and starts the dialog menu.
		if (key == -6) {
			this.releaseMenuImages();
			this.startGame();
		}
	}

	public void startGame() {
		tick = 0;
		if (dialog == null)
			dialog = new TankScreen();
		// Puts the shared dialog into UI state 100, whose key results `handleDialogKey` reads.
		dialog.setUiState((byte) 100, 0);
		this.screen = 3;
	}

	public void onActionDone() {
	}

	public void updateDialog() {
	}

	public void paintDialog(Graphics graphics) {
		if (this.running)
			dialog.paint(graphics);
	}

	public void handleDialogKey(int key) {
		// Number keys 2, 4, 6, 8 and 5 are turned into the direction and select codes the dialog
		// expects; a result of 0 means the key is passed as is.
		if (this.handleKeyMap(key) != 0)
			key = this.handleKeyMap(key);
		int result = dialog.handleKeyByState(key);
		// Result 1 starts from default data and 2 loads the saved record; both then build the
		// player and open the level screen.
		if (result == 1) {
			this.initMissionData();
			this.initPlayer();
			this.onActionDone();
			this.startBriefing();
		} else if (result == 2) {
			this.loadGameData();
			this.initPlayer();
			this.onActionDone();
			this.startBriefing();
		} else if (result == -3) {
			this.running = false;
			this.onActionDone();
			Midlet.shutdown();
		}
	}

	public void startBriefing() {
		tick = 0;
		this.beginMission(false);
		this.screen = 4;
	}

	public void onSelectionReset() {
	}

	public void updateState() {
		switch (this.subState) {
		case 0:
			this.updateLevelScreen();
			break;
		case 1:
			this.updatePauseMenu();
			break;
		case 2:
			this.loadMission();
			break;
		case 3:
			// During play the countdown runs first, so it can switch `subState` to 8 before the
			// mission update of the same frame.
			this.updateCountdown();
			this.updateMission(lastKey);
			break;
		case 4:
			this.updateMissionInfo();
			break;
		case 5:
			this.onMessageEnter();
			break;
		case 6:
			this.onResultIdle();
			break;
		case 7:
			this.updateSecret();
			break;
		default:
			break;
		}
	}

	public void paintState(Graphics graphics) {
		switch (this.subState) {
		case 0:
			this.paintLevelScreen(graphics);
			break;
		case 1:
			this.paintPauseMenu(graphics);
			break;
		case 2:
			this.paintLoading(graphics);
			break;
		case 3:
			this.paintGame(graphics);
			break;
		case 4:
			this.paintMissionInfo(graphics);
			break;
		case 5:
			this.paintMessageList(graphics);
			break;
		case 6:
			this.paintResult(graphics);
			break;
		case 7:
			this.paintSummary(graphics);
			break;
		case 8:
			this.paintMessage(graphics);
			break;
		case 9:
			this.paintMessage(graphics);
			break;
		default:
			break;
		}
	}

	public void handleStateKey(int key) {
		switch (this.subState) {
		case 0:
			this.handleLevelScreenKey(key);
			break;
		case 1:
			this.handlePauseMenuKey(key);
			break;
		case 2:
			this.handleNoopKey(key);
			break;
		case 3:
			this.handleHudKey(key);
			break;
		case 4:
			this.handleMissionInfoKey(key);
			break;
		case 5:
			this.handleMessageListKey(key);
			break;
		case 6:
			this.handleResultKey(key);
			break;
		case 7:
			this.handleSecretKey(key);
			break;
		case 8:
			this.handleMessageDetailKey(key);
			break;
		case 9:
			this.handleMessageKey(key);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the player from its stored stats and shows the level screen. The flag selects UI
	 * state 101 with 1 after a finished or abandoned mission, and with 0 otherwise.
	 */
	public void beginMission(boolean bool) {
		player.init();
		// The dialog gets a one-element array holding the current player.
		dialog.setTanks(new Hero[] { player });
		if (bool)
			dialog.setUiState((byte) 101, 1);
		else
			dialog.setUiState((byte) 101, 0);
		tick = 0;
		this.subState = 0;
	}

	public void resetSelection() {
		this.onSelectionReset();
	}

	public void updateLevelScreen() {
	}

	public void paintLevelScreen(Graphics graphics) {
		dialog.paint(graphics);
	}

	public void handleLevelScreenKey(int key) {
		if (this.handleKeyMap(key) != 0)
			key = this.handleKeyMap(key);
		int result = dialog.handleKeyByState(key);
		// A non-negative result is the chosen level index; -2 goes back to the dialog menu.
		if (result >= 0) {
			this.level = result;
			this.resetSelection();
			this.enterLoadScreen();
		} else if (result == -2) {
			this.resetSelection();
			this.startGame();
		}
	}

	/**
	 * Sets up the pause menu and clears any partial cheat input; the item, code and message arrays
	 * are rebuilt on every pause.
	 */
	public void enterPauseMenu() {
		this.blinkTick = 0;
		this.menuItems = new String[] { "继续游戏", "返回菜单", "操作指南" };
		this.cheatCodes = new String[] { "#943649264#", "#934934#",
				"#589264#", "#5493#" };
		this.messages = (new String[] { "程序张三，王五：我们让你变的富有！虽然我们很穷！",
				"策划赵六：感谢我让你无敌吧！", "美术孙七：爱上我让你过关",
				"美术周八：用我的力量让世界改变吧！" });
		this.activatedCode = -1;
		this.inputCode = "";
		// The encoded codes depend only on `cheatCodes`, so they are built once and kept across
		// pauses.
		if (this.cheatKeyCodes == null) {
			this.cheatKeyCodes = new String[this.cheatCodes.length];
			for (int i = 0; i < this.cheatCodes.length; i++)
				this.cheatKeyCodes[i] = this.encodeCode(this.cheatCodes[i]);
		}
		this.guideOpen = false;
		this.menuIndex = 0;
		// At 210 the code box is hidden; it slides up only while input is being typed.
		this.scrollY = 210;
		this.subState = 1;
	}

	public void updatePauseMenu() {
		this.blinkTick++;
	}

	/**
	 * Paints the frozen map under a dark translucent layer, then either the item list with the
	 * code box or a page of the control guide.
	 */
	public void paintPauseMenu(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		this.mapView.paint(graphics, GameMap.playerX, GameMap.playerY, mapTiles,
				this.level);
		GameData.fillAlphaRect(0, 0, 176, 220, graphics, -1442840576);
		if (!this.guideOpen) {
			GameData.drawOutlinedText(graphics, "游戏暂停", 58, 70, 16776960, 0);
			graphics.setColor(16777215);
			// Item i is drawn at y 110 + 20 × (i − 1), so the three items land at 90, 110 and 130.
			for (int i = 0; i < this.menuItems.length; i++) {
				if (i == this.menuIndex) {
					// The selected item alternates between tight and spaced brackets each frame to
					// look animated.
					if (this.blinkTick % 2 == 0)
						graphics.drawString("<" + this.menuItems[i] + ">", 88,
								110 + 20 * (i - 1), Graphics.TOP | Graphics.HCENTER);
					else
						graphics.drawString("< " + this.menuItems[i] + " >", 88,
								110 + 20 * (i - 1), Graphics.TOP | Graphics.HCENTER);
				} else
					graphics.drawString(this.menuItems[i], 88, 110 + 20
							* (i - 1), Graphics.TOP | Graphics.HCENTER);
			}
			// While input is pending, the box slides up 5 px per frame to y 160; once input is
			// cleared it slides back down to 210.
			if (this.inputCode != "") {
				if (this.scrollY > 160)
					this.scrollY -= 5;
			} else if (this.scrollY < 210)
				this.scrollY += 5;
			if (this.scrollY < 210) {
				int offsetX = 10;
				int boxW = 12;
				int boxH = 12;
				int gap = 3;
				// Ten digit cells 12 px wide with 3 px gaps start at x 13. A digit is drawn in
				// style 1 once the decoded input contains it, otherwise in style 0.
				for (int i = 0; i < 10; i++) {
					graphics.setColor(690689);
					graphics.drawRect(offsetX + 3 + i * boxW + i * gap,
							this.scrollY, boxW, boxH);
					if (this.decodeCode(this.inputCode).indexOf("" + i, 0) == -1)
						dialog.drawNumber(graphics, "" + i, new int[] { 0,
								offsetX + 3 + i * boxW + i * gap + 2,
								this.scrollY + 2, 8, 8 }, 0);
					else
						dialog.drawNumber(graphics, "" + i, new int[] { 0,
								offsetX + 3 + i * boxW + i * gap + 2,
								this.scrollY + 2, 8, 8 }, 1);
				}
				// The text field sits 25 px above the cells and shows the masked input, with a
				// blinking "_" cursor on odd frames.
				graphics.drawRect(offsetX, this.scrollY - 25, 156, 23);
				if (this.blinkTick % 2 == 0)
					graphics.drawString(this.maskCode(this.inputCode),
							offsetX + 5, this.scrollY - 18, 0);
				else
					graphics.drawString(this.maskCode(this.inputCode) + "_", offsetX + 5, this.scrollY - 18, 0);
			}
			// After a code matches, its message is shown in a framed translucent box until the
			// next key.
			if (this.activatedCode != -1) {
				graphics.setColor(527881);
				graphics.setClip(0, 0, 176, 220);
				GameData.fillAlphaRect(0, 130, 176, 50, graphics, -1442312695);
				graphics.setColor(12239023);
				graphics.drawRect(2, 132, 170, 44);
				graphics.setColor(2041889);
				graphics.drawRect(4, 134, 166, 40);
				this.drawWrappedText(graphics, this.messages[this.activatedCode],
						new int[] { 0, 5, 132, 164, 44 }, 16777215);
			}
		} else {
			// Guide mode shows the current page and a "page/total" counter in the top-right
			// corner.
			String string = (String) this.lines.elementAt(this.selectionIndex);
			graphics.setColor(16777215);
			graphics.drawString("" + (this.selectionIndex + 1) + "/" + this.lines.size(), 156, 15, 0);
			this
					.drawWrappedText(graphics, string, new int[] { 0, 10, 30,
							146, 160 }, 16777215);
		}
		this.paintHud(graphics);
	}

	public void handlePauseMenuKey(int key) {
		if (!this.guideOpen) {
			// With no cheat message open, keys work the menu; otherwise the key only closes the
			// message, and closing code 2's message finishes the mission as a success.
			if (this.activatedCode == -1)
				switch (key) {
				case -7:
					this.subState = 3;
					break;
				case -6:
				case -5:
					switch (this.menuIndex) {
					// Item 0 resumes play.
					case 0:
						this.subState = 3;
						break;
					// Item 1 abandons the mission: it is scored as a failure, mission assets are
					// freed and the level screen returns.
					case 1:
						this.missionSuccess = false;
						this.finishMission();
						this.releaseMissionAssets();
						this.beginMission(false);
						break;
					// Item 2 splits the control guide into pages sized for a 146×160 area and
					// opens it at page 0.
					case 2:
						this.lines = new Vector();
						this
								.wrapTextToLines(
										"操作指南：本游戏由于采用了四十五度俯视角设计，为了方便玩家操作，23、78、14、69和方向键分别是控制坦克的上下左右移动，5键为攻击键，*键是发射次要武器的特殊攻击键。为了方便玩家，本游戏设置了雷达键，0，游戏中按下可直接开启或关闭雷达；同时设置了＃键的持续攻击键，按下后坦克将自动连续攻击，玩家只需要控制方向即可。右软键调出菜单。",
										new int[] { 0, 10, 30, 146, 160 });
						this.selectionIndex = 0;
						this.guideOpen = true;
						break;
					}
					break;
				// Menu selection wraps at both ends of the three items.
				case -2:
					this.menuIndex++;
					if (this.menuIndex >= this.menuItems.length)
						this.menuIndex = 0;
					break;
				case -1:
					this.menuIndex--;
					if (this.menuIndex < 0)
						this.menuIndex = this.menuItems.length - 1;
					break;
				}
			else {
				if (this.activatedCode == 2) {
					this.missionSuccess = true;
					this.finishMission();
				}
				this.activatedCode = -1;
			}
			// cheat input is kept as key codes and must start with '#' (35)
			this.inputCode = this.inputCode + key;
			// Every key is added after the menu handling, so any non-"#" key that starts input, or
			// a menu key such as -2 giving "-2", clears it right away.
			if (this.inputCode.length() < 2
					|| !this.inputCode.substring(0, 2).equals("35"))
				this.inputCode = "";
			// Counts the codes that do not contain the typed key-code string. When all four miss,
			// the input is cleared. Typing #5493# builds "35" "53" "52" "57" "51" "35" =
			// "355352575135", which equals cheatKeyCodes[3].
			byte mismatches = 0;
			// Each typed code is compared in full for a match, and otherwise searched for inside
			// every code; a full match applies its effect and clears the input.
			for (int codeIndex = 0; codeIndex < this.cheatKeyCodes.length; codeIndex++) {
				if (!this.inputCode.equals(this.cheatKeyCodes[codeIndex])) {
					if (this.cheatKeyCodes[codeIndex].indexOf(this.inputCode, 0) == -1)
						mismatches++;
				} else {
					this.activatedCode = codeIndex;
					this.inputCode = "";
					switch (codeIndex) {
					case 0:
						player.addMoney(100000);
						break;
					case 1:
						// Code 1 sets player stat 13 to 1 and the effect duration to -1.
						player.stats[13] = 1;
						player.effectDuration = -1;
						break;
					case 3:
						// Code 3 toggles the weather effect; turning it off also reinitialises the
						// player, which undoes the stat change made when it was turned on.
						if (this.particlesActive) {
							this.releaseParticles();
							this.particlesActive = false;
							player.init();
						} else {
							// Turning it on lowers stat 5 by one and sets stat 4 to twice the new
							// stat 5, then starts the rain-style or blood-style particles for the
							// level's weather type.
							this.particlesActive = true;
							player.stats[5] = player.stats[5] - 1;
							player.stats[4] = player.stats[5] * 2;
							if (GameData.weatherTypes[this.level] == 1) {
								this.initFallingParticles();
							} else if (GameData.weatherTypes[this.level] == 2)
								this.initBloodParticles();
						}
						break;
					}
					break;
				}
			}
			// With exactly four codes, four misses mean the input can no longer lead to any code.
			if (mismatches == 4)
				this.inputCode = "";
			System.out.println("***" + this.inputCode);
		} else
			switch (key) {
			// Key -7 closes the guide and drops its pages; -2 and -1 page forward and back with
			// wraparound.
			case -7:
				this.lines = null;
				this.guideOpen = false;
				break;
			case -2:
				this.selectionIndex++;
				if (this.selectionIndex >= this.lines.size())
					this.selectionIndex = 0;
				break;
			case -1:
				this.selectionIndex--;
				if (this.selectionIndex < 0)
					this.selectionIndex = this.lines.size() - 1;
				break;
			}
	}

	/** Replaces each key symbol by the digits of its key code. */
	public String encodeCode(String string) {
		String result = "";
		for (int i = 0; i < string.length(); i++) {
			String symbol = String.valueOf(string.charAt(i));
			if (symbol.equals("1"))
				symbol = "49";
			else if (symbol.equals("2"))
				symbol = "50";
			else if (symbol.equals("3"))
				symbol = "51";
			else if (symbol.equals("4"))
				symbol = "52";
			else if (symbol.equals("5"))
				symbol = "53";
			else if (symbol.equals("6"))
				symbol = "54";
			else if (symbol.equals("7"))
				symbol = "55";
			else if (symbol.equals("8"))
				symbol = "56";
			else if (symbol.equals("9"))
				symbol = "57";
			else if (symbol.equals("0"))
				symbol = "48";
			else if (symbol.equals("#"))
				symbol = "35";
			else if (symbol.equals("*"))
				symbol = "42";
			// Characters with no key code are kept as they are.
			result = result + symbol;
		}
		return result;
	}

	public String maskCode(String string) {
		String result = "";
		// Adds one "*" per two-digit code after the first, so "355352" (three keys) becomes "**"
		// and the leading "#" is not shown.
		for (int i = 1; i < string.length() / 2; i++)
			result = result + "*";
		return result;
	}

	/** Turns two-digit key codes back into key symbols. */
	public String decodeCode(String string) {
		String result = "";
		// Reads two digits at a time; an odd trailing digit is dropped and unknown pairs are kept
		// as digits.
		for (int i = 0; i < string.length() / 2; i++) {
			String symbol = string.substring(i * 2, i * 2 + 2);
			if (symbol.equals("49"))
				symbol = "1";
			else if (symbol.equals("50"))
				symbol = "2";
			else if (symbol.equals("51"))
				symbol = "3";
			else if (symbol.equals("52"))
				symbol = "4";
			else if (symbol.equals("53"))
				symbol = "5";
			else if (symbol.equals("54"))
				symbol = "6";
			else if (symbol.equals("55"))
				symbol = "7";
			else if (symbol.equals("56"))
				symbol = "8";
			else if (symbol.equals("57"))
				symbol = "9";
			else if (symbol.equals("48"))
				symbol = "0";
			else if (symbol.equals("35"))
				symbol = "#";
			else if (symbol.equals("42"))
				symbol = "*";
			result = result + symbol;
		}
		return result;
	}

	public void enterLoadScreen() {
		tick = 0;
		this.loadProgress = 0;
		// The HUD image is loaded once and kept until `releaseMissionAssets`.
		if (this.uiImage == null)
			this.uiImage = GameData.loadImage("/res/gameui");
		this.subState = 2;
	}

	public void onLoadScreenEnter() {
	}

	/**
	 * Runs to completion inside one frame update. It builds the map, loads the portrait and tile
	 * images, and then opens the briefing.
	 */
	public void loadMission() {
		this.repaint();
		this.mapView = new GameMap();
		this.repaint();
		this.portraitImage = GameData.loadImage("/res/tou");
		// The map is loaded around the player's current position in state slots 1 and 2.
		this.loadMap(this.level, player.state[1], player.state[2]);
		this.particlesActive = false;
		// When the tiles are already loaded, the progress bar is still stepped through once per
		// load step, with a 5 ms pause each.
		if (mapTiles == null)
			this.loadMapTiles();
		else {
			for (int i = 0; i < GameData.loadSteps.length; i++) {
				this.loadProgress++;
				try {
					Thread.sleep(5L);
				} catch (InterruptedException interruptedexception) {
				}
				this.repaint();
			}
		}
		// A last step marks completion before the briefing takes over.
		this.loadProgress++;
		this.repaint();
		this.onLoadScreenEnter();
		this.enterMissionInfo();
	}

	public void paintLoading(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		// Integer percent of load steps done; for example 37 of 100 steps gives 37.
		int percent = this.loadProgress * 100 / GameData.loadSteps.length;
		int startX = 10;
		int startY = 60;
		int blockW = 6;
		int blockH = 6;
		int gapSize = 2;
		int endX = 0;
		int endY = 0;
		// A 5×20 grid of 100 cells, one per percent; cell `row * 20 + col` is filled when it is at
		// most the percent, so cell 0 is filled even at 0%.
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 20; col++) {
				graphics.setColor(690689);
				graphics.drawRect(startX + col * blockW + col * gapSize,
						startY + row * blockH + row * gapSize, blockW,
						blockH);
				if (row * 20 + col <= percent)
					graphics.fillRect(startX + col * blockW + col
							* gapSize + 1, startY + row * blockH
							+ row * gapSize + 1, blockW - 2, blockH - 2);
				// The cell equal to the percent gets a cross whose arm length grows with the
				// column, and the percent label is placed next to it.
				if (row * 20 + col == percent) {
					endX = startX + col * blockW + col * gapSize;
					endY = startY + row * blockH + row * gapSize;
					graphics.setColor(4980551);
					graphics.drawLine(endX + 1 + blockW - col * 2, endY + 1
							+ blockH, endX + 1 + blockW + col * 2, endY + 1
							+ blockH);
					graphics.drawLine(endX + 1 + blockW,
							endY + 1 + blockH - col * 2, endX + 1 + blockW,
							endY + 1 + blockH + col * 2);
				}
			}
		}
		graphics.setColor(4980551);
		// At 100% a centred ready message replaces the label next to the cursor cell.
		if (percent == 100)
			graphics.drawString("100%  准备完毕", 88, 110, Graphics.TOP | Graphics.HCENTER);
		else
			graphics.drawString(percent + "%", endX + 5 + blockW, endY + 5 + blockH, 0);
		this.paintHud(graphics);
	}

	public void handleNoopKey(int i) {
	}

	/**
	 * Clears the mission counters and shake, then enters play; called after the opening dialog
	 * pages.
	 */
	public void restartMission() {
		tick = 0;
		this.killCount = 0;
		this.destroyedTargets = 0;
		this.objectiveStep = 0;
		shakeAmount = 0;
		this.subState = 3;
	}

	public static void vibrate2(int amount, int duration) {
		// Vibration depends on the setting, but the screen shake is set either way; the method is
		// static so game objects can call it.
		if (vibrateOn == 1)
			Display.getDisplay(Midlet.instance).vibrate(duration);
		shakeAmount = amount;
	}

	public void updateShake() {
		// Each frame moves the camera `shakeAmount` pixels along one of four diagonals in turn.
		if (shakeAmount > 0) {
			this.shakeTimer++;
			switch (this.shakeStep) {
			case 0:
				GameMap.playerX = player.state[1] + shakeAmount;
				GameMap.playerY = player.state[2] + shakeAmount;
				break;
			case 1:
				GameMap.playerX = player.state[1] - shakeAmount;
				GameMap.playerY = player.state[2] - shakeAmount;
				break;
			case 2:
				GameMap.playerX = player.state[1] + shakeAmount;
				GameMap.playerY = player.state[2] - shakeAmount;
				break;
			case 3:
				GameMap.playerX = player.state[1] - shakeAmount;
				GameMap.playerY = player.state[2] + shakeAmount;
				break;
			}
			this.shakeStep++;
			if (this.shakeStep == 4)
				this.shakeStep = 0;
			// The shake lasts until the timer passes three frames per pixel; an amount of 4 lasts
			// 13 frames.
			if (this.shakeTimer > 3 * shakeAmount) {
				shakeAmount = 0;
				this.shakeTimer = 0;
			}
		} else {
			// With no shake, the camera follows the player exactly.
			GameMap.playerX = player.state[1];
			GameMap.playerY = player.state[2];
		}
	}

	/**
	 * Runs one frame of play in a fixed order: player, enemies, spawning, towers, projectiles,
	 * then the end checks and the camera shake.
	 */
	public void updateMission(int key) {
		tick++;
		// The held key code goes to every object, so each one can react to input.
		player.update(key);
		for (int index = 0; index < enemies.size(); index++) {
			int result = ((Monster) enemies.elementAt(index)).update(key);
			if (result == 1)
				this.killCount++;
		}
		// A new enemy may spawn only when the level has spawn points, fewer than 4 + 2 ×
		// difficulty are alive, and fewer than the level total have spawned. For difficulty 1 at
		// most 6 are alive.
		if (GameData.spawnPoints[this.level].length > 0
				&& (enemies.size() - this.killCount < 4 + 2 * difficulty
						&& enemies.size() < GameData.enemyTotals[this.level])) {
			// Spawn points are stored as triples of row, column and type; this picks one triple at
			// random.
			int spawn = Math.abs(Monster.rand.nextInt())
					% (GameData.spawnPoints[this.level].length / 3);
			byte row = GameData.spawnPoints[this.level][3 * spawn];
			byte col = GameData.spawnPoints[this.level][3 * spawn + 1];
			byte type = GameData.spawnPoints[this.level][3 * spawn + 2];
			// A spawn is skipped for this frame if any tile of the enemy's footprint is occupied;
			// another try comes next frame.
			boolean blocked = false;
			// Checks the enemy's footprint, unitSize[type - 1] tiles wide and high, going left
			// and up from the tile centre. The type is 1-based.
			for (int dx = 0; dx < GameData.unitSize[type - 1][0]; dx++) {
				for (int dy = 0; dy < GameData.unitSize[type - 1][1]; dy++)
					if (GameData.isOccupied(col * GameMap.tileW + GameMap.tileW
							/ 2 - GameMap.tileW * dx, row * GameMap.tileH
							+ GameMap.tileH / 2 - GameMap.tileH * dy)) {
						blocked = true;
						break;
					}
				if (blocked)
					break;
			}
			if (!blocked) {
				// The spawn tile is marked with 70 plus the new enemy's index, and the same id is
				// given to the new enemy.
				GameMap.buildings[row][col] = (byte) (70 + enemies.size());
				this.mapView.spawnEnemy(GameData.spawnPoints[this.level][3 * spawn + 2],
						GameMap.buildings[row][col],
						col * GameMap.tileW + GameMap.tileW / 2, row
								* GameMap.tileH + GameMap.tileH / 2,
						this.level);
			}
		}
		// Each `Tower` update returning 1 counts as a destroyed target and starts a size-4 shake
		// with a one-second vibration.
		for (int index = 0; index < allies.size(); index++) {
			int result = ((Tower) allies.elementAt(index)).update(key);
			if (result == 1) {
				this.destroyedTargets++;
				vibrate2(4, 1000);
			}
		}
		for (int index = 0; index < projectiles.size(); index++) {
			Projectile projectile = (Projectile) projectiles.elementAt(index);
			int result = projectile.update(key);
			if (result == 1) {
				projectiles.removeElement(projectile);
				// After a removal the index steps back, so the element moved into this slot is not
				// skipped.
				index--;
			}
		}
		this.checkMissionComplete();
		this.updateShake();
	}

	/**
	 * Ends the mission as success or failure by the level's mission type. It can also open the
	 * mid-mission dialog when an objective area is reached.
	 */
	public void checkMissionComplete() {
		// Player action result 1 fails any mission type.
		if (player.actionResult == 1) {
			this.missionSuccess = false;
			this.finishMission();
		} else
			switch (GameData.missionTypes[this.level]) {
			// Type 0 is won by killing the level's full enemy total.
			case 0:
				if (this.killCount == GameData.enemyTotals[this.level]) {
					this.missionSuccess = true;
					this.finishMission();
				}
				break;
			// Type 1 is won by killing every enemy and lost when all listed targets are destroyed,
			// with the kill check first.
			case 1:
				if (this.killCount == GameData.enemyTotals[this.level]) {
					this.missionSuccess = true;
					this.finishMission();
				} else if (this.destroyedTargets == GameData.targetIds[this.level].length) {
					this.missionSuccess = false;
					this.finishMission();
				}
				break;
			// Type 2 is lost when all targets are destroyed; otherwise the player must reach
			// objective area 0 and then objective area 1.
			case 2:
				if (this.destroyedTargets == GameData.targetIds[this.level].length) {
					this.missionSuccess = false;
					this.finishMission();
					break;
				}
				// objective area: "LLTTRRBB" in tile units
				int left = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
						.substring(0, 2))
						* GameMap.tileW);
				int top = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
						.substring(2, 4))
						* GameMap.tileH);
				int right = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
						.substring(4, 6))
						* GameMap.tileW);
				int bottom = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
						.substring(6, 8))
						* GameMap.tileH);
				// Once the first area is reached, each frame sets every listed target not in state
				// 4 to state 3.
				if (this.objectiveStep == 1) {
					for (int index = 0; index < GameData.targetIds[this.level].length; index++) {
						// Target ids start at 10, so id 12 is `allies` element 2.
						Tower tower = (Tower) allies.elementAt(GameData.targetIds[this.level][index] - 10);
						if (tower.stats[5] != 4)
							tower.stats[5] = 3;
					}
				}
				// For level 1's first objective "03011209…", the area runs from tile column 3, row
				// 1 to column 12, row 9, scaled by the tile size.
				if (GameData.inRect(player.state[1], player.state[2], left,
						top, right, bottom)) {
					// Reaching area 0 sets every target's info slot 1 to 0, advances to area 1 and
					// shows the mid-mission dialog; reaching area 1 wins.
					if (this.objectiveStep == 0) {
						for (int index = 0; index < GameData.targetIds[this.level].length; index++) {
							Tower tower = (Tower) allies.elementAt(GameData.targetIds[this.level][index] - 10);
							tower.info[1] = 0;
						}
						this.objectiveStep = 1;
						this.enterMessageList(2);
					} else {
						this.missionSuccess = true;
						this.finishMission();
					}
				}
				break;
			// Type 3 needs both every enemy killed and every target destroyed.
			case 3:
				if (this.killCount == GameData.enemyTotals[this.level]
						&& this.destroyedTargets == GameData.targetIds[this.level].length) {
					this.missionSuccess = true;
					this.finishMission();
				}
				break;
			// Type 4 has a 3000-tick limit. When all targets fall for the first time, the
			// mid-mission dialog is shown; running out of time fails the mission.
			case 4:
				// `objectiveStep` changes 0 to 1 here, so the mid-mission dialog opens only once.
				if (GameData.targetIds[this.level].length != 0
						&& this.destroyedTargets == GameData.targetIds[this.level].length
						&& this.objectiveStep == 0) {
					this.objectiveStep = 1;
					this.enterMessageList(2);
				} else if (tick >= 3000) {
					this.missionSuccess = false;
					this.finishMission();
				} else if (this.killCount == GameData.enemyTotals[this.level]) {
					// Killing every enemy wins only once every target is destroyed, or at once
					// when the level lists no targets.
					if (GameData.targetIds[this.level].length != 0) {
						if (this.destroyedTargets == GameData.targetIds[this.level].length) {
							this.missionSuccess = true;
							this.finishMission();
						}
					} else {
						this.missionSuccess = true;
						this.finishMission();
					}
				}
				break;
			// Type 5 is lost when all targets are destroyed, and won by killing every enemy after
			// the objective area has been reached.
			case 5:
				if (this.destroyedTargets == GameData.targetIds[this.level].length) {
					this.missionSuccess = false;
					this.finishMission();
					break;
				}
				if (this.killCount == GameData.enemyTotals[this.level]
						&& this.objectiveStep == 1) {
					this.missionSuccess = true;
					this.finishMission();
				}
				// Until the area is reached, its bounds are read and checked each frame.
				if (this.objectiveStep == 0) {
					left = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
							.substring(0, 2))
							* GameMap.tileW);
					top = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
							.substring(2, 4))
							* GameMap.tileH);
					right = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
							.substring(4, 6))
							* GameMap.tileW);
					bottom = (Integer.parseInt(this.missionObjectives[this.level][this.objectiveStep]
							.substring(6, 8))
							* GameMap.tileH);
					if (GameData.inRect(player.state[1], player.state[2], left,
							top, right, bottom)) {
						// On arrival, each target's info slot 1 becomes 0 and the 2×2 block of
						// cells up and left from its position is set to 0.
						for (int index = 0; index < GameData.targetIds[this.level].length; index++) {
							Tower tower = (Tower) allies.elementAt(GameData.targetIds[this.level][index] - 10);
							tower.info[1] = 0;
							for (int dx = 0; dx < 2; dx++) {
								for (int dy = 0; dy < 2; dy++)
									GameData
											.setCell(
													tower.stats[1]
															- GameMap.tileW
															* dx,
													tower.stats[2]
															- GameMap.tileH
															* dy,
													(byte) 0);
							}
						}
						this.objectiveStep = 1;
						this.enterMessageList(2);
					}
				}
				break;
			}
	}

	public void paintGame(Graphics graphics) {
		// Draws the map around the shaken camera, then the hit flash and weather, the HUD, the
		// kill banner, the radar and the mission clock.
		graphics.setColor(0);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 220);
		this.mapView.paint(graphics, GameMap.playerX, GameMap.playerY, mapTiles,
				this.level);
		this.paintHitFlash(graphics);
		this.paintHud(graphics);
		this.paintKillCounter(graphics);
		this.paintRadar(graphics);
		this.paintTimer(graphics);
	}

	public void paintTimer(Graphics graphics) {
		if (GameData.missionTypes[this.level] == 4) {
			// Each tick is counted as 100 ms of mission time; at tick 2950, 5000 ms remain.
			int remaining = (3000 - tick) * 100;
			// Seconds are rounded up, so 5000 ms shows "00 05" and the start of the mission shows
			// "05 00".
			int seconds = remaining / 1000 + (remaining % 1000 > 0 ? 1 : 0);
			int part = seconds / 60;
			String minuteText = "" + part;
			if (part < 10)
				minuteText = "0" + part;
			part = seconds % 60;
			String secondText = "" + part;
			if (part < 10)
				secondText = "0" + part;
			// In the last 30 seconds the clock is drawn only on even ticks, so it blinks.
			if (seconds > 30 || tick % 2 == 0) {
				// Outside play, for example on the result or dialog screens, the clock shows
				// zeros.
				if (this.subState == 3)
					dialog.drawNumber(graphics, minuteText + " " + secondText,
							new int[] { 0, 89, 4, 24, 15 }, 1);
				else
					dialog.drawNumber(graphics, "00 00", new int[] { 0, 89, 4,
							24, 15 }, 1);
				graphics.setColor(16711680);
				graphics.drawString(":", 100, 0, 0);
			}
		}
	}

	/**
	 * Flashes the screen for large shakes and runs the weather particles; the particle update
	 * happens here during paint, once per painted frame.
	 */
	public void paintHitFlash(Graphics graphics) {
		if (shakeAmount > 4)
			if (this.shakeTimer % 3 == 0) {
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 176, 220);
				graphics.fillRect(0, 0, 176, 220);
			} else if (this.shakeTimer % 4 == 0) {
				graphics.setColor(0);
				graphics.setClip(0, 0, 176, 220);
				graphics.fillRect(0, 0, 176, 220);
			}
		// The weather type of the level picks falling drops (1) or blood (2); other types draw
		// nothing.
		if (this.particlesActive)
			if (GameData.weatherTypes[this.level] == 1) {
				this.updateFallingParticles();
				this.paintFallingParticles(graphics);
			} else if (GameData.weatherTypes[this.level] == 2) {
				this.updateBloodParticles();
				this.paintBloodParticles(graphics);
			}
	}

	public void paintHud(Graphics graphics) {
		// The health bar is clipped into the top-left HUD corner.
		graphics.setClip(0, 0, 89, 18);
		int height = 6;
		int barWidth = 52;
		// Fill is the health ratio of stat 6 over stat 7, rounded up: 50 of 120 gives 2600 / 120 =
		// 21 with a remainder, so 22 px.
		int fill = player.stats[6] * barWidth / player.stats[7];
		int fillWidth = player.stats[6] * barWidth % player.stats[7] > 0 ? fill + 1
				: fill;
		int barX = 31;
		int barY = 6;
		graphics.setColor(527881);
		graphics.fillRect(barX, barY, barWidth, height);
		// From two thirds of max health up, the bar is green; from one third up it is yellow and
		// flashes green on even ticks while player state 5 is 2; below that it blinks between two
		// warm palettes.
		if (player.stats[6] >= player.stats[7] * 2 / 3) {
			graphics.setColor(3849734);
			graphics.fillRect(barX, barY, fillWidth, 1);
			graphics.setColor(8911706);
			graphics.fillRect(barX, barY + 1, fillWidth, 2);
			graphics.setColor(4783872);
			graphics.fillRect(barX, barY + 3, fillWidth, 2);
			graphics.setColor(2583820);
			graphics.fillRect(barX, barY + 5, fillWidth, 1);
		} else if (player.stats[6] < player.stats[7] * 2 / 3
				&& player.stats[6] >= player.stats[7] / 3) {
			graphics.setColor(15793920);
			graphics.fillRect(barX, barY, fillWidth, 1);
			graphics.setColor(15792243);
			graphics.fillRect(barX, barY + 1, fillWidth, 2);
			graphics.setColor(14984463);
			graphics.fillRect(barX, barY + 3, fillWidth, 2);
			graphics.setColor(9529609);
			graphics.fillRect(barX, barY + 5, fillWidth, 1);
			if (player.state[5] == 2 && tick % 2 == 0) {
				graphics.setColor(3849734);
				graphics.fillRect(barX, barY, fillWidth, 1);
				graphics.setColor(8911706);
				graphics.fillRect(barX, barY + 1, fillWidth, 2);
				graphics.setColor(4783872);
				graphics.fillRect(barX, barY + 3, fillWidth, 2);
				graphics.setColor(2583820);
				graphics.fillRect(barX, barY + 5, fillWidth, 1);
			}
		} else if (tick % 2 == 0) {
			graphics.setColor(15793920);
			graphics.fillRect(barX, barY, fillWidth, 1);
			graphics.setColor(15792243);
			graphics.fillRect(barX, barY + 1, fillWidth, 2);
			graphics.setColor(14984463);
			graphics.fillRect(barX, barY + 3, fillWidth, 2);
			graphics.setColor(9529609);
			graphics.fillRect(barX, barY + 5, fillWidth, 1);
		} else {
			graphics.setColor(14029839);
			graphics.fillRect(barX, barY, fillWidth, 1);
			graphics.setColor(16400701);
			graphics.fillRect(barX, barY + 1, fillWidth, 2);
			graphics.setColor(16390934);
			graphics.fillRect(barX, barY + 3, fillWidth, 2);
			graphics.setColor(12259340);
			graphics.fillRect(barX, barY + 5, fillWidth, 1);
		}
		// Segment dividers fall at square offsets from step 4 on: 16, 25 and 36 px, and the loop
		// stops once (step + 1)² passes 52.
		for (int step = 1; step < barWidth; step++) {
			if (step > 3) {
				graphics.setColor(527881);
				if (barWidth < (step + 1) * (step + 1))
					break;
				graphics.fillRect(step * step + barX, barY, 1, height);
			}
		}
		graphics.setClip(26, 21, 42, 2);
		int chargeHeight = 2;
		int chargeWidth = 42;
		// The reload bar fills as the timer goes up to the attack interval, rounded up, and turns
		// green once the timer reaches it.
		int charge = player.timer * chargeWidth / player.attackInterval;
		int chargeFill = player.timer * chargeWidth % player.attackInterval > 0 ? charge + 1
				: charge;
		int chargeX = 26;
		int chargeY = 21;
		if (player.timer >= player.attackInterval) {
			graphics.setColor(3849734);
			graphics.fillRect(chargeX, chargeY, chargeFill, 1);
			graphics.setColor(2583820);
			graphics.fillRect(chargeX, chargeY + 1, chargeFill, 1);
		} else {
			graphics.setColor(15792243);
			graphics.fillRect(chargeX, chargeY, chargeFill, 1);
			graphics.setColor(9529609);
			graphics.fillRect(chargeX, chargeY + 1, chargeFill, 1);
		}
		// The top panel and the bottom strip both come from `uiImage`; the strip is the part of
		// the image drawn at y 169 that shows inside the 195–220 clip.
		graphics.setClip(0, 0, 89, 26);
		graphics.drawImage(this.uiImage, 0, 0, 0);
		graphics.setClip(0, 195, 176, 25);
		graphics.drawImage(this.uiImage, 0, 169, 0);
		// Player stat 12 and stat 2 are printed into the bottom strip.
		dialog.drawNumber(graphics, "" + player.stats[12], new int[] { 0, 55, 204, 8, 12 }, 0);
		dialog.drawNumber(graphics, "" + player.stats[2], new int[] { 0, 130, 204, 40, 12 }, 0);
	}

	public void paintKillCounter(Graphics graphics) {
		// The banner slides 2 px per frame toward 0 when the HUD is on and toward -20 when it is
		// off.
		if (showHud) {
			if (this.bannerY < 0)
				this.bannerY += 2;
		} else if (this.bannerY >= -18)
			this.bannerY -= 2;
		if (this.bannerY >= -18) {
			graphics.setClip(115, this.bannerY, 61, 18);
			graphics.drawImage(this.uiImage, 0, this.bannerY, 0);
			// The banner shows how many enemies of the level total are still to be killed.
			dialog.drawNumber(
					graphics,
					"" + (GameData.enemyTotals[this.level] - this.killCount),
					new int[] { 0, 155, this.bannerY + 5, 10, 12 }, 1);
		}
	}

	public void paintRadar(Graphics graphics) {
		// The radar is drawn only while the banner is fully shown.
		if (this.bannerY == 0) {
			int radarX = 124;
			int radarY = this.bannerY + 19;
			int radarW = 50;
			int radarH = 50;
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(0);
			graphics.drawRect(radarX - 1, radarY - 1, radarW + 2, radarH + 2);
			GameData.fillAlphaRect(radarX, radarY, radarW, radarW, graphics,
					1431534086);
			graphics.setColor(16376919);
			// World pixels are scaled into the 50×50 box, so a unit at the centre of the map lands
			// 25 px in on each axis.
			graphics.fillRect(radarX + player.state[1] * radarW / GameMap.pixelW,
					radarY + player.state[2] * radarH / GameMap.pixelH, 2, 2);
			for (int index = 0; index < enemies.size(); index++) {
				Monster monster = (Monster) enemies.elementAt(index);
				// Enemies in state 5 value 4 are left off the radar.
				if (monster.state[5] != 4) {
					int dotX = radarX + monster.state[1] * radarW / GameMap.pixelW;
					int dotY = radarY + monster.state[2] * radarH
							/ GameMap.pixelH;
					graphics.setColor(16711680);
					graphics.fillRect(dotX, dotY, 2, 2);
				}
			}
			for (int index = 0; index < GameData.targetIds[this.level].length; index++) {
				Tower tower = (Tower) allies.elementAt(GameData.targetIds[this.level][index] - 10);
				// Targets show only when info slot 1 is 1 (yellow) or 2 (red); those with stats
				// slot 5 equal to 2 also get a pulsing square.
				if (tower.stats[5] != 4
						&& (tower.info[1] == 1 || tower.info[1] == 2)) {
					int dotX = radarX + tower.stats[1] * radarW / GameMap.pixelW;
					int dotY = radarY + tower.stats[2] * radarH
							/ GameMap.pixelH;
					if (tower.info[1] == 1)
						graphics.setColor(16376919);
					else
						graphics.setColor(16711680);
					graphics.fillRect(dotX, dotY, 4, 4);
					if (tower.stats[5] == 2) {
						graphics.setColor(4980551);
						graphics.drawRect(dotX - this.markerPulse, dotY
								- this.markerPulse, 4 + 2 * this.markerPulse, 4
								+ 2 * this.markerPulse);
						this.markerPulse++;
						if (this.markerPulse > 8)
							this.markerPulse = 1;
					}
				}
			}
			// The current objective area gets a pulsing green circle at its centre, and none once
			// every objective is passed.
			if (this.missionObjectives[this.level].length != 0) {
				if (this.objectiveStep <= this.missionObjectives[this.level].length - 1) {
					int targetX = Integer
							.parseInt(this.missionObjectives[this.level][this.objectiveStep]
									.substring(0, 2))
							* GameMap.tileW;
					int targetY = Integer
							.parseInt(this.missionObjectives[this.level][this.objectiveStep]
									.substring(2, 4))
							* GameMap.tileH;
					int right = Integer
							.parseInt(this.missionObjectives[this.level][this.objectiveStep]
									.substring(4, 6))
							* GameMap.tileW;
					int bottom = Integer
							.parseInt(this.missionObjectives[this.level][this.objectiveStep]
									.substring(6, 8))
							* GameMap.tileH;
					// Moves from the top-left corner to the centre of the area before scaling to
					// radar coordinates.
					targetX += (right - targetX) / 2;
					targetY += (bottom - targetY) / 2;
					targetX = radarX + targetX * radarW / GameMap.pixelW;
					targetY = radarY + targetY * radarH / GameMap.pixelH;
					graphics.setColor(65280);
					graphics.drawArc(targetX - this.targetPulse, targetY
							- this.targetPulse, 4 + 2 * this.targetPulse, 4 + 2
							* this.targetPulse, 0, 360);
					this.targetPulse++;
					if (this.targetPulse > 8)
						this.targetPulse = 1;
				}
			}
		}
	}

	public void handleHudKey(int key) {
		switch (key) {
		case -7:
			this.enterPauseMenu();
			break;
		// Key -7 opens the pause menu and key 0 toggles the HUD banner; other keys do nothing
		// here.
		case KEY_NUM0:
			showHud = !showHud;
			break;
		}
	}

	public void enterMissionInfo() {
		tick = 0;
		this.briefingPage = 0;
		this.subState = 4;
		this.briefingText = new String[2];
		this.briefingText[0] = GameData.missionIntros[this.level];
		this.briefingText[1] = GameData.missionBriefings[this.level];
		// Page 0 starts scrolling from y 180 and moves up 4 px per frame.
		this.scrollY = 180;
	}

	public void releaseMissionInfo() {
		this.briefingText = null;
		System.gc();
	}

	public void updateMissionInfo() {
		switch (this.briefingPage) {
		case 0:
			// Once the text is above -300, which takes about 120 frames from 180, the description
			// page opens at y 50.
			if (this.scrollY < -300) {
				this.scrollY = 50;
				this.briefingPage++;
			} else
				this.scrollY -= 4;
			break;
		}
	}

	public void paintMissionInfo(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		this.mapView.paint(graphics, GameMap.playerX, GameMap.playerY, mapTiles,
				this.level);
		GameData.fillAlphaRect(0, 0, 176, 220, graphics, -1442840576);
		switch (this.briefingPage) {
		case 1:
			GameData.drawOutlinedText(graphics, "任务说明", 60, 25, 16776960, 0);
			break;
		}
		// Both pages are drawn 10 px in from each side in an area 420 px tall, clipped by the
		// screen.
		this.drawWrappedText(graphics, this.briefingText[this.briefingPage],
				new int[] { 0, this.textMargin, this.scrollY,
						176 - 2 * this.textMargin, 420 }, 16777215);
		this.paintHud(graphics);
	}

	public void handleMissionInfoKey(int key) {
		switch (key) {
		case -5:
		case -6:
		case KEY_NUM5:
			// A key skips the current page; going past page 1 frees the text, clears the kill
			// count and shows the opening dialog.
			this.briefingPage++;
			this.scrollY = 50;
			if (this.briefingPage > 1) {
				this.releaseMissionInfo();
				this.killCount = 0;
				this.enterMessageList(1);
			}
			break;
		}
	}

	/**
	 * Splits the level's opening (mode 1), mid-mission (mode 2) or result (mode 3) dialog into
	 * pages for the 139×44 box and opens them at page 0.
	 */
	public void enterMessageList(int mode) {
		this.speakerIndex = 0;
		this.lines = new Vector();
		switch (mode) {
		case 1:
			this.wrapTextToLines(GameData.startDialogs[this.level], new int[] { 0, 37,
					135, 139, 44 });
			break;
		case 2:
			this.wrapTextToLines(GameData.midDialogs[this.level], new int[] { 0, 37,
					135, 139, 44 });
			break;
		case 3:
			// Mode 3 shows the level's success text, or one shared failure text.
			if (this.missionSuccess)
				this.wrapTextToLines(GameData.successDialogs[this.level], new int[] { 0,
						37, 135, 139, 44 });
			else
				this
						.wrapTextToLines(GameData.failureDialog, new int[] { 0,
								37, 135, 139, 44 });
			break;
		}
		this.selectionIndex = 0;
		// The mid-mission dialog (2) returns to play, so the mission clock runs on.
		if (mode != 2)
			tick = 0;
		this.menuAction = mode;
		this.subState = 5;
	}

	public void exitMessageList() {
		// After the last page, mode 1 starts play, mode 2 resumes play, and mode 3 goes on to the
		// summary.
		switch (this.menuAction) {
		case 1:
			this.restartMission();
			break;
		case 2:
			this.subState = 3;
			break;
		case 3:
			this.enterSecretScreen();
			break;
		}
		this.lines = null;
		System.gc();
	}

	public void onMessageEnter() {
	}

	/**
	 * Draws the dialog box over the live game view, with the current page beside the speaker's
	 * portrait.
	 */
	public void paintMessageList(Graphics graphics) {
		this.paintGame(graphics);
		graphics.setColor(527881);
		graphics.setClip(0, 0, 176, 220);
		GameData.fillAlphaRect(0, 130, 176, 50, graphics, -1442312695);
		graphics.setColor(12239023);
		graphics.drawRect(2, 132, 170, 44);
		graphics.setColor(2041889);
		graphics.drawRect(4, 134, 166, 40);
		String string = (String) this.lines.elementAt(this.selectionIndex);
		this.drawWrappedText(graphics, string, new int[] { 0, 37, 134, 144, 44 },
				16777215);
		// the speaker prefix picks the portrait
		if (string.length() >= 4) {
			if (string.substring(0, 4).equals("斯卡林："))
				this.speakerIndex = 0;
			else if (string.substring(0, 3).equals("将军："))
				this.speakerIndex = 1;
			else if (string.substring(0, 4).equals("情报员："))
				this.speakerIndex = 2;
		}
		// A 33×38 clip shows one portrait, and the image is moved left 33 px per speaker index.
		graphics.setClip(5, 135, 33, 38);
		graphics.drawImage(this.portraitImage, 5 - this.speakerIndex * 33, 135,
				0);
	}

	public void handleMessageListKey(int key) {
		switch (key) {
		case -5:
		case KEY_NUM5:
			// Keys 5 and -5 turn the page, and going past the last page leaves the dialog; other
			// keys are ignored.
			this.selectionIndex++;
			if (this.selectionIndex >= this.lines.size())
				this.exitMessageList();
			break;
		}
	}

	/**
	 * Any key moves from the result banner to the result dialog.
	 */
	public void handleResultKey(int i) {
		this.enterMessageList(3);
	}

	public void finishMission() {
		tick = 0;
		byte rating;
		if (this.missionSuccess) {
			// The rating is 4 × the health fraction, rounded up, so 0–4: 70 of 100 health gives
			// 280 / 100 = 2 with a remainder, so 3.
			rating = (byte) (player.stats[6] * 4 / player.stats[7]);
			if (player.stats[6] * 4 % player.stats[7] > 0)
				rating++;
			// Only a better rating replaces the stored one for the level.
			if (rating > GameData.missionRatings[this.level / 4][this.level % 4])
				GameData.missionRatings[this.level / 4][this.level % 4] = rating;
			// Finishing level 5 or 13 unlocks tank row 1 or 2 once; the slot 5 check keeps the
			// weapon and engine counters from rising again on replays.
			if (this.level == 5) {
				if (tankData[1][5] == 0) {
					tankData[1][5] = 1;
					tankData[1][1] = 1;
					tankData[1][3] = 1;
					GameData.mainWeaponStats[1][5]++;
					GameData.engineStats[1][6]++;
				}
			} else if (this.level == 13) {
				if (tankData[2][5] == 0) {
					tankData[2][5] = 1;
					tankData[2][1] = 2;
					tankData[2][3] = 2;
					GameData.mainWeaponStats[2][5]++;
					GameData.engineStats[2][6]++;
				}
			}
		} else
			rating = 0;
		// A failure pays the rating-0 reward of the difficulty's row.
		player.addMoney(GameData.rewards[difficulty - 1][rating]);
		this.subState = 6;
	}

	public void releaseMissionAssets() {
		// Drops the map, tiles, unit lists, HUD images and particles, so the next mission reloads
		// them.
		this.mapView = null;
		mapTiles = null;
		enemies = null;
		allies = null;
		projectiles = null;
		this.mapView = null;
		this.uiImage = null;
		this.portraitImage = null;
		this.releaseParticles();
		System.gc();
	}

	public void onResultIdle() {
	}

	public void paintResult(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(16777215);
		this.paintGame(graphics);
		if (!this.missionSuccess)
			GameData.drawOutlinedText(graphics, "任务失败", 50, 103, 16776960, 0);
		else
			GameData.drawOutlinedText(graphics, "任务成功", 50, 103, 16776960, 0);
	}

	public void enterSecretScreen() {
		tick = 0;
		this.subState = 7;
		// Only the final level, 19, prepares the ending text that scrolls on its summary.
		if (this.level == 19) {
			this.showingSecret = false;
			this.briefingText = new String[1];
			this.briefingText[0] = GameData.endingText;
			this.scrollY = 180;
		}
	}

	public void releaseSecretScreen() {
		if (this.level == 19)
			this.briefingText = null;
		System.gc();
	}

	public void updateSecret() {
		tick++;
		if (this.showingSecret) {
			// The ending text scrolls up 4 px per frame and starts again at y 180 after passing
			// -460.
			if (this.scrollY < -460)
				this.scrollY = 180;
			else
				this.scrollY -= 4;
		}
	}

	public void paintSummary(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		this.mapView.paint(graphics, GameMap.playerX, GameMap.playerY, mapTiles,
				this.level);
		int starRating = 0;
		// The same rating as in `finishMission` is computed again for display.
		if (this.missionSuccess) {
			starRating = (byte) (player.stats[6] * 4 / player.stats[7]);
			if (player.stats[6] * 4 % player.stats[7] > 0)
				starRating++;
		}
		if (!this.showingSecret) {
			GameData.fillAlphaRect(0, 0, 176, 220, graphics, -1442840576);
			GameData.drawOutlinedText(graphics, "任务结果:", 60, 25, 16776960, 0);
			// Each figure shows the smaller of its final value and the tick count, so the numbers
			// count up one per frame and the reward counts up 20 per frame.
			int i = tick;
			GameData.drawOutlinedText(graphics, "任务难度:", 20, 55, 16776960, 0);
			GameData.drawOutlinedText(graphics, "任务得分:", 20, 75, 16776960, 0);
			GameData.drawOutlinedText(graphics, "歼灭敌人:", 20, 95, 16776960, 0);
			GameData.drawOutlinedText(graphics, "剩余装甲:", 20, 115, 16776960, 0);
			GameData.drawOutlinedText(graphics, "奖励功勋:", 20, 135, 16776960, 0);
			graphics.setColor(16777215);
			graphics.drawString("X  " + difficulty + "级", 100, 55, 0);
			graphics.drawString("X  " + (i > starRating ? starRating : i), 100, 75, 0);
			graphics.drawString("X  " + (i > this.killCount ? this.killCount : i), 100, 95, 0);
			graphics.drawString("X  " + (i > starRating ? starRating * 25 : i * 25) + "%", 100, 115, 0);
			graphics.drawString("X  " + (i * 20 > GameData.rewards[difficulty - 1][starRating]
					? GameData.rewards[difficulty - 1][starRating] : i * 20), 100, 135, 0);
			// After the count-up, if the player's level count is above stat 1, a box shows the new
			// rank name and the money cap 299999 + 100000 × level count.
			if (i >= 100 && player.getLevelCount() > player.stats[1]) {
				graphics.setColor(527881);
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0);
				graphics.fillRect(0, 130, 176, 50);
				graphics.setColor(12239023);
				graphics.drawRect(2, 132, 170, 44);
				graphics.setColor(2041889);
				graphics.drawRect(4, 134, 166, 40);
				this.drawWrappedText(graphics, "军衔升为：" + GameData.rankNames[player.getLevelCount()]
						+ "。金钱上线升为:" + (299999 + player.getLevelCount() * 100000),
						new int[] { 0, 5, 132, 164, 40 }, 16777215);
			}
			this.paintHud(graphics);
		} else {
			// '#' marks force line breaks in the ending text and the code list, which start at the
			// current scroll position.
			this.drawWrappedText(graphics, this.briefingText[0]
					+ "#秘籍列表:#1-无敌密码　934934；#2-调钱密码　943649264；#3-过关密码　589264；#4-改变天气和恢复　5493；#使用方法在暂停界面按“＃”键，输入密码，然后再按“＃”确认。",
					new int[] { 0, this.textMargin, this.scrollY, 176 - 2 * this.textMargin, 620 },
					16777215);
			this.paintHud(graphics);
		}
	}

	public void handleSecretKey(int i) {
		// A key before tick 100 only jumps the count-up to its end values.
		if (tick > 100) {
			// The first finish of level 1, with no saved record found, opens message screen 9
			// before returning.
			if (saveExists == 0 && this.level == 1)
				this.enterTutorialMessage();
			else if (this.level != 19) {
				this.releaseSecretScreen();
				this.releaseMissionAssets();
				this.beginMission(true);
			} else if (lastKey == -5 || lastKey == KEY_NUM5) {
				if (this.showingSecret) {
					this.releaseSecretScreen();
					this.releaseMissionAssets();
					this.beginMission(true);
				} else
					this.showingSecret = true;
			}
		} else
			tick = 100;
	}

	public void hideNotify() {
		// Leaving the app during play opens the pause menu so play does not go on in the
		// background.
		if (this.subState == 3)
			this.enterPauseMenu();
	}

	public void showNotify() {
	}

	public void loadMap(int level, int x, int y) {
		this.mapView.loadMap("/res/mapdata.map", level, x, y);
	}

	/**
	 * Reads the tile images one after another from one resource, sized by the differences between
	 * `tileOffsets` entries. Only tiles this level needs are decoded; tiles already decoded are
	 * kept.
	 */
	public void loadMapTiles() {
		byte[] data = null;
		DataInputStream datainputstream = new DataInputStream(
				this.getClass().getResourceAsStream("/res/mapdata.spg"));
		mapTiles = new Image[GameData.tileOffsets.length - 1];
		if (mapTiles == null)
			mapTiles = new Image[GameData.tileIds.length];
		try {
			for (int tile = 0; tile < mapTiles.length; tile++) {
				// Bytes of tiles that are not needed are still read, so the stream stays lined up
				// with the next tile's offset.
				data = new byte[(int) (GameData.tileOffsets[tile + 1] - GameData.tileOffsets[tile])];
				for (int b = 0; b < data.length; b++)
					data[b] = datainputstream.readByte();
				// A tile is needed if the level lists it, and tile 10 or tile 15 is added by
				// player stat 3 being 0 or positive. These checks sit in the loop, so they apply
				// only to levels listing at least one tile.
				boolean needed = false;
				for (int k = 0; k < GameData.levelTiles[this.level].length; k++) {
					if (GameData.levelTiles[this.level][k] == tile) {
						needed = true;
						break;
					}
					if (player.stats[3] == 0 && tile == 10) {
						needed = true;
						break;
					}
					if (tile == 15 && player.stats[3] > 0) {
						needed = true;
						break;
					}
				}
				if (needed && mapTiles[tile] == null) {
					System.out.println("**********" + tile);
					mapTiles[tile] = Image.createImage(data, 0, data.length);
				}
				// A load step whose id matches this tile counts toward the progress bar, and
				// `serviceRepaints` lets the bar be drawn during the load.
				for (int step = 0; step < GameData.loadSteps.length; step++) {
					if (GameData.loadSteps[step][0] == GameData.tileIds[tile]) {
						this.loadProgress++;
						this.repaint();
					}
					this.serviceRepaints();
				}
			}
		} catch (IOException ioexception) {
			System.out.println("loadAllRes error");
		} finally {
			try {
				datainputstream.close();
			} catch (IOException ioexception) {
			}
			data = null;
		}
	}

	public void initPlayer() {
		player = new Hero();
		// State starts with heroData slot 3 plus one, then the values 100 in slots 1 to 4 and 1 in
		// slot 5; the first four stats come from `heroData`, the rest start at 0.
		int[] state = { heroData[3] + 1, 100, 100, 100, 100, 1, 0, 0 };
		player.setState(state);
		int[] stats = { heroData[0], heroData[1], heroData[2], heroData[3],
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		player.setStats(stats);
		player.init();
	}

	/** Draws text wrapped to the area; '#' forces a line break. */
	public void drawWrappedText(Graphics graphics, String text, int[] area,
			int color) {
		int padX = 2;
		int padY = 2;
		int start = 0;
		int end = 0;
		// Lines are spaced by the font height and start 2 px in from the area's left and top
		// edges.
		int lineH = font.getHeight();
		int areaX = area[1];
		int areaW = area[3];
		int areaY = area[2];
		int textX = areaX + padX;
		graphics.setClip(area[1], area[2], area[3], area[4]);
		graphics.setFont(font);
		graphics.setColor(color);
		boolean done = false;
		boolean lineBreak = false;
		int lineNo = 0;
		while (!done) {
			// Adds characters to the line while its width stays below the area width minus
			// padding; with a 146 px area the limit is 142 px.
			while (font.stringWidth(text.substring(start, end)) < areaW
					- 2 * padX) {
				end++;
				if (end > text.length()) {
					done = true;
					break;
				}
				// A '#' ends the line early; the marker itself is skipped after drawing.
				if (end < text.length()
						&& text.charAt(end) == '#') {
					lineBreak = true;
					break;
				}
			}
			// Without a '#' the last character added overflowed, so the line steps back by one.
			if (!lineBreak)
				end--;
			graphics.drawString(text.substring(start, end), textX, areaY
					+ lineNo * lineH + padY, Graphics.TOP | Graphics.LEFT);
			if (lineBreak)
				end++;
			start = end;
			lineNo++;
			lineBreak = false;
		}
	}

	/** Splits text into pages that fit the area and adds them to lines. */
	public void wrapTextToLines(String text, int[] area) {
		int padX = 2;
		int padY = 2;
		int start = 0;
		int end = 0;
		int lineH = font.getHeight();
		int areaW = area[3];
		int areaH = area[4];
		boolean done = false;
		boolean lineBreak = false;
		while (!done) {
			// Page capacity area a total pixel width: lines per page × line width. With a 15 px font
			// and a 44 px area that area (44 − 2 × 2) / 15 = 2 lines × 135 px = 270 px.
			while (font.stringWidth(text.substring(start, end)) < (areaH - areaH
					/ lineH * padY)
					/ lineH * (areaW - 2 * padX)) {
				end++;
				if (end > text.length()) {
					done = true;
					break;
				}
				if (end < text.length()
						&& text.charAt(end) == '#') {
					lineBreak = true;
					break;
				}
			}
			if (!lineBreak)
				end--;
			// Each page holds as many characters as fit the area's line count times the line
			// width, or ends at a '#'.
			this.lines.addElement(text.substring(start, end));
			// Steps over the '#' so the next page does not start with it.
			if (lineBreak)
				end++;
			start = end;
			lineBreak = false;
		}
	}

	public void initBloodParticles() {
		if (this.particleImages == null)
			this.particleImages = new Image[3];
		this.particleImages[0] = GameData.loadImage("/res/xue");
		// Cuts three sprites from one strip: 3×3 at x 0, 4×3 at x 3 and 1×1 at x 4. Slot 0 holds
		// the source and is replaced last.
		this.particleImages[1] = Image.createImage(this.particleImages[0], 0, 0,
				3, 3, 0);
		this.particleImages[2] = Image.createImage(this.particleImages[0], 3, 0,
				4, 3, 0);
		this.particleImages[0] = Image.createImage(this.particleImages[0], 4, 0,
				1, 1, 0);
		this.particles = new int[10][7];
		for (int i = 0; i < this.particles.length; i++)
			this.resetBloodParticle(i);
	}

	public void resetBloodParticle(int i) {
		// x is 0–149, y is -39 to 0, and dx is -5 to 5 with 0 made 1; dy is 1–6 down. Slot 4 holds
		// the starting sprite index 1–2, slot 6 the current one, and slot 5 counts frames.
		this.particles[i][0] = Math.abs(Monster.rand.nextInt() % 150);
		this.particles[i][1] = -Math.abs(Monster.rand.nextInt() % 40);
		this.particles[i][2] = Monster.rand.nextInt() % 6;
		if (this.particles[i][2] == 0)
			this.particles[i][2]++;
		this.particles[i][3] = Math.abs(Monster.rand.nextInt() % 6) + 1;
		this.particles[i][4] = Math.abs(Monster.rand.nextInt() % 2) + 1;
		this.particles[i][5] = 0;
		this.particles[i][6] = this.particles[i][4];
	}

	public void updateBloodParticles() {
		if (this.particles != null) {
			for (int i = 0; i < this.particles.length; i++) {
				this.particles[i][0] += this.particles[i][2];
				this.particles[i][1] += this.particles[i][3];
				this.particles[i][5]++;
				// Every 10 frames a particle either respawns (one chance in four), or may shrink
				// its sprite index (one in three of the rest), and then gets a new random
				// velocity.
				if (this.particles[i][5] >= 10) {
					if (Math.abs(Monster.rand.nextInt() % 4) == 0)
						this.resetBloodParticle(i);
					else if (Math.abs(Monster.rand.nextInt() % 3) == 0
							&& this.particles[i][6] >= 1)
						this.particles[i][6]--;
					this.particles[i][5] = 0;
					this.particles[i][2] = Monster.rand.nextInt() % 6;
					if (this.particles[i][2] == 0)
						this.particles[i][2]++;
					this.particles[i][3] = Math.abs(Monster.rand.nextInt() % 6) + 1;
				}
				// Particles more than 10 px past either side or below y 230 respawn.
				if (this.particles[i][0] < -10 || this.particles[i][0] > 186
						|| this.particles[i][1] > 230)
					this.resetBloodParticle(i);
			}
		}
	}

	public void paintBloodParticles(Graphics graphics) {
		// Each particle is skipped on about one frame in 20, which makes it flicker.
		for (int i = 0; i < this.particles.length; i++)
			if (Math.abs(Monster.rand.nextInt() % 20) > 0)
				graphics.drawImage(this.particleImages[this.particles[i][6]],
						this.particles[i][0], this.particles[i][1], 0);
	}

	public void releaseParticles() {
		this.particleImages = null;
		this.particles = null;
	}

	public void initFallingParticles() {
		if (this.particleImages == null)
			this.particleImages = new Image[4];
		this.particleImages[0] = GameData.loadImage("/res/yu");
		this.particleImages[1] = Image.createImage(this.particleImages[0], 3, 0,
				7, 10, 0);
		this.particleImages[2] = Image.createImage(this.particleImages[0], 0, 10,
				9, 5, 0);
		this.particleImages[3] = Image.createImage(this.particleImages[0], 0, 16,
				10, 4, 0);
		// Four sprites are cut from one image, and slot 0, the source, is replaced last; slots 2
		// and 3 are the splash frames.
		this.particleImages[0] = Image.createImage(this.particleImages[0], 0, 0,
				3, 6, 0);
		this.particles = new int[10][7];
		for (int i = 0; i < this.particles.length; i++)
			this.resetFallingParticle(i);
	}

	public void resetFallingParticle(int i) {
		// x is 0–175 shifted by -99 to 99, and y is -60 to 19; dx is 2 or 3 toward the left, and
		// dy is six times that, 12 or 18 down. Slot 4 picks drop sprite 0 or 1.
		this.particles[i][0] = Math.abs(Monster.rand.nextInt() % 176)
				+ Monster.rand.nextInt() % 100;
		this.particles[i][1] = Math.abs(Monster.rand.nextInt() % 80) - 60;
		this.particles[i][2] = Math.abs(Monster.rand.nextInt() % 4);
		if (this.particles[i][2] < 2)
			this.particles[i][2] = 2;
		this.particles[i][3] = this.particles[i][2] * 6;
		this.particles[i][4] = Math.abs(Monster.rand.nextInt() % 2);
		this.particles[i][6] = 0;
	}

	public void updateFallingParticles() {
		if (this.particles != null) {
			for (int i = 0; i < this.particles.length; i++) {
				// While slot 6 is not negative the drop moves. Every 8 frames it has an even
				// chance of being set to -4, which starts a still splash that lasts until -1 and
				// then respawns.
				if (this.particles[i][6] > -1) {
					this.particles[i][0] -= this.particles[i][2];
					this.particles[i][1] += this.particles[i][3];
				}
				this.particles[i][6]++;
				if (this.particles[i][6] >= 8) {
					this.particles[i][6] = 0;
					if (Math.abs(Monster.rand.nextInt() % 2) == 0)
						this.particles[i][6] = -4;
				}
				// Drops that have finished splashing, left the 0–276 width or fallen below 240
				// respawn.
				if (this.particles[i][6] == -1 || this.particles[i][0] < 0
						|| this.particles[i][0] > 276
						|| this.particles[i][1] > 240)
					this.resetFallingParticle(i);
			}
		}
	}

	public void paintFallingParticles(Graphics graphics) {
		for (int i = 0; i < this.particles.length; i++) {
			graphics.setColor(12173240);
			// During the splash, values -4 and -3 draw splash sprites 2 and 3, moved by slots 4
			// and 5.
			if (Math.abs(Monster.rand.nextInt() % 20) > 0)
				if (this.particles[i][6] < -2)
					graphics
							.drawImage(
									this.particleImages[this.particles[i][6] + 6],
									this.particles[i][0]
											+ this.particles[i][4],
									this.particles[i][1]
											+ this.particles[i][5], 0);
				else
					graphics.drawImage(
							this.particleImages[this.particles[i][4]],
							this.particles[i][0], this.particles[i][1], 0);
		}
	}

	public void initMissionData() {
		// New-game defaults: hero and tank data are copied from `GameData`, and only the first
		// main weapon and the first engine are marked as owned.
		heroData = new int[GameData.defaultHeroData.length];
		for (int i = 0; i < heroData.length; i++)
			heroData[i] = GameData.defaultHeroData[i];
		tankData = new short[3][6];
		for (int i = 0; i < tankData.length; i++) {
			for (int j = 0; j < tankData[i].length; j++)
				tankData[i][j] = GameData.defaultTankData[i][j];
		}
		for (int i = 0; i < GameData.mainWeaponStats.length; i++) {
			if (i == 0)
				GameData.mainWeaponStats[i][5] = 1;
			else
				GameData.mainWeaponStats[i][5] = 0;
		}
		for (int i = 0; i < GameData.secondWeaponStats.length; i++)
			GameData.secondWeaponStats[i][4] = 0;
		for (int i = 0; i < GameData.engineStats.length; i++) {
			if (i == 0)
				GameData.engineStats[i][6] = 1;
			else
				GameData.engineStats[i][6] = 0;
		}
		// Every mission rating is cleared to 0.
		for (int i = 0; i < GameData.missionRatings.length; i++) {
			for (int j = 0; j < GameData.missionRatings[0].length; j++) {
				GameData.missionRatings[i][j] = 0;
				System.out.print("  missionData[" + i + "]+[" + j + "]=" + GameData.missionRatings[i][j]);
			}
			System.out.println();
		}
	}

	/**
	 * Reads record 1 of `tankdata` in the same field order `saveGameData` writes. If the read
	 * fails, the values not yet read stay 0.
	 */
	public void loadGameData() {
		heroData = new int[GameData.defaultHeroData.length];
		tankData = new short[3][6];
		RecordStore recordstore = null;
		try {
			// With no store the handle stays null, so the read below fails and falls into the
			// catch.
			recordstore = RecordStore.openRecordStore("tankdata", false);
		} catch (RecordStoreFullException recordstorefullexception) {
		} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
		} catch (RecordStoreException recordstoreexception) {
		}
		try {
			byte[] record = recordstore.getRecord(1);
			DataInputStream datainputstream = new DataInputStream(
					new ByteArrayInputStream(record));
			// Index 2 is read as an int and every other hero value as a signed byte, matching the
			// writer.
			for (int i = 0; i < heroData.length; i++) {
				if (i == 2)
					heroData[i] = datainputstream.readInt();
				else
					heroData[i] = datainputstream.readByte();
				System.out.println(" heroNowData[" + i + "]=" + heroData[i]);
			}
			for (int i = 0; i < tankData.length; i++) {
				for (int j = 0; j < tankData[i].length; j++) {
					tankData[i][j] = datainputstream.readByte();
					System.out.print(" tankNowData[" + i + "]+[" + j + "]=" + tankData[i][j]);
				}
				System.out.println();
			}
			for (int i = 0; i < GameData.mainWeaponStats.length; i++) {
				GameData.mainWeaponStats[i][5] = datainputstream.readShort();
				System.out.print(" mainArmData[" + i + "]=" + GameData.mainWeaponStats[i][5]);
			}
			for (int i = 0; i < GameData.secondWeaponStats.length; i++) {
				GameData.secondWeaponStats[i][4] = datainputstream.readShort();
				System.out.print(" minorArmData[" + i + "]=" + GameData.secondWeaponStats[i][4]);
			}
			for (int i = 0; i < GameData.engineStats.length; i++) {
				GameData.engineStats[i][6] = datainputstream.readShort();
				System.out.print(" engineData[" + i + "]=" + GameData.engineStats[i][6]);
			}
			for (int i = 0; i < GameData.missionRatings.length; i++) {
				for (int j = 0; j < GameData.missionRatings[0].length; j++) {
					GameData.missionRatings[i][j] = datainputstream.readByte();
					System.out.print("  missionData[" + i + "]+[" + j + "]=" + GameData.missionRatings[i][j]);
				}
				System.out.println();
			}
			datainputstream.close();
			datainputstream = null;
			recordstore.closeRecordStore();
			recordstore = null;
			record = null;
		} catch (Exception exception) {
			try {
				recordstore.closeRecordStore();
			} catch (Exception closeException) {
			}
		}
	}

	/**
	 * Copies the leading player stats into `heroData` and writes them with the tank, weapon,
	 * engine and rating data to record 1 of `tankdata`.
	 */
	public static void saveGameData() {
		heroData = new int[GameData.defaultHeroData.length];
		for (int i = 0; i < heroData.length; i++)
			heroData[i] = player.stats[i];
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("tankdata", false);
		} catch (Exception exception) {
		}
		// A new store gets a one-byte placeholder record, so record id 1 exists for `setRecord`.
		if (recordstore == null) {
			try {
				recordstore = RecordStore.openRecordStore("tankdata", true);
				byte[] initial = { 0 };
				recordstore.addRecord(initial, 0, 1);
				initial = null;
			} catch (RecordStoreFullException recordstorefullexception) {
			} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
			} catch (RecordStoreException recordstoreexception) {
			}
		}
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			try {
				// Values other than index 2 must fit in a signed byte, -128 to 127, to read back
				// unchanged; 200 would come back as -56.
				for (int i = 0; i < heroData.length; i++) {
					if (i == 2)
						dataoutputstream.writeInt(heroData[i]);
					else
						dataoutputstream.writeByte(heroData[i]);
				}
				for (int i = 0; i < tankData.length; i++) {
					for (int j = 0; j < tankData[i].length; j++) {
						dataoutputstream.writeByte(tankData[i][j]);
					}
				}
				for (int i = 0; i < GameData.mainWeaponStats.length; i++)
					dataoutputstream.writeShort(GameData.mainWeaponStats[i][5]);
				for (int i = 0; i < GameData.secondWeaponStats.length; i++)
					dataoutputstream.writeShort(GameData.secondWeaponStats[i][4]);
				for (int i = 0; i < GameData.engineStats.length; i++)
					dataoutputstream.writeShort(GameData.engineStats[i][6]);
				for (int i = 0; i < GameData.missionRatings.length; i++) {
					for (int j = 0; j < GameData.missionRatings[0].length; j++) {
						dataoutputstream.writeByte(GameData.missionRatings[i][j]);
					}
				}
			} catch (IOException ioexception) {
			}
			dataoutputstream.close();
			dataoutputstream = null;
			byte[] record = bytearrayoutputstream.toByteArray();
			// Replaces the whole of record 1 with the new bytes.
			recordstore.setRecord(1, record, 0, record.length);
			recordstore.closeRecordStore();
			recordstore = null;
			bytearrayoutputstream.close();
			bytearrayoutputstream = null;
			record = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Maps number keys 2/4/6/8/5 to the matching direction and fire codes. */
	public int handleKeyMap(int key) {
		// 0 means the key has no mapping; callers then keep the original code.
		int mapped = 0;
		// Key 5 and -5 both become -6. Keys 2, 8, 4 and 6 become -1, -2, -3 and -4.
		if (key != KEY_NUM5 && key != -5) {
			if (key == KEY_NUM2)
				mapped = -1;
			else if (key == KEY_NUM4)
				mapped = -3;
			else if (key == KEY_NUM6)
				mapped = -4;
			else if (key == KEY_NUM8)
				mapped = -2;
		} else
			mapped = -6;
		return mapped;
	}

	public static void drawImageRegion(Graphics graphics, Image image, int srcX,
			int srcY, int width, int height, int destX, int destY,
			int anchor, int transform) {
		// Transform 0 draws the whole image shifted so that only the source region shows inside
		// the destination clip.
		if (transform == 0) {
			graphics.setClip(destX, destY, width, height);
			graphics.drawImage(image, destX - srcX, destY - srcY, anchor);
		} else if (transform == 1) {
			// For 90° and 270° turns the clip swaps width and height to match the rotated region.
			graphics.setClip(destX, destY, height, width);
			graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT270, destX,
					destY, anchor);
		} else if (transform == 2) {
			graphics.setClip(destX, destY, width, height);
			graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, destX,
					destY, anchor);
		} else if (transform == 3) {
			graphics.setClip(destX, destY, height, width);
			graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT90, destX,
					destY, anchor);
		} else if (transform == 4) {
			graphics.setClip(destX, destY, width, height);
			graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, destX,
					destY, anchor);
		} else if (transform == 5) {
			graphics.setClip(destX, destY, width, height);
			graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, destX,
					destY, anchor);
		}
		// The clip is always reset to the full screen; a transform value outside 0–5 draws
		// nothing.
		graphics.setClip(0, 0, 176, 220);
	}

	public static void forwardRecord(String string, String text) {
		// Passes both strings to the shared `recordSaver`'s `send`.
		recordSaver.send(string, text);
	}

	public void onMessage(String string, boolean bool) {
		// Handles the callback result by the current state. A true result on screen 8 stores the
		// message as seen and resumes play; on screen 9 it stores the progress flag and returns to
		// the level screen.
		if (bool) {
			if (this.subState == 8) {
				messageSeen = 1;
				saveMessageState();
				this.subState = 3;
			} else if (this.subState == 9) {
				saveExists = 1;
				saveProgressRecord();
				this.releaseSecretScreen();
				this.releaseMissionAssets();
				this.beginMission(true);
			} else if (dialog.pauseLocked) {
				// Otherwise, with the dialog's pause lock set, a true result adds 100000 to player
				// stat 2 and releases the lock.
				player.stats[2] += 100000;
				dialog.pauseLocked = false;
			}
		} else if (this.subState == 8) {
			// A false result on a message screen clears this level's stored rating and returns to
			// the level screen.
			GameData.missionRatings[this.level / 4][this.level % 4] = 0;
			this.releaseSecretScreen();
			this.releaseMissionAssets();
			this.beginMission(true);
		} else if (this.subState == 9) {
			GameData.missionRatings[this.level / 4][this.level % 4] = 0;
			this.releaseSecretScreen();
			this.releaseMissionAssets();
			this.beginMission(true);
		} else if (dialog.pauseLocked)
			dialog.pauseLocked = false;
	}

	public void enterTutorialMessage() {
		tick = 0;
		// Message screen 9 shows mission text 0, wrapped before it is drawn.
		missionIndex = 0;
		wrapMissionText();
		this.subState = 9;
	}

	public void loadStringTable() {
		this.loadStringResource("/res/l1");
		// Only the title string is decoded; the other entries are used as read.
		gameTitle = decodeString(this.dataStrings[0]);
		missionTitles[0] = this.dataStrings[1];
		missionTitles[1] = this.dataStrings[2];
		missionTitles[2] = this.dataStrings[3];
		helpText = this.dataStrings[4];
		missionTexts[0] = this.dataStrings[5];
		missionTexts[1] = this.dataStrings[6];
		missionTexts[2] = this.dataStrings[7];
		missionTexts[3] = this.dataStrings[8];
	}

	public final void loadStringResource(String string) {
		DataInputStream datainputstream = null;
		datainputstream = new DataInputStream(this.getClass()
				.getResourceAsStream(string));
		try {
			// The resource starts with a short count followed by that many UTF strings.
			this.dataStrings = new String[datainputstream.readShort()];
			for (int i = 0; i < this.dataStrings.length; i++)
				this.dataStrings[i] = datainputstream.readUTF();
			datainputstream.close();
			datainputstream = null;
		} catch (Exception exception) {
			System.out.println("erro in readnDrawPosData");
		}
	}

	/** Undoes the +7 byte shift of a stored string. */
	public static String decodeString(String string) {
		String result = "";
		// The shift is undone on the bytes of the platform default encoding, and the result is
		// rebuilt with the same encoding.
		byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++)
			bytes[i] -= 7;
		return new String(bytes);
	}

	/** Splits the current mission text at "/r" and at 126 pixel width. */
	public static void wrapMissionText() {
		scrollPixel = 0;
		wrappedLines = new Vector();
		// Offset 0 starts the first line; the text length is added at the end, so n lines need n +
		// 1 offsets.
		wrappedLines.addElement(new Integer(0));
		int lineStart = 0;
		for (int pos = 0; pos < missionTexts[missionIndex].length(); pos++) {
			// The two characters "/r" force a break, and the next line starts after them.
			if (missionTexts[missionIndex].charAt(pos) == '/'
					&& missionTexts[missionIndex].charAt(pos + 1) == 'r') {
				wrappedLines.addElement(new Integer(pos + 2));
				pos++;
				lineStart = pos + 1;
			} else if (smallFont.stringWidth(missionTexts[missionIndex]
					.substring(lineStart, pos)) > 126) {
				// A line also breaks once the text since its start is wider than 126 px.
				wrappedLines.addElement(new Integer(pos));
				lineStart = pos;
			}
		}
		wrappedLines.addElement(new Integer(
				missionTexts[missionIndex].length()));
		scrollLine = 0;
	}

	public static void drawScrollText(Graphics graphics, String string, int x,
			int y, int width, int height, int style) {
		graphics.setColor(255, 255, 0);
		// With the 136 px height and 20 px lines, 136 / 20 + 1 = 7 lines are drawn.
		int visibleLines = height / lineHeight + 1;
		// The part of the scroll below one line moves every line up; with `scrollPixel` 30 the
		// drawing starts at `scrollLine` 1, shifted up 10 px.
		int baseY = y - scrollPixel % lineHeight;
		for (int line = scrollLine; line < scrollLine + visibleLines; line++) {
			if (line >= 0) {
				// Drawing stops at the last line that has an end offset.
				if (line + 1 > wrappedLines.size() - 1)
					return;
				int start = ((Integer) wrappedLines.elementAt(line))
						.intValue();
				int end = ((Integer) wrappedLines
						.elementAt(line + 1)).intValue();
				// Text from a '/' inside the line onward is cut, so the "/r" marker is not
				// printed.
				int slash = string.indexOf('/', start);
				String text;
				if (slash > 0 && slash < end)
					text = string.substring(start, slash);
				else
					text = string.substring(start, end);
				// Lines are spaced `lineHeight` + 1 = 21 px.
				graphics.drawString(text, x, baseY
						+ (line - scrollLine) * (lineHeight + 1), 0);
			}
		}
	}

	public void paintSoftKeys(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(255, 255, 0);
		// The two labels sit at the bottom corners of a black screen.
		graphics.drawString(softKeyLabels[0], 0, 200, 0);
		graphics.drawString(softKeyLabels[1], 146, 200, 0);
	}

	public void paintMessage(Graphics graphics) {
		this.paintSoftKeys(graphics);
		drawScrollText(graphics, missionTexts[missionIndex], 20, 20, 136, 136, 0);
	}

	public void handleMessageKey(int i) {
		switch (i) {
		case -7:
			// Key -7 declines: it clears this level's rating and returns to the level screen.
			GameData.missionRatings[this.level / 4][this.level % 4] = 0;
			this.releaseSecretScreen();
			this.releaseMissionAssets();
			this.beginMission(true);
			break;
		case -6:
			// Key -6 sends the title and the current mission's title string through
			// `forwardRecord`.
			forwardRecord(gameTitle, missionTitles[missionIndex]);
			break;
		case -4:
		case -2:
			// Scrolling moves 10 px, down to at most the line count × 20 − 180, and up to 0.
			if (scrollPixel < wrappedLines.size() * lineHeight - 180)
				scrollPixel += 10;
			scrollLine = scrollPixel / lineHeight;
			break;
		case -3:
		case -1:
			if (scrollPixel > 0)
				scrollPixel -= 10;
			scrollLine = scrollPixel / lineHeight;
			break;
		}
	}

	public void updateCountdown() {
		// The count stops at 310, so without a reset the check for exactly 300 passes only once.
		if (this.waitTicks < 310)
			this.waitTicks++;
		// While the message has not been accepted, it opens every 300 frames of play, because the
		// count starts again from 0 each time.
		if (this.waitTicks == 300 && messageSeen == 0) {
			tick = 0;
			this.waitTicks = 0;
			missionIndex = 2;
			wrapMissionText();
			this.subState = 8;
		}
	}

	public void handleMessageDetailKey(int i) {
		switch (i) {
		case -7:
			GameData.missionRatings[this.level / 4][this.level % 4] = 0;
			this.releaseSecretScreen();
			this.releaseMissionAssets();
			this.beginMission(true);
			break;
		case -6:
			forwardRecord(gameTitle, missionTitles[missionIndex]);
			break;
		case -4:
		case -2:
			if (scrollPixel < wrappedLines.size() * lineHeight - 180)
				scrollPixel += 10;
			scrollLine = scrollPixel / lineHeight;
			break;
		case -3:
		case -1:
			if (scrollPixel > 0)
				scrollPixel -= 10;
			scrollLine = scrollPixel / lineHeight;
			break;
		}
	}

	public void loadSaveState() {
		RecordStore recordstore = null;
		try {
			// `saveExists` is set from whether the store holds any record; a missing store raises
			// an exception and leaves the flag at 0.
			recordstore = RecordStore.openRecordStore("11111111111", false);
			if (recordstore.getNumRecords() > 0)
				saveExists = 1;
			else
				saveExists = 0;
			recordstore.closeRecordStore();
			recordstore = null;
		} catch (RecordStoreFullException recordstorefullexception) {
		} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
		} catch (RecordStoreException recordstoreexception) {
		}
	}

	public static void saveProgressRecord() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("11111111111", false);
		} catch (Exception exception) {
		}
		// A new store gets a one-byte placeholder so record 1 can be replaced below.
		if (recordstore == null) {
			try {
				recordstore = RecordStore.openRecordStore("11111111111", true);
				byte[] initial = { 0 };
				recordstore.addRecord(initial, 0, 1);
				initial = null;
			} catch (RecordStoreFullException recordstorefullexception) {
			} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
			} catch (RecordStoreException recordstoreexception) {
			}
		}
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			try {
				// Writes three bytes of 1 into record 1; `loadSaveState` only checks that the
				// store has a record.
				dataoutputstream.writeByte(1);
				dataoutputstream.writeByte(1);
				dataoutputstream.writeByte(1);
			} catch (IOException ioexception) {
			}
			dataoutputstream.close();
			dataoutputstream = null;
			byte[] record = bytearrayoutputstream.toByteArray();
			recordstore.setRecord(1, record, 0, record.length);
			recordstore.closeRecordStore();
			recordstore = null;
			bytearrayoutputstream.close();
			bytearrayoutputstream = null;
			record = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void loadMessageState() {
		RecordStore recordstore = null;
		try {
			// `messageSeen` is set from whether the store holds any record; a missing store leaves
			// it at 0.
			recordstore = RecordStore.openRecordStore("messagedata_1", false);
			if (recordstore.getNumRecords() > 0)
				messageSeen = 1;
			else
				messageSeen = 0;
			recordstore.closeRecordStore();
			recordstore = null;
		} catch (RecordStoreFullException recordstorefullexception) {
		} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
		} catch (RecordStoreException recordstoreexception) {
		}
	}

	public static void saveMessageState() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("messagedata_1", false);
		} catch (Exception exception) {
		}
		if (recordstore == null) {
			try {
				// The store is created on first use with a placeholder record, so that `setRecord`
				// has a record 1 to replace.
				recordstore = RecordStore.openRecordStore("messagedata_1", true);
				byte[] initial = { 0 };
				recordstore.addRecord(initial, 0, 1);
				initial = null;
			} catch (RecordStoreFullException recordstorefullexception) {
			} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
			} catch (RecordStoreException recordstoreexception) {
			}
		}
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			try {
				dataoutputstream.writeByte(1);
				dataoutputstream.writeByte(1);
				dataoutputstream.writeByte(1);
			} catch (IOException ioexception) {
			}
			dataoutputstream.close();
			dataoutputstream = null;
			byte[] record = bytearrayoutputstream.toByteArray();
			recordstore.setRecord(1, record, 0, record.length);
			recordstore.closeRecordStore();
			recordstore = null;
			bytearrayoutputstream.close();
			bytearrayoutputstream = null;
			record = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
