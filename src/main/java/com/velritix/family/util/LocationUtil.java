package com.velritix.family.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provinces and their cities for the insurance address, read once from the asset location.txt:
 * one province a line, "province=city,city,...".
 */
public class LocationUtil {

    private static final String LOCATION_ASSET = "location.txt";

    private static String[] provinces;
    private static Map<String, String[]> cities;

    /**
     * The provinces in the file's order.
     */
    public static synchronized String[] getCityDatas() {
        load();
        return provinces;
    }

    /**
     * The cities of each province, keyed by the province's name.
     */
    public static synchronized Map<String, String[]> getCityDataMap() {
        load();
        return cities;
    }

    private static void load() {
        if (provinces != null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        Map<String, String[]> map = new HashMap<String, String[]>();
        String text = AssetUtil.readAsset(LOCATION_ASSET);
        if (text != null) {
            for (String line : text.split("\n")) {
                int split = line.indexOf('=');
                if (split <= 0) {
                    continue;
                }
                String province = line.substring(0, split).trim();
                String cityList = line.substring(split + 1).trim();
                names.add(province);
                map.put(province, TextUtils.isEmpty(cityList) ? new String[0] : cityList.split(","));
            }
        }
        provinces = names.toArray(new String[names.size()]);
        cities = map;
    }
}
