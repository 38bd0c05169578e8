/*
 * Declares a public class with no fields or methods of its own.
 */
package com.nornetia.gameplus.upgrade;

public class UtilityBase {
}
