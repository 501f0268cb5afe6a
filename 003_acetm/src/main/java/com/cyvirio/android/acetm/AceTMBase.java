/*
 * Declares an empty package-private base class that AceTM extends.
 */
package com.cyvirio.android.acetm;

abstract class AceTMBase {

}
