// Stand-in for Google Mobile Ads' AdSize. The ad service is not rebuilt here: a size is only a name.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
