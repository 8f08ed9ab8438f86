/*
 * Parses configuration text into a table of trimmed key/value strings, and serves them as strings,
 * ints or comma-split arrays. The constructor fills the table once, and every getter reads it
 * through getString. Missing or unparsable numbers come back as -911 instead of throwing.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 读取 key=value 形式的配置文件.
 * 以 # 开头的行为注释, 数组用逗号分隔.
 */
public final class ConfigReader {
    public Hashtable values;

    public ConfigReader(String file) {
        // The table is created before the null check, so a file that yields no lines still gives
        // an empty, usable table.
        values = new Hashtable();
        String[] lines = GameUtil.splitLines(file);
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            // eq <= 0 drops lines with no '=' and lines with an empty key. The '#' test is still
            // needed because "#x=1" has '=' at index 2.
            if (eq <= 0 || line.startsWith("#")) {
                continue;
            }
            // Only the first '=' splits the line, so "a=b=c" stores key "a" with value "b=c". A
            // repeated key keeps its last value.
            values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    /** 不存在的键返回 null */
    public final String getString(String key) {
        return (String) values.get(key);
    }

    /** 不存在或无法解析时返回 -911 */
    public final int getInt(String key) {
        return StringUtil.parseIntOrDefault(getString(key), -911);
    }

    public final int[] getIntArray(String key) {
        String[] parts = getStringArray(key);
        if (parts == null) {
            return null;
        }
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each entry falls back to -911 on its own, so "1,x,3" gives {1, -911, 3}.
            result[i] = StringUtil.parseIntOrDefault(parts[i], -911);
        }
        return result;
    }

    public final String[] getStringArray(String key) {
        return StringUtil.splitByChar(getString(key), ',');
    }
}
