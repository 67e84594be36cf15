package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;

final class FolderCleanTask implements Runnable {
	final MarkManager owner;
	private final String path;

	FolderCleanTask(MarkManager markManager, String path) {
		this.owner = markManager;
		this.path = path;
	}

	@Override
	public final void run() {
		try {
			// Example: "《Book》.PDF" lowercases to "《book》.pdf", then strips to "book". Any
			// directory under the root whose absolute path contains that text is deleted.
			String filename = new File(this.path).getName().toLowerCase()
					.replace("《", "").replace("》", "").replace(".pdf", "");
			// If the root cannot be listed, the exception is caught and nothing is deleted.
			File[] files = new File(AppPaths.getRootDir()).listFiles();
			for (File tempfile : files) {
				if ((!tempfile.isDirectory())
						|| (!tempfile.getAbsolutePath().contains(filename))) {
					continue;
				}
				FileUtil.deleteRecursively(tempfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
