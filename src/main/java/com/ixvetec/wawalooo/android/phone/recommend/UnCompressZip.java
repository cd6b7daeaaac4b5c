/*
 * Extracts a zip archive into a directory and then deletes the archive. Entries are read one after
 * another through a ZipInputStream that sits on a CRC32-checked file stream. File entries are
 * copied through a buffered wrapper, with their parent folders created as needed. Directory
 * entries become folders. Entries whose resolved path falls outside the target directory are
 * skipped.
 */
package com.ixvetec.wawalooo.android.phone.recommend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件
 */
public class UnCompressZip {
    private String zippath;// 要解压缩文件路径
    private int tag; // 记录使用哪种方法解压缩，1：表示使用ZipInputStream
    /**
     * Counts extracted file entries and keeps growing across calls on the same instance.
     */
    private int fileCount = 0;
    public final static int TAG = 1;

    public void readByZipInputStream(String archive, String decompressDir) throws IOException {
        BufferedInputStream bi;
        zippath = archive;
        File fileDirectory = new File(decompressDir);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        tag = TAG;
        int sum = 0;
        FileInputStream fileInputStream = new FileInputStream(zippath);
        CheckedInputStream checkedInputStream = new CheckedInputStream(fileInputStream, new CRC32());
        ZipInputStream in = new ZipInputStream(checkedInputStream);
        // Reading bi returns the current entry's bytes only, because ZipInputStream reports -1 at
        // each entry's end; the next getNextEntry then moves on.
        bi = new BufferedInputStream(in);
        // The trailing separator stops a sibling folder from passing the prefix test, e.g. root
        // /data/out/ rejects /data/out2/a.
        String rootPath = fileDirectory.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            String entryName = entry.getName(); // 名字包括后缀
            long csize = entry.getCompressedSize();
            // 跳过解压后会落在解压目录之外的条目
            if (!new File(decompressDir + "/" + entryName).getCanonicalPath().startsWith(rootPath)) {
                continue;
            }
            if (!entry.isDirectory()) { // 如果是文件的话，就解压
                // Parent folders are created here, since a file entry's folder may have no earlier
                // directory entry.
                File parentDir = new File(decompressDir + "/" + entryName).getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(decompressDir + "/" + entryName));
                byte[] fileContent = new byte[1024];
                int readCount = bi.read(fileContent);
                while (readCount != -1) {
                    bos.write(fileContent, 0, readCount);
                    readCount = bi.read(fileContent);
                }
                // Counts file entries only; directories and skipped entries are not counted.
                fileCount++;
                bos.close();
            } else { // 如果是文件夹，在解压根目录下创建对应文件夹
                File decompressDirFile = new File(decompressDir + "/" + entryName);
                if (!decompressDirFile.exists()) {
                    decompressDirFile.mkdirs();
                }
            }
            sum += csize;
        }
        // Closing the outermost wrapper closes the whole chain down to the file stream.
        bi.close();
        File file = new File(archive);
        if (file.exists()) {
            // The archive is removed only when every entry was processed without an exception.
            file.delete();
        }
    }
}
