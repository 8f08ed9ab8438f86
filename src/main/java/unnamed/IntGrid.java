/*
 * Loads a 2D int grid from a resource: first width and height as big-endian ints, then height rows
 * of width ints, stored as data[row][column]. An IOException while reading is printed and may
 * leave the fields partly filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IntGrid {
    public int width;
    public int height;
    public int data[][];

    public IntGrid(String path) {
        load(path);
    }
    final public void load(String filePath) {
        DataInputStream inputStream = ResourceLoader.openStream(filePath);
        try {
            width = inputStream.readInt();
            height = inputStream.readInt();
            data = new int[height][width];
            for(int j=0; j<height; j++){
                for(int i=0; i<width; i++){
                    data[j][i] = inputStream.readInt();
                }
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
