/*
 * An empty abstract class with no fields or methods.
 */
package com.lormevel.pribadiku.helper;

public abstract class HelperBase {
}
