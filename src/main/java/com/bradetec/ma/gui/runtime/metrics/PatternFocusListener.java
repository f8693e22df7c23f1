package com.bradetec.ma.gui.runtime.metrics;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listens for the focus going into the pattern text field, this
 * enables the pattern radio button for selection.
 */
class PatternFocusListener extends FocusAdapter {

    private final InstancePickSheet sheet;

    PatternFocusListener(InstancePickSheet sheet1) {
        sheet = sheet1;
    }

    public void focusGained(FocusEvent event) {
        // Focusing the text field switches the mode, so typing a pattern never leaves another mode
        // active.
        sheet.m_btnPattern.setSelected(true);
        sheet.enableButtons();
    }

}
