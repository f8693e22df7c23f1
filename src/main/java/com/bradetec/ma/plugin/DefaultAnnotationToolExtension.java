package com.bradetec.ma.plugin;

/* 
 * Tool extension that returns DefaultAnnotationProvider.
 * 
 * The class provides the annotation component
 */
public class DefaultAnnotationToolExtension extends AbstractAnnotationToolExtension
{

    /**
     * The returned class is the provider type the tool extension hands out.
     */
    public Class getAnnotationProviderClass()
    {
        return DefaultAnnotationProvider.class;
    }

}
