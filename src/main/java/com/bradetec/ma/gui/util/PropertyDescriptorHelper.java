/*
 * Finds a JavaBeans property descriptor by name, introspecting the class once in the constructor
 * and scanning the resulting descriptor array.
 */
package com.bradetec.ma.gui.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public class PropertyDescriptorHelper {
	Class m_theClass;
	BeanInfo m_beanInfo;
	PropertyDescriptor[] m_descriptors;

	public PropertyDescriptorHelper(Class theClass) throws Exception{
		m_theClass = theClass;
		m_beanInfo = Introspector.getBeanInfo(m_theClass);
		m_descriptors = m_beanInfo.getPropertyDescriptors();
	}
	
	/**
	 * Exact, case-sensitive match; null when no descriptor has the name.
	 */
	public PropertyDescriptor findPropertyDescriptor(String propertyName) {
		for (int i = 0; i < this.m_descriptors.length; i++) {
			if (m_descriptors[i].getName().equals(propertyName)) {
				return m_descriptors[i];
			}
		}
		return null;
	}
	
	/**
	 * Introspects afresh on each call and lowercases the name first, so "Port" finds "port" but
	 * "maxSize" becomes "maxsize" and misses.
	 */
	public static final PropertyDescriptor find(Class clazz,String propertyName) throws Exception{
		PropertyDescriptorHelper instance = new PropertyDescriptorHelper(clazz);
		return instance.findPropertyDescriptor(propertyName.toLowerCase());
	}
}
