package com.bradetec.ma.plugin;

import java.awt.Window;

/**
 * Edits the annotation of configurations of the types it supports.
 */
public interface IAnnotationProvider
{
    /**
     * True if this provider can edit annotations for this type and versions.
     */
    public boolean isAnnotationSupported(String type, String configVersion, String productVersion);

    /**
     * Lets the user edit the annotation text.
     * @return the new text, or the given text if the edit was cancelled
     */
    public String openAnnotationEditor(String type, String configVersion, String productVersion, String annotation, Window owner);
}
