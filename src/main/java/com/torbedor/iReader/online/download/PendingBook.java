/*
 * A plain pair of ints; the constructor ignores its byte argument.
 */
package com.torbedor.iReader.online.download;

/** A serial book waiting for its chapter-list check: its database row and its book id. */
final class PendingBook {
	int rowId;
	int bookId;

	PendingBook(byte unused) {
	}
}
