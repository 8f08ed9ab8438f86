/*
 * Runs one enemy of behaviour kind 6, 7, 8 or 9 as a per-tick state machine, and handles the
 * damage reactions the player's attacks put it into. update advances one tick: it chases a slot
 * taken from the player's tables, attacks in melee, with a projectile or with an ultimate, then
 * retreats. hit moves it into knockback, launch or death states, which update plays out; at death
 * it grants experience, adjusts GameCanvas counters and the player's slot tables, and may spawn a
 * drop. Shared GameCanvas statics drive it: frameCounter paces decisions through animDone,
 * cinemaPlaying switches to a branch with no AI and no rewards, and difficultyIndex selects from
 * every per-difficulty table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster implements Unit {
	public AnimSprite sprite;
	public AnimSprite effect;
	public int posX;
	public int posY;
	/**
	 * Divisor applied to GameCanvas.frameCounter by updateAnimTick, so decisions fire once every
	 * tickInterval frames; a value of 0 would make the modulo throw ArithmeticException.
	 */
	public int tickInterval;
	public String projectileName;
	/**
	 * Per-difficulty experience table, indexed by GameCanvas.difficultyIndex when the death
	 * countdown ends.
	 */
	public int[] expValues;
	/**
	 * Per-difficulty damage table: melee and ultimate hits pass the one entry for the current
	 * difficulty, while a thrown projectile receives the whole table.
	 */
	public int[] damages;
	/**
	 * State numbering depends on kind. For kinds 6 and 7 it is 0 decide, 1 move or retreat, 2
	 * attack, 3 knockback slide, 4 launch, 5 landing slide, 6 death blink. Kinds 8 and 9 insert
	 * the ultimate at 3 and shift the rest to 4..7.
	 */
	public byte state;
	public byte kind;
	/**
	 * Half of the sprite's sequences; setState adds it when facing left, so left-facing sequences
	 * must come after all right-facing ones.
	 */
	public int sequencesPerFacing;
	public boolean facingLeft;
	/**
	 * vy, jumpSpeed and dy drive the launch arc: hit sets vy and jumpSpeed to minus the launch
	 * strength, and each tick update adds 2 to vy, vy to dy, and dy to posY.
	 */
	private int vy;
	private int jumpSpeed;
	private int dy;
	/**
	 * Horizontal speed during a launch and during the slide after it; the slide counts it down by
	 * 1 per tick until 0.
	 */
	private int hitTimer;
	/**
	 * Horizontal push per tick during a knockback slide, reduced by 2 each tick until it reaches
	 * 0.
	 */
	private int knockback;
	/**
	 * True while the hit effect is shown over the sprite; update clears it once the effect sprite
	 * finishes.
	 */
	public boolean hurt;
	/**
	 * Set once hp drops to 0 or below, so that the end of a knockback or slide leads into the
	 * death state instead of state 0.
	 */
	public boolean dying;
	public boolean dead;
	/**
	 * Set to 5 on a lethal hit and decremented only on death-state ticks where animDone is true.
	 */
	public int deathTimer;
	/**
	 * Latch so the projectile spawns once per pass through frame 4, not on every tick the sprite
	 * stays on that frame.
	 */
	public boolean projectileThrown;
	/**
	 * Last Y recorded outside the launch state; hit stores posY here before a launch, so
	 * getGroundY keeps the pre-launch Y while the arc changes posY.
	 */
	public int savedY;
	/**
	 * Result of the last updateAnimTick call: true on frames where frameCounter is a multiple of
	 * the divisor.
	 */
	public boolean animDone;
	/**
	 * While true, update and hit return at once, and setLocked pauses both sprites.
	 */
	public boolean locked;
	public boolean skillActive;
	/**
	 * Chooses between the two halves of state 1: moving toward the target or backing off after an
	 * attack.
	 */
	public boolean retreating;
	public int targetX;
	public int targetY;
	/**
	 * Chase axis choice rolled in state 0: 0 moves on both axes, 1 only on Y, 2 only on X.
	 */
	public int pattern;
	/**
	 * Pixels moved per tick in state 1, rolled in state 0 as randomInt(5) + 3 and never below 2.
	 */
	public int moveStep;
	/**
	 * Retreat direction rolled after an attack: 0 moves up and left, 1 and 3 move up, 2 moves
	 * left.
	 */
	public int subState;
	/**
	 * Index into the player's slot tables: hitPoints and hitAreas for kinds 6 and 8, attackBoxes
	 * and guardBoxes for kinds 7 and 9. Kinds 8 and 9 reroll it with randomInt(8), so those tables
	 * need an entry for every value that call can return.
	 */
	public int typeIndex;
	public int[] maxHpTable;
	public int hp;
	/**
	 * Controls whether draw renders anything; the death state toggles it to make the sprite blink.
	 */
	public boolean drawable;
	public boolean scripted;

	/**
	 * Loads the body sprite from the map cache and a fixed hit-effect sprite from the effect
	 * cache, then takes hp from hpTable at the current difficulty. The tables are stored as passed
	 * and only read later.
	 */
	public Monster(int x, int y, String sDataFile, String sImageFile, byte type, int[] damageTable, int tickInterval, int[] expTable,
			int scoreValue, String projectileName, int[] hpTable) {
		this.posX = x;
		this.posY = y;
		this.sprite = new AnimSprite(GameCanvas.getSpriteData(sDataFile, GameCanvas.mapImageCache), sImageFile);
		this.effect = new AnimSprite(GameCanvas.getSpriteData("jian_hua.sprite", GameCanvas.effectCache), "jian_hua.png");
		this.kind = type;
		this.damages = damageTable;
		this.tickInterval = tickInterval;
		this.expValues = expTable;
		this.projectileName = projectileName;
		this.facingLeft = true;
		// With an odd sequence count the division rounds down, so the last sequence is unreachable
		// through setState.
		this.sequencesPerFacing = this.sprite.getSequenceCount() / 2;

		this.maxHpTable = hpTable;
		this.hp = this.maxHpTable[GameCanvas.difficultyIndex];

		this.drawable = true;
		this.dying = false;

		if (sImageFile.equals("gongjian_boss.png")) {
			System.out.println("    type   " + type);
		}
	}

	public final byte getKind() {
		return this.kind;
	}

	public final StringPairs getDialog() {
		return null;
	}

	public final int getDialogIndex() {
		return 0;
	}

	public final boolean isDone() {
		return this.dead;
	}

	public final AnimSprite getSprite() {
		return this.sprite;
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	/**
	 * Picks the sequence from both the state and the current facing: with 7 sequences per facing,
	 * state 2 facing left selects sequence 9. Facing changes made without a later setState do not
	 * reach the sprite.
	 */
	public final void setState(byte newState) {
		this.state = newState;
		this.sprite.setSequence(this.state + (this.facingLeft ? this.sequencesPerFacing : 0));
	}

	/**
	 * Advances one tick. It returns without moving while dead or locked; otherwise it clamps the
	 * position, refreshes animDone, runs the branch for kind and state, and clears hurt once the
	 * effect has finished.
	 */
	public final void update() {
		if (this.dead) {
			return;
		}
		if (this.locked) {
			return;
		}
		// During cinema playback only the hit reactions and the death blink run: there is no
		// chasing or attacking, and a death here gives no rewards.
		if (GameCanvas.cinemaPlaying) {
			// Keeps the unit inside the walkable band: a Y of 138 or less is moved to 140, Y at or
			// past limitY goes to limitY - 2, and X is held between 0 and limitX.
			if (this.posY <= 138) {
				this.posY = 140;
			}
			if (this.posY >= GameCanvas.mapData.limitY) {
				this.posY = GameCanvas.mapData.limitY - 2;
			}
			if (this.posX <= 0) {
				this.posX = 0;
			}
			if (this.posX >= GameCanvas.mapData.limitX) {
				this.posX = GameCanvas.mapData.limitX;
			}

			// Runs before the state switch so that every state in this tick reads the same
			// animDone.
			this.updateAnimTick(this.tickInterval);

			// This branch numbers hit states the same way for all four kinds, 3 for knockback
			// through 6 for death, and gives kinds 7 and 9 no handling for states 0 to 2.
			switch (this.kind) {
				case 6:
				case 8: {
					switch (this.state) {
						case 0:
						case 1:
						case 2: {
							// Idle, moving and attacking states only record the current Y so the
							// ground line follows the unit.
							this.savedY = this.posY;
							break;
						}
						case 3: {
							//击退滑行
							this.knockback -= 2;
							if (this.knockback <= 0) {
								this.knockback = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.knockback : -this.knockback;
							this.savedY = this.posY;
							break;
						}
						case 4: {
							//击飞
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.vy += 2;
							this.dy += this.vy;
							// Ends the arc once vy has climbed to twice the launch strength; the
							// landing slide then uses the same hitTimer.
							if (this.vy >= -this.jumpSpeed * 2) {
								this.dy = 0;
								this.setState((byte)5);
							}
							this.posY += this.dy;
							break;
						}
						case 5: {
							this.hurt = false;
							--this.hitTimer;
							if (this.hitTimer <= 0) {
								this.hitTimer = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.savedY = this.posY;
							break;
						}
						case 6: {
							//死亡闪烁
							this.hurt = false;
							this.updateAnimTick(4);
							this.drawable = this.animDone;
							if (this.animDone) {
								--this.deathTimer;
								if (this.deathTimer <= 0) {
									this.dead = true;
								}
							}
							this.savedY = this.posY;
							break;
						}
					}
					break;
				}
				case 7:
				case 9: {
					switch (this.state) {
						case 3: {
							this.knockback -= 2;
							if (this.knockback <= 0) {
								this.knockback = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.knockback : -this.knockback;
							this.savedY = this.posY;
							break;
						}
						case 4: {
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.vy += 2;
							this.dy += this.vy;
							if (this.vy >= -this.jumpSpeed * 2) {
								this.dy = 0;
								this.setState((byte)5);
							}
							this.posY += this.dy;
							break;
						}
						case 5: {
							this.hurt = false;
							--this.hitTimer;
							if (this.hitTimer <= 0) {
								this.hitTimer = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.savedY = this.posY;
							break;
						}
						case 6: {
							this.hurt = false;
							this.updateAnimTick(4);
							this.drawable = this.animDone;
							if (this.animDone) {
								--this.deathTimer;
								if (this.deathTimer <= 0) {
									this.dead = true;
								}
							}
							this.savedY = this.posY;
							break;
						}
					}
					break;
				}
			}

			// The hit effect plays once per hit; when it is done the flag drops so draw stops
			// showing it.
			if (this.hurt && this.effect.finished) {
				this.hurt = false;
			}
		}
		else {
			// Same clamping as the cinema branch, applied before any movement this tick.
			if (this.posY <= 138) {
				this.posY = 140;
			}
			if (this.posY >= GameCanvas.mapData.limitY) {
				this.posY = GameCanvas.mapData.limitY - 2;
			}
			if (this.posX <= 0) {
				this.posX = 0;
			}
			if (this.posX >= GameCanvas.mapData.limitX) {
				this.posX = GameCanvas.mapData.limitX;
			}

			this.updateAnimTick(this.tickInterval);

			// Full behaviour per kind: 6 melees, 7 throws projectiles, 8 melees and can use an
			// ultimate, and 9 throws and can use an ultimate.
			switch (this.kind) {
				case 6: {
					switch (this.state) {
						case 0: {
							// A decision is made only on ticks where animDone is true, so with
							// tickInterval 4 the unit stays in state 0 for up to 4 frames. It then
							// takes a fresh target from the player's hitPoints slot and rolls
							// pattern and moveStep.
							if (this.animDone) {
								this.setState((byte)1);
								this.retreating = false;
								this.targetX = GameCanvas.player.hitPoints[this.typeIndex][0];
								this.targetY = GameCanvas.player.hitPoints[this.typeIndex][1];
								this.pattern = GameUtil.randomInt(3);
								this.moveStep = Math.max(GameUtil.randomInt(5) + 3, 2);
							}
							this.savedY = this.posY;
							break;
						}
						case 1: {
							// Retreat moves away by subState each tick; up moves add randomInt(3)
							// to moveStep, so the vertical speed varies from tick to tick.
							if (this.retreating) {
								switch (this.subState) {
									case 0: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										this.posX -= this.moveStep;
										break;
									}
									case 1:
									case 3: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										break;
									}
									case 2: {
										this.posX -= this.moveStep;
										break;
									}
								}
								// The retreat is not timed: it lasts until the next animDone tick.
								if (this.animDone) {
									this.retreating = false;
									this.setState((byte)0);
								}
							} else {
								// Differences are own position minus target, so a positive diffX
								// means the target lies to the left.
								int diffX = this.posX - this.targetX;
								int diffY = this.posY - this.targetY;
								int toPlayer = this.posX - GameCanvas.player.posX;
								//简单追赶系统
								if (toPlayer <= 0) {
									this.facingLeft = false;
								} else {
									this.facingLeft = true;
								}
								// Each step is moveStep toward the target. With posX 100, target
								// 90 and moveStep 4, X goes 96, then 92, and a difference of 2
								// then snaps it to 90.
								int stepX = diffX <= 0 ? this.moveStep : -this.moveStep;
								int stepY = diffY <= 0 ? this.moveStep : -this.moveStep;
								switch (this.pattern) {
									case 0: {
										// Differences under 4 snap straight to the target, so the
										// unit cannot step past the target back and forth when
										// moveStep exceeds the remaining gap.
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 1: {
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 2: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										break;
									}
								}
								// Arrival needs both coordinates equal. Pattern 1 never changes X
								// and pattern 2 never changes Y, so they arrive only if that axis
								// already matched.
								if (this.posY == this.targetY && this.posX == this.targetX) {
									int choice;
									// On arrival one roll decides whether to stand (state 0) or
									// attack (state 2).
									if ((choice = GameUtil.randomInt(2)) == 0) {
										this.setState((byte)0);
									}
									if (choice == 1) {
										this.setState((byte)2);
									}
								}
								// This runs after the arrival roll, so on an animDone tick it
								// returns to state 0 even if an attack was just chosen.
								if (this.animDone) {
									this.setState((byte)0);
								}
							}
							this.savedY = this.posY;
							break;
						}
						case 2: {
							// Damages the player on every tick the two sprites overlap while the
							// attack sequence plays, passing {5, 14, damage}.
							if (this.sprite.overlapsSprite(GameCanvas.player.sprite, 2, 2)) {
								GameCanvas.player.hit(this.kind, (byte)2, new int[]{5, 14, this.damages[GameCanvas.difficultyIndex]}, this.facingLeft);
							}
							// When the attack sequence ends, the unit switches to retreating in
							// state 1 with a freshly rolled direction.
							if (this.sprite.finished) {
								this.setState((byte)1);
								this.subState = GameUtil.randomInt(4);
								this.retreating = true;
							}
							this.savedY = this.posY;
							break;
						}
						case 3: {
							// Knockback slows by 2 per tick. From a push of 8, X moves 6, 4, 2 and
							// then 0, a total of 12 pixels in the attacker's facing direction, and
							// on the last tick the unit enters state 6 if dying or state 0
							// otherwise.
							this.knockback -= 2;
							if (this.knockback <= 0) {
								this.knockback = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.knockback : -this.knockback;
							this.savedY = this.posY;
							break;
						}
						case 4: {
							// Launch trace for a strength of 6: vy starts at -6 and reaches -4,
							// -2, 0 and so on up to 12, and dy accumulates vy. posY therefore
							// rises, slows and falls over nine ticks, and X drifts by hitTimer
							// each tick.
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.vy += 2;
							this.dy += this.vy;
							if (this.vy >= -this.jumpSpeed * 2) {
								this.dy = 0;
								this.setState((byte)5);
							}
							this.posY += this.dy;
							break;
						}
						case 5: {
							// The landing slide moves X by the remaining hitTimer as it counts
							// down, so a hitTimer of 3 slides 2, 1 and then 0 pixels.
							this.hurt = false;
							--this.hitTimer;
							if (this.hitTimer <= 0) {
								this.hitTimer = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.savedY = this.posY;
							break;
						}
						case 6: {
							// Overrides animDone with a period of 4 and makes the sprite visible
							// only on those frames. deathTimer also falls only then, so a
							// deathTimer of 5 runs about 20 frames before dead is set.
							this.hurt = false;
							this.updateAnimTick(4);
							this.drawable = this.animDone;
							if (this.animDone) {
								--this.deathTimer;
								if (this.deathTimer <= 0) {
									this.dead = true;

									if (this.expValues != null) {
										System.out.println("   exp      exp  " + this.expValues.length);
									} else {
										System.out.println("   exp     nulllllll  ");
									}

									// Rewards are paid once, on the tick dead becomes true; the
									// next update returns at the first check.
									GameCanvas.player.gainExp(this.expValues[GameCanvas.difficultyIndex]);
									// The alive count and the slot counter are both kept from
									// going below 0.
									GameCanvas.aliveEnemyCount--;
									GameCanvas.shaCount++;
									if (GameCanvas.aliveEnemyCount <= 0) {
										GameCanvas.aliveEnemyCount = 0;
									}
									// Frees this unit's claim on the player's hitAreas slot, then
									// recountMonsterSlots recomputes the shared slot state.
									GameCanvas.player.hitAreas[this.typeIndex]--;
									if (GameCanvas.player.hitAreas[this.typeIndex] <= 0) {
										GameCanvas.player.hitAreas[this.typeIndex] = 0;
									}
									GameCanvas.recountMonsterSlots();
									// A drop happens when the roll is even, which is 3 of the 6
									// outcomes if randomInt(6) returns 0 to 5.
									int counter = GameUtil.randomInt(6);
									if (counter % 2 == 0) {
										if (GameCanvas.dropTables != null) {
											System.out.println("   diaoluo_daoju      diaoluo_daoju  " + GameCanvas.dropTables.length);
										} else {
											System.out.println("   diaoluo_daoju     nulllllll  ");
										}

										String gain;
										// Picks one entry from the current difficulty's drop list.
										// Entries starting with "jinbi" or "jingyan" spawn that
										// actor with an amount, and any other entry is looked up
										// as an item name.
										if ((gain = GameCanvas.dropTables[GameCanvas.difficultyIndex][GameUtil.randomInt(GameCanvas.dropTables[GameCanvas.difficultyIndex].length)]).startsWith("jinbi")) {
											// The amount is the text after the first '.', so
											// "jinbi.50" gives 50. An entry without a '.' passes
											// the whole string to parseInt, which throws
											// NumberFormatException.
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor coin = new Actor(GameCanvas.getActorTemplate("jinbi"));
											coin.setPosition(this.posX, this.posY);
											coin.setFirstValue(amount);
											GameCanvas.addUnit(coin);
										}
										else if (gain.startsWith("jingyan")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor expOrb = new Actor(GameCanvas.getActorTemplate("jingyan"));
											expOrb.setPosition(this.posX, this.posY);
											expOrb.setFirstValue(amount);
											GameCanvas.addUnit(expOrb);
										}
										else {
											Item item = new Item(GameCanvas.getItemByName(gain));
											item.setPosition(this.posX, this.posY);
											GameCanvas.addUnit(item);
										}
									}
								}
							}
							this.savedY = this.posY;
							break;
						}
					}
					break;
				}
				case 7: {
					switch (this.state) {
						case 0: {
							if (this.animDone) {
								this.setState((byte)1);
								this.retreating = false;
								// Kind 7 follows kind 6 except that it targets the player's
								// attackBoxes slot and throws a projectile in state 2.
								this.targetX = GameCanvas.player.attackBoxes[this.typeIndex][0];
								this.targetY = GameCanvas.player.attackBoxes[this.typeIndex][1];
								this.pattern = GameUtil.randomInt(3);
								this.moveStep = Math.max(GameUtil.randomInt(5) + 3, 2);
							}
							this.savedY = this.posY;
							break;
						}
						case 1: {
							if (this.retreating) {
								switch (this.subState) {
									case 0: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										this.posX -= this.moveStep;
										break;
									}
									case 1:
									case 3: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										break;
									}
									case 2: {
										this.posX -= this.moveStep;
										break;
									}
								}
								if (this.animDone) {
									this.retreating = false;
									this.setState((byte)0);
								}
							} else {
								int diffX = this.posX - this.targetX;
								int diffY = this.posY - this.targetY;
								int toPlayer = this.posX - GameCanvas.player.posX;
								if (toPlayer <= 0) {
									this.facingLeft = false;
								}
								else {
									this.facingLeft = true; }
								int stepX = diffX <= 0 ? this.moveStep : -this.moveStep;
								int stepY = diffY <= 0 ? this.moveStep : -this.moveStep;
								switch (this.pattern) {
									case 0: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 1: {
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 2: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										break;
									}
								}
								if (this.posY == this.targetY && this.posX == this.targetX) {
									int choice;
									if ((choice = GameUtil.randomInt(2)) == 0) {
										this.setState((byte)0);
									}
									if (choice == 1) {
										this.setState((byte)2);
									}
								}
								if (this.animDone) {
									this.setState((byte)0);
								}
							}
							this.savedY = this.posY;
							break;
						}
						case 2: {
							//第4帧扔出投掷物
							if (this.sprite.frameIndex == 4) {
								// The latch resets on any frame other than 4, so a looping attack
								// sequence throws again on its next pass through frame 4.
								if (!this.projectileThrown) {
									Actor projectile = new Actor(GameCanvas.getActorTemplate(this.projectileName));
									projectile.facingLeft = this.facingLeft;
									projectile.setSequence((byte)0);
									// The projectile starts above the unit's Y: 30 pixels up for
									// "gongjian", 50 for any other name.
									int dropOffset = this.projectileName.equals("gongjian") ? 30 : 50;
									projectile.setPosition(this.posX, this.posY - dropOffset);
									projectile.setValues(this.damages);
									GameCanvas.addUnit(projectile);
									this.projectileThrown = true;
								}
							} else {
								this.projectileThrown = false;
							}
							if (this.sprite.finished) {
								this.setState((byte)1);
								this.subState = GameUtil.randomInt(4);
								this.retreating = true;
							}
							this.savedY = this.posY;
							break;
						}
						case 3: {
							this.knockback -= 2;
							if (this.knockback <= 0) {
								this.knockback = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.knockback : -this.knockback;
							this.savedY = this.posY;
							break;
						}
						case 4: {
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.vy += 2;
							this.dy += this.vy;
							if (this.vy >= -this.jumpSpeed * 2) {
								this.dy = 0;
								this.setState((byte)5);
							}
							this.posY += this.dy;
							break;
						}
						case 5: {
							this.hurt = false;
							--this.hitTimer;
							if (this.hitTimer <= 0) {
								this.hitTimer = 0;
								if (this.dying) {
									this.setState((byte)6);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.savedY = this.posY;
							break;
						}
						case 6: {
							this.hurt = false;
							this.updateAnimTick(4);
							this.drawable = this.animDone;
							if (this.animDone) {
								--this.deathTimer;
								if (this.deathTimer <= 0) {
									this.dead = true;
									GameCanvas.player.gainExp(this.expValues[GameCanvas.difficultyIndex]);
									GameCanvas.aliveEnemyCount--;
									GameCanvas.shaCount++;
									if (GameCanvas.aliveEnemyCount <= 0) {
										GameCanvas.aliveEnemyCount = 0;
									}
									// Kinds 7 and 9 release a guardBoxes slot where kinds 6 and 8
									// release a hitAreas slot, matching the table they drew their
									// target from.
									GameCanvas.player.guardBoxes[this.typeIndex]--;
									if (GameCanvas.player.guardBoxes[this.typeIndex] <= 0) {
										GameCanvas.player.guardBoxes[this.typeIndex] = 0;
									}
									GameCanvas.recountMonsterSlots();
									int counter = GameUtil.randomInt(6);
									if (counter % 2 == 0) {
										String gain;
										if ((gain = GameCanvas.dropTables[GameCanvas.difficultyIndex][GameUtil.randomInt(GameCanvas.dropTables[GameCanvas.difficultyIndex].length)]).startsWith("jinbi")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor coin = new Actor(GameCanvas.getActorTemplate("jinbi"));
											coin.setPosition(this.posX, this.posY);
											coin.setFirstValue(amount);
											GameCanvas.addUnit(coin);
										}
										else if (gain.startsWith("jingyan")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor expOrb = new Actor(GameCanvas.getActorTemplate("jingyan"));
											expOrb.setPosition(this.posX, this.posY);
											expOrb.setFirstValue(amount);
											GameCanvas.addUnit(expOrb);
										}
										else {
											Item item = new Item(GameCanvas.getItemByName(gain));
											item.setPosition(this.posX, this.posY);
											GameCanvas.addUnit(item);
										}
									}
								}
							}
							this.savedY = this.posY;
							break;
						}
					}
					break;
				}
				case 8: {
					switch (this.state) {
						case 0: {
							if (this.animDone) {
								this.setState((byte)1);
								this.retreating = false;
								this.targetX = GameCanvas.player.hitPoints[this.typeIndex][0];
								this.targetY = GameCanvas.player.hitPoints[this.typeIndex][1];
								this.pattern = GameUtil.randomInt(3);
								this.moveStep = Math.max(GameUtil.randomInt(5) + 3, 2);
							}
							this.savedY = this.posY;
							break;
						}
						case 1: {
							if (this.retreating) {
								switch (this.subState) {
									case 0: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										this.posX -= this.moveStep;
										break;
									}
									case 1:
									case 3: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										break;
									}
									case 2: {
										this.posX -= this.moveStep;
										break;
									}
								}
								if (this.animDone) {
									this.retreating = false;
									// After a retreat there is a chance to use the ultimate (roll
									// % 3 == 0, 7 of 20 outcomes if randomInt(20) returns 0 to
									// 19), but only when the sprite overlaps the screen; otherwise
									// the unit goes back to state 0.
									if (GameUtil.randomInt(20) % 3 == 0) {
										// isOnScreen also moves the sprite's origin to the screen
										// X and the world Y as a side effect of the test.
										if (this.isOnScreen(GameCanvas.worldX(this.posX), this.posY)) {
											this.setState((byte)3);
										} else {
											this.setState((byte)0);
										}
									} else {
										this.setState((byte)0);
									}
								}
							} else {
								int diffX = this.posX - this.targetX;
								int diffY = this.posY - this.targetY;
								int toPlayer = this.posX - GameCanvas.player.posX;
								if (toPlayer <= 0) {
									this.facingLeft = false;
								} else {
									this.facingLeft = true; }
								int stepX = diffX <= 0 ? this.moveStep : -this.moveStep;
								int stepY = diffY <= 0 ? this.moveStep : -this.moveStep;
								switch (this.pattern) {
									case 0: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 1: {
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 2: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										break;
									}
								}
								if (this.posY == this.targetY && this.posX == this.targetX) {
									int choice;
									// Kind 8 chooses between melee (2) and ultimate (3) on arrival
									// instead of standing still.
									if ((choice = GameUtil.randomInt(2)) == 0) {
										this.setState((byte)2);
									}
									if (choice == 1) {
										this.setState((byte)3);
									}
								}
								if (this.animDone) {
									this.setState((byte)0);
								}
							}

							this.savedY = this.posY;
							break;
						}
						case 2: {
							if (this.sprite.overlapsSprite(GameCanvas.player.sprite, 2, 2)) {
								GameCanvas.player.hit(this.kind, (byte)2, new int[]{5, 14, this.damages[GameCanvas.difficultyIndex]}, this.facingLeft);
							}
							if (this.sprite.finished) {
								this.setState((byte)1);
								this.subState = GameUtil.randomInt(4);
								this.retreating = true;
								// After each melee a new slot is rolled, so the next state 0
								// decision chases a different entry of the player's hitPoints.
								this.typeIndex = GameUtil.randomInt(8);
								}
							this.savedY = this.posY;
							break;
						}
						case 3: {
							//大招：闪白、刀光、第7帧出伤害
							if (this.sprite.frameIndex == 1 && !GameCanvas.bishaEffect) {
								if (!GameCanvas.flashWhite) { GameCanvas.flashWhite = true; }
							}
							if (this.sprite.frameIndex == 3) { GameCanvas.flashWhite = false;}

							if (this.sprite.frameIndex == 5) {
								GameCanvas.flashWhite = false;
								// Marks the ultimate as active for isUltimate; update does not
								// clear it, and only setUltimate sets it back.
								this.skillActive = true;
								// Points the shared slash effect sprite at the sequence for the
								// unit's facing, 1 for left and 0 for right.
								AnimSprite slash = GameCanvas.getSpriteByIndex(this.kind, GameCanvas.effectCache, "dazhao_daoguang");
								slash.setSequence(this.facingLeft ? 1 : 0);
							}

							if (this.sprite.frameIndex == 7) {
								GameCanvas.flashWhite = false;
								// Player damage for the ultimate uses hit type 3 with the same {5,
								// 14, damage} layout as the melee.
								GameCanvas.player.hit(this.kind, (byte)3, new int[]{5, 14, this.damages[GameCanvas.difficultyIndex]}, this.facingLeft);
							}
							// This state does not update savedY, so the ground line keeps the
							// value from the previous state.
							if (this.sprite.finished) {
								GameCanvas.flashWhite = false;
								this.setState((byte)0);
								this.typeIndex = GameUtil.randomInt(8);
							}
							break;
						}
						case 4: {
							// States 4 to 7 of kinds 8 and 9 repeat the knockback, launch, slide
							// and death logic of kind 6 one number higher.
							this.knockback -= 2;
							if (this.knockback <= 0) {
								this.knockback = 0;
								if (this.dying) {
									this.setState((byte)7);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.knockback : -this.knockback;
							this.savedY = this.posY;
							break;
						}
						case 5: {
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.vy += 2;
							this.dy += this.vy;
							if (this.vy >= -this.jumpSpeed * 2) {
								this.dy = 0;
								this.setState((byte)6);
							}
							this.posY += this.dy;
							break;
						}
						case 6: {
							this.hurt = false;
							--this.hitTimer;
							if (this.hitTimer <= 0) {
								this.hitTimer = 0;
								if (this.dying) {
									this.setState((byte)7);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.savedY = this.posY;
							break;
						}
						case 7: {
							this.hurt = false;
							this.updateAnimTick(4);
							this.drawable = this.animDone;
							if (this.animDone) {
								--this.deathTimer;
								if (this.deathTimer <= 0) {
									this.dead = true;
									GameCanvas.player.gainExp(this.expValues[GameCanvas.difficultyIndex]);
									GameCanvas.aliveEnemyCount--;
									GameCanvas.shaCount++;
									if (GameCanvas.aliveEnemyCount <= 0) {
										GameCanvas.aliveEnemyCount = 0;
									}
									GameCanvas.player.hitAreas[this.typeIndex]--;
									if (GameCanvas.player.hitAreas[this.typeIndex] <= 0) {
										GameCanvas.player.hitAreas[this.typeIndex] = 0;
									}
									GameCanvas.recountMonsterSlots();
									int counter = GameUtil.randomInt(6);
									if (counter % 2 == 0) {
										String gain;
										if ((gain = GameCanvas.dropTables[GameCanvas.difficultyIndex][GameUtil.randomInt(GameCanvas.dropTables[GameCanvas.difficultyIndex].length)]).startsWith("jinbi")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor coin = new Actor(GameCanvas.getActorTemplate("jinbi"));
											coin.setPosition(this.posX, this.posY);
											coin.setFirstValue(amount);
											GameCanvas.addUnit(coin);
										}
										else if (gain.startsWith("jingyan")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor expOrb = new Actor(GameCanvas.getActorTemplate("jingyan"));
											expOrb.setPosition(this.posX, this.posY);
											expOrb.setFirstValue(amount);
											GameCanvas.addUnit(expOrb);
										}
										else {
											Item item = new Item(GameCanvas.getItemByName(gain));
											item.setPosition(this.posX, this.posY);
											GameCanvas.addUnit(item);
										}
									}
								}
							}
							this.savedY = this.posY;
							break;
						}
					}
					break;
				}
				case 9: {
					switch (this.state) {
						case 0: {
							if (this.animDone) {
								this.setState((byte)1);
								this.retreating = false;
								this.targetX = GameCanvas.player.attackBoxes[this.typeIndex][0];
								this.targetY = GameCanvas.player.attackBoxes[this.typeIndex][1];
								this.pattern = GameUtil.randomInt(3);
								this.moveStep = Math.max(GameUtil.randomInt(5) + 3, 2);
							}
							this.savedY = this.posY;
							break;
						}
						case 1: {
							if (this.retreating) {
								switch (this.subState) {
									case 0: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										this.posX -= this.moveStep;
										break;
									}
									case 1:
									case 3: {
										this.posY -= this.moveStep + GameUtil.randomInt(3);
										break;
									}
									case 2: {
										this.posX -= this.moveStep;
										break;
									}
								}
								if (this.animDone) {
									this.retreating = false;
									if (GameUtil.randomInt(20) % 3 == 0) {
										if (this.isOnScreen(GameCanvas.worldX(this.posX), this.posY)) {
											this.setState((byte)3);
										} else {
											this.setState((byte)0);
										}
									} else {
										this.setState((byte)0);
									}
								}
							} else {
								int diffX = this.posX - this.targetX;
								int diffY = this.posY - this.targetY;
								int toPlayer = this.posX - GameCanvas.player.posX;
								if (toPlayer <= 0) {
									this.facingLeft = false;
								} else {
									this.facingLeft = true; }
								int stepX = diffX <= 0 ? this.moveStep : -this.moveStep;
								int stepY = diffY <= 0 ? this.moveStep : -this.moveStep;
								switch (this.pattern) {
									case 0: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 1: {
										if (Math.abs(diffY) >= 4) {
											this.posY += stepY;
										} else {
											this.posY = this.targetY;
										}
										break;
									}
									case 2: {
										if (Math.abs(diffX) >= 4) {
											this.posX += stepX;
										} else {
											this.posX = this.targetX;
										}
										break;
									}
								}
								if (this.posY == this.targetY && this.posX == this.targetX) {
									int choice;
									if ((choice = GameUtil.randomInt(2)) == 0) {
										// Unlike kind 8, a single if/else here picks the ultimate
										// for every roll other than 0.
										this.setState((byte)2);
									} else {
										this.setState((byte)3);
									}
								}
								if (this.animDone) {
									this.setState((byte)0);
								}
							}
							this.savedY = this.posY;
							break;
						}
						case 2: {
							if (this.sprite.frameIndex == 4) {
								if (!this.projectileThrown) {
									Actor projectile = new Actor(GameCanvas.getActorTemplate(this.projectileName));
									projectile.facingLeft = this.facingLeft;
									projectile.setSequence((byte)0);
									int dropOffset = this.projectileName.equals("gongjian") ? 30 : 50;
									projectile.setPosition(this.posX, this.posY - dropOffset);
									projectile.setValues(this.damages);
									GameCanvas.addUnit(projectile);
									this.projectileThrown = true;
								}
							} else {
								this.projectileThrown = false;
							}
							if (this.sprite.finished) {
								this.setState((byte)1);
								this.subState = GameUtil.randomInt(4);
								this.retreating = true;
								this.typeIndex = GameUtil.randomInt(8);
								}
							this.savedY = this.posY;
							break;
						}
						case 3: {
							if (this.sprite.frameIndex == 1 && !GameCanvas.bishaEffect) {
								if (!GameCanvas.flashWhite) { GameCanvas.flashWhite = true; }
							}
							if (this.sprite.frameIndex == 3) { GameCanvas.flashWhite = false;}

							if (this.sprite.frameIndex == 5) {
								this.skillActive = true;
								GameCanvas.flashWhite = false;
								AnimSprite slash = GameCanvas.getSpriteByIndex(this.kind, GameCanvas.effectCache, "dazhao_daoguang");
								slash.setSequence(this.facingLeft ? 1 : 0);
							}

							if (this.sprite.frameIndex == 7) {
								GameCanvas.flashWhite = false;
								GameCanvas.player.hit(this.kind, (byte)3, new int[]{5, 14, this.damages[GameCanvas.difficultyIndex]}, this.facingLeft);
							}

							if (this.sprite.finished) {
								GameCanvas.flashWhite = false;
								this.setState((byte)0);
								this.typeIndex = GameUtil.randomInt(8);
							}
							this.savedY = this.posY;
							break;
						}
						case 4: {
							this.knockback -= 2;
							if (this.knockback <= 0) {
								this.knockback = 0;
								if (this.dying) {
									this.setState((byte)7);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.knockback : -this.knockback;
							this.savedY = this.posY;
							break;
						}
						case 5: {
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.vy += 2;
							this.dy += this.vy;
							if (this.vy >= -this.jumpSpeed * 2) {
								this.dy = 0;
								this.setState((byte)6);
							}
							this.posY += this.dy;
							break;
						}
						case 6: {
							this.hurt = false;
							--this.hitTimer;
							if (this.hitTimer <= 0) {
								this.hitTimer = 0;
								if (this.dying) {
									this.setState((byte)7);
								} else {
									this.setState((byte)0);
								}
							}
							this.posX += this.facingLeft ? this.hitTimer : -this.hitTimer;
							this.savedY = this.posY;
							break;
						}
						case 7: {
							this.hurt = false;
							this.updateAnimTick(4);
							this.drawable = this.animDone;
							if (this.animDone) {
								--this.deathTimer;
								if (this.deathTimer <= 0) {
									this.dead = true;
									GameCanvas.player.gainExp(this.expValues[GameCanvas.difficultyIndex]);
									GameCanvas.aliveEnemyCount--;
									GameCanvas.shaCount++;
									if (GameCanvas.aliveEnemyCount <= 0) {
										GameCanvas.aliveEnemyCount = 0;
									}
									GameCanvas.player.guardBoxes[this.typeIndex]--;
									if (GameCanvas.player.guardBoxes[this.typeIndex] <= 0) {
										GameCanvas.player.guardBoxes[this.typeIndex] = 0;
									}
									GameCanvas.recountMonsterSlots();
									int counter = GameUtil.randomInt(6);
									if (counter % 2 == 0) {
										String gain;
										if ((gain = GameCanvas.dropTables[GameCanvas.difficultyIndex][GameUtil.randomInt(GameCanvas.dropTables[GameCanvas.difficultyIndex].length)]).startsWith("jinbi")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor coin = new Actor(GameCanvas.getActorTemplate("jinbi"));
											coin.setPosition(this.posX, this.posY);
											coin.setFirstValue(amount);
											GameCanvas.addUnit(coin);
										}
										else if (gain.startsWith("jingyan")) {
											int amount = Integer.parseInt(gain.substring(gain.indexOf('.') + 1));
											Actor expOrb = new Actor(GameCanvas.getActorTemplate("jingyan"));
											expOrb.setPosition(this.posX, this.posY);
											expOrb.setFirstValue(amount);
											GameCanvas.addUnit(expOrb);
										}
										else {
											Item item = new Item(GameCanvas.getItemByName(gain));
											item.setPosition(this.posX, this.posY);
											GameCanvas.addUnit(item);
										}
									}
								}
							}
							this.savedY = this.posY;
							break;
						}
					}
					break;
				}
			}
			if (this.hurt && this.effect.finished) {
				this.hurt = false;
			}
		}
	}

	public final int getHp() {
		return this.hp;
	}

	/**
	 * Read from the table at the current difficulty on every call, while hp was fixed at
	 * construction.
	 */
	public final int getMaxHp() {
		return this.maxHpTable[GameCanvas.difficultyIndex];
	}

	public final boolean isTalkable() {
		return false;
	}

	public final ShopData getShopData() {
		return null;
	}

	public final void setDialogIndex(int index) {
	}

	/**
	 * Returns savedY, which stays at the pre-launch Y during a launch so callers see the ground
	 * line rather than the airborne position.
	 */
	public final int getGroundY() {
		return this.savedY;
	}

	/**
	 * Nothing is drawn after death or on blink-off frames. The hit effect is centred on part 1 of
	 * the body sprite's current frame, using that part's position plus half its size.
	 */
	public final void draw(final Graphics g, final int x, final int y) {
		if (this.dead) {
			return;
		}
		if (this.drawable) {
			this.sprite.drawAt(g, x, y, GameCanvas.getImage(this.sprite.name, GameCanvas.mapImageCache));
			if (this.hurt) {
				this.effect.drawAt(g, this.sprite.getCurrentPartX(1) + this.sprite.getCurrentPartW(1) / 2, this.sprite.getCurrentPartY(1) + this.sprite.getCurrentPartH(1) / 2, GameCanvas.getImage(this.effect.name, GameCanvas.effectCache));
			}
		}
	}

	/**
	 * With frameCounter 12 and a divisor of 4 animDone is true; at 13 it is false.
	 */
	public final void updateAnimTick(final int divisor) {
		if (GameCanvas.frameCounter % divisor == 0) {
			this.animDone = true;
			return;
		}
		this.animDone = false;
	}

	/**
	 * Returns true when there is no sprite; otherwise it places the sprite at (x, y) and reports
	 * overlapsRect against a rectangle from 0,0 sized by the screen dimensions.
	 */
	public final boolean isOnScreen(int x, final int y) {
		if (this.sprite != null) {
			this.sprite.setOrigin(x, y);
			return this.sprite.overlapsRect(0, 0, GameCanvas.screenHeight, GameCanvas.screenWidth, 1, 3);
		}
		return true;
	}

	/**
	 * Applies one attack from the player (attackerKind 0; other attacker kinds do nothing). Types
	 * 2 to 4 read hitData as {push, damage}; types 5 to 7 read it as {launch strength, drift,
	 * damage}. Each hit flips the unit to face the attacker, and a lethal one sets dying and a
	 * deathTimer of 5.
	 */
	public final void hit(byte attackerKind, final byte attackType, final int[] hitData, final boolean attackerFacingLeft) {
		if (this.dead) {
			return;
		}
		if (this.locked) {
			return;
		}

		switch (attackerKind) {
			case 0: {
				switch (attackType) {
					case 2:
					case 3:
					case 4: {
						if (this.kind == 8 || this.kind == 9) {
							// Hits are ignored while already reacting, using the ultimate or
							// dying, and once hp is 0 or less, so a hit cannot restart a reaction
							// that is in progress.
							if (this.state != 5 && this.state != 3 && this.state != 4 && this.state != 6 && this.state != 7 && this.hp > 0) {
								this.knockback = hitData[0];
								this.facingLeft = !attackerFacingLeft;
								this.hp -= hitData[1];

								if (this.hp <= 0) {
									this.dying = true;
									this.deathTimer = 5;
								}

								if (this.dying) {
									this.setState((byte)4);
								} else {
									// A non-lethal hit on kind 8 or 9 starts the ultimate when the
									// roll is a multiple of 7 (for example 14), and a knockback
									// otherwise.
									int counter = GameUtil.randomInt(100);
									if (counter % 7 == 0) {
										this.setState((byte)3);
									} else {
										this.setState((byte)4);
									}
								}

								// Rage and combo count only when damage was actually applied in
								// this branch.
								GameCanvas.player.addRage(GameCanvas.player.rageGain);
								++GameCanvas.comboCount;
							}
						} else {
							if (this.state != 4 && this.state != 3 && this.state != 5 && this.state != 6 && this.hp > 0) {
								this.setState((byte)3);
								this.knockback = hitData[0];
								this.facingLeft = !attackerFacingLeft;
								this.hp -= hitData[1];

								if (this.hp <= 0) {
									this.dying = true;
									this.deathTimer = 5;
								}

								GameCanvas.player.addRage(GameCanvas.player.rageGain);
								++GameCanvas.comboCount;
							}
						}
						// The effect starts even when the guard above ignored the hit, and it
						// restarts only after hurt has cleared.
						if (!this.hurt) {
							this.hurt = true;
							this.effect.forceSequence(attackerFacingLeft ? 1 : 0);
						}
						break;
					}
					case 5:
					case 6: {
						if (this.kind == 8 || this.kind == 9) {
							if (this.state != 5 && this.state != 3 && this.state != 4 && this.state != 6 && this.state != 7 && this.hp > 0) {
								this.facingLeft = !attackerFacingLeft;
								this.hp -= hitData[2];
								// Both fields take the negated strength: the arc ends when vy
								// reaches -jumpSpeed * 2, which is twice the original strength.
								this.jumpSpeed = this.vy = -hitData[0];
								this.dy = 0;
								this.hitTimer = hitData[1];

								if (this.hp <= 0) {
									this.dying = true;
									this.deathTimer = 5;
								}

								// Both outcomes enter state 5, the launch state for kinds 8 and 9;
								// dying matters only when the slide ends.
								if (this.dying) {
									this.setState((byte)5);
								} else {
									this.setState((byte)5);
								}

								this.savedY = this.posY;
								GameCanvas.player.addRage(GameCanvas.player.rageGain);
							}
						}
						else {
							if (this.state != 4 && this.state != 3 && this.state != 5 && this.state != 6 && this.hp > 0) {
								this.setState((byte)4);
								this.jumpSpeed = this.vy = -hitData[0];
								this.facingLeft = !attackerFacingLeft;
								this.dy = 0;
								this.hitTimer = hitData[1];

								this.hp -= hitData[2];
								if (this.hp <= 0) {
									this.dying = true;
									this.deathTimer = 5;
								}

								this.savedY = this.posY;
								GameCanvas.player.addRage(GameCanvas.player.rageGain);
							}
						}
						// For launch hits the combo counter increases on every call, including
						// calls the state guard ignored.
						++GameCanvas.comboCount;
						if (!this.hurt) {
							this.hurt = true;
							this.effect.forceSequence(attackerFacingLeft ? 1 : 0);
						}
						break;
					}
					case 7: {
						// During cinema playback a type 7 hit leaves kinds 8 and 9 untouched.
						// Other kinds are launched and their hp is forced to -1, which always
						// makes them dying, with no rage or combo added.
						if (GameCanvas.cinemaPlaying) {
							if (this.kind == 8 || this.kind == 9) {
								break;
							}
							this.setState((byte)4);
							this.jumpSpeed = this.vy = -hitData[0];
							this.facingLeft = !attackerFacingLeft;
							this.dy = 0;
							this.hitTimer = hitData[1];

							this.hp = -1;
							if (this.hp <= 0) {
								this.dying = true;
								this.deathTimer = 5;
							}

							this.savedY = this.posY;
							if (!this.hurt) {
								this.hurt = true;
								this.effect.forceSequence(this.facingLeft ? 1 : 0);
							}
							break;
						}
						else {
							// Outside cinema playback there is no state guard, so this hit
							// launches the unit even in the middle of another reaction.
							if (this.kind == 8 || this.kind == 9) {
								this.setState((byte)5);
							}
							else {
								this.setState((byte)4);
							}

							this.jumpSpeed = this.vy = -hitData[0];
							this.facingLeft = !attackerFacingLeft;
							this.dy = 0;
							this.hitTimer = hitData[1];

							this.hp -= hitData[2];
							if (this.hp <= 0) {
								this.dying = true;
								this.deathTimer = 5;
							}

							this.savedY = this.posY;
							GameCanvas.player.addRage(GameCanvas.player.rageGain);
							++GameCanvas.comboCount;

							if (!this.hurt) {
								this.hurt = true;
								// Here the effect sequence follows the unit's new facing, the
								// opposite of attackerFacingLeft, whereas types 2 to 6 select it
								// from attackerFacingLeft directly.
								this.effect.forceSequence(this.facingLeft ? 1 : 0);
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	public final boolean isUltimate() {
		return skillActive;
	}

	public final void setUltimate(boolean active) {
		skillActive = active;
	}

	/**
	 * Pauses or resumes both sprites together with the lock flag; the null checks let it run on a
	 * unit without sprites.
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
		if (this.sprite != null) {
			this.sprite.paused = locked;
		}
		if (this.effect != null) {
			this.effect.paused = locked;
		}
	}

	public final boolean isTalking() {
		return false;
	}

	public final void advanceDialog(int lines) {

	}

	public final void setTalking(boolean inDialog) {

	}
}
