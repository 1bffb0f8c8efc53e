// Stand-in for the AdMob SDK's ad size: the ad service is not rebuilt.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
