/*
 * Reads alternating lines as image-name/text pairs. An odd trailing line is dropped, so 5 lines
 * give 2 pairs.
 */
package unnamed;

/**
 * 成对的文本行: 图片名一行, 文字一行 (过场对话).
 */
public final class StringPairs {
    public String images[];
    public String texts[];
    public int count;

    public StringPairs(String file) {
        String[] lines = GameUtil.splitLines(file);
        count = lines == null ? 0 : lines.length / 2;
        images = new String[count];
        texts = new String[count];
        for (int i = 0; i < count; i++) {
            // Only image names are trimmed, and text keeps its spacing.
            images[i] = lines[i * 2].trim();
            texts[i] = lines[i * 2 + 1];
        }
    }
}
