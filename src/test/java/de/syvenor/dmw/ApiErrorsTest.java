/*
 * Points the shared static API URL at an unreachable local port, starts the app and expects the
 * no-connection dialog; the saved URL is put back after each test.
 */
package de.syvenor.dmw;

import static org.junit.Assert.assertEquals;

import model.ApiPostRequester;

import org.junit.After;
import org.junit.Test;

/** How the app shows a server that can't be reached. */
public class ApiErrorsTest extends AppTestSupport {

	private final String serverUrl = ApiPostRequester.serverUrl;

	@After
	public void restoreServerUrl() {
		ApiPostRequester.serverUrl = serverUrl;
	}

	@Test
	public void unreachableServerShowsNoConnection() {
		ApiPostRequester.serverUrl = "http://localhost:1/api/";
		startApp();
		assertEquals("Keine Internetverbindung", dialogMessage());
	}
}
