/*
 * Shows the first step of creating a product: a form for name, category and gold price with help
 * text, and on OK it validates the input and creates the product on the server. recognizeOK checks
 * the name's format and whether the parent card already has that name, reads the category and
 * price, and builds the product metadata with a specifier from the parent. A blocker control then
 * runs a transaction on the publisher wrapper. In that transaction it gets a server-assigned id,
 * adds and saves a blueprint, tells the parent about the new product and switches to a
 * ManageProductCard. Cancel goes back to the parent card.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.card.AbstractCard;
import com.calsatro.d20server.communications.messages.DLCContentUploadKey;
import com.calsatro.d20server.communications.messages.PaizoProduct;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
final class NewProductCard extends ProductOKCancelCard {
    private static final Logger lg = LoggingManager.getLogger(NewProductCard.class);
    /**
     * Card to return to on cancel, and the source of known categories, the name clash check and
     * specifiers; it is also told about each new product.
     */
    private final AllProductsCard _parent;
    private final JTextField _textName;
    private final JComboBox<String> _comboCategory;
    private final JTextField _textPrice;

    NewProductCard(final AllProductsCard parent) {
        _parent = parent;
        _textName = D20LF.T.field("", 14);
        _comboCategory = D20LF.Spcl.combo(parent.peekKnownCategories());
        _comboCategory.setEditable(true); // a Category of one's own may be typed in, as its help says
        _textPrice = D20LF.T.fieldNonNegInt("", 14);
    }

    @Override
    protected JComponent buildCenterContent() {
        // Row with the category combo in the middle and the labelled gold field on the right,
        // separated by a 4 pixel horizontal gap.
        final JComponent areaCategoryAndPrice = LAF.Area.clear(new BorderLayout(4, 0));
        areaCategoryAndPrice.add(LAF.Area.withHelp(_comboCategory, "The Category is the primary way to organize Products on the Marketplace."
                + " Please use one of the provided Categories unless your Product is not a good fit. In this case you may type in your own Category."
                + "\n\nIf you are using a custom Category, please make sure to spell it exactly the same each time it is used."), BorderLayout.CENTER);
        areaCategoryAndPrice.add(D20LF.Pnl.labeled("Gold ", LAF.Area.withHelp(_textPrice, "The Gold is the cost of the Product in the d20Pro Gold,"
                + " the currency of the Marketpalace.\n\n$1 = 10 Gold so please multiply dollar based prices by ten.")), BorderLayout.EAST);

        // Parallel arrays: each label pairs with the component at the same index, so "Name" gets
        // the name field and "Category" gets the whole category-and-price row.
        final String[] texts = {"Name", "Category"};
        final JComponent[] centers = {LAF.Area.withHelp(_textName, "The Name of the Product is the primary identifier on the Marketplace."),
                areaCategoryAndPrice};

        final HTMLTooltip msg1 = new HTMLTooltip();
        msg1.bold("Congratulations, you are about to create a new Product for the D20PRO Marketplace.");
        msg1.br().br().italic("If at any point you have questions, please contact your D20PRO representative.");

        final HTMLTooltip msg2 = new HTMLTooltip();
        msg2.br().br().append("First you will define the following:").olOn();
        msg2.li().bold("Name").append(" of the Product as it will be shown to Marketplace shoppers.");
        msg2.li().bold("Category").append(" which is the primary way Products are organized.").append(" Please choose the closest match to your Product's contents.");
        msg2.li().bold("Price").append(" in ").italic("d20Pro Gold").append(", the currency of the Marketplace.").br()
                .append(" Please note that ").bold("$1 = 10 Gold").append(".");
        msg2.olOff();
        msg2.append("Then click ").bold("OK").append(" to proceed to the next step where you will further define the description of the Product and its contents.")
                .append(" You are be able to modify the Name, Category, and Price later.");

        // Top block stacks the greeting, a contact button and the numbered step list.
        final JComponent areaN = LAF.Area.clear(0, 4);
        areaN.add(LAF.Label.common(msg1.conclude()), BorderLayout.NORTH);
        areaN.add(LAF.Area.Floating.horizontal(LAF.Button.contact(peekWRP())));
        areaN.add(LAF.Label.common(msg2.conclude()), BorderLayout.SOUTH);

        // Instructions sit at the top and the labelled fields float below them.
        final JComponent area = LAF.Area.clear();
        area.add(areaN, BorderLayout.NORTH);
        area.add(LAF.Area.Floating.vertical(D20LF.Pnl.labeled(texts, centers)));

        area.setBorder(D20LF.Brdr.padded(4));

        return area;
    }

    @Override
    protected void activate() {
        // Puts the caret in the name field when the card becomes active.
        _textName.requestFocus();
    }

    @Override
    protected void recognizeOK() {
        try {
            // Name checks run in order: read the field, verify its format, then reject a name the
            // parent already has. Each may throw, which ends in an error dialog below before
            // anything is created.
            final String name = AllProductsCard.acquire("Name", _textName);
            ManageProductCard.verifyProductName(name);

            // check for existing name
            if (_parent.hasProductByName(name)) {
                // Focus goes back to the name field before the error so the user can correct it.
                _textName.requestFocus();
                throw new AllProductsCard.ExistingProductByNameException();
            }

            // Category is the combo's selected or typed item, trimmed, so " Spells " is stored as
            // "Spells".
            final String category = AllProductsCard.acquire("Category", _comboCategory.getSelectedItem().toString().trim(), _comboCategory);
            // Text that Integer.parseInt cannot read throws NumberFormatException, which the
            // generic catch turns into the "Unable to create product." dialog.
            final int price = Integer.parseInt(AllProductsCard.acquire("Gold", _textPrice));

            final ProductPublisherWRP wrp = peekWRP();

            final ProductPublisherModel model = wrp.peekModel();

            // The parent card computes the specifier from the name.
            final String specifier = _parent.findUniqueSpecifier(name);

            // Built locally; its id is set only after the server call below.
            ProductMetaData product = model.buildProduct(name, specifier, category, price);

            // Local class so doLogic can use the effectively final locals wrp, model and product
            // captured above.
            class CreateNewProductLogic extends AbstractCard<ProductPublisherWRP>.AbstractBlockerControl {
                CreateNewProductLogic() {
                    super("Creating...");
                }

                @Override
                protected void doLogic() {
                    // The server and model work runs inside wrp.transact with the live object. Any
                    // exception in the block is caught and shown here, so none leaves the lambda.
                    wrp.transact(live -> {
                        try {
                            // Asks the server for an upload key for the new product; the key
                            // carries the id the server assigned.
                            DLCContentUploadKey contentUploadKey = live.peekCreator().requestDLCFileUpload(product, false);
                            int productID = contentUploadKey.getProductID();

                            lg.info("Created product with id: " + productID);

                            // The id must be on the product before the handle is built, because
                            // the ProductHandle constructor copies the id at that moment.
                            product.setId(productID);

                            // An empty product-code object fills the handle's code fields with
                            // that object's defaults.
                            ProductHandle handle = new ProductHandle(product, new PaizoProduct());

                            ProductBlueprintModel blueprint = model.addBlueprint(handle);

                            // The model is saved before the parent and the card are updated, so a
                            // save failure skips both and shows the error instead.
                            wrp.saveModel();

                            _parent.pokeNewProduct(product);

                            // Replaces this card with the management card for the new blueprint,
                            // passing the parent card along.
                            NewProductCard.this.pokeCard(new ManageProductCard(wrp, blueprint, _parent));
                        } catch (Exception e1) {
                            D20LF.Dlg.showError(wrp, "Unable to create new Product.", e1);
                        }
                    });
                }
            }

            // Only the constructor is called here; the label text goes to the base class and the
            // instance is not kept.
            new CreateNewProductLogic();
        } catch (final UserVisibleException uve) {
            D20LF.Dlg.showError(peekWRP(), uve);
        } catch (final Exception e) {
            D20LF.Dlg.showError(peekWRP(), "Unable to create product.", e);
        }
    }

    @Override
    protected void recognizeCancel() {
        // Cancel creates nothing and returns to the parent card.
        pokeCard(_parent);
    }
}
