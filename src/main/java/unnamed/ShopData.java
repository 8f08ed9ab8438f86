/*
 * Pairs shop category names with per-category item number arrays, stored as given without copying.
 */
package unnamed;

/** 
 * 商店的分类 categories 与每个分类中的物品编号 items.
 */

public final class ShopData {
	public String categories[];
	public int items[][];

	public ShopData(String categories[], int items[][]) {
		this.categories = categories;
		this.items = items;
	}
}
