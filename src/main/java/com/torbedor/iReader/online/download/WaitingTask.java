/*
 * Plain holder that TaskManager keeps until the request can run.
 */
package com.torbedor.iReader.online.download;

/** A chapter request of TaskManager waiting for its turn. */
final class WaitingTask {
	int bookId;
	int chapterId;
	int type;
}
