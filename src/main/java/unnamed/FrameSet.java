package unnamed;

/** 
 * 名字数组 names 与对应的整数数据 bounds.
 */

public final class FrameSet {
	public String names[];
	public int bounds[][];

	public FrameSet(String names[], int bounds[][]) {
		this.names = names;
		this.bounds = bounds;
	}
}
