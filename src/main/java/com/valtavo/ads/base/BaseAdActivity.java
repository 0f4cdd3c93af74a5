package com.valtavo.ads.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valtavo.ads.R;

import java.util.Random;

/**
 * Shared base for the full-screen ad screens.
 */
public class BaseAdActivity extends AppCompatActivity {

    /**
     * Picks one of ten gradient backgrounds at random; a null view is ignored.
     */
    protected void setRandomColorBackground(View mCurrentRootView){
        if(mCurrentRootView == null) return;
        // nextInt(10) returns 0 to 9, so each value maps to exactly one case below and default is
        // never reached.
        int random = new Random().nextInt(10);
        switch (random){
            case 0:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_blue);
                break;
            case 1:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_green);
                break;
            case 2:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_green_blue);
                break;
            case 3:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_light_blue);
                break;
            case 4:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_light_green);
                break;
            case 5:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_dark_purple);
                break;
            case 6:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_orange);
                break;
            case 7:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_purple);
                break;
            case 8:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_red);
                break;
            case 9:
                mCurrentRootView.setBackgroundResource(R.drawable.ad_bg_gradient_yellow);
                break;
            default:
                break;
        }
    }
}
