/*
 * On init, instantiates the provider class a subclass names and adds it to the plugin library;
 * instantiation or cast failures are printed, not thrown.
 */
package com.bradetec.ma.plugin;

public abstract class AbstractAnnotationToolExtension implements IAnnotationToolExtension
{
	public abstract Class getAnnotationProviderClass();
	
    public void init(IPluginContext pluginContext) throws Exception 
    {
		try {
			pluginContext.getLibrary().addAnnotationProvider((IAnnotationProvider) getAnnotationProviderClass().newInstance());
		}  catch ( Exception e ) { e.printStackTrace(); }	
	}
    public void destroy() throws Exception {}
}
