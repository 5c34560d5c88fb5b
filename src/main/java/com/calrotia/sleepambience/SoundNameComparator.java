/*
 * Orders sound records by their name field, index 1, ignoring letter case.
 */
package com.calrotia.sleepambience;

import java.util.Comparator;

class SoundNameComparator implements Comparator<String[]> {

    @Override
    public int compare(String[] lhs, String[] rhs) {

        return lhs[1].compareToIgnoreCase(rhs[1]);
    }
}
