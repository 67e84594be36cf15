/*
 * Contract for asking a skin whether it answers to a given name.
 */
package com.torbedor.iReader.skin;

public interface SkinSource {
	boolean matches(String name);
}
