/*
 * Package-private enum with two constants, MIN and MAX.
 */
package com.calrotia.sleepambience.creation;

enum RangeBound {
	MIN, MAX
}
