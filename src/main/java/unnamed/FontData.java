/*
 * Holds two bitmap fonts, Chinese and Latin, each made of a character index string and a glyph
 * byte array stored in the same order. TextRenderer finds a character's position in an index and
 * reads its bitmap at that position.
 */
package unnamed;

/**
 * 点阵字库: 汉字与拉丁字母两套字模.
 * .s 文件列出字库中的字符, .dat 文件按同样顺序存放每个字的点阵
 * (每行 (宽+7)/8 字节, 高位在左, 1 为笔画).
 */
public final class FontData {
    public int hanziSize;
    public int latinWidth;
    public int glyphHeight;
    public String hanziChars;
    public String latinChars;
    public byte hanziGlyphs[];
    public byte latinGlyphs[];

    public FontData(int hanziSize, int latinWidth, String hanziData, String latinData, String hanziIndex, String latinIndex) {
        this.hanziSize = hanziSize;
        this.latinWidth = latinWidth;
        // Both sets share this height, so Latin glyphs are hanziSize rows tall as well.
        this.glyphHeight = hanziSize;
        hanziGlyphs = ResourceLoader.loadResource(hanziData);
        latinGlyphs = ResourceLoader.loadResource(latinData);
        hanziChars = readChars(hanziIndex);
        latinChars = readChars(latinIndex);
    }

    private static String readChars(String file) {
        try {
            // Decoding as UTF-8 turns each character into one char, so its indexOf position
            // matches its glyph's order in the data file.
            return new String(ResourceLoader.loadResource(file), "UTF-8");
        } catch (Exception e) {
            System.out.println("!\tERROR\tcan't load font index " + file);
            // An unreadable index yields no characters, so later lookups miss instead of failing
            // on null.
            return "";
        }
    }
}
