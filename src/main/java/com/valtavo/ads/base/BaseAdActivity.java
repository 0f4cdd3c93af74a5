/*
 * Base activity for the full-screen ad screens, adding one helper that paints a root view with one
 * of ten gradient drawables picked at random.
 */
package com.valtavo.ads.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valtavo.ads.R;

import java.util.Random;

public class BaseAdActivity extends AppCompatActivity {

    /**
     * Does nothing for a null view. nextInt(10) yields 0 to 9, one value per case, so each
     * gradient has an equal one-in-ten chance; for example, 6 selects the orange gradient. The
     * default branch is never reached, and a new Random is built on each call.
     */
    protected void setRandomColorBackground(View rootView){
        if(rootView == null) return;
        int random = new Random().nextInt(10);
        switch (random){
            case 0:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_blue);
                break;
            case 1:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_green);
                break;
            case 2:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_green_blue);
                break;
            case 3:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_light_blue);
                break;
            case 4:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_light_green);
                break;
            case 5:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_dark_purple);
                break;
            case 6:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_orange);
                break;
            case 7:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_purple);
                break;
            case 8:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_red);
                break;
            case 9:
                rootView.setBackgroundResource(R.drawable.ad_bg_gradient_yellow);
                break;
            default:
                break;
        }
    }
}
