/*
 * Extracts every zip entry into a target directory, refusing any entry whose resolved path leaves
 * it. readByZipInputStream checks each entry with isInsideDir before creating directories or
 * copying bytes.
 */
package com.ixvetec.wawalooo.android.phone.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class AntUnCompressZip {

	/**
	 * 将zip包解压到指定目录
	 * @param archive zip包文件路径
	 * @param decompressDir 解压目录路径
	 * @throws IOException
	 */
	public void readByZipInputStream(String archive, String decompressDir)
			throws IOException {
		// The trailing slash lets entry names be appended directly: "out" plus "a/b.txt" gives
		// "out/a/b.txt".
		if (!decompressDir.endsWith("/"))
			decompressDir += "/";
		byte[] buffer = new byte[1024];
		int readedBytes;

		ZipFile zf = new ZipFile(new File(archive));
		try {
		Enumeration<ZipEntry> em = zf.getEntries();
		File baseDir = new File(decompressDir).getCanonicalFile();

		while (em.hasMoreElements()) {
			ZipEntry ze = em.nextElement();
			File nf = new File(decompressDir + ze.getName());
			// A rejected entry aborts the whole extraction, and files from earlier entries stay on
			// disk.
			if (!isInsideDir(baseDir, nf))
				throw new IOException("Entry is outside of the target dir: "
						+ ze.getName());

			if (ze.isDirectory())
				nf.mkdirs(); // 定位到文件最底层，然后新建该目录，即可展开所有的文件
			else {
				if (!nf.getParentFile().exists())
					nf.getParentFile().mkdirs(); // 这个地方要注意，否则有些文件将无法展开
				FileOutputStream out = new FileOutputStream(nf);
				InputStream in = zf.getInputStream(ze);

				while ((readedBytes = in.read(buffer)) > 0)
					out.write(buffer, 0, readedBytes);
				
				in.close();
				out.close();
			}
		}
		} finally {
			zf.close();
		}
	}

	/**
	 * Compares canonical paths: base /data/out and entry "../x" resolve to /data/x, which lacks
	 * the /data/out/ prefix. The added separator stops /data/outside from matching.
	 */
	private static boolean isInsideDir(File baseDir, File file)
			throws IOException {
		String basePath = baseDir.getPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath))
			return true;
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return filePath.startsWith(basePath);
	}
}
