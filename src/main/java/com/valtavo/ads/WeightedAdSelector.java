package com.valtavo.ads;

import com.valtavo.ads.bean.AdObject;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Picks one ad at random, with chances in proportion to each source's ad weight.
 */
public class WeightedAdSelector {

    private TreeMap<Double, AdObject> weightedAds = new TreeMap<>();

    /**
     * Keys are running totals. Weights 2, 3 and 5 give keys 2, 5 and 10, so each ad owns the range
     * up to its key. An ad of weight 0 owns no range, so its key stays with the ad before it.
     */
    public WeightedAdSelector(List<AdObject> objects) {
        for (AdObject adObj : objects) {
            double runningTotal = weightedAds.size() == 0 ? 0 : weightedAds.lastKey();
            weightedAds.putIfAbsent(runningTotal + adObj.getAdSourcesBean().getAdWeight(), adObj);
        }
    }

    /**
     * Returns null when empty.
     */
    public AdObject pick() {
        AdObject result;
        if (weightedAds.size() == 1) {
            //如果只有一个元素，直接返回此元素
            result = weightedAds.get(weightedAds.firstKey());
        } else if (weightedAds.size() > 1) {
            //获取0~sum的随机数
            double index = Math.random() * weightedAds.lastKey();
            //返回比index大的子Map
            SortedMap<Double, AdObject> higherMap = weightedAds.tailMap(index, false);
            // A draw of 4.0 from [0, 10) finds the first key above it, 5, and returns the second
            // ad.
            result = weightedAds.get(higherMap.firstKey());
        } else {
            result = null;
        }
        return result;
    }
}
