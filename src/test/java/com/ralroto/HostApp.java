package com.ralroto;

/**
 * MyApp as the host runs it. Robolectric calls onTerminate after each test, which a device
 * never does; MyApp's System.exit there would end the test JVM.
 */
public class HostApp extends MyApp {
	@Override
	public void onTerminate() {
	}
}
