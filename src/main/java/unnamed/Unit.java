/*
 * Contract for map units: drawing, updating, position, completion, dialog text and progress, and
 * sprite. It also covers hit handling with attacker kind, attack type, damage and facing, plus
 * shop data, HP, and the talking, lock and ultimate flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Unit {
    void draw(Graphics g, int x, int y);

    void update();

    int getY();

    int getX();

    boolean isDone();

    StringPairs getDialog();

    byte getKind();

    int getDialogIndex();

    void setDialogIndex(int index);

    void advanceDialog(int lines);

    AnimSprite getSprite();

    void setTalking(boolean inDialog);

    boolean isTalking();

    void hit(byte attackerKind, byte attackType, int[] damage, boolean attackerFacingLeft);

    ShopData getShopData();

    int getGroundY();

    int getHp();

    int getMaxHp();

    boolean isOnScreen(int x, int y);

    boolean isTalkable();

    void setLocked(boolean locked);

    boolean isUltimate();

    void setUltimate(boolean ultimate);
}
