package unnamed;

/** 
 * 名字数组 names 与对应的整数数据 bounds.
 */

public final class ShopData {
	public String categories[];
	public int items[][];

	public ShopData(String names[], int bounds[][]) {
		this.categories = names;
		this.items = bounds;
	}
}
