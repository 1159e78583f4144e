/*
 * Checks that Version picks production or staging addresses from the token, and that a
 * jalrevik.server property replaces the scheme, host and port while keeping the path.
 */
package com.jalrevik.installer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

	@Test
	public void tokenChoosesProductionOrStagingAndTheSettingReplacesTheHost() {
		assertEquals("https://client.vendor.example/api/v1", Version.getCoreRestAPIUri("PROD"));
		// A null token gives the same production host as PROD.
		assertEquals("http://client.vendor.example/client.do?", Version.getDomainCreateUrl(null));
		assertEquals("http://stage.m.vendor.example/mobileapi/v1", Version.getMRestAPIUri("DEV"));

		System.setProperty("jalrevik.server", "http://127.0.0.1:8080");
		try {
			assertEquals("http://127.0.0.1:8080/client.do?", Version.getDomainCreateUrl("STAGE"));
			assertEquals("http://127.0.0.1:8080", Version.getNetworkNamingUri("PROD"));
		} finally {
			// Clearing the property in finally keeps the override from leaking into other tests,
			// even when an assertion fails.
			System.clearProperty("jalrevik.server");
		}
	}
}
