/*
 * Holds one shared integer constant, LEBIAN_AREA, set to one.
 */
package com.renberex.xgame.sdk;

public class CommonConstants {
	public static final int LEBIAN_AREA = 1; 
}
