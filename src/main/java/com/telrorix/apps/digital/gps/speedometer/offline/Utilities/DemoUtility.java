/*
 * Supplies a ready-made GpsSpeedometerModel filled entirely from constants, so a sample tracking
 * record exists without any recorded data. Tracking sets the model's summary fields one by one,
 * reads the name from the app's string resources, and then attaches the list that
 * getTrackingPoints builds. Neither method keeps state between calls: each call allocates a new
 * model and a new list, so a caller that edits what it gets back does not change what the next
 * call returns. The only precondition is that Tracking gets a usable Context, because the name
 * lookup goes through its resources.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

import android.content.Context;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;
import com.telrorix.apps.digital.gps.speedometer.offline.model.TrackingLocation;

import java.util.ArrayList;

/**
 * Has only static methods and no fields, so callers use it without creating an instance, and
 * everything it returns is built from literals at call time.
 */
public class DemoUtility {

    /**
     * Builds the sample model through a straight run of setter calls and returns it, and its only
     * input is the Context used for the name lookup. A null context throws a NullPointerException
     * at getResources, and a missing string resource makes getString throw
     * Resources.NotFoundException. In both cases the exception leaves the method and the
     * half-filled local model is dropped, never returned.
     */
    public static GpsSpeedometerModel Tracking(Context context){
        // A fresh model on every call, with nothing cached in a static field, so repeated calls
        // repeat the resource lookup and rebuild the whole point list.
        GpsSpeedometerModel speedometerModel=new GpsSpeedometerModel();
        // The name is fetched from resources on each call instead of being stored as a literal, so
        // it follows the device's current resource configuration, such as locale, at the moment
        // Tracking runs.
        speedometerModel.setTrackingName(context.getResources().getString(R.string.demoTracking));
        // The speed summary values here and on the next line are fixed literals, not computed from
        // the point list below, so editing the points in getTrackingPoints leaves these numbers
        // unchanged.
        speedometerModel.setAvgSpeed(28.334);
        speedometerModel.setMaxSpeed(36.62);
        speedometerModel.setDate("");
        // The distance 5000 equals the sixth argument of the final entry in getTrackingPoints,
        // which is also the largest value that argument reaches across the list.
        speedometerModel.setDistance(5000.00f);
        // Given as a finished string, so no duration is measured, computed or formatted here.
        speedometerModel.setTimeExecution("00:3:37");
        // getTrackingPoints builds a new list on every call, so the list passed to this model is
        // never the same object as one passed to the model of any earlier call.
        speedometerModel.setmLocationArrayList(getTrackingPoints());
        // Returns the local model directly, and the class keeps no reference to it afterwards.
        return speedometerModel;
    }

    /**
     * Returns 190 TrackingLocation entries in the order the add calls appear, because ArrayList
     * keeps insertion order. Index 0 is the first add below and index 189 is the last. Every entry
     * passes 0.0 as its first constructor argument and 0 as its fifth, so only the second, third,
     * fourth and sixth arguments differ from entry to entry.
     */
    private static ArrayList<TrackingLocation> getTrackingPoints(){
        // A new list per call means the caller owns the result and may add, remove or reorder
        // points without affecting later calls.
        ArrayList<TrackingLocation> arrayList=new ArrayList<>();

        // Across the list the second argument falls from 33.98099187 to its lowest value,
        // 33.96541964, and then rises slightly to 33.96602823 at the end. The third argument moves
        // from 73.03281412 down to 72.98666477. Both change by small steps per entry: from this
        // entry to the next, the second argument drops by 0.00031063 and the third rises by
        // 0.00003765.
        arrayList.add(new TrackingLocation(0.0,33.98099187,73.03281412,24.7,0,0));
        // The sixth argument starts at 0 on the first entry and never decreases from one entry to
        // the next, ending at 5000. Neighbouring entries often repeat a value, as the first two do
        // with 0 and the two entries further down do with 1000.
        arrayList.add(new TrackingLocation(0.0,33.98068124,73.03285177,25.5,0,0.0346));
        arrayList.add(new TrackingLocation(0.0,33.98042049,73.03288168,25.5,0,0.0637));
        arrayList.add(new TrackingLocation(0.0,33.98023493,73.03286843,24.7,0,0.0843));
        arrayList.add(new TrackingLocation(0.0,33.98000409,73.03287775,24.7,0,0.1092));
        arrayList.add(new TrackingLocation(0.0,33.97980348,73.03286979,24.4,0,0.1322));
        // The fourth argument stays within 23.05 and 35.1666 over the whole list and moves only a
        // little between neighbouring entries, as here, where it repeats the previous entry's
        // 23.6.
        arrayList.add(new TrackingLocation(0.0,33.97959892,73.03286343,23.6,0,0.1549));
        arrayList.add(new TrackingLocation(0.0,33.97937311,73.03286486,23.6,0,0.1799));
        arrayList.add(new TrackingLocation(0.0,33.97917471,73.03286681,23.3,0,0.2019));
        arrayList.add(new TrackingLocation(0.0,33.97897887,73.03286506,23.05,0,0.2237));
        arrayList.add(new TrackingLocation(0.0,33.97878151,73.0328421,23.05,0,0.2457));
        arrayList.add(new TrackingLocation(0.0,33.97858581,73.03281694,23.3,0,0.2675));
        arrayList.add(new TrackingLocation(0.0,33.97839506,73.03278311,23.05,0,0.2889));
        arrayList.add(new TrackingLocation(0.0,33.97819696,73.03271965,23.3,0,0.3116));
        arrayList.add(new TrackingLocation(0.0,33.97799622,73.03273659,23.05,0,0.3339));
        arrayList.add(new TrackingLocation(0.0,33.97779464,73.03261918,23.6,0,0.3588));
        arrayList.add(new TrackingLocation(0.0,33.97760489,73.03248329,23.88,0,0.3833));
        arrayList.add(new TrackingLocation(0.0,33.9773621,73.03242226,24.4,0,0.4108));
        arrayList.add(new TrackingLocation(0.0,33.97714374,73.03232896,25.0,0,0.4365));
        arrayList.add(new TrackingLocation(0.0,33.9769309,73.03225968,24.4,0,0.4612));
        arrayList.add(new TrackingLocation(0.0,33.97675818,73.03213616,24.16,0,0.4833));
        arrayList.add(new TrackingLocation(0.0,33.9766142,73.03193684,24.16,0,0.5077));
        arrayList.add(new TrackingLocation(0.0,33.97643653,73.03177389,24.16,0,0.5325));
        arrayList.add(new TrackingLocation(0.0,33.97626843,73.0316407,23.88,0,0.5548));
        arrayList.add(new TrackingLocation(0.0,33.97612368,73.03147841,23.6,0,0.5768));
        arrayList.add(new TrackingLocation(0.0,33.97597142,73.03132352,23.6,0,0.5989));
        arrayList.add(new TrackingLocation(0.0,33.97581952,73.03114,23.88,0,0.6228));
        arrayList.add(new TrackingLocation(0.0,33.97567272,73.03094235,23.6,0,0.6473));
        arrayList.add(new TrackingLocation(0.0,33.97553136,73.03073799,23.88,0,0.6718));
        arrayList.add(new TrackingLocation(0.0,33.97538367,73.03054175,23.6,0,0.6963));
        arrayList.add(new TrackingLocation(0.0,33.9752592,73.03033891,23.6,0,0.7196));
        arrayList.add(new TrackingLocation(0.0,33.97513092,73.03013167,23.6,0,0.7434));
        arrayList.add(new TrackingLocation(0.0,33.97502262,73.02989132,23.6,0,0.7687));
        arrayList.add(new TrackingLocation(0.0,33.97492091,73.0296618,23.6,0,0.7927));
        arrayList.add(new TrackingLocation(0.0,33.97482828,73.02942568,24.4,0,0.8168));
        arrayList.add(new TrackingLocation(0.0,33.97475365,73.02918518,24.4,0,0.8405));
        arrayList.add(new TrackingLocation(0.0,33.97467501,73.02893513,24.4,0,0.8652));
        arrayList.add(new TrackingLocation(0.0,33.97459317,73.02867324,25.0,0,0.8911));
        arrayList.add(new TrackingLocation(0.0,33.97449417,73.02840857,24.7,0,0.9179));
        arrayList.add(new TrackingLocation(0.0,33.97440711,73.02814417,25.0,0,0.9442));
        arrayList.add(new TrackingLocation(0.0,33.97430699,73.02789823,25.27,0,0.9695));
        arrayList.add(new TrackingLocation(0.0,33.97421056,73.02765638,25.0,0,0.9942));
        // The sixth argument takes 1000 on this entry and the next, then steps up by 100 at a
        // time, with each step held for one to five consecutive entries, until it reaches 5000.
        arrayList.add(new TrackingLocation(0.0,33.9741146,73.02739614,25.27,0,1000));
        arrayList.add(new TrackingLocation(0.0,33.97401687,73.0271449,25.27,0,1000));
        arrayList.add(new TrackingLocation(0.0,33.97392644,73.02687448,25.55,0,1100));
        arrayList.add(new TrackingLocation(0.0,33.97382609,73.02662223,25.55,0,1100));
        arrayList.add(new TrackingLocation(0.0,33.97374127,73.02635215,25.83,0,1100));
        arrayList.add(new TrackingLocation(0.0,33.97364236,73.02609687,25.83,0,1200));
        arrayList.add(new TrackingLocation(0.0,33.97353951,73.02585475,25.55,0,1200));
        arrayList.add(new TrackingLocation(0.0,33.97344392,73.02559086,26.11,0,1200));
        arrayList.add(new TrackingLocation(0.0,33.97334291,73.02532266,26.11,0,1200));
        arrayList.add(new TrackingLocation(0.0,33.97325461,73.02506075,26.38,0,1300));
        arrayList.add(new TrackingLocation(0.0,33.97316111,73.02480862,26.11,0,1300));
        arrayList.add(new TrackingLocation(0.0,33.97306475,73.02456875,26.11,0,1300));
        arrayList.add(new TrackingLocation(0.0,33.97296828,73.0243292,26.11,0,1300));
        arrayList.add(new TrackingLocation(0.0,33.97286419,73.02408157,26.11,0,1400));
        arrayList.add(new TrackingLocation(0.0,33.9727566,73.02382083,26.94,0,1400));
        arrayList.add(new TrackingLocation(0.0,33.9726406,73.02353144,27.777,0,1400));
        arrayList.add(new TrackingLocation(0.0,33.97254163,73.02325823,27.5,0,1400));
        arrayList.add(new TrackingLocation(0.0,33.97242347,73.02300118,27.5,0,1400));
        arrayList.add(new TrackingLocation(0.0,33.97231171,73.02273086,27.777,0,1500));
        arrayList.add(new TrackingLocation(0.0,33.97221719,73.02245744,27.5,0,1500));
        arrayList.add(new TrackingLocation(0.0,33.9721352,73.02218379,27.2222,0,1500));
        arrayList.add(new TrackingLocation(0.0,33.97203059,73.02191551,27.2222,0,1600));
        arrayList.add(new TrackingLocation(0.0,33.97193353,73.02165143,27.2222,0,1600));
        arrayList.add(new TrackingLocation(0.0,33.97183598,73.02136026,27.777,0,1600));
        arrayList.add(new TrackingLocation(0.0,33.97171991,73.02108882,27.777,0,1700));
        arrayList.add(new TrackingLocation(0.0,33.97163161,73.02081697,27.5,0,1700));
        arrayList.add(new TrackingLocation(0.0,33.97152432,73.02055163,27.777,0,1700));
        arrayList.add(new TrackingLocation(0.0,33.97141684,73.02028107,27.777,0,1700));
        arrayList.add(new TrackingLocation(0.0,33.97132755,73.02001977,27.777,0,1800));
        arrayList.add(new TrackingLocation(0.0,33.9712274,73.01974485,27.777,0,1800));
        arrayList.add(new TrackingLocation(0.0,33.97113119,73.01946848,27.777,0,1800));
        arrayList.add(new TrackingLocation(0.0,33.97103758,73.01920152,28.055,0,1900));
        arrayList.add(new TrackingLocation(0.0,33.97092813,73.01894012,27.5,0,1900));
        arrayList.add(new TrackingLocation(0.0,33.97082361,73.01866657,27.777,0,1900));
        arrayList.add(new TrackingLocation(0.0,33.97072094,73.01838247,28.055,0,1900));
        arrayList.add(new TrackingLocation(0.0,33.97061532,73.01810947,27.777,0,2000));
        arrayList.add(new TrackingLocation(0.0,33.97051439,73.01782656,28.055,0,2000));
        arrayList.add(new TrackingLocation(0.0,33.97040075,73.01755314,27.777,0,2000));
        arrayList.add(new TrackingLocation(0.0,33.97030298,73.01729194,27.777,0,2000));
        arrayList.add(new TrackingLocation(0.0,33.97019313,73.01701902,28.333,0,2100));
        arrayList.add(new TrackingLocation(0.0,33.97010418,73.01673191,28.055,0,2100));
        arrayList.add(new TrackingLocation(0.0,33.96999008,73.01644946,28.055,0,2100));
        arrayList.add(new TrackingLocation(0.0,33.96988415,73.01617522,28.055,0,2200));
        arrayList.add(new TrackingLocation(0.0,33.96977268,73.01589223,28.055,0,2200));
        arrayList.add(new TrackingLocation(0.0,33.96966439,73.01562305,28.055,0,2200));
        arrayList.add(new TrackingLocation(0.0,33.96957342,73.01533031,28.333,0,2200));
        arrayList.add(new TrackingLocation(0.0,33.9694641,73.01504361,28.6111,0,2300));
        arrayList.add(new TrackingLocation(0.0,33.96935706,73.01476528,28.333,0,2300));
        arrayList.add(new TrackingLocation(0.0,33.96924341,73.01450096,28.333,0,2300));
        arrayList.add(new TrackingLocation(0.0,33.96912539,73.01422399,28.6111,0,2400));
        arrayList.add(new TrackingLocation(0.0,33.96901056,73.01394366,28.6111,0,2400));
        arrayList.add(new TrackingLocation(0.0,33.96889108,73.01368432,28.333,0,2400));
        arrayList.add(new TrackingLocation(0.0,33.96876417,73.01341386,28.6111,0,2400));
        arrayList.add(new TrackingLocation(0.0,33.968637,73.0131426,28.6111,0,2500));
        arrayList.add(new TrackingLocation(0.0,33.96851799,73.01287155,29.1666,0,2500));
        arrayList.add(new TrackingLocation(0.0,33.96840692,73.01260197,28.333,0,2500));
        arrayList.add(new TrackingLocation(0.0,33.9682762,73.01233803,28.333,0,2600));
        arrayList.add(new TrackingLocation(0.0,33.9681261,73.01209004,27.777,0,2600));
        arrayList.add(new TrackingLocation(0.0,33.96801169,73.01183586,27.777,0,2600));
        arrayList.add(new TrackingLocation(0.0,33.96788348,73.01158369,27.2222,0,2600));
        arrayList.add(new TrackingLocation(0.0,33.9677491,73.01135306,27.2222,0,2700));
        arrayList.add(new TrackingLocation(0.0,33.96761883,73.01110781,26.94,0,2700));
        arrayList.add(new TrackingLocation(0.0,33.96748302,73.01083366,26.9444,0,2700));
        arrayList.add(new TrackingLocation(0.0,33.96735082,73.01059658,27.2222,0,2700));
        arrayList.add(new TrackingLocation(0.0,33.96720058,73.01036122,26.9444,0,2800));
        arrayList.add(new TrackingLocation(0.0,33.96706954,73.01013743,26.9444,0,2800));
        arrayList.add(new TrackingLocation(0.0,33.96691417,73.00990076,26.9444,0,2800));
        arrayList.add(new TrackingLocation(0.0,33.96676791,73.00966848,26.9444,0,2900));
        arrayList.add(new TrackingLocation(0.0,33.96662967,73.00944622,26.11,0,2900));
        arrayList.add(new TrackingLocation(0.0,33.96649873,73.00922308,25.83,0,2900));
        arrayList.add(new TrackingLocation(0.0,33.96636809,73.00901559,25.27,0,2900));
        arrayList.add(new TrackingLocation(0.0,33.96623699,73.00880985,24.7,0,3000));
        arrayList.add(new TrackingLocation(0.0,33.96611671,73.00857837,24.4,0,3000));
        arrayList.add(new TrackingLocation(0.0,33.96599622,73.00835922,23.88,0,3000));
        arrayList.add(new TrackingLocation(0.0,33.96587953,73.00812534,24.16,0,3000));
        arrayList.add(new TrackingLocation(0.0,33.96576461,73.00789465,24.7,0,3100));
        arrayList.add(new TrackingLocation(0.0,33.96567152,73.00766349,23.88,0,3100));
        arrayList.add(new TrackingLocation(0.0,33.9656053,73.00740871,24.16,0,3100));
        arrayList.add(new TrackingLocation(0.0,33.96552118,73.00718175,24.4,0,3100));
        // Around here the second argument stops falling and levels off near 33.9654, while the
        // third keeps decreasing, so from this point on the entries differ mainly in their third
        // argument.
        arrayList.add(new TrackingLocation(0.0,33.96546918,73.00691809,24.7,0,3200));
        arrayList.add(new TrackingLocation(0.0,33.96544713,73.00665123,24.16,0,3200));
        arrayList.add(new TrackingLocation(0.0,33.96541964,73.00639141,23.88,0,3200));
        arrayList.add(new TrackingLocation(0.0,33.96542326,73.00614035,23.3,0,3200));
        arrayList.add(new TrackingLocation(0.0,33.96543132,73.00587435,23.88,0,3300));
        arrayList.add(new TrackingLocation(0.0,33.96545143,73.00560342,23.88,0,3300));
        arrayList.add(new TrackingLocation(0.0,33.96546455,73.0053315,24.4,0,3300));
        arrayList.add(new TrackingLocation(0.0,33.96545196,73.00506461,25.0,0,3300));
        arrayList.add(new TrackingLocation(0.0,33.96544307,73.00478897,25.0,0,3300));
        arrayList.add(new TrackingLocation(0.0,33.96543393,73.0045077,25.55,0,3400));
        arrayList.add(new TrackingLocation(0.0,33.96544601,73.00421042,26.11,0,3400));
        arrayList.add(new TrackingLocation(0.0,33.9654427,73.0039319,26.11,0,3400));
        arrayList.add(new TrackingLocation(0.0,33.9654442,73.0036315,26.9444,0,3500));
        arrayList.add(new TrackingLocation(0.0,33.96543498,73.003354,27.2222,0,3500));
        arrayList.add(new TrackingLocation(0.0,33.96543672,73.00305652,26.9444,0,3500));
        arrayList.add(new TrackingLocation(0.0,33.96545037,73.00276649,27.5,0,3500));
        arrayList.add(new TrackingLocation(0.0,33.9654443,73.00245183,27.2222,0,3600));
        arrayList.add(new TrackingLocation(0.0,33.96544683,73.00216864,27.2222,0,3600));
        arrayList.add(new TrackingLocation(0.0,33.9654414,73.00187512,27.2222,0,3600));
        arrayList.add(new TrackingLocation(0.0,33.9654319,73.00157642,28.055,0,3600));
        arrayList.add(new TrackingLocation(0.0,33.96544525,73.00126656,27.2222,0,3700));
        arrayList.add(new TrackingLocation(0.0,33.96545067,73.00097507,26.9444,0,3700));
        arrayList.add(new TrackingLocation(0.0,33.96545762,73.00067008,27.2222,0,3800));
        arrayList.add(new TrackingLocation(0.0,33.96546716,73.00037691,26.38,0,3800));
        arrayList.add(new TrackingLocation(0.0,33.96547262,73.00008952,26.94,0,3800));
        // The third argument drops below 73 on this entry, from 73.00008952 on the previous entry
        // to 72.99979629, and keeps decreasing in similar steps until the end of the list.
        arrayList.add(new TrackingLocation(0.0,33.96547489,72.99979629,26.9444,0,3800));
        arrayList.add(new TrackingLocation(0.0,33.96545835,72.99950834,26.11,0,3800));
        arrayList.add(new TrackingLocation(0.0,33.9654551,72.99920902,26.94,0,3900));
        arrayList.add(new TrackingLocation(0.0,33.96545667,72.99892361,26.38,0,3900));
        arrayList.add(new TrackingLocation(0.0,33.96546616,72.99862437,26.9444,0,3900));
        arrayList.add(new TrackingLocation(0.0,33.9654586,72.99834194,26.9444,0,3900));
        arrayList.add(new TrackingLocation(0.0,33.96545526,72.99803423,28.6111,0,4000));
        arrayList.add(new TrackingLocation(0.0,33.96546082,72.99773992,28.055,0,4000));
        arrayList.add(new TrackingLocation(0.0,33.96546226,72.99742725,28.333,0,4000));
        arrayList.add(new TrackingLocation(0.0,33.96545885,72.99710359,28.6111,0,4100));
        arrayList.add(new TrackingLocation(0.0,33.96546052,72.99679104,28.8888,0,4100));
        arrayList.add(new TrackingLocation(0.0,33.9654821,72.99648843,28.6111,0,4100));
        arrayList.add(new TrackingLocation(0.0,33.96549261,72.99620146,27.777,0,4100));
        arrayList.add(new TrackingLocation(0.0,33.96549148,72.99589096,28.6111,0,4200));
        arrayList.add(new TrackingLocation(0.0,33.96550447,72.99560613,27.5,0,4200));
        arrayList.add(new TrackingLocation(0.0,33.96551436,72.99529724,28.055,0,4200));
        arrayList.add(new TrackingLocation(0.0,33.96551808,72.99498751,28.6111,0,4300));
        arrayList.add(new TrackingLocation(0.0,33.96551606,72.99466217,29.1666,0,4300));
        arrayList.add(new TrackingLocation(0.0,33.96554596,72.99434946,28.8888,0,4300));
        arrayList.add(new TrackingLocation(0.0,33.96554954,72.99403192,28.6111,0,4300));
        arrayList.add(new TrackingLocation(0.0,33.96555334,72.99371277,29.4444,0,4400));
        arrayList.add(new TrackingLocation(0.0,33.96557417,72.99342056,28.6111,0,4400));
        arrayList.add(new TrackingLocation(0.0,33.96558443,72.99312933,27.5,0,4400));
        arrayList.add(new TrackingLocation(0.0,33.96559961,72.99281728,28.333,0,4500));
        arrayList.add(new TrackingLocation(0.0,33.96560485,72.99252575,28.055,0,4500));
        arrayList.add(new TrackingLocation(0.0,33.96562247,72.9922139,28.333,0,4500));
        arrayList.add(new TrackingLocation(0.0,33.9656195,72.99193082,27.5,0,4500));
        arrayList.add(new TrackingLocation(0.0,33.96565358,72.99163848,27.2222,0,4600));
        arrayList.add(new TrackingLocation(0.0,33.96566785,72.99134161,27.777,0,4600));
        arrayList.add(new TrackingLocation(0.0,33.96568664,72.9910379,27.2222,0,4600));
        arrayList.add(new TrackingLocation(0.0,33.96570468,72.99075357,28.055,0,4600));
        arrayList.add(new TrackingLocation(0.0,33.965739,72.9904435,28.055,0,4700));
        arrayList.add(new TrackingLocation(0.0,33.96576077,72.9901531,27.777,0,4700));
        arrayList.add(new TrackingLocation(0.0,33.96579148,72.989833,28.055,0,4700));
        arrayList.add(new TrackingLocation(0.0,33.96581408,72.98954611,28.333,0,4800));
        arrayList.add(new TrackingLocation(0.0,33.96584527,72.98923613,28.6111,0,4800));
        arrayList.add(new TrackingLocation(0.0,33.96585227,72.98891339,29.7222,0,4800));
        arrayList.add(new TrackingLocation(0.0,33.96589229,72.98859439,29.1666,0,4800));
        arrayList.add(new TrackingLocation(0.0,33.96591402,72.98828666,29.1666,0,4900));
        arrayList.add(new TrackingLocation(0.0,33.96593654,72.98796962,29.1666,0,4900));
        arrayList.add(new TrackingLocation(0.0,33.96595726,72.98764885,30.1666,0,4900));
        // This entry and the next share the third argument 72.98731762 and differ only in their
        // second and fourth arguments. Their fourth arguments, 34.1666 and 35.1666, are the two
        // largest in the list.
        arrayList.add(new TrackingLocation(0.0,33.96598491,72.98731762,34.1666,0,5000));
        arrayList.add(new TrackingLocation(0.0,33.96601191,72.98731762,35.1666,0,5000));
        // Final entry, index 189: its sixth argument, 5000, closes the non-decreasing sequence,
        // and its fourth argument falls back to 31.1111 after the two highest values just before
        // it.
        arrayList.add(new TrackingLocation(0.0,33.96602823,72.98666477,31.1111,0,5000));

    // The list is returned as built, with no sorting, filtering or copying, so the order of the
    // add calls above is exactly the order callers receive.
    return arrayList;
    }
}
