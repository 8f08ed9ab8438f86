/*
 * Loads a named tile grid from the map image cache and derives the map's pixel limits, 32 pixels
 * per grid cell on each axis.
 */
package unnamed;

public final class TileInfo {
    public String name;
    public String imagePath;
    public int limitX;
    public int limitY;
    public IntGrid info;

    public TileInfo(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
        info = GameCanvas.loadGrid(this.name, GameCanvas.mapImageCache);
        limitX = info.width * 32;
        limitY = info.height * 32;
    }
}
