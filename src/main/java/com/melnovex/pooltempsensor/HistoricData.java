/*
 * Holds an index together with a list of high/low integer pairs; the constructor replaces the
 * default empty list with the one given, so getHighLow returns that same list, or null if null was
 * passed.
 */
package com.melnovex.pooltempsensor;

import java.util.ArrayList;
import java.util.List;

public class HistoricData {

    private int            index;
    private List<HighLow>  highLow = new ArrayList<>();

    public HistoricData(int _index, List<HighLow> _highLow) {
        index   = _index;
        highLow = _highLow;
    }

    public static class HighLow {
        public int high;
        public int low;

        public HighLow(int _high, int _low) {
            high = _high;
            low  = _low;
        }
    }

    public int getIndex() {
        return index;
    }

    public List<HighLow> getHighLow() {
        return highLow;
    }
}
