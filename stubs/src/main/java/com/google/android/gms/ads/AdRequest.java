// Stand-in for the ad request of the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
