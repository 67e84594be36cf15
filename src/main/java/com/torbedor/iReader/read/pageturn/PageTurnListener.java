/*
 * No arguments are passed; the listener learns only that a draw took place.
 */
package com.torbedor.iReader.read.pageturn;

/** Told each time a page-turn effect has put a page on the screen. */
public interface PageTurnListener {
	void onPageDrawn();
}
