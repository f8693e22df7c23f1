/*
 * Base class for nodes in a management console's plugin tree: each plugin is a FilterTreeNode
 * inside a JTree owned by a workspace panel, and it lazily fills in its children. A child-bearing
 * node that has not been expanded holds a single Boolean placeholder child, which isExpanded
 * detects, and addChildPlugin only inserts into nodes that are already expanded. Slash-separated
 * paths built from the names of ancestors identify plugins for equality, for config server lookups
 * and for goToPlugin. The change callbacks (onAdded, onDeleted, onUpdated, onRenamed) update the
 * shared DefaultTreeModel and then tell any content pane being shown, preferring
 * IPluginChangeListener and otherwise calling refresh. Readability is computed once and cached,
 * and it decides both the content pane and whether children survive postInsert.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.perms.ManagementSecurityUtils;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.table.MessageContentPane;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.FilterTreeNode;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Subclasses supply expand and getWorkspacePanel; all tree and content-pane access in this class
 * goes through the panel returned by getWorkspacePanel.
 */
public abstract class AbstractGUIPlugin	extends FilterTreeNode implements IPlugin
{
	/**
	 * content pane for this plugin
	 */
	protected IContentPane m_pluginContentPane = null;
	
	private PluginAttributes 	m_attributes;		
	private IPluginContext 		m_context;
	private IPluginFilter		m_filter;
	private String 				m_name;
	/**
	 * True by default, so children are inserted at the position from getInsertIndex rather than
	 * appended.
	 */
	private boolean 			m_sorted = true;
	/**
	 * When set, getPluginPath builds the path from this value instead of walking the parent chain.
	 */
	private String				m_dummyParentPath;

	/**
	 * Cache for getReadability; only that method assigns it, so once set it is kept for the life
	 * of the object.
	 */
	private ManagementSecurityUtils.Readability readability;
	
	public AbstractGUIPlugin( IPluginContext context, String name)
	{
		super();
		
		m_context = context;

		m_name = name;
	}
	
	/**
	 * Attributes must already be set before the node is attached, because getAttributes() is
	 * dereferenced here.
	 */
	public void setParent( MutableTreeNode parent) {
		super.setParent( parent);
		// this code makes "+" appear in the tree even if
		// plugin has no children at this point because
		// we know how to populate them
		if( getAttributes().isChildBearing()) {
			// The check stops repeated setParent calls from adding a second placeholder;
			// isExpanded treats this Boolean child as the marker for "not yet expanded".
			if( getChildCount() == 0)
				add( new DefaultMutableTreeNode( Boolean.TRUE));
		}
	}

	
	public void setSorted( boolean sorted) {
		m_sorted = sorted;
	}
	
	/**
	 * Returns the child's index among visible children, or -1 when the child cannot be displayed
	 * or is not a FilterTreeNode; onAdded fires nodesWereInserted only for a non-negative index.
	 * The sorted index is computed before the insertion is handed to Helper.invoke.
	 */
	protected int insert( final IPlugin childPlugin) {
		if( m_sorted) {
			final int nIndex = getInsertIndex( childPlugin.getPluginName());
			Helper.invoke( new Runnable() { public void run() {
				insert( (MutableTreeNode) childPlugin, nIndex);
			}}, 
			true);
		}
		else {
			Helper.invoke( new Runnable() { public void run() {
				add( (MutableTreeNode) childPlugin);
			}}, 
			true);
		}

		// postInsert is queued through Helper.invoke without the extra flag used for the insertion
		// itself.
		if( childPlugin instanceof AbstractGUIPlugin) {
			Helper.invoke( new Runnable() { public void run() {
				((AbstractGUIPlugin) childPlugin).postInsert();
			}});
		}
		if( childPlugin instanceof FilterTreeNode && ((FilterTreeNode) childPlugin).canDisplay())
			return getVisibleChildIndex( (TreeNode) childPlugin);
		else
			return -1;
	}

	/**
	 * to be called after insert
	 */
	protected void postInsert() {
		// An unreadable node drops every child, including the placeholder, and clears
		// CHILD_BEARING, so the tree no longer offers to expand it.
		if( !getReadability().readable) {
			removeAllChildren();
			PluginAttributes pa = getAttributes();
			if( pa != null)
				pa.set( "CHILD_BEARING", Boolean.FALSE);
		}
	}
	
	/**
	 * get metadata attributes for plugin
	 * 
	 */	
	public Map getMetaAttributes()
	{
		// Returns null when any step of the lookup throws; the stack trace is printed and the
		// exception is not rethrown.
		Map results = null;
		try  
		{
			results = getPluginContext().getConfigContext().getConfigServer().getMetaAttributes( getPluginPath());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return( results );
	}	
	
	public TreeNode findChildNode(String name) {
		TreeNode found = null;
		// The node is expanded through the selected workspace panel first so that lazily loaded
		// children exist before the search. Names are compared with toString, and the first match
		// wins; null is returned if nothing matches.
		getPluginContext().getWorkspace().getSelectedWorkspacePanel().doExpansion( this, false, false, false);
		for (int i = 0; i < getChildCount(); i++) {
			TreeNode node = getChildAt( i);
			if (((DefaultMutableTreeNode) node).toString().equals( name)) {
				found = node;
				break;				
			}
		}				
		return found;
	}
	
	protected int addChildPlugin( IPlugin plugin, Map params) {
		// A collapsed node (placeholder present) gets nothing inserted and returns -1. A null
		// filter counts as visible.
		if( isExpanded()) {
			IPluginFilter filter = getFilter();
			if( filter == null || filter.isPluginVisible( JTree.class, plugin))
				return insert( plugin);
		}
		return -1;
	}
	
	/**
	 * Subclasses override this to build the child for onAdded; the default returns null.
	 */
	protected IPlugin createChildPlugin( String path, Map attributes) {		
		return null;
	}	
	
	/**
	 * return plugin's name via a getter
	 */
	public String getPluginName() {
		return m_name;
	}

	public void setPluginName(String name) {
		m_name = name;
	}
	
	
	
	public void setDummyParentPath( String parentPath) {
		m_dummyParentPath = parentPath;
	}
	
	/**
	 * calculates path to plugin relative to root of plugins
	 */
	public String getPluginPath() {
		// Example with a dummy parent path "/a" and name "b": the result is "/a/b". Walking
		// parents: the root yields "/" because its own name is skipped, its child "x" yields "/x",
		// and a grandchild "y" yields "/x/y". The parent must be an AbstractGUIPlugin or null,
		// otherwise the cast fails.
		StringBuffer path = new StringBuffer();
		
		if( m_dummyParentPath != null) {
			path.append( m_dummyParentPath);
			if( !m_dummyParentPath.endsWith( "/"))
				path.append( "/");
			path.append( getPluginName());
		}
		else {
			AbstractGUIPlugin parentPlugin = (AbstractGUIPlugin)getParent();
			
			if ( parentPlugin != null )
				path.append( parentPlugin.getPluginPath());
			
			if( !path.toString().endsWith("/") )
				path.append( "/" ); 
	
			// don't bypass path building for ROOT hive, but don't add it's title of 'ROOT'
			// to beginning of each branch
			if( !isRoot()) 
				path.append( getPluginName());	
		}

		return path.toString();
	}

	public String _getPluginName() {
		return getPluginName();
	}
		
	public String _getPluginPath() {
		return getPluginPath();
	}
	
	public PluginAttributes getAttributes() {
		return m_attributes;
	}
	
	/**
	 * properly lose references to any structure so GC can occur
	 */
	public void dispose() {
		// Only the context, attributes and content pane are dropped; the name, filter and cached
		// readability stay.
		m_context = null;
		m_attributes = null;
		m_pluginContentPane = null;
	}
	
	/**
	 * Two plugins are equal when their display state, path and connection info all match, so
	 * distinct node objects for the same path on the same connection compare equal.
	 */
	public boolean equals(Object obj) {		
		if( obj == this)
			return true;
		
		if( !(obj instanceof IPlugin))
			return false;
		IPlugin rhs = (IPlugin) obj;

		if( rhs instanceof FilterTreeNode && ((FilterTreeNode) rhs).canDisplay() != this.canDisplay())
			return false;

		if( !rhs.getPluginPath().equals( this.getPluginPath()))
			return false;
		
		if( !rhs.getPluginContext().getConnectionInfo().equals( this.getPluginContext().getConnectionInfo()))
			return false;

		return true;
	}
	
	/**
	 * A node without its own filter inherits from the nearest ancestor that has one; isFilterLocal
	 * tells the two cases apart.
	 */
	public IPluginFilter getFilter() {
		if( m_filter != null)
			return m_filter;
		
		TreeNode parent = getParent();
		if( parent != null && parent instanceof AbstractGUIPlugin)
			return ((AbstractGUIPlugin) parent).getFilter();
		return null;
	}
	
	public void setFilter(IPluginFilter filter) {
		m_filter = filter;
	}
	
	public boolean isFilterLocal() {
		return m_filter != null;
	}

	public abstract boolean expand();

	/**
	 * Builds one HTML table from the rows of getToolTipList. In developer mode it also appends
	 * every attribute of this node's attribute chain, walking getParent upward and separating each
	 * level with an empty row.
	 */
	public String getToolTipText()
	{
		List tipList = getToolTipList();
		if( tipList == null || tipList.size() == 0)
			return null;
		
		StringBuffer buf = new StringBuffer();
		buf.append("<HTML><BODY><TABLE CELLPADDING=1>");
		for(int i=0; i<tipList.size(); i++)
			buf.append(tipList.get(i).toString());
		
		if( MgmtConsole.DEVELOPER_MODE) {
			PluginAttributes attrs = m_attributes;
			while(attrs != null) {
				buf.append("<tr></tr>");
				Set keys = attrs.keySet(false);
				for (Iterator it = keys.iterator(); it.hasNext();) {
					String key = (String)it.next();
					buf.append( formatToolTipText( key, attrs.toString( attrs.get( key))));
				}		
				attrs = attrs.getParent();
			}
		}
		
		buf.append("</TABLE></BODY></HTML>");
				
		return(buf.toString());
	}
	
	
	
	/**
	 * Example: ("Name", "x") produces "<tr><td><b>Name:</b></td><td>x</td></tr>".
	 */
	protected String formatToolTipText( String label, String value)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<tr><td><b>");
		buf.append(label);
		buf.append(":");
		buf.append("</b></td><td>");
		buf.append(value);
		buf.append("</td>");
		buf.append("</tr>");
		
		return buf.toString();
	}
	/**
	 * Name and Type rows are always present; the product and config version rows appear only when
	 * those values are non-null. Attributes must be set.
	 */
	public List getToolTipList()
	{
		List list = new ArrayList();
		list.add(formatToolTipText("Name", getPluginName()));
		list.add(formatToolTipText("Type", getAttributes().getDisplayType()));
		String configVersion = getAttributes().getConfigVersion();
		String productVersion = getAttributes().getProductVersion();
		if(productVersion!=null)
		{
			list.add(formatToolTipText("Product Version", productVersion));
		}
		if( configVersion!= null)
		{
			list.add(formatToolTipText("Config Version", configVersion));
		}
		return list;
	}
	
	public void setAttributes(PluginAttributes attributes) {
		m_attributes = attributes;
	}
	
	public String toString() {
		return getPluginName();
	}


	/**
	 * get toolbar itesm for this plugin
	 */	
	public AbstractButton[] getToolbarItems() {
		return new AbstractButton[ 0];
	}
	
	public IPluginContext getPluginContext()
	{
		return m_context;
	}

	
	/** plugin content pane - to be
	 *  overridden by subclasses.
	 */
    public IContentPane getPluginContentPane() 
	{     
		/**
		 * only create the ContentPane the first time called
		 */
		if (m_pluginContentPane == null)
		{
			try
			{
				m_pluginContentPane = createPluginContentPane();
			}
			catch ( Exception e )
			{
				MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to create content pane.", e, true);
			} 
		} 
		return m_pluginContentPane;
	}


	public boolean isExpanded() {
       // Returns false only when the first child is the Boolean placeholder; a node with no
       // children at all counts as expanded.
       DefaultMutableTreeNode node = getChildCount() > 0 ? (DefaultMutableTreeNode) getFirstChild() : null;
       if( node != null && node.getUserObject() instanceof Boolean)
           return false; 			
       return true;
	}


	/**
	 * An expanded node is collapsed and then re-expanded so its children are rebuilt; a collapsed
	 * node only has its own display repainted.
	 */
	public void refresh() {
		if( isExpanded()) {
			JWorkspacePanel wp = getWorkspacePanel();
			wp.doCollapse( this);
			wp.doExpansion( this, true, false, false);
		}
		else
			getTreeModel().nodeChanged( this);
		getWorkspacePanel().refreshContentPaneIfShown( this);
	}
	
	public boolean pathExists( String path) {
		return getPluginContext().getConfigContext().getConfigServer().pathExists( path);
	}
	
	
	public void onAdded( final String path, final Map attrs) {
	        try
	        {
				// The path argument is not forwarded; the child is built from the attributes
				// alone. An index of -1 from addChildPlugin means the child is not in the visible
				// tree, so no model event is fired.
				final IPlugin newPlugin = createChildPlugin( null, attrs);
				int index = addChildPlugin( newPlugin, attrs);
					if( newPlugin != null) {
						if(index != -1) {
							getTreeModel().nodesWereInserted( this, new int[] { index });
						}
						IContentPane contentPane = getContentPaneIfShown( this);
						if( contentPane != null) {
							if( contentPane instanceof IPluginChangeListener)
								((IPluginChangeListener) contentPane).onAdded( newPlugin);
							else 
								contentPane.refresh();
						}
					}
	        }
	        catch( Exception e) {
	            e.printStackTrace();
	        }
	}
	
	public void onDeleted( IPlugin plugin) {
        try
        {
        		// The content pane is told first, while the child is still attached.
        		AbstractGUIPlugin child = (AbstractGUIPlugin) plugin;
        		IContentPane cp = getContentPaneIfShown( this);
				if( cp != null) {
					if( cp instanceof IPluginChangeListener)
						((IPluginChangeListener) cp).onDeleted( plugin);
					else
						cp.refresh();
				}

				int index;
				
				TreePath selPath = new TreePath( child.getPath());
				boolean wasSelected = getTree().isPathSelected( selPath);
				// The raw index is replaced by the visible index because tree model events count
				// only the visible children.
				index = getIndex(child);
				boolean visible = child instanceof FilterTreeNode ? 
						((FilterTreeNode) child).canDisplay() :
						true;
				if( visible)
					index = getVisibleChildIndex( child);
				remove(child);
				
				if(index != -1 && visible) {
					getTreeModel().nodesWereRemoved( this, new int[] {index}, new Object[] {plugin});
					// Selection moves to the node at index - 1, or to this parent when the removed
					// child was first. For example, removing a selected child at visible index 2
					// selects the node at index 1.
					if( wasSelected) {
						DefaultMutableTreeNode node = this;
						if( index > 0)
							node = (DefaultMutableTreeNode)getChildAt( index - 1);
						getTree().setSelectionPath( new TreePath( node.getPath()));
					}
				}
        }
        catch( Exception e) {
            e.printStackTrace();
        }
	}
	
	public void onUpdated() {
        try
        {
			getTreeModel().nodeChanged( this);
			IContentPane contentPane = getContentPaneIfShown( this);
			if( contentPane != null) {
				if( contentPane instanceof IPluginChangeListener)
					((IPluginChangeListener) contentPane).onUpdated( this);
				else 
					contentPane.refresh();
			}
			else {
				// When this node's own pane is not shown, the parent's pane, if shown, is told
				// instead, since that pane can list this node.
				AbstractGUIPlugin parentPlugin = (AbstractGUIPlugin) getParent();
				if( parentPlugin != null) {
					IContentPane parentPane = getContentPaneIfShown( parentPlugin);
					if( parentPane != null) {
						if( parentPane instanceof IPluginChangeListener)
							((IPluginChangeListener)parentPane).onUpdated( this);
						else
							parentPane.refresh();
					}
				}
			}
        }
        catch( Exception e) {
           e.printStackTrace();
        }
	}
	
	public void onRenamed( String newPath) {
		// Both paths must contain '/', or substring(0, -1) throws. Example: current "/a/b" and new
		// "/a/c" share the parent "/a" and are renamed in place; a new path "/d/c" moves the node
		// under "/d".
		String currentPath = getPluginPath(); 
		String currentParentPath = currentPath.substring( 0, currentPath.lastIndexOf( '/')); 
		String newParentPath = newPath.substring( 0, newPath.lastIndexOf( '/')); 
		
		AbstractGUIPlugin parentPlugin = (AbstractGUIPlugin) getParent();
		
		String newName = newPath.substring( newPath.lastIndexOf( '/') + 1);
		if( currentParentPath.equals( newParentPath)) {
			setPluginName( newName);
			getTreeModel().nodeChanged( this);

			if( parentPlugin != null) {
				IContentPane parentPane = getContentPaneIfShown( parentPlugin);
				if( parentPane != null) {
					if( parentPane instanceof IPluginChangeListener)
						((IPluginChangeListener) parentPane).onRenamed( this);
					else 
						parentPane.refresh();
				}
			}
		}
		else {
			// The insert index is computed before the node is removed, and the name is changed
			// before it is reinserted, so the new name decides the sorted position.
			AbstractGUIPlugin newParentPlugin = (AbstractGUIPlugin) ((AbstractGUIPlugin) getRoot()).goToPlugin( newParentPath);
			if( newParentPlugin != null) {
				int index = newParentPlugin.getInsertIndex( newName);
				getTreeModel().removeNodeFromParent( this);
				setPluginName( newName);
				getTreeModel().insertNodeInto( this, newParentPlugin, index);
				if( newParentPlugin != null) {
					IContentPane parentPane = getContentPaneIfShown( newParentPlugin);
					if( parentPane != null) {
						if( parentPane instanceof IPluginChangeListener)
							((IPluginChangeListener) parentPane).onAdded( this);
						else 
							parentPane.refresh();
					}
				}
			}
		}
	}
	
	/**
	 * Empty segments are ignored by StringTokenizer, so "/" yields no tokens and returns this
	 * node. Each step expands the current node through findChildNode, and the first missing name
	 * ends the walk with null, which is logged.
	 */
	public IPlugin goToPlugin( String pluginPath) {
		IPlugin plugin = this;
		StringTokenizer nodeNames = new StringTokenizer( pluginPath, "/");
		while( nodeNames.hasMoreTokens()) {
			if( (plugin = (IPlugin) ((AbstractGUIPlugin) plugin).findChildNode( nodeNames.nextToken())) == null)
				break;
		}
		if( plugin != null) {
			TreePath treePath = new TreePath( ((DefaultMutableTreeNode) plugin).getPath());
			getTree().expandPath( treePath);
			getTree().invalidate();
		}
		else {
			Helper.logErrorMessage( "Failed to find configuration node with path '" + pluginPath + "'");
		}
		return plugin;
	}

	/**
	 * Uses the action of the first properties menu item, and only when it is a BasicAction;
	 * otherwise returns null.
	 */
	public BasicAction getDefaultAction() {
		JComponent comps[] = getPropertiesMenuItems();
		if( comps != null && comps.length > 0 && comps[0] instanceof AbstractButton) {
			Action action = ((AbstractButton) comps[0]).getAction();
			if( action instanceof BasicAction)
				return (BasicAction) action;
		}
		return null;
	}

	

	/**
	 * get popup menu items for this plugin
	 */	 
	public JComponent[] getMenuItems( int menuType) {	
		
		// An unknown menu type returns null; the permissions type returns straight from its
		// builder.
		JComponent items[] = null;
		
		if ( menuType ==  PLUGIN_TYPE)
			items = getPluginMenuItems();
		else if ( menuType ==  EDIT_TYPE)
			items = getEditMenuItems();
		else if ( menuType ==  VIEW_TYPE)
			items = getViewMenuItems();
		else if ( menuType ==  SYSTEM_TYPE)
			items = getSystemMenuItems();
		else if ( menuType ==  PROPERTIES_TYPE)
			items = getPropertiesMenuItems();
		else if ( menuType ==  NEW_TYPE)
			items = getNewMenuItems();
		else if ( menuType ==  PERMISSIONS_TYPE)
			return getPermissionsMenuItems();
		
		return items;
	} 
	

    /**
     * to create a content pane for a plugin; subclasses can override
     */
	protected IContentPane createPluginContentPane()
	{
		// getReadability runs before readability.message is read, so the field is filled by then.
		if( !getReadability().readable)
			return new MessageContentPane( this, readability.message);
		else
			return createReadablePluginContentPane();
	}

	protected IContentPane createReadablePluginContentPane()
	{
		return null;
	}

    /**
     * Determine if this plugin is readable and, if not, why.
     * Calls {@link #isReadDeniable()}.  If this is true, will call {@link ManagementSecurityUtils#getReadability(IPlugin)}.
     * Otherwise, will return <code>Readability.READABLE</code>.
     * @return Readability of the IPlugin object.
     */
	protected ManagementSecurityUtils.Readability getReadability() {
		// The result is computed once per node; read denial is looked up only when isReadDeniable
		// is true, and otherwise the node is READABLE.
		if( readability != null)
			return readability;
		// hmm. what if identity changes from non-readable->readable or vice versa?
		// should probably keep track of time and expire value ever X seconds
		if( isReadDeniable()) {
			return readability = ManagementSecurityUtils.getReadability( this);
		}
		return readability = ManagementSecurityUtils.Readability.READABLE;
	}

	/**
     * Determine if read access to this plugin can be denied by configuration permissions.
     * @return whether configuration permissions apply to this plugin.
	 */
	protected boolean isReadDeniable()
	{
		return ManagementSecurityUtils.allowsConfigPerms( this);
	}

    /////////////////////////////////////
    // methods for menu items we know about
    // subclasses should override methods they wish to add menu items to

    /**
     * get popup menu items for this plugin
     */	
	protected JComponent[] getPluginMenuItems() 
	{
		return null;
	}

    /**
     * get "New" menu popup items for this plugin
     */	
	protected JComponent[] getNewMenuItems() 
	{
		return null;
	}

    /**
     * get popup menu properties items for this plugin
     */	
	protected JComponent[] getPropertiesMenuItems() 
	{
		return null;
	}


	/**
	 * get popup menu edit items for this plugin
	 */	
	protected JComponent[] getEditMenuItems() 
	{
		return null;
	}

    /**
     * get popup menu system items for this plugin
     */	
	protected JComponent[] getSystemMenuItems() 
	{
		return null;
	}

    /**
     * get popup menu view items for this plugin
     */	
	protected JComponent[] getViewMenuItems() 
	{
		return null;
	}
	
	protected JComponent[] getPermissionsMenuItems() 
	{
		return ManagementSecurityUtils.getPermissionsMenuItems( this); 
	}

	///////////////////////////////////
	
	public void renamePlugin( IConfigServer configServer, String newName) throws Exception
	{
		// The default only shows a message and throws nothing; the same holds for delete and copy
		// below.
		MgmtConsole.getMgmtConsole().notifyMessage(4, "Rename plugin not yet implemented.", true);
	}
	
	public void deletePlugin( IConfigServer configServer) throws Exception
	{
		MgmtConsole.getMgmtConsole().notifyMessage(4, "Delete plugin not yet implemented.", true);
	}

	public void copyPlugin( IConfigServer configServer, String target, Object type) throws Exception
	{
		MgmtConsole.getMgmtConsole().notifyMessage(4, "Copy plugin not yet implemented.", true);
	}

	public String getMonitorPath()
	{
		return getPluginPath();
	}
	
    /**
     * subclasses should override this method if they implement any of the following "get" methods.
     * Return "Monitor" if plugin implements getMonitorModel();
     */
    public String[] getAllSupportedMonitors()
    {
    	return new String[0];
    }


    /**
     * subclasses should override this method if they implement any of the following "get" methods.
     * Return true if plugin implements getMonitorModel();
     */
    public boolean isMonitorSupported(String viewType)
    {
    	return false;
    }
    
    public Object getMonitorModel( String viewType)
    {
    	return null;
    }
	
	/**
	 * returns the workspace panel that shows this plugin
	 */
	protected abstract JWorkspacePanel getWorkspacePanel(); 

	protected JTree getTree() {
		return getWorkspacePanel().getTree();
	}

	protected DefaultTreeModel getTreeModel() {
		// The model is cast to DefaultTreeModel, so the panel's tree must use that model for the
		// node events in this class.
		return (DefaultTreeModel) getWorkspacePanel().getTree().getModel();
	}

	protected IContentPane getContentPaneIfShown( IPlugin plugin) {
		return getWorkspacePanel().getContentPaneIfShown( plugin);
	}
	
	/**
	 * placeholder element identity built from a name and a type
	 */
	class DummyElementIdentity implements IElementIdentity
	{
		public DummyElementIdentity( String name, String type) {
			m_name = name;
			m_type = type;
		}
		
		public long getCreationTimestamp()
		{
			// Reports the current time on every call, so two calls return different values.
			return System.currentTimeMillis();
		}
		
		public long getVersion()
		{
			return 0; 
		}
		
		public String getType()
		{
			return m_type;
		}
		
		private String m_name;
		private String m_type;
		
		public String getReleaseVersion()
		{
			return null;
		}
		
		public boolean equalVersion(IElementIdentity arg0)
		{
			// Returns false for any argument, itself included; equalEntity below behaves the same.
			return false;
		}
		
		public boolean equalEntity(IElementIdentity arg0)
		{	
			return false;
		}
		
		public String[] getNameComponents()
		{
			// Example: "a/b/c" gives {"a","b","c"}; a leading slash adds no empty component, so
			// "/a" gives {"a"}.
			StringTokenizer st = new StringTokenizer(m_name, "/");
			String[] array = new String[st.countTokens()];
			int i=0;
			while(st.hasMoreTokens())
			{
				array[i++] = st.nextToken();
			}
			
			return array;
		}
		
		public String getName()
		{
			return m_name;
		}
	}

	/**
	 * Subclasses can override this to supply a real identity in place of the name and type
	 * placeholder.
	 */
	protected IElementIdentity createElementIdentity( String name, String type) {
		return new DummyElementIdentity( name, type);
	}
}
