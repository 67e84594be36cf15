/*
 * Enum of the two shelf modes, Edit and Pub.
 */
package com.torbedor.iReader.bookshelf.ui;

public enum ShelfMode {

	/** 编辑模式 **/
	Edit,

	/** 正常的浏览模式 **/
	Pub;
}
