/*
 * Adds two creature label editors and a custom sheet URL field below the description text handled
 * by Content_AbstractText. The description itself is read through accessText and written through
 * assignText. refresh and commit run the superclass step first, then handle the top and bottom
 * label views. The URL field is filled once in the constructor from the template and copied back
 * in commit.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class Content_Description extends Content_AbstractText {
    private static final long serialVersionUID = -6804396915547019743L;
    private final CreatureLabel.CreatureLabelView _labelTop = new CreatureLabel.CreatureLabelView();
    private final CreatureLabel.CreatureLabelView _labelBottom = new CreatureLabel.CreatureLabelView();
    private final JComponent _customSheetURL;

    public Content_Description(AbstractCreatureInPlay template, boolean editable) {
        super(template, editable);

        // The two label editors sit side by side in one row, with a 4-pixel gap between them.
        JComponent areaLabels = LAF.Area.clear(new GridLayout(1, 2, 4, 0));
        areaLabels.add(D20LF.Pnl.labeled("Top Label", _labelTop));
        areaLabels.add(D20LF.Pnl.labeled("Bottom Label", _labelBottom));

        // The field is held as a JComponent; commit casts it to JTextField to read it.
        _customSheetURL = D20LF.T.field(template.getTemplate().getCustomSheetURL(), 12);

        JComponent areaBottom = LAF.Area.clear(new GridLayout(2, 1, 0, 0));
        areaBottom.add(areaLabels);
        areaBottom.add(D20LF.Pnl.labeled("Custom Sheet URL", _customSheetURL));

        // The label views are filled from the template passed in, before the panel is added.
        refresh(template.getTemplate());

        add(areaBottom, BorderLayout.SOUTH);
    }

    protected String accessText() {
        return accessCreature().getTemplate().getDescription();
    }

    protected void assignText(CreatureTemplate template, String text) {
        template.setDescription(text);
    }

    public void refresh() {
        super.refresh();

        refresh(accessCreature().getTemplate());
    }

    private void refresh(CreatureTemplate template) {
        _labelTop.refresh(template.getTopLabel());
        _labelBottom.refresh(template.getBottomLabel());
    }

    /**
     * The label views commit into the template's existing top and bottom label objects. The URL
     * text is copied as typed, including an empty string.
     */
    public void commit(AbstractCreatureInPlay template) {
        super.commit(template);

        _labelTop.commit(template.getTemplate().getTopLabel());
        _labelBottom.commit(template.getTemplate().getBottomLabel());
        template.getTemplate().setCustomSheetURL(((JTextField) _customSheetURL).getText());
    }
}
