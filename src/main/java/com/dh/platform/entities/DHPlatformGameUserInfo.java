package com.dh.platform.entities;

/**
 * The game's user info as the game sends it to setGameUserInfo.
 */
public class DHPlatformGameUserInfo {
}
