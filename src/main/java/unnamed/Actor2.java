package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Actor2 {
    void draw(Graphics g, int x, int y);

    void update();

    int getY();

    int getX();

    boolean isInvincible();

    StringPairs getWeapon();

    byte getLevel();

    int getDefense();

    void setCombo(int combo);

    void setStun(int duration);

    AnimSprite getSprite();

    void setPaused(boolean paused);

    boolean isPaused();

    void hit(byte directionType, byte hitType, int[] damage, boolean facingRight);

    FrameSet getBuff();

    int getGroundY();

    int getHp();

    int getCharge();

    boolean canMove(int direction, int amount);

    boolean isBlocking();

    void setLocked(boolean locked);

    boolean isUltimate();

    void setUltimate(boolean ultimate);
}
