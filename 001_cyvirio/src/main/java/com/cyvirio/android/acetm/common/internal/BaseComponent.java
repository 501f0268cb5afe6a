/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.cyvirio.android.acetm.common.internal;

public abstract class BaseComponent {
}
