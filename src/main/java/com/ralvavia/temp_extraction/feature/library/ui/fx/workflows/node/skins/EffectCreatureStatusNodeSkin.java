/*
 * Lets a workflow node select creature statuses from a checklist in which each entry shows a name
 * with its icon. The available statuses arrive in the data model as a map from name to image. The
 * selection is stored back as a set of names rather than the displayed pairs, so the model holds
 * only strings. The combo helper is overridden to build the name-icon pairs and to use a skin that
 * renders them. The node is sized to 350 by 100.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.hardcoded.ImageStringPairCheckComboBoxSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.Pair;

import org.controlsfx.control.CheckComboBox;

public class EffectCreatureStatusNodeSkin extends CustomFlowNodeSkin
{

	public EffectCreatureStatusNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		initConnectors();
		getModel().setHeight(100);
		getModel().setWidth(350);
		Label statusLabel = NodeFXContentFactory.newLabel("Status: ");

		// The keys are used exactly as spelled, so they must match the keys the data model was
		// filled with.
		final CheckComboBox<Object> statusBox = getCheckComboBox("efffect_status_available", "efffect_status_selected");
		statusBox.setConverter(null);

		GridPane gridPane = NodeFXContentFactory.newGridPane();
		gridPane.add(statusLabel, 0, 0);
		gridPane.add(statusBox, 1, 0);
		return gridPane;
	}

	private void initConnectors()
	{
		Connector featureConnector = getModel().addInput("Status");
		featureConnector.setLocalId("Status");
	}

	@Override
	protected CheckComboBox<Object> getCheckComboBox(String availableProperty, String selectedProperty)
	{
		CheckComboBox<Object> comboBox = NodeFXContentFactory.newCheckCombo();
		// The custom skin renders each Pair's string and image instead of a converter-produced
		// label.
		comboBox.setSkin(new ImageStringPairCheckComboBoxSkin(comboBox));

		// The available key must hold a Map from status name to image. Items appear in the map's
		// iteration order.
		final Map<String, WritableImage> icons = (Map<String, WritableImage>) getDataModel().getValue(availableProperty);
		final List<Pair<String, ImageView>> items = new ArrayList<>();
		for (final Map.Entry<String, WritableImage> entry : icons.entrySet())
		{
			// Each entry gets its own ImageView, since one JavaFX node can sit in only one place
			// in the scene graph.
			final Pair item = new Pair(entry.getKey(), new ImageView(entry.getValue()));
			items.add(item);
		}

		comboBox.setConverter(null);
		comboBox.getItems().addAll(items);

		// The selected key must hold a Set of names. A pair is checked when its name is in the
		// set; for example, a stored {"a"} checks the pair whose key is "a". Checks are restored
		// before the listener is attached, so restoring them writes nothing back.
		final Set<String> currentChecked = (Set<String>) getDataModel().getValue(selectedProperty);
		for (final Object iutem : items)
		{
			final Pair<String, ImageView> item = (Pair<String, ImageView>) iutem;
			if (currentChecked.contains(item.getKey()))
				comboBox.getCheckModel().check(iutem);
		}

		// store the names of the checked statuses whenever the selection changes
		comboBox.getCheckModel().getCheckedIndices().addListener((InvalidationListener) c -> getDataModel().addPair(selectedProperty, new HashSet<>(comboBox.getCheckModel().getCheckedItems().stream().map(s -> {
			// Keeps only the name of each checked pair, so the stored set contains no images.
			return ((Pair<String, ImageView>) s).getKey();
		}).collect(Collectors.toSet()))));
		return comboBox;
	}
}
