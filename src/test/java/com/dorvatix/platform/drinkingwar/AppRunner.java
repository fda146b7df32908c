package com.dorvatix.platform.drinkingwar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.GameServer;

/**
 * The start command (see README): starts the game-server stand-in, boots the app from its manifest
 * and performs the steps given in -Dsteps, printing the screen and saving a PNG after each.
 * Surefire runs it only when asked for by name (-Dtest=AppRunner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		AppDriver driver = new AppDriver(System.out, new File(System.getProperty("screens.dir", "target/screens")));
		System.out.println("game server stand-in: " + GameServer.startShared());
		if (Boolean.getBoolean("offline")) {
			driver.offline();
		}
		driver.launch();
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (!step.isEmpty()) {
				driver.step(step);
			}
		}
	}
}
