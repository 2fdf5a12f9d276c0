/*
 * Checks item handling through the shared judge from TestJudge. A feature trigger is created,
 * renamed and stored, and must survive a reload from storage. An item dropped by a creature must
 * leave its inventory and lie on the map at the creature's cell. The items tool's drop bar must
 * show a message assigned to it, and a new card must start with a quantity of "1". Each test
 * builds what it needs, and the Swing one builds and reads its UI on the event dispatch thread.
 */
package com.calsatro.d20.dm.item;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.cards.GenericCard;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_ExpandingMessage;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.instrument.MapInstrument_Items;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService_DM;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 16: the item library, inventories and items on the map. */
class ItemsTest {

	@Test
	void libraryItemChangedAfterCreationIsStored() throws Exception {
		FeatureTriggerLibraryService_DM library = TestJudge.get().accessFeatureTriggerLibrary();
		FeatureTrigger item = library.createInStorage("Item");
		item.setName("Rope");
		// The rename only reaches storage through updateInStorage, and reloadFromStorage reads the
		// stored triggers back, so the assertion sees "Rope" only if the update was written.
		library.updateInStorage(item);

		assertTrue(library.reloadFromStorage().stream().anyMatch(t -> "Rope".equals(t.getName())));
	}

	@Test
	void itemDroppedByACreatureLiesOnItsCell() throws Exception {
		DM dm = TestJudge.get();
		DMMapModel map = new DMMapModel("Field", "Maps", new Dimension(10, 10));
		// The goblin stands on cell (2,3) of a fresh 10 by 10 map, and the assertions below expect
		// the dropped rope to take exactly that cell.
		CreatureInPlay goblin = dm.accessGameNative().addCreature(new CreatureTemplate("Goblin", (short) 0, (byte) 0), map, new Point(2, 3), null, false);
		ItemTemplate rope = new ItemTemplate();
		rope.setName("Rope");
		goblin.getTemplate().getItems().accessItems().add(rope);

		// The rope is first put into the goblin's own inventory so that dropItems has something to
		// take. Afterwards the inventory must be empty and the map must hold one item.
		dm.accessGameNative().dropItems(goblin, List.of(rope), List.of(0), map);

		assertTrue(goblin.getTemplate().getItems().accessItems().isEmpty());
		assertEquals(1, map.getItems().size());
		assertEquals(new Point(2, 3), map.getItems().get(0).getLocation());
	}

	/**
	 * Walks the component tree depth first and collects the text of every JEditorPane at any
	 * depth. A JEditorPane is itself a Container, so its children are searched as well.
	 */
	private static void paneTexts(Container area, List<String> texts) {
		for (Component c : area.getComponents()) {
			if (c instanceof JEditorPane)
				texts.add(((JEditorPane) c).getText());
			if (c instanceof Container)
				paneTexts((Container) c, texts);
		}
	}

	/** The drop bar of the items tool on the map shows the messages it is given. */
	@Test
	void itemsDropBarShowsTheMessagesItIsGiven() throws Exception {
		DM dm = TestJudge.get();
		List<String> texts = new ArrayList<>();
		// The bar is built, given its message and read on the event thread. invokeAndWait blocks
		// until that finishes, so texts is complete before the assertion runs.
		SwingUtilities.invokeAndWait(() -> {
			MapInstrumentDropBar_ExpandingMessage bar = (MapInstrumentDropBar_ExpandingMessage) new MapInstrument_Items(dm, null).buildDropBar();
			bar.assignMessage("Drop the rope here", "Rope");
			paneTexts(bar, texts);
		});
		// The collected texts are passed as the failure message, so a failure shows what the panes
		// actually held.
		assertTrue(texts.stream().anyMatch(t -> t.contains("Drop the rope here")), texts.toString());
	}

	@Test
	void newCardHoldsOneOfItself() {
		assertEquals("1", new GenericCard()._properties.getProperty(GenericCard.Keys.QUANTITY));
	}
}
