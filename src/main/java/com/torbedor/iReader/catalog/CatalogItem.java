/*
 * Adds tree data to a chapter. The level goes from the constructor into the inherited field, while
 * the children and expanded flags can change later as the tree is built and browsed.
 */
package com.torbedor.iReader.catalog;

import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/**
 * An entry of a contents tree: a chapter with its depth (level), whether entries one level deeper
 * follow it, and whether those are shown.
 */
public class CatalogItem extends ChapterItem
{
	/**
	 * Can be changed after construction; ChmCatalog sets it when a deeper entry follows.
	 */
	private boolean children;
	/**
	 * Starts false until setExpanded is called.
	 */
	private boolean expanded;

	public CatalogItem(String title, ElementMeta meta, int level, boolean children)
	{
		super(title, meta);
		this.level = level;
		this.children = children;
	}

	/** The entry's place as a key (its title when it has none). */
	public String getKey()
	{
		// meta is the inherited position. Two entries without one but with the same title share a
		// key.
		return meta == null ? title : meta.toKey();
	}

	public boolean hasChildren()
	{
		return children;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public void setChildren(boolean children)
	{
		this.children = children;
	}
}
