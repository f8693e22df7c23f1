package com.bradetec.ma.gui.propsheets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A property sheet whose content is a tab pane; tabs are addressed by their title.
 */
public interface ITabbedDialog
{
    public void addTabPanel(String title, JPanel panel);

    public void insertTabPanel(String title, JPanel panel, int index);

    /**
     * @return false if no tab has the title
     */
    public boolean removeTabPanel(String title);

    /**
     * Tabs are found by title, so two tabs with the same title are ambiguous.
     */
    public void setEnableTabPanel(String title, boolean enable);

    public JTabbedPane getTabbedPane();
}
