package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * This class contains a number of helpful static utility functions
 */
public class Helper 
{
    /**
     * Renders a Long as a date/time string. Any other value, such as a non-Long, renders as an
     * empty cell rather than failing.
     */
    static class DateTimeTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer {
        public DateTimeTableCellRenderer() {
            super();
            setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        }

        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            String dateStr = null;
            // A failed cast leaves dateStr null. A null, 0 or -1 value shows "n/a".
            try {
                dateStr = getDateTimeString((Long)value);
            }
            catch (Exception e) {
                //
                // No need to capture the exception. It's expected.
                //
            }
            return super.getTableCellRendererComponent(table, dateStr, isSelected, hasFocus, row, column);
        }
    }

    /**
     * DateFormat is not thread-safe, so this shared instance should only be used from one thread,
     * such as the event thread.
     */
    private static final java.text.DateFormat DATE_FORMAT = java.text.DateFormat.getDateTimeInstance();
    private static TableCellRenderer DATE_TABLE = null;

    private static final String PROLOG = "<HTML>";
    private static final String EPILOG = "</HTML>";


    public static final String TIP_PROLOG = PROLOG+"<BODY><TABLE CELLPADDING=1>";

    public static final String TABLE_LEFT = "<tr><td><b>";
    public static final String TABLE_MID = "</b></td><td>";
    public static final String TABLE_RIGHT = "</td></tr>";

    public static final String FONT_STATUS_UP = "<FONT face=\"Arial\" SIZE=\"2\" color=\"#009966\">";
    public static final String FONT_STATUS_DOWN = "<FONT face=\"Arial\" SIZE=\"2\" color=\"#FF0000\">";
    public static final String FONT_END = "</font>";

    public static final String TIP_EPILOG = "</TABLE></BODY>"+EPILOG;


    // constants
    private static final String WIN_PATH = "rundll32";
    /**
     * Passed to rundll32 so that Windows opens the URL with its registered handler.
     */
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
    private static final String UNIX_PATH = "netscape";
    private static final String UNIX_FLAG = "-remote openURL";

/**
 * Create a disabled icon from the enabled version. If icon is an instance of an ImageIcon,
 * it will create the disabled icon by using a gray filter; else it will simply pass
 * back the original icon.
 *
 */
public static final Icon createDisabledIcon(ImageIcon icon, int grayValue) 
{
    return createDisabledIcon((Icon)icon, grayValue);
}

/**
 * Create a disabled icon from the enabled version. If icon is an instance of an ImageIcon,
 * it will create the disabled icon by using a gray filter; else it will simply pass
 * back the original icon.
 *
 */
public static final Icon createDisabledIcon(Icon icon, int grayValue) 
{
    Icon disabledIcon = icon;
    // The null check is redundant with instanceof, which is already false for null.
    if (icon != null && icon instanceof ImageIcon) {
        GrayFilter filter = new GrayFilter(true, grayValue);
        FilteredImageSource prod = new FilteredImageSource(((ImageIcon)icon).getImage().getSource(), filter);
        Image grayImage = Toolkit.getDefaultToolkit().createImage(prod);
        disabledIcon = new ImageIcon(grayImage);
    }

    return disabledIcon;
}

/**
 * Returns the application logger.
 */
public static Logger getLogger() 
{
    return Logger.global;
}

/**
 * Logs a message at the debug level of the application. 
 * If debug mode is on, it will log a message using the application logger.
 */
public static void logDebugMessage(String message) 
{
    // Debug messages go out only when the global logger's level is exactly ALL, and they are
    // logged at info level.
    if (Helper.getLogger().getLevel() == Level.ALL) {
        logInfoMessage(message);
    }
}

/**
 * Logs a message at the info level of the application logger.
 */
public static void logInfoMessage(String message) 
{
    Helper.getLogger().info(message);
}

/**
 * Logs a message at the warn level of the application logger.
 */
public static void logWarningMessage(String message) 
{
    Helper.getLogger().warning(message);
}

/**
 * Logs a message at the error level of the application logger.
 */
public static void logErrorMessage(String message) 
{
    Helper.getLogger().severe(message);
}

/**
 * Traverses through the children of the container looking for a button whose action matches
 * the specified action.
 */
public static final AbstractButton getDescendentButtonWithAction(Container container, Action action) {
    AbstractButton button = null;

    // Is this the button??
    if (container instanceof AbstractButton) {
        AbstractButton b = (AbstractButton)container;
        if (b.getAction() == action) {
            button = b;
        }
    }
    else {
        // See if any of its children are!
        for (int i=0; i < container.getComponentCount(); i++) {
            button = getDescendentButtonWithAction((Container)container.getComponent(i), action);
            if (button != null) {
                break;
            }
        }
    }

    return button;
}

/**
 * Traverses through the children looking for one whose name matches the specified name.
 *
 * @param name          Name of the container to find.
 * @param container     Root of the component tree to search.
 *
 * @return Matching container if found or null. Note, this call traverses the component tree
 * on every invocation. Callers should take care not to make this call for performance.
 */
public static Container getDescendentNamed(String name, Container container) {
    Container c = null;

    // The name match ignores case. The first match in depth-first order wins.
    if (container.getName() != null && container.getName().equalsIgnoreCase(name)) {
        c = container;
    }
    else {
        //
        // See if any of its children match!
        //
        for (int i=0; i < container.getComponentCount(); i++) {
            c = getDescendentNamed(name, (Container)container.getComponent(i));
            if (c != null) {
                break;
            }
        }
    }

    return c;
}

/**
 * Traverses through the children looking for one whose class matches the specified class.
 *
 * @param c             Class of the container to find.
 * @param container     Root of the component tree to search.
 *
 * @return Matching container if found or null. Note, this call traverses the component tree
 * on every invocation. Callers should take care not to make this call for performance.
 */
public static Container getDescendentClass(Class c, Container container) {
    Container matchingComponent = null;

    // This is an exact class match, so subclasses of c are not found.
    if (container.getClass().equals(c)) {
        matchingComponent = container;
    }
    else {
        //
        // See if any of its children match!
        //
        for (int i=0; i < container.getComponentCount(); i++) {
            matchingComponent = getDescendentClass(c, (Container)container.getComponent(i));
            if (matchingComponent != null) {
                break;
            }
        }
    }

    return matchingComponent;
}

/**
 * Takes in an array of Strings and turns it into a single string that delineates them
 * by the semicolon ;
 */
public static final String arrayToString(String[] s)
{
    StringBuffer stringBuffer = new StringBuffer();
    if(s != null)
    {
        for(int i = 0;i < s.length;i++)
        {
            if(i > 0)
                stringBuffer.append(";");
            stringBuffer.append(s[i]);
        }
    }
    return stringBuffer.toString();
}
/**
 * Takes in a String and turns it into an array of Strings that were 
 * delineated by the semicolon ;
 */
public static final String[] stringToArray(String s)
{
    // StringTokenizer drops empty tokens. As a result "a;;b" gives two entries, and null or ""
    // gives an empty array.
    StringTokenizer stringTokenizer = new StringTokenizer((s == null)? "":s,";");
    ArrayList tokens = new ArrayList(stringTokenizer.countTokens());
    while(stringTokenizer.hasMoreTokens())
    {
        tokens.add(stringTokenizer.nextToken());
    }
    return (String[])tokens.toArray(new String[tokens.size()]);
}

/**
 * Combines two arrays of jmenuitem together, also checks for nulls, and inserts a
 * separator if requested by the caller.  
 * @return JComponent[] an array of JComponents.
 */
public static JComponent[] combineMenu(
    JComponent[] firstItems, 
    JComponent[] secondItems,
    boolean bSeparator
    )
{
    ArrayList arList = new ArrayList();
    
    if (firstItems != null) {
        for (int i = 0; i < firstItems.length; i++) {
            arList.add(firstItems[i]);
        }
    }
    
    // The separator is added even when either array is null or empty.
    if (bSeparator)
        arList.add(new JSeparator());

    if (secondItems != null) {
        for (int i = 0; i < secondItems.length; i++) {
            arList.add(secondItems[i]);
        }
    }
    return (JComponent[]) arList.toArray(new JComponent[arList.size()]);
}

/**
 * Calculates the x and y location for this popup menu
 **/
public static Point getPopupMenuOrigin(JComponent invoker, JComponent popup)
{
    int x = 0;
    int y = 0;
    // locationOnScreen is the location of the invoker on screen
    Point locationOnScreen;
    // we will get the offsets of the menu popups from UIManager
    // these are cross platform settings appropriate to the
    // currently running L&F.
    final String P_MENU_X_OFFSET = "Menu.submenuPopupOffsetX";
    final String P_MENU_Y_OFFSET = "Menu.submenuPopupOffsetY";

    final String M_MENU_X_OFFSET = "Menu.menuPopupOffsetX";
    final String M_MENU_Y_OFFSET = "Menu.menuPopupOffsetY";

    final Dimension invokerSize = invoker.getSize();
    // A popup that has not been shown yet reports a width of 0, so its preferred size is used
    // instead.
    Dimension popupSize = popup.getSize();
    // if popupMenu hasn't been rendered yet popSize will
    // be zero, in that case try getting the preferred size
    if (popupSize.width==0)
        popupSize = popup.getPreferredSize();

        locationOnScreen = invoker.getLocationOnScreen();

    final GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
    Dimension scrnSize = null;
    if(gc == null)
    {
        scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
    }
    else
    {
        final Rectangle scrnRect = gc.getBounds();
        scrnSize = scrnRect.getSize();
        // the locationOnScreen starts from 0,0 where the current
        // windows graphicsConfiguration starts where the primary
        // display starts, i.e. if you have 2 monitors and the
        // second monitor is configured to extend to the right, the
        // two cooridinate systems are now off by scrnRect.x pixels
        locationOnScreen.x -= scrnRect.x;
        locationOnScreen.y -= scrnRect.y;
    }
    final Container parent = invoker.getParent();

    // a parent that is a JPopupMenu means the invoker is a submenu
    // rather than a top-level menu on the menu bar
    if(parent instanceof JPopupMenu)
    {
        // this is a submenu
        x = UIManager.getInt(P_MENU_X_OFFSET);
        y = UIManager.getInt(P_MENU_Y_OFFSET);
        // For a submenu, the default is to open beside the invoker. It flips to the other side
        // only when it would run off the screen and the invoker sits in the half of the screen on
        // that side.
        if (invoker.getComponentOrientation().isLeftToRight())
        {
            x +=  invokerSize.width;
            // is this offscreen?
            if(locationOnScreen.x + x + popupSize.width >= scrnSize.width)
            {
                // is the submenu overlapping the parent menu?
                // if not display on the left instead of the right
                if ((scrnSize.width - invokerSize.width) < 
                    (2*locationOnScreen.x)) {
                     x = -UIManager.getInt(P_MENU_X_OFFSET) - 
                    popupSize.width;
                }
            }
        }
        else
        {
            x = -UIManager.getInt(P_MENU_X_OFFSET) - popupSize.width;
            // is this offscreen? and would the menu be overlapping
            // the parent?
            if(locationOnScreen.x + x < 0)
            {
                // is the submenu overlapping the parent menu?
                if ((scrnSize.width - invokerSize.width) > 
                    (2*locationOnScreen.x)) {
                    x = UIManager.getInt(P_MENU_X_OFFSET) + 
                    invokerSize.width;
                }
            }
        }
        // Shifts the submenu upward so that its bottom lines up with the invoker's bottom, but
        // only when the invoker is in the lower half of the screen.
        if(locationOnScreen.y + y + popupSize.height >= scrnSize.height)
        {
            // is the submenu overlapping the parent menu?
            if ((scrnSize.height - invokerSize.height) < 
                (2*locationOnScreen.y)) {
                y = invokerSize.height - UIManager.getInt(P_MENU_Y_OFFSET) - 
                popupSize.height;
            }
        }
    }
    else
    {
        // this is a toplevel menu
        x = UIManager.getInt(M_MENU_X_OFFSET);
        y = UIManager.getInt(M_MENU_Y_OFFSET);
        if (invoker.getComponentOrientation().isLeftToRight())
        {
            // is this offscreen?
            if(locationOnScreen.x + x + popupSize.width >= scrnSize.width)
            {
                // is the submenu overlapping the parent menu?
                if ((scrnSize.width - invokerSize.width) < 
                    (2*locationOnScreen.x)) {
                    x = invokerSize.width - UIManager.getInt(M_MENU_X_OFFSET) - 
                    popupSize.width;
                }
            }
        }
        else
        {
            x = invokerSize.width - UIManager.getInt(M_MENU_X_OFFSET) - 
            popupSize.width;
            // is this offscreen?
            if(locationOnScreen.x + x < 0)
            {
                // is the submenu overlapping the parent menu?
                if ((scrnSize.width - invokerSize.width) > 
                    (2*locationOnScreen.x)) {
                    x = UIManager.getInt(M_MENU_X_OFFSET);
                }
            }
        }
        // A top-level menu drops below the invoker. If that would overflow the bottom and the
        // invoker is in the lower half, it is placed above the invoker instead.
        y = invokerSize.height + UIManager.getInt(M_MENU_Y_OFFSET);
        if(locationOnScreen.y + y + popupSize.height >= scrnSize.height)
        {
            // is the submenu overlapping the parent menu?
            if ((scrnSize.height - invokerSize.height) < 
                (2*locationOnScreen.y)) {
                y = -UIManager.getInt(M_MENU_Y_OFFSET) - popupSize.height;
            }
        }
    }
    return new Point(x,y);
}

/**
 * Configures properties of the specified button to match those found on the corresponding action.
 *
 * @param button                The button whose properties need to be matched with the action.
 * @param action                The action that is being represented by the button.
 * @param propNames             The properties on the action that need to be synchronized with the button.
 *                              If null, then it uses a default set of properties.
 */
public static final void configurePropertiesFromAction(AbstractButton button, Action action, String[] propNames) {
    // The accelerator is not in the default set, so it is only copied when the caller asks for it
    // explicitly.
    String[] defaultPropNames = {
        Action.MNEMONIC_KEY, Action.NAME, Action.SHORT_DESCRIPTION, Action.SMALL_ICON, Action.ACTION_COMMAND_KEY, "enabled"
    };

    if (propNames == null) {
        propNames = defaultPropNames;
    }

    for (int i=0; i < propNames.length; i++) {
        String propName = propNames[i];
        if (propName != null) {
            if (propName.equals(Action.MNEMONIC_KEY)) {
                Integer mnemonic = (action == null ? null : (Integer)action.getValue(propName));
                // A missing mnemonic is written as 0, which clears any existing one.
                button.setMnemonic(mnemonic == null ? 0 : mnemonic.intValue());
            }
            else if (propName.equals(Action.NAME)) {
                button.setText(action == null ? null : (String)action.getValue(propName));
            }
            else if (propName.equals(Action.SHORT_DESCRIPTION)) {
                button.setToolTipText(action == null ? null : (String)action.getValue(propName));
            }
            else if (propName.equals(Action.SMALL_ICON)) {
                button.setIcon(action == null ? null :  (Icon)action.getValue(propName));
            }
            else if (propName.equals(Action.ACTION_COMMAND_KEY)) {
                button.setActionCommand(action == null ? null : (String)action.getValue(propName));
            }
            else if (propName.equals(Action.ACCELERATOR_KEY)) {
                KeyStroke accel = (action == null ? null : (KeyStroke)action.getValue(propName));
                // JMenu is excluded because it is a JMenuItem that does not support accelerators.
                if (button instanceof JMenuItem && !(button instanceof JMenu)) {
                    ((JMenuItem)button).setAccelerator(accel == null ? null : accel);
                }
            }
            else if (propName.equals("enabled")) {
                // A null action leaves the button enabled.
                button.setEnabled(action == null ? true : action.isEnabled());
            }
        }
    }
}

/**
 * Convert the specified time, which is measured in the number of milliseconds since the epoch,
 * to a string using the default locale's DateTime format defined as:
 * java.text.DateFormat.getDateTimeInstance().format(new Date(milliseconds));
 */
public static final String getDateTimeString(Long milliseconds) {
    return getDateTimeString(milliseconds, "n/a");
}

/**
 * Convert the specified time, which is measured in the number of milliseconds since the epoch,
 * to a string using the default locale's DateTime format defined as:
 * java.text.DateFormat.getDateTimeInstance().format(new Date(milliseconds));   
 *
 * @param milliseconds          Time represented as the number of milliseconds from the epoch.
 * @param notApplicable         String to return if the specified value is null, 0 or -1.
 */
public static final String getDateTimeString(Long milliseconds, String notApplicable) {
    String dateTime = null;

    // 0 and -1 are treated as "no time". For example, 0L gives notApplicable instead of the 1970
    // epoch date.
    if (milliseconds != null && milliseconds.longValue() != 0 && milliseconds.longValue() != -1) {
        dateTime = DATE_FORMAT.format(milliseconds);
    }
    else {
        dateTime = notApplicable;
    }

    return dateTime;
}

/**
 * Returns a TableCellRenderer that formats the value as a date/time and left aligns the
 * text.
 */
public static final TableCellRenderer getDateTimeTableCellRenderer() {

    // Created lazily and shared by all callers, with no synchronization, so this should be called
    // from a single thread.
    if (DATE_TABLE == null)
    {
    	DATE_TABLE = new Helper.DateTimeTableCellRenderer();
    } 

    return DATE_TABLE;
}

/**
 * Sets up the specified grid bag constraints
 */
public static GridBagConstraints setConstraints(
    GridBagConstraints gbc, 
    int gridx, 
    int gridy, 
    int gridwidth, 
    int gridheight, 
    double weightx, 
    double weighty, 
    int anchor, 
    int fill 
    )
{
    // The current insets and padding of gbc are kept. The same gbc object is modified and
    // returned.
    return setConstraints(
        gbc, gridx, gridy, gridwidth, 
        gridheight, weightx, weighty,
        anchor, fill , gbc.insets, gbc.ipadx, gbc.ipady
        );
}

/**
 * Sets up the specified grid bag constraints.
 */
public static GridBagConstraints setConstraints(
    GridBagConstraints gbc, 
    int gridx, 
    int gridy, 
    int gridwidth, 
    int gridheight, 
    double weightx, 
    double weighty, 
    int anchor, 
    int fill, 
    Insets insets,
    int ipadx,
    int ipady
    )
{
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;

    gbc.weightx = weightx;
    gbc.weighty = weighty;
    gbc.anchor = anchor;
    gbc.fill = fill;
    gbc.insets = insets;
    gbc.ipadx = ipadx;
    gbc.ipady = ipady;

    return gbc;
}

/**
 * Surrounds with text with <HTML> and </HTML> tags. This is needed if you want to have a
 * string you pass to a JLabel or JTooltip wrap text if it doesn't fit.
 */
public static String toHtml(String text) {
    StringBuffer html = new StringBuffer();
    html.append("<HTML>");
    html.append(text);
    html.append("</HTML>");
    return html.toString();
}

/**
 * Gets the parent frame by walking up the parent heirarchy starting at the specified component.
 *
 * @param component     The component that is part of a frame.
 * @return The frame found; null if it could not be found
 */
public static Frame getFrame(Component component) {
    Component frame = null;

    if (component == null) {
        return null;
    }

    // The start component itself counts if it is a Frame.
    for (frame=(component == null ? null : component); frame != null && !(frame instanceof Frame); frame=frame.getParent());

    return (Frame)frame;
}

/**
 * Gets the parent frame by walking up the parent heirarchy starting at the specified component.
 *
 * @param component     The component that is part of a frame.
 * @return The frame found; null if it could not be found
 */
public static JFrame getJFrame(Component component) {
    Component frame = null;

    if (component == null) {
        return null;
    }

    for (frame=(component == null ? null : component); frame != null && !(frame instanceof JFrame); frame=frame.getParent());

    return (JFrame)frame;
}

/**
 * Gets the parent window by walking up the parent heirarchy starting at the specified component.
 *
 * @param component     The component that is part of a window.
 * @return The window found; null if it could not be found
 */
public static Window getWindow(Component component) {
    Component window = null;

    if (component == null) {
        return null;
    }

    for (window=(component == null ? null : component); window != null && !(window instanceof Window); window=window.getParent());

    return (Window)window;
}

/**
 * Gets the parent dialog by walking up the parent heirarchy starting at the specified component.
 *
 * @param component     The component that is part of a dialog.
 * @return The dialog found; null if it could not be found
 */
public static JDialog getJDialog(Component component) {
    if (component == null) {
        return null;
    }

    // Unlike getFrame, this starts at the parent, so a component that is itself a JDialog is not
    // returned.
    Component dialog = component;
    do {
        dialog = dialog.getParent();
    } while (dialog != null && !(dialog instanceof JDialog));

    return (JDialog)dialog;
}

/**
 * Gets the parent dialog by walking up the parent heirarchy starting at the specified component.
 *
 * @param component     The component that is part of a dialog.
 * @return The dialog found; null if it could not be found
 */
public static Dialog getDialog(Component component) {
    Component dialog = null;

    if (component == null) {
        return null;
    }

    dialog = component;
    do {
        dialog = dialog.getParent();
    } while (dialog != null && !(dialog instanceof Dialog));

    return (Dialog)dialog;
}

/**
 * Gets the title of the parent frame or dialog that contains the specified component. If the
 * component is not contained by a frame or dialog then it will use the component's name for the
 * title.
 *
 * @param component     Component whose title is to be found
 */
public static String getTitle(Component component) {
    Component c = null;
    String title = null;

    if (component == null) {
        return "";
    }

    // Stops at the nearest Frame or Dialog, whichever comes first going up.
    for (c=(component == null ? null : component); c != null && !(c instanceof Frame) && !(c instanceof Dialog); c=c.getParent());

    if (c == null) {
        title = component.getName() == null ? "" : component.getName();
    }
    else {                 
        title = (c instanceof Frame ? ((Frame)c).getTitle() : ((Dialog)c).getTitle());
    }

    return title;
}

/**
 * Sets the editable property of the specified text component and changes the bg color
 * so that it appears enabled or disabled.
 */
public static void enableTextComponent(JTextComponent comp, boolean enable) {
    comp.setEditable(enable);
    if (enable) {
        comp.setBackground(UIManager.getColor("TextField.background"));

    }
    else {
        comp.setBackground(UIManager.getColor("Label.background"));
    }
}

/**
 * Size all components of the same class the same. If two components of the same class
 * are going to be resized, they may actually be the same size based on some private 
 * minimum size of the component. To avoid weird looking resulting sizes, components of
 * the same class need to be explicitly resized in addition to resizing at the same
 * the components are set larger than the minimum size of the class.
 */
public static void equalizeByClass(Container container) {
    Component[] components = container.getComponents();
    int numComponents = components.length;
    // Components are grouped by their exact runtime class, so each class gets its own common
    // width.
    HashMap table = new HashMap();

    //
    // Group the components by class
    //
    for (int i=0; i < numComponents; i++) {
        //
        // Don't equalize labels that have a component for!
        //
        if (components[i] instanceof JLabel && ((JLabel)components[i]).getLabelFor() != null) {
            continue;
        }

        Object value = table.get(components[i].getClass());
        if (value == null) {
            ArrayList list = new ArrayList();
            list.add(components[i]);
            table.put(components[i].getClass(), list);
        }
        else {
            ((ArrayList)value).add(components[i]);
        }

    }

    //
    // Loop through the components grouping by class
    //
    Iterator iter = table.values().iterator();
    while (iter.hasNext()) {
        equalize((ArrayList)iter.next());
    }

    // Laying out again applies the new preferred sizes.
    container.doLayout();
}

/**
 * This method resizes the width of the components is the container so that they are all the
 * same.
 */
public static void equalize(Container container) {
    equalize(container.getComponents());
    container.doLayout();
}

/**
 * This method resizes the width of the components in the array so that they are all the
 * same.
 */
public static void equalize(Component[] components) {
    int maxWidth = 0;
    int numComponents = components.length;

    for (int i=0; i < numComponents; i++) {
        Dimension d = components[i].getPreferredSize();
        // Only widths are equalized. Each component keeps its own preferred height, as the second
        // loop shows.
        if (d.getWidth() > maxWidth) {
            maxWidth = (int)d.getWidth();
        }
    }

    for (int i=0; i < numComponents; i++) {
        Dimension d = components[i].getPreferredSize();
        d = new Dimension(maxWidth, (int)d.getHeight());
        sizeComponent(components[i], d);
    }
}

/**
 * This method resizes the width of the components is the container so that they are all the
 * same.
 */
public static void equalize(ArrayList list) {
    int maxWidth = 0;
    int numComponents = list.size();

    for (int i=0; i < numComponents; i++) {
        Dimension d = ((Component)list.get(i)).getPreferredSize();
        if (d.getWidth() > maxWidth) {
            maxWidth = (int)d.getWidth();
        }
    }

    for (int i=0; i < numComponents; i++) {
        Dimension d = ((Component)list.get(i)).getPreferredSize();
        d = new Dimension(maxWidth, (int)d.getHeight());

        Helper.sizeComponent((Component)list.get(i), d);
    }
}

/**
 * This method resizes the component so that it gets the preferred, maximum and minimum
 * sizes set to the specified dimension.
 */
public static void sizeComponent(Component component,Dimension d) {

    // Fixing preferred, minimum and maximum together stops layout managers from stretching or
    // shrinking the width. A plain AWT component only has its current size set, which the next
    // layout may override.
    if (component instanceof JComponent) {
        JComponent jcomponent = (JComponent)component;
        jcomponent.setPreferredSize(d);
        jcomponent.setMinimumSize(d);
        jcomponent.setMaximumSize(d);
    }
    else {
        component.setSize(d);
    }
}

/**
 * Sets the component1 and component2 to have the same width as defined by the one with the
 * widest width.
 */
public static void equalize(Component component1, Component component2)
{
    Dimension d1 = component1.getPreferredSize();
    Dimension d2 = component2.getPreferredSize();
    int maxWidth = Math.max(d1.width,d2.width);
    Helper.sizeComponent(component1,new Dimension(maxWidth,d1.height));
    Helper.sizeComponent(component2,new Dimension(maxWidth,d2.height));
}

/**
 * Returns the label in the container that is the labelFor component.
 *
 * @param container     The container to search.
 * @param comp          The component for which the label is needed.
 * @return The label or null if one was not found.
 */
public static JLabel getLabelFor(Container container, Component comp) {
    Component[] comps = container.getComponents();
    for (int i=0; i < comps.length; i++) {
        Component c = comps[i];
        // Only direct children are searched, not nested containers.
        if (c instanceof JLabel && ((JLabel)c).getLabelFor() == comp) {
            return (JLabel)c;
        }
    }

    return null;
}

/**
 * Schedule the specified runnable to be invoked. If <code>wait</code> parameter is true then this method
 * does not return until the runnable has completed. 
 *
 * @param r         The runnable to be invoked.
 * @param wait      If true, the this method will not return until the runnable has completed.
 */
public static void invoke(Runnable r, boolean wait) {

    try {
        if (wait) {
            // invokeAndWait throws if called on the event thread, so in that case the runnable is
            // run directly.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            }
            else {
                SwingUtilities.invokeAndWait(r);
            }
        }
        else {
            SwingUtilities.invokeLater(r);
        }
    }
    catch (Exception e) {
        e.printStackTrace(System.err);
    }
}

/**
 * Schedules the specified runnable to be invoked.
 *
 * @param r     The runnable to be invoked.
 */
public static void invoke(Runnable r) {
    invoke(r, false);
}

/**
 * Creates a new string that is HTML formatted to contain the same text as the original string. We stick
 * <br> tags and try to keep the line lengths less than the specified length.
 *
 * @param text          Original text that is to be formatted.
 * @param maxLineLength Maximum number of characters in a line.
 */
public static String formatToHTMLForWrapping(String text, int maxLineLength) {
    StringBuffer newText = new StringBuffer();

    // Text that already fits is only wrapped in HTML. Longer text is split on spaces, so a single
    // word longer than the limit stays on one line.
    if (text.length() > maxLineLength) {
        StringBuffer buffer = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(text, " ");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            //
            // If we have exceeded the maximum line length then append the buffer and reset
            //
            if (buffer.length() + token.length() > maxLineLength) {
                buffer.append("<BR>");
                newText.append(buffer.toString());
                buffer = new StringBuffer();
            }

            if (buffer.length() != 0) {
                buffer.append(" ");
            }

            buffer.append(token);
        }

        //
        // Write out what is remaining
        //
        if (buffer.length() > 0) {
            newText.append(buffer.toString());
        }
    }
    else {
        newText.append(text);
    }

    return toHtml(newText.toString());
}

/**
 * Opens the specified URL with the platform's browser, ignoring any failure to launch it.
 */
public static final void displayURL(String urlString)
{
    boolean windows = isWindowsPlatform();
    String cmd = null;
    if (windows)
    {
       String cmds[] = {WIN_PATH, WIN_FLAG, urlString};
       
       try
       {
          Runtime.getRuntime().exec(cmds);
       }
       catch (IOException x)
       {
       }
    }
    else
    {
       // On non-Windows systems this calls netscape with a single argument combining the -remote
       // option and the URL. Launch failures are ignored silently on both paths.
       String[] cmds = 
           new String[]{UNIX_PATH, "-remote openURL("+urlString+")" };
       
       try
       {
          Runtime.getRuntime().exec(cmds);
       }
       catch (IOException x)
       {
       }
    }
}

/**
 * Returns whether this is the windows platform.
 */
public static boolean isWindowsPlatform()
{
    String os = System.getProperty("os.name" );
    return (os != null && os.startsWith("Windows"));
}

}
