/*
 * Static helpers with no shared state: a random int, drawing a number from a strip of digit
 * images, splitting strings and resource text into lines, wrapping text to a pixel width with a
 * TextRenderer, and point, circle and rectangle tests. splitLines loads bytes through
 * ResourceLoader and passes them to splitString, and wrapStrings runs wrapText on each entry and
 * flattens the results in order.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

    /**
     * 生成一个随机整数。
     * @param bound
     *            上限。这个方法会根据这个上限计算出生成的随机数。
     * @return 生成的随机整数。范围是0 <= 随机整数 < 上限 bound
     */
    final public static int randomInt(int bound) {
        // A new Random is created on each call. The raw value is made non-negative and reduced
        // modulo bound, so bound must be positive: for bound 6, -13 becomes 13 and gives 1.
        Random random = new Random();//生成随机数种子
        int temp = random.nextInt();
        int raw = temp;
        temp = (temp < 0) ? (-temp) : (temp);
        System.out.println(raw + "XXXX " + bound + "XXX" + (temp % bound));
        return temp % bound;
    }
     //--------------------------数字贴图 ----------------------

    /**
     * 绘制图像数字串
     * @param num
     *          数字
     * @param g
     *          图形上下文
     * @param x，y
     *          绘制的起始位置
     * @param img
     *          图片数字的图片
     * @param chw
     *          数字的宽度
     * @param chh
     *          数字的高度
     
     */
    final public static void drawNumber(int num, Graphics g, int x, int y, Image img, int chw, int chh) {

        String s = "" + num;
        int len = s.length();
        char temp[] = s.toCharArray();
        for (int i = 0; i < len; i++) {
            // The image is a horizontal strip of ten digit frames, 0 to 9, each chw wide. Each
            // cell is clipped and the strip is shifted left by chw*digit. For 42 with chw 10, '4'
            // draws the strip at x-40, and '2' draws it at x+10-20.
            int dj = (temp[i] - '0');//确定是数字里的图片帧（仅有10帧）
            g.setClip(x + (chw + 0) * i, y, chw, chh);
            // Anchor 20 is TOP|LEFT.
            g.drawImage(img, x + (chw + 0) * i - chw * dj, y, 20);
            // The clip is reset after each digit so later drawing is not cut.
            g.setClip(0, 0, GameCanvas.screenHeight, GameCanvas.screenWidth);
        }
    }

    //------------------------文本解析-----------------------------
    public final static String[] splitString(String s, String delim) {
        // Null input gives null, and a string without the delimiter comes back whole as one
        // element. Empty pieces are dropped, so "a,,b," split on "," gives ["a","b"]; if every
        // piece is empty, the result is null rather than an empty array.
        if (s == null) {
            return null;
        }
        int dllen = delim.length();
        int stpos = 0;
        Vector v = new Vector();
        int edpos = s.indexOf(delim);
        if (edpos < 0) {
            String[] result = {s};
            return result;
        }
        while (edpos >= 0) {
            String s1;
            s1 = s.substring(stpos, edpos);
            if (s1 != null && s1.length() > 0) {
                v.addElement(s1);
            }
            stpos = edpos + dllen;
            edpos = s.indexOf(delim, stpos);
        }
        // Keeps any text after the last delimiter.
        if (stpos <= s.length() - 1) {
            String s1;
            s1 = s.substring(stpos);
            if (s1 != null && s1.length() > 0) {
                v.addElement(s1);
            }
        }
        String[] sp = null;
        if (v.size() > 0) {
            sp = new String[v.size()];
            v.copyInto(sp);
        }
        return sp;
    }
    /**
     * divide lines for some text file, the end of each line is \n
     * @param filename
     * @return
     */
    final public static String[] splitLines(String filename) {
        String ss[] = null;
        try {
            // Bytes are decoded as UTF-8. If any CRLF appears, it is the separator; otherwise LF
            // is. Any exception, such as a missing resource, returns null.
            String s1 = new String(ResourceLoader.loadResource(filename), "UTF-8");
            if (s1.indexOf("\r\n") != -1) {
                ss = splitString(s1, "\r\n");
            } else {
                ss = splitString(s1, "\n");
            }
        } catch (Exception e) {
            System.out.println("meiyou        " + filename);
        }
        return ss;
    }
    
    
    //------------------------碰撞判定---------------------------
    /**
     * point_in_rect
     * 点(x, y)是否在矩形(px, py, pw, ph)内
     */
    public static final boolean pointInRect(int x, int y, int px, int py, int pw, int ph) {
        // Edges are inclusive, so the test covers pw+1 columns.
        if (x <= px + pw && x >= px && y <= py + ph && y >= py) {

            return true;
        }
        return false;
    }

//---------------------文本换行解析---------------------


    /**
     * 文本折行
     * @param  strings
     *         要折行的文字数组
     * @param  w
     *         折行的宽度
     * @param  f
     *         文字所用的字体
     * @return 字符串数组----折行之后的文本
     */
    final public static String[] wrapStrings(String[] strings, int w, TextRenderer f) {
        String wrappedStrings[];
        int totalNum = strings.length;
        Vector vector = new Vector();

        //每行做折行处理
        int allTextNum = 0;
        for (int i = 0; i < totalNum; i++) {
            String tempStrings[] = wrapText(strings[i], w, f);
            vector.addElement(tempStrings);
            allTextNum += tempStrings.length;
        }

        //整合处理结果
        wrappedStrings = new String[allTextNum];
        int textIndex = 0;
        for (int i = 0; i < totalNum; i++) {
            String[] currTempStr = (String[]) vector.elementAt(i);
            for (int j = 0; j < currTempStr.length; j++) {
                wrappedStrings[textIndex] = currTempStr[j];
                textIndex++;
            }
        }
        return wrappedStrings;
    }

    /**
     * 堆字符折行处理
     * @param text
     * @param w
     * @param f
     * @return   字符串数组，包含所有折行之后的字符.
     */
    public final static String[] wrapText(String text, int w, TextRenderer f) {
        if (text == null) {
            return null;
        }
        Vector v = new Vector();
        int start = 0, len = 0;
        int slen = text.length();
        // Text that already fits comes back as a single line.
        int width = f.getTextWidth(text);

        if (width <= w) {
            String s2[] = {text};
            return s2;
        }
        // The line grows one character at a time; once it is wider than w, it backs off one
        // character and emits the line. len > 1 keeps at least one character per line. With 10
        // units per character and w 25, "abcdef" becomes "ab", "cd" and "ef".
        while ((start + len) < slen) {
            len++;
            String tp = text.substring(start, start + len);
            int width1 = f.getTextWidth(tp);
            if (width1 > w && len > 1) {
                len--;
                String ss2 = text.substring(start, start + len);
                v.addElement(ss2);
                start += len;
                len = 0;
            }

        }
        if (len > 0) {
            String ss3 = text.substring(start);
            v.addElement(ss3);
        }
        String s1[] = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            s1[i] = (String) v.elementAt(i);
        }
        return s1;
    }
        
    /**
     * point_in_circle
     */
    public static final boolean circleContains(int px, int py, int x, int y, int r) {
        // Squared distances are compared to avoid a square root, and points on the circle count as
        // inside.
        int dx = px - x;
        int dy = py - y;
        if ((dx * dx + dy * dy) <= (r * r)) {
            return true;
        }
        return false;
    }

    /**
     * checkrect_in_rect 两个矩形的碰撞检测 这里是屏幕范围内的碰撞检测
     */
    public static final boolean rectOverlaps(int screenLeft, int screenTop, int screenW, int screenH,
            int x, int y, int w, int h) {
        // Rectangles that only touch at an edge count as overlapping.
        if (y + h >= screenTop && y <= screenTop + screenH && x + w >= screenLeft && x <= screenLeft + screenW) {
            return true;
        }
        return false;
    }

    /**
     * checkrect1_in_rect2看两个矩形是否为包含关系
     * 返回true 矩形1位于矩形2内
     */
    public static final boolean rectContainsRect(int rect2Left, int rect2Top, int rect2W, int rect2H,
            int rect1Left, int rect1Top, int rect1W, int rect1H) {
        // Inclusive: rectangle 1 may share edges with rectangle 2.
        if (rect1Top >= rect2Top && rect1Top + rect1H <= rect2Top + rect2H && rect1Left >= rect2Left && rect1Left + rect1W <= rect2Left + rect2W) {
            return true;
        }
        return false;
    }
    
    
    

}
