/*
 * Chains the chunk uploads of a MultipartUploader. Each TEXT reply advances chunkIndex and sends
 * the next chunk, stopping after index chunkCount - 1; any other result ends the chain.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/**
 * The server took a chunk of a MultipartUploader: the next chunk goes, while there is one. The
 * first chunk is the whole file (chunkSize is its length), so one POST carries it.
 */
final class PdfThreads implements ProgressListener {
	final MultipartUploader uploader;

	PdfThreads(MultipartUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		// Example: with chunkCount 1, the first reply sends nothing more.
		if (code == Downloader.TEXT && uploader.chunkIndex + 1 < uploader.chunkCount) {
			uploader.chunkIndex++;
			uploader.sendChunk();
		}
	}
}
