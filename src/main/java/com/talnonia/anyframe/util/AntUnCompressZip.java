/*
 * Runs the unzip and reports through the listener: startUpzip first, then upzipFailtrue on an
 * IOException or upzipSucc otherwise.
 */
package com.talnonia.anyframe.util;

import java.io.IOException;

/**
 * 解压课件zip包，zip包保留（之后还要用它找课件目录）。解压交给
 * com.ixvetec.wawalooo.android.phone.download.AntUnCompressZip，在调用线程上同步进行。
 */
public class AntUnCompressZip {

	public interface UpZipListener {
		void startUpzip();

		void upzipSucc();

		void upzipFailtrue();
	}

	public static void readByZipInputStream(String zipFile, String destDir, UpZipListener listener) {
		listener.startUpzip();
		try {
			// Exceptions other than IOException pass straight through, and neither ending callback
			// runs.
			new com.ixvetec.wawalooo.android.phone.download.AntUnCompressZip().readByZipInputStream(zipFile, destDir);
		} catch (IOException e) {
			listener.upzipFailtrue();
			return;
		}
		listener.upzipSucc();
	}
}
