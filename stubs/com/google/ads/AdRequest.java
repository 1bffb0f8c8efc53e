// Stand-in for the AdMob SDK's ad request: the ad service is not rebuilt, so the request carries
// nothing.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device is ignored here, whereas the AdMob SDK adds it to the request's test devices.
	 */
	public AdRequest addTestDevice(String device) {
		return this;
	}
}
