/*
 * Builds the non-closable "+" tab that lists every extension the manager holds as a row with an
 * enabled checkbox and, for extensions that are not default ones, a remove button. The list ends
 * with one row for adding a new extension from a name and a link. Each existing row is added to
 * the manager's listeners so that later update calls re-sync its checkbox. Toggling a checkbox,
 * removing a row or adding a new extension is passed on to the manager. The manager must be
 * assigned before the pane is built, which the constructor does before pokeContent.
 */
package com.calsatro.d20.common.extensions.web;

import com.ralvavia.plugin.api.srd.TabWrap;
import com.evrenix.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.extensions.web.manager.ExtensionUpdatesListener;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.extensions.web.manager.WebExtensionsManager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ExtensionsSelectorTab extends TabWrap {

    private WebExtensionsManager manager;
    /**
     * Shared by every row so rows can remove or insert themselves. The add row is kept as the last
     * item, which is why new rows are inserted at size-1.
     */
    private ListView<Node> listTemplates;

    public ExtensionsSelectorTab(WebExtensionsManager manager) {
        super("+");
        this.manager = manager;
        // getSelectorPane reads manager.getExtensions(), so the manager field has to be set first.
        pokeContent(getSelectorPane());
        peekTab().setClosable(false);
    }

    private GridPane getSelectorPane()
    {
        GridPane gridPane = JFXLAF.Pn.Grd.normal();

        ObservableList<Node> list = FXCollections.observableArrayList();

        for (WebExtension entry : manager.getExtensions()){
            final AddExtlListCell cell = new AddExtlListCell(entry);
            manager.getListeners().add(cell);
            list.add(cell);
        }

        list.add(new NewExtlListCell());

        listTemplates = new ListView<Node>(list);

        JFXLAF.ListViews.defaultStyle(listTemplates);

        // Placed at column 0, row 1 and set to grow in both directions, so the list fills the
        // grid.
        gridPane.add(listTemplates, 0, 1);
        GridPane.setHgrow(listTemplates, Priority.ALWAYS);
        GridPane.setVgrow(listTemplates, Priority.ALWAYS);

        return gridPane;
    }

    class AddExtlListCell extends BorderPane implements ExtensionUpdatesListener{

        private Label label;
        private CheckBox checkBox;
        private Button x;
        private WebExtension extension;

        public AddExtlListCell(final WebExtension extension){
            this.extension = extension;

            label = JFXLAF.Lbl.Sty.sectionHeader(extension.getName());

            checkBox = JFXLAF.Check.defaultImages();
            checkBox.setSelected(extension.isEnabled());
            // Writes the new checkbox state into the extension first, then passes that same
            // extension to manager.update.
            checkBox.setOnAction(event -> {
                extension.setEnabled(checkBox.isSelected());
                manager.update(extension);
            });

            setLeft(checkBox);
            setCenter(label);

            if (!extension.isByDefault()) {
                x = JFXLAF.Bttn.icon("minix");
                x.setOnAction(event -> {
                    manager.remove(extension);
                    // Inside the lambda `this` is still the row, so the row removes itself from
                    // the shared list after the manager has dropped the extension.
                    listTemplates.getItems().remove(this);
                });

                setRight(x);
            }
        }

        @Override
        public void update(WebExtension extenstion) {
            // Notifications for other extensions are ignored; matching uses equals on the
            // extension.
            if (this.extension.equals(extenstion)){
                checkBox.setSelected(extenstion.isEnabled());
            }
        }

        /**
         * Rows are added by the add row and removed by their own x button, so create and delete do
         * nothing here.
         */
        @Override
        public void create(WebExtension extension) {

        }

        @Override
        public void delete(WebExtension extension) {

        }
    }

    class NewExtlListCell extends BorderPane{

        private TextField name;
        private TextField link;
        private TextField uin;
        /**
         * Its state goes to manager.create as the last argument.
         */
        private CheckBox checkBox = JFXLAF.Check.defaultImages();
        private Button add;

        public NewExtlListCell(){

            name = JFXLAF.TxtField.defaultStyle();
            name.setPromptText("Name");

            link = JFXLAF.TxtField.defaultStyle();
            link.setPromptText("link");

            add = JFXLAF.Bttn.Sty.ok();
            add.setMinWidth(50);
            add.setOnAction(event -> {
                // isEmpty only checks for zero length, so a name or link made of spaces is
                // accepted.
                if (!link.getText().isEmpty() && !name.getText().isEmpty()) {
                    // The UIN is always 0 here; createTabFor treats 0 as no stored creature and
                    // falls back to the creature under the mouse.
                    long luin = 0;

                    WebExtension extension = manager.create(name.getText(), link.getText(),
                               luin, false, checkBox.isSelected());

                    // Inserting at size-1 keeps the add row last. With three rows plus the add row
                    // (size 4), the new row goes to index 3 and the add row moves to index 4.
                    listTemplates.getItems().add( listTemplates.getItems().size()-1, new AddExtlListCell(extension));
                    link.clear();
                    name.clear();
                } else {
                    JFXDialog.info(add, "Fill name and link fields first!" );
                }
            });

            setLeft(checkBox);
            HBox box = new HBox();
            box.getChildren().addAll(name,link);
            setCenter(box);
            setRight(add);
        }
    }


}
