/*
 * An empty abstract class with no members, so subclasses inherit nothing from it.
 */
package com.lormevel.pribadiku.ui.activity;

public abstract class AbstractActivityHelper {
}
