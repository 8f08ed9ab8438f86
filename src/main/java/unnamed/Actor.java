package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 场景中的各种物体
 */
public final class Actor implements Actor2
{
    public String spriteKey;

    public String imagePath;

    public int halfHeight;

    public int level;

    public StringPairs scene;

    public byte type;

    public int x;

    public int y;

    public int prevY;

    public AnimSprite sprite;

    public FrameSet animation;

    public int[] values;
    public boolean done;
    public boolean visible;
    public boolean talking;

    public boolean popping;
    public int bobOffset;
    public int drawX;
    public int drawY;

    public int spriteWidth;
    public int spriteHeight;
    // 是否面左
    public boolean facingLeft;

    public boolean paused;

    /*
     * type = 10 : 金币
     * type = 11 : 经验
     */
    public Actor(String spriteKey, String fileName, int x, int y, byte type,
            StringPairs waypoints, int[] integers) {
        this.spriteKey = spriteKey;
        imagePath = fileName;
        if (this.spriteKey != null) {
            this.sprite = new AnimSprite(GameCanvas.getSpriteData(this.spriteKey, GameCanvas.mapImageCache),
                    fileName);
            halfHeight = this.sprite.getSequenceCount() / 2;
        }

        this.x = x;
        this.y = y;
        this.type = type;
        this.scene = waypoints;
        done = false;

        this.values = integers;
    }

    public Actor(Actor spawnSprite) {
        this.values = spawnSprite.values;
        this.type = spawnSprite.type;
        if (spawnSprite.sprite != null) {
            this.sprite = new AnimSprite(GameCanvas.getSpriteData(spawnSprite.spriteKey, GameCanvas.mapImageCache), spawnSprite.imagePath);
            halfHeight = this.sprite.getSequenceCount() / 2;
        } else {
            imagePath = spawnSprite.imagePath;
            //初始化长宽
            if (type == 10 || type == 11) {
                Image img = GameCanvas.getImage(imagePath, GameCanvas.mapImageCache);
                spriteWidth = img.getWidth();
                spriteHeight = img.getHeight();
            }

        }
        this.type = spawnSprite.type;
        done = false;
        this.values = new int[spawnSprite.values.length];
        System.arraycopy(spawnSprite.values, 0, this.values, 0, this.values.length);
    }

    public final void setValues(int[] integers) {
        for (int iLoop = 0; iLoop < integers.length; iLoop++) {
            values[iLoop] = integers[iLoop];
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setFirstValue(int amount) {
        values[0] = amount;
    }

    public final void draw(Graphics g, int x, int y) {
        boolean valid;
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
            valid = canMove(x, y);
            if (valid) {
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
            valid = canMove(x, y);
            if (valid) {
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
    public final boolean canMove(int x, int y) {
        boolean move = true;
        if (this.sprite != null) {
            this.sprite.setOrigin(x, y);
            move = false;
            try {
                move = this.sprite.overlapsRect(0, 0, GameCanvas.screenHeight, GameCanvas.screenWidth, 0, 3);
            } catch (Exception exceptionA) {
                System.out.println("   in screnen erro " + imagePath);
            }
        }
        return move;
    }

    /**
     * 是否在视野内(左右各放宽50)
     */
    private boolean checkInView(int x, int y) {
        boolean move = true;
        if (this.sprite != null) {
            this.sprite.setOrigin(x, y);
            move = false;
            move = this.sprite.overlapsRect(-50, 0, GameCanvas.screenHeight + 100, GameCanvas.screenWidth,
                    0, 3);
        }
        return move;
    }

    public final void update() {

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
                        this.level = 0;
                        this.visible = false;
                        GameCanvas.player.highlight = true;
                        GameCanvas.playerUnit = this;
                    }
                } else {
                    talking = false;
                    this.visible = false;
                }

                return;

            case 5:
                return;
//金币
            case 10:
            case 11:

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
                                values[GameCanvas.selectedStageIndex]}, facingLeft);
                    //标记为完成
                    done = true;
                }

                int movings;
                if (facingLeft) {
                    movings = -values[3];
                } else {
                    movings = values[3];
                }
                //按朝向移动
                this.x += movings;
                return;
        }
    }

    /*
     方法区
     */
    public final void setCombo(int chargeLevel) {
        this.level = chargeLevel;
    }

    public final void setPaused(boolean flag) {
        this.visible = flag;
    }

    public final boolean isPaused() {
        return this.visible;
    }

    public final int getY() {
        return this.y;
    }

    public final int getX() {
        return this.x;
    }

    public final void moveSprite(byte spriteIndex) {
        this.sprite.setSequence(spriteIndex + (facingLeft ? ((byte) halfHeight) : ((byte) 0)));
    }

    public final boolean isInvincible() {
        return this.done;
    }

    public final StringPairs getWeapon() {
        return this.scene;
    }

    public final byte getLevel()
    {
        return this.type;
    }

    public final int getDefense() {
        return this.level;
    }

    public final void setStun(int stunAmount) {
        this.level += stunAmount;
    }

    public final AnimSprite getSprite() {
        return this.sprite;
    }

    public final void hit(byte hitType, byte damageType, int[] dUelements, boolean left) {
    }

    public final FrameSet getBuff() {
        return this.animation;
    }

    public final int getGroundY() {
        return this.prevY;
    }

    public final int getHp() {
        return 0;
    }

    public final int getCharge() {
        return 0;
    }

    public final boolean isBlocking() {
        return this.talking;
    }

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
