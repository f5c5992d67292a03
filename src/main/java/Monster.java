/*
 * Drives each enemy through a mode machine: update runs the handler for state[S_ACTION] once per
 * tick and returns 1 on the tick die pays out its reward. A move clears the monster's footprint in
 * the shared grid through GameData.setCell, picks a direction by chance or toward the player,
 * checks the target cells and stamps the new footprint with the monster's id. paint writes
 * state[S_FINISH] from the animation, and attack, idle and die read it on later ticks. Missiles
 * and any structure left on death are appended to the shared projectile and ally vectors in
 * TankGameCanvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy monster: wanders, chases the player inside its sight range, shoots,
 * and may leave a structure behind when it dies.
 */
public class Monster implements Actor{
	// Index references for arrays [state] and [entity]
	public static final int S_TYPE = 0;
	public static final int S_X = 1;
	public static final int S_Y = 2;
	public static final int S_XDEST = 3;
	public static final int S_YDEST = 4;
	public static final int S_ACTION = 5;
	public static final int S_FACING = 6;
	public static final int S_FINISH = 7;
	
	public static final int E_ID = 0;
	public static final int E_SPEEDX = 2;
	public static final int E_SPEEDY = 3;
	public static final int E_HP = 4;
	public static final int E_MAXHP = 5;
	public static final int E_SIGHTX = 8;
	public static final int E_SIGHTY = 9;
	
	private final int seeRange;
	private final int runningSpeed;
	private final int buildChance;
	/**
	 * A per-mille chance for each walking tick; difficulty 2 gives 40, a 4% chance.
	 */
	private final int attackChance = 20 + TankGameCanvas.difficulty * 10;
	private final int chaseChance;
	public int attackInterval;	//delay before attacking
	private final int idleTicks;
	private int animOffset;
	private int output; // returned by update(), 1 when the monster has died
	public int[] state, entity; // state variables, config variables
	public static Random rand=new Random();
	/**
	 * Ticks since the last missile; attack and walk compare it with attackInterval.
	 */
	private int idleTime;
	/**
	 * Ticks since the last mode or direction change, because setMode and setDirection reset it.
	 */
	private int timer;
	
	public Monster() {
		runningSpeed = 20;
		seeRange = 200;
		// Read once at construction: difficulty 1 gives buildChance 400 and chaseChance 0, so such
		// monsters never chase, while difficulty 3 gives 200 and 150.
		buildChance = 500 - TankGameCanvas.difficulty * 100;
		chaseChance = (TankGameCanvas.difficulty - 1) * 75;
		idleTicks = 600;
		animOffset = 0;
		output = 0;
		idleTime = 0;
		attackInterval = 12;
	}
	
	public int update(int key) {
		output = 0;
		idleTime += 1;
		timer = timer + 1;
		// Action codes are 0 walk, 1 rest, 2 idle, 3 die, 4 build and 5 attack; any other value
		// does nothing.
		switch (state[S_ACTION]) {
		case 0:
			walk();
			break;
		case 1:
			rest();
			break;
		case 2:
			idle();
			break;
		case 3:
			die();
			break;
		case 4:
			build();
			break;
		case 5:
			attack();
			break;
		default:break;
		}
		return output;
	}
	
	public void attack() {
		// While S_FINISH is 1, a missile is fired whenever more than attackInterval ticks have
		// passed since the last one. Once S_FINISH reads 0, the monster goes back to walking.
		if (state[S_FINISH] == 1 && idleTime > attackInterval) {
			fireMissile();
			idleTime = 0;
		}
		if (state[S_FINISH] == 0) {
			setMode(0);
		}
	}
	
	public void die() {
		// Acts only while S_FINISH is 0. It pays the reward from column 7 of the stats row, makes
		// update return 1 and switches to build, which clears S_FINISH again.
		if (state[S_FINISH] == 0) {
			TankGameCanvas.player.addMoney(GameData.monsterStats[state[S_TYPE] - 4][7]);
			output = 1;
			setMode(4);
		}
	}
	
	public void build() {
		// Runs only on the tick timer reaches 15 after entering build mode. It frees the whole
		// footprint and, with buildChance per mille, writes the next ally id into the anchor cell
		// and leaves a structure of type 18, 19 or 20.
		if (timer == 15) {
			for (int a = 0; a < GameData.unitSize[state[S_TYPE]-1][0]; a++){
				for (int b = 0; b < GameData.unitSize[state[S_TYPE]-1][1]; b++){
					GameData.setCell(state[S_X] - GameMap.tileW * a, state[S_Y] - GameMap.tileH * b, (byte) 0);
				}
			}
			if (Math.abs(rand.nextInt()) % 1000 < buildChance) {
				GameData.setCell(state[S_X], state[S_Y], (byte) (10 + TankGameCanvas.allies.size()));
				createBuilding(18 + Math.abs(rand.nextInt()) % 3, 10 + TankGameCanvas.allies.size(), state[S_X], state[S_Y]);
			}
		}
	}
	
	public void idle() {
		if (state[S_FINISH] == 0) {
			setMode(0);
		}
	}
	
	public void walk() {
		// Only a monster whose config entry 1 is 0 moves; with other values it stands still but
		// can still start an attack.
		switch (entity[1]) {
		case 0:
			move();
			break;
		default:break;
		}
		if (Math.abs(rand.nextInt()) % 1000 < attackChance && idleTime > attackInterval) {
			setMode(5);
		}
	}
	
	public void rest() {
		if (timer > 600) {
			setMode(0);
		}
	}
	
	public void move() {
		// Free the cells taken at the old position
		for (int a = 0; a < GameData.unitSize[state[S_TYPE]-1][0]; a++){
			for (int b = 0; b < GameData.unitSize[state[S_TYPE]-1][1]; b++){
				GameData.setCell(state[S_X] - GameMap.tileW * a, state[S_Y] - GameMap.tileH * b, (byte) 0);
			}
		}
		
		if (Math.abs(rand.nextInt())%1000 < chaseChance && playerInRange()) {
			// Each direction closes the gap diagonally: 0 goes left and up, 1 right and down, 2 up
			// and right, 3 down and left. For example, a monster to the right of and below the
			// player takes 0.
			if (state[S_X] >= TankGameCanvas.player.state[1] && state[S_Y] >= TankGameCanvas.player.state[2]) 
				setDirection(0);
			else if (state[S_X] < TankGameCanvas.player.state[1] && state[S_Y] < TankGameCanvas.player.state[2]) 
				setDirection(1);
			else if (state[S_X] <= TankGameCanvas.player.state[1] && state[S_Y] >= TankGameCanvas.player.state[2]) 
				setDirection(2); 
			else 
				setDirection(3); 
		} else if (timer > 20) {
			// Otherwise a new random direction is picked once more than 20 ticks pass without a
			// direction change.
			setDirection(Math.abs(rand.nextInt()) % 4); 
		}
		// steer moves only the destination. If any target cell is taken, the destination is pulled
		// back to the current position, so the monster stays put this tick and has a 20% chance to
		// turn.
		steer(state[S_FACING]);
		if (isBlocked()) {
			setTarget(state[S_X], state[S_Y]);
			if(Math.abs(rand.nextInt())%1000 < 200)	setDirection(Math.abs(rand.nextInt())%4);
		}
		setPosition(state[S_XDEST], state[S_YDEST]);
		// Mark the cells taken at the new position
		int w=GameData.unitSize[state[S_TYPE]-1][0];
		int h=GameData.unitSize[state[S_TYPE]-1][1];
		for(int a = 0; a < w; a++){
			for(int b =0; b < h; b++){
				if(a == 0 && b == 0){
					GameData.setCell(state[S_X], state[S_Y], (byte)entity[E_ID]);
				}
				else{
					GameData.setCell(state[S_X] - GameMap.tileW*a, state[S_Y]-GameMap.tileH*b, (byte)-entity[E_ID]);
				}
			}
		}
	}
	
	public boolean isBlocked() {
		// checks every cell the monster would cover at its target position
		boolean block = false;
		// Stops at the first occupied cell; cells are tested left and up from the target point,
		// one tile per step, matching the footprint layout.
		for (int a = 0; a < GameData.unitSize[state[S_TYPE] - 1][0] && !block; a++) {
			for (int b = 0; b < GameData.unitSize[state[S_TYPE] - 1][1] && !block;	b++) {
				if (GameData.isOccupied(state[S_XDEST] - GameMap.tileW * a, state[S_YDEST] - GameMap.tileH * b)) {
					block = true;
					break;
				}
			}
		}

		return block;
	}
	
	/**
	 * Check if the user is inside the rectangular chase/see area.
	 * @return true if the user is in the range
	 */
	public boolean playerInRange() {
		// The rectangle spans E_SIGHTX and E_SIGHTY pixels on each side. With a sight of 80 by 60
		// and the monster at (200,150), it runs from (120,90) to (280,210).
		int Xstart = state[S_X] - entity[E_SIGHTX];
		int Ystart = state[S_Y] - entity[E_SIGHTY];
		int Xend = state[S_X] + entity[E_SIGHTX];
		int Yend = state[S_Y] + entity[E_SIGHTY];
		return GameData.inRect(TankGameCanvas.player.state[1], TankGameCanvas.player.state[2], Xstart, Ystart, Xend, Yend);
	}
	
	public void steer(int dir) {
		switch (dir) {
		case 0:
			moveLeft();
			moveUp();
			break;
		case 1:
			moveRight();
			moveDown();
			break;
		case 2:
			moveUp();
			moveRight();
			break;
		case 3:
			moveDown();
			moveLeft();
			break;
		default:break;
		}
	}
	
	public void moveDown() {
		// A step is taken only while the destination stays inside the map. Left and up stop within
		// 16 pixels plus one step of the edge, and right and down stop before reaching the far
		// edge. A refused step picks a random new direction instead. For example, with speed 2 the
		// left step stops once x is 18 or less.
		if (state[S_YDEST]<GameMap.pixelH-entity[E_SPEEDY]){
			state[S_YDEST] += entity[E_SPEEDY];
		}else{//STOP and face different direction
			setDirection(Math.abs(rand.nextInt())%4);
		}
	}
	
	public void moveLeft() {
		if (state[S_XDEST]>entity[E_SPEEDX]+16){
			state[S_XDEST] -= entity[E_SPEEDX];
		}else{//STOP and face different direction
			setDirection(Math.abs(rand.nextInt())%4);
		}
	}
	
	public void moveRight() {
		if (state[S_XDEST]<GameMap.pixelW-entity[E_SPEEDX]){
			state[S_XDEST] += entity[E_SPEEDX];
		}else{//STOP and face different direction
			setDirection(Math.abs(rand.nextInt())%4);
		}
	}
	
	public void moveUp() {
		if (state[S_YDEST]>entity[E_SPEEDY]+16){
			state[S_YDEST] -= entity[E_SPEEDY];
		}else{//STOP and face different direction
			setDirection(Math.abs(rand.nextInt())%4);
		}
	}
	
	public void setDirection(int dir) {
		// Resetting timer here delays the next random turn in move.
		timer = 0;
		state[S_FACING] = dir;
	}
	
	public void setTarget(int destX, int destY) {
		state[S_XDEST] = destX;
		state[S_YDEST] = destY;
	}
	
	public void setMode(int modeval) {
		// Clearing S_FINISH starts every new mode with its animation marked unfinished.
		timer = 0;
		state[S_ACTION] = modeval;
		state[S_FINISH] = 0;
	}
	
	public void setPosition(int x, int y) {
		state[S_X] = x;
		state[S_Y] = y;
	}
	
	public void setState(int[] s) {
		// Copies the array, so later changes to the caller's array do not reach the monster.
		state = new int[s.length];
		for (int a = 0; a < s.length; a++) {
			state[a] = s[a];
		}
	}
	
	public void setConfig(int[] s) {
		entity = new int[s.length];
		for (int a = 0; a < s.length; a++) {
			entity[a] = s[a];
		}
	}
	
	public void paint(Graphics g, int xpos, int ypos) {
		int offsetY = 0;
		int anim = GameData.getAnimation(state[S_TYPE], state[S_ACTION], state[S_FACING], offsetY);
		// The result of drawAnimation becomes S_FINISH, the flag the mode handlers read on later
		// ticks.
		state[S_FINISH] = GameData.drawAnimation(g, state[S_TYPE] - 1, anim, xpos, ypos, state[S_FINISH]);
		
		if (TankGameCanvas.showHud) {
			drawBar(g, xpos, ypos, 0xFF0000);
		}
	}
	
	public void drawBar(Graphics g, int xpos, int ypos, int color) {
		int hp = 20;
		int height = 2;
		xpos = xpos - hp;
		// The bar sits above the sprite by the height of the first frame part of the type's first
		// animation.
		ypos = ypos
				- GameData.frames[GameData.frameParts[Midlet.animations[state[S_TYPE] - 1][0][0][0]][0]][4];
		// The filled width is HP*20/maxHP rounded up, so any HP left shows at least one pixel. For
		// example, 7 of 30 gives 140/30 = 4 remainder 20, so 5 pixels.
		int tempWidth = entity[E_HP] * hp / entity[E_MAXHP];
		if ((entity[E_HP] * hp % entity[E_MAXHP]) > 0) {
			tempWidth++;
		}
		g.setColor(color);
		g.fillRect(xpos, ypos, tempWidth, height);
		g.setColor(0x00000000);
		g.drawRect(xpos - 1, ypos - 1, hp + 1, height + 1);
	}
	
	public void createBuilding (int type, int id, int x, int y) {
		Tower tmp = new Tower();
		int HP = 0;
		switch (type) {
		case 18:
			// Evaluated as (random % (maxHP/2)) * 5, giving a multiple of 5 below 5*(maxHP/2); a
			// result of 0 falls back to 50 below.
			HP = Math.abs(rand.nextInt()) % (entity[E_MAXHP]/2) * 5;
			break;
		case 19:
			HP = 1;
			break;
		case 20:
			HP = Math.abs(rand.nextInt()) % entity[7] * 5;
			break;
		default:
			break;
		}
		if (HP==0) HP = 50;
		// This local array shadows the entity field from here on. The HP goes into the fifth slot
		// of the tower info.
		int[] entity = {type, x, y, x, y, 1, 0, 0};
		int[] tInfo = {id, 3, 0, 0, HP};
		tmp.setStats(entity);
		tmp.setInfo(tInfo);
		
		// Every footprint cell except the anchor gets the negated id; build has already written
		// the id itself into the anchor.
		for (int a = 0; a < GameData.structureSize[type - 10][0]; a++) {
			for (int b = 0; b < GameData.structureSize[type - 10][1]; b++) {
				if (a != 0 || b != 0) {
					GameData.setCell(x - GameMap.tileW * a,
							y - GameMap.tileH * b, (byte) -id);
				}
			}
		}
		
		// build passes 10 plus the vector size as the id, so the tower's index in allies is id -
		// 10.
		TankGameCanvas.allies.addElement(tmp);
	}
	
	public void fireMissile() {
		Projectile tmp = new Projectile();
		int animationVal = 0;
		
		// The missile starts at the monster's position plus the offset of the last frame part of
		// the current animation's first frame, and it keeps the monster's facing.
		int hitbox = GameData.getAnimation(state[S_TYPE], state[S_ACTION], state[S_FACING], animOffset);
		int x = state[S_X]
				+ GameData.frameParts[Midlet.animations[state[S_TYPE] - 1][hitbox][0][Midlet.animations[state[S_TYPE] - 1][hitbox][0].length-1]][1];
		int y = state[S_Y]
				+ GameData.frameParts[Midlet.animations[state[S_TYPE] - 1][hitbox][0][Midlet.animations[state[S_TYPE] - 1][hitbox][0].length-1]][2];
		int[] projState = {
				21,
				x, y, x, y,
				0, state[S_FACING], 0
		};
		int[] projEntity = {
				animationVal,
				1,
				8,
				4,
				entity[6]
		};
		tmp.setState(projState);
		tmp.setStats(projEntity);		
		TankGameCanvas.projectiles.addElement(tmp);
	}
	
}
