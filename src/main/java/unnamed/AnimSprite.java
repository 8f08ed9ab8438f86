/*
 * Plays and draws a frame-based sprite animation described by a SpriteData, where each sequence
 * lists frame records and each frame record lists image parts followed by collision rectangles.
 * drawAt advances the timer through updateTick, stores the draw position as the origin, then draws
 * every part of the current frame, remapping part positions and transforms when the sequence has a
 * transform of its own. Parts outside the current clip are skipped, and the rest go through
 * drawFrameGuarded to drawImageTransformed. Collision queries read the current frame's rectangles
 * offset by the stored origin, so they reflect the position of the last drawAt or setOrigin call.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite {
    // Resulting transform of a part transform (row) drawn under a sprite transform (column)
    public static final byte[][] TRANSFORMS = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    /**
     * Counts updateTick calls since the current frame began; it is reset to 0 on every frame
     * change and every sequence change.
     */
    public int tick;
    /**
     * Printed when a part fails to draw; Item also uses it as the key of the sheet image it passes
     * to drawAt.
     */
    public String name;
    /**
     * Per-part images, read only when data.compactRects is set; a part's image index selects an
     * entry here, so the array must be filled before such data is drawn.
     */
    public Image[] frames;
    /**
     * lastSequence starts at -1 so the first setSequence call always applies, since valid
     * sequences are 0 or above.
     */
    public int sequence, lastSequence = -1;
    /**
     * Position within the current sequence, from 0 to getFrameCount() - 1; advanceFrame wraps it
     * back to 0.
     */
    public int frameIndex;
    public SpriteData data;
    /**
     * Ticks per frame for sequences without per-frame times; at 0 or 1 the frame changes on every
     * updateTick call.
     */
    public int frameDelay;
    /**
     * timerStarted makes updateTick reset tick once per frame, paused freezes updateTick, and
     * finished turns true when a timed sequence steps off its last frame.
     */
    public boolean timerStarted, paused, finished;
    /**
     * Added to every collision rectangle coordinate by the part getters.
     */
    public int originX, originY;

    public AnimSprite(SpriteData data, String name) {
        this.data = data;
        this.name = name;
    }

    /**
     * Sequence-wide transform from slot 3 of the animation record; drawAt takes its direct path
     * only when this is 0.
     */
    public final short getTransform() {
        return data.animations[sequence][3];
    }

    /**
     * An animation record holds the frame count at slot 1, a delay flag at 2, the transform at 3
     * and frame entries from 4. With delays the entries are record/time pairs, so frameIndex 2
     * reads slot 8; without delays it reads slot 6.
     */
    public final int getFrameRecord() {
        return (hasFrameDelays() ? data.animations[sequence][4 + frameIndex * 2] : data.animations[sequence][4 + frameIndex]);
    }

    /**
     * Slot 2 equal to 1 means per-frame times are stored; any other value makes updateTick use
     * frameDelay instead.
     */
    public final boolean hasFrameDelays() {
        return (data.animations[sequence][2] == 1 ? true : false);
    }

    /**
     * Catches any exception from drawImageTransformed, such as a source rectangle reaching outside
     * the image, prints the image size, source rectangle, anchor and name, and returns so the
     * caller moves on to the next part.
     */
    public final void drawFrameGuarded(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
        try {
            drawImageTransformed(graphics, image, srcX, srcY, srcW, srcH, transform, x, y, anchor);
            return;
        } catch (Exception exception) {
            System.out.println(image.getWidth() + "," + image.getHeight() + "  ::  " + srcX + " :" + srcY + "," + srcW + " " + srcH + "    anchor  " + anchor);
            System.out.println("  annima t ****** " + name);
            return;
        }
    }

    /**
     * True on the final frame index, from which advanceFrame wraps to 0.
     */
    public final boolean isLastFrame() {
        return (frameIndex >= getFrameCount() - 1 ? true : false);
    }

    /**
     * Draws an explicitly given frame record (a record index, not a position in the sequence) at
     * an offset, with no sequence transform and no timer update, unlike drawAt. The image argument
     * is the shared sheet used when parts are rectangles in data.rects.
     */
    public final void drawParts(Graphics graphics, int frame, int offsetX, int offsetY, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        int record = frame;
        // Slot 1 of a frame record holds the number of image parts.
        short partCount = data.frames[record][1];
        // part entries start at index 8, four values each: image, x, y, transform
        int offset = 8;

        for(int part = 0; part < partCount; ++part) {
            int partX;
            int partY;
            short imageIndex;
            short partTransform;
            // With compactRects each part names a whole image from frames; otherwise it names a
            // rectangle in data.rects cut from the shared sheet image.
            if(data.compactRects) {
                imageIndex = data.frames[record][0 + offset];
                partX = data.frames[record][1 + offset] + offsetX;
                partY = data.frames[record][2 + offset] + offsetY;
                partTransform = data.frames[record][3 + offset];
                int srcX = 0;
                int srcY = 0;
                int width = frames[imageIndex].getWidth();
                int height = frames[imageIndex].getHeight();
                int drawW;
                int drawH;
                // Transform bit 4 marks a transform that swaps axes, so the on-screen box is
                // height wide and width tall; only the clip test uses this box.
                if((partTransform & 4) != 0) {
                    drawW = height;
                    drawH = width;
                } else {
                    drawW = width;
                    drawH = height;
                }

                // Parts whose on-screen box misses the current clip are not drawn; 20 is the MIDP
                // TOP | LEFT anchor, so partX, partY is the part's top-left corner.
                if(GameUtil.rectOverlaps(partX, partY, drawW, drawH, clipX, clipY, clipW, clipH)) {
                    drawFrameGuarded(graphics, frames[imageIndex], srcX, srcY, width, height, partTransform, partX, partY, 20);
                }
            } else {
                imageIndex = data.frames[record][0 + offset];
                partX = data.frames[record][1 + offset] + offsetX;
                partY = data.frames[record][2 + offset] + offsetY;
                partTransform = data.frames[record][3 + offset];
                short srcX = data.rects[imageIndex][0];
                short srcY = data.rects[imageIndex][1];
                short srcW = data.rects[imageIndex][2];
                short srcH = data.rects[imageIndex][3];
                short drawW;
                short drawH;
                if((partTransform & 4) != 0) {
                    drawW = srcH;
                    drawH = srcW;
                } else {
                    drawW = srcW;
                    drawH = srcH;
                }

                if(GameUtil.rectOverlaps(partX, partY, drawW, drawH, clipX, clipY, clipW, clipH)) {
                    drawFrameGuarded(graphics, image, srcX, srcY, srcW, srcH, partTransform, partX, partY, 20);
                }
            }

            // Each part entry is four values wide.
            offset += 4;
        }

    }

    /**
     * Advances the animation one tick before drawing, so every call both moves and renders the
     * animation and two calls in one frame advance it twice; the origin is stored here for later
     * collision queries.
     */
    public final void drawAt(Graphics graphics, int x, int y, Image image) {
        updateTick();
        setOrigin(x, y);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        short spriteTransform;
        // With a sequence transform of 0 parts are drawn at their stored offsets with their own
        // transforms; otherwise each part's position and transform are remapped around x, y.
        if((spriteTransform = getTransform()) == 0) {
            int record = getFrameRecord();
            int partCount = data.frames[record][1];
            int offset = 8;

            for(int part = 0; part < partCount; ++part) {
                int partX;
                int partY;
                short imageIndex;
                short partTransform;
                if(data.compactRects) {
                    imageIndex = data.frames[record][0 + offset];
                    partX = data.frames[record][1 + offset] + x;
                    partY = data.frames[record][2 + offset] + y;
                    partTransform = data.frames[record][3 + offset];
                    int srcX = 0;
                    int srcY = 0;
                    int width = frames[imageIndex].getWidth();
                    int height = frames[imageIndex].getHeight();
                    int drawW;
                    int drawH;
                    if((partTransform & 4) != 0) {
                        drawW = height;
                        drawH = width;
                    } else {
                        drawW = width;
                        drawH = height;
                    }

                    if(GameUtil.rectOverlaps(partX, partY, drawW, drawH, clipX, clipY, clipW, clipH)) {
                        drawFrameGuarded(graphics, frames[imageIndex], srcX, srcY, width, height, partTransform, partX, partY, 20);
                    }
                } else {
                    imageIndex = data.frames[record][0 + offset];
                    partX = data.frames[record][1 + offset] + x;
                    partY = data.frames[record][2 + offset] + y;
                    partTransform = data.frames[record][3 + offset];
                    short srcX = data.rects[imageIndex][0];
                    short srcY = data.rects[imageIndex][1];
                    short srcW = data.rects[imageIndex][2];
                    short srcH = data.rects[imageIndex][3];
                    short drawW;
                    short drawH;
                    if((partTransform & 4) != 0) {
                        drawW = srcH;
                        drawH = srcW;
                    } else {
                        drawW = srcW;
                        drawH = srcH;
                    }

                    if(GameUtil.rectOverlaps(partX, partY, drawW, drawH, clipX, clipY, clipW, clipH)) {
                        drawFrameGuarded(graphics, image, srcX, srcY, srcW, srcH, partTransform, partX, partY, 20);
                    }
                }

                offset += 4;
            }
        } else {
            int record = getFrameRecord();
            int partCount = data.frames[record][1];
            int offset = 8;

            for(int part = 0; part < partCount; ++part) {
                if(data.compactRects) {
                    short imageIndex = data.frames[record][0 + offset];
                    int partX = data.frames[record][1 + offset] + x;
                    int partY = data.frames[record][2 + offset] + y;
                    short partTransform = data.frames[record][3 + offset];
                    int srcX = 0;
                    int srcY = 0;
                    int width = frames[imageIndex].getWidth();
                    int height = frames[imageIndex].getHeight();
                    int drawW;
                    int drawH;
                    if((partTransform & 4) != 0) {
                        drawW = height;
                        drawH = width;
                    } else {
                        drawW = width;
                        drawH = height;
                    }

                    // mirror/rotate the part's position around the sprite origin
                    int relX = x - partX;
                    int relY = y - partY;
                    // The part's own transform is composed with the sprite's through TRANSFORMS,
                    // so the image itself is also flipped or rotated to match.
                    byte combined = TRANSFORMS[partTransform][spriteTransform];
                    // relX and relY are the stored offsets negated. Flipping an axis maps an
                    // offset d with extent s to -d - s: in case 2 a part at offset 5 with drawW 10
                    // moves to offset -15, spanning -15 to -5 instead of 5 to 15. Cases 4 to 7
                    // also exchange the x and y offsets.
                    switch(spriteTransform) {
                    case 0:
                    default:
                        break;
                    case 1:
                        partY = y - (drawH - relY);
                        break;
                    case 2:
                        partX = x - (drawW - relX);
                        break;
                    case 3:
                        partX = x - (drawW - relX);
                        partY = y - (drawH - relY);
                        break;
                    case 4:
                        partX = x - relY;
                        partY = y - relX;
                        break;
                    case 5:
                        partX = x - (drawH - relY);
                        partY = y - relX;
                        break;
                    case 6:
                        partX = x - relY;
                        partY = y - (drawW - relX);
                        break;
                    case 7:
                        partX = x - (drawH - relY);
                        partY = y - (drawW - relX);
                    }

                    int newW;
                    int newH;
                    // The clip box comes from the composed transform, since that decides whether
                    // the drawn image has its axes swapped.
                    if((combined & 4) != 0) {
                        newW = height;
                        newH = width;
                    } else {
                        newW = width;
                        newH = height;
                    }

                    if(GameUtil.rectOverlaps(partX, partY, newW, newH, clipX, clipY, clipW, clipH)) {
                        drawFrameGuarded(graphics, frames[imageIndex], srcX, srcY, width, height, combined, partX, partY, 20);
                    }
                } else {
                    // Same remapping as the compact branch, with sizes taken from the sheet
                    // rectangle instead of a whole image.
                    short imageIndex = data.frames[record][0 + offset];
                    int partX = data.frames[record][1 + offset] + x;
                    int partY = data.frames[record][2 + offset] + y;
                    short partTransform = data.frames[record][3 + offset];
                    short srcX = data.rects[imageIndex][0];
                    short srcY = data.rects[imageIndex][1];
                    short srcW = data.rects[imageIndex][2];
                    short srcH = data.rects[imageIndex][3];
                    short drawW;
                    short drawH;
                    if((partTransform & 4) != 0) {
                        drawW = srcH;
                        drawH = srcW;
                    } else {
                        drawW = srcW;
                        drawH = srcH;
                    }

                    int relX = x - partX;
                    int relY = y - partY;
                    byte combined = TRANSFORMS[partTransform][spriteTransform];
                    switch(spriteTransform) {
                    case 0:
                    default:
                        break;
                    case 1:
                        partY = y - (drawH - relY);
                        break;
                    case 2:
                        partX = x - (drawW - relX);
                        break;
                    case 3:
                        partX = x - (drawW - relX);
                        partY = y - (drawH - relY);
                        break;
                    case 4:
                        partX = x - relY;
                        partY = y - relX;
                        break;
                    case 5:
                        partX = x - (drawH - relY);
                        partY = y - relX;
                        break;
                    case 6:
                        partX = x - relY;
                        partY = y - (drawW - relX);
                        break;
                    case 7:
                        partX = x - (drawH - relY);
                        partY = y - (drawW - relX);
                    }

                    short newW;
                    short newH;
                    if((combined & 4) != 0) {
                        newW = srcH;
                        newH = srcW;
                    } else {
                        newW = srcW;
                        newH = srcH;
                    }

                    if(GameUtil.rectOverlaps(partX, partY, newW, newH, clipX, clipY, clipW, clipH)) {
                        drawFrameGuarded(graphics, image, srcX, srcY, srcW, srcH, combined, partX, partY, 20);
                    }
                }

                offset += 4;
            }
        }

    }

    /**
     * Reads the time half of a record/time pair; only meaningful when hasFrameDelays is true,
     * which updateTick checks before calling it.
     */
    public final int getFrameTime() {
        return data.animations[sequence][4 + frameIndex * 2 + 1];
    }

    /**
     * Wraps modulo the frame count, so sequences loop; clearing timerStarted makes the next
     * updateTick restart tick at 0.
     */
    public final void advanceFrame() {
        frameIndex = (frameIndex + 1) % getFrameCount();
        timerStarted = false;
    }

    public final int getFrameCount() {
        return data.animations[sequence][1];
    }

    /**
     * Ignored when the sequence equals the last one set, so it can be called every frame without
     * restarting the animation; forceSequence restarts it regardless. Values outside 0 to
     * animationCount - 1 throw IndexOutOfBoundsException.
     */
    public final void setSequence(int sequence) {
        if(lastSequence == sequence) {
            return;
        }
        if(sequence < 0 || sequence >= data.animationCount) {
            throw new IndexOutOfBoundsException();
        }
        this.sequence = sequence;
        frameIndex = 0;
        timerStarted = false;
        tick = 0;
        finished = false;
        lastSequence = sequence;
    }

    /**
     * Same reset as setSequence, applied even when the sequence is unchanged, so the animation
     * restarts at frame 0.
     */
    public final void forceSequence(int sequence) {
        if(sequence < 0 || sequence >= data.animationCount) {
            throw new IndexOutOfBoundsException();
        }
        this.sequence = sequence;
        frameIndex = 0;
        timerStarted = false;
        tick = 0;
        finished = false;
        lastSequence = sequence;
    }

    /**
     * Does nothing while paused; each call counts one tick and changes frame once tick reaches the
     * frame's limit.
     */
    public final void updateTick() {
        if(!paused) {
            if(hasFrameDelays()) {
                if(!timerStarted) {
                    timerStarted = true;
                    tick = 0;
                }

                ++tick;
                // Stored times are divided by 40 to give ticks, so a time of 200 lasts 5 calls;
                // any time below 40 gives 0 and changes frame on every call.
                if(tick >= getFrameTime() / 40) {
                    // finished is decided before advanceFrame wraps the index, so it turns true
                    // only on the step from the last frame back to 0 and false on every other
                    // step.
                    if(frameIndex >= getFrameCount() - 1) {
                        finished = true;
                    } else {
                        finished = false;
                    }

                    advanceFrame();
                    tick = 0;
                }
            } else {
                if(!timerStarted) {
                    timerStarted = true;
                    tick = 0;
                }

                ++tick;
                // Uses the frameDelay field; finished is not updated on this path.
                if(tick >= frameDelay) {
                    advanceFrame();
                    tick = 0;
                }
            }

        }
    }

    public final void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public final int getSequenceCount() {
        return data.animationCount;
    }

    /**
     * Tests this sprite's collision rectangles from startPart to the last against the other
     * sprite's rectangle otherPart in mode 3, stopping at the first hit. Returns false when other
     * is null or either index is past its count.
     */
    public final boolean overlapsSprite(AnimSprite other, int otherPart, int startPart) {
        int partCount = getCurrentPartCount();
        if(other == null || otherPart >= other.getCurrentPartCount() || startPart >= partCount) {
            return false;
        } else {
            boolean hit = false;

            for(int part = startPart; part < partCount; ++part) {
                if(overlapsFrame(other, otherPart, part, 3)) {
                    hit = true;
                    break;
                }
            }

            return hit;
        }
    }

    /**
     * Compares the other sprite's rectangle otherPart, placed at that sprite's origin, with this
     * sprite's rectangle part; false when either index is out of range.
     */
    public final boolean overlapsFrame(AnimSprite other, int otherPart, int part, int mode) {
        return part < getCurrentPartCount() && otherPart < other.getCurrentPartCount() ? overlapsRect(other.getCurrentPartX(otherPart), other.getCurrentPartY(otherPart), other.getCurrentPartW(otherPart), other.getCurrentPartH(otherPart), part, mode) : false;
    }

    /**
     * Mode 1 tests overlap, mode 2 containment as GameUtil.rectContainsRect defines it, and mode 3
     * either; any other mode throws ArithmeticException. A part index past the count gives false
     * instead of throwing.
     */
    public final boolean overlapsRect(int x, int y, int w, int h, int part, int mode) {
        if(part >= getCurrentPartCount()) {
            return false;
        } else {
            int partX = getCurrentPartX(part);
            int partY = getCurrentPartY(part);
            int partW = getCurrentPartW(part);
            int partH = getCurrentPartH(part);
            if(mode == 1) {
                return GameUtil.rectOverlaps(partX, partY, partW, partH, x, y, w, h);
            } else if(mode == 2) {
                return GameUtil.rectContainsRect(partX, partY, partW, partH, x, y, w, h);
            } else if(mode == 3) {
                return !GameUtil.rectOverlaps(partX, partY, partW, partH, x, y, w, h) && !GameUtil.rectContainsRect(partX, partY, partW, partH, x, y, w, h) ? false : true;
            } else {
                throw new ArithmeticException();
            }
        }
    }

    /**
     * Collision rectangles follow the image parts in a frame record: slot 2 holds their count, and
     * they start at 8 + partCount * 4 with four values each (x, y, w, h). With 3 image parts,
     * rectangle 1 starts at 8 + 12 + 4 = 24. Indexes outside 0 to count - 1 throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int getPartX(int record, int part) {
        if(part >= 0 && part < data.frames[record][2]) {
            int index = 8 + data.frames[record][1] * 4 + part * 4;
            return data.frames[record][index] + originX;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Same layout as getPartX, reading one slot later and adding originY.
     */
    public final int getPartY(int record, int part) {
        if(part >= 0 && part < data.frames[record][2]) {
            int index = 8 + data.frames[record][1] * 4 + part * 4 + 1;
            return data.frames[record][index] + originY;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Width and height are returned as stored, with no origin added.
     */
    public final int getPartW(int record, int part) {
        if(part >= 0 && part < data.frames[record][2]) {
            int index = 8 + data.frames[record][1] * 4 + part * 4 + 2;
            return data.frames[record][index];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public final int getPartH(int record, int part) {
        if(part >= 0 && part < data.frames[record][2]) {
            int index = 8 + data.frames[record][1] * 4 + part * 4 + 3;
            return data.frames[record][index];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * These read rectangles of the frame currently selected by sequence and frameIndex.
     */
    public final int getCurrentPartX(int part) {
        return this.getPartX(this.getFrameRecord(), part);
    }

    public final int getCurrentPartY(int part) {
        return this.getPartY(this.getFrameRecord(), part);
    }

    public final int getCurrentPartW(int part) {
        return this.getPartW(this.getFrameRecord(), part);
    }

    public final int getCurrentPartH(int part) {
        return this.getPartH(this.getFrameRecord(), part);
    }

    /**
     * Slot 2 of the current frame record: the number of collision rectangles, not of image parts.
     */
    public final int getCurrentPartCount() {
        return this.data.frames[this.getFrameRecord()][2];
    }

    // An anchor is valid when it has exactly one vertical and one horizontal flag
    public static final boolean isValidFlags(int anchor, int illegalMask) {
        // Anchor 0 passes with no checks, and drawImageTransformed then places the image with no
        // anchor adjustment.
        if(anchor == 0) {
            return true;
        } else {
            // Otherwise the anchor must lie in 1 to 127 and share no bit with illegalMask.
            boolean valid = anchor > 0 && anchor < 128 && (anchor & illegalMask) == 0;
            if(valid) {
                // A nonzero v with v & (v - 1) == 0 has a single bit set. For anchor 20, 20 & 114
                // = 16 and 20 & 13 = 4, one bit each, so it passes; for 48, 48 & 114 = 48 has two
                // bits and fails.
                int vertical = anchor & 114;
                valid = vertical != 0 && (vertical & vertical - 1) == 0;
            }

            if(valid) {
                int horizontal = anchor & 13;
                valid = horizontal != 0 && (horizontal & horizontal - 1) == 0;
            }

            return valid;
        }
    }

    /**
     * Draws the srcX, srcY, srcW, srcH region of image at x, y under one of eight transforms: it
     * checks the arguments, shifts the point for the anchor, narrows the clip to the destination
     * box, draws the whole image shifted so only the region falls inside that box, and restores
     * the clip saved at entry. Null graphics or image throws NullPointerException; a bad anchor, a
     * transform outside 0 to 7 or a region outside the image throws IllegalArgumentException.
     */
    public static final void drawImageTransformed(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
        if(graphics != null && image != null) {
            // 64 is passed as illegalMask, so anchors carrying the MIDP BASELINE bit are rejected.
            if(!isValidFlags(anchor, 64)) {
                throw new IllegalArgumentException();
            } else if(transform < 0 || transform > 7) {
                throw new IllegalArgumentException();
            } else if(srcW < 0 || srcH < 0 || srcX < 0 || srcY < 0 || srcX + srcW > image.getWidth() || srcY + srcH > image.getHeight()) {
                throw new IllegalArgumentException();
            } else {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipW = graphics.getClipWidth();
                int clipH = graphics.getClipHeight();
                // For axis-swapping transforms the drawn box is srcH wide and srcW tall, so anchor
                // shifts use the swapped sizes; with srcW 16, bottom anchoring moves y up by 16.
                if((4 & transform) != 0) {
                    if(anchor != 0) {
                        if((anchor & 32) != 0) {
                            y -= srcW;
                        }

                        if((anchor & 8) != 0) {
                            x -= srcH;
                        }

                        if((anchor & 1) != 0) {
                            x -= srcH / 2;
                        }

                        if((anchor & 2) != 0) {
                            y -= srcW / 2;
                        }
                    }

                    // clipRect intersects with the existing clip, so nothing of the image lands
                    // outside the destination box.
                    graphics.clipRect(x, y, srcH, srcW);
                } else {
                    if(anchor != 0) {
                        if((anchor & 32) != 0) {
                            y -= srcH;
                        }

                        if((anchor & 8) != 0) {
                            x -= srcW;
                        }

                        if((anchor & 1) != 0) {
                            x -= srcW / 2;
                        }

                        if((anchor & 2) != 0) {
                            y -= srcH / 2;
                        }
                    }

                    graphics.clipRect(x, y, srcW, srcH);
                }

                // Nokia DirectGraphics manipulation and the image offset it needs
                int manipulation = 0;
                int offsetX = 0;
                int offsetY = 0;
                switch(transform) {
                case 0:
                    // Transform 0 uses plain Graphics: shifting the whole image by srcX, srcY puts
                    // the region's corner at x, y and the clip hides the rest.
                    graphics.drawImage(image, x - srcX, y - srcY, 0);
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    return;
                // In the other cases the offset is where the region's corner sits in the
                // manipulated image, counted from the far edge on axes the case flips. With image
                // width 100, srcX 10 and srcW 20, case 2 gives offsetX 100 - 30 = 70.
                case 1:
                    manipulation = 8372;
                    offsetX = srcX;
                    offsetY = image.getHeight() - (srcY + srcH);
                    break;
                case 2:
                    manipulation = 8192;
                    offsetX = image.getWidth() - (srcX + srcW);
                    offsetY = srcY;
                    break;
                case 3:
                    manipulation = 180;
                    offsetX = image.getWidth() - (srcX + srcW);
                    offsetY = image.getHeight() - (srcY + srcH);
                    break;
                case 4:
                    manipulation = 8462;
                    offsetX = srcY;
                    offsetY = srcX;
                    break;
                case 5:
                    manipulation = 270;
                    offsetX = image.getHeight() - (srcY + srcH);
                    offsetY = srcX;
                    break;
                case 6:
                    manipulation = 90;
                    offsetX = srcY;
                    offsetY = image.getWidth() - (srcX + srcW);
                    break;
                case 7:
                    manipulation = 8282;
                    offsetX = image.getHeight() - (srcY + srcH);
                    offsetY = image.getWidth() - (srcX + srcW);
                    break;
                default:
                    break;
                }

                DirectGraphics directGraphics;
                (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(image, x - offsetX, y - offsetY, 0, manipulation);
                graphics.setClip(clipX, clipY, clipW, clipH);
            }
        } else {
            throw new NullPointerException();
        }
    }
}
