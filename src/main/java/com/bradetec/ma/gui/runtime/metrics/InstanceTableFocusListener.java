package com.bradetec.ma.gui.runtime.metrics;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listens for the focus going into the table, this
 * enables the instance radio button for selection.
 */
class InstanceTableFocusListener extends FocusAdapter {

    private final InstancePickSheet sheet;

    InstanceTableFocusListener(InstancePickSheet sheet1) {
        sheet = sheet1;
    }

    public void focusGained(FocusEvent event) {
        // Focusing the table switches to instance mode, so that picking rows then enables OK.
        sheet.m_btnInstance.setSelected(true);
        sheet.enableButtons();
    }

}
