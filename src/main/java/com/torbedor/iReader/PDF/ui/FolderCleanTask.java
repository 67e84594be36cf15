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
			// Only the book's own folder under the root goes: "《Book》.PDF" has "pdf_book".
			FileUtil.deleteRecursively(new File(AppPaths.getPdfBookDir(this.path)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
