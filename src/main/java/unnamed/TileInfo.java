package unnamed;

public final class TileInfo {
    public String name;
    public String imagePath;
    public int pixelX;
    public int pixelY;
    public IntGrid info;

    public TileInfo(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
        info = GameCanvas.getMonsterDef(this.name, GameCanvas.mapImageCache);
        pixelX = info.width * 32;
        pixelY = info.height * 32;
    }
}
