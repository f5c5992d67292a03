/*
 * Reads a map resource whose header gives each map's column and row counts, then reads the chosen
 * map as a grid of ground tile bytes followed by a grid of object bytes. While it reads objects it
 * rebuilds the shared enemy, ally and projectile vectors in TankGameCanvas. Negative codes become
 * monsters or towers whose ids point back into those vectors, and -1 places the player. The static
 * grids, sizes and ids are shared with Monster and the rest of the game through GameData.setCell.
 * paint centres the view on a point, draws the ground, then the objects, and culls projectiles
 * that have left the screen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loads maps from the map file and draws the visible part of the current map.
public class GameMap implements Actor{
	/**
	 * One more than the screen needs, so a column or row that is only partly scrolled into view is
	 * still drawn.
	 */
	public static  int visibleCols;
	public static  int visibleRows;
	public static  int tileW = 16; // Each tile is tileW x tileH pixels
	public static  int tileH = 16;
	public static  int mapCols; // number of map cols
	public static  int mapRows; // number of map rows
	public static  int pixelW; // number of pixel map width = number of map cols * tileW
	public static  int pixelH; // number of pixel map height = number of map rows * tileH
	public static  byte[][] ground; // ground tile per cell, 0: nothing
	public static  byte[][] buildings; // 0: nothing, -1: player, 10..69: structure, from 70: monster, other negative values: cells covered by a larger object
	public int screenCols; // number of cols to display
	public int screenRows; // number of rows to display

	// Header maps
	public byte[] mapHeader = null;

	//screen info
	public static int playerX = 0;
	public static int playerY = 0;

	public static int frameCount = 0;
	public static int tick = 0;

	/*******************************************************************************************/
	public GameMap() {
		// add map header
		this.readMapHeader("/res/mapdata.map");

		// calculate screen cols rows
		screenCols = 176 / tileW;
		screenRows = 220 / tileH;
		// Rounds up so a partly covered column or row still counts: with 16-pixel tiles, 176/16
		// gives exactly 11 columns, while 220/16 gives 13 with 12 pixels left over, so rows become
		// 14 and visibleRows becomes 15.
		if (176 % tileW != 0) {
			screenCols++;
		}
		if (220 % tileH != 0) {
			screenRows++;
		}
		visibleCols = screenCols + 1;
		visibleRows = screenRows + 1;
	}

	/*******************************************************************************************/
	public void spawnEnemy(int enemyType, int enemyID, int enemyX, int enemyY, int mapLocation) {
		Monster tmp = new Monster();
		// The layout follows Monster's S_ indexes: type, position, a destination equal to the
		// position, action 0 (walk), facing 1 and finish 0.
		int[] state = { enemyType, enemyX, enemyY, enemyX, enemyY, 0,
				1, 0 };
		// Starts with the id and copies columns 1 to 9 of the stats row. monsterStats is indexed
		// from type 4, so type 4 uses row 0, while unitSize below is indexed from type 1.
		int[] entity = { enemyID, GameData.monsterStats[enemyType - 4][1],
				GameData.monsterStats[enemyType - 4][2], GameData.monsterStats[enemyType - 4][3],
				GameData.monsterStats[enemyType - 4][4], GameData.monsterStats[enemyType - 4][5],
				GameData.monsterStats[enemyType - 4][6], GameData.monsterStats[enemyType - 4][7],
				GameData.monsterStats[enemyType - 4][8], GameData.monsterStats[enemyType - 4][9] };
		tmp.setState(state);
		tmp.setConfig(entity);


		// Writes the negated id into every footprint cell except the anchor. The footprint extends
		// left and up from the anchor point, one tile per step.
		for (int a = 0; a < GameData.unitSize[enemyType - 1][0]; a++) {
			for (int b = 0; b < GameData.unitSize[enemyType - 1][1]; b++) {
				if (a != 0 || b != 0)
					GameData.setCell(enemyX - GameMap.tileW * a, enemyY - GameMap.tileH * b,	(byte) -enemyID);
			}
		}
		// loadMap computes the id as 70 plus the vector size before this call, so the monster's
		// index here is id - 70, which paint relies on.
		TankGameCanvas.enemies.addElement(tmp);
	}

	public void placeBuilding(int type, int id, int x, int y, int mapLoc) {
		Tower tmp = new Tower();
		int snipeFlag = 0;
		short HP;
		// Types 2 and 3 have no row of their own in structureStats: they get 150 HP here and use
		// row 0 (type 10) for the other stats below.
		if (type == 2 || type == 3) {
			HP = 150;
		} else {
			HP = GameData.structureStats[type - 10][2];
		}
		// If the id is listed as special for this map, the map mode overrides HP and sets the
		// snipe flag. Modes 1, 2 and 5 give flag 1 and 200 HP, modes 3 and 4 give flag 2 and 400
		// HP, and other modes leave both unchanged.
		for (int i = 0; i < GameData.specialStructures[mapLoc].length; i++) {
			if (id == GameData.specialStructures[mapLoc][i]) {
				if (GameData.mapMode[mapLoc] == 1
						|| GameData.mapMode[mapLoc] == 2
						|| GameData.mapMode[mapLoc] == 5) {
					snipeFlag = 1;
					HP = 200;
				} else if (GameData.mapMode[mapLoc] == 3
						|| GameData.mapMode[mapLoc] == 4) {
					snipeFlag = 2;
					HP = 400;
				}
				break;
			}
		}
		
		int[] entity = {type, x, y, x, y, 1, 0, 0};
		tmp.setStats(entity);
		int temp = type;
		if (temp == 2 || temp == 3) {
			temp = 10;
		}
		// Current and maximum HP start out equal.
		int[] tInfo = {id, snipeFlag, HP, HP,
				GameData.structureStats[temp - 10][4]};
		tmp.setInfo(tInfo);
		for (int a = 0; a < GameData.structureSize[temp - 10][0]; a++) {
			for (int b = 0; b < GameData.structureSize[temp - 10][1]; b++) {
				if (a != 0 || b != 0)
					GameData.setCell(x - GameMap.tileW * a, y - GameMap.tileH  * b, (byte) -id);
			}
		}
		
		// As with monsters, the tower's index in allies is id - 10, and baseId is then set to the
		// id the next ally would get.
		TankGameCanvas.allies.addElement(tmp);
		Tower.baseId = TankGameCanvas.allies.size() + 10;
	}

	
	/*******************************************************************************************/
	public void loadMap(String mapLoc, int mapIndex, int startX, int startY) { // mapIndex is the map number in order and (startX, startY) the location of the first start
		playerX = startX;
		playerY = startY;
		InputStream fMap = mapLoc.getClass().getResourceAsStream(mapLoc);

		byte tempBuild = 126;

		// The header holds one column and row byte pair per map, so map n reads entries 2n and
		// 2n+1.
		mapCols = mapHeader[mapIndex * 2]; // colloums are across
		mapRows = mapHeader[mapIndex * 2 + 1];
		pixelW=mapCols*GameMap.tileW;
		pixelH=mapRows*GameMap.tileH;
		ground = new byte[mapRows][mapCols];
		buildings = new byte[mapRows][mapCols];

		int skipIter = 0;
		int counter = 0;
		int skipTO = 0;

		// Skip the header and the cells of all earlier maps
		for (int c = 1; c <= mapIndex; c++) {
			// Each earlier map takes cols*rows bytes for ground plus the same number for objects.
			// For example, with maps of 10x8 and 12x6, loading map 1 skips 160 map bytes plus the
			// count byte and the 4 header bytes, 165 bytes in all.
			skipIter = (mapHeader[2 * (c - 1)] * mapHeader[2 * (c - 1) + 1]);
			skipTO = skipTO + (skipIter * 2); // 2 to add background and structure levels!
		}
		counter += skipTO + (1 + mapHeader.length);

		try {
			fMap.skip(counter);
		} catch (IOException e) {
			System.out.println("loadMap-1"+e.toString());
		}

		// read ground image number map into 2D array (m_ground)
		for (int rowLoop = 0; rowLoop < ground.length; rowLoop++) {
			for (int colLoop = 0; colLoop < ground[0].length; colLoop++) {
				try {
					// One byte per cell, row by row; the whole ground grid is read before any
					// object byte.
					ground[rowLoop][colLoop] = (byte) fMap.read();
				} catch (Exception e) {
					System.out.println("loadMap1+m_ground" + e.toString());
				}
			}
		}

		// read Building info map into 2D array (m_build)
		TankGameCanvas.enemies = new Vector();
		// The vectors are replaced before objects are read, so the ids handed out below start
		// again at 70 and 10.
		TankGameCanvas.allies = new Vector();
		TankGameCanvas.projectiles = new Vector();
		
		for (int rowLoop = 0; rowLoop < buildings.length; rowLoop++) {
			for (int colLoop = 0; colLoop < buildings[0].length; colLoop++) {
				try {
					tempBuild = (byte) fMap.read();
				} catch (Exception e) {
					System.out.println("loadMap1+m_build" + e.toString());
				}
				// -128 is stored as an empty cell.
				if (tempBuild == -128)
					tempBuild = 0;
				// The player's base is the centre of this cell; for example, column 3 gives 3*16+8
				// = 56. Its footprint is stamped with -1 at the anchor and -2 on every other cell.
				if (tempBuild == -1) {
					TankGameCanvas.player.setBase(
							colLoop * GameMap.tileW + 8, rowLoop
									* GameMap.tileH + 8);
					TankGameCanvas.player.setPosition(TankGameCanvas.player.state[1],
							TankGameCanvas.player.state[2]);
					TankGameCanvas.player.init();
					TankGameCanvas.player.setAction(1);
					playerX = TankGameCanvas.player.state[1];
					playerY = TankGameCanvas.player.state[2];
					
					for (int a = 0; a < GameData.unitSize[TankGameCanvas.player.state[0]
							- 1][0]; a++) {
						for (int b = 0; b < GameData.unitSize[TankGameCanvas.player.state[0]
								- 1][1]; b++) {
							if (a == 0 && b == 0)
								GameData.setCell(TankGameCanvas.player.state[1],
										TankGameCanvas.player.state[2], (byte) -1);
							else
								GameData.setCell(TankGameCanvas.player.state[1]
										- GameMap.tileW * a,
										TankGameCanvas.player.state[2]
												- GameMap.tileH  * b,
										(byte) -2);
						}
					}
				} else {
					// Non-negative codes are stored as they are; paint draws values 1 to 9 as
					// plain sprites.
					buildings[rowLoop][colLoop] = tempBuild;
					if (buildings[rowLoop][colLoop] < 0) {// ENEMY
						// Codes -4 to -9 become monsters of type 4 to 9, and codes -2, -3 and -10
						// to -22 become towers. Both are placed at the cell centre, and the cell
						// is overwritten with the new id. Any other negative code stays in the
						// grid unchanged.
						if (Math.abs(tempBuild) >= 4
								&& Math.abs(tempBuild) < 10) {
							buildings[rowLoop][colLoop] = (byte) (70
									+ TankGameCanvas.enemies.size());
							spawnEnemy(-tempBuild, buildings[rowLoop][colLoop],
									colLoop * GameMap.tileW + GameMap.tileW
													/ 2, rowLoop * GameMap.tileH
													+ GameMap.tileH / 2, mapIndex);
						
						} else if ((Math.abs(tempBuild) >= 10 
								&& Math.abs(tempBuild) <= 22)
								|| Math.abs(tempBuild) == 2 || Math.abs(tempBuild) == 3) {// structure
							buildings[rowLoop][colLoop] = (byte) (10
									+ TankGameCanvas.allies.size());
							placeBuilding(-tempBuild,
									buildings[rowLoop][colLoop], colLoop
											* GameMap.tileW + GameMap.tileW
													/ 2, rowLoop * GameMap.tileH
											+ GameMap.tileH / 2, mapIndex);
						}
					}
				}
			}
		}

		try {
			fMap.close();
		} catch (IOException e) {
			System.out.println("loadMap-3"+e.toString());
		}
	}


	/*******************************************************************************************/


	public void readMapHeader(String mapLoc) {
		InputStream fMap = mapLoc.getClass().getResourceAsStream(mapLoc);

		try {
			// The layout is one count byte, then a column byte and a row byte for each map.
			byte mapCount = (byte) fMap.read();
			this.mapHeader = new byte[mapCount * 2];
			for (int c = 0; c < mapCount; c++) {
				mapHeader[c * 2] = (byte) fMap.read();
				mapHeader[c * 2 + 1] = (byte) fMap.read();
			}

		} catch (IOException e) {
			System.out.println("readMap-1"+e.toString());
		}

		try {
			fMap.close();
		} catch (IOException e) {
			System.out.println("readMap-2"+e.toString());
		}
	}
	
	/*******************************************************************************************/
	
	public static void drawTile(
			Graphics g,
			Image[] imagebuffer,
			final int x,
			final int y,
			final int type,
			final int tileval,
			final short[][][] resource) {

		// resource[type][tileval] holds a frame index and an x,y offset. The image is centred on
		// the point plus that offset, using the width and height stored in columns 3 and 4 of the
		// frame.
		g.drawImage(imagebuffer[GameData.frames[resource[type][tileval][0]][0]],
				x+resource[type][tileval][1]-GameData.frames[resource[type][tileval][0]][3]/2,
				y+resource[type][tileval][2]-GameData.frames[resource[type][tileval][0]][4]/2,
				0);
	}

	public void paint(Graphics g, int x, int y, Image[] tiles, int mapLocation) {
		if (tiles == null)
			return;

		// Keep the given point at the center of the screen without leaving the map
		if (y < 110) {
			y = 110;
		}
		if (y > (pixelH - 110)) {
			y = pixelH - 110;
		}
		if (x < 88)
			x = 88;
		if (x > (pixelW - 88))
			x = pixelW - 88;
		if ((pixelW) <= 88) {
			x = pixelW >>> 1;
		}
		if (pixelH <= 88) {
			y = pixelH >>> 1;
		}

		// The offset of map (top-left)
		int offY = y - 110;
		// offX and offY are the map pixel at the screen's top-left, so the clamped point sits at
		// screen position (88,110). Example: x = 300 on a 640-pixel map gives offX 212, first
		// column 13 and a 4-pixel shift, so column 13 is drawn at x = -4.
		int offX = x - 88;

		int scrMapX = offX / tileW;
		int scrMapY = offY / tileH;
		int shiftY = offY % tileH;
		int shiftX = offX % tileW;

		
		g.setColor(0x000000);
		g.fillRect(0, 0, 88, 110);
		
		// Covers visibleCols by visibleRows cells from the first visible one and stops at the map
		// edge. A cell value v uses the frame at groundTiles[2(v-1)], so value 1 reads entry 0 and
		// value 3 reads entry 4.
		for (int m = scrMapY; (m < scrMapY + visibleRows) && m < mapRows; m++) {
			for (int k = scrMapX; (k < scrMapX + visibleCols) && (k < mapCols); k++) {

				// Draw Background
				int positionX = (k - scrMapX) * 16 - shiftX;
				int positionY = (m - scrMapY) * 16 - shiftY;

				if (ground[m][k] != 0) {
					byte val = ground[m][k];
					TankGameCanvas.drawImageRegion(g,
								tiles[GameData.frames[GameData.groundTiles[(val - 1) << 1]][0]],
								GameData.frames[GameData.groundTiles[(val - 1) << 1]][1],
								GameData.frames[GameData.groundTiles[(val - 1) << 1]][2],
								16,
								16,
								positionX,
								positionY,
								0, 0);										
				}
			}
		}
		
		// Scans 10 extra cells on every side so that objects whose anchor cell is off screen but
		// which reach into view are still drawn. Indexes outside the map are skipped. Negative
		// cells other than -1 belong to a larger object and draw nothing.
		for(int m = scrMapY - 10; (m < scrMapY + 10 + visibleRows); m++) {
			if (m < 0) {
				continue;
			} else if (m >= mapRows) {
				break;
			}
			for(int k = scrMapX - 10; k < (scrMapX + visibleCols + 10); k++) {
				if (k < 0) {
					continue;
				} else if(k >= mapCols) {
					break;
				}
				
				int positionX, positionY;
				
				if (k <= (scrMapX - 10)) {
					positionX = ((k - scrMapX - 10) * 16) - shiftX + 8;
				} else {
					positionX = ((k - scrMapX) * 16) - shiftX + 8;
				}
				
				if (m <= (scrMapY - 10)) {
					positionY = ((m - scrMapY - 10) * 16) - shiftY + 8;
				} else {
					positionY = ((m - scrMapY) * 16) - shiftY + 8;
				}

				// DISPLAY BUILDING ON SCREEN
				if (buildings[m][k] > 0) {
					if (buildings[m][k] < 10) {
						drawTile(g, tiles, positionX, positionY, buildings[m][k] - 1, 0, GameData.buildingSprites);
					} else if (buildings[m][k] >= 10	&& buildings[m][k] < 70) { // Drawing Towers
						// Towers and monsters are drawn at their own pixel positions, not at the
						// cell position. Ids 10 to 69 index allies at id - 10, and 70 and above
						// index enemies at id - 70.
						Tower toBeDrawn = (Tower) TankGameCanvas.allies.elementAt(buildings[m][k] - 10);
						toBeDrawn.draw(g, toBeDrawn.stats[1]-offX, toBeDrawn.stats[2]-offY);
					}else if(buildings[m][k] >= 70){
						Monster curMonster = (Monster)TankGameCanvas.enemies.elementAt(buildings[m][k]-70);
						curMonster.paint(g,curMonster.state[1]-offX,curMonster.state[2]-offY);
					}
				} else if (buildings[m][k] == -1) {// Draw the user on screen
					positionX = TankGameCanvas.player.state[1] - offX;
					positionY = TankGameCanvas.player.state[2] - offY;
					TankGameCanvas.player.draw(g, positionX, positionY);
				}
			}
		}
		
		for (int m = 0; m < TankGameCanvas.projectiles.size(); m++) {
			Projectile tmp=(Projectile)TankGameCanvas.projectiles.elementAt(m);
			// A projectile more than 30 pixels outside the 176x220 screen is not drawn. It is
			// removed at once when its stats[1] is 0 or the map mode is 0 or 4, and otherwise only
			// once it leaves the map. After a removal m steps back, because the later elements
			// shift down one place.
			if(tmp.state[1]-offX<-30 || tmp.state[1]-offX>206 
					||tmp.state[2]-offY<-30 || tmp.state[2]-offY>250){
				if(tmp.stats[1]==0 || GameData.mapMode[mapLocation]==0 || GameData.mapMode[mapLocation]==4){
					TankGameCanvas.projectiles.removeElement(tmp);
					m--;
				}else if(tmp.state[1] > 0 && tmp.state[2] > 0 && tmp.state[1] < pixelW && tmp.state[2]< pixelH){
					// still inside the map: keep it
				}else{
					TankGameCanvas.projectiles.removeElement(tmp);
					m--;
				}
			}
			else {
				tmp.draw(g, tmp.state[1]-offX, tmp.state[2]-offY);
			}
		}
	}
}
