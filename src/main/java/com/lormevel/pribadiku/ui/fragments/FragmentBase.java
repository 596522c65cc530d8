/*
 * Empty abstract base type that declares no members for subclasses to inherit.
 */
package com.lormevel.pribadiku.ui.fragments;

public abstract class FragmentBase {
}
