/*
 * Runs each test against one judge app that TestJudge supplies and that every test in the class
 * shares. Players reach it over the loopback address on dm.accessServerPort() in one of three
 * ways: logOn with a TransportClientImpl and a BridgeFromDM, player with a whole PC app, or a raw
 * socket speaking the object-stream handshake. Tests that add creatures, turn on auto broadcast,
 * pause the judge or open maps undo these in finally blocks, because later tests see the same
 * judge. Cross-thread results are polled with await, and Swing state is read or changed through
 * SwingUtilities on the event thread.
 */
package com.calsatro.d20.dm.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.D20;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.change.ChangeOfHP;
import com.calsatro.d20.common.creature.change.HPBundle;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.creature.skill.SkillOptionsMemory;
import com.calsatro.d20.common.decision.DecisionQueueVC;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetAction;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetAttack;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetCell;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.target.DeclareTargetListener;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.console.handout.Console_HandoutLibrary;
import com.calsatro.d20.dm.decision.DecisionVC_ConfirmCreatureChange;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.handout.CreateHandoutsTask;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.ClientIdentification;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.RemoteInvocationBridge;
import com.calsatro.transport.Response;
import com.calsatro.transport.client.TransportClientImpl;
import com.calsatro.transport.server.TransportServerImpl;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.sengent.common.ObjectLibrary;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The transport, and the game and console jobs that players take part in: players log on to the
 * game-master's player server over 127.0.0.1, joined the way the player's app joins (its bridge
 * and stub over the transport client).
 */
class PlayerLogonTest {
	/**
	 * Set once before any test runs and read by every test and helper, so state left in it carries
	 * over from test to test.
	 */
	static DM dm;

	@BeforeAll
	static void judge() throws Exception {
		dm = TestJudge.get();
	}

	/**
	 * Passes D20.VERSION, the version this build runs, so the version check on logon passes and
	 * only the alias and password decide.
	 */
	static TransportClientImpl logOn(BridgeFromDM bridge, String alias, String password) throws Exception {
		return logOn(bridge, alias, password, D20.VERSION);
	}

	/**
	 * The bridge receives the judge's calls to the player, and the client's stub (a DMStubOnPC)
	 * carries the player's calls to the judge. The password is sent as its MD5 hash. A null
	 * password stays null, so a logon without one can be tried.
	 */
	static TransportClientImpl logOn(BridgeFromDM bridge, String alias, String password, String version) throws Exception {
		TransportClientImpl client = new TransportClientImpl(version, bridge, DMStubOnPC.class);
		String hash = null == password ? null : ObjectLibrary.md5Data(password.getBytes());
		try {
			client.initiateServerConnection(new LogonID("licensee-" + alias, alias, hash, version), null, "127.0.0.1", dm.accessServerPort(), 10000);
		} catch (Exception e) {
			// A refused logon throws here. Shutting the client down first keeps its resources from
			// outliving the test, and rethrowing lets assertThrows see the
			// AuthenticationException.
			client.shutdown();
			throw e;
		}
		return client;
	}

	/** A player app for the judge's game, made as launchPlayer makes it, on a free web port. */
	static PC player(String alias) throws Exception {
		// Port 0 makes the OS pick a free port. The socket is closed before the PC is built, so
		// the PC can bind that number for its web server.
		int httpPort;
		try (ServerSocket free = new ServerSocket(0)) {
			httpPort = free.getLocalPort();
		}
		return new PC("licensee-" + alias, alias, "127.0.0.1", dm.accessServerPort(), TestJudge.PASSWORD, httpPort);
	}

	/** Closes the player's app and takes the creature and the maps away again. */
	static void closePlayer(PC pc, CreatureInPlay creature) throws Exception {
		// Turns off the preference that the PC tests turn on, so later tests start with no
		// automatic game broadcast.
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, false);
		Rules.getInstance().setAbstractApp(dm); // the player's app took the rules' app
		// Frame disposal and the map reset run on the event thread because both touch Swing
		// components.
		SwingUtilities.invokeAndWait(() -> pc.accessFrame().dispose());
		// Passing true to removeCreature takes the creature off its map as well as out of the
		// game.
		dm.accessGameNative().removeCreature(creature, true);
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().reset());
	}

	/**
	 * Polls up to 100 times, 100 ms apart, so about 10 s in all. The final assertTrue turns a
	 * timeout into a test failure instead of letting the test go on.
	 */
	static void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void wrongPasswordReservedAliasAndOtherVersionRefused() {
		// Four refusals, each checked by a word in the message. The first is a version other than
		// this build's, which the message names. The second is a wrong password. The third is the
		// alias GM, refused even with the right password. The fourth is no password at all, which
		// fails on the password check too.
		assertTrue(assertThrows(AuthenticationException.class, () -> logOn(new BridgeFromDM(), "Dave", TestJudge.PASSWORD, "2.0.0")).getMessage().contains("version 2.0.0"));
		assertTrue(assertThrows(AuthenticationException.class, () -> logOn(new BridgeFromDM(), "Mallory", "guess")).getMessage().contains("password"));
		assertTrue(assertThrows(AuthenticationException.class, () -> logOn(new BridgeFromDM(), "GM", TestJudge.PASSWORD)).getMessage().contains("reserved"));
		assertTrue(assertThrows(AuthenticationException.class, () -> logOn(new BridgeFromDM(), "Nobody", null)).getMessage().contains("password"));
	}

	/** A player's app that logs on as the transport client does and then sends nothing, not even the pings its monitor sends. */
	@Test
	void silentPlayerDroppedAfterTheTimeOut() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", dm.accessServerPort())) {
			// The stream header is flushed before the ObjectInputStream is built, because that
			// constructor blocks until it reads the judge's header. If both sides waited for each
			// other's header first, neither would move.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			// Builds the same logon a real client sends: the hashed password, this build's
			// version, request number 1, and a leading byte before the object.
			ClientIdentification id = new ClientIdentification(new LogonID("licensee-Quiet", "Quiet", ObjectLibrary.md5Data(TestJudge.PASSWORD.getBytes()), D20.VERSION));
			id.setRequestNumber((short) 1);
			out.writeByte(1);
			out.writeObject(id);
			out.flush();
			// Reads the judge's reply byte and object. Anything but an ExceptionResponse means the
			// logon was accepted.
			in.readByte();
			assertFalse(in.readObject() instanceof Response.ExceptionResponse);
			await(() -> dm.accessChannels().isUsernameConnected("Quiet"));
			long since = System.currentTimeMillis();
			// The 60 s read timeout keeps the drain loop from hanging the test if the judge never
			// hangs up. read returns -1 once the judge closes the socket.
			socket.setSoTimeout(60000);
			while (socket.getInputStream().read() >= 0) // what the judge sends is left unanswered until the judge hangs up
				;
			// The judge may drop the silent client only after about its heartbeat timeout. The
			// 1000 ms subtracted is slack for timing between the two sides.
			assertTrue(System.currentTimeMillis() - since >= CommonProperties.getHeartbeatTimeoutInterval() - 1000);
			// Both the connection table and the participants list have to forget Quiet, not just
			// the socket.
			await(() -> !dm.accessChannels().isUsernameConnected("Quiet") && !dm.accessChannels().accessParticipants().containsPlayer("Quiet"));
		}
	}

	@Test
	void playerLogsOnAndCallsGoEachWay() throws Exception {
		BridgeFromDM bridge = new BridgeFromDM();
		TransportClientImpl client = logOn(bridge, "Alice", TestJudge.PASSWORD);
		try {
			DMStubOnPC stub = (DMStubOnPC) client.accessStub();
			// A value read through the stub proves a call from the player to the judge. The
			// participants list showing up on the bridge proves a call from the judge to the
			// player.
			assertEquals(dm.accessCampaignConcrete().accessCampaignName(), stub.accessCampaign().accessName()); // player to judge
			await(() -> bridge.accessParticipants().containsPlayer("Alice")); // judge to player
		} finally {
			client.shutdown();
		}
	}

	@Test
	void playersCreatureChangeDecidedByTheJudge() throws Exception {
		// The hero starts at 10/10 HP, and the final argument of addCreature makes the creature
		// Bob's. The requested bundle asks for HP 4 and max 12, which the asserts read back after
		// the commit.
		CreatureTemplate hero = new CreatureTemplate("Hero", (short) 0, (byte) 0);
		hero.setHPMax((short) 10);
		hero.setHP((short) 10);
		CreatureInPlay mob = dm.accessGameNative().addCreature(hero, null, null, null, false, "Bob");
		TransportClientImpl client = logOn(new BridgeFromDM(), "Bob", TestJudge.PASSWORD);
		try {
			((DMStubOnPC) client.accessStub()).requestCreatureChange(new ChangeOfHP(mob.getUIN(), new HPBundle((short) 4, (short) 12, (short) 0)));
			DecisionQueueVC decisions = TestJudge.decisions(dm);
			await(() -> decisions.accessDecisions().stream().anyMatch(d -> d instanceof DecisionVC_ConfirmCreatureChange));
			// The request only queues a decision. The HP stays 10 until the judge commits it.
			assertEquals(10, mob.getTemplate().getHP()); // nothing changes before the judge decides

			List<DecisionVC> waiting = decisions.accessDecisions();
			DecisionVC change = waiting.stream().filter(d -> d instanceof DecisionVC_ConfirmCreatureChange).findFirst().get();
			// The commit is a Swing button action, so it runs on the event thread. By the time
			// invokeAndWait returns, the change is applied and the decision is gone from the
			// queue.
			SwingUtilities.invokeAndWait(change::doClick_Commit);
			assertEquals(4, mob.getTemplate().getHP());
			assertEquals(12, mob.getTemplate().getHPMax());
			assertFalse(decisions.accessDecisions().contains(change));
			assertTrue(dm.accessGameLog().getLastEntryAdded().toLogfileString().contains("Player Bob changed Hero"));
		} finally {
			client.shutdown();
			// Runs even when an assertion fails, so later tests never see this hero.
			dm.accessGameNative().removeCreature(mob, true);
		}
	}

	@Test
	void playersMoveWhileTheJudgePausedLeavesTheCreature() throws Exception {
		// Pell stands at (2,2) on map Den and belongs to Eve. The move below tries to drop it on
		// (2,3).
		CreatureInPlay mob = dm.accessGameNative().addCreature(new CreatureTemplate("Pell", (short) 0, (byte) 0), new DMMapModel("Den", "Tests", new Dimension(10, 10)), new Point(2, 2), null, false, "Eve");
		TransportClientImpl client = logOn(new BridgeFromDM(), "Eve", TestJudge.PASSWORD);
		dm.isPaused(true); // the judge's Pause
		try {
			MakeMoveRequest drop = new MakeMoveRequest(mob.getUIN(), mob.getMapUIN(), new Point(2, 3), null); // as the player's MoveTask sends the drop
			// While paused, makeMove answers false and the location stays (2,2).
			assertFalse(((DMStubOnPC) client.accessStub()).makeMove(List.of(drop)));
			assertEquals(new Point(2, 2), mob.getLocation());
		} finally {
			// Unpauses before anything else in cleanup, so the shared judge is never left paused
			// for later tests.
			dm.isPaused(false);
			client.shutdown();
			dm.accessGameNative().removeCreature(mob, true);
		}
	}

	/** A player's attack names the player's copy of its creature; the judge resolves it against the target's defence. */
	@Test
	void playersAttackResolvedByTheJudge() throws Exception {
		CreatureTemplate hero = new CreatureTemplate("Hero", (short) 0, (byte) 0);
		CreatureAttack slam = new CreatureAttack();
		hero.getAttacks().add(slam);
		CreatureInPlay mob = dm.accessGameNative().addCreature(hero, null, null, null, false, "Dan");
		CreatureInPlay goblin = dm.accessGameNative().addCreature(new CreatureTemplate("Goblin", (short) 0, (byte) 0), null, null, null, false);
		TransportClientImpl client = logOn(new BridgeFromDM(), "Dan", TestJudge.PASSWORD);
		try {
			// The attacker is the publicized copy that Dan's client holds, not the judge's own
			// creature, so the judge must map it back to its creature.
			DeclaredCreatureAttack attack = new DeclaredCreatureAttack(slam, 0, mob.publicizeForUser(dm, "Dan")); // as the player's map holds it
			attack.setTarget(new Target_CreatureInPlay(goblin.getUIN(), dm.accessGame()));
			// Notes the log's size before the request, so only entries added after it are
			// searched.
			int logged = dm.accessGameLog().size();
			((DMStubOnPC) client.accessStub()).attackRequested(attack);
			// Either a hit or a miss passes. The test checks only that the judge resolved the
			// attack, not what the roll was.
			await(() -> dm.accessGameLog().accessEntries().subList(logged, dm.accessGameLog().size()).stream()
					.map(GameLogEntry::toLogfileString).anyMatch(line -> line.contains("hits Goblin") || line.contains("misses Goblin")));
		} finally {
			client.shutdown();
			dm.accessGameNative().removeCreature(mob, true);
			dm.accessGameNative().removeCreature(goblin, true);
		}
	}

	/** The player's bridge, noting the handouts the judge shares with this player. */
	public static class HandoutsSeen extends BridgeFromDM {
		/**
		 * syncHandouts runs on a transport thread while the test thread reads these fields. That
		 * is why the list is copy-on-write and the flag is volatile.
		 */
		final List<String> names = new CopyOnWriteArrayList<>();
		volatile boolean synced;

		@Override
		public void syncHandouts(ArrayList<HandoutIdentifier> handouts) {
			names.clear();
			for (HandoutIdentifier id : handouts)
				names.add(id.accessName());
			// Set only after the list has been refilled. So once a reader sees synced true, names
			// holds a complete sync.
			synced = true;
		}
	}

	@Test
	void handoutSharedWithOnePlayerAndNotAnother() throws Exception {
		// Opens the handout library console on the event thread. Later the same call returns that
		// console, so its list can be refreshed.
		SwingUtilities.invokeAndWait(() -> dm.demandLibraryConsole(Console_HandoutLibrary.class));
		HandoutTemplate map = new HandoutTemplate();
		map.setName("Map of the Keep");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 4×4 PNG is enough raw data for an image handout.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		map.assignRawData(png.toByteArray());
		map.setType(Console_HandoutLibrary.getHandoutType("png"));
		new CreateHandoutsTask(dm, List.of(map), new HashMap<>(), "");
		// Storing the handout finishes asynchronously. An exception while listing stored handouts
		// counts as not stored yet, and polling goes on.
		await(() -> {
			try {
				return dm.accessStoredHandouts().stream().anyMatch(r -> "Map of the Keep".equals(r.getName()));
			} catch (Exception e) {
				return false;
			}
		});
		StoredHandoutReference stored = dm.accessStoredHandouts().stream().filter(r -> "Map of the Keep".equals(r.getName())).findFirst().get();

		HandoutsSeen alice = new HandoutsSeen(), carol = new HandoutsSeen();
		TransportClientImpl aliceClient = logOn(alice, "Alice", TestJudge.PASSWORD), carolClient = logOn(carol, "Carol", TestJudge.PASSWORD);
		try {
			// Shares the handout only with Alice. Refreshing the library list then pushes each
			// player the handouts shared with them, so Carol's sync is an empty list.
			dm.accessHandoutMemory().shareWith(stored.accessID(), Set.of("Alice"));
			SwingUtilities.invokeAndWait(() -> dm.demandLibraryConsole(Console_HandoutLibrary.class).updateHandoutsList());
			await(() -> alice.synced && carol.synced);
			assertEquals(List.of("Map of the Keep"), alice.names);
			assertEquals(List.of(), carol.names);
		} finally {
			aliceClient.shutdown();
			carolClient.shutdown();
		}
	}

	/** The player's bridge, noting the handouts and the rules library the judge sends. */
	public static class GameSeen extends HandoutsSeen {
		/**
		 * Set from a transport thread and read by the test thread, hence volatile.
		 */
		volatile boolean library;

		@Override
		public void updateLibraryCommonData(FeatureLibraryCommonData data) {
			library = true;
		}
	}

	/** With "Broadcast game when a Player connects" on, a new player gets the game without the judge's decision. */
	@Test
	void gameSentAtOnceWhenTheJudgeChoseSo() throws Exception {
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, true);
		GameSeen erin = new GameSeen();
		TransportClientImpl client = logOn(erin, "Erin", TestJudge.PASSWORD);
		try {
			// Neither player nor judge does anything after logon here. The handouts sync and the
			// rules library arrive only because auto broadcast is on.
			await(() -> erin.synced && erin.library);
		} finally {
			client.shutdown();
			// Turns the shared preference back off even when the wait fails.
			dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, false);
		}
	}

	/** A creature the judge drops on a map without fog regions starts hidden: the player's map draws it, and lets the player attack it, only once the judge makes it visible. */
	@Test
	void hiddenCreatureNotOnThePlayersMapUntilMadeVisible() throws Exception {
		DMMapModel map = new DMMapModel("Den", "Tests", new Dimension(10, 10));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(map, null));
		CreatureInPlay grub = dm.accessGameNative().addCreature(new CreatureTemplate("Grub", (short) 0, (byte) 0), map, new Point(2, 2), null, false);
		// Turns the creature invisible after it is added, before any player connects, so the
		// player's first copy of it is hidden.
		grub.setVisible(false); // as a drop onto the map leaves it
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, true);
		// A full PC app gets a map view and dialogs, which the bare transport client lacks.
		PC pc = player("Gina");
		try {
			pc.start();
			// Waits until the broadcast has given the player both the creature and a map to show
			// it on.
			await(() -> null != pc.accessCreature(grub.getUIN()) && null != pc.accessMapView().accessMap());
			assertFalse(pc.accessMapView().isCreatureVisible(pc.accessCreature(grub.getUIN())));
			// nor can the player aim an attack at its cell: the cell is only ground ("Attack the ground?" closed)
			DeclaredCreatureAttack slam = new DeclaredCreatureAttack(new CreatureAttack(), 1, new CreatureInPlay(new CreatureTemplate("Hero", (short) 0, (byte) 0)));
			// Clicks the centre of cell (2,2)'s footprint, where the hidden creature stands.
			Rectangle cell = pc.accessMapView().getFootprintBounds(new Rectangle(2, 2, 1, 1));
			// invokeLater rather than invokeAndWait, because the click can open a modal dialog
			// that would block the event thread. After 1 s every showing dialog is disposed, which
			// closes the ground prompt without confirming it.
			SwingUtilities.invokeLater(() -> new MapInstrument_TargetAttack(pc, new DeclaredCreatureAttack[] { slam }).mouseReleased(new MouseEvent(pc.accessMapView(), MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, (int) cell.getCenterX(), (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1)));
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose(); });
			// A null target shows the click chose neither the hidden creature nor the ground.
			assertNull(slam.getTarget());
			grub.setVisible(true); // as Toggle Visibility does
			// Changing visibility alone is not enough. The game and map are broadcast again so the
			// player's copy picks up the new state.
			dm.broadcastGameAndMap();
			await(() -> pc.accessMapView().isCreatureVisible(pc.accessCreature(grub.getUIN())));
		} finally {
			closePlayer(pc, grub);
		}
	}

	/** A player can't aim a skill at a creature hidden from him, nor pick it as a feature's target: its cell is only ground. */
	@Test
	void hiddenCreatureNotTheTargetOfAPlayersAction() throws Exception {
		DMMapModel map = new DMMapModel("Den", "Tests", new Dimension(10, 10));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(map, null));
		CreatureInPlay grub = dm.accessGameNative().addCreature(new CreatureTemplate("Grub", (short) 0, (byte) 0), map, new Point(2, 2), null, false);
		grub.setVisible(false); // as a drop onto the map leaves it
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, true);
		PC pc = player("Jo");
		// Copy-on-write because the listener adds from the event thread and the test thread reads
		// the list.
		List<Target_Abstract> picked = new CopyOnWriteArrayList<>();
		try {
			pc.start();
			await(() -> null != pc.accessCreature(grub.getUIN()) && null != pc.accessMapView().accessMap());
			DeclaredCreatureSkill search = new DeclaredCreatureSkill(new GenericSkill(), 0, new CreatureInPlay(new CreatureTemplate("Hero", (short) 0, (byte) 0)), new SkillOptionsMemory()); // as Declare Skill makes it
			Rectangle cell = pc.accessMapView().getFootprintBounds(new Rectangle(2, 2, 1, 1));
			MouseEvent click = new MouseEvent(pc.accessMapView(), MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, (int) cell.getCenterX(), (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1);
			// the skill aimed at its cell ("Use action on the ground?" closed)
			SwingUtilities.invokeLater(() -> new MapInstrument_TargetAction(pc, new DeclaredCreatureAction[] { search }).mouseReleased(click));
			// Unlike the attack test, this one waits for the ground prompt to appear before
			// closing it, instead of sleeping a fixed time.
			await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose(); });
			assertNull(search.getTarget());
			// a feature's target picked on its cell
			SwingUtilities.invokeAndWait(() -> {
				pc.accessBroadcaster_DeclareTarget().addListener(new DeclareTargetListener() {
					@Override
					public void recognizeDeclareTarget(Target_Abstract target) {
						picked.add(target);
					}

					@Override
					public void recognizeTemplatePlaced(MapTemplate template) {
					}
				});
				new MapInstrument_TargetCell(pc.accessMapView()).mouseReleased(click);
			});
			assertEquals(List.of(), picked);
		} finally {
			closePlayer(pc, grub);
		}
	}

	/** A light the judge attached to a creature is tethered to that creature when the player's map is filled with its creatures. */
	@Test
	void lightAttachedToACreatureTetheredToItOnThePlayersMap() throws Exception {
		DMMapModel map = new DMMapModel("Den", "Tests", new Dimension(10, 10));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(map, null));
		// Here the final argument of addCreature is true, unlike in the hidden-creature tests, so
		// the creature is on the player's map from the start.
		CreatureInPlay grub = dm.accessGameNative().addCreature(new CreatureTemplate("Grub", (short) 0, (byte) 0), map, new Point(2, 2), null, true);
		Light torch = new Light();
		// The light is tethered to and owned by Grub, which is what the player's map must rebuild.
		torch.setTetheredUIN(grub.getUIN()); // as the light's "Attach to Grub" does
		torch.setOwnerUIN(grub.getUIN());
		map.getLights().add(torch);
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, true);
		PC pc = player("Kim");
		try {
			pc.start();
			await(() -> null != pc.accessCreature(grub.getUIN()) && null != pc.accessMapView().accessMap());
			AbstractCreatureInPlay seen = pc.accessCreature(grub.getUIN());
			PublicMapModel shown = (PublicMapModel) pc.accessMapView().accessMap();
			SwingUtilities.invokeAndWait(() -> {
				// Clears the tethers before repopulating the map. If populateMap did not tether
				// the light again, the list would stay empty and the last assertion would fail.
				seen.getTethers().clear();
				pc.accessMapConsoleView().populateMap(shown);
			});
			assertEquals(1, shown.getLights().size());
			// The one light on the shown map must be Grub's only tether, and it must be the same
			// object.
			assertEquals(List.of(shown.getLights().get(0)), seen.getTethers());
		} finally {
			closePlayer(pc, grub);
		}
	}

	/** A creature the judge moves from the shown map to another leaves the player's map, and the player still knows it in the turn order. */
	@Test
	void creatureMovedToAnotherMapLeavesThePlayersMap() throws Exception {
		DMMapModel den = new DMMapModel("Den", "Tests", new Dimension(10, 10));
		DMMapModel hall = new DMMapModel("Hall", "Tests", new Dimension(10, 10));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(den, null));
		CreatureInPlay grub = dm.accessGameNative().addCreature(new CreatureTemplate("Grub", (short) 0, (byte) 0), den, new Point(2, 2), null, true);
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_BROADCAST, true);
		PC pc = player("Hal");
		try {
			pc.start();
			// Waits until Grub is among the creatures on the player's map, so its leaving can be
			// seen.
			await(() -> null != pc.accessMapView().accessMap() && pc.accessMapView().accessCreatures().contains(pc.accessCreature(grub.getUIN())));
			den.removeCreature(grub);
			hall.addCreature(grub, new Point(1, 1));
			// The move changes only the judge's maps. sendCreature is what tells the player.
			dm.accessChannels().sendCreature(grub);
			await(() -> !pc.accessMapView().accessCreatures().contains(pc.accessCreature(grub.getUIN())));
			// The player's creature table still holds Grub, so the turn order can keep showing it.
			assertNotNull(pc.accessCreature(grub.getUIN()));
		} finally {
			closePlayer(pc, grub);
		}
	}

	/** A reply that reaches the bridge before the caller starts waiting, as a quick judge's reply can, is handed over at once. */
	@Test
	void replyArrivingBeforeTheWaitReturnedAtOnce() {
		// The bridge and the response share request number 7, which pairs the reply with this
		// wait.
		RemoteInvocationBridge bridge = new RemoteInvocationBridge((short) 7);
		Response reply = new Response((short) 7);
		bridge.responseReceived(reply);
		long since = System.currentTimeMillis();
		// The response is delivered before the wait starts. Returning the same object in well
		// under 5 s shows it was handed over at once rather than after waiting for a reply.
		assertSame(reply, bridge.waitForResponse(10000));
		assertTrue(System.currentTimeMillis() - since < 5000);
	}

	/** A player server started on a bind address listens on that address alone, as its log says. */
	@Test
	void serverStartedOnABindAddressListensOnItAlone() throws Exception {
		// Builds a second player server on the judge's bridge and stub classes, apart from the
		// judge's running server.
		TransportServerImpl server = new TransportServerImpl(null, new BridgeFromPC(dm), PCStubOnDM.class);
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server.startup(port, "127.0.0.1");
		try {
			// Reflection reads the private _acceptor field, then its private _socket field. The
			// test then checks the socket's bound address, which no public method exposes.
			Field field = TransportServerImpl.class.getDeclaredField("_acceptor");
			field.setAccessible(true);
			Object acceptor = field.get(server);
			field = acceptor.getClass().getDeclaredField("_socket");
			field.setAccessible(true);
			assertEquals("127.0.0.1", ((ServerSocket) field.get(acceptor)).getInetAddress().getHostAddress());
		} finally {
			// Shuts the server down so its port and accept thread don't outlive the test.
			server.shutdown();
		}
	}
}
