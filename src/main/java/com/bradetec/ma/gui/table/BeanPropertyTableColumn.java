package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * A BeanPropertyTableColumn provides a column title and model column index for
 * a table column that is created for displaying a simple bean property.
 */
public class BeanPropertyTableColumn extends RowTableColumn {
    private Method m_readMethod;
    private Method m_writeMethod;
    
    /**
     * Creates a table column based on the specified property descriptor
     * and column properties.
     * @param modelIndex int : an index for this column.
     * @param propDesc PropertyDescriptor
     * @param width the column width.
     */
    public BeanPropertyTableColumn( int modelIndex, PropertyDescriptor propDesc, int width ) {
        // The title is the property name with its first letter upper-cased, for example
        // "queueName" becomes "QueueName".
        super( modelIndex, capitalize( propDesc.getName() ), width );
        // determine if values in this column can be edited
        this.setEditable( (propDesc.getWriteMethod() != null) );

        m_readMethod = propDesc.getReadMethod();
        m_writeMethod = propDesc.getWriteMethod();
    }



    /**
     * Gets the value for the specified row item for this column.
     * @param rowModel the row model object.
     * @return object value for the specified table context.
     */
    public Object getColumnValue( Object rowModel )
    {
        Object value = null;
        try {
            Object v = m_readMethod.invoke( rowModel, null );
            // Null, numbers and booleans are passed through unchanged for the table to render; any
            // other value is shown as its toString text.
            if( (v == null) || (v instanceof Number || v instanceof Boolean) ) 
                value = v;
            else
                value = v.toString();
        } catch( Exception e ) {
            e.printStackTrace(); // log error
            MgmtConsole.getMgmtConsole().notifyMessage( 64, e.getMessage(), e, false );
        }

        return value;
    }

    /**
     * Sets a value for the specified object in the specified row.
     * @param rowModel the row model object to set the value in.
     * @param columnValue the value to set in the row.
     */
    public void setColumnValue( Object rowModel, Object columnValue )
    {
        try {
            m_writeMethod.invoke( rowModel, columnValue );
        } catch( Exception e ) {
            e.printStackTrace(); // log error
            MgmtConsole.getMgmtConsole().notifyMessage( 64, e.getMessage(), e, false );
        }   
    }

    /**
     * Capitalizes a name string.
     * @param name the name to capitalize
     * @return capitalized string.
     */
    public static String capitalize( String name ) {
        // Null, empty, or names not starting with a lower-case letter come back unchanged.
        if( name == null || name.length() == 0 || !Character.isLowerCase( name.charAt( 0 ) ) ) {
            return name;
        }

        return new StringBuffer( name.length() )
                        .append( Character.toUpperCase( name.charAt( 0 ) ) )
                        .append( name.substring( 1 ) )
                        .toString();
    }

    /**
     * Figures out what kind of Object an attribute column should
     * handle based on the attribute type.
     * @param propType Class for the property type.
     * @return class for the column type.
     */
    private static Class getColumnType(Class propType) {
        // Primitive types map to their wrapper class, Number subclasses are kept as they are, and
        // every other type is shown as String.
        if (propType.isPrimitive()) {
            if (propType == boolean.class) {
                return Boolean.class;
            } else if (propType == byte.class) {
                return Byte.class;
            } else if (propType == char.class) {
                return Character.class;
            } else if (propType == short.class) {
                return Short.class;
            } else if (propType == int.class) {
                return Integer.class;
            } else if (propType == long.class) {
                return Long.class;
            } else if (propType == float.class) {
                return Float.class;
            } else if (propType == double.class) {
                return Double.class;
            } 
        } else if (Number.class.isAssignableFrom(propType)) {
            return propType;
        } 

        return String.class;
    }
}
