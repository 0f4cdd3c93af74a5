/*
 * Sorts the app into one of three install-age levels by the seconds since the install time kept in
 * InstallTimeStore. That level is then mapped either to an ad key name or to a 1-based index.
 */
package com.valtavo.ads.helper;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;

public class AdParams {

//    adparam1: 0-2天
//    adparam2: 2-6天
//    adparam3: >=6天

    public static int getInstallAgeLevel(long installTime) {
        // A stored time of 0 is replaced by now, so a missing install time gives age 0 and level
        // 0. 172800 s is 2 days and 518400 s is 6 days, so an install 3 days old (259200 s) gives
        // level 1, key adparam2 and index 2.
        long installAge = TimeUtils.getTimeSpanByNow(installTime == 0 ? System.currentTimeMillis() : installTime, TimeConstants.SEC);
        if (installAge < 172800) {//2天内
            return 0;
        } else if (installAge < 518400) {//2-6天内
            return 1;
        }
        return 2;//6天以上
    }

    public static long getInstallTime() {
        return InstallTimeStore.getInstallTime(Utils.getApp(), AppUtils.getAppPackageName());
    }

    public static String getAdParam() {
        String adKey = "";

        switch (getInstallAgeLevel(getInstallTime())) {
            case 0:
                adKey = "adparam1";
                break;
            case 1:
                adKey = "adparam2";
                break;
            case 2:
                adKey = "adparam3";
                break;
            default:
                adKey = "adparam1";
                break;
        }

        return adKey;
    }

    public static int getAdParamIndex() {
        return getInstallAgeLevel(getInstallTime()) + 1;
    }

}
