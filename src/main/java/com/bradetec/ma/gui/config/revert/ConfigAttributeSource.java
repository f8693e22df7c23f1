package com.bradetec.ma.gui.config.revert;

import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;

/**
 * ConfigAttributeSource defines the attributes to be reverted
 */
public class ConfigAttributeSource {
	
	// instance variables
	private IConfigBean 	m_bean; 
	private IConfigPath[] 	m_paths;

	/**
	 * Construct a ConfigAttributeSource
	 * @param bean the bean to be reverted
	 * @param path a path of an attribute to be reverted
	 */
	public ConfigAttributeSource(IConfigBean bean, IConfigPath path) {
		// Wraps a single path in a one-element array so callers always see an array, even for one
		// attribute.
		this(bean,new IConfigPath[] { path });
	}	

	/**
	 * Construct a ConfigAttributeSource
	 * @param bean the bean to be reverted
	 * @param paths the paths of the attributes to be reverted
	 */
	public ConfigAttributeSource(IConfigBean bean, IConfigPath[] paths) {
		m_bean = bean;
		// The array is kept as given; later changes by the caller show through getPaths().
		m_paths = paths;
	}
	
	/**
	 * @return the bean of this ConfigAttributeSource
	 */
	public IConfigBean getBean() {
		return m_bean;
	}
	
	/**
	 * @return an array of paths to attributes under the bean.
	 */
	public IConfigPath[] getPaths() {
		return m_paths;
	}
}
