/*
 * update bumps timer each tick and dispatches on the state, returning 1 on the update that pays
 * out a tower with info[1] 1 or 2. Towers with info[1] == 3 stand for 200 updates, then run the
 * timed clearing branch of destroy, which wipes their map cells and leaves them idle; Hero.collect
 * can start that branch early. Other towers pay the player when destroyed, and draw also shows
 * payouts and HUD health bars.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A board object driven by a state machine in stats[5]: 1 stand, 2 hurt, 3 destroy, 4 idle.
 * stats[0] is the type, stats[1]/[2] the anchor and stats[7] the frame counter. info[2]/[3] are
 * current and maximum hit points, and info[4] is the payout.
 */
public class Tower implements Actor {
    public static int baseId = 0;
    public int[] stats;
    public int[] info;

    /**
     * 1 only on an update where destroy paid a tower with info[1] 1 or 2.
     */
    private int targetDestroyed;
    /**
     * stand waits for timer > 200; destroy clears cells at timer == 200 / 25 = 8.
     */
    private final int cooldown = 200;
    private int timer;

    public Tower() {     
    }

    public int update(int key) {
        this.targetDestroyed = 0;
        this.timer++;

        switch(this.stats[5]) {
            case 1:
                stand();
                break;
            case 2:
                hurt();
                break;
            case 3:
                destroy();
                break;
            case 4:
                idle();
                break;
            default:
                break;
        }

        return targetDestroyed;
    }

    public void destroy() {
        // Towers of type other than 10 with info[1] other than 3 pay info[4] once the counter
        // reads 0; types 2 and 3 then re-enter state 3, others go idle.
        if(this.info[1] != 3 && this.stats[0] != 10) {
             if(this.stats[7] == 0) {
                TankGameCanvas.player.addMoney(this.info[4]);

                if(this.info[1] == 1 || this.info[1] == 2) {
                    this.targetDestroyed = 1;
                }

               if(this.stats[0] == 2 || this.stats[0] == 3) {                 
                    setState(3);
               } else { 
                    setState(4);
                }
            }
        } else {
            // After setState(3) timer starts at 0 and update increments it first, so this runs on
            // the eighth update; after stand sets timer to 5, on the third. The footprint uses
            // structureSize[stats[0] - 10], so the type must be at least 10.
            if(this.timer == this.cooldown / 25){
                // clear the tiles this tower occupies
                for(int i = 0; i < GameData.structureSize[this.stats[0]-10][0]; i++){
                    for(int j = 0; j < GameData.structureSize[this.stats[0]-10][1]; j++){
                         GameData.setCell(this.stats[1]-GameMap.tileW*i,this.stats[2]-GameMap.tileH*j,(byte)0);
                    }
                }
                setState(4);
            }
        }
    }

    public void idle() {      
    }

    public void hurt() {
        if(stats[7] == 0 ) {
            setState(1);
        }
    }

    public void stand() {
        // Only info[1] == 3 towers time out, after more than 200 updates standing.
        if(info[1] == 3 && this.timer > this.cooldown){
            setState(3);
            this.timer = 5;
        }
    }

    public void setState(int action) {
        // Each state change restarts timer and the frame counter.
        this.timer = 0;
        this.stats[5] = action;
        this.stats[7] = 0;
    }

    public void setStats(int [] stats) {
        this.stats = new int[stats.length];

        for(int i = 0; i < stats.length; i++) {
            this.stats[i] = stats[i];
        }
    }

  public void setInfo(int [] info) {
    this.info = new int[info.length];
    
    for(int i = 0; i < info.length; i++) {
      this.info[i] = info[i];
    }
  }

  public void draw(Graphics g, int xPos, int yPos) {
    int frame = 0;
    int mode = 0;
    int action = GameData.getAnimation(this.stats[0],this.stats[5],this.stats[6],frame);

    this.stats[7] = GameData.drawAnimation(g,this.stats[0] - 1,action,xPos,yPos,this.stats[7]);

    // While clearing, info[1] == 3 towers show the payout twice, one pixel apart, at the first
    // part of frame stats[7] / 2.
    if(this.info[1] == 3 && this.stats[5] == 3){
        int n = 0;
        int moneyX = xPos + GameData.frameParts[Midlet.animations[this.stats[0]-1][action][this.stats[7]/2][n]][1];
        int moneyY = yPos + GameData.frameParts[Midlet.animations[this.stats[0]-1][action][this.stats[7]/2][n]][2];

        TankGameCanvas.dialog.drawNumber(g,""+this.info[4],new int[] { mode, moneyX, moneyY, 20, 12}, 1);
        TankGameCanvas.dialog.drawNumber(g,""+this.info[4],new int[] { mode, moneyX+1, moneyY+1, 20, 12}, 0);
    }

    if(TankGameCanvas.showHud) {
        if(this.info[1] == 1) {
            drawHealthBar(g,xPos,yPos,0xf9e457);
        } else if(this.info[1] == 2) {
            drawHealthBar(g,xPos,yPos,0xff0000);
        }
    }
  }

  public void drawHealthBar(Graphics g, int xPos, int yPos, int color) {
        int barWidth = 20;
        int barHeight = 2;
        int x = xPos - 50;
        int y = yPos - GameData.frames[GameData.frameParts[Midlet.animations[this.stats[0]-1][0][0][0]][0]][4];
        int h = this.info[2];
        int H = this.info[3];
        // Width rounds up so any remaining points show: h = 1, H = 30 gives 20 / 30 = 0 with
        // remainder 20, so 1 pixel; full points give 20.
        int w = (h * barWidth) / H;
        if((h * barWidth) % H > 0) {
           w++;
        }

        g.setColor(color);
        g.fillRect(x,y,w,barHeight);
       
        g.setColor(0x000000);
        g.drawRect(x-1,y-1,barWidth + 1,barHeight + 1);
  }
}
