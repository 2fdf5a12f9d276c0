/*
 * Drives the game-master app from TestJudge through its rules library, file decoders, feature flow
 * diagram, plugin loading, local REST server and browser panels. Most tests run against the one
 * static DM built before them. Because that app and its campaign files are shared, tests that
 * change them delete what they create, write back files they overwrite, and remove added creatures
 * and maps. They wait with join for the app's named background threads. JavaFX work runs through
 * JFXThread.runSafeWait, which does not pass on exceptions, so tests that must see a failure
 * capture it in an array and assert on it afterwards.
 */
package com.ralvavia.temp_extraction;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.skill.GenericSkillTrigger;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.plugin.InstalledPlugin;
import com.calsatro.d20.common.plugin.PluginLifecycle;
import com.calsatro.d20.common.rest.OverlayGumpTemplate;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.storedobject.StoredObjectRef;
import com.evrenix.jfx.thread.JFXThread;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvavia.plugin.api.srd.SRDPluginRedirect;
import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectService;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportTypes;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.GenericTraitTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramReader;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.FeatureFlowPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.DiceRollSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.LibraryCommonDataBuilder;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptUtils;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.util.converter.EffectModifiersToListConverter;
import com.ralvavia.temp_extraction.plugin.feature.util.converter.ListEffectScoresToEffectModifiersConverter;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.FeatsDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.SkillDecoder;
import com.sengent.common.ObjectLibrary;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules library's export and import, the feature diagram, plugin jars and the local
 * REST server, in the game-master app the tests share.
 */
class FeaturesPluginsTest {
	static DM dm;

	@TempDir
	File dir;

	@BeforeAll
	static void judge() throws Exception {
		dm = TestJudge.get();
	}

	/** Waits for the app's background tasks of these names, started by what the test did, to end. */
	private static void join(String... names) throws InterruptedException {
		// Only threads alive when the stack-trace map is taken are joined. One started after the
		// scan is not waited for, and no match means an immediate return.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (List.of(names).contains(t.getName()))
				t.join();
	}

	@Test
	void traitExportedToAFileAndImportedBackReplacesTheSameEntry() throws Exception {
		FeatureTriggerLibraryService_DM library = dm.accessFeatureTriggerLibrary();
		FeatureTrigger trait = library.createInStorage("Trait");
		trait.setName("Keen Eyes");
		trait.setSource("Homebrew: North");
		trait.setDescription("Sees in the dark");
		library.updateInStorage(trait);

		library.exportToDirectory(trait, dir);
		// The expected name joins "Keen Eyes" and "Homebrew: North" with a hyphen, the spaces and
		// the colon appearing as underscores.
		File file = new File(dir, "Keen_Eyes-Homebrew__North.xml");
		LibraryObject read = library.importFromXML(file);
		// The object read back compares equal to the stored trait and keeps its description,
		// before any merge.
		assertEquals(trait, read);
		assertEquals("Sees in the dark", ((FeatureTrigger) read).getDescription());

		// merged over the entry it was exported from, as the import window's "Merge all" does
		((FeatureTrigger) read).setDescription("Sees far");
		ImportLibraryObjectService.importObjects(dm.accessLibray(read.getClass()), new ArrayList<>(List.of(read)), ImportTypes.MergeAll);
		// Reloading makes the check below see what storage holds rather than what the service kept
		// in memory.
		library.reloadFromStorage();
		List<FeatureTrigger> kept = new ArrayList<>();
		for (FeatureTrigger t : library.getFeatureTriggers())
			if ("Keen Eyes".equals(t.getName()))
				kept.add(t);
		// Exactly one trait of that name must remain, so the merge replaced the original rather
		// than adding a second.
		assertEquals(List.of(read), kept, "the imported entry in place of the one it was exported from");
		assertEquals("Sees far", kept.get(0).getDescription());
		// Deleting and reloading leaves the shared library as it was for the tests that follow.
		library.deleteFromStorage(kept);
		library.reloadFromStorage();
	}

	@Test
	void traitLibraryFilterFindsATraitBySourceAfterOneWithNoSource() throws Exception {
		// The trait with no source comes first, so the filter has to pass over a null source
		// before it reaches the match.
		GenericTrait plain = new GenericTrait(); // no source set
		plain.setName("Darkvision");
		GenericTrait keen = new GenericTrait("Keen Eyes");
		keen.setSource("Homebrew");
		List<Object> shown = new ArrayList<>();
		JFXThread.runSafeWait(() -> {
			GenericTraitTableWrap table = new GenericTraitTableWrap(dm, List.of(plain, keen), null);
			table.peekNode();
			// The node is built before the filter is reached, and the lowercase "homebrew" must
			// match the source "Homebrew" ignoring case.
			table.peekFilter().peekTextProperty().set("homebrew");
			shown.addAll(table.peekTable().getItems());
		});
		// the table's refresh from the library, bound by now, ends before another test uses the library
		JFXThread.runSafeWait(() -> {});
		// The empty wait lets JavaFX work queued before it run first, and join then waits on the
		// refresh thread by its class name.
		join("com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.FeatureTriggerTableWrap$RefreshTask");
		assertEquals(List.of(keen), shown);
	}

	@Test
	void traitThatCannotBeStoredIsNeitherListedNorReturned() throws Exception {
		FeatureTriggerLibraryService_DM library = dm.accessFeatureTriggerLibrary();
		Set<Short> taken = new HashSet<>();
		for (StoredObjectRef<?> ref : dm.accessStoredObjManager().getReferencesForCategory("trigger"))
			taken.add(ref.accessIDAsShort());
		// Picks the lowest ID no trigger uses: with 0, 1 and 3 taken, the loop stops at 2.
		short id = 0;
		while (taken.contains(id))
			id++;
		// The folder takes the file name of that ID under the campaign's trigger folder, and
		// mkdirs must create it for the test to mean anything.
		File blocked = new File(new File(dm.accessCampaign().getStored(), "trigger"), id + ".obj");
		assertTrue(blocked.mkdirs()); // a folder where the new trait's file would be written
		try {
			// The count from before the failed create is compared after it, so a trait that could
			// not be written must not enter the list either.
			int listed = library.getFeatureTriggers().size();
			assertNull(library.createInStorage("Trait")); // the library's Create
			assertEquals(listed, library.getFeatureTriggers().size());
		} finally {
			// Deleting the folder in finally restores the campaign even when an assertion fails.
			blocked.delete();
		}
	}

	@Test
	void poolCreatedInTheLibraryIsSavedAndDeletedBeforeAReload() throws Exception {
		PoolLibraryService_DM library = dm.accessPoolLibrary();
		Pool pool = library.createInStorage();
		pool.setTotalCharges(3);
		library.updateInStorage(pool);
		library.deleteFromStorage(pool);
		library.reloadFromStorage();
		// After the reload no pool of that name may be found, so the delete reached storage and
		// was not undone by the earlier update.
		assertNull(library.getPool(pool.getName()));
	}

	@Test
	void featureCreatedAfterAStoredOneFailedToLoadIsTheOneDeleted() throws Exception {
		FeatureBehaviorLibraryService_DM library = dm.accessFeatureBehaviorLibrary();
		StoredFeatureBehaviorReference unreadable = library.findReference(library.createFeatureBehaviorInStorage("Spell"));
		unreadable.commit(false); // read from its file at the next reload
		// Overwriting the committed file with text that cannot be read makes the next reload fail
		// on this one entry.
		Files.writeString(new File(new File(dm.accessCampaign().getStored(), "feature"), unreadable.accessID() + ".obj").toPath(), "broken");
		library.reloadFromStorage();
		// Taken after the failed load. Creating and deleting a new feature must bring the list
		// back to exactly this, so the delete removed the new entry and not the unreadable one.
		List<StoredFeatureBehaviorReference> stored = dm.accessStoredFeatureBehavior();
		library.deleteFromStorage(library.createFeatureBehaviorInStorage("Spell"));
		assertEquals(stored, dm.accessStoredFeatureBehavior());
		// The unreadable entry is removed through the stored object manager, and the library is
		// reloaded so later tests do not meet it.
		dm.accessStoredObjManager().batchDeleteAndRemove("feature", List.of(unreadable));
		library.reloadFromStorage();
	}

	@Test
	void rollDamageEachRoundPickedIsTheDamageSetting() {
		// The label shown in the picker maps back to the damage constant.
		assertEquals(DiceRollSettings.damage, DiceRollSettings.getEnum("Roll Damage Each Round"));
	}

	@Test
	void scriptChangedInTheFolderKeepsItsLineBreaks() throws Exception {
		// The script gets its own temporary directory. The expected text keeps both the newline
		// after the line comment and the trailing one.
		File script = new File(Files.createTempDirectory("scripts").toFile(), "hi.js");
		Files.writeString(script.toPath(), "function hi(){ // says hi\nreturn 2; }\n");
		assertEquals("function hi(){ // says hi\nreturn 2; }\n", ScriptUtils.loadScript(script.toPath()));
	}

	@Test
	void archivingASelectedTraitKeepsTheOtherTraitsInTheFile() {
		GenericTrait dodge = new GenericTrait();
		dodge.setName("Dodge");
		// Each line is a source and a name joined by a bar. Archiving the Dodge trait drops its
		// line and returns the lines left.
		List<String> kept = new FeatsDecoder().archive(new ArrayList<>(List.of("Core|Dodge", "Core|Alertness")), List.of(dodge));
		assertEquals(List.of("Core|Alertness"), kept);
	}

	@Test
	void skillLineWrittenOutAndReadBackKeepsItsGroup() {
		SkillDecoder decoder = new SkillDecoder();
		List<FeatureTrigger> read = decoder.decode(List.of("Climb|STR|Athletics|Scales walls"));
		// Decoding, encoding and decoding again must keep the third field, Athletics, as the
		// trait's source.
		assertEquals("Athletics", decoder.decode(decoder.encode(read)).get(0).getSource());
	}

	@Test
	void skillLineReadsItsAbilityAsThatAbilitysNumber() {
		FeatureTrigger read = new SkillDecoder().decode(List.of("Tumble|DEX|Acrobatics")).get(0);
		assertEquals(1, ((GenericSkillTrigger) read).getAbility()); // STR is 0, DEX 1
	}

	@Test
	void effectModifiersFlattenedAndRebuiltKeepTheirTemporaryHitPoints() {
		EffectModifiers modifiers = new EffectModifiers();
		modifiers.getHPModifiers().getTempHP().setModifier(5);
		// Flattening to a list and rebuilding with the DM must keep the temporary hit point
		// modifier of 5.
		EffectModifiers rebuilt = ListEffectScoresToEffectModifiersConverter.convert(EffectModifiersToListConverter.getListEffectsModifiers(modifiers), dm);
		assertEquals(5, rebuilt.getHPModifiers().getTempHP().getModifier());
	}

	@Test
	void featureDrawnIntoTheDiagramReadsBackEqual() throws Exception {
		FeatureBehaviorLibraryService_DM library = dm.accessFeatureBehaviorLibrary();
		FeatureBehavior behavior = library.buildDefaultBehavior("Spell");
		behavior.setName("Frost Ray");
		behavior.getFeature().setLevel((byte) 2);
		behavior.setLogEntry("casts a ray of frost");
		behavior.setShortDescription("A ray of cold");
		behavior.getFeatureUsage().setDurationMode("Rounds");
		behavior.getFeatureUsage().setDuration(3);
		behavior.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(15);
		behavior.getFeatureUsage().getPrimarySave().setSaveResult("Half");
		behavior.getFeatureUsage().getSecondarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);
		FeatureEffect effect = library.buildDefaultEffect();
		effect.setModifyTarget("HP");
		effect.setModifyType("Damage");
		effect.setModifyGroup("Cold");
		effect.getActionValue().setValueOrExpression("2d6");
		effect.setStatuses(new HashSet<>(Set.of("Slowed")));
		effect.setUseSave(FeatureEffectUseSave.Primary);
		behavior.getFeatureEffects().add(effect);
		CreatureAttack claw = new CreatureAttack(); // a single attack, with its rules' ability, defense and style
		claw.setName("Icy Claw");
		claw.getToHit().setValueOrExpression(5);
		CreatureAttackDamage damage = new CreatureAttackDamage();
		damage.setDice(new Dice(1, 8, 2));
		damage.addQuality("Cold");
		claw.getDamages().add(damage);
		behavior.getAttacks().add(claw);
		// The deep copy is taken before the panel exists and is the expected state. Drawing the
		// flow and reading it back then edits behavior in place.
		FeatureBehavior expected = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);

		// as the feature editor joins them: its flow panel draws the feature, its save reads the flow
		Throwable[] failure = new Throwable[1];
		JFXThread.runSafeWait(() -> {
			// Throwables are caught because runSafeWait does not pass them on, and the captured
			// one is asserted null on the test thread.
			try {
				FeatureFlowPanel panel = new FeatureFlowPanel(behavior, dm, true);
				panel.build();
				new FlowDiagramReader(dm).readFeatureData(behavior, panel.getFlow());
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		assertNull(failure[0]);
		// the feature as the library stores it (the usage's saves have no equals of their own)
		assertEquals(XML.toXML(expected), XML.toXML(behavior));
	}

	@Test
	void scriptPickedForTextPastedAfterAValueCompletesJustThatText() {
		String[] text = new String[1];
		JFXThread.runSafeWait(() -> {
			Platform.setImplicitExit(false); // as the app's start sets it, so closing the window keeps JavaFX running
			// The field is given the single suggestion CasterLevel. Showing it in a stage gives
			// the suggestion popup a window to open from.
			JFXAutocompleteTextField field = NodeFXContentFactory.newAutocompleteTextField(new HashSet<>(Set.of("CasterLevel")), "2*");
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(field)));
			stage.show();
			field.setText("2*Cast"); // "Cast" pasted after "2*"
			// The window list is copied because firing an item can close the menu and change the
			// live list while it is being walked.
			for (Window w : new ArrayList<>(Window.getWindows()))
				if (w instanceof ContextMenu && ((ContextMenu) w).getOwnerNode() == field)
					((ContextMenu) w).getItems().get(0).fire();
			// Only the typed fragment "Cast" is completed, so the "2*" before it must stay in
			// front of CasterLevel.
			text[0] = field.getText();
			stage.close();
		});
		assertEquals("2*CasterLevel", text[0]);
	}

	@Test
	void useActionWordTickedOnTheFeatureNodeReadsBackOn() throws Exception {
		FeatureBehavior behavior = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Spell");
		// Starting from false, the box must first show unticked. Firing it and reading the flow
		// back must then turn the usage on.
		behavior.getFeatureUsage().setUseActionWord(false);
		boolean[] shown = new boolean[1];
		Throwable[] failure = new Throwable[1];
		JFXThread.runSafeWait(() -> {
			try {
				FeatureFlowPanel panel = new FeatureFlowPanel(behavior, dm, true);
				CheckBox box = useActionBox(panel.build());
				shown[0] = box.isSelected();
				box.fire(); // the user ticks it
				new FlowDiagramReader(dm).readFeatureData(behavior, panel.getFlow());
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		assertNull(failure[0]);
		assertFalse(shown[0], "shown unticked while the feature uses no action word");
		assertTrue(behavior.getFeatureUsage().getUseActionWord());
	}

	/** The box beside the feature node's "Use action word" label. */
	static CheckBox useActionBox(Node node) {
		if (node instanceof jfxtras.scene.control.window.Window) // a diagram node, its content in its own pane
			return useActionBox(((jfxtras.scene.control.window.Window) node).getContentPane());
		// Searches the children depth first. The box is the sibling right after the label, so a
		// label that comes last, or one followed by another control, ends in an exception. null
		// means no such label was found.
		if (node instanceof Parent) {
			List<Node> children = ((Parent) node).getChildrenUnmodifiable();
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof Label && "Use action word: ".equals(((Label) children.get(i)).getText()))
					return (CheckBox) children.get(i + 1);
				CheckBox box = useActionBox(children.get(i));
				if (box != null)
					return box;
			}
		}
		return null;
	}

	@Test
	void newEffectOfTheEditorDescribesWhatItModifies() {
		FeatureEffect effect = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
		effect.setModifyGroup("AC");
		effect.setModifyTarget("Deflection");
		// A default effect with group AC and target Deflection describes itself by the target
		// alone, after a dash.
		assertEquals("- Deflection", effect.getFullDescription(false));
	}

	@Test
	void actionsFileWithANoteBeforeItsFirstActionIsRead() throws Exception {
		File actions = dm.accessGameFile((short) 1300); // the campaign's actions.txt
		String before = Files.readString(actions.toPath());
		// The new content puts a free line before the first "action:". The build must still map
		// Shove to the single type Standard.
		Files.writeString(actions.toPath(), "Homebrew actions\naction:\nShove\ntypes:\nStandard\n");
		try {
			// The preemptive timeout fails a build that never returns, instead of letting it stall
			// the shared app.
			FeatureLibraryCommonData data = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new LibraryCommonDataBuilder(dm).build());
			assertEquals(List.of("Standard"), data.getFeatureEffectActionTypes().get("Shove"));
		} finally {
			// The original text is written back in finally, so later tests read the campaign's own
			// actions.
			Files.writeString(actions.toPath(), before);
		}
	}

	@Test
	void pluginFoundInAJarByItsManifestFactories() throws Exception {
		File src = new File(dir, "src/tplug/Fac.java");
		src.getParentFile().mkdirs();
		// The class is both the factory and the plugin, and returns itself as its only plugin.
		Files.writeString(src.toPath(), "package tplug; public class Fac implements com.calsatro.common.plugin.Factory<Object>, com.ralvavia.plugin.Plugin {"
				+ " public java.util.List<Object> getPlugins() { return java.util.List.of(this); }"
				+ " public String getPluginName() { return \"Jar Plugin\"; } }");
		File classes = new File(dir, "classes");
		// Compiled against the test's own class path. An exit code of 0 means the class file was
		// written.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp", System.getProperty("java.class.path"), src.getPath()));

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Fac1", "tplug.Fac");
		manifest.getMainAttributes().putValue("Fac2", "tplug.Fac"); // a second factory of the same plugin
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The jar is built in memory, holding only the compiled class under its package path, with
		// the manifest that names it twice.
		try (JarOutputStream out = new JarOutputStream(jar, manifest)) {
			out.putNextEntry(new JarEntry("tplug/Fac.class"));
			out.write(Files.readAllBytes(new File(classes, "tplug/Fac.class").toPath()));
		}

		// as the judge's app loads its stored plugins
		PluginLifecycle lifecycle = dm.accessPluginLifecycle();
		// The add runs on its own thread and is joined. An exception there is wrapped and reaches
		// only that thread's uncaught handler, so a failure shows up as a missing plugin below.
		Thread loader = new Thread(() -> {
			try {
				lifecycle.add("32001", jar.toByteArray(), null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		loader.start();
		loader.join();
		List<InstalledPlugin> found = new ArrayList<>();
		// Plugins are matched by class name because the class comes from the jar's loader, not the
		// test's, as the last assertion checks.
		for (InstalledPlugin installed : lifecycle.asList())
			if ("tplug.Fac".equals(installed.peekPlugin().getClass().getName()))
				found.add(installed);
		assertEquals(1, found.size(), "one plugin, though two factories give it");
		assertEquals("Jar Plugin", found.get(0).peekPlugin().getPluginName());
		assertNotSame(getClass().getClassLoader(), found.get(0).peekPlugin().getClass().getClassLoader());
	}

	@Test
	void restCallAnswersTheGamesCreaturesAsJSON() throws Exception {
		// The creature is added to the live game, where the REST endpoint looks it up.
		CreatureInPlay gnoll = dm.accessGameNative().addCreature(new CreatureTemplate("Rest Gnoll", (short) 0, (byte) 0), null, null, null, false);
		HttpClient http = HttpClient.newHttpClient();
		String api = "http://127.0.0.1:" + dm.getJettyPort() + "/api/creatures";

		HttpResponse<String> list = http.send(HttpRequest.newBuilder(URI.create(api)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, list.statusCode());
		boolean listed = false;
		// The list body is a JSON array, and any element whose UIN and name both match the new
		// creature counts.
		for (JsonNode node : new ObjectMapper().readTree(list.body()))
			listed |= node.get("UIN").asLong() == gnoll.getUIN() && "Rest Gnoll".equals(node.get("name").asText());
		assertTrue(listed, list.body());

		HttpResponse<String> one = http.send(HttpRequest.newBuilder(URI.create(api + "/" + gnoll.getUIN())).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("Rest Gnoll", new ObjectMapper().readTree(one.body()).get("name").asText(), one.body());

		// An ID expected to match no creature answers 400, with the code repeated in the JSON
		// body.
		HttpResponse<String> none = http.send(HttpRequest.newBuilder(URI.create(api + "/987654321")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(400, none.statusCode());
		assertEquals("400", new ObjectMapper().readTree(none.body()).get("code").asText(), none.body());
	}

	@Test
	void imageUploadedWithAnEmptyOrNoModuleIsFoundByItsIDUnderImported() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 2 by 2 RGB image encoded as PNG is the body of every upload here.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpClient http = HttpClient.newHttpClient();
		// module= empty, and no module at all
		for (String[] upload : new String[][] { { "rest-orc.png", "&module=" }, { "rest-goblin.png", "" } }) {
			String name = upload[0];
			HttpResponse<String> sent = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + dm.getJettyPort() + "/api/images?name=" + name + upload[1]))
					.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(png.toByteArray())).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, sent.statusCode(), sent.body());
			// The response's id names the new image. Its entity file must be CTR/Imported under
			// the campaign's resources, compared as canonical files so that differing path forms
			// still match.
			short id = (short) new ObjectMapper().readTree(sent.body()).get("id").asInt();
			assertEquals(new File(dm.accessCampaign().getRES(), "CTR/Imported/" + name).getCanonicalFile(), dm.accessRES().getEntityFile("CTR", id).getCanonicalFile());
		}
	}

	@Test
	void restCreatureJSONLinksItsImageWhereTheWebServerServesIt() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpClient http = HttpClient.newHttpClient();
		String web = "http://127.0.0.1:" + dm.getJettyPort();
		HttpResponse<String> sent = http.send(HttpRequest.newBuilder(URI.create(web + "/api/images?name=fortress.png&module=Keep"))
				.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(png.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofString());
		CreatureTemplate guard = new CreatureTemplate("Rest Guard", (short) 0, (byte) 0);
		// The uploaded image's id is set on the template before the creature enters the game, so
		// the creature's JSON carries the link.
		guard.setImageID((short) new ObjectMapper().readTree(sent.body()).get("id").asInt());
		CreatureInPlay ctr = dm.accessGameNative().addCreature(guard, null, null, null, false);

		String got = http.send(HttpRequest.newBuilder(URI.create(web + "/api/creatures/" + ctr.getUIN())).build(), HttpResponse.BodyHandlers.ofString()).body();
		String link = new ObjectMapper().readTree(got).get("imageLink").asText();
		// The link is a path from the server root made of CTR, the module Keep and the file name.
		// Fetching it from the same server must answer 200.
		assertEquals("/CTR/Keep/fortress.png", link, got);
		assertEquals(200, http.send(HttpRequest.newBuilder(URI.create(web + link)).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
	}

	@Test
	void specialAbilityEffectSentBackByRestIsKept() throws Exception {
		CreatureTemplate dragon = new CreatureTemplate("Rest Dragon", (short) 0, (byte) 0);
		com.calsatro.d20.common.creature.SpecialAbility breath = new com.calsatro.d20.common.creature.SpecialAbility();
		breath.setName("Breath");
		breath.setEffect(new com.calsatro.d20.common.game.spell.SpellEffectTemplate("Fire", 3, 15, (byte) 1, "half",
				new com.calsatro.d20.common.game.effect.EffectModifiers()));
		dragon.getSpecialAbilities().getAbilities().add(breath);
		com.calsatro.d20.common.rest.mapping.mappers.impl.SpecialAbilityMapper mapper = new com.calsatro.d20.common.rest.mapping.mappers.impl.SpecialAbilityMapper();
		mapper.updateObjectWithJSON(dragon, mapper.toJSON(dragon)); // the array as a client sends it back unchanged
		// The effect built with the name Fire and a save DC of 15 must come through the mapper's
		// JSON round trip unchanged.
		com.calsatro.d20.common.game.spell.SpellEffectTemplate kept = dragon.getSpecialAbilities().getAbilities().get(0).getEffect();
		assertEquals("Fire", kept.getName());
		assertEquals(15, kept.getSaveDC());
	}

	@Test
	void skillPenaltySentWithoutItsAbilitiesIsRefusedAndLeavesThePenalty() throws Exception {
		CreatureTemplate gnoll = new CreatureTemplate("Penalty Gnoll", (short) 0, (byte) 0);
		com.calsatro.d20.common.rest.mapping.mappers.impl.SkillPenaltyMapper mapper = new com.calsatro.d20.common.rest.mapping.mappers.impl.SkillPenaltyMapper();
		JsonNode sent = new ObjectMapper().readTree("{\"penalty\": 3}");
		// JSON that holds only a penalty is refused with IncorrectJSONException, and the
		// creature's penalty stays at 0.
		assertThrows(com.calsatro.d20.common.rest.exceptions.IncorrectJSONException.class, () -> mapper.updateObjectWithJSON(gnoll, sent));
		assertEquals(0, gnoll.getSkillPenalty().getPenalty());
	}

	@Test
	void restUpdateWithUnreadableSpeedsAnswersAnError() throws Exception {
		CreatureInPlay gnoll = dm.accessGameNative().addCreature(new CreatureTemplate("Slow Gnoll", (short) 0, (byte) 0), null, null, null, false);
		HttpClient http = HttpClient.newHttpClient();
		URI uri = URI.create("http://127.0.0.1:" + dm.getJettyPort() + "/api/creatures/" + gnoll.getUIN());
		HttpResponse<String> put = http.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
				.PUT(HttpRequest.BodyPublishers.ofString("{\"speeds\": 30}")).build(), HttpResponse.BodyHandlers.ofString());
		// Speeds sent as a bare number cannot be read, so the PUT answers 400 with the code in its
		// body.
		assertEquals(400, put.statusCode(), put.body());
		assertEquals("400", new ObjectMapper().readTree(put.body()).get("code").asText(), put.body());

		// the creature's own JSON, speeds as text included, is taken back
		String got = http.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
		HttpResponse<String> back = http.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
				.PUT(HttpRequest.BodyPublishers.ofString(got)).build(), HttpResponse.BodyHandlers.ofString());
		// Sending the unchanged GET body back succeeds, so the earlier 400 came from the number
		// and not from every PUT.
		assertEquals(200, back.statusCode(), back.body());
	}

	@Test
	void overlayGumpPutsTheCreatureAndTheAppOnItsPage() throws Exception {
		CreatureInPlay gnoll = dm.accessGameNative().addCreature(new CreatureTemplate("Overlay Gnoll", (short) 0, (byte) 0), null, null, null, false);
		File page = new File(dir, "overlay.html");
		Files.writeString(page.toPath(), "<html><body>Overlay</body></html>");
		// The panel's scene is set after it is returned, so the loop polls up to 100 times at 50
		// ms for it.
		JFXPanel jfx = (JFXPanel) new OverlayGumpTemplate(dm, gnoll).accessGumpContent();
		for (int i = 0; i < 100 && null == jfx.getScene(); i++)
			Thread.sleep(50);
		JxBrowserBasicPanel panel = (JxBrowserBasicPanel) jfx.getScene().getRoot();
		panel.loadUrlAndWait(page.toURI().toString());
		// After the page loads, each global the overlay puts on window must be present.
		assertEquals(Boolean.TRUE, panel.getBrowser().mainFrame().get().executeJavaScript(
				"window.template != null && window.creature != null && window.abstractApp != null && window.gamelog != null && window.channels != null"));
		panel.close();
	}

	@Test
	void srdSearchFollowsAFirstResultOnASecureAddress() {
		// A search result whose link wraps the target in /url?q= and follows it with &amp;sa=U.
		// The redirect must return just the https target.
		String results = "<div id=\"ires\"><a href=\"/url?q=https://www.d20pfsrd.com/magic/all-spells/m/magic-missile/&amp;sa=U\">Magic Missile</a></div>";
		assertEquals("https://www.d20pfsrd.com/magic/all-spells/m/magic-missile/", new SRDPluginRedirect().redirect(results));
	}

	@Test
	void webExtensionWithNoCreatureReopenedAfterCloseShowsItsPageWithTheAppsBridge() throws Exception {
		File page = new File(dir, "extension.html");
		Files.writeString(page.toPath(), "<html><body>Extension</body></html>");
		// as the web extensions gump opens an extension with no creature, and its tab later closes it
		JxBrowserBasicPanel[] panel = new JxBrowserBasicPanel[1];
		// The panel is made on the JavaFX thread. The bridge gets the DM and no creature, then
		// close starts shutting the browser.
		JFXThread.runSafeWait(() -> panel[0] = new JxBrowserBasicPanel());
		panel[0].initBridge(dm, null);
		panel[0].close();
		// Polls up to about five seconds for the browser to report closed before loading again.
		for (int i = 0; i < 100 && !panel[0].getBrowser().isClosed(); i++)
			Thread.sleep(50);

		panel[0].loadUrlAndWait(page.toURI().toString());
		// Loading after close must show a browser again, and the view in the centre must hold the
		// same browser the panel reports.
		assertSame(panel[0].getBrowser(), ((BrowserView) panel[0].getCenter()).getBrowser(), "the reopened browser is the one shown");
		assertEquals(Boolean.TRUE, panel[0].getBrowser().mainFrame().get().executeJavaScript("window.gameLog != null"), "the page has the app's bridge");
		panel[0].close();
	}

	@Test
	void featureWithTwoOnEnterEffectsAsksOnceForACreatureMovingIntoItsTemplate() throws Exception {
		DMMapModel hall = new DMMapModel("Hall", "Tests", new Dimension(30, 30));
		// The map is opened on the event thread, and the rules are pointed at the DM, before the
		// kobold is placed at (3,9).
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(hall, null));
		Rules.getInstance().setAbstractApp(dm);
		CreatureInPlay kobold = dm.accessGameNative().addCreature(new CreatureTemplate("Kobold", (short) 0, (byte) 0), hall, new Point(3, 9), null, false);
		MapTemplate box = new MapTemplate(); // one cell, (9,9)
		box.setMapUIN(hall.getUIN());
		box.toggleCell(new Point2D.Double(9, 9));
		dm.getTemplateCommands().createTemplate(box);
		FeatureBehavior fire = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		fire.getFeatureUsage().setDurationMode("Rounds");
		fire.getFeatureUsage().setDuration(3);
		fire.getFeatureUsage().setTemplateDataHolder(new MapTemplateDataHolder());
		// The two effects share the OnEnter trigger and need no save, yet the test expects one
		// decision for both.
		for (int i = 0; i < 2; i++) {
			FeatureEffect burn = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
			burn.setTrigger(FeatureEffectTrigger.OnEnter);
			burn.setUseSave(FeatureEffectUseSave.None);
			fire.getFeatureEffects().add(burn);
		}
		FeatureBehaviorInProgress use = dm.accessFeatureBehaviorManager().buildInProgress(kobold, fire, null, null);
		use.getTemplates().add(box);
		// Calculating and then executing with no trigger puts the feature and its template into
		// play.
		dm.accessFeatureBehaviorManager().calculate(use, FeatureEffectTrigger.None, true, false);
		AppliedFeatureBehavior applied = dm.accessFeatureBehaviorManager().executeFeature(use, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
		// Decisions already open are recorded, so only those raised by the move are counted.
		List<DecisionVC> before = TestJudge.decisions(dm).accessDecisions();
		join("SendGameTask", "SendGameAndMapTask"); // these sends set each creature's end of path to where it stands

		MapObjectMovementModel move = new MapObjectMovementModel(); // its path from (3,9), the kobold now in the box
		move.assignMOB(kobold);
		kobold.setMovement(move);
		// Moving to (9,9) puts the kobold inside the one-cell template, and handling
		// template-bound effects raises what On Enter asks.
		kobold.setLocation(new Point(9, 9));
		dm.accessAppliedFeatureBehaviorManager().handleTemplateBoundEffects(kobold);
		SwingUtilities.invokeAndWait(() -> {}); // the decision is queued on the event thread
		List<DecisionVC> asked = TestJudge.decisions(dm).accessDecisions();
		asked.removeAll(before);
		SwingUtilities.invokeAndWait(() -> asked.forEach(DecisionVC::doClick_Commit));
		// The feature, creature and map are removed before the count is asserted, so a wrong count
		// still leaves the shared app reset.
		dm.accessGameNative().accessAppliedFeatureEffects().remove(applied);
		hall.removeCreature(kobold);
		dm.accessGameNative().removeCreature(kobold, true);
		SwingUtilities.invokeAndWait(dm.accessMaps()::reset);
		assertEquals(1, asked.size(), "one On Enter decision for the feature");
	}
}
