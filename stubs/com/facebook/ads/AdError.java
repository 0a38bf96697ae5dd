// Stand-in for the Facebook Audience Network SDK (not served): the error a failed ad request reports.
package com.facebook.ads;

public class AdError {
}
