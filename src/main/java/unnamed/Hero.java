/*
 * Player character: holds position, the combat state machine, level-based stats, the bag and the
 * equipment. The game loop calls update each frame; it recomputes the two rings of probe points
 * around (posX, posY), regenerates energy and advances the current state, while setState picks the
 * sprite sequence for the state and facing. hit scales incoming damage by defense and starts the
 * stun/stagger chain (9→10→11) or the hurt state 8, both of which can end in the dying state 12.
 * The stats array, items and equipped are shared with the saving code in GameCanvas, so setStats
 * and the item setup must run before update, hit or any stat change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero implements Unit {
    /**
     * Capacity of the bag: items is allocated with this length and findFreeItemSlot scans exactly
     * this many slots.
     */
    public static int maxBag = 30;
    /**
     * update uses hitbox[0] as the horizontal offset and hitbox[1] as the vertical offset for
     * every probe point.
     */
    public int[] hitbox = { 50, 20 };
    /**
     * Counts down once per frame in state 8, and its current value is also the knockback distance
     * for that frame.
     */
    private int hurtTimer;
    /**
     * Set from damage[1] by hit. In state 9 it is the fixed push per frame; in state 10 it counts
     * down, shrinking the push until it reaches 0.
     */
    private int staggerTimer;
    /**
     * Frames spent in state 9 before moving on to state 10.
     */
    private int stunTimer;
    /**
     * Bag slot holding the kind-18 item; revive empties this slot when the count runs out.
     */
    public int reviveIndex;
    public int maxEnergy;
    /**
     * Count of kind-18 items held. Extra purchases raise this count instead of taking a new bag
     * slot.
     */
    public int reviveItems;
    public int energyRegen;
    public boolean reversed;
    // slots: 0 level, 1 experience, 2 currency, 5 special charges, 6 special meter, 7 hp
    public int[] stats;
    public Item[] items;
    /**
     * Indices into items, one per equipment kind; initItems sizes it to itemKindCount - 1.
     */
    public int[] equipped;
    public int attack;
    public int defense;
    public int maxHp;
    public boolean visible;
    public int deathTimer;
    public boolean blinkOn;
    /**
     * Eight (x, y) points around the position, rebuilt at the start of every unlocked update.
     */
    public int[][] hitPoints;
    public int[] hitAreas;
    /**
     * Eight (x, y) points, most placed twice hitbox[0] away horizontally, rebuilt with hitPoints.
     */
    public int[][] attackBoxes;
    public boolean dying;
    public boolean nearNpc;
    public boolean paused;
    /**
     * Amount added to the special meter (stats[6]) each time hit lands.
     */
    public int rageGain;
    public boolean ultimate;
    public int maxCharges;
    /**
     * Meter value that converts into one special charge in addRage.
     */
    public int rageThreshold;
    public int[] guardBoxes;
    public int energy;
    public int[] hpTable;
    public int[] defenseTable;
    public int[] attackTable;
    public int[] levelExp;
    public int[] damageFactors;
    public int[] skillCost;
    /**
     * While true, update and hit return at once; setLocked also pauses the sprite.
     */
    public boolean locked;
    public int groundY;
    public int posX;
    public int posY;
    public byte state;
    public byte kind;
    public boolean active;
    public AnimSprite sprite;
    /**
     * Half of the sprite's sequences: sequence n is state n facing one way, and n plus this value
     * is the same state facing the other way.
     */
    public int sequencesPerFacing;
    public boolean invincible;
    public boolean inDialog;
    public boolean busy;
    public boolean stunned;

    /**
     * The hp, defense and attack tables are indexed by level (stats[0]), and levelExp by level
     * too. stats is not set here, so setStats must be called before anything reads stats. The
     * closing setState(0) just selects sequence 0, because reversed is still false.
     */
    public Hero(String animData, String imageName, int x, int y, int maxEnergy, int energyRegen, int maxCharges,
            int rageGain, int rageThreshold, int[] hpTable, int[] defenseTable, int[] attackTable, int[] levelExp,
            int[] damageFactors, int[] skillCost) {
        this.sprite = new AnimSprite(GameCanvas.getSpriteData(animData, GameCanvas.effectCache), imageName);
        this.state = 0;
        this.posX = x;
        this.posY = y;
        this.reversed = false;
        // Example: a sprite with 26 sequences gives 13 per facing, so state 7 while reversed plays
        // sequence 20.
        this.sequencesPerFacing = this.sprite.getSequenceCount() / 2;
        this.invincible = false;
        this.kind = 0;
        this.hitPoints = new int[8][2];
        this.hitAreas = new int[8];
        this.attackBoxes = new int[8][2];
        this.guardBoxes = new int[8];
        this.hpTable = hpTable;
        this.defenseTable = defenseTable;
        this.attackTable = attackTable;
        this.levelExp = levelExp;
        this.maxEnergy = maxEnergy;
        this.energy = maxEnergy;
        this.energyRegen = energyRegen;
        this.maxCharges = maxCharges;
        this.rageGain = rageGain;
        this.rageThreshold = rageThreshold;
        this.damageFactors = damageFactors;
        this.skillCost = skillCost;
        this.setState((byte) 0);
        this.visible = true;
        this.dying = false;
    }

    /**
     * Keeps the passed array itself, so later writes to stats are seen by whoever holds it. It
     * resets attack, defense and maxHp to the bare table values for the current level, so it must
     * run before setEquipped; a later call would drop the equipment bonuses.
     */
    public final void setStats(int[] stats) {
        System.out.println("  leng ********   " + stats.length);
        this.stats = stats;
        this.defense = this.defenseTable[this.stats[0]];
        this.attack = this.attackTable[this.stats[0]];
        this.maxHp = this.hpTable[this.stats[0]];
    }

    /**
     * Uses up one revive item only when the count is above 0; the slot is cleared when the count
     * drops to 0. Example: count 1 → 0 clears items[reviveIndex], while count 0 leaves the bag
     * untouched. It then refills hp and energy and returns to state 0.
     */
    public final void revive() {
        // the SMS revive comes here with no pill left: nothing to use up
        if (this.reviveItems > 0 && --this.reviveItems <= 0) {
            this.items[this.reviveIndex] = null;
        }
        System.out.println(" fuhuo  index  " + this.reviveIndex);
        // Saves the bag so the stored revive count matches the one held here.
        GameCanvas.saveItemState();
        this.stats[7] = this.maxHp;
        this.energy = this.maxEnergy;
        this.visible = true;
        this.dying = false;
        this.setState((byte) 0);
    }

    /**
     * Skips drawing while invisible, which is how the blinking in state 12 appears on screen.
     */
    public final void draw(Graphics g, int x, int y) {
        if (!this.visible) {
            return;
        }
        this.sprite.drawAt(g, x, y,
                GameCanvas.getImage(this.sprite.name, GameCanvas.effectCache));
    }

    /**
     * Per-frame step, skipped while locked. It rebuilds the probe points, adds energyRegen (capped
     * at maxEnergy) and then runs the current state's logic, which may call setState to move to
     * the next state.
     */
    public final void update() {
        if (this.locked) {
            return;
        }
        // Example with hitbox {50, 20} at (100, 200): hitPoints[0] is (50, 200), hitPoints[1] is
        // (150, 200) and hitPoints[4] is (50, 220).
        this.hitPoints[6][0] = this.posX - this.hitbox[0] / 2;
        this.hitPoints[6][1] = this.posY - this.hitbox[1];
        this.hitPoints[5][0] = this.posX + this.hitbox[0];
        this.hitPoints[5][1] = this.posY + this.hitbox[1];
        this.hitPoints[7][0] = this.posX - this.hitbox[0] / 2;
        this.hitPoints[7][1] = this.posY - this.hitbox[1];
        this.hitPoints[3][0] = this.posX + this.hitbox[0];
        this.hitPoints[3][1] = this.posY - this.hitbox[1];
        this.hitPoints[0][0] = this.posX - this.hitbox[0];
        this.hitPoints[0][1] = this.posY;
        this.hitPoints[4][0] = this.posX - this.hitbox[0];
        this.hitPoints[4][1] = this.posY + this.hitbox[1];
        this.hitPoints[1][0] = this.posX + this.hitbox[0];
        this.hitPoints[1][1] = this.posY;
        this.hitPoints[2][0] = this.posX - this.hitbox[0];
        this.hitPoints[2][1] = this.posY - this.hitbox[1];
        // Same layout as hitPoints but pushed further out horizontally: with the same example,
        // attackBoxes[1] is (200, 200) and attackBoxes[0] is (0, 200).
        this.attackBoxes[6][0] = this.posX - this.hitbox[0];
        this.attackBoxes[6][1] = this.posY + this.hitbox[1];
        this.attackBoxes[5][0] = this.posX + (this.hitbox[0] << 1);
        this.attackBoxes[5][1] = this.posY + this.hitbox[1];
        this.attackBoxes[7][0] = this.posX + this.hitbox[0];
        this.attackBoxes[7][1] = this.posY + this.hitbox[1];
        this.attackBoxes[3][0] = this.posX + (this.hitbox[0] << 1);
        this.attackBoxes[3][1] = this.posY - this.hitbox[1];
        this.attackBoxes[0][0] = this.posX - (this.hitbox[0] << 1);
        this.attackBoxes[0][1] = this.posY;
        this.attackBoxes[4][0] = this.posX - (this.hitbox[0] << 1);
        this.attackBoxes[4][1] = this.posY + this.hitbox[1];
        this.attackBoxes[1][0] = this.posX + (this.hitbox[0] << 1);
        this.attackBoxes[1][1] = this.posY;
        this.attackBoxes[2][0] = this.posX - (this.hitbox[0] << 1);
        this.attackBoxes[2][1] = this.posY - this.hitbox[1];
        this.energy += this.energyRegen;
        if (this.energy >= this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
        switch (this.state) {
            case 0 -> this.groundY = this.posY;
            case 1 -> this.groundY = this.posY;
            // States 2–5 are one-shot animations; each returns to idle when its sprite sequence
            // finishes.
            case 2, 3, 4, 5 -> {
                if (this.sprite.finished) {
                    this.setState((byte) 0);
                }
                this.groundY = this.posY;
            }
            // Dash state, entered only when setState could pay skillCost[4]. It moves 3 px per
            // frame toward the facing side and keeps the screen shaking from sprite frame 4 until
            // the sequence ends.
            case 6 -> {
                if (this.sprite.frameIndex >= 4) {
                    GameCanvas.shakeEnabled = true;
                }
                this.moveX(this.reversed ? -3 : 3);
                if (this.sprite.finished) {
                    this.setState((byte) 0);
                    GameCanvas.shakeEnabled = false;
                }
                this.groundY = this.posY;
            }
            // Special-move state; effects are keyed to sprite frames. Frame 1 starts the black
            // flash and restarts the effect sprite, frame 4 ends it, and frame 14 sets ultimate
            // and picks the effect sequence for the facing.
            case 7 -> {
                if (this.sprite.frameIndex == 1) {
                    GameCanvas.bishaEffect = true;
                    GameCanvas.flashBlack = true;
                    GameCanvas.flashWhite = false;
                    AnimSprite effect = GameCanvas.getSprite("xue_bisha", GameCanvas.effectCache);
                    effect.forceSequence(0);
                }
                if (this.sprite.frameIndex == 4) {
                    GameCanvas.bishaEffect = false;
                    GameCanvas.flashWhite = false;
                }
                if (this.sprite.frameIndex == 14) {
                    GameCanvas.flashWhite = false;
                    this.ultimate = true;
                    AnimSprite effect = GameCanvas.getSpriteByIndex(this.kind, GameCanvas.effectCache,
                            "dazhao_daoguang");
                    effect.setSequence(this.reversed ? 1 : 0);
                }
                if (this.sprite.finished) {
                    this.setState((byte) 0);
                }
            }
            // Hurt knockback. The timer is decremented before the move, so a start value of 5
            // pushes 4, 3, 2, 1 and then 0 px (10 px in all). When the timer runs out, the hero
            // goes to state 12 if dying, otherwise back to idle.
            case 8 -> {
                this.hurtTimer--;
                System.out.println("  hurt  qing qingh  " + this.dying + "  " + this.hurtTimer);
                if (this.hurtTimer <= 0) {
                    this.hurtTimer = 0;
                    System.out.println("  xiaoyu 0  " + this.hurtTimer);
                    if (this.dying) {
                        this.setState((byte) 12);
                        System.out.println("  qing  zhe to  die  ");
                    } else {
                        System.out.println("  qing not to die ");
                        this.setState((byte) 0);
                    }
                }
                // The push is opposite to the facing: a positive step when reversed, a negative
                // one otherwise.
                this.moveX(this.reversed ? this.hurtTimer : -this.hurtTimer);
                this.groundY = this.posY;
            }
            // Stun: a constant push of staggerTimer px per frame for stunTimer frames, then the
            // slowing slide of state 10.
            case 9 -> {
                this.moveX(this.reversed ? this.staggerTimer : -this.staggerTimer);
                this.stunTimer--;
                if (this.stunTimer <= 0) {
                    this.setState((byte) 10);
                }
            }
            // Slide that slows by 1 px per frame, then state 12 if hp ran out, otherwise the state
            // 11 recovery animation.
            case 10 -> {
                this.staggerTimer--;
                if (this.staggerTimer <= 0) {
                    this.staggerTimer = 0;
                    if (this.dying) {
                        System.out.println("  hurt  to  die    ");
                        this.setState((byte) 12);
                    } else {
                        System.out.println("  hurt  not  to  die    ");
                        this.setState((byte) 11);
                    }
                }
                this.moveX(this.reversed ? this.staggerTimer : -this.staggerTimer);
                this.groundY = this.posY;
            }
            case 11 -> {
                if (this.sprite.finished) {
                    this.setState((byte) 0);
                }
                this.groundY = this.posY;
            }
            case 12 -> {
                // blink while dying, then either revive or end the game
                this.updateBlink(4);
                this.visible = this.blinkOn;
                // deathTimer drops only on visible frames, so with interval 4 and the start value
                // 5 set by hit, the countdown spans five multiples of 4 of frameCounter.
                if (this.blinkOn) {
                    this.deathTimer--;
                    if (this.deathTimer <= 0) {
                        // With no revive item, the code either opens the payment prompt or refills
                        // hp and returns to camp. With a revive item, it raises showGameOver
                        // instead. Either way, all units are then locked, which stops further
                        // updates here.
                        if (this.reviveItems <= 0) {
                            if (GameCanvas.paymentEnabled) {
                                GameCanvas.showSmsPay = true;
                                GameCanvas.payChoice = 1;
                            } else {
                                // hp is refilled before saving so the stored stats do not hold 0
                                // hp.
                                this.stats[7] = this.maxHp;
                                GameCanvas.saveStats(false);
                                GameCanvas.returnToCamp();
                            }
                        } else {
                            GameCanvas.showGameOver = true;
                            GameCanvas.shakeEnabled = false;
                        }
                        GameCanvas.setAllUnitsLocked(true);
                    }
                }
            }
        }
    }

    /**
     * blinkOn is true on one frame in every interval frames of GameCanvas.frameCounter; for
     * example, with interval 4 it is true on frames 0, 4, 8 and so on.
     */
    public final void updateBlink(int interval) {
        if (GameCanvas.frameCounter % interval == 0) {
            this.blinkOn = true;
        } else {
            this.blinkOn = false;
        }
    }

    public final int getY() {
        return this.posY;
    }

    public final int getX() {
        return this.posX;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * State 6 is entered only if energy covers skillCost[4]; otherwise the request is ignored.
     * State 7 is free while a cinema plays; otherwise it costs one charge from stats[5] and saves
     * the stats, and is ignored with no charge left. Every other state is entered without a check.
     * Each request except state 6 clears shakeEnabled, even a refused state 7.
     */
    public final void setState(byte newState) {
        if (newState == 6) {
            if (this.energy >= this.skillCost[4]) {
                this.energy -= this.skillCost[4];
                if (this.energy <= 0) {
                    this.energy = 0;
                }
                this.state = newState;
                // The sequence index is the state number, plus sequencesPerFacing when reversed.
                this.sprite.setSequence(
                        newState + (this.reversed ? this.sequencesPerFacing : 0));
            }
        } else {
            if (newState == 7) {
                if (GameCanvas.cinemaPlaying) {
                    this.state = newState;
                    this.sprite.setSequence(
                            newState + (this.reversed ? this.sequencesPerFacing : 0));
                } else if (this.stats[5] > 0) {
                    this.stats[5]--;
                    if (this.stats[5] <= 0) {
                        this.stats[5] = 0;
                    }
                    GameCanvas.saveStats(false);
                    this.state = newState;
                    this.sprite.setSequence(
                            newState + (this.reversed ? this.sequencesPerFacing : 0));
                }
                GameCanvas.shakeEnabled = false;
                return;
            }
            GameCanvas.shakeEnabled = false;
            this.state = newState;
            this.sprite.setSequence(
                    newState + (this.reversed ? this.sequencesPerFacing : 0));
        }
    }

    public final boolean isDone() {
        return this.invincible;
    }

    /**
     * Returns the first null slot in the bag, or -1 when all maxBag slots are full; items must
     * already be allocated.
     */
    public final int findFreeItemSlot() {
        int slot = -1;
        for (int i = 0; i < maxBag; i++) {
            if (this.items[i] == null) {
                slot = i;
                break;
            }
        }
        return slot;
    }

    /**
     * Returns -2 when currency (stats[2]) is below the price, -1 when the bag is full and 1 on
     * success. Example: price 100 with 80 currency gives -2 and nothing changes. Kind 18 stacks:
     * while one is already held, only the count rises and no slot is needed.
     */
    public final byte buy(Item item) {
        if (this.stats[2] < item.price) {
            return -2;
        }
        byte style = item.kind;
        if (style == 18) {
            if (this.reviveItems == 0) {
                int slot = this.findFreeItemSlot();
                if (slot == -1) {
                    return -1;
                } else {
                    this.stats[2] -= item.price;
                    this.addItem(item);
                    return 1;
                }
            } else {
                this.stats[2] -= item.price;
                this.reviveItems++;
                GameCanvas.saveItemState();
                return 1;
            }
        } else {
            int slot = this.findFreeItemSlot();
            if (slot == -1) {
                return -1;
            } else {
                this.stats[2] -= item.price;
                this.addItem(item);
                return 1;
            }
        }
    }

    /**
     * Needs a free slot (findFreeItemSlot not -1), as buy and tryAddItem check first. It stores a
     * new Item built from the argument, and for kind 18 it also raises the count and points
     * reviveIndex at the new slot.
     */
    public final void addItem(Item item) {
        int slot = this.findFreeItemSlot();
        this.items[slot] = new Item(item);
        if (item.kind == 18) {
            this.reviveItems++;
            this.reviveIndex = slot;
        }
        GameCanvas.saveItemState();
    }

    /**
     * Returns -1 with the bag unchanged when it is full, and 1 after adding the item.
     */
    public final byte tryAddItem(Item item) {
        int slot = this.findFreeItemSlot();
        if (slot == -1) {
            return -1;
        } else {
            this.addItem(item);
            return 1;
        }
    }

    public final StringPairs getDialog() {
        return null;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final int getDialogIndex() {
        return 0;
    }

    public final void advanceDialog(int lines) {
    }

    public final AnimSprite getSprite() {
        return this.sprite;
    }

    /**
     * Nothing is gained during a cinema, and the meter is held at 0 once charges reach maxCharges.
     * A single call adds at most one charge and carries the overflow. Example: threshold 100,
     * meter 90, gain 30 → 120, so charges + 1 and the meter becomes 20, or 0 if charges are now at
     * the maximum.
     */
    public final void addRage(int amount) {
        if (GameCanvas.cinemaPlaying) {
            return;
        }
        if (this.stats[5] >= this.maxCharges) {
            this.stats[6] = 0;
            return;
        }
        this.stats[6] += amount;
        if (this.stats[6] >= this.rageThreshold) {
            this.stats[5]++;
            System.out.println("     have bisha  " + this.stats[5]);
            if (this.stats[5] >= this.maxCharges) {
                this.stats[6] = 0;
            } else {
                this.stats[6] = this.stats[6] - this.rageThreshold;
            }
        }
    }

    /**
     * Adds every equipped item's bonus on top of the current stats, so it must follow setStats and
     * run once; a second call would add the bonuses again.
     */
    public final void setEquipped(int[] equipped) {
        this.equipped = equipped;
        int count = this.equipped.length;
        for (int i = 0; i < count; i++) {
            Item item = this.items[this.equipped[i]];
            this.applyItemStats(item, true);
        }
    }

    /**
     * Incoming hit. For attacker kinds 6, 8 and 9, damage is {stun frames, stagger push, raw
     * damage} and leads to state 9. For kinds 12 and 13, damage is {hurt frames, raw damage} and
     * leads to state 8. Other kinds do nothing. Hits are ignored while already in states 7–12, at
     * 0 hp or while dying. Damage after defense is raw*(100-defense)/100 with a minimum of 1: raw
     * 40 at defense 25 gives 30, and raw 1 at defense 50 gives 1.
     */
    public final void hit(byte attackerKind, byte attackType, int[] damage, boolean attackerFacingLeft) {
        if (this.locked) {
            return;
        }
        switch (attackerKind) {
            case 6:
            case 8:
                if (this.state != 9 && this.state != 8 && this.state != 10 && this.state != 11 && this.state != 7
                        && this.state != 12 && this.stats[7] > 0 && !this.dying) {
                    // Facing is set before setState so the stun sequence is chosen for the new
                    // facing.
                    this.reversed = !attackerFacingLeft;
                    this.setState((byte) 9);
                    this.stunTimer = damage[0];
                    this.staggerTimer = damage[1];
                    int calculated = damage[2] * (100 - this.defense) / 100;
                    if (calculated <= 0) {
                        calculated = 1;
                    }
                    this.stats[7] -= calculated;
                    if (this.stats[7] <= 0) {
                        // hp is clamped at 0 and the state 12 blink countdown starts at 5 visible
                        // frames; the current stun chain finishes first and only then leads to
                        // state 12.
                        this.dying = true;
                        this.deathTimer = 5;
                        this.stats[7] = 0;
                    }
                    this.groundY = this.posY;
                    // Taking a hit resets the combo count and fills the special meter.
                    GameCanvas.comboCount = 0;
                    this.addRage(this.rageGain);
                    return;
                }
                return;
            case 9:
                if (this.state == 9 || this.state == 8 || this.state == 10 || this.state == 11 || this.state == 7
                        || this.state == 12 || this.stats[7] <= 0 || this.dying) {
                    return;
                } else {
                    this.reversed = !attackerFacingLeft;
                    this.setState((byte) 9);
                    this.stunTimer = damage[0];
                    this.staggerTimer = damage[1];
                    int calculated = damage[2] * (100 - this.defense) / 100;
                    if (calculated <= 0) {
                        calculated = 1;
                    }
                    this.stats[7] -= calculated;
                    if (this.stats[7] <= 0) {
                        this.dying = true;
                        this.deathTimer = 5;
                        this.stats[7] = 0;
                    }
                    this.groundY = this.posY;
                    GameCanvas.comboCount = 0;
                    this.addRage(this.rageGain);
                    return;
                }
            // Unlike the stun branches, this one leaves groundY alone; state 8 updates it every
            // frame.
            case 12:
            case 13:
                if (this.state == 9 || this.state == 8 || this.state == 10 || this.state == 11 || this.state == 7
                        || this.state == 12 || this.stats[7] <= 0 || this.dying) {
                    return;
                } else {
                    this.reversed = !attackerFacingLeft;
                    this.setState((byte) 8);
                    System.out.println(" set effect biaoqiang  " + this.state);
                    this.hurtTimer = damage[0];
                    int calculated = damage[1] * (100 - this.defense) / 100;
                    if (calculated <= 0) {
                        calculated = 1;
                    }
                    this.stats[7] -= calculated;
                    if (this.stats[7] <= 0) {
                        this.dying = true;
                        System.out.println(" set effect biaoqiang  " + this.dying);
                        this.deathTimer = 5;
                        this.stats[7] = 0;
                    }
                    GameCanvas.comboCount = 0;
                    this.addRage(this.rageGain);
                    return;
                }
            default:
        }
    }

    public final ShopData getShopData() {
        return null;
    }

    /**
     * Progress through the current level scaled to maxLength, since levelExp[i] is the total
     * experience that ends level i. Example: level 1, levelExp {100, 250}, exp 175, maxLength 60 →
     * (175-100)*60/150 = 30. At level 0, progress is measured from 0.
     */
    public final int calcExpRatio(int maxLength) {
        int ratio;
        if (this.stats[0] == 0) {
            ratio = this.stats[1] * maxLength / this.levelExp[0];
        } else {
            ratio = (this.stats[1] - this.levelExp[this.stats[0] - 1]) * maxLength
                    / (this.levelExp[this.stats[0]] - this.levelExp[this.stats[0] - 1]);
        }
        return ratio;
    }

    public final boolean isUltimate() {
        return this.ultimate;
    }

    public final void setUltimate(boolean ultimate) {
        this.ultimate = ultimate;
    }

    /**
     * Keeps posX within 0..mapData.limitX.
     */
    public final void clampX() {
        if (this.posX >= GameCanvas.mapData.limitX) {
            this.posX = GameCanvas.mapData.limitX;
        }
        if (this.posX <= 0) {
            this.posX = 0;
        }
    }

    /**
     * Keeps posY within 138..mapData.limitY; the lower bound is checked last, so it wins if limitY
     * is below 138.
     */
    public final void clampY() {
        if (this.posY >= GameCanvas.mapData.limitY) {
            this.posY = GameCanvas.mapData.limitY;
        }
        if (this.posY <= 138) {
            this.posY = 138;
        }
    }

    /**
     * The step is all or nothing: if the new spot is not clear of objects, the move is undone, and
     * then the position is clamped to the map.
     */
    public final void moveX(int delta) {
        this.posX += delta;
        if (!GameCanvas.isClearOfObjects()) {
            this.posX -= delta;
        }
        this.clampX();
    }

    public final void moveY(int delta) {
        this.posY += delta;
        if (!GameCanvas.isClearOfObjects()) {
            this.posY -= delta;
        }
        this.clampY();
    }

    public final void addEnergy(int amount) {
        this.energy += amount;
        if (this.energy >= this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
    }

    public final void heal(int amount) {
        this.stats[7] += amount;
        if (this.stats[7] >= this.maxHp) {
            this.stats[7] = this.maxHp;
        }
    }

    /**
     * Kinds 14–16 put item.value into defense and kind 17 puts it into attack; all four also
     * change charges, energy regen, max energy, max hp and rage gain. Other kinds change nothing.
     * add=false subtracts the same amounts, so a pair of calls cancels out.
     */
    public final void applyItemStats(Item item, boolean add) {
        byte style = item.kind;
        switch (style) {
            case 14:
            case 15:
            case 16:
                this.maxCharges = this.maxCharges + (add ? item.addBishaNum : -item.addBishaNum);
                this.energyRegen = this.energyRegen + (add ? item.addTiliSudu : -item.addTiliSudu);
                this.maxEnergy = this.maxEnergy + (add ? item.addTiliMax : -item.addTiliMax);
                this.defense = this.defense + (add ? item.value : -item.value);
                this.maxHp = this.maxHp + (add ? item.addHpMax : -item.addHpMax);
                this.rageGain = this.rageGain + (add ? item.addBishaSudu : -item.addBishaSudu);
                break;
            case 17:
                this.maxCharges = this.maxCharges + (add ? item.addBishaNum : -item.addBishaNum);
                this.energyRegen = this.energyRegen + (add ? item.addTiliSudu : -item.addTiliSudu);
                this.maxEnergy = this.maxEnergy + (add ? item.addTiliMax : -item.addTiliMax);
                this.attack = this.attack + (add ? item.value : -item.value);
                this.maxHp = this.maxHp + (add ? item.addHpMax : -item.addHpMax);
                this.rageGain = this.rageGain + (add ? item.addBishaSudu : -item.addBishaSudu);
        }
    }

    /**
     * Swaps the equipped item of the same kind as items[itemIndex]: it removes the old bonuses,
     * adds the new ones and saves. An item of that kind must already be equipped, because the slot
     * from findEquippedIndex is used without a check.
     */
    public final void replaceItem(int itemIndex) {
        byte style = this.items[itemIndex].kind;
        int slot = this.findEquippedIndex(style);
        Item oldItem = this.items[this.equipped[slot]];
        this.applyItemStats(oldItem, false);
        this.equipped[slot] = itemIndex;
        Item newItem = this.items[itemIndex];
        this.applyItemStats(newItem, true);
        GameCanvas.saveEquipped();
    }

    public final void setDialogIndex(int index) {
    }

    public final boolean isTalkable() {
        return false;
    }

    public final boolean isTalking() {
        return this.paused;
    }

    public final void setTalking(boolean inDialog) {
        this.paused = inDialog;
    }

    public final boolean isOnScreen(int x, int y) {
        return true;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
        if (this.sprite != null) {
            this.sprite.paused = locked;
        }
    }

    /**
     * Returns a position in equipped, not a bag index, or -1 when no equipped item has that kind.
     */
    public final int findEquippedIndex(byte style) {
        int index = -1;
        int count = this.equipped.length;
        for (int i = 0; i < count; i++) {
            if (style == this.items[this.equipped[i]].kind) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final boolean isEquipped(int itemIndex) {
        boolean found = false;
        int count = this.equipped.length;
        for (int i = 0; i < count; i++) {
            if (itemIndex == this.equipped[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * data holds one entry per bag slot (an item name or "null"), and its last element is the
     * revive count. A shorter list leaves the remaining slots empty; the list must not be longer
     * than maxBag + 1. reviveIndex ends at the last kind-18 slot found.
     */
    public final void loadItems(String[] data) {
        int count = data.length - 1;
        if (count != maxBag) {
            System.out.println("  len !=   bag size   *********");
        }
        this.items = new Item[maxBag];
        for (int i = 0; i < count; i++) {
            if (data[i].equals("null")) {
                this.items[i] = null;
            } else {
                Item item = GameCanvas.getItemByName(data[i]);
                this.items[i] = new Item(item);
                if (item.kind == 18) {
                    this.reviveIndex = i;
                }
            }
        }
        this.reviveItems = Integer.parseInt(data[count]);
    }

    /**
     * Starting bag: for each kind from itemKindNames[1] on, the item named with ".0" appended is
     * equipped in slot i and its bonus applied. The kind-0 item named with ".4" goes to slot
     * itemKindCount with a count of 2. Example: itemKindCount 5 fills slots 0–3, leaves slot 4
     * empty and puts the revive item in slot 5.
     */
    public final void initItems() {
        this.items = new Item[maxBag];
        this.equipped = new int[GameCanvas.itemKindCount - 1];
        for (int i = 0; i < GameCanvas.itemKindCount - 1; i++) {
            String itemData = GameCanvas.itemKindNames[i + 1] + ".0";
            Item item = GameCanvas.getItemByName(itemData);
            this.items[i] = new Item(item);
            this.equipped[i] = i;
            this.applyItemStats(item, true);
        }
        String reviveData = GameCanvas.itemKindNames[0] + ".4";
        Item reviveItem = GameCanvas.getItemByName(reviveData);
        reviveItem = new Item(reviveItem);
        this.items[GameCanvas.itemKindCount] = reviveItem;
        this.reviveItems = 2;
        this.reviveIndex = GameCanvas.itemKindCount;
    }

    /**
     * Adds the table differences instead of reassigning, so equipment bonuses stay. Example:
     * hpTable[2] = 300 and hpTable[3] = 360 raise maxHp by 60 at level 2. The level is incremented
     * last because the differences use the old level. Current hp and experience are not touched.
     */
    public final void levelUp() {
        this.maxHp += this.hpTable[this.stats[0] + 1] - this.hpTable[this.stats[0]];
        this.defense += this.defenseTable[this.stats[0] + 1] - this.defenseTable[this.stats[0]];
        this.attack += this.attackTable[this.stats[0] + 1] - this.attackTable[this.stats[0]];
        this.stats[0]++;
    }

    /**
     * Adds experience and, when it reaches levelExp for the current level below 99, raises the
     * level-up flag and locks all units; the level itself is not raised here. At level 99,
     * experience keeps accumulating and no flag is raised.
     */
    public final void gainExp(int amount) {
        this.stats[1] += amount;
        if (this.stats[1] >= this.levelExp[this.stats[0]]) {
            if (this.stats[0] >= 99) {
                return;
            }
            GameCanvas.showLevelUp = true;
            GameCanvas.shakeEnabled = false;
            GameCanvas.setAllUnitsLocked(true);
        }
    }

    public final int getGroundY() {
        return this.groundY;
    }

    public final int getHp() {
        return this.stats[7];
    }

    public final int getMaxHp() {
        return 0;
    }
}
