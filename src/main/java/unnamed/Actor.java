/*
 * Represents a scene object whose behaviour depends on its type byte. Types 3 and 4 show a talk
 * icon while the player is within 30 units. Types 10 and 11 are pickups that add gold or
 * experience and then show a rising number. Types 12 and 13 move sideways on each update and hit
 * the player on contact. Each frame the caller runs update for behaviour and draw with screen
 * coordinates; for sprite-less pickups, draw records drawX/drawY, which update then uses as the
 * pickup box, so a pickup can only be collected after it has been drawn. The copy constructor
 * builds a separate instance from a template actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 场景中的各种物体
 */
public final class Actor implements Unit
{
    public String spriteKey;

    public String imagePath;

    /**
     * Half of the sprite's sequences; setSequence adds it when facing left, so right-facing
     * sequences come first. For example, 8 sequences give 4, and sequence 2 facing left becomes 6.
     */
    public int sequencesPerFacing;

    /**
     * Reset to 0 each time the player walks into talking range; advanceDialog moves it forward.
     */
    public int dialogIndex;

    public StringPairs dialog;

    public byte type;

    public int x;

    public int y;

    /**
     * The y value at the start of the latest update that ran; getGroundY returns it.
     */
    public int prevY;

    public AnimSprite sprite;

    public ShopData shop;

    /**
     * values[0] is the pickup amount. For types 12 and 13, values[3] is the step per update and
     * values[difficultyIndex] is the damage passed to player.hit.
     */
    public int[] values;
    /**
     * Once true, update returns at once. Pickups set it when the rising number ends, and moving
     * types set it after hitting the player; draw sets it back to false for types 12 and 13 when
     * they are out of view.
     */
    public boolean done;
    /**
     * Dialog flag set through setTalking and read by isTalking; update clears it whenever the
     * player enters or leaves range.
     */
    public boolean inDialog;
    /**
     * True while the player is in range; draw shows the talk icon and isTalkable returns it.
     */
    public boolean talking;

    /**
     * Set when a pickup is collected. It switches draw to the rising number and stops update from
     * adding the amount again.
     */
    public boolean popping;
    /**
     * Grows by 2 on each draw while popping; when it reaches 20, after 10 draws, the pickup is
     * done.
     */
    public int bobOffset;
    /**
     * Screen position of the last draw of a sprite-less object, used as the top-left of the pickup
     * overlap box.
     */
    public int drawX;
    public int drawY;

    /**
     * Filled only by the copy constructor for sprite-less types 10 and 11; it sizes their pickup
     * box.
     */
    public int spriteWidth;
    public int spriteHeight;
    // 是否面左
    public boolean facingLeft;

    /**
     * Set by setLocked; while true, update does nothing.
     */
    public boolean paused;

    /*
     * type = 10 : 金币
     * type = 11 : 经验
     */
    public Actor(String spriteKey, String imageName, int x, int y, byte type,
            StringPairs dialog, int[] values) {
        this.spriteKey = spriteKey;
        imagePath = imageName;
        // Without a sprite key, the object is drawn as the single image imagePath.
        if (this.spriteKey != null) {
            this.sprite = new AnimSprite(GameCanvas.getSpriteData(this.spriteKey, GameCanvas.mapImageCache),
                    imageName);
            sequencesPerFacing = this.sprite.getSequenceCount() / 2;
        }

        this.x = x;
        this.y = y;
        this.type = type;
        this.dialog = dialog;
        done = false;

        this.values = values;
    }

    /**
     * A new AnimSprite is made so animation state is not shared with the template, and values is
     * copied into a new array at the end, so setFirstValue on the copy leaves the template
     * unchanged.
     */
    public Actor(Actor source) {
        this.values = source.values;
        this.type = source.type;
        if (source.sprite != null) {
            this.sprite = new AnimSprite(GameCanvas.getSpriteData(source.spriteKey, GameCanvas.mapImageCache), source.imagePath);
            sequencesPerFacing = this.sprite.getSequenceCount() / 2;
        } else {
            imagePath = source.imagePath;
            //初始化长宽
            if (type == 10 || type == 11) {
                Image img = GameCanvas.getImage(imagePath, GameCanvas.mapImageCache);
                spriteWidth = img.getWidth();
                spriteHeight = img.getHeight();
            }

        }
        this.type = source.type;
        done = false;
        this.values = new int[source.values.length];
        System.arraycopy(source.values, 0, this.values, 0, this.values.length);
    }

    /**
     * Writes into the existing array in place; newValues must not be longer than values.
     */
    public final void setValues(int[] newValues) {
        for (int i = 0; i < newValues.length; i++) {
            values[i] = newValues[i];
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setFirstValue(int amount) {
        values[0] = amount;
    }

    /**
     * The x and y parameters are screen coordinates from the caller, separate from the x and y
     * fields.
     */
    public final void draw(Graphics g, int x, int y) {
        boolean onScreen;
        // Moving types use checkInView, which allows a 50 unit margin on each side; other types
        // use isOnScreen.
        if (type == 13 || type == 12) {
            if (!checkInView(x, y)) {
                done = false;
                return;//不在视野内则不绘制
            }
            if (this.sprite != null) {
                this.sprite.drawAt(g, x, y,
                        GameCanvas.getImage(this.sprite.name, GameCanvas.mapImageCache));
            } else {
                g.drawImage(GameCanvas.getImage(imagePath, GameCanvas.mapImageCache),
                        x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (talking) {
                g.drawImage(GameCanvas.getImage("talking_icon.png", GameCanvas.mapImageCache),
                        x, y - 70, Graphics.HCENTER | Graphics.VCENTER);
            }

        } else if (type == 10 || type == 11) {//金币拾取
            //在视野内时绘制; 拾取后显示上浮的数值, 结束后标记完成
            onScreen = isOnScreen(x, y);
            if (onScreen) {
                // While popping, only the label and amount are drawn, at y - 60 - bobOffset. For
                // example, a type 10 pickup worth 5 shows the "show_jinbi" string followed by 5.
                if (popping) {
                    bobOffset += 2;//数值上浮
                    if (bobOffset >= 20) {
                        done = true;//上浮结束后标记完成
                        popping = false;
                    }
                    String showStr = null;
                    if (type == 10) {
                        showStr = GameCanvas.getString("show_jinbi", GameCanvas.propCache);//金币
                    }
                    if (type == 11) {
                        showStr = GameCanvas.getString("show_jingyan", GameCanvas.propCache);//经验
                    }
                    GameCanvas.smallText.drawText(g, (showStr + values[0]),
                            x, y - 60 - bobOffset, Graphics.HCENTER | Graphics.VCENTER, -1);
                    return;
                }

                if (this.sprite != null) {
                    this.sprite.drawAt(g, x, y, GameCanvas.getImage(this.sprite.name, GameCanvas.mapImageCache));
                } else {
                    //保存绘制位置，供拾取碰撞检测使用
                    drawX = x;
                    drawY = y;
                    g.drawImage(GameCanvas.getImage(imagePath, GameCanvas.mapImageCache),
                            x, y, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (talking) {
                    g.drawImage(GameCanvas.getImage("talking_icon.png", GameCanvas.mapImageCache),
                            x, y - 70, Graphics.HCENTER | Graphics.VCENTER);
                }

            }
        } else {
            onScreen = isOnScreen(x, y);
            if (onScreen) {
                if (this.sprite != null) {
                    this.sprite.drawAt(g, x, y, GameCanvas.getImage(this.sprite.name, GameCanvas.mapImageCache));
                } else {
                    //保存绘制位置，供拾取碰撞检测使用
                    drawX = x;
                    drawY = y;
                    g.drawImage(GameCanvas.getImage(imagePath, GameCanvas.mapImageCache),
                            x, y, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (talking) {
                    g.drawImage(GameCanvas.getImage("talking_icon.png", GameCanvas.mapImageCache),
                            x, y - 70, Graphics.HCENTER | Graphics.VCENTER);
                }

            }
        }

    }

    /**
     * 根据是否含有sprite判断是否在屏幕内, 出错时视为不在屏幕内
     */
    public final boolean isOnScreen(int x, int y) {
        boolean onScreen = true;
        if (this.sprite != null) {
            this.sprite.setOrigin(x, y);
            onScreen = false;
            try {
                onScreen = this.sprite.overlapsRect(0, 0, GameCanvas.screenHeight, GameCanvas.screenWidth, 0, 3);
            } catch (Exception e) {
                System.out.println("   in screnen erro " + imagePath);
            }
        }
        return onScreen;
    }

    /**
     * 是否在视野内(左右各放宽50)
     */
    private boolean checkInView(int x, int y) {
        boolean inView = true;
        if (this.sprite != null) {
            this.sprite.setOrigin(x, y);
            inView = false;
            inView = this.sprite.overlapsRect(-50, 0, GameCanvas.screenHeight + 100, GameCanvas.screenWidth,
                    0, 3);
        }
        return inView;
    }

    public final void update() {

        // Finished or locked actors skip all work, including the prevY update.
        if (done || paused) {
            return;
        }

        this.prevY = this.y;

        //根据不同的类型提供不同的智能
        switch (this.type) {
            case 3:
            case 4:
                // 角色靠近时显示对话图标
                if (GameUtil.circleContains(GameCanvas.player.posX, GameCanvas.player.posY, x, y, 30)) {
                    if (!talking) {
                        talking = true;
                        this.dialogIndex = 0;
                        this.inDialog = false;
                        GameCanvas.player.nearNpc = true;
                        GameCanvas.playerUnit = this;
                    }
                } else {
                    talking = false;
                    this.inDialog = false;
                }

                return;

            case 5:
                return;
//金币
            case 10:
            case 11:

                // Only sprite-less pickups are tested, against the box from the last draw. The
                // popping guard adds the amount once: gold goes to player.stats[2], and experience
                // goes through gainExp.
                if (this.sprite == null && GameCanvas.player.sprite.overlapsRect(this.drawX, this.drawY, this.spriteWidth, this.spriteHeight, 1, 3)) {
                    //拾到经验和金币
                    if (!popping) {//防止重复
                        if (type == 10) {
                            GameCanvas.player.stats[2] += this.values[0];
                        }
                        if (type == 11) {
                            GameCanvas.player.gainExp(this.values[0]);
                        }
                        popping = true;
                    }

                }
                return;

            case 12:
            case 13:

                //碰到角色
                if (this.sprite.overlapsSprite(GameCanvas.player.sprite, 2, 0)) {
                    GameCanvas.player.hit(type, (byte) 0, new int[]{16,
                                values[GameCanvas.difficultyIndex]}, facingLeft);
                    //标记为完成
                    done = true;
                }

                // The actor moves by values[3] each update, negative when facing left; it still
                // moves on the update where it hits.
                int step;
                if (facingLeft) {
                    step = -values[3];
                } else {
                    step = values[3];
                }
                //按朝向移动
                this.x += step;
                return;
        }
    }

    /*
     方法区
     */
    public final void setDialogIndex(int index) {
        this.dialogIndex = index;
    }

    public final void setTalking(boolean inDialog) {
        this.inDialog = inDialog;
    }

    public final boolean isTalking() {
        return this.inDialog;
    }

    public final int getY() {
        return this.y;
    }

    public final int getX() {
        return this.x;
    }

    /**
     * The sequence argument is a right-facing index; facing left shifts it into the second half of
     * the sprite's sequences.
     */
    public final void setSequence(byte sequence) {
        this.sprite.setSequence(sequence + (facingLeft ? ((byte) sequencesPerFacing) : ((byte) 0)));
    }

    public final boolean isDone() {
        return this.done;
    }

    public final StringPairs getDialog() {
        return this.dialog;
    }

    public final byte getKind()
    {
        return this.type;
    }

    public final int getDialogIndex() {
        return this.dialogIndex;
    }

    public final void advanceDialog(int lines) {
        this.dialogIndex += lines;
    }

    public final AnimSprite getSprite() {
        return this.sprite;
    }

    /**
     * Actors ignore hits; this exists only to satisfy Unit, as do the zero HP getters and the
     * ultimate methods below.
     */
    public final void hit(byte attackerKind, byte attackType, int[] damage, boolean attackerFacingLeft) {
    }

    public final ShopData getShopData() {
        return this.shop;
    }

    public final int getGroundY() {
        return this.prevY;
    }

    public final int getHp() {
        return 0;
    }

    public final int getMaxHp() {
        return 0;
    }

    public final boolean isTalkable() {
        return this.talking;
    }

    /**
     * Also pauses the sprite's own animation.
     */
    public final void setLocked(boolean flag) {
        this.paused = flag;
        if (this.sprite != null) {
            this.sprite.paused = flag;
        }

    }

    public final boolean isUltimate() {
        return false;
    }

    public final void setUltimate(boolean flag) {
    }
}
