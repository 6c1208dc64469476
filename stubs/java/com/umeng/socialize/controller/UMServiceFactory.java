/*
 * Stand-in for the Umeng share SDK (the share platforms are not here): hands out one share service per name.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String name) {
		UMSocialService service = services.get(name);
		if (service == null) {
			service = new UMSocialService();
			services.put(name, service);
		}
		return service;
	}
}
