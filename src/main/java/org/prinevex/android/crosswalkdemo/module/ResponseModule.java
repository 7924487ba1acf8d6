package org.prinevex.android.crosswalkdemo.module;

import org.prinevex.android.crosswalkdemo.utill.JSONSTRINGS;

public class ResponseModule {


	/**
	 * url must end with "/" and android_id must already be URL-safe; any exception yields null.
	 */
	public String getsection(String url, String android_id) {
		String retval = null;

		try {

			retval = JSONSTRINGS.getJSONFromUrl(url
					+ "printer/v1/node/register?android_id="+ android_id);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return retval;
	}

}
