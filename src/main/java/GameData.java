/*
 * Holds the game's fixed tables and a few helpers that the other classes share. The map helpers
 * turn a pixel point into a cell of GameMap.buildings after checking it against GameMap.pixelW and
 * pixelH, so buildings, pixelW, pixelH, tileW and tileH must all describe the same map before any
 * of them is called. drawAnimation reads three tables in turn: Midlet.animations gives a list of
 * part ids for each frame, frameParts gives each part a frame and an offset, and frames cuts a
 * rectangle out of TankGameCanvas.mapTiles. The equipment, mission and dialog tables are parallel
 * arrays indexed by item or mission number. Their public rows, such as the stock columns and the
 * tank rows, are changed at run time by the shop and mission code.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's static data (equipment, missions, texts, sprite tables) and the map and drawing
 * helpers that the other classes share. Map helpers take pixel coordinates; a cell is
 * GameMap.buildings[y / tileH][x / tileW].
 */
public class GameData {

	/** Writes a map cell; points off the map are ignored. */
	public static void setCell(int x, int y, byte value) {
		// The check must come first. Integer division would otherwise fold small negative
		// coordinates into row or column 0. With 16-pixel tiles, as the tests use, (17, 33) lands
		// in buildings[2][1].
		if (x >= 0 && y >= 0 && x < GameMap.pixelW && y < GameMap.pixelH) {
			GameMap.buildings[y / GameMap.tileH][x / GameMap.tileW] = value;
		}
	}

	/** The cell at a point, or -128 off the map. */
	public static int getTile(int x, int y) {
		// Checked before dividing: -1 / 16 is 0 in Java, so without this test x = -1 would read
		// column 0 instead of reporting off-map.
		if (x < 0 || y < 0 || x >= GameMap.pixelW || y >= GameMap.pixelH) {
			// -128 is non-zero, so isOccupied treats everything past the edge as solid.
			return -128;
		}
		return GameMap.buildings[y / GameMap.tileH][x / GameMap.tileW];
	}

	/** True for any non-empty cell, and off the map. */
	public static boolean isOccupied(int x, int y) {
		// Negative cell values count as occupied as well, including the -128 that getTile returns
		// off the map.
		return getTile(x, y) != 0;
	}

	/** True when (px, py) lies in the rectangle, edges included. */
	public static boolean inRect(int px, int py, int left, int top, int right, int bottom) {
		// Every edge is inclusive. In a 10..30 by 20..40 rectangle, (30, 40) is inside and (31,
		// 30) is not.
		return px >= left && px <= right && py >= top && py <= bottom;
	}

	/** Loads a PNG resource named without its extension; null when it cannot be read. */
	public static Image loadImage(String path) {
		// The extension is added here, so callers pass a name such as "/x" and not "/x.png".
		try {
			return Image.createImage(path + ".png");
		} catch (IOException e) {
			// The failure is only printed to standard output. Any caller that draws the result
			// must handle the null itself.
			System.out.println("loadImage " + path + " " + e);
			return null;
		}
	}

	/** Draws text at its top-left corner with a one-pixel outline. */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outline) {
		// The four copies offset by one pixel are drawn first in the outline colour, and the text
		// is drawn last on top. Reversing the order would cover the text with its own outline.
		g.setColor(outline);
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Fills a rectangle with a translucent 0xAARRGGBB colour. */
	public static void fillAlphaRect(int x, int y, int w, int h, Graphics g, int argb) {
		// One row of w identical pixels is built and drawn h times. This avoids allocating a w * h
		// array. A w or h of 0 draws nothing.
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			// processAlpha is true, so the alpha byte of argb blends with what is already drawn
			// instead of being copied over it.
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
		}
	}

	/**
	 * The index in Midlet.animations[type - 1] of an action seen in a facing: four facings per
	 * action. The last argument is always 0 in the callers.
	 */
	public static int getAnimation(int type, int action, int facing, int frame) {
		// type and frame are ignored. Action 0 seen in facing 2 is index 2, and action 1 in facing
		// 2 is index 6.
		return action * 4 + facing;
	}

	/**
	 * Draws frame counter / 2 of an animation at (x, y), each part centred on its offset, and
	 * returns the next counter: 0 once the last frame has been shown.
	 */
	public static int drawAnimation(Graphics g, int typeIndex, int anim, int x, int y, int counter) {
		// typeIndex is the 0-based row, i.e. type - 1 in the callers' terms.
		short[][] animation = Midlet.animations[typeIndex][anim];
		// A counter left over from a longer animation is reset before use. On a one-frame
		// animation a counter of 3 gives 3 / 2 = 1, which is out of range, so drawing restarts at
		// frame 0.
		if (counter / 2 >= animation.length) {
			counter = 0;
		}
		// Dividing by two shows each frame for two consecutive calls.
		short[] partIds = animation[counter / 2];
		for (int i = 0; i < partIds.length; i++) {
			// Each part id picks a {frame, dx, dy} entry, and the frame picks an {image, x, y, w,
			// h} rectangle.
			short[] part = frameParts[partIds[i]];
			short[] frame = frames[part[0]];
			// The rectangle is centred on the part's offset point. Part {19, -12, -8} uses frame
			// 19, which is 4 by 4, so its top-left is drawn at (x - 14, y - 10).
			TankGameCanvas.drawImageRegion(g, TankGameCanvas.mapTiles[frame[0]], frame[1], frame[2],
					frame[3], frame[4], x + part[1] - frame[3] / 2, y + part[2] - frame[4] / 2, 0, 0);
		}
		// The counter advances after drawing and wraps when it passes the last frame. For a
		// two-frame animation, successive returns from 0 are 1, 2, 3, 0.
		counter++;
		if (counter / 2 >= animation.length) {
			counter = 0;
		}
		return counter;
	}

	// ---- player and equipment. Item names: group digit, two-digit index, '-', name.

	/** player.stats[0..3]: [2] merit, [3] current tank row. */
	public static int[] defaultHeroData = { 0, 0, 30000, 0 };

	/**
	 * Per tank: chassis, main weapon, secondary weapon, engine (-1: none fitted), special slots, owned.
	 * A locked tank gets its main weapon and engine from finishMission when it unlocks.
	 */
	public static short[][] defaultTankData = { { 0, 0, -1, 0, 0, 1 }, { 1, -1, -1, -1, 0, 0 },
			{ 2, -1, -1, -1, 0, 0 } };

	/** Per chassis: weight, base armour. */
	public static short[][] chassisStats = { { 200, 300 }, { 250, 450 }, { 300, 600 } };

	/**
	 * Weight, damage, fits (ones tank 0, tens tank 1, hundreds tank 2), buy, sell, stock, reload
	 * ticks, rank.
	 */
	public static short[][] mainWeaponStats = { { 100, 10, 111, 3000, 1500, 1, 12, 0 },
			{ 120, 14, 111, 6000, 3000, 0, 12, 0 }, { 150, 20, 110, 15000, 7500, 0, 13, 0 },
			{ 130, 16, 111, 20000, 10000, 0, 8, 1 }, { 300, 32, 110, 30000, 15000, 0, 15, 1 },
			{ 350, 45, 100, 32000, 16000, 0, 16, 2 } };
	/**
	 * Rows match mainWeaponStats by index. The leading digit 0 groups main weapons, as 1 groups
	 * secondary weapons and 2 groups engines.
	 */
	public static String[] mainWeaponNames = { "000-75mm炮", "001-85mm炮", "002-100mm炮",
			"003-双联机炮", "004-122mm炮", "005-电磁炮" };
	/**
	 * The texts restate damage, weight, chassis limits and rank from mainWeaponStats. For example,
	 * row 2 fits 110, so it does not fit tank 0, and its text says so. A change to the stats has
	 * to be mirrored here.
	 */
	public static String[] mainWeaponDescriptions = {
			"75毫米坦克炮：轻便可靠，各型底盘均可安装。火力10，重量100。",
			"85毫米坦克炮：火力14，重量120，各型底盘均可安装。",
			"100毫米坦克炮：火力20，重量150。一号底盘无法安装。",
			"双联机炮：射速快，火力16，重量130。需要军衔下士。",
			"122毫米重炮：火力32，重量300，需要大负载发动机。需要军衔下士。",
			"电磁炮：火力45，重量350，只有三号底盘可以安装。需要军衔中士。" };

	/** Weight, fits, buy, sell, stock, rank. The index is the special weapon's skill. */
	public static short[][] secondWeaponStats = { { 30, 111, 5000, 2500, 0, 0 },
			{ 40, 111, 10000, 5000, 0, 0 }, { 60, 110, 20000, 10000, 0, 1 },
			{ 50, 111, 15000, 7500, 0, 1 }, { 50, 100, 25000, 12500, 0, 2 } };
	/**
	 * Group 1. The position in this array is also the skill index that the secondary-weapon stats
	 * row refers to.
	 */
	public static String[] secondWeaponNames = { "100-穿甲弹", "101-电磁干扰器", "102-集束炸弹",
			"103-护盾发生器", "104-维修机器人" };
	/**
	 * The chassis and rank limits in these texts follow the fits and rank columns of
	 * secondWeaponStats. Row 2 has fits 110 and rank 1, and rankNames[1] is the rank named in its
	 * text.
	 */
	public static String[] secondWeaponDescriptions = {
			"穿甲弹：按*键射出一发威力巨大的炮弹，命中即可摧毁敌人。",
			"电磁干扰器：按*键使所有敌人停止行动一段时间。",
			"集束炸弹：按*键攻击全部敌人。一号底盘无法安装，需要军衔下士。",
			"护盾发生器：按*键开启护盾，一段时间内不受伤害。需要军衔下士。",
			"维修机器人：按*键立即修复全部装甲。只有三号底盘可以安装，需要军衔中士。" };

	/** Weight, load limit, speed, fits, buy, sell, stock, rank. */
	public static short[][] engineStats = { { 100, 500, 3, 111, 3000, 1500, 1, 0 },
			{ 120, 700, 3, 111, 10000, 5000, 0, 0 }, { 150, 900, 4, 110, 30000, 15000, 0, 1 },
			{ 180, 1100, 5, 100, 31000, 15500, 0, 3 } };
	/**
	 * Group 2, in the same order as engineStats.
	 */
	public static String[] engineNames = { "200-柴油机", "201-涡轮柴油机", "202-燃气轮机",
			"203-复合动力机" };
	/**
	 * Load limit and speed in the texts match columns 1 and 2 of engineStats. Row 3 asks for rank
	 * 3, which is rankNames[3].
	 */
	public static String[] engineDescriptions = {
			"柴油机：负载500，速度3。",
			"涡轮柴油机：负载700，速度3，各型底盘均可安装。",
			"燃气轮机：负载900，速度4。一号底盘无法安装，需要军衔下士。",
			"复合动力机：负载1100，速度5。只有三号底盘可以安装，需要军衔上士。" };

	/**
	 * Indexed by the rank column of the equipment tables, which only uses 0 to 3. A new player is
	 * shown rankNames[0].
	 */
	public static String[] rankNames = { "列兵", "下士", "中士", "上士", "少尉", "中尉", "上尉", "少校" };
	/**
	 * The level screen shows entry 1 as the first of its player info values.
	 */
	public static String[] playerLabels = { "车长", "装甲一连" };

	/** Reward per difficulty and rating 0-4; a failed mission (rating 0) costs merit. */
	public static short[][] rewards = { { -1000, 1000, 2000, 3000, 5000 },
			{ -2000, 2000, 4000, 6000, 10000 }, { -3000, 3000, 6000, 9000, 15000 } };

	// ---- units and structures

	/** Footprint {cols, rows} of types 1-9 (tanks and enemies), left and up from the anchor. */
	public static byte[][] unitSize = { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 },
			{ 1, 1 }, { 2, 2 }, { 2, 2 } };
	/** Footprint of structure types 10-20. */
	public static byte[][] structureSize = { { 1, 1 }, { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 },
			{ 2, 2 }, { 2, 2 }, { 2, 2 }, { 1, 1 }, { 1, 1 }, { 1, 1 } };
	/** Enemy types 4-9: -, 0 walks, x step, y step, hp, max hp, shot damage, payout, sight x, y. */
	public static short[][] monsterStats = { { 4, 0, 2, 1, 30, 30, 20, 200, 96, 64 },
			{ 5, 0, 2, 1, 50, 50, 25, 300, 112, 80 }, { 6, 0, 4, 2, 40, 40, 20, 300, 128, 96 },
			{ 7, 0, 2, 1, 80, 80, 35, 500, 128, 96 }, { 8, 0, 2, 1, 150, 150, 45, 800, 144, 112 },
			{ 9, 0, 2, 1, 300, 300, 60, 1500, 160, 128 } };
	/**
	 * Structure types 10-20: type, -, hp, -, payout. 18 heals, 19 adds special ammo and 20 pays
	 * its amount.
	 */
	public static short[][] structureStats = { { 10, 0, 60, 60, 100 }, { 11, 0, 150, 150, 500 },
			{ 12, 0, 200, 200, 800 }, { 13, 0, 120, 120, 600 }, { 14, 0, 300, 300, 1500 },
			{ 15, 0, 250, 250, 1000 }, { 16, 0, 180, 180, 700 }, { 17, 0, 400, 400, 2000 },
			{ 18, 0, 1, 1, 100 }, { 19, 0, 1, 1, 1 }, { 20, 0, 1, 1, 500 } };

	// ---- missions: 20, mission n stored at [n / 4][n % 4]

	public static String introText = "公元2035年，黑鹰军团越过边境，向我国发动了突然袭击。#边防部队奋力抵抗，但敌军的钢铁洪流势不可挡。#装甲一连车长斯卡林接到命令：驾驶新型坦克，深入敌后，粉碎敌人的进攻。#一场血与火的考验开始了……#按左软键开始游戏，右软键返回。";
	/**
	 * One name per row of missionNames, i.e. one per group of four missions.
	 */
	public static String[] stageNames = { "第一章 边境", "第二章 丛林", "第三章 荒漠", "第四章 雪原", "第五章 决战" };
	/**
	 * The numeric prefix is 1-based. Mission 9 is stored at [9 / 4][9 % 4] = [2][1] and is titled
	 * "10-…".
	 */
	public static String[][] missionNames = { { "01-边境遭遇", "02-护送车队", "03-坚守哨所", "04-拔除据点" },
			{ "05-雨夜突围", "06-营救情报员", "07-丛林扫荡", "08-保卫桥头" },
			{ "09-沙漠风暴", "10-限时突击", "11-绿洲之战", "12-守卫油田" },
			{ "13-雪原追击", "14-冰封要塞", "15-暴风雪", "16-雪地游击" },
			{ "17-最后防线", "18-钢铁洪流", "19-血战到底", "20-终极决战" } };
	/**
	 * Same 5 by 4 shape as missionNames, with every entry zero until written.
	 */
	public static byte[][] missionRatings = new byte[5][4];

	/**
	 * Unlike missionNames, this and the following dialog tables are flat and indexed directly by
	 * the mission number 0 to 19.
	 */
	public static String[] missionIntros = {
			"边境线上，敌军的先头部队已经越境。斯卡林的坦克连奉命前出侦察，迎头痛击来犯之敌。",
			"一支运送弹药的车队被困在边境。敌军正向车队所在地逼近，必须尽快把车队带出险境。",
			"边防哨所是我军在边境的最后据点，敌人的装甲部队正向哨所发起进攻。",
			"敌军在边境修建了前进据点，源源不断地向前线输送兵力。",
			"大雨倾盆，我军在丛林边缘陷入敌军包围，必须在天亮前冲出重围。",
			"我方情报员在丛林深处被困，敌人正在搜捕他。",
			"丛林里隐藏着大量敌军坦克，它们随时可能袭击我军的补给线。",
			"丛林中的大桥是我军唯一的补给通道，敌人企图夺取大桥。",
			"沙漠中狂风四起，敌军的装甲集群借着沙暴向我军阵地推进。",
			"敌军在沙漠中修建了两座雷达站，指引着他们的炮火。",
			"绿洲是沙漠中唯一的水源，敌我双方都志在必得。",
			"油田是国家的命脉，黑鹰军团派出了精锐部队前来破坏。",
			"敌军残部向北逃窜，进入了茫茫雪原。",
			"雪原上的冰封要塞里，关押着我军的战俘。",
			"暴风雪来临之前，必须消灭雪原上所有的敌军。",
			"敌军的游击部队在雪原上四处袭扰，威胁我军后方。",
			"黑鹰军团集结了全部兵力，向我军的最后防线发起总攻。",
			"敌人的重型坦克部队出现在战场上，这是一场钢铁与钢铁的较量。",
			"敌军总部就在眼前，他们正在疯狂地增援。",
			"最后的决战到来了。摧毁黑鹰军团的指挥中心，结束这场战争！" };
	/**
	 * '#' marks the breaks between the lines of a briefing, as it does in introText.
	 */
	public static String[] missionBriefings = {
			"任务目标：#消灭所有敌人。",
			"任务目标：#到达车队所在地，保护车队，#再前往东南方的集结地。",
			"任务目标：#消灭所有敌人，#不要让哨所全部被摧毁。",
			"任务目标：#消灭所有敌人，#摧毁敌军据点。",
			"任务目标：#在时限内消灭所有敌人。",
			"任务目标：#保护情报员所在的营地，#到达北方的接应地点，#然后消灭所有敌人。",
			"任务目标：#消灭所有敌人。",
			"任务目标：#消灭所有敌人，#不要让桥头工事全部被摧毁。",
			"任务目标：#消灭所有敌人，#摧毁敌军阵地。",
			"任务目标：#在时限内摧毁雷达站，#并消灭所有敌人。",
			"任务目标：#消灭所有敌人。",
			"任务目标：#消灭所有敌人，#不要让油田设施全部被摧毁。",
			"任务目标：#消灭所有敌人，#摧毁敌军营地。",
			"任务目标：#保护战俘营地，#到达西北方的要塞，#然后消灭所有敌人。",
			"任务目标：#在时限内消灭所有敌人。",
			"任务目标：#消灭所有敌人。",
			"任务目标：#消灭所有敌人，#不要让防线工事全部被摧毁。",
			"任务目标：#消灭所有敌人，#摧毁敌军工厂。",
			"任务目标：#在时限内摧毁敌军总部，#并消灭所有敌人。",
			"任务目标：#消灭所有敌人，#摧毁敌军指挥中心。" };
	/**
	 * Each '#'-separated piece is one speaker's line, written as the speaker, a full-width colon,
	 * then the text.
	 */
	public static String[] startDialogs = {
			"将军：斯卡林，敌军的先头部队越境了。#斯卡林：明白，我这就去教训他们！#将军：5键开火，右软键打开菜单。祝你好运！",
			"情报员：车队被困在西北方，敌人正在逼近！#斯卡林：我马上赶过去。",
			"将军：哨所一旦失守，边境就全完了。#斯卡林：只要我还在，哨所就在！",
			"情报员：敌人的据点就在北边。#斯卡林：把它们统统拔掉！",
			"将军：天亮前必须冲出去，时间不多了！#斯卡林：放心吧，将军。",
			"情报员：我被困在营地，敌人快找到我了！#斯卡林：坚持住，我这就来！",
			"将军：丛林里到处是敌人的坦克，小心埋伏。#斯卡林：来多少，消灭多少！",
			"将军：大桥绝不能丢！#斯卡林：保证完成任务！",
			"情报员：沙暴中发现大批敌军装甲部队。#斯卡林：正好练练手。",
			"将军：敌人的雷达站必须在时限内摧毁！#斯卡林：交给我吧。",
			"将军：拿下绿洲，我军就能坚持下去。#斯卡林：明白！",
			"情报员：敌人的精锐部队正扑向油田！#斯卡林：让他们有来无回！",
			"将军：不能让敌人逃出雪原。#斯卡林：追！",
			"情报员：战俘营地遭到敌军围攻！#斯卡林：我去接应他们。",
			"将军：暴风雪快来了，速战速决！#斯卡林：是！",
			"情报员：敌人的游击部队就在附近。#斯卡林：把他们找出来！",
			"将军：这是最后的防线，身后就是祖国！#斯卡林：誓与阵地共存亡！",
			"情报员：敌人的重型坦克出现了！#斯卡林：再硬的壳也要砸开！",
			"将军：敌军总部就在前方，时间紧迫！#斯卡林：冲啊！",
			"将军：斯卡林，胜利就在眼前！#斯卡林：为了和平，最后一战！" };
	/**
	 * Only missions 1, 5, 9, 13 and 18 have text. These are the type 2 and type 5 missions and the
	 * type 4 missions that have targets, which are the ones the tests see stop in a mid dialog.
	 */
	public static String[] midDialogs = {
			"",
			"情报员：车队已安全撤离！#将军：干得好，立刻前往东南方的集结地！",
			"",
			"",
			"",
			"情报员：我已经安全了，谢谢你！#将军：现在消灭剩下的敌人！",
			"",
			"",
			"",
			"将军：雷达站已被摧毁！#斯卡林：接下来收拾剩下的敌人。",
			"",
			"",
			"",
			"情报员：战俘已经全部救出！#将军：好样的，消灭剩下的敌人！",
			"",
			"",
			"",
			"",
			"将军：敌军总部已被摧毁！#斯卡林：剩下的敌人一个也别想跑！",
			"" };
	/**
	 * One success text per mission. Mission 5 and mission 13 announce the new tanks that
	 * finishMission unlocks.
	 */
	public static String[] successDialogs = {
			"将军：干得漂亮，斯卡林！#斯卡林：这只是开始。",
			"情报员：车队安全到达了！#将军：你立了大功。",
			"将军：哨所守住了！#斯卡林：敌人休想前进一步。",
			"情报员：敌人的据点全部被拔除了。#将军：很好，继续前进！",
			"将军：我们冲出来了！#斯卡林：天亮了。",
			"情报员：谢谢你救了我！#将军：斯卡林，上级奖励你一辆新坦克！",
			"将军：丛林里的敌人被肃清了。#斯卡林：补给线安全了。",
			"将军：大桥保住了！#斯卡林：敌人一辆也没过去。",
			"情报员：敌人的阵地被摧毁了！#将军：沙漠是我们的了。",
			"将军：雷达站已毁，敌人成了瞎子！#斯卡林：漂亮！",
			"将军：绿洲拿下了！#斯卡林：终于可以喝口水了。",
			"情报员：油田安然无恙！#将军：你保住了国家的命脉。",
			"将军：敌军营地被摧毁了！#斯卡林：他们跑不远了。",
			"情报员：战俘全部获救！#将军：斯卡林，你将驾驶我们最好的坦克！",
			"将军：暴风雪来之前完成了任务！#斯卡林：回家暖和一下。",
			"情报员：游击部队被消灭了！#将军：后方安全了。",
			"将军：防线守住了！#斯卡林：敌人的总攻失败了。",
			"情报员：敌人的工厂被摧毁了！#将军：他们再也造不出坦克了。",
			"将军：敌军总部被摧毁了！#斯卡林：最后一战就要来了。",
			"将军：黑鹰军团被彻底击败了！#斯卡林：战争结束了，和平回来了。" };
	/**
	 * Shared by every mission, unlike the per-mission success texts.
	 */
	public static String failureDialog = "将军：斯卡林，任务失败了。#斯卡林：我一定会回来的！";
	/**
	 * enterSecretScreen on mission 19 puts this text in briefingText[0].
	 */
	public static String endingText = "战争结束了。#黑鹰军团的指挥中心被摧毁，残余的敌军纷纷投降。#斯卡林和他的战友们用鲜血和钢铁守卫了祖国的每一寸土地。#和平终于回来了。#感谢您的游戏！";
	/** Per mission: 0-5, see TankGameCanvas.checkMissionComplete. */
	public static byte[] missionTypes = { 0, 2, 1, 3, 4, 5, 0, 1, 3, 4, 0, 1, 3, 5, 4, 0, 1, 3, 4, 3 };
	/** Enemies per mission, those on the map included. */
	public static byte[] enemyTotals = { 6, 8, 8, 10, 10, 10, 12, 12, 12, 14, 14, 14, 15, 15, 16, 16, 18, 18, 20, 24 };
	/** Where more enemies appear: row, col, type triples. */
	public static byte[][] spawnPoints = { { 8, 16, 5, 9, 21, 5, 4, 16, 5 }, { 2, 16, 4, 17, 14, 4, 12, 22, 5 }, { 5, 2, 4, 9, 12, 4, 9, 7, 5 }, { 8, 5, 5, 5, 4, 4, 8, 15, 5 }, { 10, 13, 4, 2, 21, 6, 4, 11, 5 }, { 3, 9, 4, 9, 8, 5, 12, 14, 5 }, { 5, 7, 5, 13, 2, 4, 14, 12, 4 }, { 4, 22, 4, 13, 21, 5, 5, 19, 5 }, { 5, 19, 6, 8, 22, 7, 4, 12, 6, 8, 4, 5 }, { 4, 6, 6, 4, 14, 7, 14, 21, 6, 2, 3, 7 }, { 3, 23, 5, 4, 4, 6, 12, 16, 7, 2, 14, 6 }, { 11, 8, 6, 13, 3, 6, 9, 4, 6, 4, 17, 5 }, { 10, 6, 8, 14, 3, 7, 5, 24, 8, 11, 25, 6 }, { 13, 5, 6, 8, 13, 8, 14, 2, 8, 3, 20, 8 }, { 14, 23, 6, 12, 2, 6, 8, 20, 8, 3, 16, 6 }, { 12, 25, 8, 14, 3, 8, 7, 19, 6, 8, 25, 6 }, { 12, 3, 8, 2, 24, 8, 14, 21, 8, 3, 15, 8, 10, 22, 9 }, { 12, 11, 8, 14, 16, 8, 9, 26, 7, 2, 27, 9, 9, 23, 7 }, { 9, 21, 8, 13, 26, 8, 12, 2, 8, 13, 19, 9, 3, 8, 8 }, { 10, 12, 9, 2, 20, 8, 2, 10, 9, 17, 15, 7, 2, 16, 9 } };
	/** Structure ids (10 + their order on the map) that the mission type watches. */
	public static byte[][] targetIds = { {  }, { 11, 12 }, { 12, 14 }, { 11, 13 }, {  }, { 12, 15 }, {  }, { 12, 14, 15 }, { 11, 12, 14 }, { 11, 14 }, {  }, { 14, 15, 16 }, { 10, 11, 13 }, { 10, 15 }, {  }, {  }, { 11, 14, 16 }, { 10, 11, 12, 13 }, { 10, 11, 12 }, { 11, 12, 14, 15 } };
	/**
	 * An alias to the same array object, not a copy, so a write through either name changes both.
	 */
	public static byte[][] specialStructures = targetIds;
	/** How placeBuilding flags those structures: 1, 2, 5 ours to defend, 3, 4 theirs. */
	public static byte[] mapMode = { 0, 2, 1, 3, 4, 5, 0, 1, 3, 4, 0, 1, 3, 5, 4, 0, 1, 3, 4, 3 };
	/** 0 none, 1 rain, 2 blood. */
	public static byte[] weatherTypes = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 2, 2, 2, 2 };

	// ---- map art: images in /res/mapdata.spg, frames {image, x, y, w, h} on them, parts {frame, dx, dy}

	/** The images that each mission decodes besides its tank. */
	public static byte[][] levelTiles = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14 } };
	/**
	 * Entries are {image index into TankGameCanvas.mapTiles, x, y, w, h}. Entries 11 to 13 cut
	 * three adjacent 12 by 12 cells from image 4, at x 0, 12 and 24.
	 */
	public static short[][] frames = {
			{ 0, 0, 0, 16, 16 },
			{ 1, 0, 0, 16, 16 },
			{ 8, 0, 0, 16, 16 },
			{ 2, 0, 0, 16, 16 },
			{ 9, 0, 0, 16, 16 },
			{ 9, 0, 0, 14, 12 },
			{ 2, 0, 0, 16, 16 },
			{ 2, 0, 0, 6, 14 },
			{ 3, 0, 0, 14, 14 },
			{ 3, 0, 0, 30, 30 },
			{ 11, 0, 0, 30, 30 },
			{ 4, 0, 0, 12, 12 },
			{ 4, 12, 0, 12, 12 },
			{ 4, 24, 0, 12, 12 },
			{ 5, 0, 0, 18, 14 },
			{ 5, 0, 0, 16, 12 },
			{ 12, 0, 0, 30, 24 },
			{ 6, 0, 0, 4, 4 },
			{ 6, 4, 0, 4, 4 },
			{ 7, 0, 0, 4, 4 },
			{ 7, 0, 0, 8, 8 },
			{ 13, 0, 0, 24, 24 },
			{ 14, 0, 0, 20, 20 },
			{ 10, 0, 0, 20, 16 },
			{ 15, 0, 0, 22, 18 },
			{ 15, 0, 0, 24, 20 } };
	/**
	 * Entries are {frame, dx, dy}, with offsets taken from the anchor point passed to
	 * drawAnimation. Pairs that differ only by a small negative dy, such as {23, 0, 0} and {23, 0,
	 * -1}, reuse one frame at two heights. Parts 6 to 9 place frame 19 at the four corners (±12,
	 * ±8).
	 */
	public static short[][] frameParts = {
			{ 23, 0, 0 },
			{ 23, 0, -1 },
			{ 20, 0, 0 },
			{ 21, 0, 0 },
			{ 21, 0, -2 },
			{ 22, 0, 0 },
			{ 19, -12, -8 },
			{ 19, 12, 8 },
			{ 19, 12, -8 },
			{ 19, -12, 8 },
			{ 24, 0, 0 },
			{ 24, 0, -1 },
			{ 25, 0, 0 },
			{ 25, 0, -1 },
			{ 19, -8, -11 },
			{ 19, 8, 11 },
			{ 19, 8, -11 },
			{ 19, -8, 11 },
			{ 14, 0, 0 },
			{ 14, 0, -1 },
			{ 15, 0, 0 },
			{ 15, 0, -1 },
			{ 16, -8, -8 },
			{ 16, -8, -9 },
			{ 20, -8, -8 },
			{ 21, -8, -8 },
			{ 21, -8, -10 },
			{ 22, -8, -8 },
			{ 19, -26, -22 },
			{ 19, 10, 6 },
			{ 19, 10, -22 },
			{ 19, -26, 6 },
			{ 8, 0, 0 },
			{ 9, -8, -8 },
			{ 10, -8, -8 },
			{ 11, 0, 0 },
			{ 11, 0, -3 },
			{ 11, 0, -6 },
			{ 12, 0, 0 },
			{ 12, 0, -3 },
			{ 12, 0, -6 },
			{ 13, 0, 0 },
			{ 13, 0, -3 },
			{ 13, 0, -6 },
			{ 17, 0, 0 },
			{ 18, 0, 0 } };
	/**
	 * Seventeen ascending values, one more than tileIds has entries and as many as loadSteps.
	 */
	public static int[] tileOffsets = { 0, 82, 165, 247, 347, 436, 519, 594, 670, 753, 835, 920, 1021, 1119, 1213, 1307, 1398 };
	/**
	 * Nine single-part lists. The last four repeat the frame ids of the first four.
	 */
	public static short[][][] buildingSprites = { { { 3, 0, 0 } }, { { 4, 0, 0 } }, { { 5, 0, 0 } }, { { 6, 0, 0 } }, { { 7, 0, 0 } }, { { 3, 0, 0 } }, { { 4, 0, 0 } }, { { 5, 0, 0 } }, { { 6, 0, 0 } } };
	/**
	 * Six entries, each value appearing twice in a row.
	 */
	public static short[] groundTiles = { 0, 0, 1, 1, 2, 2 };
	/**
	 * An identity table: every index holds its own value, so a lookup through it changes nothing.
	 */
	public static byte[] tileIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
	/** One loading step per image, and one for the map. */
	public static byte[][] loadSteps = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 },
			{ 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 } };
}
