package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's VideoController: the stand-in ads carry no video.
 */
public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }
}
