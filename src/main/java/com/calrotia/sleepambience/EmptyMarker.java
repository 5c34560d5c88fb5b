/*
 * Declares a final class with no fields or methods.
 */
package com.calrotia.sleepambience;

public final class EmptyMarker {

}
