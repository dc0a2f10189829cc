/*
 * Checks the lookup tables and temperature helpers of the utility package against fixed values.
 */
package com.melnovex.pooltempsensor.utility;

import static org.junit.Assert.assertEquals;

import com.melnovex.pooltempsensor.HistoricData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UtilityTest {
    @Test
    public void companyNamesComeFromTheirCodeAndUnknownCodesSayUnknown() {
        assertEquals("Apple, Inc.", CompanyIdentifiers.companyNameFromCode(76));
        assertEquals("unknown", CompanyIdentifiers.companyNameFromCode(65535));
    }

    @Test
    public void gattAttributesLookUpByLowerCaseUuidElseTheDefault() {
        assertEquals("Temp and Battery", PoolPodzGattAttributes.lookup(PoolPodzGattAttributes.TEMP_AND_BATTERY, "x"));
        // The lookup is case sensitive: the upper-case form of a known UUID falls back to the
        // default.
        assertEquals("x", PoolPodzGattAttributes.lookup(PoolPodzGattAttributes.TEMP_AND_BATTERY.toUpperCase(), "x"));
        // SW_REVISION_STRING exists as a constant but has no name in the lookup.
        assertEquals("x", PoolPodzGattAttributes.lookup(PoolPodzGattAttributes.SW_REVISION_STRING, "x"));
    }

    @Test
    public void highLowAndCelsiusConversion() {
        List<HistoricData.HighLow> values = Arrays.asList(new HistoricData.HighLow(80, 70), new HistoricData.HighLow(85, 72));

        assertEquals(85, Util.overallHigh(values));
        assertEquals(70, Util.overallLow(values));
        // On an empty list the helpers return their starting values, 0 for the high and 1000 for
        // the low.
        assertEquals(0, Util.overallHigh(Collections.<HistoricData.HighLow>emptyList()));
        assertEquals(1000, Util.overallLow(Collections.<HistoricData.HighLow>emptyList()));
        // Results are rounded: 75°F is 23.9°C, giving 24, and 0°F is −17.8°C, giving −18.
        assertEquals(24, Util.convertToCelsius(75));
        assertEquals(-18, Util.convertToCelsius(0));
        assertEquals(29, Util.convertHighLowToCelsius(values.get(1)).high);
    }
}
