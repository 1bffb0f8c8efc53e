// Stand-in for the ad SDK's ad configuration: the ad service is not rebuilt; debug and AdMob test
// modes are off and the size is a banner.
package com.dalvavel.adsdk;

public class DalvavelAdRequest {

	public enum AdSize {
		BANNER(com.google.ads.AdSize.BANNER);

		private final com.google.ads.AdSize admobSize;

		AdSize(com.google.ads.AdSize admobSize) {
			this.admobSize = admobSize;
		}

		public com.google.ads.AdSize getAdmobSize() {
			return admobSize;
		}
	}

	public boolean isDebugMode() {
		return false;
	}

	public boolean isAdMobTestMode() {
		return false;
	}

	public AdSize getAdSize() {
		return AdSize.BANNER;
	}
}
