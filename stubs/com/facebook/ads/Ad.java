// Stand-in for the Facebook Audience Network SDK (not served): an ad as the listener callbacks see it.
package com.facebook.ads;

public interface Ad {
}
