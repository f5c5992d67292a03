/*
 * Player tank actor. Each update maps a key to an action code, ticks the timed protective effect
 * in stats[13] and the attack timer, then runs the handler chosen by the mode in state[5]. Drive
 * and idle turn keys into moves, shots and skills. A move steps the tentative position
 * state[3]/[4], picks up towers under it, falls back to the base state[1]/[2] when blocked, then
 * rewrites the hero's map cells. Projectile reads and changes these arrays, and draw writes the
 * animation counter state[7] that fire, hurt and die wait on. init must run after stats[3] selects
 * a tank and before the first update.
 */
import javax.microedition.lcdui.Graphics;

public class Hero implements Actor {
  /**
   * Indices used here: 0 animation set (stats[3] + 1), 1/2 base position where the hero is drawn
   * and its cells written, 3/4 tentative position that moves work on, 5 mode (0 drive, 1 idle, 2
   * hurt, 3 die, 4 fire), 6 facing 0-3, 7 counter returned by drawAnimation.
   */
  public int[] state;
  /**
   * Filled by init from the tank chosen by stats[3]: 1 level step, 2 money, 4/5 horizontal and
   * vertical step, 6/7 current and maximum armour, 8 fire power, 9 weight, 10 load limit, 11 skill
   * kind, 12 skill charges, 13 protective flag that Projectile checks before damaging the hero.
   */
  public int[] stats;

  /**
   * Updates between shots, from the tank's reload stat; timer counts up each update and shots need
   * timer >= attackInterval.
   */
  public int attackInterval;
  public int timer;

  /**
   * 0 for a normal shot, 1 for the skill shot; added to 21 to give the projectile type.
   */
  private int variant = 0;
  private boolean autoFire = false;
  /**
   * Number of updates the stats[13] effect lasts, counted by effectTimer.
   */
  public int effectDuration = 0;
  private int effectTimer = 0;
  /**
   * Value returned by update; only die sets it to 1.
   */
  public int actionResult = 0;
  /**
   * Key mapped to 0-3 direction, 4 fire, 5 skill, 6 auto-fire toggle or 7 no action.
   */
  private int actionCode;

  public Hero() { }

  /**
   * A charge is spent once the auto-fire and charge checks pass, even when stats[11] matches no case.
   */
  private void useSkill() {
    // Needs auto-fire off and at least one charge; the skill kind in stats[11] is the tank's
    // second weapon index.
    if(!this.autoFire && this.stats[12] > 0) {
      switch(this.stats[11]) {
        case 0: // single high-damage shot
          // Fire mode then spawns a type 22 projectile whose damage fireProjectile overrides to
          // 10000.
          this.variant = 1;
          setAction(4);
          break;
        case 1:
          // Every monster in mode 0, 1, 2 or 5 is put into mode 1; monsters in other modes are
          // skipped.
          for(int i = 0; i < TankGameCanvas.enemies.size(); i++) {
            Monster enemy = (Monster)TankGameCanvas.enemies.elementAt(i);
            switch(enemy.state[5]) {
              case 0:
              case 1:
              case 2:
              case 5:
                enemy.setMode(1);
                break;
            }
          }

          TankGameCanvas.vibrate2(6, 500);
	  
          break;
        case 2: // damage all enemies
          for(int i = 0; i < TankGameCanvas.enemies.size(); i++) {
            Monster enemy = (Monster)TankGameCanvas.enemies.elementAt(i);
            switch(enemy.state[5]) {
              case 0:
              case 1:
              case 2:
              case 5:
                // Each affected monster loses two thirds of fire power, rounded down: stats[8] =
                // 40 gives 80 / 3 = 26.
                enemy.entity[4] -= (this.stats[8] * 2) / 3;

                if(enemy.entity[4] > 0) {
                  enemy.state[7] = 1;
                  enemy.setMode(2);
                } else {
                  enemy.state[7] = 1;
                  enemy.setMode(3);
                }

                break;
            }
          }

	   TankGameCanvas.vibrate2(6, 500);

          break;
        case 3: // shield
          // While stats[13] is 1 Projectile skips damage to the hero; update clears it on the
          // 400th update after this.
          this.stats[13] = 1;
          this.effectDuration = 400;
          this.effectTimer = 0;
          break;
        case 4: // heal
          // Armour is refilled to its maximum, followed by 10 updates of the same protection.
          this.stats[6] = this.stats[7];
          this.stats[13] = 1;
          this.effectDuration = 10;
          this.effectTimer = 0;
          break;
      }
      this.stats[12]--;
    }
  }

  public int update(int key) {
    // Cleared first so only this update's die call can report 1.
    this.actionResult = 0;

    mapKey(key);

    if(this.stats[13] == 1) {
      this.effectTimer++;
      if(this.effectTimer == this.effectDuration) {
        this.stats[13] = 0;
        this.effectTimer = 0;
      }
    }
    // Incremented before the handler, so drive and idle compare the new value with attackInterval.
    this.timer++;

    switch(this.state[5]) {
      case 0:
        drive();
        break;
      case 1:
        idle();
        break;
      case 2:
        hurt();
        break;
      case 3:
        die();
        break;
      case 4:
        fire();
        break;
      default:
        break;
    }

    return this.actionResult;
  }

  public void fire() {
    // state[7] is the counter draw stores from drawAnimation; the shot spawns when it reads 1.
    // Setting timer to attackInterval lets fireProjectile's check pass even though drive reset
    // timer to 0 when entering this mode.
    if(this.state[7] == 1) {
      this.timer = this.attackInterval;

      fireProjectile();
    }

    // Once the counter reads 0 the hero drops to idle; this also happens if no draw changed it
    // after setAction(4).
    if(this.state[7] == 0) {
      setAction(1);
    }
  }

  public void die() {
    // While the counter is 0, reports 1 and clears the unitSize footprint, stepping left by tileW
    // and up by tileH from the base, the same cells placeOnMap writes.
    if(this.state[7] == 0 ) {
      this.actionResult = 1;

      for(int i = 0; i < GameData.unitSize[this.state[0]-1][0]; i++){
        for(int j = 0; j < GameData.unitSize[this.state[0]-1][1]; j++){
          GameData.setCell(this.state[1]-GameMap.tileW*i,this.state[2]-GameMap.tileH*j,(byte)0);
        }
      }

      return;
    }
  }

  public void hurt() {
    if(this.state[7] == 0) {
      setAction(0);
    }
  }

  public void drive() {
    // Direction codes 0-3 set the facing and move at once; codes 4 and 5 need the interval to have
    // passed; 7 (no key) drops to idle; 6 only toggled auto-fire in mapKey.
    switch(this.actionCode) {
      case 0:
      case 1:
      case 2:
      case 3:
        if(this.state[6] != this.actionCode) {
          this.state[6] = this.actionCode;
        }

        placeOnMap(this.actionCode);
        break;
      case 4:
        if(!this.autoFire && this.timer >= this.attackInterval) {
          this.variant = 0;

          setAction(4);
          this.timer = 0;
        }
        break;
      case 5:
        // timer resets even when useSkill does nothing because auto-fire is on or no charges
        // remain, so a refused skill still costs a full interval.
        if(this.timer >= this.attackInterval) {
          useSkill();
          this.timer = 0;
        }
        break;
      case 7:
        setAction(1);
        break;
      default:
        break;
    }

    // While autoFire is set, the hero fires whenever the interval has passed, and key code 4 does
    // not fire.
    if(this.autoFire) {
      this.variant = 0;
      fireProjectile();
    }
  }

  public void idle() {
    // Unlike drive, a direction key only turns and switches to drive mode; the move itself happens
    // on the next update. Code 7 keeps the hero idle.
    switch(this.actionCode) {
      case 0:
      case 1:
      case 2:
      case 3:
        if(this.state[6] != this.actionCode) {
          this.state[6] = this.actionCode;
        }
        setAction(0);
        break;
      case 4:
        if(!this.autoFire && this.timer >= this.attackInterval) {
          this.variant = 0;

          setAction(4);
          this.timer = 0;
        }
        break;
      case 5:
        if(this.timer >= this.attackInterval) {
          useSkill();
          this.timer = 0;
        }
        break;
      default:
        break;
    }

    if(this.autoFire) {
      this.variant = 0;
      fireProjectile();
    }
  }

  public void fireProjectile() {
    // Nothing happens until the interval passes; the spawn resets timer, so auto-fire shoots once
    // every attackInterval updates.
    if(this.timer >= this.attackInterval) {
      Projectile proj = new Projectile();
      int frame = 0;
      // Uses the attack animation (mode 4) for the current facing at frame 0, whatever mode the
      // hero is in.
      int instance = GameData.getAnimation(this.state[0],4,this.state[6],frame);

      // spawn point is the last sprite part of the first attack frame
      int projX = this.state[1] + GameData.frameParts[Midlet.animations[this.state[0]-1][instance][0][Midlet.animations[this.state[0]-1][instance][0].length-1]][1];
      int projY = this.state[2] + GameData.frameParts[Midlet.animations[this.state[0]-1][instance][0][Midlet.animations[this.state[0]-1][instance][0].length-1]][2];

      // Type 21 or 22, drawn and moving position both at the spawn point, mode 0 (flying),
      // direction = facing, counter 0.
      int[] projState = { 21 + this.variant, projX, projY, projX, projY, 0, this.state[6], 0 };
      // Side 0 so it damages monsters and towers, step 10 horizontally and 5 vertically, damage =
      // fire power.
      int[] projStats = { 0, 0, 10, 5, this.stats[8] };
      if(this.variant == 1) {
        projStats[4] = 10000;
      }

      proj.setState(projState);
      proj.setStats(projStats);

      TankGameCanvas.projectiles.addElement(proj);

      // Tank index 2 adds a second normal shot from the frame's second-to-last sprite part; skill
      // shots stay single.
      if(this.stats[3] == 2 && this.variant == 0) {
        Projectile extra = new Projectile();
        projX = this.state[1] + GameData.frameParts[Midlet.animations[this.state[0]-1][instance][0][Midlet.animations[this.state[0]-1][instance][0].length-2]][1];
        projY = this.state[2] + GameData.frameParts[Midlet.animations[this.state[0]-1][instance][0][Midlet.animations[this.state[0]-1][instance][0].length-2]][2];
        int[] extraState = { 21 + this.variant, projX, projY, projX, projY, 0, this.state[6], 0 };
        int[] extraStats = { 0, 0, 10, 5, this.stats[8] };

        extra.setState(extraState);
        extra.setStats(extraStats);

        TankGameCanvas.projectiles.addElement(extra);
      }

      this.timer = 0;
    }
  }

  public void mapKey(int key) {
    // 7 stands for no recognised key, so drive drops to idle when nothing mapped is pressed.
    this.actionCode = 7;

    switch(key) {
    // Keys map to moveBy's diagonals: 2 up-right, 0 left-up, 1 right-down, 3 down-left; digit
    // cases match character codes, e.g. '2' is 50.
    case -1:
    case '2':
    case '3':		
	  this.actionCode = 2;
	  break;
	case -3:
    case '1':
    case '4':	
	  this.actionCode = 0;
	  break;
    case -4:
    case '6':
    case '9':	
	  this.actionCode = 1;
	  break;
    case -2:
    case '7':
    case '8':		
	  this.actionCode = 3;
	  break;
    case -5:
    case '5':		  
	  this.actionCode = 4;
	  break;
   
    // Both '*' and '#' set TankGameCanvas.lastKey to 0. '#' flips autoFire each time it is mapped.
    case '*':
      this.actionCode = 5;
      TankGameCanvas.lastKey = 0;
      break;
    case '#':
      this.actionCode = 6;
      this.autoFire = !this.autoFire;
      TankGameCanvas.lastKey = 0;
      break;
    }
  }

  public int getSpareLoad(int array) {
    // Every tank getter returns 0 unless tankData[array][5] is 1. Spare load is the engine limit
    // minus total weight and goes negative when overloaded.
    if(TankGameCanvas.tankData[array][5] == 1) {
      return getLoadLimit(array) - getWeight(array);
    } else {
      return 0;
    }
  }

  public int getSlots(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return TankGameCanvas.tankData[array][4];
    } else {
      return 0;
    }
  }

  public int getSecondWeapon(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return TankGameCanvas.tankData[array][2];
    } else {
      return 0;
    }
  }

  /**
   * Column 1 of the main weapon row chosen by tankData[array][1].
   */
  public int getFirePower(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return GameData.mainWeaponStats[TankGameCanvas.tankData[array][1]][1];
    } else {
      return 0;
    }
  }

  /**
   * Sums every mission rating, treats 0 as 1, then takes ceil(count / 10) - 1: 25 gives 34 / 10 -
   * 1 = 2, 10 gives 0, 11 gives 1.
   */
  public int getLevelCount() {
    int count = 0;
    for(int i = 0; i < GameData.missionRatings.length; i++){
      for(int j = 0; j < GameData.missionRatings[i].length; j++){
          count+=GameData.missionRatings[i][j];
      }
    }
    if(count == 0)
        count = 1;
    return (count + 9) / 10 - 1;
  }

  public int getLoadLimit(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return GameData.engineStats[TankGameCanvas.tankData[array][3]][1];
    } else {
      return 0;
    }
  }

  /**
   * Chassis armour plus spare load: armour 50, limit 100, weight 80 gives 70; an overloaded tank
   * loses armour.
   */
  public int getArmour(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return getBaseArmour(array) + getSpareLoad(array);
    } else {
      return 0;
    }
  }

  public int getBaseArmour(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return GameData.chassisStats[TankGameCanvas.tankData[array][0]][1];
    } else {
      return 0;
    }
  }

  public int getSpeed(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return GameData.engineStats[TankGameCanvas.tankData[array][3]][2];
    } else {
      return 0;
    }
  }

  /**
   * Sums column 0 of the chassis, main weapon and engine rows, plus the second weapon row unless
   * its index is -1.
   */
  public int getWeight(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      short base = GameData.chassisStats[TankGameCanvas.tankData[array][0]][0];
      int tankValue = GameData.mainWeaponStats[TankGameCanvas.tankData[array][1]][0];
      int tankENH = 0;
      if(getSecondWeapon(array) != -1) {
        tankENH = GameData.secondWeaponStats[getSecondWeapon(array)][0];
      }
      int rangeValue = GameData.engineStats[TankGameCanvas.tankData[array][3]][0];

      return base + tankValue + tankENH + rangeValue;
    } else {
      return 0;
    }
  }

  public int getReload(int array) {
    if(TankGameCanvas.tankData[array][5] == 1) {
      return GameData.mainWeaponStats[TankGameCanvas.tankData[array][1]][6];
    } else {
      return 0;
    }
  }

  public void placeOnMap(int direction) {
    // The old footprint is cleared before moving so no stale cells remain when the base changes.
    for(int i = 0; i < GameData.unitSize[this.state[0]-1][0]; i++){
      for(int j = 0; j < GameData.unitSize[this.state[0]-1][1]; j++){
       GameData.setCell(this.state[1]-GameMap.tileW*i, this.state[2]-GameMap.tileH*j,(byte)0);
      }
    }

    moveBy(direction);

    // The tentative position becomes the new base whether or not the move succeeded.
    setBase(this.state[3],this.state[4]);

    for(int i = 0; i < GameData.unitSize[this.state[0]-1][0]; i++){
      for(int j = 0; j < GameData.unitSize[this.state[0]-1][1]; j++){
       // Anchor cell -1, the rest -2; Projectile treats tiles -1 and -2 as the hero for enemy
       // shots.
       if(i == 0 && j == 0){
        GameData.setCell(this.state[1]-GameMap.tileW*i, this.state[2]-GameMap.tileH*j,(byte)-1);
       }else{
         GameData.setCell(this.state[1]-GameMap.tileW*i, this.state[2]-GameMap.tileH*j,(byte)-2);
       }
      }
    }
  }

  public boolean isBlocked() {
    int X = this.state[3];
    int Y = this.state[4];
    boolean blocked = false;

    // Tests each footprint cell at the tentative position; the outer loop stops once a blocked
    // cell is found.
    for(int i = 0; i < GameData.unitSize[this.state[0]-1][0] && !blocked; i++){
      for(int j = 0; j < GameData.unitSize[this.state[0]-1][1]; j++){
        if(GameData.isOccupied(X - GameMap.tileW * i, Y-GameMap.tileH*j)){
          blocked = true;
        }
      }
    }
    return blocked;
  }

  public void collect() {
    boolean done = false;
    // Runs before isBlocked in each step, so a tower under a refused position is still collected.
    // Absolute tile values from Tower.baseId up to 69 index allies at value - 10.
    for(int i = 0; i < GameData.unitSize[this.state[0]-1][0] && !done; i++){
      for(int j = 0; j < GameData.unitSize[this.state[0]-1][1]; j++){
        int tower = Math.abs(GameData.getTile(this.state[3] - GameMap.tileW * i, this.state[4] - GameMap.tileH * j));
        if(tower >= Tower.baseId && tower < 70){
            done = true;
            Tower energy = (Tower)TankGameCanvas.allies.elementAt(tower - 10);
            // Only a tower in state 1 pays out, set to state 3 first; the break leaves the inner
            // loop and done stops the outer one.
            if(energy.stats[5] == 1){
                System.out.println("**********"+energy.info[4]);
                energy.setState(3);
                // 18 heals up to the maximum. 19 adds charges only while below getSlots, and can
                // overshoot it. 20 pays money.
                switch(energy.stats[0]){
                    case 18:
                        this.stats[6] += energy.info[4];
                        if(this.stats[6] > this.stats[7]){
                            this.stats[6] = this.stats[7];
                        }
                        break;
                    case 19:
                        if(this.stats[12] < getSlots(this.stats[3])){
                            this.stats[12] += energy.info[4];
                        }
                        break;
                    case 20:
                        this.addMoney(energy.info[4]);
                        break;
                }
                break;
            }
        }
      }
    }
  }

  public void moveBy(int direction) {
    // Each direction is two single-axis steps. If the first is blocked it reverts to the base and
    // the second still runs from there; if the second is blocked, both revert.
    switch(direction) {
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
    }
  }

  public void moveDown() {
    int Y = this.state[4];

    // Skipped near the bottom edge; left and up keep a 16-pixel margin instead: with stats[4] = 8,
    // X must exceed 24 to step left.
    if(Y < GameMap.pixelH - this.stats[5]) {
      Y += this.stats[5];
    }

    this.state[4] = Y;

    collect();
        
    if(isBlocked()) {
      setPosition(this.state[1],this.state[2]);
    }
  }

  public void moveLeft() {
    int X = this.state[3];

    if(X > this.stats[4] + 16) {
      X -= this.stats[4];
    }

    this.state[3] = X;
   
    collect();
       
    if(isBlocked()){
      setPosition(this.state[1], this.state[2]);
    }
  }

  public void moveRight() {
    int X = this.state[3];

    if(X < GameMap.pixelW - this.stats[4]) {
      X += this.stats[4];
    }

    this.state[3] = X;

    collect();
        
    if(isBlocked()) {
      setPosition(this.state[1],this.state[2]);
    }
  }

  public void moveUp() {
    int Y = this.state[4];

    if(Y > this.stats[5] + 16) {
      Y -= this.stats[5];
    }

    this.state[4] = Y;

    collect();
        
    if(isBlocked()) {
      setPosition(this.state[1],this.state[2]);
    }
  }

  public void setPosition(int xPos, int yPos) {
    this.state[3] = xPos;
    this.state[4] = yPos;
  }

  public void setAction(int action) {
    // Resets the counter state[7] that draw passes to drawAnimation and that fire, hurt and die
    // test.
    this.state[7] = 0;
    this.state[5] = action;
  }

  public void setBase(int X, int Y) {
    this.state[1] = X;
    this.state[2] = Y;
  }

  public void setState(int[] state) {
    // Copies the array so later changes by the caller do not reach the hero.
    this.state = new int[state.length];

    for(int i = 0; i < state.length; i++) {
      this.state[i] = state[i];
    }
  }

  public void setStats(int[] stats) {
    this.stats = new int[stats.length];

    for(int i = 0; i < stats.length; i++) {
      this.stats[i] = stats[i];
    }
  }

  public void draw(Graphics g, int xPos, int yPos) {
    int frame = 0;
    int instance = 0;

    // With auto-fire on, the last updates before a shot show the attack animation unless hurt or
    // dying: with attackInterval 10, timer 8 and above shows it, and at exactly 8 the counter
    // resets to start it.
    if(this.autoFire == false) {
      instance = GameData.getAnimation(this.state[0],this.state[5],this.state[6],frame);
    } else if(this.timer < this.attackInterval - 2 || this.state[5] == 2 || this.state[5] == 3) {
      instance = GameData.getAnimation(this.state[0],this.state[5],this.state[6],frame);
    } else {
      if(this.timer == this.attackInterval - 2) {
        this.state[7] = 0;
      }
      instance = GameData.getAnimation(this.state[0],4,this.state[6],frame);
    }

      // blink while the shield is active
      if(this.stats[13] == 1) {
          // state[7] is only updated on even timer values while the effect lasts.
          if(this.timer % 2 == 0) {
            this.state[7] = GameData.drawAnimation(g,this.state[0] - 1,instance,xPos,yPos,this.state[7]);
          }
      } else {
            this.state[7] = GameData.drawAnimation(g,this.state[0] - 1,instance,xPos,yPos,this.state[7]);
      }
  }

  public void addMoney(int money) {
    // Clamped to 0 and to 299999 + 100000 per level step: stats[1] = 2 caps money at 499999.
    this.stats[2] += money;
    this.stats[2] = this.stats[2] > 299999 + this.stats[1] * 100000 ? 299999 + this.stats[1] * 100000 : this.stats[2];
    this.stats[2] = this.stats[2] < 0 ? 0 : this.stats[2];
  }

  public void init() {
    this.autoFire = false;

    // Horizontal step is twice the vertical: engine speed 3 gives 6 and 3 pixels.
    this.stats[4] = getSpeed(this.stats[3]) * 2;

    this.stats[5] = getSpeed(this.stats[3]);

    this.stats[6] = getArmour(this.stats[3]);

    this.stats[7] = getArmour(this.stats[3]);
    this.stats[8] = getFirePower(this.stats[3]);
    this.stats[9] = getWeight(this.stats[3]);
    this.stats[10] = getLoadLimit(this.stats[3]);
    this.stats[11] = getSecondWeapon(this.stats[3]);
    this.stats[12] = getSlots(this.stats[3]);
    // Computed before the money cap below uses it.
    this.stats[1] = getLevelCount();

    this.stats[2] = this.stats[2] > 299999 + this.stats[1] * 100000 ? 299999 + this.stats[1] * 100000 : this.stats[2];

    // Animation set is tank index + 1, so tables read at state[0] - 1 use the tank index.
    this.state[0] = this.stats[3] + 1;

    this.stats[13] = 0;

    this.attackInterval = getReload(this.stats[3]);
    // Starting at attackInterval lets the first shot or skill go immediately.
    this.timer = this.attackInterval;

  }
}
