/*
 * Drives the login side of the app without going through its windows. Private D20 methods are
 * reached by reflection to find and read a launch file, a login task runs against a local server
 * on a free port, and the game-master launcher is called without a licence. System properties that
 * a test sets are cleared in finally, so later tests start from the defaults. The last test only
 * checks the shared app started by TestJudge.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.D20;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20server.standin.D20ServerStandIn;
import com.calsatro.transport2.common.exceptions.AuthenticationException;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login window's side of the program: the launch file, signing in against the
 * online-server stand-in, and the launcher with its licence check.
 */
class LiveOnlineTest {
	/**
	 * JUnit gives each test a fresh temporary folder.
	 */
	@TempDir
	File dir;

	/**
	 * Calls a private static method with one argument; the null target means it works for static
	 * methods only.
	 */
	static Object callPrivate(Class<?> owner, String name, Class<?> type, Object arg) throws Exception {
		Method method = owner.getDeclaredMethod(name, type);
		method.setAccessible(true);
		return method.invoke(null, arg);
	}

	/** A launch file as D20.main finds it among its arguments. */
	String launch(String xml) throws Exception {
		// The name holds a space, and the whole path must still come back as a single argument.
		File file = new File(dir, "my game.xml");
		Files.writeString(file.toPath(), "<launch>" + xml + "</launch>");
		// The argument array puts the executable's name first and the file path second.
		String found = (String) callPrivate(D20.class, "extractLaunchFile", String[].class, new String[] { D20.PRODUCT_NAME + ".exe", file.getPath() });
		assertEquals(file.getPath(), found);
		callPrivate(D20.class, "processLaunchFile", String.class, found);
		return found;
	}

	@Test
	void launchFileReadIntoTheSettingsThePlayerLauncherUses() throws Exception {
		String keys = "<alias>Rogue</alias><IP>127.0.0.1</IP><port>40123</port><password>sesame</password>";
		try {
			launch(keys); // no web port: not a launch file
			assertFalse(LivePanel_Abstract.isAutoLogon());

			// With the web port present the file is accepted, auto logon turns on and the App
			// property is set to PC.
			launch(keys + "<http_port>8095</http_port>");
			assertTrue(LivePanel_Abstract.isAutoLogon());
			assertEquals("PC", System.getProperty("App"));
			String[][] expected = { { D20.LaunchKey.ALIAS, "Rogue" }, { D20.LaunchKey.IP, "127.0.0.1" }, { D20.LaunchKey.PORT, "40123" },
					{ D20.LaunchKey.PASSWORD, "sesame" }, { D20.LaunchKey.HTTP_PORT, "8095" } };
			// Each launch key must read back the value written under it.
			for (String[] pair : expected)
				assertEquals(pair[1], callPrivate(LivePanel_UserHome.class, "launchValue", String.class, pair[0]), pair[0]);
		} finally {
			// Clearing both properties keeps this launch from turning on auto logon for other
			// tests.
			System.clearProperty("App");
			System.clearProperty(LivePanel_Abstract.AUTOLOGON);
		}
	}

	@Test
	@Timeout(60)
	void signInRefusedByTheOnlineServerStandIn() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back.
		D20ServerStandIn server = new D20ServerStandIn(0);
		Thread serving = new Thread(server::serve, "stand-in");
		// A daemon thread, so a server still running does not keep the JVM alive.
		serving.setDaemon(true);
		serving.start();
		// These properties point the client at the local server.
		System.setProperty("d20ServerHostOverride", "127.0.0.1");
		System.setProperty("d20ServerPortOverride", Integer.toString(server.getPort()));
		System.setProperty("psanone", "true"); // no announcement page fetched by the welcome panel
		try {
			LiveFrameWRP[] wrp = new LiveFrameWRP[1];
			SwingUtilities.invokeAndWait(() -> wrp[0] = new LiveFrameWRP());
			// The refusal surfaces as a LiveConnectionException whose cause is an
			// AuthenticationException, which tells a refusal apart from an unreachable server.
			LiveConnectionException refused = assertThrows(LiveConnectionException.class, () -> new LiveTask_Login("gm", "secret").performTask(wrp[0]));
			assertEquals("Unable to connect to the online server.", refused.getMessage());
			assertInstanceOf(AuthenticationException.class, refused.getCause(), "refused by the stand-in, not unreachable");
			// A refused login leaves no valid transport.
			assertFalse(wrp[0].accessLive().isTransportValid());
			SwingUtilities.invokeAndWait(() -> wrp[0].disposeWindow());
		} finally {
			// Closing the server and clearing the overrides keeps other tests from reaching it.
			server.close();
			System.clearProperty("d20ServerHostOverride");
			System.clearProperty("d20ServerPortOverride");
			System.clearProperty("psanone");
		}
	}

	@Test
	void launcherRefusesTheGameMasterAppWithoutALicence() {
		File campaign = new File(dir, "Keep");
		// Without a licence the launcher throws before it creates anything, so the campaign folder
		// is never made.
		UserVisibleException refused = assertThrows(UserVisibleException.class, () -> LivePanel_UserHome.launchGameMaster(campaign, "judge", 0, null, null));
		assertTrue(refused.getMessage().startsWith("No valid license of judge allows the Game Master app"), refused.getMessage());
		assertFalse(campaign.exists(), "no app started on the campaign");
	}

	@Test
	void behindTheGateTheGameMasterAppRunsOnItsCampaign() throws Exception {
		DM dm = TestJudge.get(); // started as launchGameMaster starts it once the licence check passed
		assertTrue(dm.accessFrame().isShowing());
		assertTrue(dm.accessFrame().getTitle().contains(" - Keep"), dm.accessFrame().getTitle());
		// A marker file for the autosave lifecycle must exist while the app runs.
		assertTrue(dm.accessCampaignConcrete().getAutoSaveLifecycleMarker().isFile());
		// The players' server port accepts a connection; try-with-resources closes the socket.
		try (Socket players = new Socket("127.0.0.1", dm.accessServerPort())) {
			assertTrue(players.isConnected());
		}
	}
}
