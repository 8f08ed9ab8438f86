/*
 * Measures and draws text with either the bitmap FontData or a system Font, chosen by the
 * constructor. drawText applies the anchor using the width and height methods, then draws either
 * one system string or one colored glyph image per character.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文字绘制: 使用点阵字库 (FontData) 或手机系统字体 (Font).
 */
public final class TextRenderer {
    public FontData fontData;
    public Font font;

    public TextRenderer(FontData fontData) {
        this.fontData = fontData;
    }

    public TextRenderer(Font font) {
        this.font = font;
    }

    public final int getLineHeight() {
        return fontData != null ? fontData.glyphHeight : font.getHeight();
    }

    public final int getCharWidth(char c) {
        if (fontData == null) {
            return font.charWidth(c);
        }
        // A character missing from both indexes still counts at latinWidth.
        if (fontData.hanziChars.indexOf(c) >= 0) {
            return fontData.hanziSize;
        }
        return fontData.latinWidth;
    }

    public final int getTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += getCharWidth(text.charAt(i));
        }
        return width;
    }

    /** 生成一个字的带颜色的透明图片, 字库中没有的字返回 null */
    public final Image getGlyphImage(char c, int argb) {
        // The Latin set is searched first, so a character listed in both draws its Latin glyph.
        int width = fontData.latinWidth;
        String chars = fontData.latinChars;
        byte[] glyphs = fontData.latinGlyphs;
        int index = chars.indexOf(c);
        if (index < 0) {
            width = fontData.hanziSize;
            chars = fontData.hanziChars;
            glyphs = fontData.hanziGlyphs;
            index = chars.indexOf(c);
        }
        if (index < 0 || glyphs == null) {
            return null;
        }
        int height = fontData.glyphHeight;
        int rowBytes = (width + 7) / 8;
        // With width 12, rowBytes is 2, so glyph index 3 of height 12 starts at byte 3*2*12 = 72.
        int offset = index * rowBytes * height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For x = 9, the code reads the row's second byte with mask 0x40. Unset pixels
                // stay 0, which is fully transparent.
                if ((glyphs[offset + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0) {
                    pixels[y * width + x] = argb;
                }
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /** anchor 同 Graphics 的锚点 (0 视为左上) */
    public final void drawText(Graphics g, String text, int x, int y, int anchor, int argb) {
        if (text == null) {
            return;
        }
        // A 50-pixel-wide string under HCENTER starts 25 pixels left of x. BASELINE moves y up by
        // a full line, the same as BOTTOM.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= getTextWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= getTextWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getLineHeight() / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= getLineHeight();
        }
        if (fontData == null) {
            // A system font ignores the alpha byte.
            g.setColor(argb & 0xFFFFFF);
            g.setFont(font);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Image glyph = GameCanvas.getCharImage(c, argb, this);
            if (glyph != null) {
                g.drawImage(glyph, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // The advance also applies when no glyph exists, so an unknown character leaves a gap.
            x += getCharWidth(c);
        }
    }
}
