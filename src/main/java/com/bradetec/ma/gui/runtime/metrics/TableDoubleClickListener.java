package com.bradetec.ma.gui.runtime.metrics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Receives the double click, which we interpret as hitting the OK
 * button.
 */
class TableDoubleClickListener extends MouseAdapter
{
    private final InstancePickSheet sheet;

    TableDoubleClickListener(InstancePickSheet sheet1) {
        sheet = sheet1;
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            // Clicking through the button respects its enabled state: a double-click does nothing
            // unless OK is currently enabled.
            sheet.getOKButton().doClick();
        }
    }

}
