package com.bradetec.ma.plugin;

/**
 * A tool extension that adds an annotation provider to the library.
 */
public interface IAnnotationToolExtension extends IToolExtension
{
    /**
     * @return the IAnnotationProvider class to add; it needs a public no-argument constructor
     */
    public Class getAnnotationProviderClass();
}
