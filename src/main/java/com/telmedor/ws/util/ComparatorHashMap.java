/*
 * Both arguments must be HashMap<String,Object> rows with a distance entry; any other object fails
 * the cast.
 */
package com.telmedor.ws.util;

import java.util.Comparator;
import java.util.HashMap;

public class ComparatorHashMap implements Comparator{
    @Override
    public int compare(Object arg0, Object arg1) { //按 distance 数值升序比较
        HashMap<String,Object> map=(HashMap<String,Object>)arg0;
        HashMap<String,Object> map2=(HashMap<String,Object>)arg1;
        // Parsing as double compares numbers, not text: "2.5" sorts before "10". A missing or
        // non-numeric distance throws.
        Double num = Double.parseDouble(map.get("distance").toString());
        Double num2= Double.parseDouble(map2.get("distance").toString());
        return num.compareTo(num2);
    }
}
