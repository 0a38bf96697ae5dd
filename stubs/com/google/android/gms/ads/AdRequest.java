// Stand-in for Google Mobile Ads (an ad service): an ad request, never sent.
package com.google.android.gms.ads;

public class AdRequest {
}
