/*
 * Reports ShareSDK's product tag and version code, with each getter first running an
 * initialization step.
 */
package com.mob.commons;

import cn.sharesdk.framework.ShareSDK;

public class SHARESDK implements MobProduct {

	public int getSdkver() {
		initBusiness();

		return ShareSDK.SDK_VERSION_CODE;
	}

	private void initBusiness() {
		// Catching Throwable lets both getters still return their constant if that step fails.
		try {
			cn.sharesdk.framework.d_2.a();
		} catch(Throwable t) {
		}
	}

	public String getProductTag() {
		initBusiness();

		return "SHARESDK";
	}

}
