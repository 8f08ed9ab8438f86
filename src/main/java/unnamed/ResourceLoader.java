/*
 * Resolves resource names to bytes, either from plain files or from entries inside packed files
 * named "/package.pkgN". A map file lists entry names with their package numbers; it is read once,
 * lowercased and sorted so findPackageIndex can binary search it. loadResource tries the
 * slash-prefixed path, then the package map, then the name as given. openStream and the image
 * loaders build on loadResource, and loadImageWithPalette can replace a PNG's palette from a
 * ".table" file and recompute that chunk's CRC.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    /**
     * Sorted ascending and kept in step with packageIndices. It is null until loadPackageMap runs
     * and becomes empty after a failed read, so lookups simply miss.
     */
    private static String[] packageNames;

    private static int[] packageIndices;

    public static final void loadPackageMap() {
        // Any non-null array, including the empty one set on failure, prevents a reload.
        if (packageNames != null) {
            return;
        }
        DataInputStream inStream = null;
        try {
            // Map layout: an int count, then for each entry a UTF name and an unsigned byte
            // package number from 0 to 255.
            inStream = new DataInputStream("/package_file_map.map".getClass().getResourceAsStream("/package_file_map.map"));
            // 先创建必要的内存空间
            int packageCount = inStream.readInt();
            packageNames = new String[packageCount];
            packageIndices = new int[packageCount];
            // 读取数据
            for (int i = 0; i < packageCount; ++i) {
                packageNames[i] = inStream.readUTF().toLowerCase();
                // 读取包的索引号
                packageIndices[i] = inStream.readByte() & 0xFF;
            }
            // 按名字排序，供二分查找使用
            for (int i = 0; i < packageCount; ++i) {
                for (int j = i + 1; j < packageCount; ++j) {
                    if (packageNames[i].compareTo(packageNames[j]) > 0) {
                        String tempName = packageNames[i];
                        packageNames[i] = packageNames[j];
                        packageNames[j] = tempName;
                        int tempIndex = packageIndices[i];
                        packageIndices[i] = packageIndices[j];
                        packageIndices[j] = tempIndex;
                    }
                }
            }
            inStream.close();
        } catch (Exception e) {
            // map文件读取不正常
            e.printStackTrace();
            System.out.println("!\tWARNING\t\tset package map NULL");
            packageNames = new String[0];
            packageIndices = new int[0];
        }
    }

    /**
     * 把包名字符串映射成索引，以便调用
     * @param fileName
     * @return
     */
    public static final int findPackageIndex(String fileName) {
        // Stored names are lowercase and the comparison is case-sensitive, so callers must pass
        // lowercase names; -1 means not mapped.
        if (packageNames == null) {
            return -1;
        }
        // 快速搜索
        int iLength = packageNames.length;
        int is = 0;
        int ie = iLength - 1;
        while (is <= ie) {
            int mid = (is + ie) / 2;
            int compareValue = fileName.compareTo(packageNames[mid]);
            if (compareValue < 0) {
                ie = mid - 1;
            } else if (compareValue > 0) {
                is = mid + 1;
            } else {
                return packageIndices[mid];
            }
        }
        return -1;
    }

    /**
     * 从指定包中读入文件
     * @param packageName
     * @param entryName
     * @return
     */
    public static final byte[] readPackageEntry(String packageName, String entryName) {
        DataInputStream inStream = null;
        try {
            // 包头
            inStream = new DataInputStream(packageName.getClass().getResourceAsStream(packageName));
            // 读出包中的文件数目
            int fileCount = inStream.readShort();
            // 包头的长度
            int headerSize = inStream.readInt();
            // 文件位置和大小
            int fileOffset = 0;
            int fileSize = 0;
            // 是否找到该文件
            boolean found = false;
            // 读出包头，累加偏移值，找出要读的文件
            for (int i = 0; i < fileCount; ++i) {
                // 文件名
                String packName = inStream.readUTF();
                packName = packName.toLowerCase();
                // 文件数据大小
                int packSize = inStream.readInt();
                // Only the first matching name counts, and the loop keeps reading so the whole
                // table is consumed before the data.
                if (!found) {
                    if (packName.equals(entryName)) {
                        found = true;
                        fileSize = packSize;
                    } else {
                        // 没有找到指定的文件，偏移值继续累加
                        fileOffset += packSize;
                    }
                }
            }
            // Stays null when the entry is not listed; any read failure also returns null.
            byte data[] = null;
            if (found) {
                data = new byte[fileSize];
                // 跳过前面文件的数据
                inStream.readFully(new byte[fileOffset]);
                // 根据包头提供的信息读出数据
                inStream.readFully(data);
            }
            inStream.close();
            return data;
        } catch (Exception e) {
            // 包文件读取不正常
            e.printStackTrace();
            return null;

        } finally {
            // 关掉文件输入流
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取资源
     * @param fileName
     * @return
     */
    public static final byte[] loadResource(String fileName) {
        // A slash-prefixed path is tried first, so plain files win over packaged ones.
        byte data[]=readAllBytes("/"+fileName);
        if(data != null)
            return data;
        loadPackageMap();
        String resName = fileName;
        int slash = fileName.lastIndexOf('/');
        // 路径与文件名分离
        if (slash >= 0) {
            // Package lookup uses only the part after the last '/'.
            resName = resName.substring(slash + 1);
        }
        int index = findPackageIndex(resName);
        if (index >= 0) {
            // 找到文件名对应的包索引，读取指定包中的模块
            String packageName = "/package.pkg" + index;
            data = readPackageEntry(packageName, resName);
            if (data == null) {
                System.out.println("!\tERROR\t\tcan't load file " + fileName + " from package " + packageName);
            }
            return data;
        } else {
            //包里找不到,从jar里面找
            return readAllBytes(fileName);
        }
    }

    public static final byte[] readAllBytes(String resourcePath) {
        DataInputStream inStream = null;
        ByteArrayOutputStream bOs = null;
        try {
            // A missing resource gives a null stream, and the read fails into the catch, which
            // returns null.
            inStream = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
            bOs = new ByteArrayOutputStream();
            int c;
            while ((c = inStream.read()) != -1) {
                bOs.write(c);
            }
            byte[] Bytes = bOs.toByteArray();
            bOs.close();
            return Bytes;
        } catch (Exception e) {
            return null;
        } finally {
            // 关掉文件输入流
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (bOs != null) {
                    bOs.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 打开指定的文件的数据输入流
     * @param fileName
     * @return
     */
    public static final DataInputStream openStream(String fileName) {
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		try {
			// The whole resource is loaded into memory first; null data throws here and returns
			// null.
			bis = new ByteArrayInputStream(loadResource(fileName));
			dis = new DataInputStream(bis);
		} catch (Exception ex) {
			System.out.println("!\tERROR\tload stream error:\t" + fileName);
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (bis != null) {
					bis.close();
                }
				if (dis != null) {
                    dis.close();
				}
			} catch (IOException e) {
                e.printStackTrace();
            }
		}
        return dis;
    }

    public static final Image loadImage(String fileName) {
        // -1 means keep the image's own palette.
        return loadImageWithPalette(fileName, -1);
    }

    /**
     * 读取一副图像
     * @param fileName
     * @param changePalette
     * @return
     */
    public static final Image loadImageWithPalette(String fileName, int changePalette) {
        // For example, "Hero" loads "hero.png" with table "hero.table", and "a.png" keeps its name
        // and uses table "a.table".
        fileName = fileName.toLowerCase();
        String resName = fileName;
        // 没有扩展名时补上".png"
        int iPos = fileName.indexOf(".png");
        if (iPos < 0) {
            fileName += (".png");
        } else {
            resName = resName.substring(0, iPos);
        }
        String tableName = resName + ".table";
        byte pngBuf[] = loadResource(fileName);
        if (changePalette == -1) {
            try {
                return Image.createImage(pngBuf, 0, pngBuf.length);
            } catch (Exception e) {
                System.out.println("!\tERROR\tcan't load image " + fileName);
                e.printStackTrace();
                return null;
            }
        }
        //换调色版
        try {
            byte tablebytes[] = loadResource(tableName);
            return applyPalette(pngBuf, tablebytes, changePalette);
        } catch (Exception e) {
            System.out.println("!\tERROR\tcan't change palette " + fileName);
            return null;
        }
    }

    public static final Image applyPalette(byte pngBuf[], byte tablebytes[], int changePalette) throws Exception {
        // tablebytes[0] is the palette count, and the remaining bytes are equal-sized palettes.
        // For 97 bytes with a first byte of 2, each palette has 48 bytes, and palette 1 copies
        // bytes 49 to 96.
        int colorCount = (tablebytes.length - 1) / tablebytes[0];
        int begin = -1;
        for (int i = 0; i < pngBuf.length; i++) {
            // begin becomes the first data byte of the PLTE chunk, and the buffer is changed in
            // place.
            if (pngBuf[i] == 'P' && pngBuf[i + 1] == 'L' && pngBuf[i + 2] == 'T' && pngBuf[i + 3] == 'E') {
                begin = i + 4;
                break;
            }
        }
        for (int i = 0; i < colorCount; i++) {
            pngBuf[begin + i] = tablebytes[i + colorCount * changePalette + 1];
        }
        // 重新计算PLTE块的CRC
        int chunkLength = ((pngBuf[begin - 8] & 0xFF) << 24) | ((pngBuf[begin - 7] & 0xFF) << 16) | ((pngBuf[begin - 6] & 0xFF) << 8) | (pngBuf[begin - 5] & 0xFF);
        int crc = -1;
        // Bitwise CRC-32 with polynomial 0xEDB88320, computed over the chunk type and data as PNG
        // requires; without it, createImage would meet a mismatched chunk checksum.
        for (int i = begin - 4; i < begin + chunkLength; i++) {
            crc ^= pngBuf[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        crc = ~crc;
        for (int i = 0; i < 4; i++) {
            // The CRC is written big-endian directly after the chunk data.
            pngBuf[begin + chunkLength + i] = (byte) (crc >>> (24 - 8 * i));
        }
        return Image.createImage(pngBuf, 0, pngBuf.length);
    }
}
