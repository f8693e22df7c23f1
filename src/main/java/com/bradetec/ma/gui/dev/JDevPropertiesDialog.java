package com.bradetec.ma.gui.dev;

import com.bradetec.ma.gui.file.FileElementDialog;
import com.bradetec.ma.gui.util.JMAFrame;

/**
 * Display-only properties dialog of a developer folder or file.
 */
public class JDevPropertiesDialog extends FileElementDialog
{
    public JDevPropertiesDialog(JMAFrame parent)
    {
        // Uses the "dev.properties" title key and binds to DevModel, which also gives folders a
        // name, location and type.
        super(parent, "dev.properties", DevModel.class);
    }
}
