package modelobjects.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Superclass for classes that know how to write themselves as XML.
 */
public abstract class XmlWritable {
    private final static char TAG_OPEN = '<';
    private final static char TAG_CLOSE = '>';
    private final static char FORWARD_SLASH = '/';
    private final static char DOUBLE_QUOTE = '\"';
    private final static char SPACE = ' ';
    private final static char EQUALS = '=';

    // private data
    private String elementName;
    private String pcdataContent;
    /**
     * A HashMap, so ordinary attributes come out in no defined order. Namespace attributes are
     * kept in a list to keep their order.
     */
    private Map attributes;
    private List namespaceAttributes;
    private boolean allowsIndent;



    /**
     * Creates a new XmlWritable with the specified tag name.
     * The children of this element are indented.
     */
    public XmlWritable(String elementName) {
        this(elementName, true);
    }

    /**
     * Creates a new XmlWritable with the specified tag name and
     * whether its children are indented.
     */
    public XmlWritable(String elementName, boolean allowsIndent) {
        this.elementName = elementName;
        this.allowsIndent = allowsIndent;
        this.attributes = new HashMap();
    }

    // -----------------------------------------------------------------------
    // Properties
    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public Map getAttributes() {
        return attributes;
    }

    /**
     * Returns the attribute with the given name.
     */
    public Object getAttribute(String attrName) {
        return attributes.get(attrName);
    }

    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public void setAttribute(String attrName, Object attrValue) {
        attributes.put(attrName, attrValue);
    }

    /**
     * Returns the namespace attributes, in a List of {@link NamespaceAttribute} objects.
     * In the XML written out, namespace attributes will be written before any other attributes.
     */
    public List getNamespaceAttributes() {
        return namespaceAttributes;
    }

    /**
     * Adds a new namespace attribute to the list of namespaces.  The
     * name must be either of the form xmlns or xmlns:[prefix].
     */
    public void addNamespaceAttribute(String xmlnsName, String xmlnsValue) {
        // The list is created lazily, so getNamespaceAttributes returns null until the first add.
        if (namespaceAttributes == null) {
            namespaceAttributes = new ArrayList();
        }
        // throw new exception if the namespace attribute doesn't start with xmlns
        if (!(xmlnsName.equals("xmlns") || xmlnsName.startsWith("xmlns:"))) {
            // Validation comes after the lazy init, so a rejected name still leaves an empty list
            // behind. A null name throws NullPointerException.
            throw new IllegalArgumentException("namespace attribute names must start with 'xmlns'");
        }
        NamespaceAttribute nsattr = new NamespaceAttribute(xmlnsName, xmlnsValue);
        namespaceAttributes.add(nsattr);
    }

    public String getPCDataContent() {
        return pcdataContent;
    }

    public void setPCDataContent(String pcdataContent) {
        this.pcdataContent = pcdataContent;
    }

    /**
     * Returns the child elements (XmlWritable objects) for this tag, or
     * an empty list if there are no children.
     */
    abstract public List getChildren();

    /**
     * Returns whether children of this element will be indented in the XML printed out.
     */
    public boolean getAllowsIndent() {
        return allowsIndent;
    }

    /**
     * Sets whether children of this element will be indented in the XML printed out.
     * @param allowsIndent New value of property allowsIndent.
     */
    public void setAllowsIndent(boolean allowsIndent) {
        this.allowsIndent = allowsIndent;
    }


    /**
     * Creates a cdata tag containing the content given.
     */
    public static String makeCDataTag(String content) {
        // The content is not escaped, so content containing "]]>" ends the section early.
        return "<![CDATA[" + content + "]]>";
    }


    /**
     * Writes this XmlWritable as an XML string on the specified PrintWriter,
     * indenting by 2 spaces at each new nesting level.
     */
    public void writeAsXML(PrintWriter out) {
        writeAsXML(out, "  ", 0);
        out.println();
        out.flush();
    }

    /**
     * Writes this XmlWritable as an XML string on the specified PrintWriter,
     * indenting by the specified indentation string at each new nesting level.
     */
    public void writeAsXML(PrintWriter out, String indentString) {
        writeAsXML(out, indentString, 0);
    }


    /**
     * Writes this XmlWritable as an XML string on the specified PrintWriter,
     * currently indented by the number of levels given by <i>currentDepth</i>.
     */
    private void writeAsXML(PrintWriter out, String indentString, int currentDepth) {

        // write child elements if present.  If not, then we might have pcdata, and
        // if no pcdata, then we have an empty-element (i.e. no content)
        List namespaceAttributes = getNamespaceAttributes();
        Map attributes = getAttributes();
        List childEls = getChildren();

        int lineLen;

        String elNameStartTag = getElementName();

        // is any content present?  It might be child elements (children list size > 0),
        // or it may be PCDATA.  If neither, then we write an empty-element.
        boolean haveElementContent = childEls != null && childEls.size() > 0;
        boolean havePcData = pcdataContent != null && pcdataContent.length() > 0;

        if (haveElementContent) {

            // The line break before an element with children is the only one written before it; a
            // leaf element stays on its parent's line.
            out.println();
        }

        lineLen = startNewLine(out, indentString, currentDepth);

        // The length counts the name plus the '<'; this running line length decides when
        // attributes wrap.
        lineLen += (elNameStartTag.length() + 1);

        // start of tag
        out.print(TAG_OPEN);
        out.print(elNameStartTag);


        // write namespace attributes as the first attributes, if there are any
        if (namespaceAttributes != null) {

            int numNamespaceAttributes = namespaceAttributes.size();
            for (int nsix = 0; nsix < numNamespaceAttributes; nsix++) {
                NamespaceAttribute namespaceAttr = (NamespaceAttribute)namespaceAttributes.get(nsix);
                String attrName = namespaceAttr.getName();
                String attrValue = escapeAttrValue(namespaceAttr.getValue());

                lineLen = writeAttr(out, indentString, currentDepth, attrName, attrValue, lineLen);
            }
        }
        // write attributes, if present
        if (attributes != null) {

            // output each name="value"
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry attrEntry = (Map.Entry)it.next();
                String attrName = attrEntry.getKey().toString();
                // Names and values are written with toString(), and values are escaped; a null value
                // throws NullPointerException.
                String attrValue = escapeAttrValue(attrEntry.getValue().toString());
                lineLen = writeAttr(out, indentString, currentDepth, attrName, attrValue, lineLen);
            }
        }
        // if there are no child elements, no PCDATA, then write as empty-element
        if (!haveElementContent && !havePcData) {
            out.print(FORWARD_SLASH);
            out.print(TAG_CLOSE);
        }
        else {
            out.print(TAG_CLOSE);

            // write children if present
            if (haveElementContent) {
                for (Iterator it = childEls.iterator(); it.hasNext(); ) {
                    XmlWritable childEl = (XmlWritable)it.next();
                    childEl.writeAsXML(out, indentString, currentDepth + 1);
                }
            }
            // write pcdata content if we have no child elements
            else if (havePcData) {
                out.print(pcdataContent);
            }

            // write the end element-- on a new line if there were child elements
            // and indenting is allowed, otherwise on the same line
            if (allowsIndent && haveElementContent) {
                startNewLine(out, indentString, currentDepth);
            }
            out.print(TAG_OPEN);
            out.print(FORWARD_SLASH);
            out.print(elNameStartTag);
            out.print(TAG_CLOSE);

        }

    } // end writeAsXML


    /**
     * Writes an attribute in the form
     * <blockquote><pre>
     *  name="value"
     * </pre></blockquote>
     * If the attribute won't fit, a new line is started before writing the attribute.
     */
    private int writeAttr(PrintWriter out, String indentString, int currentDepth, String attrName, String attrValue, int lineLen) {
        // The line wraps when the total would reach 75. Wrapped attributes are indented three
        // levels deeper than the element.
        if (lineLen + attrName.length() + attrValue.length() >= 75) {
            startNewLine(out, indentString, currentDepth + 3);

            // The length is counted even when allowsIndent is false and no indent was printed, so
            // it may overstate the line.
            lineLen = (indentString.length() * (currentDepth + 3));
        }
        else {
            out.print(SPACE);
        }

        // += attrname length + attvalue length + 4
        // to include: space preceding att name, equals sign, open/close quotes
        lineLen += (attrName.length() + attrValue.length() + 4);

        out.print(attrName);
        out.print(EQUALS);
        out.print(DOUBLE_QUOTE);
        out.print(attrValue);
        out.print(DOUBLE_QUOTE);
        return lineLen;
    }


    /**
     * Returns the given attribute value with XML special characters replaced by entities.
     */
    private static String escapeAttrValue(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Starts a new line in the output, indented to the specified
     * level.  Returns the number of characters that have been written
     * on this new line.
     */
    protected int startNewLine(PrintWriter out, String indentString, int currentDepth) {

        out.println();

        if (allowsIndent) {
            for (int i = 0; i < currentDepth; i++) {
                out.print(indentString);
            }

            // For example, an indent of "  " at depth 3 returns 6; it returns 0 when indenting is
            // off.
            return (indentString.length() * currentDepth);
        }
        else {
            return 0;
        }
    }

    /**
     * Returns a new XmlWritable that writes as XML as a pcdata-only
     * element (no child elements.)
     */
    public static XmlWritable makePCDataElement(String elName, String pcdata, boolean asCData) {
        XmlWritable xmlWritable = new XmlWritable(elName) {
                                      public List getChildren() {
                                          return Collections.EMPTY_LIST;
                                      }
                                  };
        if (asCData) {
            // Wrapping happens before storing, so writeAsXML emits the CDATA markup as it is.
            pcdata = XmlWritable.makeCDataTag(pcdata);
        }
        xmlWritable.setPCDataContent(pcdata);
        return xmlWritable;
    }

    /**
     * Returns a new XmlWritable that will always be printed as
     * an empty-element.
     */
    public static XmlWritable makeEmptyContentElement(String elName) {
        XmlWritable xmlWritable = new XmlWritable(elName) {
                                      public List getChildren() {
                                          return Collections.EMPTY_LIST;
                                      }
                                  };
        return xmlWritable;
    }

    /**
     * A class used to represent Namespace attributes, xmlns:<i>prefix</i>,
     * which are styled and written very much like normal attributes, but are written
     * before the other attributes.
     */
    public static class NamespaceAttribute {
        private String name;
        private String value;

        public NamespaceAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
