/*
 * Represents an item that can lie on the map and be picked up, carrying a price, level, display
 * keys and stat bonuses, plus restore amounts set by setRewards. When the item has no animation,
 * update tests the player's collision rectangle 1 against the spot where the static image was last
 * drawn; a kind-13 item then heals or refills the player directly, while any other kind goes to
 * tryAddItem. draw then floats a pickup message upward for 20 calls before marking the item done,
 * after which neither method does anything. The remaining Unit methods are empty or return fixed
 * values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item implements Unit {
    public int value;
    /**
     * When null, the static image under imageKey is drawn instead, and only then can update pick
     * the item up.
     */
    public AnimSprite anim;
    public int price;
    public int nameColor;
    public int level;
    public int addHpMax;
    public int addBishaNum;
    public String nameKey;
    public String descriptionKey;
    public int quality;
    public byte kind;
    public String label;
    public String iconName;
    public int addBishaSudu;
    public int addTiliSudu;
    public int addTiliMax;
    /**
     * Size of the static image, used as the pickup box; only the copying constructor sets it, from
     * the loaded image.
     */
    public int imageW;
    public int imageH;
    /**
     * showingText runs the floating message, drawX and drawY hold setPosition's point, done ends
     * all drawing and pickup.
     */
    public boolean showingText;
    public int drawX;
    public int drawY;
    public boolean done;
    public int progress;
    public String imageName;
    public String imageKey;
    /**
     * While set, update skips the pickup check.
     */
    public boolean locked;
    public boolean visible;
    /**
     * Which restore was applied: 0 heal, 1 energy, 2 rage, or -1 when none; draw builds its
     * message key from it.
     */
    public byte restoreKind;
    public int restoreAmount;
    public int rewardA;
    public int rewardC;
    public int rewardB;
    public boolean bagFull;
    /**
     * Where the static image was last drawn; update tests the player against a box placed at this
     * point.
     */
    public int lastDrawX;
    public int lastDrawY;
    public int textTimer;

    public Item(int value, String imageName, String imageKey, int price, int level, int addBishaNum, int addTiliSudu, int addTiliMax, int addHpMax, int nameColor, String nameKey, String descriptionKey, int quality, byte kind, String label, String iconName, int addBishaSudu) {
        this.value = value;
        this.imageName = imageName;
        this.imageKey = imageKey;
        if(imageName != null) {
            anim = new AnimSprite(GameCanvas.getSpriteData(imageName, GameCanvas.propCache), imageKey);
        }

        this.price = price;
        this.nameColor = nameColor;
        this.level = level;
        this.addBishaNum = addBishaNum;
        this.addTiliMax = addTiliMax;
        this.addTiliSudu = addTiliSudu;
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.quality = quality;
        this.kind = kind;
        this.addHpMax = addHpMax;
        this.label = label;
        this.iconName = iconName;
        this.addBishaSudu = addBishaSudu;
        visible = true;
    }

    /**
     * Copies the settings but builds a fresh AnimSprite, so copies never share animation state;
     * pickup state such as done, locked and showingText starts cleared.
     */
    public Item(Item source) {
        value = source.value;
        if(source.anim != null) {
            imageName = source.imageName;
            imageKey = source.imageKey;
            anim = new AnimSprite(GameCanvas.getSpriteData(source.imageName, GameCanvas.propCache), source.imageKey);
        } else {
            imageKey = source.imageKey;
            Image image = GameCanvas.getImage(imageKey, GameCanvas.propCache);
            imageW = image.getWidth();
            imageH = image.getHeight();
        }

        price = source.price;
        nameColor = source.nameColor;
        level = source.level;
        addHpMax = source.addHpMax;
        addBishaNum = source.addBishaNum;
        addTiliMax = source.addTiliMax;
        addTiliSudu = source.addTiliSudu;
        nameKey = source.nameKey;
        descriptionKey = source.descriptionKey;
        quality = source.quality;
        kind = source.kind;
        label = source.label;
        iconName = source.iconName;
        addBishaSudu = source.addBishaSudu;
        rewardA = source.rewardA;
        rewardC = source.rewardC;
        rewardB = source.rewardB;
        visible = source.visible;
    }

    /**
     * kind is overwritten by style, so passing 13 makes update apply the three amounts instead of
     * adding the item to the bag.
     */
    public final void setRewards(int hpRestore, int rageRestore, int energyRestore, byte style) {
        this.rewardA = hpRestore;
        this.rewardC = rageRestore;
        this.rewardB = energyRestore;
        this.kind = style;
    }

    public final void hit(byte attackerKind, byte attackType, int[] damage, boolean attackerFacingLeft) {
    }

    public final void advanceDialog(int lines) {
    }

    public final StringPairs getDialog() {
        return null;
    }

    public final int getDialogIndex() {
        return 0;
    }

    public final void setPosition(int x, int y) {
        drawX = x;
        drawY = y;
    }

    public final void draw(Graphics graphics, int x, int y) {
        if(!done) {
            try {
                if(showingText) {
                    String text = null;
                    // The message follows the outcome: a restore message keyed by restoreKind plus
                    // the amount, a bag-full message, or a gained-item message with the item's
                    // name.
                    if(kind == 13) {
                        text = GameCanvas.getString("huifu_" + restoreKind, GameCanvas.propCache) + restoreAmount;
                    } else if(bagFull) {
                        text = GameCanvas.getString("beibaoman", GameCanvas.propCache);
                    } else {
                        text = GameCanvas.getString("huode", GameCanvas.propCache) + GameCanvas.getString(nameKey, GameCanvas.propCache);
                    }

                    // The text rises one pixel per call from 50 above y.
                    GameCanvas.smallText.drawText(graphics, text, x, y - 50 - textTimer, 3, -1);
                    ++textTimer;
                    // After 20 calls a bag-full message is cleared so a later overlap can retry,
                    // since update waits for showingText to be false; a successful pickup ends the
                    // item.
                    if(textTimer >= 20) {
                        if(bagFull) {
                            showingText = false;
                            textTimer = 0;
                        } else {
                            done = true;
                        }
                    }
                }

                if(visible) {
                    if(anim != null) {
                        // Animated items draw from the sheet named by anim.name, which also
                        // advances their animation.
                        anim.drawAt(graphics, x, y, GameCanvas.getImage(anim.name, GameCanvas.propCache));
                    } else {
                        // Anchor 33 is MIDP BOTTOM | HCENTER, so x, y is the image's bottom
                        // centre.
                        graphics.drawImage(GameCanvas.getImage(imageKey, GameCanvas.propCache), x, y, 33);
                        lastDrawX = x;
                        lastDrawY = y;
                    }
                }
            } catch (Exception exception) {
                System.out.println(" ui_img " + iconName);
            }

        }
    }

    public final boolean isDone() {
        return done;
    }

    public final int getX() {
        return drawX;
    }

    public final int getY() {
        return drawY;
    }

    public final byte getKind() {
        return kind;
    }

    public final void update() {
        if(!done && !locked) {
            // Only static-image items are checked for pickup.
            if(anim == null) {
                // Fires once per overlap, because showingText stays true until draw finishes the
                // message.
                if(GameCanvas.player.sprite.overlapsRect(lastDrawX, lastDrawY, imageW, imageH, 1, 3) && !showingText) {
                    showingText = true;
                    restoreKind = -1;
                    restoreAmount = -1;
                    // style 13 restores stats directly instead of going into the bag
                    if(kind == 13) {
                        // Each positive amount is applied in the order heal, energy, rage, and
                        // restoreKind and restoreAmount end on the last one applied; rewardA 50
                        // with rewardC 20 applies both but shows rage 20.
                        if(rewardA > 0) {
                            GameCanvas.player.heal(rewardA);
                            restoreAmount = rewardA;
                            restoreKind = 0;
                        }

                        if(rewardB > 0) {
                            restoreAmount = rewardB;
                            GameCanvas.player.addEnergy(rewardB);
                            restoreKind = 1;
                        }

                        if(rewardC > 0) {
                            restoreAmount = rewardC;
                            GameCanvas.player.addRage(rewardC);
                            restoreKind = 2;
                        }

                        visible = false;
                        return;
                    }

                    byte result;
                    // -1 from tryAddItem means no room: the item stays visible on the ground and
                    // the bag-full message runs.
                    if((result = GameCanvas.player.tryAddItem(this)) == -1) {
                        bagFull = true;
                        visible = true;
                        return;
                    }

                    bagFull = false;
                    visible = false;
                }

            }
        }
    }

    public final AnimSprite getSprite() {
        return anim;
    }

    public final ShopData getShopData() {
        return null;
    }

    /**
     * Reports progress as the ground y; nothing in this class sets it.
     */
    public final int getGroundY() {
        return progress;
    }

    public final int getHp() {
        return 0;
    }

    public final int getMaxHp() {
        return 0;
    }

    public final boolean isOnScreen(int x, int y) {
        return true;
    }

    public final boolean isTalkable() {
        return false;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isUltimate() {
        return false;
    }

    public final void setDialogIndex(int index) {
    }

    public final void setUltimate(boolean value) {
    }

    public final void setTalking(boolean inDialog) {
    }

    public final boolean isTalking() {
        return false;
    }
}
