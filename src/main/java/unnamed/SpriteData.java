/*
 * Parses a binary sprite resource into three tables of shorts, read in this order: rectangles,
 * frames, then animations. The header must pass three checks: a magic int, a version byte, and a
 * config byte whose bit 0 is set. Config bit 1 selects compact rects, in which case no rect table
 * is read and rects stays null while rectCount still holds the count from the stream. Each frame
 * and animation row starts with its own length and counts, so later code can walk a row without
 * other tables. Any read or check failure prints the resource name and leaves the fields as far as
 * they were filled.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteData {

	public short[][] animations;
	public short animationCount;
	public short[][] frames;
	public short frameCount;
	public short[][] rects;
	public short rectCount;
	public boolean compactRects;

	public SpriteData(String resource) {
		try {
			DataInputStream dis = ResourceLoader.openStream(resource);
			// file magic of the SpriteX format
			int fileType = dis.readInt();
			if (fileType != 1397772888) {
				throw new Exception("invalid SpriteX format\n");
			}
			byte version = dis.readByte();
			if (version != 34) {
				throw new Exception("version no matching\n");
			}
			byte config = dis.readByte();
			if ((config & 1) != 1) {
				throw new Exception("byte sequence error\n");
			}
			if ((config & 2) != 0) {
				this.compactRects = true;
			}
			// The count is stored as an int but narrowed to short, so only its low 16 bits are
			// kept.
			this.rectCount = (short) dis.readInt();
			if (!this.compactRects) {
				this.rects = new short[this.rectCount][4];
				for (int count = 0; count < this.rectCount; count++) {
					this.rects[count][0] = dis.readShort();
					this.rects[count][1] = dis.readShort();
					this.rects[count][2] = dis.readShort();
					this.rects[count][3] = dis.readShort();
				}
			}
			this.frameCount = (short) dis.readInt();
			this.frames = new short[this.frameCount][];
			for (int count = 0; count < this.frameCount; count++) {
				int partCount = dis.readInt();
				int boxCount = dis.readInt();
				int pointCount = dis.readInt();
				// 8 header shorts: size, the three counts, then four values from the stream
				int frameSize = 8 + (partCount * 4) + (boxCount * 4) + (pointCount * 2);
				this.frames[count] = new short[frameSize];
				this.frames[count][0] = (short)frameSize;
				this.frames[count][1] = (short)partCount;
				this.frames[count][2] = (short)boxCount;
				this.frames[count][3] = (short)pointCount;
				this.frames[count][4] = dis.readShort();
				this.frames[count][5] = dis.readShort();
				this.frames[count][6] = dis.readShort();
				this.frames[count][7] = dis.readShort();
				// Running write offset into the row, starting just past the 8 header shorts;
				// parts, then boxes, then points follow one after another.
				int FrameCount = 8;
				for (int j = 0; j < partCount; j++) {
					this.frames[count][0 + FrameCount] = dis.readShort();
					this.frames[count][1 + FrameCount] = dis.readShort();
					this.frames[count][2 + FrameCount] = dis.readShort();
					this.frames[count][3 + FrameCount] = dis.readShort();
					FrameCount += 4;
				}
				for (int j = 0; j < boxCount; j++) {
					this.frames[count][0 + FrameCount] = dis.readShort();
					this.frames[count][1 + FrameCount] = dis.readShort();
					this.frames[count][2 + FrameCount] = dis.readShort();
					this.frames[count][3 + FrameCount] = dis.readShort();
					FrameCount += 4;
				}
				for (int j = 0; j < pointCount; j++) {
					this.frames[count][0 + FrameCount] = dis.readShort();
					this.frames[count][1 + FrameCount] = dis.readShort();
					FrameCount += 2;
				}
			}
			this.animationCount = (short) dis.readInt();
			this.animations = new short[this.animationCount][];
			for (int count = 0; count < this.animationCount; count++) {
				int animationCount = dis.readInt();
				byte elementSizeFlag = dis.readByte();
				int animationSize;
				// Flag 1 means each element takes two shorts. For example, 5 elements give 4 + 10
				// = 14 shorts, and any other flag gives 4 + 5 = 9.
				if (elementSizeFlag == 1) {
					animationSize = 4 + (animationCount * 2);
				} else {
					animationSize = 4 + animationCount;
				}
				this.animations[count] = new short[animationSize];
				this.animations[count][0] = (short)animationSize;
				this.animations[count][1] = (short)animationCount;
				this.animations[count][2] = elementSizeFlag;
				// Header shorts are size, element count, size flag, then this int from the stream
				// narrowed to short; elements begin at offset 4.
				this.animations[count][3] = (short)dis.readInt();
				int animationIndex = 4;
				if (elementSizeFlag == 1) {
					for (int j = 0; j < animationCount; j++) {
						this.animations[count][animationIndex] = dis.readShort();
						this.animations[count][animationIndex + 1] = dis.readShort();
						animationIndex += 2;
					}
				} else {
					for (int j = 0; j < animationCount; j++) {
						this.animations[count][animationIndex] = dis.readShort();
						animationIndex++;
					}
				}
			}
		} catch (Exception e) {
			// The same message is printed for a bad header and for a stream that ends early, so
			// only the resource name tells the cases apart.
			System.out.println("AnimationData.AnimationData()  " + resource);
		}
	}
}
