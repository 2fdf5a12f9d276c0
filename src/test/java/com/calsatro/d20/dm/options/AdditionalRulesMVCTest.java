/*
 * Checks that choosing a game system in the rules options view stores it and applies it. The test
 * compiles a small rules plugin class at run time and packs it into a jar in the judge's
 * rules-plugin folder. It then builds the options view and picks the plugin's system name in the
 * first combo box it finds. The choice must reach the DM, its native game and the saved
 * preferences file. The finally block puts the default back and deletes the jar, so later tests
 * that share the judge do not see the plugin.
 */
package com.calsatro.d20.dm.options;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeFolderManager;
import com.calsatro.d20.dm.TestJudge;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JComboBox;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game-master's rules options: the game system of a rules plugin jar. */
class AdditionalRulesMVCTest {
	@TempDir
	File dir;

	/**
	 * Searches depth first in component order and returns the first JComboBox, going into nested
	 * containers; it returns null when the tree holds none.
	 */
	static JComboBox<?> firstCombo(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox)
				return (JComboBox<?>) child;
			if (child instanceof Container && null != firstCombo((Container) child))
				return firstCombo((Container) child);
		}
		return null;
	}

	@Test
	void gameSystemOfAPluginJarChosenIsStoredAndApplied() throws Exception {
		DM dm = TestJudge.get();
		File src = new File(dir, "trules/Fac.java");
		src.getParentFile().mkdirs();
		Files.writeString(src.toPath(), "package trules; public class Fac implements com.calsatro.common.plugin.Factory<com.ralvavia.plugin.api.rules.RulesPlugin>, com.ralvavia.plugin.api.rules.RulesPlugin {"
				+ " public java.util.List<com.ralvavia.plugin.api.rules.RulesPlugin> getPlugins() { return java.util.List.of(this); }"
				+ " public Class getRulesClass() { return com.calsatro.d20.common.D20Rules.class; }"
				+ " public String getGameSystemName() { return \"Test System\"; } }");
		// A status of 0 means the compile succeeded. The test class path lets the plugin's
		// interfaces resolve, and "-d" puts Fac.class under dir/trules, which is where the jar
		// entry reads it back from.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "-cp", System.getProperty("java.class.path"), src.getPath()));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The manifest names the plugin class under this main attribute, since the jar's only
		// other content is the class file.
		manifest.getMainAttributes().putValue("Fac1", "trules.Fac");
		// The jar goes straight into the judge's rules-plugin folder, so the view built below
		// lists the plugin's system.
		File jar = new File(JudgeFolderManager.RULES_PLUGIN_FOLDER, "trules.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry("trules/Fac.class"));
			out.write(Files.readAllBytes(new File(dir, "trules/Fac.class").toPath()));
		}

		// The unchecked cast assumes the first combo box in the view is the list of game systems.
		@SuppressWarnings("unchecked")
		JComboBox<String> systems = (JComboBox<String>) firstCombo(new AdditionalRulesMVC(dm).buildView());
		try {
			systems.setSelectedItem("Test System"); // as the game master picks it
			assertEquals("Test System", dm.accessGameSystem());
			assertEquals("Test System", dm.accessGameNative().accessGameSystem());
			// Reading the preferences file back proves the choice was written to disk and not only
			// held in memory.
			D20PreferencesModel_DM saved = (D20PreferencesModel_DM) XML.fromXML(dm.accessCampaign().getPrefFile());
			assertEquals("Test System", saved.peekAdditonalRules().getGameSystem());
			systems.setSelectedItem(Rules.DEFAULT); // Default chosen after it is the game's too, so the start applies it again
			assertEquals(Rules.DEFAULT, dm.accessGameNative().accessGameSystem());
		} finally {
			// Runs even when an assertion fails, so the shared judge goes back to the default
			// system before the jar is removed.
			systems.setSelectedItem(Rules.DEFAULT);
			jar.delete();
		}
	}
}
