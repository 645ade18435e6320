/*
 * Contract for types that supply an array of strings naming sensitive parameters.
 */
package net.lanrerio.utils;

public interface SenstiveData {
	public String[] getSenstiveParams();
}
