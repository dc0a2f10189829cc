/*
 * Summarizes and converts lists of HistoricData.HighLow readings, which are taken to be in
 * Fahrenheit. convert checks the app's unit setting and, for Celsius, maps each pair through
 * convertHighLowToCelsius, which rounds both values with convertToCelsius.
 */
package com.melnovex.pooltempsensor.utility;

import com.melnovex.pooltempsensor.HistoricData;
import com.melnovex.pooltempsensor.app.MelnoVexApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Util {
    public static int overallHigh(List<HistoricData.HighLow> values) {
        // Starting at 0 means an empty list, or one whose highs are all 0 or below, returns 0.
        int overallHigh=0;

        for (int i=0;i<values.size(); i++){
            if (values.get(i).high > overallHigh){
                overallHigh = values.get(i).high;
            }
        }
        return overallHigh;
    }

    public static int overallLow(List<HistoricData.HighLow> values) {
        // An empty list returns 1000.
        int overallLow=1000; // start above any expected reading

        for (int i=0;i<values.size(); i++){
            if (values.get(i).low < overallLow){
                overallLow = values.get(i).low;
            }
        }
        return overallLow;
    }

    public static int convertToCelsius(int parmInF){
        // The int difference is divided as a double and rounded to the nearest whole number, e.g.
        // 75 gives 43/1.8 = 23.9, returned as 24.
        int tempCelsius = (int) Math.round((parmInF-32)/1.8);
        return  tempCelsius;
    }

    public static HistoricData.HighLow convertHighLowToCelsius(HistoricData.HighLow inF){
        return new HistoricData.HighLow(convertToCelsius(inF.high), convertToCelsius(inF.low));
    }

    public static List<HistoricData.HighLow> convert(MelnoVexApplication app, List<HistoricData.HighLow> inputValues){
       List<HistoricData.HighLow> tempInC;

        // In Fahrenheit mode the same list is returned; otherwise a new list is built and the
        // input list is left unchanged.
        if(!app.isFahrenheit()){
            tempInC = new ArrayList<HistoricData.HighLow>();
            for (Iterator<HistoricData.HighLow> iterator = inputValues.iterator(); iterator.hasNext(); ) {
                HistoricData.HighLow valueInF = iterator.next();
                HistoricData.HighLow valueInC = Util.convertHighLowToCelsius(valueInF);
                tempInC.add(valueInC);
            }
            inputValues = tempInC;
        }
        return inputValues;
    }

}
