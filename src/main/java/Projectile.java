/*
 * Shot actor that moves one diagonal step per update and resolves a hit from the map tile at its
 * new position. update runs attack only in mode 0 and returns 1 when the shot struck something,
 * including a -128 tile. stats[1] chooses the side: 0 damages monsters (tiles 70 and up) and
 * towers (10-69); other values damage towers with info[1] == 1 and the hero's -1/-2 cells. The
 * moving position state[3]/[4] is copied to the drawn position state[1]/[2] after each move.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile implements Actor {
  public int[] state;
  public int[] stats;

  /**
   * Reset each update; 1 means the shot hit.
   */
  private int hitFlag = 0;

  public Projectile() {
  }

  public int update(int key) {
    this.hitFlag = 0;

    switch(this.state[5]) {
      case 0:
        fire();
        break;
    }

    return this.hitFlag;
  }

  public void fire() {
    attack(this.state[6]);
  }

  /**
   * Same diagonals as Hero.moveBy but without bounds or blocking: with steps 10 and 5, direction 1
   * adds 10 to x and 5 to y.
   */
  public void move(int direction) {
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

  public void moveDown() { this.state[4] += this.stats[3]; }
  public void moveLeft() { this.state[3] -= this.stats[2]; }
  public void moveRight() { this.state[3] += this.stats[2]; }
  public void moveUp() { this.state[4] -= this.stats[3]; }

  public void setPosition(int xPos, int yPos) {
    this.state[1] = xPos;
    this.state[2] = yPos;
  }

  public void setState(int[] state) {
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

  public void attack(int direction) {
    this.move(direction);
    this.setPosition(this.state[3],this.state[4]);

    int result = GameData.getTile(this.state[3],this.state[4]);

    if(result == -128) {
      this.hitFlag = 1;
    } else if(this.stats[1] == 0) {
      // shots with stats[1] == 0 hit monsters and towers
      if(Math.abs(result) >= 70) {
        Monster enemy = (Monster)TankGameCanvas.enemies.elementAt(Math.abs(result) - 70);

        // Modes 0, 1 and 5 take damage; modes 2 and 3 stop the shot without damage; other modes
        // let it pass.
        switch(enemy.state[5]) {
          case 0:
          case 1:
          case 5:
            enemy.entity[4] -= this.stats[4];

            if(enemy.entity[4] > 0) {
              enemy.setMode(2);
            } else {
              enemy.setMode(3);
            }

            this.hitFlag = 1;
            break;
          case 2:
          case 3:
            this.hitFlag = 1;
            break;
        }
      } else if(Math.abs(result) >= 10) {
        Tower ally = (Tower)TankGameCanvas.allies.elementAt(Math.abs(result) - 10);

        // Towers with info[1] == 3 never stop a hero shot.
        if(ally.info[1] != 3) {
          switch(ally.stats[5]) {
            case 0:
            case 1:
            case 2:
              ally.info[2] -= this.stats[4];

              if(ally.info[2] > 0) {
                ally.setState(2);
              } else {
                ally.setState(3);
              }

              this.hitFlag = 1;
              break;
            case 3:
              this.hitFlag = 1;
              break;
          }
        }
      }
    } else if(result != -1 && result != -2) {
      // Enemy shots only hurt towers with info[1] == 1; tile 0 and other values below 10 pass
      // through.
      if(Math.abs(result) >= 10 && Math.abs(result) < 70) {
        Tower ally = (Tower)TankGameCanvas.allies.elementAt(Math.abs(result) - 10);

        if(ally.info[1] == 1) {
          switch(ally.stats[5]) {
            case 0:
            case 1:
              ally.info[2] -= this.stats[4];

              if(ally.info[2] > 0) {
                ally.setState(2);
              } else {
                ally.setState(3);
              }

              this.hitFlag = 1;
              break;
            case 2:
            case 3:
              this.hitFlag = 1;
              break;
          }
        }
      }
    } else if(TankGameCanvas.player.stats[13] == 0) {
      // Modes 0, 1 and 4 lose armour, then vibrate and enter hurt mode, or die when armour reaches
      // 0; modes 2 and 3 only stop the shot.
      switch(TankGameCanvas.player.state[5]) {
        case 0:
        case 1:
        case 4:
          TankGameCanvas.player.stats[6] -= this.stats[4]; 

          if(TankGameCanvas.player.stats[6] > 0) {
            TankGameCanvas.vibrate2(2, 500);
            TankGameCanvas.player.setAction(2);
          } else {
            TankGameCanvas.player.setAction(3);
          }

          this.hitFlag = 1;
          break;
        case 2:
        case 3:
          this.hitFlag = 1;
          break;
      }
    }
  }

  public void draw(Graphics g, int anchor, int offset) {
    int mode = 0;
    int instance = GameData.getAnimation(this.state[0],this.state[5],this.state[6],mode);

    this.state[7] = GameData.drawAnimation(g,this.state[0] - 1,instance,anchor,offset,this.state[7]);
  }
}
