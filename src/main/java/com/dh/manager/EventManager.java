/*
 * Declares an empty class with no fields or methods.
 */
package com.dh.manager;

public class EventManager {
}
