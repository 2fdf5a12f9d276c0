/*
 * Builds a JavaFX panel that lets the user pick one map object from a given list and reports the
 * outcome through a callback. buildNode loads the list into a filterable three-column table
 * (picture, name, team colour) and adds OK and Cancel buttons under a header. OK passes the
 * selected row wrapped in an Optional, Cancel passes an empty Optional, and the table's trigger
 * hook passes the activated row directly. The OK button starts disabled, and a selection listener
 * installed in configureTable enables it only while a row is selected.
 */
package com.calsatro.d20.common.map.chooser;

import com.ralvavia.jfx.node.D20SimpleNodeWrap;
import com.ralvavia.jfx.node.table.D20FilteredTableWrap;
import com.evrenix.jfx.JFXColor;
import com.evrenix.jfx.image.JFXImage;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.util.ImageProvider;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.shape.Rectangle;

public class MobChooserWrap extends D20SimpleNodeWrap {

    /**
     * Only stores the arguments; the list is copied into the table when buildNode runs, not at
     * construction.
     */
    public MobChooserWrap(List<GenericMapObject> mobs, ImageProvider imgProvider, Consumer<Optional<GenericMapObject>> callback) {
        _mobs = mobs;
        _imgProvider = imgProvider;
        _callback = callback;
    }

    private final List<GenericMapObject> _mobs;
    private final ImageProvider _imgProvider;
    private final Consumer<Optional<GenericMapObject>> _callback;
    /**
     * Both fields are assigned in buildNode and then read by the OK handler and by the table's
     * selection listener.
     */
    private MobTable _mobTable;
    private Button _buttonOK;

    @Override
    protected Node buildNode() {
        Label labelHeader = JFXLAF.Lbl.Sty.sectionHeader("Choose Target");

        _mobTable = new MobTable();
        _mobTable.peekUnfilteredItems().setAll(_mobs);

        _buttonOK = JFXLAF.Bttn.normal();
        // Stays disabled until the selection listener in MobTable sees a non-empty selection.
        _buttonOK.setDisable(true);
        _buttonOK.setText("OK");
        _buttonOK.setOnAction(event -> {
            GenericMapObject selected = _mobTable.peekTable().getSelectionModel().getSelectedItem();
            // With no row selected the click does nothing; the guard also keeps Optional.of from
            // throwing on a null selection.
            if (null != selected) {
                _callback.accept(Optional.of(selected));
            }
        });

        Button buttonCancel = JFXLAF.Bttn.normal();
        buttonCancel.setText("Cancel");
        buttonCancel.setOnAction(event -> _callback.accept(Optional.empty()));

        BorderPane.setAlignment(labelHeader, Pos.CENTER);
        BorderPane pane = new BorderPane(_mobTable.peekNode());
        pane.setTop(labelHeader);
        pane.setBottom(JFXLAF.Pn.buttonStrip(_buttonOK, buttonCancel));

        return pane;
    }

    private class MobTable extends D20FilteredTableWrap<GenericMapObject> {

        @Override
        protected void configureTable(TableView<GenericMapObject> table) {
            TableColumn<GenericMapObject, Image> colPic = new TableColumn("Pic");
            colPic.setCellValueFactory(param -> {
                // Each row's picture comes from the map object through the shared ImageProvider
                // and is converted from a Swing image to a JavaFX Image whenever the table asks
                // for this cell's value.
                Image img = JFXImage.fromSwing(param.getValue().peekPrimaryImage(_imgProvider));
                return new ReadOnlyObjectWrapper<>(img);
            });
            colPic.setCellFactory(column -> new TableCell<GenericMapObject, Image>() {
                @Override
                protected void updateItem(Image image, boolean empty) {
                    // Empty cells clear their graphic so that a reused cell does not keep a
                    // previous row's picture.
                    if (!empty) {
                        ImageView view = new ImageView(image);
                        view.setFitWidth(32D);
                        view.setFitHeight(32D);
                        setGraphic(view);
                    } else {
                        setGraphic(null);
                    }
                }
            });
            colPic.setMinWidth(36D);
            colPic.setMaxWidth(36D);

            TableColumn<GenericMapObject, String> colName = new TableColumn("Name");
            colName.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getName()));

            TableColumn<GenericMapObject, Number> colTeam = new TableColumn<>();
            // Only AbstractCreatureInPlay objects carry a team, read from their template; every
            // other map object gets NO_TEAM, which the cell factory below leaves blank.
            colTeam.setCellValueFactory(param -> {
                GenericMapObject mob = param.getValue();
                return new ReadOnlyIntegerWrapper(
                        mob instanceof AbstractCreatureInPlay
                                ? ((AbstractCreatureInPlay) mob).getTemplate().getTeam()
                                : NO_TEAM
                );
            });
            colTeam.setCellFactory(column -> new TableCell<GenericMapObject, Number>() {
                @Override
                protected void updateItem(Number val, boolean empty) {
                    // The team is compared as a byte, so NO_TEAM (-1) gives byteValue -1 and the
                    // cell stays empty; any other team gets a 12x30 rectangle filled with that
                    // team's colour, converted from AWT.
                    if (!empty && val.byteValue() != NO_TEAM) {
                        Rectangle box = new Rectangle(12, 30);
                        box.setFill(JFXColor.convertFromAWT(D20LF.Team.color(val.byteValue())));
                        setGraphic(box);
                    } else {
                        setGraphic(null);
                    }
                }
            });
            colTeam.setMinWidth(20D);
            colTeam.setMaxWidth(20D);

            ObservableList<TableColumn<GenericMapObject, ?>> columns = table.getColumns();
            columns.addAll(colPic, colName, colTeam);
            // With constrained resizing the picture and team columns keep their fixed widths (36
            // and 20), and the unbounded name column takes the remaining width.
            table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

            triggerOnDoubleClick();
            triggerOnEnterKey();

            table.getSelectionModel().getSelectedItems().addListener((ListChangeListener<GenericMapObject>) change -> {
                // While isCascading() reports true, the listener returns early and leaves the OK
                // button as it was.
                if (isCascading()) {
                    return;
                }

                ObservableList<GenericMapObject> selected = table.getSelectionModel().getSelectedItems();
                _buttonOK.setDisable(selected.isEmpty());
            });
        }

        @Override
        protected List<String> resolveFilterMatchers(GenericMapObject item) {
            // Filtering matches on the object's name only.
            return Collections.singletonList(item.getName());
        }

        @Override
        protected void trigger(GenericMapObject item) {
            // Hands the given row straight to the callback, whether or not the OK button is
            // enabled.
            _callback.accept(Optional.of(item));
        }

    }

    /**
     * Marks objects without a team; at -1 it still equals the byteValue read back in the team
     * cell.
     */
    private static final int NO_TEAM = -1;

}
