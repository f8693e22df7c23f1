package com.bradetec.ma.gui.config.propsheets;

import javax.swing.JPanel;

/**
 * A panel, usually a tab, that a configuration property sheet (JConfigDialog) shows and binds.
 * initUI runs before initForm.
 */
public interface IConfigPanel
{
    /**
     * Text the sheet shows for this panel, such as its tab label.
     */
    public String getTitle();

    public JPanel getPanelComponent();

    /**
     * Builds the panel's widgets.
     */
    public void initUI(JConfigDialog dlg) throws Exception;

    /**
     * Binds the widgets to the dialog's model.
     */
    public void initForm(JConfigDialog dlg) throws Exception;

    /**
     * Counterpart of initUI and initForm, and may throw just as they do.
     */
    public void cleanup() throws Exception;
}
