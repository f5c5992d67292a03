/*
 * Runs the menu screens of a tank game on a 176x220 MIDP canvas: main menu, mission select, shop
 * and upgrade workshop, switched by the static uiState. Everything on screen is built from
 * sprites. spriteInfo cuts rectangles out of the loaded images, and frameTable lists, per group,
 * state and frame, which sprites to place around the screen centre. buildFrameRects turns the
 * layout-only sprites into absolute rectangles that the painters fetch with getFrameRects. Keys go
 * through handleKeyByState to one handler per screen; the handlers move byte-array cursors and set
 * modal flags, and paint later reads those same cursors and flags. Purchases, sales and equipment
 * changes write straight into GameData tables and TankGameCanvas.tankData, then call refreshUi to
 * rebuild the derived lists. setTanks must run before any screen that reads currentTank.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 坦克界面类，存放所有和界面显示相关的属性和方法
 */
public class TankScreen implements Actor {

	// 加载图像所需变量，由loadStateImages加载
	public Image images[] = new Image[5]; // 未加载的图片为null
	/**
	 * The position in this array is the image slot. images[], the three id lists below and column
	 * 0 of drawable spriteInfo rows all index it, and slots 1 and 2 are the digit strips that
	 * drawNumber clips from. A spriteInfo row with a sixth column carries a transform code from 0
	 * to 5. Each frameTable frame is a flat list of (sprite, dx, dy) triples.
	 */
	public static final String [] imagePaths = {
			"/UIres/31.png",
			"/UIres/number1.png",
			"/UIres/number2.png",
			"/UIres/menuText3.png",
			"/UIres/menuText1.png"
					};

	// 公用的图片，每次加载界面资源时都会加载
	public static final byte commonImageIds[] = {
			0,1,2
				};
	// 主菜单界面的图片
	public static final byte menuImageIds[] = {
			3
				};
	// 关卡界面的图片
	public static final byte levelImageIds[] = {
			4
				};

	// {图像编号, left, top, width, height, [翻转类型：0~5]}
	// 图像编号为-1时是逻辑区域：{-1, 图像编号, left, top, width, height}
	public short[][] spriteInfo = {
			{ 0, 140, 63, 36, 29 },		//0
			{ 0, 140, 33, 35, 29 },		//1
			{ 0, 64, 33, 21, 24 },		//2
			{ 0, 60, 33, 21, 24 },		//3
			{ 0, 60, 33, 21, 24, 4 },	//4
			{ 0, 99, 33, 21, 24 },		//5
			{ 0, 93, 33, 21, 24 }, 		//6
			{ 0, 104, 33, 22, 24 },		//7
			{ 3, 0, 16, 35, 16 }, 		//8
			{ 3, 36, 0, 34, 16 }, 		//9
			{ 3, 0, 32, 35, 16 }, 		//10
			{ 3, 35, 32, 34, 16 }, 		//11
			{ -1, 5, 11, 15, 158, 45 },	//12
			{ -1, 5, 2, 2, 172, 37 },	//13
			{ 0, 60, 33, 32, 24 },		//14
			{ 0, 93, 33, 33, 24 }, 		//15
			{ 0, 157, 117, 20, 20 }, 	//16
			{ -1, 5, 0, 0, 145, 47 },	//17
			{ 0, 0, 203, 10, 8 }, 		//18
			{ 0, 10, 203, 10, 8 }, 		//19
			{ 0, 1, 33, 53, 63 }, 		//20
			{ 0, 21, 203, 7, 7 }, 		//21
			{ 0, 21, 203, 7, 7, 2 }, 	//22
			{ 0, 29, 203, 7, 7 }, 		//23
			{ 0, 29, 203, 7, 7, 2 }, 	//24
			{ 0, 127, 47, 12, 8, 5 }, 	//25
			{ 0, 0, 0, 176, 32 }, 		//26
			{ 0, 36, 97, 69, 10, 3 },	//27
			{ 0, 105, 97, 69, 10, 3 }, 	//28
			{ 0, 0, 159, 176, 38 }, 	//29
			{ 0, 36, 108, 138, 8, 1 }, 	//30
			{ 0, 60, 58, 57, 22 }, 		//31
			{ 0, 60, 58, 57, 22, 4 }, 	//32
			{ 0, 58, 138, 38, 20 }, 	//33
			{ 0, 133, 138, 43, 20 }, 	//34
			{ 0, 13, 167, 38, 20 }, 	//35
			{ 3, 0, 0, 70, 16 }, 		//36
			{ 3, 70, 17, 34, 16 }, 		//37
			{ 3, 71, 32, 33, 16 }, 		//38
			{ 3, 35, 16, 34, 16 }, 		//39
			{ 4, 0, 17, 57, 15 }, 		//40
			{ 4, 0, 33, 56, 15 }, 		//41
			{ 4, 58, 34, 58, 16 }, 		//42
			{ 4, 58, 0, 59, 16 }, 		//43
			{ 4, 58, 17, 58, 16 }, 		//44
			{ 4, 0, 0, 58, 16 }, 		//45
			{ 0, 117, 117, 19, 19 }, 	//46
			{ 0, 62, 117, 17, 20 }, 	//47
			{ 0, 137, 117, 20, 20 }, 	//48
			{ 0, 99, 117, 17, 17 }, 	//49
			{ 0, 80, 117, 18, 17 },  	//50
			{ -1, 6, 0, 22, 176, 29 },	//51
			{ -1, 5, 0, 22, 176, 29 },	//52
			{ -1, 7, 0, 38, 176, 29 },	//53
			{ -1, 5, 0, 28, 176, 29 }, 	//54
			{ -1, 8, 0, 28, 176, 29 }, 	//55
			{ -1, 6, 0, 0, 136, 121 }, 	//56
			{ -1, 6, 0, 0, 133, 15	},	//57
			{ -1, 6, 0, 0, 103, 15 }, 	//58
			{ -1, 5, 156, 117, 20, 20 },//59
			{ -1, 5, 37, 26, 36, 15 }, 	//60
			{ -1, 5, 3, 18, 154, 108 }, //61
			{ 0, 118, 58, 7, 10 }, 		//62
			{ -1, 5, 1, 33, 63, 24 }, 	//63
			{ -1, 5, 11, 15, 50, 60 }, 	//64
			{ -1, 5, 11, 15, 83, 60 }, 	//65
			{ 0, 56, 92, 81, 3, 4 }, 	//66
			{ 0, 56, 92, 81, 3 }, 		//67
			{ 0, 31, 117, 27, 29 }, 	//68
			{ 0, 140, 63, 36, 29, 4 },	//69
			{ 0, 158, 63, 18, 29 }, 	//70
			{ 0, -1, 118, 32, 29 }, 	//71
			{ 0, 127, 76, 12, 8 }, 		//72
			{ 0, 127, 33, 12, 51 },		//73
			{ 0, 127, 33, 12, 51, 5 },	//74
			{ -1, 7, 0, 38, 115, 18 },	//75
			{ 0, 127, 40, 12, 8 }, 		//76
			{ -1, 5, 127, 40, 12, 8 }, 	//77
			{ -1, 8, 0, 0, 5, 8 }, 		//78
			{ 0, 135, 175, 5, 6, 4 }, 	//79
			{ -1, 5, 60, 33, 32, 24 }, 	//80
			{ -1, 6, 0, 0, 32, 72 }, 	//81
			{ -1, 6, 39, 0, 100, 8 }, 	//82
			{ -1, 6, 39, 0, 57, 18 }, 	//83
			{ -1, 6, 39, 0, 15, 8 }, 	//84
			{ 0, 90, 203, 87, 24 }, 	//85
			{ -1, 5, 0, 0, 30, 8 }, 	//86
			{ 0, 1, 170, 5, 12 }, 		//87
			{ -1, 5, 11, 15, 158, 23 },	//88
			{ 0, 56, 91, 81, 4, 4 }, 	//89
			{ 0, 57, 91, 81, 4 }, 		//90
			{ 0, 56, 93, 81, 2 }, 		//91
			{ 0, 56, 93, 81, 2, 4 },	//92
			{ -1, 5, 0, 0, 156, 54	},	//93
			{ -1, 5, 0, 0, 142, 54 }, 	//94
			{ 0, 56, 91, 81, 2, 4 },	//95
			{ 0, 56, 91, 81, 2 }, 		//96
	};

	// 存放不同组、状态下，每个帧的精灵编号及相对屏幕中心的偏移：{精灵编号, dx, dy, ...}
	public short [][][][] frameTable = {
			{ // id = 0
				{ // state = 0
					{ 0, -70, 0, 0, -35, 0, 0, 0, 0, 0, 35, 0, 0, 70, 0 },
					{ 1, -70, 0, 1, -35, 0, 1, 0, 0, 1, 35, 0, 1, 70, 0 },
					{ 2, 0, 0, 3, -21, 0, 4, 21, 0 },
					{ 5, -1, 0, 6, -22, 0, 7, 21, 0 },
					{ 8, -18, -30, 9, 18, -30 },
					{ 10, -18, -30, 11, 18, -30 },
					{ 12, -1, 45 },
					{ 13, 0, 83 },
					{ 14, 0, 0 },
					{ 15, 0, 0 },
					{ 16, 0, 0 },
					{ 17, -1, -45 },
					{ 18, 0, 0 },
					{ 19, 0, 0 },
					{ 20, 52, -72, 20, -1, -72, 20, -54, -72, 20, -54, -12, 20, 52, -12, 20, -1, -12, 20, -1, 48, 20, -54, 48, 20, 52, 48 },
					{ 21, 0, 0 },
					{ 22, 0, 0 },
					{ 23, 0, 0 },
					{ 24, 0, 0 },
					{ 25, 0, 0 }
				},
				{ // state = 1
					{ 26, 0, -88, 27, 112, -67, 28, 112, 2, 29, 0, 85, 30, -19, -68, 31, -54, 84, 32, 54, 85 }
				},
				{ // state = 2
					{ 33, -54, 84 },
					{ 34, 56, 85 },
					{ 34, 56, 85, 33, -54, 84 },
					{ 35, 56, 85 }
				},
				{ // state = 3
					{ 36, -1, -59, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 9, 18, -30, 8, -18, -30 },
					{ 36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 9, 17, -31, 8, -19, -31 },
					{ 36, 0, -58, 37, 17, -3, 9, -18, -3, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 9, 18, -30, 8, -18, -30 },
					{ 36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 17, 24, 9, -18, 24, 9, 18, -30, 8, -18, -30 },
					{ 36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -19, 51, 9, 17, 51, 39, 18, 25, 9, -17, 25, 9, 18, -30, 8, -18, -30 },
					{ 36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 11, 18, -30, 10, -18, -30 }
				},
				{ // state = 4
					{ 40, -40, 3, 41, -39, 27, 42, -38, 54, 43, 37, 53, 44, 37, 28, 45, 36, 4 },
					{ 40, -39, 4, 41, -40, 26, 42, -38, 54, 43, 37, 53, 44, 37, 28, 45, 36, 4 },
					{ 40, -39, 4, 41, -39, 27, 42, -39, 53, 43, 37, 53, 44, 37, 28, 45, 36, 4 },
					{ 40, -39, 4, 41, -39, 27, 42, -38, 54, 43, 37, 53, 44, 37, 28, 45, 35, 3 },
					{ 40, -39, 4, 41, -39, 27, 42, -38, 54, 43, 37, 53, 44, 36, 27, 45, 36, 4 },
					{ 40, -39, 4, 41, -39, 27, 42, -38, 54, 43, 36, 52, 44, 37, 28, 45, 36, 4 }
				},
				{ // state = 5
					{ 46, -59, -61, 47, -23, -59, 48, 12, -59 },
					{ 46, -58, -60, 47, -24, -60, 48, 12, -59 },
					{ 46, -58, -60, 47, -23, -59, 48, 11, -60 }
				},
				{ // state = 6
					{ 49, -65, -62, 50, -30, -61 },
					{ 49, -64, -61, 50, -31, -62 }
				}
			},
			{ // id = 1
				{
					{ 51, 0, -59, 52, 0, -31, 53, 0, -3, 54, 0, 25, 55, 0, 54, 26, 0, -88, 28, 112, 2, 30, -19, -68, 29, 0, 85,
						32, 54, 85, 31, -54, 84, 27, 112, -67, 33, -55, 84 }
				},
				{
					{ 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 56, 0, -4, 28, 112, 2, 27, 112, -67, 34, 54,
						85, 33, -55, 84 }
				},
				{
					{ 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 33, -55, 84, 56, 0, -4, 34, 54, 85, 27, 112,
						-67, 28, 112, 2 }
				},
				{
					{ 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -55, 84, 57, -13, -64, 57, -13, -22, 57, -13, 18, 58,
						-8, -44, 58, -7, -3, 58, -7, 36, 27, 112, -67, 28, 112, 2, 59, -70, -42, 59, -70, -1, 59, -70, 38, 34, 55,
						85, 33, -56, 84 }
				},
				{
					{ 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 20, -1, 18, 60, 0, -62, 61, -1, 5, 27, 112,
						-67, 28, 112, 2, 34, 55, 85 }
				}
			},
			{ // id = 2
				{
					{ 20, 51, -42, 20, -2, -42, 20, -54, -42, 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 62,
						73, 52, 62, 73, 2, 63, -39, 3, 63, -39, 28, 63, -39, 53, 63, 36, 3, 63, 36, 28, 63, 36, 53, 62, 73, 27, 62,
						-76, 51, 62, -76, 27, 62, -76, 0, 64, -53, -42, 65, 19, -42, 27, 112, -67, 28, 112, 2, 66, -41, -12, 67, 38,
						-12, 33, -55, 84 }
				},
				{
					{ 68, -13, 53, 69, -62, 26, 69, -62, -3, 28, 112, 2, 69, -62, 54, 69, -62, -58, 70, -65, 54, 69, -62, -32,
						27, 112, -67, 70, -65, -58, 70, -65, 26, 70, -65, -3, 70, -65, -32, 59, -68, -59, 59, -68, -31, 59, -68, -2,
						59, -68, 27, 59, -68, 55, 68, -11, 26, 68, -11, -3, 68, 12, 26, 68, 12, -3, 68, 35, 26, 68, -11, -59, 68,
						35, -3, 68, 53, 26, 68, 53, -3, 68, 12, -59, 68, 35, -59, 68, -11, -32, 68, 11, 53, 68, 34, 53, 68, 12, -32,
						71, -40, 54, 68, 53, -59, 68, 53, 53, 68, 35, -32, 68, 53, -32, 29, 0, 85, 71, -40, 27, 71, -40, -2, 71,
						-40, -58, 72, 73, 13, 72, 73, -19, 73, 73, -48, 74, 73, 42, 30, -19, -68, 26, 0, -88, 71, -40, -31, 75, 5,
						-60, 75, 5, -33, 75, 5, -4, 75, 5, 25, 75, 5, 52, 72, 73, -11, 72, 73, 5, 32, 54, 85, 72, 73, -3, 31, -54,
						84, 76, 73, -54, 76, 73, 50, 77, 73, -53, 77, 73, 50, 34, 55, 85, 33, -55, 84 },
					{ 69, -62, 26, 69, -62, -3, 28, 112, 2, 69, -62, 54, 69, -62, -58, 70, -65, 54, 69, -62, -32, 27, 112, -67,
						70, -65, -58, 70, -65, 26, 70, -65, -3, 70, -65, -32, 59, -68, -59, 59, -68, -31, 59, -68, -2, 59, -68, 27,
						59, -68, 55, 68, -11, 26, 68, -11, -3, 68, 11, 26, 68, 11, -3, 68, 33, 26, 68, -11, -59, 68, 33, -3, 68, 53,
						26, 68, 53, -3, 68, 11, -59, 68, 33, -59, 68, -11, -32, 68, -11, 53, 68, 11, 53, 68, 33, 53, 68, 12, -32,
						71, -40, 54, 68, 53, -59, 68, 53, 53, 68, 33, -32, 68, 53, -32, 29, 0, 85, 71, -40, 27, 71, -40, -2, 71,
						-40, -58, 72, 73, 13, 72, 73, -19, 73, 73, -48, 74, 73, 42, 30, -19, -68, 26, 0, -88, 71, -40, -31, 75, 5,
						-62, 75, 5, -35, 75, 5, -6, 75, 5, 23, 75, 5, 50, 72, 73, -11, 72, 73, 5, 32, 54, 85, 72, 73, -3, 31, -54,
						84, 78, 60, -60, 78, 60, -32, 78, 60, -3, 78, 60, 26, 79, 54, -60, 79, 54, -32, 79, 54, -3, 79, 54, 26, 76,
						73, 50, 76, 73, -54, 77, 74, -53, 77, 74, 50, 34, 55, 85, 33, -55, 84 }
				},
				{
					{ 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 80, -57, -58, 80, -22, -58, 80, 13, -58, 81,
						-63, -7, 82, 22, -30, 82, 22, -12, 82, 22, 5, 82, 22, 23, 83, -51, 45, 84, 34, 50, 27, 112, -67, 28, 112, 2,
						34, 55, 85, 33, -55, 84 }
				}
			},
			{ // id = 3
				{
					{ 26, 0, -88, 30, -19, -68, 80, -63, -60, 80, -29, -60, 74, 73, 42, 73, 73, -23, 72, 73, 7, 76, 73, -29,
						72, 73, 13, 69, -62, 53, 70, -65, 53, 69, -62, 24, 70, -65, 24, 69, -62, -5, 70, -65, -5, 69, -62, -34, 70,
						-65, -34, 71, -40, 54, 71, -40, -32, 71, -40, -3, 71, -40, 26, 68, -11, 53, 68, 11, 53, 68, 33, 53, 68, 53,
						53, 68, -11, -33, 29, 0, 85, 68, 12, -33, 68, 33, -33, 32, 54, 85, 31, -54, 84, 76, 73, 50, 68, 53, -33, 68,
						-11, -4, 68, -11, 25, 68, 11, -4, 68, 11, 25, 68, 33, 25, 68, 33, -4, 68, 53, -4, 68, 53, 25, 85, 34, -60,
						86, 57, -59, 75, 5, -33, 75, 5, -4, 75, 5, 25, 75, 5, 53, 59, -68, -33, 59, -68, -4, 59, -68, 25, 59, -68,
						53, 27, 112, -67, 28, 112, 2, 87, -11, -61, 87, -47, -61, 87, -81, -60, 77, 73, -28, 77, 73, 50, 34, 56, 85,
						33, -57, 84 }
				},
				{
					{ 26, 0, -88, 30, -19, -68, 15, 60, -60, 74, 73, 18, 73, 73, -21, 69, -62, 27, 70, -65, 27, 69, -62, -2, 70,
						-65, -2, 69, -62, -31, 70, -65, -31, 71, -40, -29, 71, -40, 0, 71, -40, 29, 68, -11, -30, 29, 0, 85, 68, 12,
						-30, 68, 33, -30, 32, 54, 85, 31, -54, 84, 68, 53, -30, 68, -11, -1, 68, -11, 28, 68, 11, -1, 68, 11, 28,
						68, 33, 28, 68, 33, -1, 68, 53, -1, 68, 53, 28, 85, -37, -61, 49, 60, -60, 86, -15, -60, 75, 5, -32, 75, 5,
						-3, 75, 5, 26, 59, -68, -30, 59, -68, -1, 76, 73, -27, 59, -68, 28, 88, -1, 55, 76, 73, 26, 27, 112, -67,
						28, 112, 2, 89, -41, -45, 90, 39, -45, 91, 38, 43, 92, -41, 43, 77, 73, -26, 77, 73, 26, 34, 56, 85, 33,
						-57, 84 }
				}
			},
			{ // id = 4
				{
					{ 26, 0, -88, 30, -19, -68, 74, 73, 53, 73, 73, 10, 69, -62, 54, 76, 73, 61, 70, -65, 54, 69, -62, 26, 70,
						-61, 26, 69, -62, -2, 70, -65, -2, 71, -40, 54, 71, -40, -1, 71, -40, 27, 68, -11, 53, 68, 11, 53, 68, 33,
						53, 68, 53, 53, 29, 0, 85, 32, 54, 85, 31, -54, 84, 68, -11, -2, 68, -11, 26, 68, 11, -2, 68, 11, 26, 68,
						33, 26, 68, 33, -2, 68, 53, -2, 68, 53, 26, 93, -1, -44, 94, 3, -45, 75, 5, -4, 75, 5, 24, 75, 5, 51, 59,
						-68, -1, 59, -68, 26, 59, -68, 54, 95, -41, -15, 76, 73, 4, 96, 39, -15, 27, 112, -67, 28, 112, 2, 77, 73,
						8, 77, 73, 54, 34, 54, 85, 33, -55, 84 }
				}
			}
		};

	/**
	 * Set only by setTanks, which keeps currentTank equal to tanks[tankIndex]. The getters of
	 * currentTank take a tank slot index, so one Hero answers for all three loadouts shown on the
	 * mission and workshop screens.
	 */
	public Hero[] tanks; // 玩家的坦克数组
	public Hero currentTank; // 当前选定的自己的坦克对象
	public byte tankIndex; // 当前选定的自己的坦克的编号

	/**
	 * Filled once by buildFrameRects. Each value is an int[][] of {-1, left, top, width, height}
	 * screen rectangles, in the order the layout regions appear among that frame's triples. A
	 * frame without layout regions gets no entry.
	 */
	public Hashtable frameRects; // 各帧逻辑区域的实际位置，键值为 组<<16|状态<<8|帧
	public Font font;		//由initFont初始化
	public int fontWidth;
	public int fontHeight;

	/**
	 * The shop description box grows upward by this many pixels. paintShopScreen raises it by 6
	 * per frame while descriptionOpen is set and lowers it by 9 per frame after closing, and
	 * drawInfoBox subtracts it from the box top.
	 */
	public int textScrollOffset = 0; // 商店说明文字框向上展开的偏移量

	/**
	 * Because it is static, every TankScreen shares it. setUiState writes it, and the key,
	 * refresh, paint and setSubState dispatchers all switch on it; any value outside 100-103 falls
	 * to their empty defaults.
	 */
	public static byte uiState; // 当前大界面：100主菜单，101关卡，102商店，103改造

	/**
	 * The code only stores 10 or -1 here, where -1 means the sub screen chosen by subState is
	 * showing. levelMenuState, shopState and upgradeState follow the same 10 / -1 pattern.
	 */
	public byte menuState; // 主菜单界面状态，10表示显示主菜单
	public byte subState; // 主菜单界面子状态

	public byte levelMenuState; // 关卡界面状态，10表示显示关卡菜单
	public byte levelSubState; // 关卡界面子状态

	public boolean levelConfirmed;
	public byte shopState; // 商店界面状态，10表示显示商店菜单
	public byte shopSubState; // 商店购买界面子状态

	public boolean confirmingPurchase; //是否正在确认购买装备
	public boolean insufficientFunds; //是否购买装备时功勋值不足
	public boolean sellConfirm; //是否正在确认出售装备
	/**
	 * In the shop the star key toggles this flag, and while it is true the shop ignores every
	 * other key. pauseLocked blocks the toggle and keeps the full-screen overlay of the shop
	 * detail view up until key -7.
	 */
	public boolean descriptionOpen = false;
	public boolean pauseLocked = false;
	public byte upgradeState;
	public byte upgradeSubState;
	public boolean upgradeDetail = false;
	public boolean exitConfirm = false;
	/**
	 * Cursor arrays come in two layouts. Three-byte arrays, set by setPagerState, hold {selected,
	 * count, layout} and are moved by navigatePager. Five-byte arrays, set by initPager, hold
	 * {position in page, page, page count, page size, items on last page} and are moved by
	 * handlePagerKey. The two kinds must not be mixed, because each reads the bytes differently.
	 */
	public byte menuCursor[];
	public byte optionCursor[];
	public byte difficultyCursor[];
	public byte soundCursor[];
	/**
	 * Index i stands for setting value i + 1. setUiState marks the stored TankGameCanvas setting
	 * minus one as true, and the difficulty and vibration handlers set exactly one entry true when
	 * a value is picked.
	 */
	public boolean difficultyFlags[] = { true, false, false };
	public boolean soundFlags[] = { true, false };
	public boolean onOffFlags[] = { true, false };
	public byte mainCursor[];
	/**
	 * Refreshed from the record store each time the main menu is entered. While it is false, the
	 * continue item is drawn with an alternate frame and confirming it does nothing.
	 */
	public boolean saveExists = false;
	public byte levelCursor[];
	/**
	 * Holds one five-byte pager per stage, each over that stage's mission names at four per page.
	 * The stage list itself is levelCursor.
	 */
	public byte levelCursors[][];
	public boolean levelDetailOpen = false;
	public byte shopTankCursor[];
	public boolean shopSwapPending = false;
	public boolean saveDone = false;
	public byte optionsCursor[];
	public byte shopCursor[];
	/**
	 * Holds one pager per shop category at three items per page. Their totals come from the
	 * itemNames array lengths, which never change after class loading.
	 */
	public byte[][] shopPagers;
	public byte shopSubCursor[];
	public byte upgradeCursor[];
	/**
	 * Holds one pager per tank over the four upgradeMenuNames entries. The tank itself is picked
	 * with upgradeCursor.
	 */
	public byte upgradeCursors[][];
	public boolean upgradeConfirm = false;
	public boolean upgradeOverweight = false;
	public boolean upgradeNoSlot = false;
	public boolean upgradeNoCharge = false;
	public boolean upgradeNoRank = false;
	public boolean upgradeNoCap = false;
	/**
	 * Holds one pager per upgradeOptions list. initUpgradeTables creates them empty, and
	 * refreshUi(103) resizes them with updatePager each time the lists are rebuilt.
	 */
	public byte upgradePagers[][];
	public final String aboutText = GameData.introText;
	public final String difficultyLabels[] = { "难度设置：", "振动开关：" };
	public final String difficultyNames[] = { "容易", "一般", "困难" };
	public final String onOffNames[] = { "开", "关" };
	public final String aboutTitle = "关  于";
	public final String helpTitle = TankGameCanvas.missionTexts[3];
	public final String helpButton = "帮  助";
	public final String operationGuide = "操作指南：本游戏由于采用了四十五度俯视角设计，为了方便玩家操作，23、78、14、69和方向键分别是控制坦克的上下左右移动，5键为攻击键，*键是发射次要武器的特殊攻击键。为了方便玩家，本游戏设置了雷达键，0，游戏中按下可直接开启或关闭雷达；同时设置了＃键的持续攻击键，按下后坦克将自动连续攻击，玩家只需要控制方向即可。游戏中5键对话，右软键调出菜单。\r难度说明：游戏中拥有三级难度的调节，不同难度下，敌人的智能不同，战斗胜利后所获得的奖励也不同。\r任务说明：游戏中，所有关卡均设置了评价标准，单任务最高评价为四勋，勋章数影响军衔的升降。所有已开启关卡可以重复游戏，以便让玩家可以积累资金和勋章。装备的购买需要消耗功勋值，功勋值可以通过消灭敌方坦克获得。但是请注意，如果接受任务后，没有完成该任务，系统将根据难度不同相应的自动扣除一部分功勋值。\r购买说明：不同的装备除了属性值的不同外，还有所需军衔以及所适用底盘的不同，玩家在购买时可以按*键查看详细的装备说明文档。\r改造说明：玩家在游戏中可以通过商店购买获得不同装备，之后，玩家可以去改造仓库中改造。根据不同的装备，坦克会发生攻击、速度、装甲等方面的变化。不过需要注意的是，发动机更会拥有负重的概念，所有装备的重量不能超过总负重，否则改造无法进行。如果总重量小于总负重，中间的差额负重将转化为玩家坦克的装甲值通过任务，玩家可以获得不同级别的坦克，不同坦克的可改造程度和可适用装备是不同的，玩家可以在坦克换乘选项中换乘不同坦克。";
	public static final String[] playerInfoLabels = { "斯卡林", "军衔", "功勋" };
	public static String playerInfoValues[] = new String[playerInfoLabels.length];
	public static final String []levelNames = GameData.stageNames;
	public static final String [][]levelTexts = GameData.missionNames;
	public static byte [][]levelData = GameData.missionRatings;
	public static String[][] levelTextsCache = new String[GameData.missionRatings.length][4];

	public static final String[] mainLabels = { "主要武器：", "次要武器：", "发动机：" };
	public static final String[] shopLabels = { "*主要武器*", "*次要武器*", "*发动机*" };
	public static String[][] itemNames = new String[3][];
	static {
		itemNames[0] = new String[GameData.mainWeaponNames.length];
		itemNames[1] = new String[GameData.secondWeaponNames.length];
		itemNames[2] = new String[GameData.engineNames.length];
	}
	public static String[] ownedItemNames;
	public static String sellPrompt = "价值$功勋值，是否确认贩卖？";
	public static String buyPrompt = "需要$功勋值，是否确认购买？";
	public static final String[] specialAmmoLabels = { "增加特殊弹槽", "减少特殊弹槽" };
	public static final String[] fireLabels = { "火力：", "重量：", "负载：" };
	public String []upgradeTexts = new String[fireLabels.length];
	public static final String[] weightLabels = { "重量：", "负载：" };
	public String []upgradeSecondTexts = new String[weightLabels.length];
    public static final String[] speedLabels={"速度：","重量：","负载："};
    public String []upgradeEngineTexts = new String[speedLabels.length];
    public String []unusedTexts = new String[1];
    public String[][] upgradeOptions=new String[4][];
    public static final String[] upgradeMenuNames = { "改造主要武器",
        "改造次要武器", "改造发动机", "改造弹槽" };
    public static final String[] upgradeLabels = { "主武器：", "次武器：", "发动机：", "弹槽数：" };
    public static String[][] upgradeSummary=new String[3][4];
    public static final String[] powerLabels={"火力： ","装甲： ","负载： ","移动： "};
    public static final String[] specialAmmoNames = {"特殊弹槽："};
    /**
     * Each entry divides one bar row (firepower, armour, weight, speed) into ten segments. For
     * example, a value of 20 with unit 8 gives 20 / 8 = 2, plus 1 for the remainder, so three
     * segments are lit.
     */
    public static final int[] upgradeUnits = { 8, 100, 110, 1 };
    /**
     * These three per-tank tables are refilled by refreshWeaponLabels from currentTank and from
     * tankData rows 0-2.
     */
    public static String[][] weaponNameTable=new String[3][3];
    public static int[][] tankStatValues=new int[3][4];
    public static String[][] armorText=new String[3][1];
	/**
	 * offsetY through textLines hold the layout cache and scroll position of drawScrollText, which
	 * every text box it draws shares.
	 */
	public int offsetY=0;
	public int pageIndex=0;
	public int linesPerPage;
	public int lineCount;
	public int pageCount;
	/**
	 * True while no page move is in progress. drawScrollText clears it when it changes pageIndex
	 * and sets it again once offsetY reaches the new page, so each move advances exactly one page.
	 */
	public boolean scrollUp=true;
	public String lastText="";
	/**
	 * Holds two strings per wrapped line, the start and end character index into lastText, which
	 * are parsed back with Integer.parseInt when drawing.
	 */
	public Vector textLines=new Vector();
	public final int maxLevel=3;

	/**
	 * handleMainKey sets these flags on keys -2 and -1 in the help screens. paintMainScreen clears
	 * them once drawScrollText reports the page move finished, and helpDirection mirrors them as
	 * 1, -1 or 0.
	 */
	public boolean helpScrollDown=false;
	public boolean helpScroll=false;
    public int helpDirection=0;

	/**
	 * These give the bounds of the unlocked missions and are recomputed in setUiState(101).
	 * levelRows is the number of selectable stages and levelCols the selectable missions in the
	 * last of them; 5 and 4 mean nothing is locked.
	 */
	public int levelRows=5;
	public int levelCols=4;
	public byte saveMode=0;
    public String [][]intro={
    		{"尊敬的用户，感谢您",
    		"使用超级坦克大战（",
    		"发烧版）现在由于您",
    		"的功勋值不足所以得",
    		"不到此装备。发送此",
    		"信息您将可以得到","100000功勋。",
    		"本信息收费2元，无","其他费用"}
    		};
	/**
	 * Holds the static horizontal scroll position of drawMarquee, which is reset whenever a
	 * different text is passed in.
	 */
	public static int marqueeOffset=0;
	public static String marqueeText="";
    /**
     * Cycles from 0 to 4, one step per drawPagedList call, to bob and alternate the page arrows.
     */
    public int tickCounter=0;

	/**
	 * Builds all layout and cursor tables through initFont. setTanks still has to be called before
	 * any screen that reads currentTank is refreshed or painted.
	 */
	public TankScreen() {
		initFont();
	}

	// 将对应用户的坦克数组传入，进行赋值
	public void setTanks(Hero[] tanks) {
		// tanks needs at least one element, and the selection always starts at slot 0.
		this.tanks = tanks;
		tankIndex = 0; // 默认选中0坦克
		currentTank = this.tanks[tankIndex];
	}

	// 初始化字体、各帧区域信息及表格数据
	public void initFont() {
		// fontWidth is the width of one CJK character and serves only as tab spacing in drawTabs.
		// fontHeight sets the line pitch and page height in drawScrollText.
		font = Actor.DEFAULT_FONT;
		fontWidth = font.stringWidth("试");
		fontHeight = font.getHeight();

		/** 在此初始化精灵各帧中信息 */
		buildFrameRects();

		/** 在此初始化表格数据 */
		initTables();
	}

	/**
	 * 通过不同状态加载对应资源
	 * @param state
	 */
	public void loadStateImages(int state){
		// Each slot is loaded only while it is null, so repeating the call for the same state does
		// no work. An exception from createImage ends the whole try block, so any later slots of
		// that call stay unloaded, and the only sign of it is a console message.
		try {
			for (int i = 0; i < commonImageIds.length; i++) {
				if (images[commonImageIds[i]]==null) {
					images[commonImageIds[i]] = Image.createImage(imagePaths[commonImageIds[i]]); // 通过路径加载
				}
			}
			// States other than 100 and 101 load only the common slots.
			switch (state) {
			case 100:
				for (int i = 0; i < menuImageIds.length; i++) {
					if (images[menuImageIds[i]]==null) {
						images[menuImageIds[i]] = Image.createImage(imagePaths[menuImageIds[i]]);
					}
				}
				break;

			case 101:
				for (int i = 0; i < levelImageIds.length; i++) {
					if (images[levelImageIds[i]]==null) {
						images[levelImageIds[i]] = Image.createImage(imagePaths[levelImageIds[i]]);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("Create image[] error!");
		}
	}

	// 计算所有帧中逻辑区域的实际位置
	public void buildFrameRects() {
		// Works in two passes. First it indexes every spriteInfo row whose first column is
		// negative under its row number as a string. Then it scans each frame's triples for those
		// rows and turns them into screen rectangles.
		frameRects = new Hashtable();
		int frameX, absX, absY, w, h;
		// 以逻辑区域编号为键值的hash表
		Hashtable htSignPos = new Hashtable();

		for (int n = 0; n < spriteInfo.length; n++) {
			if (spriteInfo[n][0] < 0) {
				htSignPos.put(String.valueOf(n), spriteInfo[n]);
			}
		}
		/** 检查是否正确获得了标志点的位置  */
		if (htSignPos.size() == 0) {
			System.out.println("err: htSignPos = " + frameRects);
			return;
		}
		/** 所有帧所有区域取实际位置，并放入哈希frameRects中 */
		for (int n = 0; n < frameTable.length; n++) {
			for (int i = 0; i < frameTable[n].length; i++) {
				for (int j = 0; j < frameTable[n][i].length; j++) {
					Vector vectorRegions = new Vector(); // 第n组状态i帧j的所有逻辑区域
					// Each entry is a (sprite, dx, dy) triple, and the count is forced to at least
					// one.
					int kindNum = (frameTable[n][i][j].length) / 3;
					kindNum = (kindNum == 0) ? 1 : kindNum;
					String key;
					for (int k = 0; k < kindNum; k++) {
						key = String
								.valueOf(frameTable[n][i][j][(k * 3)]);
						if (htSignPos.containsKey(key)) {
							short[] signInfo = (short[]) htSignPos.get(key);	//逻辑区域信息
							// frameX takes the -1 marker from the region row, so stored rectangles
							// start with -1 like the hand-made {-1, x, y, w, h} arrays the
							// painters build. The region row's image, left and top columns are not
							// used; its width and height sit in columns 4 and 5 because of the
							// leading -1.
							frameX = signInfo[0];
							w = signInfo[4];
							h = signInfo[5];
							absX = frameTable[n][i][j][k * 3 + 1];			// 相对屏幕中心的偏移
							absY = frameTable[n][i][j][k * 3 + 2];

							// dx and dy give the region's centre relative to (88, 110), the middle
							// of the 176x220 screen. For example, group 0 state 0 frame 6 is {12,
							// -1, 45}, and sprite 12 is 158 by 45. That gives left = -1 - 79 + 88
							// = 8 and top = 45 - 22 + 110 = 133, so the stored rectangle is {-1,
							// 8, 133, 158, 45}, the box drawNotice uses.
							absX = absX - w / 2 + 88 ;
							absY = absY - h / 2 + 110 ;
							vectorRegions.addElement(
									new int[] { frameX, absX, absY, w, h }); // 记录实际区域
						}
					}

					// Frames with no layout region store nothing, so getFrameRects returns null
					// for them.
					if (vectorRegions.size() != 0) {
						// The rectangles keep the order of their triples, and the painters rely on
						// that order. In the shop's top frame, for example, r[0] and r[1] are the
						// tab buttons, r[2] the funds box, r[3]-r[6] the list rows, r[7]-r[10] the
						// cursor spots, and r[11] and r[12] the page arrows.
						int[][] regionTable = new int[vectorRegions.size()][5];
						int m = 0;
						for (int q = 0; q < regionTable.length; q++, m++) {
							regionTable[q] = (int[]) vectorRegions
									.elementAt(m);
						}
						// 确保存在时才存入hash
						frameRects.put(
								String.valueOf((n << 16) | (i << 8) | j), // 组|状态|帧
								regionTable);
					}
				}
			}
		}
	}

	/**
	 * 各种表格内容的数据初始化
	 */
	private void initTables() {
		/** 初始化主菜单计数器 */
        initCounters();
        /** 初始化关卡界面所需数据表格的内容 */
        initLevelTables();
        /** 初始化商店界面所需数据表格的内容 */
        initShopTables();
        /** 初始化改造界面所需数据表格的内容 */
        initUpgradeTables();
    }

	// 键值为 组<<16 | 状态<<8 | 帧
	public int[][] getFrameRects(int imgviewIndex, int frameIndex2,
			int subrgnIndex) {
		// Builds the same decimal key as buildFrameRects, so state and frame must stay below 256.
		// Returns null for a frame that has no layout regions.
		return (int[][]) frameRects.get(String.valueOf((imgviewIndex << 16)
				| (frameIndex2 << 8) | subrgnIndex));
	}

	// 在区域中按行绘制文字；'#'与'\r'换行。返回翻页是否完成
	public boolean drawScrollText(Graphics g,String text,int []r,int scrollDirection){
		// Lays the text out once per distinct string and caches the line breaks. The scroll state
		// (offsetY is the vertical pixel offset, plus pageIndex and pageCount) is shared by every
		// caller. scrollDirection: -1 previous page, 1 next page, 0 hold the current offset, 2
		// pinned to the top, 3 continuous upward crawl. Returns true once a page move has reached
		// its target.
		int color=g.getColor();
		boolean bOver=false;
		// pad is the inner margin on each side: lines wrap at rw - 8 pixels and are drawn 4 pixels
		// right of the box edge.
		int pad=4;
		int index1=0;
		int index2=0;
		boolean more=true;
		int sx=r[1];
		int sy=r[2];
		int rw=r[3];
		int rh=r[4];
		// Texts are compared by content. Drawing two different texts in the same frame re-wraps
		// both on every call and keeps offsetY at 0.
		if(!lastText.equals(text)){
			offsetY=0;
			lineCount=0;
			pageCount=0;
			linesPerPage=0;
			pageIndex=0;
			lastText=text;
			textLines.removeAllElements();
			// To wrap, index2 grows one character at a time until the slice from index1 to index2
			// reaches the width limit, the text ends, or the next character is '#' or '\r'.
			while(more){
				boolean r_n=false;
				while(font.stringWidth(text.substring(index1,index2))<rw-2*pad){
					index2++;
		            if(index2>text.length()){
		                more=false;
		                break;
		            }
		            if(index2<text.length()&&text.charAt(index2)=='#'){
		                r_n=true;
		                break;
		            }
		            if(index2<text.length()&&text.charAt(index2)=='\r'){
		                r_n=true;
		                break;
		            }
		        }
				// When the loop stopped on width, the last character added made the slice too
				// wide, so it is given back. At the end of the text, index2 has run one past the
				// length, and the same step brings it back to the length.
				if(!r_n){
		            index2--;
		        }
		        lineCount++;
		        // Lines are stored as index pairs rather than substrings, and lineCount grows by
		        // one per line.
		        textLines.addElement(String.valueOf(index1));
		        textLines.addElement(String.valueOf(index2));
		        // The '#' or '\r' that ended the line is skipped, so the next line starts after
		        // it.
		        if(r_n){
		            index2++;
		        }
		        index1=index2;
			}
			// pageCount rounds up. For example, 13 lines at 6 per page give 2 pages, plus 1 for
			// the remainder, so 3.
			linesPerPage=rh/fontHeight;
			pageCount=lineCount/linesPerPage;
			if(lineCount%linesPerPage!=0){
				pageCount++;
			}
		}
		switch(scrollDirection){
		case -1:
			// On a backward move, pageIndex drops once (never below 0). offsetY then falls by 21
			// pixels per call until it is at or below that page's top, pageIndex * linesPerPage *
			// fontHeight.
			if(scrollUp){
				pageIndex--;
				if(pageIndex<0){
					pageIndex=0;
				}
				scrollUp=false;
			}
			if(offsetY>pageIndex*linesPerPage*fontHeight){
				offsetY-=21;
			}
			else{
				scrollUp=true;
				bOver=true;
			}
			sy=r[2]-offsetY;
			break;
		case 0:
			sy=r[2]-offsetY;
			break;
		case 1:
			if(scrollUp){
				pageIndex++;
				if(pageIndex>pageCount-1){
					pageIndex=pageCount-1;
				}
				scrollUp=false;
			}
			// On a forward move, offsetY climbs 21 pixels per call and is clamped to the page top.
			// For example, with 6 lines per page and a 14-pixel font, the target for page 1 is 84,
			// reached through 21, 42, 63 and 84; the next call finds no gap and returns true.
			if(offsetY<pageIndex*linesPerPage*fontHeight){
				offsetY+=21;
				if(offsetY>=pageIndex*linesPerPage*fontHeight){
					offsetY=pageIndex*linesPerPage*fontHeight;
				}
			}else{
				scrollUp=true;
				bOver=true;
			}
			sy=r[2]-offsetY;
			break;
		// Pinned mode draws from the box top and leaves offsetY untouched; notices and description
		// boxes use it.
		case 2:
			sy=r[2];
			break;
		case 3:
			// In crawl mode the text starts below the box, since sy = top + height - offsetY, and
			// rises 3 pixels per call. It restarts once offsetY passes the box height plus the
			// full text height, which is when the last line has left the top.
			offsetY+=3;
			if(offsetY>=r[4]+lineCount*fontHeight){
				offsetY=0;
			}
			sy=r[2]+r[4]-offsetY;
			break;
		default:
			break;
		}
		sx+=pad;
		g.setColor(15465652);
		// Every line is drawn on each call, and the clip hides those outside the box. The clip is
		// then reset to the full 176x220 screen.
		g.setClip(r[1],r[2],r[3],r[4]);
		String s1;
		for(int index3=0;index3<lineCount;index3++){
			s1=text.substring(Integer.parseInt((String)textLines
	                    .elementAt(2*index3)),Integer.parseInt((String)textLines
	                    .elementAt(2*index3+1)));
			g.drawString(s1, sx, sy+index3*fontHeight+1, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 176, 220);
		g.setColor(color);
		return bOver;
	}

	/**
	 * 初始化改造界面所需的表格内容
	 */
	private void initUpgradeTables() {
		// upgradeCursor picks among 3 tanks horizontally. Each upgradeCursors row lists the 4
		// upgradeMenuNames entries at 3 per page: 2 pages, with 1 on the last.
		upgradeCursor = new byte[3];
		setPagerState(upgradeCursor, 3, 0);
		upgradeCursors = new byte[3][];
		for (int i = 0; i < 3; i++) {
			upgradeCursors[i] = new byte[5];
			initPager(upgradeCursors[i], 4, 3);
		}
		// The four category pagers start empty with three rows per page. refreshUi fills in their
		// real totals after loadUpgradeLists.
		upgradePagers = new byte[4][];
		for (int i = 0; i < 4; i++) {
			upgradePagers[i] = new byte[5];
			initPager(upgradePagers[i], 0, 3);
		}
	}

	/**
	 * 初始化商店界面所需的表格内容
	 */
	private void initShopTables() {
		// The top shop screen has two horizontal tabs, buy and sell. The buy tab lists the three
		// shopLabels categories at four per page, so it has one page.
		optionsCursor = new byte[3];
		setPagerState(optionsCursor, 2, 0);
		shopCursor = new byte[5];
		initPager(shopCursor, shopLabels.length, 4);
		shopPagers = new byte[shopLabels.length][];
		for (int i = 0; i < shopLabels.length; i++) {
			shopPagers[i] = new byte[5];
			// Each category pager is sized from the itemNames lengths, which the static block set
			// from the GameData name arrays before any instance exists.
			initPager(shopPagers[i], itemNames[i].length, 3);
		}
		shopSubCursor = new byte[5];
		// The sell list starts empty; refreshUi(102) resizes it to ownedItemNames with
		// updatePager.
		initPager(shopSubCursor,0 , 4);
	}

	/**
	 * 初始化主菜单各计数器
	 */
	private void initCounters() {
		// The main menu has five vertical items. The options screen has two vertical rows, each
		// with its own horizontal value picker: three difficulties and two vibration choices.
		menuCursor = new byte[3];
		setPagerState(menuCursor, 5, 1);
		optionCursor = new byte[3];
		setPagerState(optionCursor, 2, 1);
		difficultyCursor = new byte[3];
		setPagerState(difficultyCursor, 3, 0);
		soundCursor = new byte[3];
		setPagerState(soundCursor, 2, 0);
	}

	/**
	 * 初始化关卡界面所需表格的内容
	 */
	private void initLevelTables() {
		// The mission-screen menu has six items in layout 2, which navigatePager moves by 3 on
		// keys -3 and -4.
		mainCursor = new byte[3];
		setPagerState(mainCursor, 6, 2);
		levelCursor = new byte[5];
		// The stage list shows five stages per page, and each stage's missions show four per page.
		initPager(levelCursor, levelNames.length, 5);
		levelCursors = new byte[levelNames.length][];
		for (int i = 0; i < levelCursors.length; i++) {
			levelCursors[i] = new byte[5];
			initPager(levelCursors[i], levelTexts[i].length, 4);
		}
		shopTankCursor = new byte[3];
		// The tank picker starts with three entries, and setUiState(101) narrows the count with
		// clampPager.
		setPagerState(shopTankCursor, 3, 0);
	}

	// 释放除数字图片外的所有图片
	public void releaseImages() {
		// Slots 1 and 2, the digit strips, survive so drawNumber keeps working. Every other loaded
		// slot, including common slot 0, is dropped and must be reloaded by loadStateImages before
		// those sprites are drawn again.
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null && i!=1 && i!=2) {
				images[i] = null;
			}
		}
		// This is only a hint to the VM, which reclaims the memory when it chooses.
		System.gc();
	}

	// 释放主菜单的图片
	public void releaseMenuImages() {
		// releaseImages afterwards clears every non-digit slot anyway, so only slots 1 and 2
		// remain after this call.
		for (int i = 0; i < menuImageIds.length; i++) {
			if (images[menuImageIds[i]]!=null) {
				images[menuImageIds[i]] = null;
			}
		}
		releaseImages();
	}

	// 释放关卡界面的图片
	public void releaseLevelImages() {
		for (int i = 0; i < levelImageIds.length; i++) {
			if (images[levelImageIds[i]]!=null) {
				images[levelImageIds[i]] = null;
			}
		}
		releaseImages();
	}

	/**
	 * 设置当前界面及需要加载的图片
	 * @param outState
	 */
	public void setUiState(byte outState, int subIndex) {
		// The screen is set first, then its top-level state is reset and its images are loaded,
		// and finally refreshUi rebuilds the derived lists for it.
		uiState = outState;
		switch (outState) {
		case 100:
			menuState = 10;
			loadStateImages(100);
			// Marks the stored settings, which are 1-based, in the flag arrays that drawTabs
			// highlights.
			difficultyFlags[TankGameCanvas.difficulty - 1] = true;
			soundFlags[TankGameCanvas.vibrateOn - 1] = true;
			onOffFlags[TankGameCanvas.textVariant - 1] = true;
			try {
				// The store is opened without being created. A missing store, or any other
				// RecordStoreException, leaves saveExists at its previous value.
				RecordStore recordStore = RecordStore.openRecordStore("tankdata", false); // 打开记录
				if (recordStore.getNumRecords() > 0) {
					saveExists = true;
				} else {
					saveExists = false;
				}
				recordStore.closeRecordStore();
			} catch (RecordStoreFullException rsfe) {
			} catch (RecordStoreNotFoundException rsnfe) {
			} catch (RecordStoreException re) {
			}
			break;

		case 101:
			// subIndex 1 reopens the mission list of the stage already under levelCursor and skips
			// the six-item menu; any other value shows the menu.
			if (subIndex == 1) {
				levelSubState = 0;
				levelDetailOpen = true;
			} else {
				levelMenuState = 10;
			}
			loadStateImages(101);

			// t becomes the index of the first tankData row whose column 5 is 0, or the row count
			// if there is none. It caps both tank pickers, and a picker that shrinks returns to
			// item 0.
			int t = TankGameCanvas.tankData.length;
			for (int i = 0; i < TankGameCanvas.tankData.length; i++) {
				if (TankGameCanvas.tankData[i][5] == 0) {
					t = i;
					break;
				}
			}
			clampPager(shopTankCursor, t);
			clampPager(upgradeCursor, t);
			// Finds the first zero rating in row order. For example, if row 0 is all nonzero and
			// row 1 is {3, 0, ...}, the search stops at i = 1, j = 1, giving levelRows 2 and
			// levelCols 2. If there is no zero anywhere, the defaults 5 and 4 stand.
			levelRows = 5;
			levelCols = 4;
			for (int i = 0; i < GameData.missionRatings.length; i++) {
				int j = 0;
				for (; j < GameData.missionRatings[i].length; j++) {
					if (GameData.missionRatings[i][j] == 0) {
						levelRows = i+1;
						levelCols = j+1;
						break;
					}
				}
				// The inner break leaves j short of the row length, which is how the outer loop
				// knows to stop.
				if (j != GameData.missionRatings[i].length)
					break;
			}
			break;

		case 102:
			shopState = 10;
			break;

		case 103:
			upgradeState = 10;
			break;
		default:
			System.out.println("setUIState err!!  inState =" + outState);
			break;
		}
		refreshUi();
	}

	/**
	 * Rebuilds the data that paint reads for the current screen. It runs after every purchase,
	 * sale or equipment change as well as from setUiState.
	 */
	public void refreshUi() {
		switch (uiState) {
		case 100:
			noopRefresh();
			break;

		case 101:
			refreshLevelScreen();
			break;

		case 102: // 更新商店购买列表、出售列表
			// The sell list is rebuilt first so that updatePager can fit the sell cursor to the
			// new total.
			buildItemNames();
			updatePager(shopSubCursor,ownedItemNames.length);
			break;

		case 103:
			// The order matters: the lists first, then the pagers sized to them, then
			// updateUpgradeLabels, which reads both.
			loadUpgradeLists();
			for(int i=0;i<upgradeOptions.length;i++){
				 updatePager(upgradePagers[i],upgradeOptions[i].length);
			}
			updateUpgradeLabels();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新改造界面上显示的改造前后数值
	 */
    public void updateUpgradeLabels(){
		// Each line reads "current__preview", with both sides left-padded to 4 characters. When a
		// category list is empty, the preview repeats the current value. Must run after
		// loadUpgradeLists and the updatePager calls, because it reads upgradeOptions and
		// upgradePagers.
		Vector temp = new Vector();
		 // curTankID is the tank chosen on the workshop picker and is passed to the per-slot
		 // getters of currentTank.
		 byte curTankID=upgradeCursor[0];
		 int equID=0;
		 boolean bRemoved=true;
		 // A page count of 0 means the category list is empty.
		 if(upgradePagers[0][2]<=0){
			 bRemoved=true;
		 }else{
			 bRemoved=false;
			 // The entry under the cursor is parsed back into an item number; for example,
			 // "012-X5" gives 12.
			 equID=parseLevelIndex(upgradeOptions[0][pagerIndex(upgradePagers[0])]);
		 }
		 // For the main weapon, column 1 of mainWeaponStats is shown as the firepower preview. The
		 // weight preview is the trial total from computeTankWeight with that weapon fitted, and
		 // the load-limit line shows the same value on both sides.
		 upgradeTexts[0]=padString(String.valueOf(currentTank.getFirePower(curTankID)),4)+"__"+padString(String.valueOf(bRemoved?currentTank.getFirePower(curTankID):GameData.mainWeaponStats[equID][1]),4);
		 upgradeTexts[1]=padString(String.valueOf(currentTank.getWeight(curTankID)),4)+"__"
		 +padString(String.valueOf(bRemoved?currentTank.getWeight(curTankID):computeTankWeight(curTankID,1,equID)),4);
		 upgradeTexts[2]=padString(String.valueOf(currentTank.getLoadLimit(curTankID)),4)+"__"+padString(String.valueOf(currentTank.getLoadLimit(curTankID)),4);
		 equID=0;
		 if(upgradePagers[1][2]<=0){
			 bRemoved=true;
		 }else{
			 bRemoved=false;
			 equID=parseLevelIndex(upgradeOptions[1][pagerIndex(upgradePagers[1])]);
		 }
		 upgradeSecondTexts[0]=padString(String.valueOf(currentTank.getWeight(curTankID)),4)+"__"
			 +padString(String.valueOf(bRemoved?currentTank.getWeight(curTankID):computeTankWeight(curTankID,2,equID)),4);
		 upgradeSecondTexts[1]=padString(String.valueOf(currentTank.getLoadLimit(curTankID)),4)+"__"+padString(String.valueOf(currentTank.getLoadLimit(curTankID)),4);
		 equID=0;
		 if(upgradePagers[2][2]<=0){
			 bRemoved=true;
		 }else{
			 bRemoved=false;
			 equID=parseLevelIndex(upgradeOptions[2][pagerIndex(upgradePagers[2])]);
		 }
		 // For an engine, the preview shows speed from column 2 and load limit from column 1 of
		 // engineStats, next to the trial weight.
		 upgradeEngineTexts[0]=padString(String.valueOf(currentTank.getSpeed(curTankID)),4)+
			 "__"+padString(String.valueOf(bRemoved?currentTank.getSpeed(curTankID):GameData.engineStats[equID][2]),4);
		 upgradeEngineTexts[1]=padString(String.valueOf(currentTank.getWeight(curTankID)),4)+
			 "__"+padString(String.valueOf(bRemoved?currentTank.getWeight(curTankID):computeTankWeight(curTankID,3,equID)),4);
		 upgradeEngineTexts[2]=padString(String.valueOf(currentTank.getLoadLimit(curTankID)),4)+
			 "__"+padString(String.valueOf(bRemoved?currentTank.getLoadLimit(curTankID):GameData.engineStats[equID][1]),4);
		 temp.removeAllElements();
	}

    /**
     * 临时改造一个坦克的某个装备后，计算其总重量
     * @param tankID 坦克编号
     * @param equType 装备类型：1主武器，2次武器，3发动机
     * @param equID 装备编号
     * @return 改造后坦克的总重量
     */
	public int computeTankWeight(int tankID, int equType, int equID) {
		// Works on a full copy of tankData, so the trial swap never changes the real loadout.
		short[][] dress=new short[TankGameCanvas.tankData.length][];
		for(int i=0;i<TankGameCanvas.tankData.length;i++){
			dress[i]=new short[TankGameCanvas.tankData[i].length];
			for(int j=0;j<TankGameCanvas.tankData[i].length;j++){
				dress[i][j]=TankGameCanvas.tankData[i][j];
			}
		}
		// equType is used directly as the tankData column: 1 main weapon, 2 secondary, 3 engine.
		dress[tankID][equType]=(short)equID;
		// The total is the column-0 value of the chassis, main weapon, secondary and engine; the
		// secondary is skipped when it is -1. The main weapon and engine must be set, because they
		// index the stat tables directly.
		short p=GameData.chassisStats[dress[tankID][0]][0];
		int cp=GameData.mainWeaponStats[dress[tankID][1]][0];
		int sp=0;
		if(dress[tankID][2]!=-1){
			sp=GameData.secondWeaponStats[dress[tankID][2]][0];
		}
		return p+cp+sp+GameData.engineStats[dress[tankID][3]][0];
	}

	// 取出条目第1位之后、第一个非数字字符之前的编号
	public int parseLevelIndex(String pretext) {
        // The scan starts at index 0, so the first character (the category) must be a digit for
        // the substring to be valid. For example, "012-X5" stops at '-' with i = 3 and returns 12,
        // while a string made only of digits returns 0.
        for (int i = 0; i < pretext.length(); i++) {
			if (!Character.isDigit(pretext.charAt(i))) {
				return Integer.parseInt(pretext.substring(1,i));
			}
		}
        return 0;
	}

	// 取出条目第1位的装备类别
    public int parseGroupIndex(String pretext) {
        // The first character is the category digit: 0 main weapon, 1 secondary, 2 engine, as
        // getItemInfo and sellItem expect.
        return Integer.parseInt(pretext.substring(0, 1));
    }

	/**
	 * 更新改造界面的装备列表及坦克装备说明
	 */
	 private void loadUpgradeLists() {
		 // refreshWeaponLabels runs first, so weaponNameTable and armorText are current for the
		 // summaries built at the end.
		 Vector temp = new Vector();
		 refreshWeaponLabels();
		 addFirstWeaponItems(temp);
		 // The upgradeOptions rows are, in order, spare main weapons, spare secondaries, spare
		 // engines and the two slot actions, matching the upgradeMenuNames order that selects
		 // them.
		 upgradeOptions[0]=toStringArray(temp);
		 temp.removeAllElements();
		 addSecondWeaponItems(temp);
		 upgradeOptions[1]=toStringArray(temp);
		 temp.removeAllElements();
		 addEngineItems(temp);
		 upgradeOptions[2]=toStringArray(temp);
		 temp.removeAllElements();
		 addBaseItems(temp);
		 upgradeOptions[3]=toStringArray(temp);
		 temp.removeAllElements();
		 // upgradeSummary[tank] holds four lines, the three fitted names and the slot count, each
		 // prefixed by its upgradeLabels caption.
		 for(int i=0;i<upgradeSummary.length;i++){
			 for(int j=0;j<3;j++){
				 upgradeSummary[i][j]=upgradeLabels[j]+weaponNameTable[i][j];
			 }
			 upgradeSummary[i][3]=upgradeLabels[3]+armorText[i][0];
		 }
	 }

	 /**
	  * Entry 0 is the add action and entry 1 the remove action; handleUpgradeKey turns list
	  * position 0 into +1 and any other position into -1.
	  */
	 public void addBaseItems(Vector str){
		for(int i=0;i<specialAmmoLabels.length;i++){
			str.addElement(specialAmmoLabels[i]);
		}
	 }

	 /**
	  * 更新商店界面所需数据表格的内容
	  */
	public void buildItemNames(){
		// Each shop label is the item name followed by the owned count from that category's count
		// column (5, 4 and 6). drawPagedList shows those trailing digits with drawNumber.
		for (int i = 0; i < itemNames.length; i++) {
			for (int j = 0; j < itemNames[i].length; j++) {
				if (i == 0) {
					itemNames[i][j] = GameData.mainWeaponNames[j]
							+ GameData.mainWeaponStats[j][5];
				} else if (i == 1) {
					itemNames[i][j] = GameData.secondWeaponNames[j]
							+ GameData.secondWeaponStats[j][4];
				} else if (i == 2) {
					itemNames[i][j] = GameData.engineNames[j]
							+ GameData.engineStats[j][6];
				}
			}
		}

		// ownedItemNames joins the unfitted stock of all three categories, main weapons first, and
		// is what the sell tab lists.
		Vector temp = new Vector();
		addFirstWeaponItems(temp);
		addSecondWeaponItems(temp);
		addEngineItems(temp);
		ownedItemNames=toStringArray(temp);
		temp.removeAllElements();
	}

	 /**
	  * 加入库存中尚未装在坦克上的发动机
	  * @param temp
	  */
	private void addEngineItems(Vector temp) {
		// Lists each owned engine (column 6 above 0) together with the number not fitted to any
		// tank. For example, 3 owned and 2 fitted gives the name followed by "1", while 1 owned
		// and 1 fitted is left out.
		int count = 0;
		for(int i=0;i<GameData.engineStats.length;i++){
			if(GameData.engineStats[i][6]>0){
				count=0;
				for(int j=0;j<TankGameCanvas.tankData.length;j++){
					if(i==TankGameCanvas.tankData[j][3]){
						count++;
					}
				}
				if(count!=0){
					if((GameData.engineStats[i][6] - count)>0){
						temp.addElement(GameData.engineNames[i]+(GameData.engineStats[i][6]-count));
					}
				}else{
					temp.addElement(GameData.engineNames[i]+ GameData.engineStats[i][6]);
				}
			}
		}
		System.out.println("getEngineShowStr::" +temp.size());
	}

	/**
	 * 加入库存中尚未装在坦克上的次要武器
	 * @param temp
	 */
	private void addSecondWeaponItems(Vector temp) {
		// Follows the same rule as addEngineItems, using secondWeaponStats column 4 and tankData
		// column 2.
		int count =0;
		for(int i=0;i<GameData.secondWeaponStats.length;i++){
			if(GameData.secondWeaponStats[i][4]>0){
				count=0;
				for(int j=0;j<TankGameCanvas.tankData.length;j++){
					if(i==TankGameCanvas.tankData[j][2]){
						count++;
					}
				}
				if(count!=0){
					if((GameData.secondWeaponStats[i][4] - count)>0){
						temp.addElement(GameData.secondWeaponNames[i]+(GameData.secondWeaponStats[i][4]-count));
					}
				}else{
					temp.addElement(GameData.secondWeaponNames[i] + GameData.secondWeaponStats[i][4]);
				}
			}
		}
        System.out.println("getSecondWeaponShowStr::" +temp.size());
	}

	/**
	 * 加入库存中尚未装在坦克上的主要武器
	 * @param temp
	 */
	private void addFirstWeaponItems(Vector temp) {
		// Follows the same rule as addEngineItems, using mainWeaponStats column 5 and tankData
		// column 1.
		int count =0;
		for(int i=0;i< GameData.mainWeaponStats.length;i++){
			if(GameData.mainWeaponStats[i][5]>0){
				count=0;
				for(int j=0;j<TankGameCanvas.tankData.length;j++){
					if(i==TankGameCanvas.tankData[j][1]){
						count++;
					}
				}
				if(count!=0){
					if((GameData.mainWeaponStats[i][5] - count)>0){
						temp.addElement(GameData.mainWeaponNames[i]+(GameData.mainWeaponStats[i][5]-count));
					}
				}else{
					temp.addElement(GameData.mainWeaponNames[i]+GameData.mainWeaponStats[i][5]);
				}
			}
		}
        System.out.println("getFirstWeaponShowStr::" +temp.size());
	}

	/**
	 * Nothing is rebuilt for the main menu.
	 */
	private void noopRefresh(){

	}

	/**
	 * 更新关卡界面显示的信息
	 */
	public void refreshLevelScreen( ) {
		// playerInfoValues lines up with playerInfoLabels: GameData.playerLabels[1], the rank name
		// chosen by stats[1], and the stats[2] balance.
		Vector temp = new Vector();
		temp.addElement(GameData.playerLabels[1]);
		temp.addElement(GameData.rankNames[currentTank.stats[1]]);
		temp.addElement("" + currentTank.stats[2]);
		playerInfoValues = toStringArray(temp);
		temp.removeAllElements();
		// Ratings are cached as strings for drawNumber, in a cache that has four columns per
		// stage.
		for (int i = 0; i < GameData.missionRatings.length; i++) {
			for (int j = 0; j <GameData.missionRatings[i].length; j++) {
				levelTextsCache[i][j]=String.valueOf(GameData.missionRatings[i][j]);
			}
		}
		refreshWeaponLabels();
	}

	private void refreshWeaponLabels() {
		// Fills the stats for tank slots 0-2 through the per-slot getters of currentTank.
		for (int i = 0; i < 3; i++) {
			tankStatValues[i][0]=currentTank.getFirePower(i);
			tankStatValues[i][1]=currentTank.getArmour(i);
			tankStatValues[i][2]=currentTank.getWeight(i);
			tankStatValues[i][3]=currentTank.getSpeed(i);
			armorText[i][0]=String.valueOf(currentTank.getSlots(i));
		}
		for (int i = 0; i < 3; i++) {
			// A -1 in tankData means nothing is fitted and is shown with the empty placeholder
			// name.
			if(TankGameCanvas.tankData[i][1]!=-1){
				weaponNameTable[i][0]=GameData.mainWeaponNames[TankGameCanvas.tankData[i][1]];
			}else{
				weaponNameTable[i][0]="（空）";
			}
			if(TankGameCanvas.tankData[i][2]!=-1){
				weaponNameTable[i][1]=GameData.secondWeaponNames[TankGameCanvas.tankData[i][2]];
			}else{
				weaponNameTable[i][1]="（空）";
			}
			if(TankGameCanvas.tankData[i][3]!=-1){
				weaponNameTable[i][2]=GameData.engineNames[TankGameCanvas.tankData[i][3]];
			}else{
				weaponNameTable[i][2]="（空）";
			}
		}
	}

	/**
	 * 设置子界面状态
	 * @param outState
	 */
	public void setSubState(byte outState) {
		// Routes the value to the current screen's sub state; for the shop (102) and any other
		// screen it does nothing.
		switch (uiState) {
		case 100:
			subState = outState; 	//主界面子状态
			break;
		case 101:
			levelSubState = outState;
			break;
		case 103:
			upgradeSubState = outState;
			break;
		default:
			break;
		}
	}

	/**
	 * 保存游戏进度
	 * @return 保存是否成功
	 */
	public boolean saveProgress() {
		// Any exception from saving is reported as false, which keeps the save prompt open on the
		// mission screen.
		boolean b = true;
        try {
            TankGameCanvas.saveGameData();
        } catch (Exception ex) {
            b = false;
        }
        return b;
	}

	/**
	 * 设置当前选择的坦克
	 * @param i
	 */
	public void setSelectedTank(byte i) {
		// Only stores the chosen slot in currentTank.stats[3] and state[0]; currentTank and
		// tankIndex stay as they are.
		currentTank.stats[3] = i;
		currentTank.state[0] = i;
	}

	/** 按当前界面分发按键，返回给上层的事件码 */
	public int handleKeyByState(int pushKeyType) {
		// The main menu returns 1 to start, 2 to continue and -3 to exit. The mission screen
		// returns a mission number of 0 or more, or -2 for back to the main menu. -128 means no
		// event, and 0 comes back when uiState matches no screen.
		int iEventCode = 0;
		switch (uiState) {
		case 100:
			iEventCode = handleMainKey(pushKeyType);
			// Exiting frees every non-digit image, and starting or continuing also frees the menu
			// slot.
			if (iEventCode == -3) {
				releaseImages();
			}
			if (iEventCode == 1 || iEventCode == 2) {
				releaseMenuImages();
			}
			break;

		case 101:
			iEventCode = handleLevelKey(pushKeyType);
			// Only a chosen mission (0 or above) or -2 releases the mission-screen images.
			// Switching to the shop or workshop returns -128 and keeps them.
			if (iEventCode < 0 && iEventCode != -2) {
				break;
			}
			releaseLevelImages();
			break;

		case 102:
			iEventCode = handleShopKey(pushKeyType);
			break;
		case 103:
			iEventCode = handleUpgradeKey(pushKeyType);
			break;
		default:
			break;
		}
		return iEventCode;
	}

	/**
	 * 主界面按键处理
	 * @param key
	 * @return -3退出游戏，1开始游戏，2继续游戏，-128无事件
	 */
	public int handleMainKey(int key) {
		if (menuState == 10) {
			// Every key on the top menu resets the shared scroll position, so the help screens
			// open on their first page.
			pageIndex = 0;
			offsetY = 0;
			// The exit prompt takes every key: -6 returns -3 and -7 cancels it.
			if (exitConfirm) {
				if (key == -6) {
					return -3;
				}
				if (key == -7) {
					exitConfirm = false;
				}
				return -128;
			}
			int ret = navigatePager(menuCursor, key);
			if (ret == -1) {
				// Item 1 is continue, which returns 2 only when a save exists and is otherwise
				// ignored. Every other item opens the sub screen numbered by its position.
				if (menuCursor[0] == 1) {
					if (saveExists) {
						return 2;
					}
					return -128;
				}
				menuState = -1;
				setSubState(menuCursor[0]);
			} else if (ret == -2) {
				exitConfirm = true;
			}
		} else {
			switch (subState) {
			case 0:
				// In sub screen 0, key -6 returns 1 to start a game and key -7 goes back to the
				// menu.
				if (key == -6) {
					return 1;
				}
				if (key == -7) {
					menuState = 10;
				}
				break;
			case 2: {
				// The same key first goes to the row cursor (keys -1/-2) and then to the value
				// picker of the selected row (keys -3/-4). A -6 applies the picked value at once.
				int ret = navigatePager(optionCursor, key);
				switch (optionCursor[0]) {
				case 0:
					ret = navigatePager(difficultyCursor, key);
					if (ret == -1) {
						for (int i = 0; i < difficultyFlags.length; i++) {
							if (i == difficultyCursor[0]) {
								difficultyFlags[i] = true;
								TankGameCanvas.difficulty = (byte) (i + 1);
							} else {
								difficultyFlags[i] = false;
							}
						}
					}
					break;
				case 1:
					ret = navigatePager(soundCursor, key);
					if (ret == -1) {
						for (int i = 0; i < soundFlags.length; i++) {
							if (i == soundCursor[0]) {
								soundFlags[i] = true;
								TankGameCanvas.vibrateOn = (byte) (i + 1);
							} else {
								soundFlags[i] = false;
							}
						}
					}
					break;
				default:
					break;
				}
				// ret now holds the value picker's result, which is also -2 on key -7, so back
				// still returns to the menu.
				if (ret == -2) {
					menuState = 10;
				}
				break;
			}
			case 3:
			case 4:
				// The help screens only record the requested page move; paintMainScreen carries it
				// out over several frames.
				if (key == -2) {
					helpScrollDown = true;
					helpDirection = 1;
				}
				if (key == -1) {
					helpScroll = true;
					helpDirection = -1;
				}
				if (key == -7) {
					menuState = 10;
				}
				break;
			default:
				break;
			}
		}
		return -128;
	}

	/**
	 * 关卡界面按键处理
	 * @param key
	 * @return 选中的关卡编号，-2返回主菜单，-128无事件
	 */
	public int handleLevelKey(int key) {
		if (levelMenuState == 10) {
			if (navigatePager(mainCursor, key) == -1) {
				// Item 1 opens the shop and item 4 the workshop at once through setUiState; the
				// other items show their sub screen.
				if (mainCursor[0] == 1) {
					setUiState((byte) 102, 0);
					return -128;
				}
				if (mainCursor[0] == 4) {
					setUiState((byte) 103, 0);
					return -128;
				}
				levelMenuState = -1;
				setSubState(mainCursor[0]);
			}
		} else {
			switch (levelSubState) {
			case 0:
				if (levelDetailOpen) {
					int ret = handlePagerKey(levelCursors[pagerIndex(levelCursor)], key);
					// Keeps the cursor inside the unlocked range. For example, levelRows 2 and
					// levelCols 2 give a limit of (2 - 1) * 5 + 2 = 7, so on stage 1 the cursor at
					// mission 2 (1 * 5 + 2 = 7) falls back to position 0 of its page.
					if (pagerIndex(levelCursor)*5+pagerIndex(levelCursors[pagerIndex(levelCursor)])>=(levelRows-1)*5+levelCols){
						levelCursors[pagerIndex(levelCursor)][0]=0;
					}
					if (ret == -1) {
						byte level=pagerIndex(levelCursor);
						byte mission=pagerIndex(levelCursors[pagerIndex(levelCursor)]);
						// The choice is rejected when a zero rating appears in this stage or any
						// earlier one, among the missions before the chosen one.
						if (hasFreeSlot(level, mission)) {
							break;
						}
						levelDetailOpen=false;
						// The returned mission number is stage times the length of the first
						// ratings row, plus the mission.
						return level*GameData.missionRatings[0].length + mission;
					}
					if (ret == -2) {
						levelDetailOpen=false;
					}
					break;
				}
				int ret = handlePagerKey(levelCursor, key);
				// Stages from levelRows on are locked, so the in-page cursor returns to 0.
				if (pagerIndex(levelCursor)>=levelRows){
					levelCursor[0]=0;
				}
				if (ret == -1) {
					levelDetailOpen=true;
					break;
				}
				if (ret == -2) {
					levelMenuState=10;
				}
				break;
			case 2:
				// After a successful save, any nonzero key dismisses the message and returns to
				// the menu.
				if (saveDone) {
					if (key != 0) {
						saveDone = false;
						levelMenuState = 10;
					}
					return -128;
				}
				if (key == -6) {
					if(saveProgress()){
						saveDone=true;
					}
				} else if (key == -7) {
					levelMenuState=10;
				}
				break;
			case 3:
				// Swapping tanks takes three steps: pick a tank, view its loadout
				// (shopSwapPending), then confirm (levelConfirmed). Key -6 at the last step stores
				// the choice, and -7 steps back one level.
				if (levelConfirmed) {
					if (key == -6) {
						setSelectedTank(shopTankCursor[0]);
						levelConfirmed = false;
						shopSwapPending = false;
						levelMenuState=10;
					} else if (key == -7) {
						levelConfirmed = false;
					}
				} else if (shopSwapPending) {
					if (key == -6) {
						levelConfirmed = true;
					} else if (key == -7) {
						shopSwapPending = false;
					}
				} else {
					int b = navigatePager(shopTankCursor, key);
					if (b==-1) {
						shopSwapPending = true;
					}else if (b==-2) {
						levelMenuState=10;
					}
				}
				break;
			case 5:
				// Returns -2, which handleKeyByState turns into freeing the mission-screen images.
				if (key == -6) {
					return -2;
				} else if (key == -7) {
					levelMenuState = 10;
				}
				break;
			default:
				break;
			}
		}
		return -128;
	}

	/**
	 * 商店界面按键处理
	 */
	public int handleShopKey(int key){
        // The star key toggles the description box before anything else. While the box is open,
        // every key stops here, including the star key that opened it.
        if(key==Canvas.KEY_STAR&&!pauseLocked){
            descriptionOpen=!descriptionOpen;
        }
        if(descriptionOpen){
            return -128;
        }
		// A pending sale takes the next key, and the item is parsed from the label under the sell
		// cursor.
		if (sellConfirm) {
			if (key == -6) {
				sellItem(parseGroupIndex(ownedItemNames[pagerIndex(shopSubCursor)]), parseLevelIndex(ownedItemNames[pagerIndex(shopSubCursor)]));
				sellConfirm = false;
			} else if (key == -7) {
				sellConfirm = false;
			}
		} else if (shopState == 10) {
			// The same key moves the buy/sell tab (-3/-4) and the list under the selected tab
			// (-1/-2). Key -7 from either list returns to the mission screen.
			int s=navigatePager(optionsCursor, key);
			switch (optionsCursor[0]) {
			case 0:
			    s = handlePagerKey(shopCursor, key);
			    if (s == -1) {
			       shopState=-1;
			       setSubState((byte)1);
			    }
				break;
			case 1:
			    s = handlePagerKey(shopSubCursor, key);
			    // A sale can only start from a non-empty list.
			    if (s == -1&&shopSubCursor[2]>0 ) {
			        sellConfirm = true;
			    }
			    break;
			default:
				break;
			}
			if (s == -2) {
	               setUiState((byte) 101, 0);
	        }
		} else {
			// In the detail view the insufficient-funds notice comes first, then the locked
			// overlay, then purchase confirmation, then list movement.
			if (insufficientFunds) {
				if (key == -7 || key == -6) {
					// Closing the notice opens the locked overlay with mission text 1. In the
					// overlay, -6 calls TankGameCanvas.forwardRecord and -7 closes it.
					insufficientFunds = false;
					pauseLocked=true;
				    TankGameCanvas.missionIndex=1;
				    TankGameCanvas.wrapMissionText();
				}
			} else if(pauseLocked){
                if(key==-7){
                    pauseLocked=false;
                } else if(key==-6){
                    TankGameCanvas.forwardRecord(TankGameCanvas.gameTitle, TankGameCanvas.missionTitles[TankGameCanvas.missionIndex]);
                }
            }
			else if (confirmingPurchase) {
				if (key == -6) {
					byte c = pagerIndex(shopCursor);
					// When buyItem returns false, the stock stays unchanged and the
					// insufficient-funds notice appears.
					if(!buyItem(c, parseLevelIndex(itemNames[c][pagerIndex(shopPagers[c])])))
						insufficientFunds = true;
					confirmingPurchase = false;
				} else if (key == -7) {
					confirmingPurchase = false;
				}
			} else {
				switch (shopSubState) {
				case 0:
					int s = handlePagerKey(shopPagers[pagerIndex(shopCursor)], key);
					if (s == -1) {
						// Only a non-empty category can start a purchase, and -7 goes back to the
						// tab screen.
						if(shopPagers[pagerIndex(shopCursor)][2]>0){
							confirmingPurchase = true;
						}
					} else if (s == -2) {
						shopState = 10;
					}
					break;
				default:
					break;
				}
			}
		}
		return -128;
	}

	/**
	 * 改造界面按键处理
	 */
	public int handleUpgradeKey(int key) {
		int c = 0;
        int ret=0;
        // upgradeState 10 covers the tank picker and, with upgradeDetail set, that tank's
        // four-category menu. Key -6 in the menu enters the chosen category as upgradeSubState.
        if (upgradeState == 10) {
            if(upgradeDetail){
                int i=handlePagerKey(upgradeCursors[upgradeCursor[0]], key);
                if(i==-1){
                    upgradeState=-1;
                    setSubState(pagerIndex(upgradeCursors[upgradeCursor[0]]));
                }else if(i==-2){
                    upgradeDetail=false;
                }
                return -128;
            }
            c = navigatePager(upgradeCursor, key);
            if (c == -1) {
                upgradeDetail=true;
            } else if (c == -2) {
                setUiState((byte) 101, 0);
            }
        }else{
            // Any nonzero key dismisses one message flag per press, in this order.
            if(upgradeNoCharge){
                if (key != 0) {
                    upgradeNoCharge = false;
                }
            }else if(upgradeNoSlot){
                if (key != 0) {
                    upgradeNoSlot = false;
                }
            }else if(insufficientFunds){
                if (key != 0) {
                    insufficientFunds= false;
                }
            }else if(upgradeOverweight){
                if (key != 0) {
                    upgradeOverweight= false;
                }
            }else if(upgradeNoRank){
                if (key != 0) {
                    upgradeNoRank= false;
                }
            }else if(upgradeNoCap){
                if (key != 0) {
                    upgradeNoCap= false;
                }
            }else if(upgradeConfirm){
                if (key == -6) {
                	// For the slot category (b1 == 3), the first option means +1 and the second
                	// -1. Any other category's option label is parsed into an item number.
                	byte b2 = upgradeCursor[0];
                	byte b1 = pagerIndex(upgradeCursors[b2]);
                	if(b1+1==4){
                		c=pagerIndex(upgradePagers[b1])==0?1:-1;//1增加，否则-1
                	}else{
                		c=parseLevelIndex(upgradeOptions[b1][pagerIndex(upgradePagers[b1])]);
                	}
            		applyEquipment(b2,b1 + 1,c);
                	upgradeConfirm = false;
                	// After a slot change the screen returns to the category menu, while an
                	// equipment change stays in its list.
                	if(b1+1==4){
                		upgradeState=10;
                    	upgradeDetail=true;
                	}
                } else if (key == -7) {
                	upgradeConfirm = false;
                }
            }else{
            switch (upgradeSubState) {
            case 0:
            case 1:
            case 2:
            case 3:
            	byte b2 = upgradeCursor[0];
            	byte b1 = pagerIndex(upgradeCursors[b2]);	//得到装备类型
            	// Moves through the list. On -6, checkUpgrade runs and its code becomes one flag;
            	// any code without its own branch (0 or another digit) shows the
            	// unsuitable-chassis message.
            	ret = handlePagerKey(upgradePagers[b1],key);
            	if (ret == -1){
            		if(upgradePagers[b1][2]>0){		//判断该类型装备不为空
            			if(b1+1==4){
                    		c=pagerIndex(upgradePagers[b1])==0?1:-1;//1增加，否则-1
                    	}else{
                    		c=parseLevelIndex(upgradeOptions[b1][pagerIndex(upgradePagers[b1])]);
                    	}
	                	int c1 = checkUpgrade(b2, b1 + 1, c);	//装备类型为4时表示增减弹槽
	                	System.out.println("check Value="+c1);
            			if (c1 == 1) {
		                    upgradeConfirm = true;
		                } else if(c1==-3){
		                	upgradeNoCharge = true;
		                }else if(c1==-2){
		                    insufficientFunds = true;
		                }else if(c1==-1){
		                    upgradeOverweight = true;
		                }else if(c1==-4){
		                    upgradeNoRank = true;
		                }else if(c1==-6){
		                    upgradeNoCap = true;
		                }else{
		                    upgradeNoSlot= true;
		                }
	                }
                } else if (ret == -2) {
                    upgradeDetail = true;
        			upgradeState=10;
                }
            	// Recomputes the before/after preview for the option now under the cursor.
            	updateUpgradeLabels();
                break;
            default:
                break;
            }
           }
        }
		return -128;
	}

	/**
	 * 检查能否改造
	 * @param tankID
	 * @param equType
	 * @param equID
	 * @return 1可以改造，-1超重，-2功勋不足，-3弹槽已满，-4军衔不够，-6没有弹槽可减，0底盘不适用
	 */
    public int checkUpgrade(int tankID, int equType, int equID){
        int compatible=1;
        // For slots (equType 4): adding at 4 slots gives -3, adding with a balance under 20000
        // gives -2, and removing at 0 slots gives -6.
        if(equType==4){
        	if(equID==1&&TankGameCanvas.tankData[tankID][4]>=4){
        		return -3;
        	}
        	if(equID==1&&currentTank.stats[2]<20000){
        		return -2;
        	}
        	if(equID==-1&&TankGameCanvas.tankData[tankID][4]==0){
        		return -6;
        	}
        	return 1;
        }
        // For equipment, the trial loadout's weight is checked first, so a heavy part is reported
        // as overweight before chassis fit or rank.
        short[][] dress=new short[TankGameCanvas.tankData.length][];
		for(int i=0;i<TankGameCanvas.tankData.length;i++){
			dress[i]=new short[TankGameCanvas.tankData[i].length];
			for(int j=0;j<TankGameCanvas.tankData[i].length;j++){
				dress[i][j]=TankGameCanvas.tankData[i][j];
			}
		}
		dress[tankID][equType]=(short)equID;
        // The limit comes from column 1 of the engine in the trial loadout, so fitting a stronger
        // engine can make a heavier total pass.
        int limit=GameData.engineStats[dress[tankID][3]][1];
        short p=GameData.chassisStats[dress[tankID][0]][0];
		int cp=GameData.mainWeaponStats[dress[tankID][1]][0];
		int sp=0;
		if(dress[tankID][2]!=-1){
			sp=GameData.secondWeaponStats[dress[tankID][2]][0];
		}
        if(p+cp+sp+GameData.engineStats[dress[tankID][3]][0]>limit){
            return -1;
        }
        System.out.println("####whichTank =" +tankID);
        System.out.println("####equipType =" +equType);
        System.out.println("####equipID =" +equID);
        // The chassis-fit digit comes from column 2 (main weapon), 1 (secondary) or 3 (engine) of
        // the item's stats.
        switch (equType) {
        case 1:
            compatible=adaptValue(tankID,GameData.mainWeaponStats[equID][2]);
            break;
        case 2:
            compatible=adaptValue(tankID,GameData.secondWeaponStats[equID][1]);
            break;
        case 3:
            compatible=adaptValue(tankID,GameData.engineStats[equID][3]);
            break;
        default:
            break;
        }
        // A rank below the item's requirement (columns 7, 5 and 7) returns -4, which overrides the
        // fit digit.
        switch (equType) {
        case 1:
        	if(currentTank.stats[1]<GameData.mainWeaponStats[equID][7]){
        		return -4;
        	}
        	break;
        case 2:
        	if(currentTank.stats[1]<GameData.secondWeaponStats[equID][5]){
        		return -4;
        	}
        	break;
        case 3:
        	if(currentTank.stats[1]<GameData.engineStats[equID][7]){
        		return -4;
        	}
        	break;
        default:
        	break;
        }
        // compatible is the digit from adaptValue; handleUpgradeKey treats only 1 as compatible.
        return compatible;
    }

    /**
     * 取出适用值中对应坦克的那一位十进制数字
     * @param tankID
     * @param value
     * @return
     */
    public int adaptValue(int tankID, int value){
        // The value packs one decimal digit per tank: ones for tank 0, tens for tank 1, hundreds
        // for tank 2. For example, 101 gives 1, 0 and 1; any other tank gets 1.
        System.out.println("adapt value =" +value);
        switch (tankID) {
        case 0:
            return value%100%10;
        case 1:
            return value%100/10;
        case 2:
            return value/100;
        default:
            return 1;
        }
    }

    /**
     * 检查所选关卡之前是否还有未开启的关卡
     * @return
     */
    public boolean hasFreeSlot(int tankID, int equType){
        // Callers pass a stage and a mission. It scans stages from tankID down to 0 and, in each,
        // missions from equType-1 down to 0, returning true on the first zero rating. For example,
        // (1, 2) checks [1][1], [1][0], [0][1] and [0][0], while a mission of 0 checks nothing and
        // returns false.
        for(int i=tankID;i>=0;i--){
            for(int j=equType-1;j>=0;j--){
                if(GameData.missionRatings[i][j]==0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 为某个坦克更换装备或增减弹槽
     * @param tankID 坦克ID
     * @param equType 装备类型
     * @param equID 要改的ID，装备类型为4时为弹槽增减数
     */
    public void applyEquipment(int tankID, int equType, int equID){
        // Types 1-3 overwrite the tankData column directly; the key handler runs checkUpgrade
        // before reaching here.
        switch (equType) {
        case 1:
        case 2:
        case 3:
        	TankGameCanvas.tankData[tankID][equType]=(short)equID;
        	break;
        case 4:
        	// A slot change costs 20000 per slot added and refunds 20000 per slot removed, since
        	// equID is +1 or -1. The balance is then clamped between 0 and 299999 + rank * 100000,
        	// for example 499999 at rank 2.
        	currentTank.stats[2]-=equID*20000;
        	if(currentTank.stats[2]<0)currentTank.stats[2]=0;
        	if(currentTank.stats[2]>299999+currentTank.stats[1]*100000){
        		currentTank.stats[2] =299999+currentTank.stats[1]*100000;
        	}
        	TankGameCanvas.tankData[tankID][equType]+=equID;
        	if(TankGameCanvas.tankData[tankID][equType]<0)TankGameCanvas.tankData[tankID][equType]=0;
        	break;
        default:
        	break;
        }
        // Rebuilds the lists and previews so the change shows on the next paint.
        refreshUi();
    }

	/**
	 * 购买行为
	 * @param option 0对应主武器、1次武器、2发动机
	 * @param itemIdx 装备编号
	 */
	public boolean buyItem(int option, int itemIdx) {
		// Checks the balance against the category's price column (3, 2 or 4) and adds one to its
		// owned-count column before the price is deducted.
		int cost = 0;
		switch (option) {
		case 0:
			cost = GameData.mainWeaponStats[itemIdx][3];
			if(currentTank.stats[2] < cost ) return false; //不够钱
			GameData.mainWeaponStats[itemIdx][5]++;
			break;
		case 1:
			cost = GameData.secondWeaponStats[itemIdx][2];
			if(currentTank.stats[2] < cost ) return false; //不够钱
			GameData.secondWeaponStats[itemIdx][4]++;
			break;
		case 2:
			cost = GameData.engineStats[itemIdx][4];
			if(currentTank.stats[2] < cost ) return false; //不够钱
			GameData.engineStats[itemIdx][6]++;
			break;
		// An unknown option costs nothing and still returns true.
		default:
			break;
		}
		currentTank.stats[2]-=cost;
		// Uses the same clamp as applyEquipment: not below 0 and not above 299999 + 100000 per
		// rank.
		if(currentTank.stats[2]<0)currentTank.stats[2]=0;
		if(currentTank.stats[2]>299999+currentTank.stats[1]*100000){
			currentTank.stats[2] =299999+currentTank.stats[1]*100000;
		}
        refreshUi();
		return true;
	}

	public void sellItem(int kind, int itemIdx) {
		// Removes one owned item, with the count floored at 0, and credits the sell price from
		// column 4, 3 or 5.
		int cost = 0;
		switch (kind) {
		case 0:
			GameData.mainWeaponStats[itemIdx][5]--;
			if(GameData.mainWeaponStats[itemIdx][5]<0)GameData.mainWeaponStats[itemIdx][5]=0;
			cost=GameData.mainWeaponStats[itemIdx][4];
			break;
		case 1:
			GameData.secondWeaponStats[itemIdx][4]--;
			if(GameData.secondWeaponStats[itemIdx][4]<0)GameData.secondWeaponStats[itemIdx][4]=0;
			cost=GameData.secondWeaponStats[itemIdx][3];
			break;
		case 2:
			GameData.engineStats[itemIdx][6]--;
			if(GameData.engineStats[itemIdx][6]<0)GameData.engineStats[itemIdx][6]=0;
			cost=GameData.engineStats[itemIdx][5];
			break;
		default:
			break;
		}
		currentTank.stats[2]+=cost;
		if(currentTank.stats[2]<0)currentTank.stats[2]=0;
		if(currentTank.stats[2]>299999+currentTank.stats[1]*100000){
			currentTank.stats[2] =299999+currentTank.stats[1]*100000;
		}
        refreshUi();
	}

	/**
	 * 在屏幕上绘制图形
	 * @param g
	 */
	public void paint(Graphics g) {
		// Draws in layers: the cleared background and menu buttons first, then the shared frame,
		// then the current screen's contents on top.
		g.setFont(font);
		// 先进行背景的绘制
		paintBackground(g);

		// 再进行其他界面信息的绘制
		paintFrame(g);
		switch (uiState) {
		case 100:
			paintMainScreen(g);
			break;

		case 101:
			paintLevelScreen(g);
			break;

		case 102:
			paintShopScreen(g);
			break;

		case 103:
			paintUpgradeScreen(g);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据当前状态绘制背景图片
	 * @param g
	 */
	public void paintBackground(Graphics g) {
		// Each frame starts by clearing the whole 176x220 screen.
		g.setColor(0); // 先调背景色，再填充背景
		g.fillRect(0, 0, 176, 220);
		switch (uiState) {
		case 100:
			if (menuState == 10) {
				drawFrameOne(g);
				// Each menu item is drawn at the centre of its layout rectangle, with frame 1 for
				// the selected item and frame 0 for the rest.
				int r[][] = getFrameRects(1, 0, 0);

				for (int i = 0; i < menuCursor[1]; i++) {
					if (menuCursor[0] == (i)) {
						drawSprite(g, 0, 0, 1, r[i][1] + r[i][3] / 2, r[i][2]
								+ r[i][4] / 2);
					} else {
						drawSprite(g, 0, 0, 0, r[i][1] + r[i][3] / 2, r[i][2]
								+ r[i][4] / 2);
					}
				}
			} else {
				drawFrameOne(g);
			}
			break;
		case 101:
			// The six-item mission menu stays visible behind the save prompt and the back-to-menu
			// prompt (sub states 2 and 5).
			if (levelMenuState == 10||(levelSubState==2||levelSubState==5)) {
				g.setColor(4144696);
				g.fillRect(0, 0, 176, 220);
				int r[][] = getFrameRects(2, 0, 0);
				for (int i = 0; i < mainCursor[1]; i++) {
					if (mainCursor[0] == (i)) {
						drawSprite(g, 0, 0, 3, r[i][1] + r[i][3] / 2, r[i][2]
								+ r[i][4] / 2);
					} else {
						drawSprite(g, 0, 0, 2, r[i][1] + r[i][3] / 2, r[i][2]
								+ r[i][4] / 2);
					}
				}
			}else {
				switch (levelSubState) {
				case 3:
					drawFrameOne(g);

					// Tank buttons are drawn only while picking, because the loadout view replaces
					// them.
					if (!shopSwapPending) {
						int r[][] = getFrameRects(2, 2, 0);

						for (int i = 0; i < shopTankCursor[1]; i++) {
							if (shopTankCursor[0] == (i)) {
								drawSprite(g, 0, 0, 9, r[i][1] + r[i][3] / 2,
										r[i][2] + r[i][4] / 2);
							} else {
								drawSprite(g, 0, 0, 8, r[i][1] + r[i][3] / 2,
										r[i][2] + r[i][4] / 2);
							}
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		case 102:
			// The two shop tabs are drawn only on the top shop screen.
			if (shopState == 10) {
				int r[][] = getFrameRects(3, 0, 0);
				for (int i = 0; i < optionsCursor[1]; i++) {
					if (optionsCursor[0] == (i)) {
						drawSprite(g, 0, 0, 9, r[i][1] + r[i][3] / 2, r[i][2]
								+ r[i][4] / 2);
					} else {
						drawSprite(g, 0, 0, 8, r[i][1] + r[i][3] / 2, r[i][2]
								+ r[i][4] / 2);
					}
				}
			}
			break;
		case 103:
			drawFrameOne(g);
			// The workshop tank buttons are drawn only on the tank picker.
			if(upgradeState == 10 && !upgradeDetail){
				int r[][] = getFrameRects(2, 2, 0);
				for (int i = 0; i < upgradeCursor[1]; i++) {
					if (upgradeCursor[0] == (i)) {
						drawSprite(g, 0, 0, 9, r[i][1] + r[i][3] / 2, r[i][2]+ r[i][4] / 2);
					} else {
						drawSprite(g, 0, 0, 8, r[i][1] + r[i][3] / 2, r[i][2] + r[i][4] / 2);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void paintFrame(Graphics g) {
		// Draws group 0 state 1 frame 0 around the centre. Its first triple places the 176x32
		// sprite 26 with its top-left at (88 - 88, 110 - 88 - 16) = (0, 6).
		drawSprite(g, 0, 1, 0, 88, 110);
	}

	/**
	 * 绘制商店界面
	 * @param g
	 */
	private void paintShopScreen(Graphics g){
        if(shopState==10){
            // The top screen draws the shop frame, the tab highlight chosen by optionsCursor, the
            // balance in funds box r[2], and the list of the selected tab.
            drawSprite(g, 3, 0, 0, 88, 110);
            drawSprite(g, 0, 6, optionsCursor[0], 88, 110);
            int r[][] = getFrameRects(3, 0, 0);
            drawNumber(g, String.valueOf(currentTank.stats[2]),r[2],0);
            switch(optionsCursor[0]){
            case 0:
                drawPagedList(g, shopCursor, r, 3, 7, 11, shopLabels,2,0);
                break;
            case 1:
                drawPagedList(g, shopSubCursor, r, 3, 7, 11, ownedItemNames,0,0);
                break;
            default:
                break;
            }

            if(sellConfirm){
                // The prompt text is split at '$', and the item's sell price is put in its place.
                drawNotice(g,sellPrompt.substring(0,sellPrompt.indexOf('$'))+getItemInfo(ownedItemNames[pagerIndex(shopSubCursor)],1)+sellPrompt.substring(sellPrompt.indexOf('$')+1));
            }
        }else{
            switch(shopSubState){
            case 0:
                // The detail screen's rectangles are r[0] funds, r[1]-r[3] rows, r[4]-r[6] cursor
                // spots, r[7] description box, and r[8] and r[9] page arrows.
                drawSprite(g, 3, 1, 0, 88, 110);
                int r[][] = getFrameRects(3, 1, 0);
                drawNumber(g, String.valueOf(currentTank.stats[2]),r[0],1);
                drawPagedList(g, shopPagers[pagerIndex(shopCursor)], r, 1, 4, 8, itemNames[ pagerIndex(shopCursor)],0,0);
                String text = getItemInfo(itemNames[pagerIndex(shopCursor)][pagerIndex(shopPagers[pagerIndex(shopCursor)])], 2);
                if(descriptionOpen){
                    // The box grows by 6 pixels per frame up to an estimated text height of (text
                    // width / box width + 1) lines of font height; for example, 300-pixel text in
                    // a 140-pixel box gives 3 lines. After closing it shrinks by 9 per frame, and
                    // then the one-line marquee takes over.
                    if(textScrollOffset<(font.stringWidth(text)/r[7][3]+1)*font.getHeight()){
                        textScrollOffset+=6;
                    }
                    drawInfoBox(g, r[7], text);
                }else if (textScrollOffset > 0) {
                    textScrollOffset-=9;
                    drawInfoBox(g, r[7], text);
                } else {
                    drawMarquee(g, r[7], text);
                }
                if (confirmingPurchase) {
                    drawNotice(g,buyPrompt.substring(0,buyPrompt.indexOf('$'))+getItemInfo(itemNames[pagerIndex(shopCursor)][pagerIndex(shopPagers[pagerIndex(shopCursor)])], 0)+buyPrompt.substring(buyPrompt.indexOf('$')+1));
                }
                if (insufficientFunds) {
                    drawTag(g, "没有足够的功勋！", 88, 110);
                }
                if(pauseLocked){
                    // The locked overlay blacks out the whole screen and draws the mission text
                    // through TankGameCanvas.drawScrollText rather than this class's version.
                    g.setClip(0, 0, 176, 220);
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 220);
                    g.setColor(255, 255, 0);
                    g.drawString("确定",0, 200, 0);
                    g.drawString("取消", 176-30, 200, 0);
                    TankGameCanvas.drawScrollText(g, TankGameCanvas.missionTexts[TankGameCanvas.missionIndex],20,20,136,136,0);
                }
                break;
            default:
                break;
            }
        }
    }

    // 绘制向上展开的说明文字框
    private void drawInfoBox(Graphics g,int []r,String text){
        // The rectangle is moved up and made taller by textScrollOffset, so the box grows upward
        // from a fixed bottom edge.
        drawPanel(g, new int[]{-1,r[1],r[2]-textScrollOffset,r[3],r[4]+textScrollOffset});
        drawScrollText(g, text, new int[]{-1,r[1],r[2]-textScrollOffset,r[3],r[4]+textScrollOffset},2);
    }

    public void drawPanel(Graphics g, int []r){
        // Fills the box and draws two outlines, the second shifted one pixel right and up.
        g.setColor(9143904);
        g.fillRect(r[1],r[2], r[3],r[4]);
        g.setColor(4210477);
        g.drawRect(r[1], r[2], r[3],r[4]);
        g.setColor(12435888);
        g.drawRect(r[1]+1,r[2]-1,r[3],r[4]);
    }

    // opt：0购买价，1出售价，2说明文字
	public String getItemInfo(String s,int opt){
		String ds1 = "0";
        String ds2 = "0";
        String ds3 = "0";
        // The label's category digit and item number select a row, with buy and sell prices in
        // columns 3/4 for main weapons, 2/3 for secondaries and 4/5 for engines. An unknown
        // category returns "0" for every option.
        int i1=parseGroupIndex(s);
        int i2=parseLevelIndex(s);
        switch (i1) {
        case 0:
            ds1=String.valueOf(GameData.mainWeaponStats[i2][3]);
            ds2=String.valueOf(GameData.mainWeaponStats[i2][4]);
            ds3=GameData.mainWeaponDescriptions[i2];
            break;
        case 1:
            ds1=String.valueOf(GameData.secondWeaponStats[i2][2]);
            ds2=String.valueOf(GameData.secondWeaponStats[i2][3]);
            ds3=GameData.secondWeaponDescriptions[i2];
            break;
        case 2:
            ds1=String.valueOf(GameData.engineStats[i2][4]);
            ds2=String.valueOf(GameData.engineStats[i2][5]);
            ds3=GameData.engineDescriptions[i2];
            break;
        default:
            break;
        }
        switch (opt) {
        case 0:
            return ds1;
        case 1:
            return ds2;
        case 2:
            return ds3;
        default:
            return "0";
        }
    }

	/**
	 * 绘制改造界面
	 * @param g
	 */
	private void paintUpgradeScreen(Graphics g) {
        // There are three views: the category menu with the selected category's summary line, the
        // tank picker with stat bars, and (upgradeState -1) the category list with before/after
        // values and any message.
        if (upgradeState == 10) {
            if(upgradeDetail){
                drawSprite(g, 4, 0, 0, 88, 110);
                int r[][] = getFrameRects(4, 0, 0);
                // Frame 11 of group 0 state 0 serves as the summary box. Sprite 17 is 145 by 47 at
                // offset (-1, -45), which gives {-1, 15, 42, 145, 47}.
                int r1[][]=getFrameRects(0,0,11);
				drawScrollText(g, upgradeSummary[upgradeCursor[0]][pagerIndex(upgradeCursors[upgradeCursor[0]])],r1[0],2);
                drawPagedList(g,upgradeCursors[upgradeCursor[0]], r, 2, 5, 8, upgradeMenuNames,0,0);
            }else{
	            drawSprite(g, 2, 2, 0, 88, 110);
				drawSprite(g, 0, 5, upgradeCursor[0], 88, 110);
				int r[][] = getFrameRects(2, 2, 0);
				drawTextLines(g, powerLabels, r[3], 0, 0);
            	for(int i=0;i<4;i++){
            		// The bar length rounds up to whole upgradeUnits segments, and only the first
            		// ten are drawn.
            		int len=tankStatValues[upgradeCursor[0]][i]/upgradeUnits[i];
    				if(tankStatValues[upgradeCursor[0]][i]%upgradeUnits[i]!=0){
                        len++;
                    }
                    // Row 2 also fills the positions past its value bar with sprite 13, up to
                    // getLoadLimit*10/1100, plus 1 for a remainder. Example: range 550 gives 5 + 1, so
                    // it fills up to position 6.
                    for (int j = 0; j < 10; j++) {
                        if(j < len){
                            drawSprite(g, 0, 0, 12, r[i+4][1]+10 * j+5, r[i+4][2]+r[i+4][4] / 2);
                        }else if(i==2&&j<=(currentTank.getLoadLimit(upgradeCursor[0])*10/1100+
                        			(currentTank.getLoadLimit(upgradeCursor[0])%1100>0?1:0))){
                        	drawSprite(g, 0, 0, 13, r[i+4][1]+10 * j+5, r[i+4][2]+r[i+4][4] / 2);
                        }
                    }
                    // The number sits in a 20-pixel box at the right end of its bar row.
                    drawNumber(g, String.valueOf(tankStatValues[upgradeCursor[0]][i]),new int[]{-1,r[4+i][1]+r[4+i][3]-20,r[4+i][2],20,8},0);
            	}
				drawTextLines(g, specialAmmoNames, r[8], 0, 0);
				drawNumber(g, armorText[upgradeCursor[0]][0], r[9],0);
            }
    	} else {
            drawSprite(g, 4, 0, 0, 88, 110);
            int r[][] = getFrameRects(4, 0, 0);
            // The open category is read from the tank's category pager, not from upgradeSubState.
            switch (pagerIndex(upgradeCursors[upgradeCursor[0]])) {
            case 0:
            	drawTextLines(g, fireLabels, r[0], 1, 0);
            	drawTextLines(g, upgradeTexts, r[1], 0, 15465652);
                drawPagedList(g, upgradePagers[0], r, 2, 5, 8, upgradeOptions[0],0,0);
                break;
            case 1:
            	drawTextLines(g, weightLabels, r[0], 1, 0);
            	drawTextLines(g, upgradeSecondTexts, r[1], 0, 15465652);
                drawPagedList(g, upgradePagers[1], r, 2, 5, 8, upgradeOptions[1],0,0);
                break;
            case 2:
            	drawTextLines(g, speedLabels, r[0], 1, 0);
            	drawTextLines(g, upgradeEngineTexts, r[1], 0, 15465652);
                drawPagedList(g, upgradePagers[2], r, 2, 5, 8, upgradeOptions[2],0,0);
                break;
            case 3:{
				drawScrollText(g,"增弹槽减20000功勋，减弹槽增20000功勋",getFrameRects(0,0,11)[0],2);
				drawPagedList(g, upgradePagers[3], r, 2, 5, 8, upgradeOptions[3],0,0);
            }break;
            default:
                break;
            }
            // Only the first flag that is set, in this order, gets its message drawn.
            if (upgradeConfirm) {
    		   drawNotice(g, "确定改造吗？");
            }else if (upgradeOverweight) {
    		   drawNotice(g, "负重超过最大值，无法改造！");
            }else if (insufficientFunds) {
    		   drawTag(g, "没有足够的功勋！", 88, 110);
            }else if (upgradeNoSlot) {
    		   drawTag(g, "当前底盘无法安装此装备！", 88, 110);
            }else if (upgradeNoCharge) {
    		   drawTag(g, "弹槽上限为4，无法增加！", 88, 110);
            }else if(upgradeNoRank) {
         	   drawTag(g, "军衔没有达到无法改造！", 88, 110);
            }else if(upgradeNoCap) {
      		   drawTag(g, "没有蛋槽可以减少！", 88, 110);
            }
		}
	}

	/**
	 * 绘制主界面
	 *
	 * @param g
	 */
	private void paintMainScreen(Graphics g) throws NullPointerException {
        int tmp=g.getColor();
        boolean bSelect[]={false,false,false};
		if(menuState == 10){
            drawSprite(g, 1, 0, 0, 88, 110);
            // Without a save, the continue item is shown with frame 5 when it is selected.
            if(!saveExists&&menuCursor[0]==1){
                drawSprite(g, 0, 3, 5, 88, 110);
            }else{
                drawSprite(g, 0, 3, menuCursor[0], 88, 110);
            }
            // The bottom bar shows option frame 1 while the exit prompt is up and frame 3
            // otherwise.
            if(exitConfirm){
				drawNotice(g, "确定退出本游戏吗？");
				drawOptionBar(g, 1);
			}else{
				drawOptionBar(g, 3);
			}
            return;
        }
		int r[][];
		switch (subState) {
		case 0:
			drawSprite(g, 1, 1, 0, 88, 110);
			r = getFrameRects(1, 1, 0);
			// The about text crawls upward continuously (mode 3).
			drawScrollText(g,aboutText,r[0],3);
			break;
		case 2:
			drawSprite(g, 1, 3, 0, 88, 110);
			r = getFrameRects(1, 3, 0);
			for (int i = 0; i < difficultyLabels.length; i++) {
				g.drawString(difficultyLabels[i], r[i][1], r[i][2],Graphics.TOP | Graphics.LEFT);
			}
			// Marks which option row holds the cursor; only that row's value picker draws its
			// cursor box.
			for (int i = 0; i < optionCursor[1]; i++) {
				if (i == (optionCursor[0])) {
					drawSelectionCursor(g,r[i + 6]);
					bSelect[i]=true;
				}else{
					bSelect[i]=false;
				}
			}
			drawTabs(g, difficultyCursor, r[3], difficultyNames,
					difficultyFlags, bSelect[0]);
			drawTabs(g, soundCursor, r[4], onOffNames, soundFlags,
					bSelect[1]);
			break;
		case 3:
		case 4:
			drawSprite(g, 1, 4, 0, 88, 110);
			r = getFrameRects(1, 4, 0);
			String text;
			if (subState == 3) {
				text = operationGuide;
				g.drawString(helpButton, r[0][1], r[0][2],Graphics.TOP | Graphics.LEFT);
			} else {
				text = helpTitle;
				g.drawString(aboutTitle, r[0][1], r[0][2],Graphics.TOP | Graphics.LEFT);
			}
			// The pending page move runs one step per frame until drawScrollText returns true, and
			// then the flag and helpDirection are cleared.
			if(helpScroll){
				if(drawScrollText(g,text,r[1],-1)){
					helpScroll=false;
				    helpDirection=0;
				}
			}else if(helpScrollDown){
    			if(drawScrollText(g,text,r[1],1)){
    				helpScrollDown=false;
    				helpDirection=0;
    			}
			}else{
			    drawScrollText(g,text,r[1],0);
			}
			// The page counter comes from the shared drawScrollText state, for example "2/3".
			g.drawString("" + (pageIndex + 1) + "/" + pageCount, r[0][1] + 50,  r[0][2], Graphics.TOP | Graphics.LEFT);
            break;
		default:
			break;
		}
		g.setColor(tmp);
	}

	/**
	 * 绘制关卡界面
	 *
	 * @param g
	 */
	public void paintLevelScreen(Graphics g) {
		int color=g.getColor();
		// Sub screens other than the save and back prompts replace the mission menu; those two
		// prompts draw over it further down.
		if(levelMenuState != 10&&levelSubState!=2&&levelSubState!=5){
			switch (levelSubState) {
			case 0:
				if (levelDetailOpen) {
					drawSprite(g, 2, 1, 1, 88, 110);
					int r[][] = getFrameRects(2, 1, 1);
					int bLast=0;
					// On the last unlocked stage, missions from levelCols on are greyed. The 0x10
					// bit keeps the flag nonzero even if levelCols were 0, since drawPagedList
					// ignores a zero flag.
					if(pagerIndex(levelCursor)==levelRows-1){
						bLast=0x10|levelCols; // 之后的关卡显示为不可选
					}
					drawPagedList(g, levelCursors[pagerIndex(levelCursor)], r, 5, 0, 10, levelTexts[pagerIndex(levelCursor)],0,bLast);
	                // Draws the stage's four ratings from the string cache into r[10] to r[13].
	                for (int i = 0; i < 4; i++) {
	                    drawNumber(g, levelTextsCache[pagerIndex(levelCursor)][i], r[10+i],1);
	                }
				} else {
					drawSprite(g, 2, 1, 0, 88, 110);
					int r[][] = getFrameRects(2, 1, 0);
					// Passing levelRows as the flag greys the stages from levelRows on.
					drawPagedList(g, levelCursor, r, 5, 0, 10, levelNames,2,levelRows);
				}
				break;
			case 3:
				if (shopSwapPending) {
					drawSprite(g, 1, 3, 0, 88, 110);
					int r[][] = getFrameRects(1, 3, 0);
					for (int i = 0; i < mainLabels.length; i++) {
						g.drawString(mainLabels[i], r[i][1], r[i][2],Graphics.TOP | Graphics.LEFT);
	                    g.setColor(15465652);
	                    // Only the part of each name after its first '-' is shown; without a '-'
	                    // the whole name appears.
	                    g.drawString(weaponNameTable[shopTankCursor[0]][i].substring(weaponNameTable[shopTankCursor[0]][i].indexOf('-')+1), r[i+3][1], r[i+3][2],Graphics.TOP | Graphics.LEFT);
	                    g.setColor(color);
					}
					if (levelConfirmed) {
						drawNotice(g, "确定换乘该辆坦克吗？");
					}
				} else {
					drawSprite(g, 2, 2, 0, 88, 110);
					drawSprite(g, 0, 5, shopTankCursor[0], 88, 110);
					int r[][] = getFrameRects(2, 2, 0);
					drawTextLines(g, powerLabels, r[3], 0, 0);
	            	for(int i=0;i<4;i++){
	            		int len=tankStatValues[shopTankCursor[0]][i]/upgradeUnits[i];
	    				if(tankStatValues[shopTankCursor[0]][i]%upgradeUnits[i]!=0){
	                        len++;
	                    }
	                    for (int j = 0; j < 10; j++) {
	                        if(j < len){
	                            drawSprite(g, 0, 0, 12, r[i+4][1]+10 * j+5, r[i+4][2]+r[i+4][4] / 2);
	                        }else if(i==2&&j<=(currentTank.getLoadLimit(shopTankCursor[0])*10/1100+
	                        			(currentTank.getLoadLimit(shopTankCursor[0])%1100>0?1:0))){
	                        	drawSprite(g, 0, 0, 13, r[i+4][1]+10 * j+5, r[i+4][2]+r[i+4][4] / 2);
	                        }
	                    }
	                    drawNumber(g, String.valueOf(tankStatValues[shopTankCursor[0]][i]),new int[]{-1,r[4+i][1]+r[4+i][3]-20,r[4+i][2],20,8},0);
	            	}
					drawTextLines(g, specialAmmoNames, r[8], 0, 0);
					drawNumber(g, armorText[shopTankCursor[0]][0], r[9],0);
				}
				break;
			default:
				break;
			}
	        g.setColor(color);
	        return;
		}
        drawSprite(g, 2, 0, 0, 88, 110);
        drawSprite(g, 0, 4, mainCursor[0], 88, 110);
        int r[][] = getFrameRects(2, 0, 0);
		// Player info labels and values go into r[6] and r[7], after the six button rectangles.
		drawTextLines(g, playerInfoLabels, r[6], 0, 15465652);
		drawTextLines(g, playerInfoValues, r[7], 0, 15465652);
        if(levelMenuState!=10){
            if(levelSubState==2){
                if(saveDone){
                    drawTag(g, "存储成功！", 88, 110);
                }else{
                    drawNotice(g, "确定要存储当前进度吗？");
                }
            }else if(levelSubState==5){
                drawNotice(g, "确定返回主菜单吗？");
            }
            // Draws option bar frame 1 under the prompt.
            drawOptionBar(g, 1);
        }
	}

    public void drawNotice(Graphics g, String s){
        // Uses the 158x45 box of group 0 state 0 frame 6 at (8, 133) and pins the text to its top.
        int r[][] = getFrameRects(0, 0, 6);
        drawPanel(g,r[0]);
        drawScrollText(g,s,r[0],2);
    }

	private void drawOptionBar(Graphics g,int index){
		// index selects a frame of group 0 state 2, drawn around the screen centre.
		drawSprite(g, 0, 2, index, 88, 110);
	}

    public void drawSelectionCursor(Graphics g,int []r){
		// Draws frame 10 of group 0 state 0 centred on the rectangle.
		drawSprite(g, 0, 0, 10, r[1]+r[3]/2, r[2]+r[4]/2);
    }

	public void drawFrameOne(Graphics g) {
		// Frame 14 places nine copies of sprite 20 on a three-by-three grid around the centre.
		drawSprite(g, 0, 0, 14, 88, 110);
	}

    // 在左侧补空格使字符串达到指定宽度
    private String padString(String pretext, int width) {
    	// Left-pads with spaces to width; null or empty text gives width spaces, and longer text
    	// is returned unchanged. For example, "85" at width 4 becomes "  85", and since drawNumber
    	// skips spaces, the digits stay right-aligned.
    	String text=pretext;
		int i = 0;
		if (text == null || text.length() == 0) {
			text = "";
			for (i = 0; i < width; i++) {
				text += " ";
			}
		}
		int len = text.length();
		if (len < width) {
			for (i = 0; i < width - len; i++) {
				text =" " + text;
			}
			return text;
		} else {
			return text;
		}
	}

    public String[] toStringArray(Vector v){
        // Every element must be a String, and an empty vector gives a new zero-length array.
        if(v.size()==0){
            return new String[0];
        }
        String[] str = new String[v.size()];
        for (int ii = 0; ii < str.length; ii++) {
			str[ii] = (String) v.elementAt(ii);
		}
        return str;
    }

    // align：0左上对齐，1右上对齐，2底部居中
    public void drawTextLines(Graphics g, String []text, int []r, int align, int color){
        // align 1 anchors at the right edge and align 2 at the bottom centre. Each further line
        // sits font height minus 2 pixels lower, and the previous colour is restored afterwards.
        int tmp=g.getColor();
        int x=0;
        int y=0;
        int anchor=0;
        switch (align) {
        case 0:
            x=r[1];
            y=r[2];
            anchor=Graphics.TOP|Graphics.LEFT;
            break;
        case 1:
            x=r[1]+r[3];
            y=r[2];
            anchor = Graphics.TOP | Graphics.RIGHT;
            break;
        case 2:
            x=r[1]+r[3]/2;
            y=r[2]+r[4];
            anchor=Graphics.BOTTOM|Graphics.HCENTER;
            break;
        default:
            break;
        }
        g.setColor(color);
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], x,y+i*(font.getHeight()-2),anchor);
        }
        g.setColor(tmp);
    }

    // 用数字图片从右向左绘制字符串，type为0时用第一套数字图片
	public void drawNumber(Graphics g,String text,int []r,int type){
		// Glyphs are 5x8 cells in a horizontal strip, with digits at positions 0-9 and '+', '-',
		// '/', '*' at 10-13. Characters are drawn right to left: the clip is set to each cell and
		// the strip is shifted left by num * 5, so only that glyph shows. For example, "42" with
		// right edge 100 puts '2' at x = 96 and '4' at 91, and a space keeps its slot but draws
		// nothing.
		int w=5;
		int h=8;
		int right=r[1]+r[3];
		int y=r[2];
		int num;
		int x;
        for(int i=text.length()-1;i>=0;i--){
        	switch (text.charAt(i)) {
            case ' ':
                continue;
            case '*':
                num=13;
                break;
            case '+':
                num=10;
                break;
            case '-':
                num=11;
                break;
            case '/':
                num=12;
                break;
            default:
        		num=text.charAt(i)-'0';
        		break;
        	}
        	x=right-(text.length()-i)*w+1;
            g.setClip(x, y, w, h);
            g.drawImage(images[type==0?1:2], x-num*w, y, Graphics.TOP|Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 220);
    }

    // 在框内横向滚动显示文字
	public void drawMarquee(Graphics g,int []r,String text){
		// A new text restarts at offset -width, so it enters at the box's right edge. It then
		// moves 6 pixels left per call and restarts once the offset passes the text width.
		if(!marqueeText.equals(text)){
			marqueeOffset=-r[3];
		}
		marqueeText=text;
        drawPanel(g,r);
        if(text==""||text==null){
            g.setColor(15465652);
            g.drawString("（空）", r[1],r[2], Graphics.LEFT|Graphics.TOP);
            return;
        }
        g.setColor(15465652);
        g.setClip(r[1]+2, r[2]+2, r[3]-4, r[4]-4);
        g.drawString(text, r[1]-marqueeOffset, r[2]+5, Graphics.LEFT|Graphics.TOP);
        marqueeOffset+=6;
        if (marqueeOffset > font.stringWidth(text)) {
            marqueeOffset = -r[3];
        }
        g.setClip(0, 0, 176, 220);
    }

    // 以(x, y)为中心绘制带圆角框的提示文字
    private void drawTag(Graphics g, String text,int x, int y){
        // The rounded box is 13 pixels wider than the text and 26 high, placed around (x, y), with
        // the text baseline 7 pixels below y.
        int width=font.stringWidth(text);
        int left=x-width/2-6;
        int top=y-font.getHeight()/2-5;
        g.setColor(9143904);
        g.fillRoundRect(left,top, width+13, 26, 10, 10);
        g.setColor(12435888);
        g.drawRoundRect(left,top, width+12, 25, 10, 10);
        g.setColor(4210477);
        g.drawRoundRect(left,top, width+13, 26, 10, 10);
        g.setColor(15465652);
        g.drawString(text, x, y+7,Graphics.BASELINE|Graphics.HCENTER);
    }

	public void drawSprite(Graphics g, int imgViewID, int frameID, int subrgnID,
			int x, int y) {
		// Each triple places one sprite so that (x + dx, y + dy) is its centre, and layout-only
		// sprites are skipped.
		int subimageCount = (frameTable[imgViewID][frameID][subrgnID].length) / 3;
		if (subimageCount == 0) {
			subimageCount = 1;
		}
		for (int i = 0; i < subimageCount; i++) {
			short subimageID = frameTable[imgViewID][frameID][subrgnID][(i * 3)];
			if (spriteInfo[subimageID][0] < 0) { // 逻辑区域不绘制
				continue;
			}
			short trueTransform;
			// A sixth column gives the transform code; without one the sprite is drawn
			// untransformed.
			if (spriteInfo[subimageID].length > 5) {
				trueTransform = spriteInfo[subimageID][5];
			} else {
				trueTransform = 0;
			}

			short dx = frameTable[imgViewID][frameID][subrgnID][i * 3 + 1];
			short dy = frameTable[imgViewID][frameID][subrgnID][i * 3 + 2];
			// A missing image is only reported on the console with the sprite and frame numbers,
			// and the draw call still follows.
			if (images[spriteInfo[subimageID][0]] == null) {	//图片未加载
				System.out.println("good image=null! subImgID=" + subimageID);
				System.out.println( "      ----id=" + imgViewID + "  state=" + frameID
						+ "  frameID=" + subrgnID);
			}
			drawImageRegion(
					g,
					images[spriteInfo[subimageID][0]],
					spriteInfo[subimageID][1], // 区域左上角横坐标
					spriteInfo[subimageID][2], // 区域左上角纵坐标
					spriteInfo[subimageID][3], // 宽
					spriteInfo[subimageID][4], // 高
					x + dx - spriteInfo[subimageID][3]
							/ 2,
					y + dy - spriteInfo[subimageID][4]
							/ 2, Graphics.TOP | Graphics.LEFT,
					trueTransform);
		}
	}

	public static void drawImageRegion(Graphics g, Image src,
			int x_src, int y_src, int width, int height, int x_dest, int y_dest,
			int anchor, int transform) {
		// Translates the table's own codes 0-5 into Sprite transform constants, and any other
		// value passes through unchanged.
		switch (transform) {
		case 0:transform=Sprite.TRANS_NONE;
			break;
		case 1:transform=Sprite.TRANS_ROT270;
			break;
		case 2:transform=Sprite.TRANS_ROT180;
			break;
		case 3:transform=Sprite.TRANS_ROT90;
			break;
		case 4:transform=Sprite.TRANS_MIRROR;
			break;
		case 5:transform=Sprite.TRANS_MIRROR_ROT180;
			break;
		default:
			break;
		}

		// Keeps the source region inside the image, because drawRegion rejects regions that fall
		// outside its source. A negative origin moves to 0 (sprite 71 has left -1), and width or
		// height is cut back at the image edge.
		if (x_src < 0)
			x_src = 0;
		if (y_src < 0)
			y_src = 0;
		if (x_src + width > src.getWidth())
			width -= x_src + width - src.getWidth();
		if (y_src + height > src.getHeight())
			height -= y_src + height - src.getHeight();

		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest,
				y_dest, anchor);
	}

	/*
	 * 根据参数maxCount和step，初始化某个分页列表的各种状态
	 * @param pager 分页列表的状态变量，pager[0]储存当前页第几个，pager[1]储存当前页，pager[2]储存总页数，pager[3]储存每页容量，pager[4]储存最后一页个数
	 * @param maxCount 列表中条目总数
	 * @param step 每页中显示几个条目
	 */
	public void initPager(byte []pager, int maxCount, int step) {
		// For example, 4 items at 3 per page give {0, 0, 2, 3, 1}, and 6 items give {0, 0, 2, 3,
		// 3}. 0 items give {0, 0, 0, 3, 0}, which the key and draw methods treat as empty.
		int i = 0;
		pager[0]=0;
		pager[1]=0;
		i = (byte) (maxCount / step);
		if (maxCount % step != 0) {
			i++;
		}
		pager[2]=(byte)i;
		pager[3]=(byte)step;
		i=maxCount%step;
		if (maxCount != 0 && maxCount % step == 0) {
			i=pager[3];
		}
		pager[4]=(byte)i;
	}

	// 条目总数变化后更新分页状态
	public void updatePager(byte []pager,int newTotal){
		// A newTotal of 0 clears the position and counts but keeps the page size.
		int i = 0;
		int oldTotal=pager[2];
		if (newTotal == 0) {
			pager[0]=0;
			pager[1]=0;
			pager[2]=0;
			pager[4]=0;
			return;
		}
		// If the cursor is on the last item of the last page and the list shrank, it moves up one;
		// from position 0 it wraps to the last position of a page.
		if(pager[1]==pager[2]-1&&newTotal<(pager[2]-1)*pager[3]+pager[4]&&pager[0]==pager[4]-1){
			pager[0]=(--pager[0]<0)?(byte)(pager[3]-1):pager[0];
		}
		i = (byte) (newTotal / pager[3]);
		if (newTotal % pager[3] != 0) {
			i++;
		}
		pager[2]=(byte)i;
		// If the page count fell, the page steps back one, not below 0. For example, take page
		// size 4, five items, and the cursor on the lone item of page 1, then sell one to leave 4.
		// The cursor wraps to position 3, pages become 1, the page drops to 0, and the last-page
		// count becomes 4, so the cursor ends on the new last item.
		if(i<oldTotal&&newTotal<(oldTotal-1)*pager[3]+pager[4]){
			pager[1]=(--pager[1]<0)?(byte)0:pager[1];
		}
		i=newTotal%pager[3];
		if (newTotal % pager[3] == 0) {
			i=pager[3];
		}
		pager[4]=(byte)i;
	}

    /* 设置某个分页列表的状态
     * @param pager 分页列表状态变量
     * @param key 表示用户按下的键
     * @return -1表示用户按下了“确定”键，-2表示用户按下了“返回”键
     */
	public int handlePagerKey(byte[] pager, int key) {
		// Keys -7 and -6 only report back (-2) and confirm (-1). Keys -2 and -1 move down and up
		// and are ignored on an empty list. Moving down past a page's last item goes to the next
		// page, and past the last page back to page 0; moving up from the first item of page 0
		// goes to the last item of the last page.
		switch (key) {
		case -7:
			return -2;
		case -6:
			return -1;
		case -2:
			if(pager[2]<=0){
				return 0;
			}
			pager[0]++;
			if (pager[0] > pagerPageSize(pager) -1) {
				pager[0]=0;
				pager[1]++;
				if(pager[1] > pager[2]-1) {
					pager[1]=0;
				}
			}
			break;
		case -1:
			if(pager[2]<=0){
				return 0;
			}
			pager[0]--;
			if (pager[0] < 0) {
				pager[1]--;
				if (pager[1] < 0) {
					pager[1]=(byte)(pager[2] - 1);
					pager[0]=(byte) (pager[4] - 1);
				} else {
					pager[0]=(byte) (pager[3] - 1);
				}
			}
			break;
		default:
			break;
		}
		return 0;
	}

	// 当前页的条目数
    public byte pagerPageSize(byte[] pager){
    	// The last page holds pager[4] items and every other page pager[3].
    	return pager[1]==pager[2]-1?pager[4]:pager[3];
    }

    /* 返回分页列表当前所选条目的下标 */
    public byte pagerIndex(byte[] pager){
    	// For example, page 1, size 3 and position 2 give 5. The byte cast keeps usable lists to
    	// 127 entries.
    	return (byte) (pager[1]*pager[3]+pager[0]);
    }

    // 绘制分页列表；disabledFrom不为0时，其低4位之后的条目显示为灰色
	public void drawPagedList(Graphics g, byte []pager,int r[][], int li, int ri, int bi, String []labels,int align,int disabledFrom){
        // li, ri and bi index into r: item k of the page uses r[li + k] for its label and r[ri +
        // k] for the cursor, and r[bi] and r[bi + 1] hold the up and down arrows.
        int tmp=g.getColor();
        if(pager[2]<=0){
            drawTag(g, "空内容", 88, 110);
        }else{
			int startIndex=pager[1]*pager[3];
			int endIndex=startIndex+pagerPageSize(pager)-1;
	      	int k=0;
	        for(int n=startIndex;n<=endIndex;n++,k++){
	            // Entries beyond the label array are skipped with a console message.
	            if(n>labels.length-1||n<0){
	                System.out.println("Error!drawImageList: list items ");
	                continue;
	            }
	            // The selected entry gets the highlight colour and the others the normal one. From
	            // position (disabledFrom & 0xf) on, grey overrides both.
	            int c=pager[0]==k?16642676:15465652;
	            if(disabledFrom!=0&&k>=(disabledFrom&0xf)){
	                c=8947848;
	            }
	            int lastColon=0;
	            int secondColon=0;
	            // The shown text runs from after the first '-' to just before the trailing digits,
	            // which are drawn separately as a number. For example, "012-X5" shows "X" and the
	            // number 5.
	            if(align!=3){
	            	lastColon=(labels[n].indexOf("-")+1);
	            	secondColon=labels[n].length()-1;
	            	for(int j=labels[n].length()-1;j>=0;j--){
	                  if(!Character.isDigit(labels[n].charAt(j))){
	                      secondColon=j+1;
	                      break;
	                  }
	            	}
	            }else{
	            	// Alignment 3 keeps the text up to and including ':' and appends the part
	            	// after '-', with no separate number.
	            	lastColon=(labels[n].indexOf(":")+1);
	            	secondColon=labels[n].indexOf("-")+1;
	            	if(secondColon==0){//说明原来没有"-"
	            		secondColon=lastColon;
	            	}
	            }
				if(align==3){
					drawTextLines(g,new String[]{labels[n].substring(0, lastColon)+labels[n].substring(secondColon)},r[li+k],0,c);
				}else{
					drawTextLines(g,new String[]{labels[n].substring(lastColon,secondColon)},r[li+k],align,c);
				}
				if(align!=3&&secondColon!=labels[n].length()){
					// The number box is 20 by 8 at the right end of the row, centred vertically.
					drawNumber(g, labels[n].substring(secondColon),new int[]{-1,r[li+k][1]+r[li+k][3]-20,r[li+k][2]+(r[li+k][4]-8)/2,20,8},0);
				}
	            if(pager[0]==k){
	            	drawSelectionCursor(g,r[ri+k]);
	            }
	        }
        }
        tickCounter++;
        if(tickCounter>4)tickCounter=0;
        // Arrows appear only when there is more than one page: down when not on the last page, up
        // when not on the first. Their frames alternate between 16/18 and 15/17 and shift by
        // tickCounter pixels.
        if(pager[2]>1){//总页数
        	if(pager[1]>=0&&pager[1]!=pager[2]-1){
            	drawSprite(g, 0, 0, 16+(tickCounter%2==0?2:0), r[bi+1][1]+r[bi+1][3]/2, r[bi+1][2]+r[bi+1][4]/2+tickCounter);
            }
            if(pager[1]<=pager[2]-1&&pager[1]!=0){
            	drawSprite(g, 0, 0, 15+(tickCounter%2==0?2:0), r[bi][1]+r[bi][3]/2, r[bi][2]+r[bi][4]/2-tickCounter);
            }
        }
        g.setColor(tmp);
    }

    /* 初始化某个菜单光标的状态
     * @param pager 菜单光标状态变量，pager[0]储存当前选中项，pager[1]储存选项个数，pager[2]储存排列方式
     * @param count 选项个数
     * @param layout 排列方式：0横向，1、2纵向（2为两列）
     */
	public void setPagerState(byte[] pager, int count, int layout) {
		// Unlike initPager, this layout keeps the movement mode in pager[2]. Mode 0 moves on
		// -3/-4, mode 1 on -1/-2, and mode 2 on both, with -3/-4 jumping by 3.
		pager[0]=0;
		pager[1]=(byte)count;
		pager[2]=(byte)layout;
	}

	// 菜单光标的按键处理，返回-1确定，-2返回
    public int navigatePager(byte []pager,int key){
        int returnValue=0;
        // Layout 2 jumps between two columns of three. For example, with 6 items, -3 from 1 gives
        // 4 and from 4 gives 1 (4 + 3 > 5, so minus 3), and -4 from 0 gives 3.
        if(pager[2]==2){
            if(key==-3){
               if(pager[0]+3>pager[1]-1){
            	   pager[0]-=3;
               }else{
            	   pager[0]+=3;
               }
            }
            if(key==-4){
               if(pager[0]-3<0){
            	   pager[0]+=3;
               }else{
            	   pager[0]-=3;
               }
            }
        }
		// Steps wrap: below 0 goes to the last item, and past the last item goes to 0.
		if((pager[2]==0&&key==-3)||(pager[2]==1&&key==-1)||(pager[2]==2&&key==-1)){
			pager[0]=(--pager[0]<0)?(byte)(pager[1]-1):pager[0];
        }
        if ((pager[2]==0&&key==-4)||(pager[2]==1&&key==-2)||(pager[2]==2&&key==-2)){
        	pager[0]=(++pager[0]>pager[1]-1)?(byte)0:pager[0];
        }
        // Confirm and back are reported after any movement and regardless of layout.
        if (key == -6) {
            returnValue=-1;
        } else if (key == -7) {
            returnValue=-2;
        }
        return returnValue;
	}

	// 修改菜单选项个数，选项变少时光标回到第一项
	public void clampPager(byte[] pager, int maxCount) {
		// When the count shrinks, the cursor goes to item 0 even if it was still in range; growing
		// keeps the selection.
		if (pager[1] > maxCount) {
			pager[0]=0;
		}
		pager[1]=(byte)maxCount;
	}

	// 横向绘制一组选项，states中为true的选项高亮
	public void drawTabs(Graphics g,byte cursor[],int r[],String labels[],boolean []states,boolean flag){
		// Labels run left to right from the rectangle's corner, each followed by half a character
		// of space. The box around the label under the cursor is drawn only when flag marks this
		// row as active, and the font and colour are restored afterwards.
		int tmp=g.getColor();
        Font ft = g.getFont();

		int rowLength = r[1];
		int colLength = r[2];
		for (int i = 0; i < labels.length; i++) {
			if(flag&&i==(cursor[0])){
                g.setColor(15465652);
                g.drawRect(rowLength+1,colLength+1,font.stringWidth(labels[i]), font.getHeight());
			}
			if(states[i]){
				g.setColor(16642676);
			}else{
                g.setColor(15465652);
			}
            g.drawString(labels[i], rowLength + 2,colLength + 2,
							Graphics.TOP | Graphics.LEFT);
			rowLength += font.stringWidth(labels[i]) + fontWidth / 2;
		}
		g.setColor(tmp);
        g.setFont(ft);
	}
}
