/*
 * Runs the player character of a side-scrolling level as a state machine held in the inherited
 * state field: 2 jumping, 3 firing, 4 standing, 5 walking, 6 falling, 7 after firing, 8 special
 * attack. keyPressed and keyReleased only switch states and set flags. Each render call then draws
 * the matching frame and also applies gravity, horizontal movement, camera scrolling, landing and
 * death checks, and countdown timers. verticalSpeed, holdingJump, moveDirection, blinkTimer and
 * fireCooldown carry state from input handling into the following frames. initialize must run
 * before rendering, and readState must read fields in the order writeState wrote them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite extends Actor
{

	/** run区域动画图片 */
	private Image runImage;
	/** fire区域动画图片 */
	private Image fireImage;
	/** jump区域的图片 */
	private Image jumpImage;
	/** 生命值 */
	public int health;
	/** 速度*/
	public int verticalSpeed;
	/** blink的有效时间控制器 */
	public int blinkTimer;
	/** 射击的控制属性 */
	private int fireCooldown = 0;
	private int storedValue;
	/**
	 * x when falling started; state 6 draws the sprite here rather than at x.
	 */
	private int jumpStartX = 0;
	/**
	 * Set by left/right during a jump: the world scrolls while airborne, and landing goes to
	 * walking instead of standing.
	 */
	public boolean holdingJump;
	public boolean specialAttackReady;
	/**
	 * Horizontal drift for diagonal jumps: 0 none, 1 left, 2 right.
	 */
	private byte moveDirection = 0;

	public final void writeState(DataOutputStream dos)
	{
		// The parent's fields come first in the stream, and readState reads them first too.
		super.writeState(dos);
		try
		{
			dos.writeInt(health);
			dos.writeInt(verticalSpeed);
			dos.writeInt(blinkTimer);
			dos.writeInt(storedValue);
			dos.writeBoolean(specialAttackReady);
		}
		catch(Exception e)
		{
			// A write failure is printed and swallowed, so the caller cannot tell that the stream
			// is incomplete.
			e.printStackTrace();
		}
	}

	public final void readState(DataInputStream dis)
	{
		super.readState(dis);
		try
		{
			// Same order as writeState. A failure partway leaves the remaining fields at their old
			// values.
			health = dis.readInt();
			verticalSpeed = dis.readInt();
			blinkTimer = dis.readInt();
			storedValue = dis.readInt();
			specialAttackReady = dis.readBoolean();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public PlayerSprite()
	{
		if (runImage == null)
		{
			runImage = GameUtil.loadImage("/images/run.png");
		}
		if (fireImage == null)
		{
			fireImage = GameUtil.loadImage("/images/fire.png");
		}
		if (jumpImage == null)
		{
			jumpImage = GameUtil.loadImage("/images/jump.png");
		}
	}

	public final void reset()
	{
		initialize();
	}

	/**
	 * Starts a fresh life: standing, facing right, 7 health, 20 ticks of blinking, x = 10 and a
	 * per-stage y. Stages outside 1-4 keep the previous y.
	 */
	public final void initialize()
	{
		blinkTimer = 20;
		verticalSpeed = 0;
		holdingJump = false;
                  active=true;
               state= 4;
                  
		health = 7;
		direction = 2;
		specialAttackReady = true;
               x=10;
               // Worked y values: level 1 gives 204 - 24 - 12 = 168, level 2 gives 153, level 3
               // gives 185 and level 4 gives 163.
               switch(game.level)
               {
                  case 1:
                      		y = 204 - 24 - 12;
                       break ;
                  case 2:
                          	y = 204 - 24 - 27;
                     break ;
                  case 3:
                          	y = 204 - 24 + 5;
                     break ;
                  case 4:
                           	y = 204 - 24 - 17;
                     break ;
                  default:
                     break;
                  
               }
		// Uses game.player's direction, not this sprite's. Facing right with x = 10 gives scrollX =
		// 10 - 204 + 174 = -20.
		switch (game.player.direction)
		{
			case 1: // left
				// Facing left with x = 10 gives 10 - 204 + 89 = -105.
				map.scrollX = x - 204 + 89;
				break;
			case 2: // right
				map.scrollX = x - 204 + 174;
				break;
		}
	}

	public void render(Graphics g)
	{
		// Rendering also advances the simulation, so an inactive sprite neither moves nor counts
		// down its timers.
		if (active)
		{
			switch (state)
			{
				
				case 2: // jumping
					width = 30;
					height = 28;
					// Gravity adds 2 per frame. After launchJump's -14, moveY receives -12, -10,
					// -8, -6, -4 and -2, which is 42 upward in total, before the sprite descends.
					verticalSpeed += 2;
					moveY(verticalSpeed);

					if (verticalSpeed >= 0)
					{
						if (verticalSpeed > 6)
						{
							verticalSpeed = 6;
						}
						// A false result is treated as touching ground. The sprite then stands, or
						// walks if a direction is still held.
						if (!game.stage.resolveCollision(this))
						{
							if (!holdingJump)
							{
								beginRun();
							}
							else
							{
								verticalSpeed = 0;
								holdingJump = false;
								state = 5;
								resetFrame();
							}
						}
						else
						{
							// While still airborne, reaching y 204 counts as falling out of the
							// level.
							if (y >= 204)
							{
								game.onPlayerDied();
								deactivate();
								game.effects.spawnDefault(map.toLocalX(x), map
										.toLocalY(y));
							}
						}
					}
					// Diagonal jumps drift 4 per frame, clamped to 0..levelWidth - width.
					switch (moveDirection)
					{
						case 1: // left
							x -= 4;
							if (x < 0)
							{
								x = 0;
							}
							break;
						case 2: // right
							x += 4;
							if (x > GameLevel.levelWidth - width)
							{
								x = GameLevel.levelWidth - width;
							}
							break;
					}
					if (holdingJump)
					{
						scrollWorld();
					}
					// The jump sheet shows column 60 while rising and column 30 while descending.
					switch (direction)
					{
						case 1: // left
							if (verticalSpeed < 0)
							{
								GameUtil.drawImageStripsReversed(g, jumpImage, map
										.toLocalX(x), map.toLocalY(y)
										- height, 60, 0, width, height);
							}
							else
							{
								GameUtil.drawImageStripsReversed(g, jumpImage, map
										.toLocalX(x), map.toLocalY(y)
										- height, 30, 0, width, height);
							}
							break;
						case 2: // right
							if (verticalSpeed < 0)
							{
								GameUtil.drawImageClip(g, jumpImage, map
										.toLocalX(x), map.toLocalY(y)
										- height, 60, 0, width, height);
							}
							else
							{
								GameUtil.drawImageClip(g, jumpImage, map
										.toLocalX(x), map.toLocalY(y)
										- height, 30, 0, width, height);
							}
							break;
					}
					break;

				case 3: // firing
					width = 31;
					height = 29;
					if (map.onMovingPlatform && GameLevel.platformDirection == -1)
					{
						y -= 2;
					}
					switch (direction)
					{
						case 1: // left
							GameUtil.drawImageStripsReversed(g, fireImage, map
									.toLocalX(x), map.toLocalY(y)
									- height, width * frame, 0, width, height);
							// Frames 0 and 1 only animate. On frame 2 one kind-1 bullet leaves
							// from x - 15 when facing left or x + 20 when facing right, and the
							// sprite moves on to state 7.
							if (frame < 2)
							{
								advanceFrame();
							}
							else
							{
								spawnBullet(x - 15, y, 1);
								state = 7;
							}
							break;
						case 2: // right
							GameUtil.drawImageClip(g, fireImage, map
									.toLocalX(x), map.toLocalY(y)
									- height, width * frame, 0, width, height);
							if (frame < 2)
							{
								advanceFrame();
							}
							else
							{
								spawnBullet(x + 20, y, 1);
								state = 7;
							}
							break;
					}
					break;

				case 4: // standing
					width = 30;
					height = 29;
					switch (direction)
					{
						case 1: // left
							// Blink test: the frame is drawn unless blinkTimer is positive and a
							// multiple of 3.
							if(blinkTimer % 3 > 0 || blinkTimer <= 0)
                                                          {
                                                      GameUtil.drawImageStripsReversed(g,
									runImage, map.toLocalX(x), map
											.toLocalY(y)
											- height, width * frame, 0, width, height);
							}
							break;
						case 2: // right
							if((blinkTimer% 3 > 0 
									|| blinkTimer<= 0))
                                                          {
								GameUtil.drawImageClip(g, runImage,
										map.toLocalX(x), map
												.toLocalY(y)
												- height, width * frame, 0, width, height);
							}
							break;
					}
					animate(0);
					// checkLanding starts a fall when resolveCollision returns true, so a standing
					// or walking sprite with nothing below it drops.
					checkLanding();
					break;
				case 5: // walking
					width = 30;
					height = 29;
					switch (direction)
					{
						case 1: // left
							if(blinkTimer % 3 > 0 || blinkTimer <= 0)
							{
								// Walking frames 0, 1 and 2 map to sheet columns 0, 60 and 30.
								switch (frame)
								{
									case 0:
										GameUtil.drawImageStripsReversed(
												g, runImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height, 0, 0, width, height);
										break;
									case 1:
										GameUtil.drawImageStripsReversed(
												g, runImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height, 60, 0, width, height);
										break;
									case 2:
										GameUtil.drawImageStripsReversed(
												g, runImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height, 30, 0, width, height);
										break;
								}
							}
							break;
						case 2: // right
                                               if(blinkTimer % 3 > 0 || blinkTimer <= 0)
							{
								switch (frame)
								{
									case 0:
										GameUtil.drawImageClip(g,
												runImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height, 0, 0, width, height);
										break;
									case 1:
										GameUtil.drawImageClip(g,
												runImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height, 60, 0, width, height);
										break;
									case 2:
										GameUtil.drawImageClip(g,
												runImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height, 30, 0, width, height);
										break;
								}
							}
							break;
					}
					animate(2);
					// Walking moves the sprite and camera through scrollWorld, 6 per frame.
					scrollWorld();
					checkLanding();
					break;
				case 6: // falling
					width = 30;
					height = 28;
					switch (direction)
					{
						case 1: // left
							GameUtil.drawImageStripsReversed(g, jumpImage, map
									.toLocalX(jumpStartX), map
									.toLocalY(y)
									- height, 30, 0, width, height);
							break;
						case 2: // right
							GameUtil.drawImageClip(g, jumpImage, map
									.toLocalX(jumpStartX), map
									.toLocalY(y)
									- height, 30, 0, width, height);
							break;
					}
					// This death test uses y > 204, while the jump's test uses y >= 204.
					if (y > 204)
					{
						game.onPlayerDied();
						deactivate();
						game.effects.spawnDefault(map.toLocalX(x), map
								.toLocalY(y));
					}
					else
					{
						glide();
					}
					break;
                           case 8: // special attack
							// The special attack runs only off moving platforms. Otherwise the
							// code falls into state 7 below and the attack is skipped.
							if (!map.onMovingPlatform)
							{
								width = 31;
								height = 29;
								switch (direction)
								{
									case 1: // left
										GameUtil.drawImageStripsReversed(
												g, fireImage, map
														.toLocalX(x),
												map.toLocalY(y)
														- height,
												width * ((frame % 2) + 2), 0,
												width, height);
										if (frame < 10)
										{
											advanceFrame();
										}
										else
										{
											 // The volley fires only while specialAttackReady is
											 // true. It is then cleared, and only initialize or
											 // readState set it again.
											 if( specialAttackReady)
                                                               {
                                                               // two columns of bullets raining from above
                                                               for(int k =0;k<12;k++)
                                                               {
                                                                  // Twelve rows per column, 15 apart. spawnBullet
                                                                  // subtracts 10, so the bottom row starts at 204 -
                                                                  // scrollY and the top one is 165 higher.
                                                                  spawnBullet(x + 60 -GameUtil.randomInt(0,5) * 4,204-map.scrollY + 10 - k*15,4);
                                                               }
                                                               for(int k = 0;k<12;k++)
                                                               {
                                                                  spawnBullet(x + 35 - GameUtil.randomInt(0,5) * 4,204-map.scrollY + 10 - k*15,4);
                                                               }
                                                         }
                                                                state = 7;
                                                         specialAttackReady = false;
										}
										break;
									case 2: // right
										GameUtil.drawImageClip(g, fireImage,
												map.toLocalX(x), map
														.toLocalY(y)
														- height, width * ((frame % 2) + 2),
												0, width, height);
										if (frame < 10)
										{
											advanceFrame();
										}
										else
										{
                                                           if(specialAttackReady)
                                                            {
                                                            for(int k = 0;k<15;k++)
                                                                {
                                                                   // Facing right gives 15 rows per column, 12 apart,
                                                                   // placed at x - 60 and x - 35 with jitter in steps
                                                                   // of 5.
                                                                   spawnBullet(x-60+GameUtil.randomInt(0,4) * 5,204-map.scrollY + 10 - k*12,4);
                                                                }
                                                               for(int k = 0;k<15;k++)
                                                                {
                                                                   spawnBullet(x-35+GameUtil.randomInt(0,4) * 5,204-map.scrollY + 10 - k*12,4);
                                                                }
                                                           }
									   state = 7;
                                                         specialAttackReady = false;
										}
										break;
                                      }
                                      break;
 							}
							// on a moving platform this falls through to state 7
				case 7: // after firing
					width = 30;
					height = 29;
					switch (direction)
					{
						case 1: // left
							if (blinkTimer % 3 > 0
									|| blinkTimer <= 0)
							{
								GameUtil.drawImageStripsReversed(
										g, runImage, map
												.toLocalX(x),
										map.toLocalY(y)
												- height, 0, 0, width, height);
							}
							break;
						case 2: // right
							if (blinkTimer % 3 > 0
									|| blinkTimer <= 0)
							{
								GameUtil.drawImageClip(g,
										runImage, map
												.toLocalX(x),
										map.toLocalY(y)
												- height, 0, 0, width, height);
							}
							break;
					}
					animate(0);
					// enterFallState switches to falling on every pass through state 7, so each
					// shot ends in state 6. Unlike beginFall, it does not move the map.
					enterFallState();
					break;
				default:
					break;
			}
			if (blinkTimer > 0)
			{
				// Timers drop after drawing, so the blink test above sees this frame's value.
				blinkTimer--;
			}
			if (fireCooldown > 0)
			{
				fireCooldown--;
			}
			if(hurt)
                                   {
                                         // takeDamage sets hurtTimer to 6, so input is ignored for
                                         // about six renders after a hit.
                                         hurtTimer--;
                                         if(hurtTimer<=0)
                                          hurt=false;
                                   }
		}
	}

     private final void scrollWorld()
	{
		// game.stage.canMove decides whether any horizontal step happens this frame.
		if (game.stage.canMove(this))
		{
			switch (state)
			{
				default:
					switch (direction)
					{
						case 1: //  left
							// The x >= 6 guard keeps a 6-step move from taking x below 0.
							if (x >= 6)
							{
								moveX(-6);
								game.stage.scrollBy(-6);
							}
							break;
						case 2: //  right
							// The camera follows until levelWidth - screenWidth. After that only the
							// sprite moves, up to levelWidth - 40.
							if (x + 6 <= GameLevel.levelWidth -
									game.screenWidth)
							{
								moveX(6);
								game.stage.scrollBy(6);
                             }
							else if (x + 6 <= GameLevel.levelWidth - 40)
							{
								moveX(6);
							}
							break;
					}
					break;
			}
		}
	}
private final void checkLanding() {
    if (game.stage.resolveCollision(this)) {

        beginFall();
        
        
    }
}

    public final void beginFall() {
        // The guard stops repeated calls from resetting the fall or nudging the map again.
        if (state!= 6) {
            state= 6; // falling
            jumpStartX = x;
            verticalSpeed = 3;

            // Unlike enterFallState, this also shifts the map vertically by -3.
            map.moveVertical(-verticalSpeed);
        }
    }

   public final void enterFallState() {
       state= 6;  // falling
       jumpStartX = x;
       verticalSpeed = 3;
   }

		/**
		 * Damage table: type 0 costs 2, types 1 and 2 cost 3, types 3 and 6 cost 4, types 4 and 5
		 * cost 5. Other types cost nothing but still set hurt. From 7 health, two type-4 hits kill
		 * (7 - 5 - 5 = -3).
		 */
		public final void takeDamage(int damageType)
		{
			if (active)
			{
                            // Every hit, even of an unlisted type, sets hurt and starts the screen
                            // flash before any health is taken.
                            hurt=true;
                            hurtTimer=6;
                            game.triggerFlash();

				// 根据伤害类型减扣血量
				switch (damageType)
				{
                                   case 0:
                                      health-=2;
                                      break;
					case 1:
					case 2:
						health -= 3;
						break;
					case 3:
                                        case 6:
                                                health -= 4;
                                                break;
                                        case 4:
                                        case 5:
						health -= 5;
						break;
					default:
						break;
				}
				// 当角色生命小于等于0时
				if (health <= 0)
				{

					game.onPlayerDied();
					deactivate();
					game.effects.spawnDefault(map.toLocalX(x), game.stage
							.toLocalY(y));
				}
				else
				{
                                       // Survivors blink for 25 ticks, 5 more than the 20 given at
                                       // spawn.
                                       blinkTimer=25;
				}
			}
		}

	/**
	 * Bullets join game.bullets and start 10 above startY.
	 */
	private final void spawnBullet(int startX, int startY, int kind)
	{
		Bullet bullet = new Bullet();
		bullet.x = startX;
		bullet.y = startY - 10;
		bullet.kind = kind;
		// The bullet takes the sprite's current facing; size is 38×14 for every kind.
		bullet.direction = direction;
		bullet.width = 38;
		bullet.height = 14;
		game.bullets.addBullet(bullet);
	}

	// 做为下落的时候的具体算法
	public final void glide()
	{
		// Falling gravity is also 2 per frame but caps at 8, faster than the jump's cap of 6.
		verticalSpeed += 2;
		if (verticalSpeed > 8)
		{
			verticalSpeed = 8;
		}
		moveY(verticalSpeed);
	}
     public final void beginRun()
	{
		verticalSpeed = 0;
		state = 4; // standing
		resetFrame();
	}
     public void keyPressed(int keyCode)
	{
		// Input is ignored while inactive or hurt, and only the standing and jumping states react
		// to keys.
		if (active&&!hurt)
		{
			switch (state)
			{
				case 4: // standing
					// Drift is cleared on every standing key, so only NUM1/NUM3 produce diagonal
					// jumps.
					moveDirection = 0;
					switch (keyCode)
					{
						case Canvas.LEFT:
						case Canvas.KEY_NUM4:
							faceLeft();
							state = 5; // walking
							resetFrame();
							break;
						case Canvas.FIRE:
						case Canvas.KEY_NUM5:
							if (fireCooldown == 0)
							{
								fireCooldown = 6;
								state = 3; // firing
								resetFrame();
							}
							break;
						case Canvas.RIGHT:
						case Canvas.KEY_NUM6:
						    faceRight();
							state = 5; // walking
							resetFrame();
							break;
						case Canvas.KEY_NUM1:
						    faceLeft();
							launchJump();
							moveDirection = 1; // left
							break;
						case Canvas.KEY_NUM3:
                                                       		faceRight();
							launchJump();
							moveDirection = 2; // right
							break;
						case Canvas.KEY_NUM0:
								if (fireCooldown == 0)
								{
									fireCooldown = 6;
									// The special attack shares fireCooldown with normal shots.
									state = 8; // special attack
									resetFrame();
								}
							break;
						case Canvas.UP:
						case Canvas.KEY_NUM2:
							launchJump();
							break;
						default:
							break;
					}
					break;

                          

				case 2: // jumping
					switch (keyCode)
					{
						case Canvas.FIRE:
						case Canvas.KEY_NUM5:
                                                  //shoot
                                                  if(fireCooldown==0)
                                                  {
                                                   fireCooldown=6;
                                                   // Firing in mid-air leaves the jump: state 3 applies
                                                   // no gravity, and after the shot state 7 switches to
                                                   // falling.
                                                   state=3;
                                                   resetFrame();
                                                  }
                                                  break;
                                                case Canvas.LEFT:
                                                case Canvas.KEY_NUM4:
                                                faceLeft();
							
							// Left/right during a jump cancels drift. The render pass then moves
							// the sprite with scrollWorld while holdingJump is set.
							holdingJump = true;
							moveDirection = 0;
							break;
                                                case Canvas.RIGHT:
                                                case Canvas.KEY_NUM6:
                                                  faceRight();
                                                         holdingJump = true;
							moveDirection = 0;
                                                          break;
						
					}
					break;
				
			}
		}
	}

     private final void launchJump()
	{
		holdingJump = false;
		state = 2; // jumping
		// Starts the upward speed at -14; render adds gravity from the next frame.
		verticalSpeed = -14;
		resetFrame();
	}
     public void keyReleased(int keyCode)
	{
		switch (state)
		{
			case 1:
				state = 4; // standing
				break;
			case 2: // jumping
				// Letting go in mid-air makes the landing end in standing rather than walking.
				holdingJump = false;
				break;
			case 5: // walking
				state = 4; // standing
				break;
		}
	}
}
