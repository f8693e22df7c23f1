package com.bradetec.ma.gui;

import com.bradetec.ma.gui.table.AbstractTableContentPane;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.table.ITableContentPane;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.PluginMenuShower;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginChangeListener;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mx.config.ConfigChange;
import com.bradetec.mx.config.IConfigChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 The abstract base class for defining a JWorkspacePanel.  All JWorkspacePanel
 classes should extend this class.

 Panels can listen to:
 - Configuration events of the entire config store
 - Selection events of its JTreeModel

 A panel provides and maintains state for:
 - MenuItems
 - Toolbar AbstractButtons
 **/
@SuppressWarnings( "serial" )
public abstract class JWorkspacePanel
      extends JPanel
      implements TreeSelectionListener, ListSelectionListener,
                 FocusListener, IConfigChangeListener
{
   /**
    The context for this workspace panel.  Provides access to the
    configuration store and the workspace.
    **/
   protected IPluginContext   m_context;

   /**
    The split panel containing the config tree on the left and the
    content pane on the right.
    **/
   protected JSplitPane         m_split;

   /**
    Hierarchical view of the configuration store.
    **/
   protected JTree           m_tree;

   /** The table currently visible in the content pane; null if none. */
   protected JRowTable       m_tableCurrent = null;

   protected boolean         m_bIsInitialized = false;

   // The panel shown when no IContentPane is being displayed
   private JComponent           m_defaultContentPane = null;

   private Component         m_lastFocus = null;
   private PluginTreeExpansionListener m_tel  = null;

   /**
    Constructs the panel with the tree and the content pane displayed in
    two split panels.
    **/
   public JWorkspacePanel()
   {
      super( new BorderLayout() );

      setBorder( BorderFactory.createEmptyBorder( JPartitionPanel.BORDER_SIZE,
                                                  JPartitionPanel.BORDER_SIZE,
                                                  JPartitionPanel.BORDER_SIZE,
                                                  JPartitionPanel.BORDER_SIZE ) );

      m_split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true );
      // The tree starts 250 pixels wide.
      m_split.setDividerLocation( 250 );

      m_tree  = new JTree()
      {
         /**
          Overriden to provide better performance by not ascertaining the
          height of each row in the viewable area.
          @see JTree#isFixedRowHeight
          **/
         public boolean isFixedRowHeight()
         {
            return true;
         }

         /**
          Override JTree#getToolTipText in order to display the
          tooltip text of the plug-in under the current mouse position.

          @param event The MouseEvent that spawned this request.
          @see javax.swing.ToolTipManager
          **/
         public String getToolTipText( MouseEvent event )
         {
            TreePath   path = getPathForLocation( event.getX(), event.getY() );
            String     sTip = null;

            if( path != null )
            {
               if( path.getLastPathComponent() instanceof IPlugin )
               {
                  // Any IPlugin under the mouse is cast to AbstractGUIPlugin, so every plug-in
                  // placed in this tree must extend it.
                  sTip = ((AbstractGUIPlugin)path.getLastPathComponent()).getToolTipText();
               }
            }

            return sTip;
         }
      };

      // The listener is kept so the expansion mode can be switched between asynchronous and
      // synchronous later.
      m_tree.addTreeWillExpandListener(m_tel = new PluginTreeExpansionListener());

      m_tree.addMouseListener( new PluginMenuShower( m_tree ) );

      ToolTipManager.sharedInstance().registerComponent( m_tree );

      m_split.setLeftComponent( new ExtendedJScrollPane( m_tree ) );
      m_split.setFocusable( false );

      m_tree.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
      m_tree.addTreeSelectionListener(this);
      m_tree.addFocusListener( this );

      // Shows the default logo pane until a plug-in is selected.
      setContentPane( null );
      add( m_split, BorderLayout.CENTER );
   }

   /*
    Indicates whether or not this workspace panel is initialized
   */
   public boolean isInitialized()
   {
      return m_bIsInitialized;
   }
   public boolean getTreeExpansionMode()
   {
      return m_tel.getAsyncMode();
   }
   public void setTreeExpansionMode(boolean mode)
   {
      m_tel.setAsyncMode(mode);
   }


   /**
    * Gets the icon for this workspace
    * @return the image to be used as the workspace icon
    */
   public Icon getIcon()
   {
      return null;
   }

   /**
    Initializes the panel once: registers for config changes and builds the
    visible rows of the tree.

    @param context The context providing access to the config store.
    */
   public void initialize(IPluginContext context)
   {
      // Repeated calls do nothing, so listeners are never registered twice.
      if ( isInitialized() == false )
      {
         m_context = context;

         // This listener vetoes collapsing the root so the top level of the tree stays visible.
         m_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event)
                    throws ExpandVetoException {
            }
            public void treeWillCollapse(TreeExpansionEvent event)
                    throws ExpandVetoException {
                if (event.getPath().getLastPathComponent().
                    equals(m_tree.getModel().getRoot()))
                    throw new ExpandVetoException(event, "Can't collapse the root");
            }});

         ((DefaultMutableTreeNode) m_tree.getModel().getRoot()).setParent( null );
         // The panel is registered with null filters for every config change; each callback below
         // marshals its work to the event thread or a worker.
         context.getConfigContext().getConfigServer().addConfigChangeListener( null, this, null, null );

         // Expand synchronously while rebuilding the visible rows
         boolean mode = getTreeExpansionMode();
         // Expansion is made synchronous so each row's children exist before the next row is
         // handled; the caller's mode is restored afterwards.
         setTreeExpansionMode(false);
         // Rows are walked from the bottom up so that expanding a row, which adds rows below it,
         // does not shift the indexes still to be visited.
         for ( int row = m_tree.getVisibleRowCount()-1 ; row >= 0 ; row-- )
         {
            //collapse and expand all rows
            m_tree.collapseRow( row );
            m_tree.expandRow( row );
         }
         setTreeExpansionMode(mode);

         m_bIsInitialized = true;
      }
   }

   /**
    The Workspace is about to be closed and disposed; free up any resources
    being held. Override to respond to when this panel is
    detached from its parent (WorkspaceWindow).
    **/
   public void dispose()
   {
      // dispose() may run more than once; clearing m_tree makes the listener removal happen only
      // once.
      if ( m_tree != null )
      {
         // The config listener that initialize registered ends with the panel.
         if ( isInitialized() )
            m_context.getConfigContext().getConfigServer().removeConfigChangeListener( this );
         m_tree.removeFocusListener( this );
         m_tree.removeTreeSelectionListener(this);
         ToolTipManager.sharedInstance().unregisterComponent( m_tree );
         m_tree = null;
      }

      if ( m_tableCurrent != null )
      {
         m_tableCurrent.cleanup();
      }
      removeAll();

      m_context = null;
      m_defaultContentPane = null;
      m_lastFocus = null;
   }

   /**
    Override to return selected items based on the JWorkspacePanel.
    **/
   public abstract Object[] getSelectedItems();
   public abstract Object getSelectedItem();

   /**
    Override to add custom JAbstractButtons to the toolbar panel.
    @return Zero or more toolbars buttons to be added.
    **/
   public abstract AbstractButton[] getToolbarItems();

   /**
    Override to add custom JComponents to the menu.
    @return Zero or more JComponents to be added into the correct group partition.
    **/
   public abstract JComponent[] getMenuItems( int nIndex );

   /**
    Determines if the plug-in is being rendered in the content pane.
    @param plugin the plug-in to check.
    @return true if the plug-in is being rendered in the content pane; otherwise false.
    **/
   public boolean isPluginActive( IPlugin plugin )
   {
      // With no content pane shown, getContentPane() returns null and no plug-in is active.
      IContentPane pane = getContentPane();
      return pane != null && pane.getPlugin() == plugin;
   }

   /**
    Gets the content pane currently being displayed.
    @return The content pane; null if none exists.
    **/
   public IContentPane getContentPane()
   {
      Component   component = m_split.getRightComponent();

      return (component instanceof IContentPane) ? (IContentPane) component : null;
   }

   /**
    Gets the content pane for a specific plug-in if it is currently being displayed.
    @param plugin the plug-in to check.
    @return The content pane if currently being rendered; otherwise null.
    **/
   public IContentPane getContentPaneIfShown( IPlugin plugin )
   {
      IContentPane pane = getContentPane();

      if( pane != null )
      {
         if( pane.getPlugin() != plugin )
         {
            pane = null;
         }
      }

      return pane;
   }

   /**
    Gets the content pane for a specific plug-in include refreshing if shown.
    @param plugin the plug-in to check.
    @param onBehalfOfPlugin what this refresh is on behalf of. Needed information
    could be saved from before an update.
    @return The content pane if currently being rendered; otherwise null.
    **/
   public IContentPane refreshContentPaneIfShown( IPlugin plugin,
                                                  IPlugin onBehalfOfPlugin )
   {
      IContentPane pane = getContentPaneIfShown( plugin );

      if( pane != null )
      {
         // A pane that listens for plug-in changes is told which plug-in caused the update; any
         // other pane just refreshes.
         if( pane instanceof IPluginChangeListener )
         {
            ((IPluginChangeListener) pane).onUpdated( onBehalfOfPlugin );
         }
         else
         {
            pane.refresh();
         }
      }

      return pane;
   }

   /**
    Gets the content pane for a specific plug-in include refreshing if shown.
    @param plugin the plug-in to check.
    @return The content pane if currently being rendered; otherwise null.
    **/
   public IContentPane refreshContentPaneIfShown( IPlugin plugin )
   {
      IContentPane pane = getContentPaneIfShown( plugin );

      if( pane != null )
      {
         pane.refresh();
      }

      return pane;
   }

   /**
    Gets the tree view of the workspace.
    @return The tree.
    **/
   public JTree getTree()
   {
      return m_tree;
   }
   /**
    Gets the node at the lead selection path of the tree view.
    @return the selected node; null if nothing is selected.
    **/
   public DefaultMutableTreeNode getSelectedNode()
   {
      DefaultMutableTreeNode node = null;

      // With several paths selected, only the lead selection path is used.
      if ( m_tree.getSelectionCount() > 0 )
      {
         TreePath pathSelected = m_tree.getSelectionPath();
         node = (DefaultMutableTreeNode) pathSelected.getLastPathComponent();
      }
      return node;
   }

   /**
    Gets the last-focused Component in this workspace.
    **/
   public Component getFocusComponent()
   {
      return m_lastFocus;
   }

   // implementation of IConfigChangeListener

   /**
    @see IConfigChangeListener
    **/

   public void elementAdded( ConfigChange change )
   {
      Helper.logDebugMessage( getClass().getName() + "::elementAdded " + change.getName() );

      _elementAdded( change.getName() );
   }

   private void _elementAdded( final String sDottedPath )
   {
     new SwingWorker()
     {
        // The parent is looked up when the worker is created, on the calling thread, before
        // construct() runs in the background.
        IPlugin m_parentPlugin = getPathToPluginParent( sDottedPath );
        public Object construct()
        {
           Map meta = null;

           if( m_parentPlugin != null )
           {
              // If the plug-in already exists, for example because an earlier event added it,
              // nothing is fetched and finished() does nothing.
              IPlugin plugin = getPathToPlugin(sDottedPath);

              if ( plugin != null)
                 return null;
              try
              {
                 meta = m_context.getConfigContext().getConfigServer().getMetaAttributes( sDottedPath );
              }
              catch( Exception e )
              {
                 e.printStackTrace();
              }
           }
           return meta;
        }

        public void finished()
        {
           Map meta = (Map)getValue();
           // The path is checked again on the event thread because another event may have added
           // the plug-in while the meta attributes were being fetched.
           IPlugin plugin = getPathToPlugin(sDottedPath);

           if (plugin != null)
              return;
           // The parent is notified only when the fetch succeeded; a failed fetch leaves meta null
           // and the change is dropped.
           if ( meta != null && m_parentPlugin != null )
              m_parentPlugin.onAdded( sDottedPath, meta );
        }
     }.start();
   }

   /**
    @see IConfigChangeListener
    **/
   public void elementUpdated( final ConfigChange evt )
   {
      Helper.logDebugMessage( getClass().getName() + "::elementUpdated " + evt.getName() );

      Helper.invoke( new Runnable()
                     {
                        public void run()
                        {
                           // An update for a path with no plug-in in the tree is treated as an
                           // addition, so a node missed earlier is created now.
                           IPlugin plugin = getPathToPlugin( evt.getName() );
                           if ( plugin != null )
                              plugin.onUpdated();
                           else
                              _elementAdded( evt.getName() );
                        }
                     }
      );
   }

   /**
    @see IConfigChangeListener
    **/
   public void elementReplaced( ConfigChange change )
   {
      Helper.logDebugMessage( getClass().getName() + "::elementReplaced " + change.getName() );

      System.out.println( "JWorkspacePanel::elementReplaced not implemented" );
   }

   /**
    @see IConfigChangeListener
    **/
   public void elementDeleted( ConfigChange change )
   {
      Helper.logDebugMessage( getClass().getName() + "::elementDeleted " + change.getName() );

      _elementDeleted( change.getName() );
   }

   private void _elementDeleted( final String sDottedPath )
   {
      Helper.invoke( new Runnable()
                     {
                        public void run()
                        {
                           IPlugin pluginSelf = getPathToPlugin( sDottedPath );
                           if ( pluginSelf != null )
                           {
                              IPlugin pluginParent = (IPlugin)((AbstractGUIPlugin)pluginSelf).getParent();
                              if ( pluginParent != null )
                              {
                                 pluginParent.onDeleted( pluginSelf );
                              }
                           }
                        }
                     }
      );
   }

   /**
    @see IConfigChangeListener
    **/
   public void folderAdded( ConfigChange change )
   {
      Helper.logDebugMessage( getClass().getName() + "::folderAdded " + change.getName() );

      _elementAdded( change.getName() );
   }

   /**
    @see IConfigChangeListener
    **/
   public void folderDeleted( ConfigChange change )
   {
      Helper.logDebugMessage( getClass().getName() + "::folderDeleted " + change.getName() );

      _elementDeleted( change.getName() );
   }

   /**
    @see IConfigChangeListener
    **/
   public void rename( final ConfigChange evt )
   {
      Helper.logDebugMessage( getClass().getName() + "::rename " + evt.getName() + " to " + evt.getNewName() );

      Helper.invoke( new Runnable()
                     {
                        public void run()
                        {
                           IPlugin plugin = getPathToPlugin( evt.getName() );
                           if ( plugin != null )
                           {
                              plugin.onRenamed( evt.getNewName() );
                           }
                           else
                           {
                              // A rename of a node that is not in the tree creates the node under
                              // its new name.
                              _elementAdded( evt.getNewName() );
                           }
                        }
                     }
      );
   }

   private boolean productVersionSupported(IPlugin plugin,String proposedVersion)
   {
      // A change that carries no product version is treated as supported.
      if (proposedVersion == null)
         return true;

      PluginAttributes attr = plugin.getAttributes().getParent();
      String[] supportedVers = attr.getProductVersions();
      for (int i = 0; i < supportedVers.length; i++)
      {
         if (proposedVersion.equals(supportedVers[i]) == true)
         {
            return true;
         }
      }
      return false;
   }

   /**
    @see IConfigChangeListener
    **/
   public void metaAttributesChanged( final ConfigChange evt )
   {
      Helper.logDebugMessage( getClass().getName() + "::metaAttributeChanged " + evt.getName() );

      Helper.invoke( new Runnable()
                     {
                        public void run()
                        {
                           boolean update = false;
                           String sDottedPath = evt.getName();
                           IPlugin plugin = getPathToPlugin( sDottedPath );

                           if ( plugin == null )
                           {
                              IPlugin pluginParent = getPathToPluginParent( sDottedPath );

                              if ( pluginParent != null )
                              {
                                 pluginParent.onAdded( sDottedPath, evt.getMetaAttributes() );
                              }
                           }
                           else if ( plugin instanceof IConfigPlugin )
                           {
                              if ( plugin instanceof IFolderPlugin )
                              {
                                 IPlugin pluginParent = getPathToPluginParent( sDottedPath );
                                 _elementReplaced( sDottedPath, plugin, pluginParent, evt.getMetaAttributes() );
                              }
                              else if ( plugin.getAttributes().isUpgradeable() )
                              {
                                 String currentVersion = plugin.getAttributes().getConfigVersion();
                                 // Both versions come from the change's meta attributes;
                                 // currentVersion must not be null or equals() throws.
                                 String proposedVersion  = (String) evt.getMetaAttributes().get( "CONFIG_VERSION" );

                                 String productProposedVersion  = (String) evt.getMetaAttributes().get( "PRODUCT_VERSION" );
                                 // a differing config version or an unsupported product
                                 // version requires the plug-in to be upgraded
                                 if( currentVersion.equals( proposedVersion ) &&
                                     productVersionSupported(plugin, productProposedVersion) )
                                 {
                                    // Only matching config versions with a supported product
                                    // version keep the plug-in and just merge the new attributes;
                                    // anything else rebuilds it.
                                    update = true;
                                 }
                                 else
                                 {
                                    _elementUpgraded( sDottedPath );
                                 }
                              }
                           }
                           else
                           {
                              update = true;
                           }

                           // A folder plug-in and an upgraded plug-in were already replaced above,
                           // so only a plain update merges attributes into the existing plug-in.
                           if ( update && plugin != null )
                           {
                              ((AbstractGUIPlugin)plugin).getAttributes().put( evt.getMetaAttributes() );
                           }
                        }
                     }
      );
   }

   /**
    Replaces the plug-in at the given path with one built from the current
    meta attributes in the config store.
    **/
   protected void _elementUpgraded( final String sDottedPath )
   {
      Helper.logDebugMessage( getClass().getName() + "::elementUpgraded " + sDottedPath );

      new SwingWorker()
      {
         // Plug-in and parent are captured before construct() runs; finished() replaces this
         // captured plug-in even if the tree has changed since.
         IPlugin plugin = getPathToPlugin( sDottedPath );
         IPlugin parent = getPathToPluginParent( sDottedPath );

         public Object construct()
         {
            Map meta = null;

            if ( parent != null )
            {
               try
               {
                  meta = m_context.getConfigContext().getConfigServer().getMetaAttributes( sDottedPath );
               }
               catch( Exception e )
               {
                  // ignored; no meta attributes are available
               }
            }
            return meta;
         }

         public void finished()
         {
            Map meta = (Map)getValue();

            _elementReplaced( sDottedPath, plugin, parent, meta );

            // The "Manage" workspace is refreshed only when a real replacement took place.
            if ( plugin != null && parent != null && meta != null )
            {
               _upgradeRuntimePlugin( sDottedPath );
            }
         }
      }.start();
   }

   /**
    @param sDottedPath - The dotted path describing the new plug-in.
    @param plugin - The plug-in to replace.
    @param parent - The plug-in's parent.
    @param metaAttributes - The new meta attributes representing the upgraded plug-in.
    **/
   final void _elementReplaced( String sDottedPath,
                                IPlugin plugin,
                                IPlugin parent,
                                Map metaAttributes )
   {
      Helper.logDebugMessage( getClass().getName() + "::_elementReplaced " + sDottedPath );

      if ( plugin != null && parent != null )
      {
         // The selection state must be read before onDeleted removes the old node, or the
         // replacement could not be reselected.
         boolean bHasSelection = getTree().isPathSelected( new TreePath( ((DefaultMutableTreeNode) plugin).getPath() ) );
         parent.onDeleted( plugin );

         if ( metaAttributes != null )
         {
            ((AbstractGUIPlugin)parent).onAdded( sDottedPath, metaAttributes );

            if ( bHasSelection )
            {
               String sName;
               // Both branches take the text after the last '/', so "a/b/c_Default" and "a/b/c"
               // give "c_Default" and "c".
               if(sDottedPath.endsWith("_Default"))
               {
                  int iLastSlash=sDottedPath.lastIndexOf('/');
                  sName = sDottedPath.substring(iLastSlash+1);
               }
               else
               {
                  int iLastSlash=sDottedPath.lastIndexOf('/');
                  sName = sDottedPath.substring(iLastSlash+1);
               }

               // reset the selection to the replacement node, or its parent if not found
               TreeNode newPlugin = ((AbstractGUIPlugin)parent).findChildNode( sName );
               if ( newPlugin != null )
               {
                  getTree().setSelectionPath( new TreePath( ((DefaultMutableTreeNode) newPlugin).getPath() ) );
                  refreshContentPaneIfShown( (IPlugin)newPlugin );
               }
               else
               {
                  // When no child with that name is found, the selection falls back to the parent
                  // so it is not lost.
                  getTree().setSelectionPath( new TreePath( ((DefaultMutableTreeNode) parent).getPath() ) );
               }
            }
         }
      }
   }

   /**
    Refreshes the plug-in tree of the "Manage" workspace after an upgrade.

    @param sDottedPath - The dotted path describing the new plug-in.
    **/
   final void _upgradeRuntimePlugin( String sDottedPath )
   {
      final String sMANAGE_WORKSPACE = "Manage";
      JWorkspacePanel workspace = m_context.getWorkspace().getWorkspacePanel( sMANAGE_WORKSPACE );

      // An uninitialized "Manage" workspace has no built tree yet, so there is nothing to refresh.
      if ( workspace.isInitialized() == false )
         return;

      DefaultTreeModel model = (DefaultTreeModel) workspace.getTree().getModel();
      IPlugin     root  = (IPlugin) model.getRoot();

      if ( root != null )
      {
         root.refresh();
      }
   }

   /**
    Expands the node asynchronously.
    **/
   public void doExpansion( DefaultMutableTreeNode node, boolean bForceRefresh, boolean bContentPaneUpdate )
   {
      doExpansion( node, bForceRefresh, bContentPaneUpdate, true );
   }

   /**
    Expands the node, either on a new thread or on the calling thread.
    **/
   public void doExpansion( final DefaultMutableTreeNode node, final boolean bForceRefresh, final boolean bContentPaneUpdate, boolean async )
   {
      if ( async )
      {
         new Thread( new Runnable()
                     {
                        public void run()
                        {
                           doExpansionImpl( node, bForceRefresh, bContentPaneUpdate );
                        }
                     }
         ).start();
      }
      else
      {
         doExpansionImpl( node, bForceRefresh, bContentPaneUpdate );
      }
   }

   protected void doExpansionImpl( final DefaultMutableTreeNode node, final boolean bForceRefresh, final boolean bContentPaneUpdate )
   {
      JWaitCursor jwc = new JWaitCursor( MgmtConsole.getMgmtConsole() );
      try
      {
         // A null node is only reported here; the next line still dereferences it, and the
         // resulting exception is caught and printed below.
         if (node==null)
         {
             System.out.println("We have a null node");
         }
         // A first child whose user object is a Boolean is the placeholder left by an unbuilt
         // node; null means the node has no children to check.
         DefaultMutableTreeNode dummy = (node.getChildCount() > 0) ? (DefaultMutableTreeNode) node.getFirstChild() : null;

         // The child nodes are rebuilt when:
         //
         //   1. The caller asked for a refreshed view.
         //
         //   2. The node still holds a placeholder child (a Boolean user
         //      object), meaning its children were never built.
         //
         // A content pane update takes the node's lock as well, so it waits for a
         // rebuild begun on another thread and then reads all the children.

         if ( bForceRefresh ||                                      // 1
              bContentPaneUpdate ||
              ( dummy != null &&                                    // 2
                (dummy.getUserObject() instanceof Boolean) == true  //   .
              )                                                     //   .
            )
         {
            rebuild: synchronized( node )
            {
               // Another thread may have built the children while this one waited for the lock,
               // so the placeholder is checked again before they are rebuilt.
               dummy = (node.getChildCount() > 0) ? (DefaultMutableTreeNode) node.getFirstChild() : null;
               if ( !bForceRefresh && ( dummy == null || !(dummy.getUserObject() instanceof Boolean) ) )
                  break rebuild;

               // Remove the existing children on the event thread
               Helper.invoke( new Runnable()
                              {
                                 public void run()
                                 {
                                    node.removeAllChildren();
                                 }
                              }, true );

               // expand() builds the children off the event thread; when it reports failure the
               // row is collapsed so no empty expanded node stays on screen.
               if ( ((AbstractGUIPlugin)node).expand() == false )
               {
                  m_tree.collapsePath( new TreePath( node.getPath() ) );
               }

               // Notify the tree model of the new children on the event thread
               Helper.invoke( new Runnable()
                              {
                                 public void run()
                                 {
                                    ((DefaultTreeModel)m_tree.getModel()).nodeStructureChanged( node );
                                 }
                              }, true );
            }
         }

         // on a selection change the content pane must be updated

         if ( bContentPaneUpdate )
         {
            doContentPane( node );
         }
      }
      catch( Exception e )
      {
          e.printStackTrace();
      }
      finally
      {
         jwc.release();
      }
   }

   /**
    Selects a collapsing node whose children have already been built.
    **/
   public void doCollapse( DefaultMutableTreeNode node )
   {
      JWaitCursor jwc = new JWaitCursor( MgmtConsole.getMgmtConsole() );
      try
      {
         // Only a node whose children are real, not a placeholder, is selected as it collapses.
         DefaultMutableTreeNode dummy = node.isLeaf() ? null : (DefaultMutableTreeNode) node.getFirstChild();

         if ( dummy != null &&
               !(dummy.getUserObject() instanceof Boolean) )
         {
            m_tree.setSelectionPath( new TreePath( node.getPath() ) );
         }
      }
      finally
      {
         jwc.release();
      }
   }

   /**
    Refresh the content pane according to the tree node selected.
    **/
   private void doContentPane( DefaultMutableTreeNode node )
   {
      JWaitCursor jwc = new JWaitCursor( MgmtConsole.getMgmtConsole() );
      try
      {
         IContentPane pane;

         if ( node instanceof IPlugin )
         {
            pane = ((IPlugin) node).getPluginContentPane();
            if ( pane != null )
            {
               pane.refresh();
            }
         }
         else
         {
            pane = null;
         }

         setContentPane( pane );
      }
      finally
      {
         jwc.release();
      }
   }

   private void debugPluginAttributes( IPlugin plugin )
   {
      if ( plugin != null )
      {
         StringBuffer buffer = new StringBuffer();

         if ( plugin.getPluginName() != null )
            buffer.append( plugin.getPluginName() );
         else
            buffer.append( "<PLUGIN NAME NOT DEFINED>" );

         buffer.append( " > " );

         buffer.append( plugin.getAttributes().toString() );

         PluginAttributes parentAttributes = plugin.getAttributes().getParent();
         if ( parentAttributes != null )
         {
            buffer.append( " [ParentAttributes " );
            buffer.append( parentAttributes.toString() );
            buffer.append( "]" );
         }

         Helper.logDebugMessage( buffer.toString() );
      }
   }

   /**
    @see TreeSelectionListener
    **/
   public void valueChanged( TreeSelectionEvent event )
   {
      // Only the new lead path matters; deselection leaves it null and nothing is done.
      TreePath pathSelected = event.getNewLeadSelectionPath();
      DefaultMutableTreeNode node = pathSelected != null ? (DefaultMutableTreeNode)pathSelected.getLastPathComponent() :  null;

      if ( node != null )
      {

         if( node instanceof AbstractGUIPlugin )
         {
             IPlugin plugin  = (IPlugin)node;
             MgmtConsole.getMgmtConsole().getToolBar().setActions( node );

             plugin.getPluginContext().getWorkspace().updateDescription(plugin.getPluginPath());
             plugin.getPluginContext().getWorkspace().updateSelection();
         }
         // A selection builds the node's children if needed and updates the content pane, on a new
         // thread.
         doExpansion( node, false, true );
      }
   }

   /**
    Gets the default content pane, if no plug-in content pane is being displayed.
    @return The default content pane.
    **/
   private JComponent getDefaultContentPane()
   {
      if( m_defaultContentPane == null )
      {
         // Use the logo icon for the default content pane.
         JComponent content = new JLabel( ResourceManager.getIcon( getClass(), "logo" ) );
         content.setOpaque( true );
         content.setBackground( Color.white );
         m_defaultContentPane = content;
      }

      return m_defaultContentPane;
   }

   /**
    Set the content pane.
    The JRowTable of the previous content pane, if any, is cleaned up.
    @param contentPane The new content pane.  A null causes the default content pane be displayed instead.
    **/
   private void setContentPane( final IContentPane contentPane )
   {
      Helper.invoke( new Runnable()
                     {
                        public void run()
                        {
                           // The table of the outgoing pane is unhooked and cleaned up before it
                           // is replaced, so it no longer fires focus or selection events into
                           // this panel.
                           if ( m_split.getRightComponent() instanceof ITableContentPane )
                           {
                              ITableContentPane widget = (ITableContentPane) m_split.getRightComponent();

                              m_tableCurrent = widget.getTable();
                              if ( m_tableCurrent != null )
                              {
                                 m_tableCurrent.removeFocusListener( JWorkspacePanel.this );
                                 m_tableCurrent.getSelectionModel().removeListSelectionListener( JWorkspacePanel.this );
                                 m_tableCurrent.cleanup();
                              }
                           }

                           // Swapping the right component resets the divider, so its position is
                           // saved and restored.
                           int dividerPrev = m_split.getDividerLocation();
                           m_split.setRightComponent( contentPane != null ? contentPane.getComponent() : getDefaultContentPane() );
                           m_split.setDividerLocation( dividerPrev );

                           if ( contentPane instanceof ITableContentPane )
                           {
                              ITableContentPane tableComponent = (ITableContentPane) contentPane;

                              m_tableCurrent = tableComponent.getTable();
                              // A table content pane must return a non-null table here, unlike the
                              // outgoing pane above, which is checked.
                              m_tableCurrent.addFocusListener( JWorkspacePanel.this );
                              m_tableCurrent.getSelectionModel().addListSelectionListener( JWorkspacePanel.this );
                              m_tableCurrent.loadColumnPrefs();
                           }
                           // The previous divider position is restored only if it is beyond the
                           // minimum, so the left pane is not collapsed.
                           if (m_split.getLastDividerLocation() > m_split.getMinimumDividerLocation())
                           {
                               m_split.setDividerLocation(m_split.getLastDividerLocation());
                           }
                        }
                     }
      );
   }

   /**
    Gets the corrected config store path which may be the same as sDottedPath.
    @param a dotted-path based on JTree nodes.
    @return The corrected dotted-path describing the plug-in location within the config store.
    **/
   protected String getCorrectConfigPath( String sDottedPath )
   {
      return sDottedPath;
   }

   /**
    @param a dotted-path based on corrected config store references.
    **/
   protected IPlugin _getPathToPlugin( String sDottedPath )
   {
      TreeNode    root = (TreeNode) m_tree.getModel().getRoot();
      IPlugin     plugin;

      // Empty tokens are skipped, so "/a//b" and "a/b" resolve alike; an empty path returns the
      // root.
      StringTokenizer tokens = new StringTokenizer( sDottedPath, "/" );
      String          token;
      TreeNode        child;

      while( tokens.hasMoreTokens() )
      {
         token    = tokens.nextToken();
         child    = null;

         for ( int i = 0; i < root.getChildCount(); i++)
         {
            TreeNode tmp = root.getChildAt(i);
            if ( tmp instanceof AbstractGUIPlugin )
            {
               // A token matches either form of the plug-in name; the first matching child wins.
               if( (token.equals(((AbstractGUIPlugin)tmp).getPluginName()) == true) ||
                     (token.equals(((AbstractGUIPlugin)tmp)._getPluginName()) == true) )
               {
                  child = tmp;
                  break;
               }
            }
         }

         if ( child != null )
         {
            root = child;
         }
         else
         {
            // A missing segment makes the whole lookup return null.
            root = null;
            break;
         }
      }

      plugin = (IPlugin) root;
      return plugin;
   }

   /**
    Find the any existing plug-in given a dotted-path.
    Child nodes are not constructed but rather traversed over if not already constructed.

    @param a dotted-path based on terminal JTree node attached by component.
    @return The plug-in; null if plug-in does not exist.
    **/
   public IPlugin getPathToPlugin( String sDottedPath )
   {
      return _getPathToPlugin(getCorrectConfigPath(sDottedPath));
   }

   public IPlugin getPathToPluginParent( String sDottedPath )
   {
      return getPathToPlugin( stripTerminalNode( sDottedPath ) );
   }

   // implementation of FocusListener

   /**
    Updates the toolbar actions and the workspace window selection for the
    component that gained focus.
    **/
   public void focusGained( FocusEvent event )
   {
      // Ignore all temporary focus gained events unless previous focus component
      // does not match the current component.
      if ( event.isTemporary()  &&
            m_lastFocus == event.getSource() )
      {
         return;
      }

      m_lastFocus = (Component) event.getSource();

      MgmtConsole mgmtConsole = MgmtConsole.getMgmtConsole();
      Container   parent;

      mgmtConsole.getToolBar().clearActions();

      // Update the toolbar based on the component that gained focus.
      if ( event.getSource() != m_tree )
      {
         // The toolbar uses the nearest IContentPane that contains the focused component; with
         // none, the toolbar stays cleared.
         for( parent = (Container) event.getSource(); parent != null; parent = parent.getParent() )
         {
            if ( parent instanceof IContentPane )
            {
               mgmtConsole.getToolBar().setActions( (IContentPane) parent );
               break;
            }
         }
      }
      else
      {
         mgmtConsole.getToolBar().setActions( getSelectedNode() );
      }

      // let the enclosing workspace window update its selection
      for( parent = (Container) event.getSource(); parent != null; parent = parent.getParent() )
      {
         if ( parent instanceof WorkspaceWindow )
         {
            WorkspaceWindow workspace = (WorkspaceWindow) parent;
            workspace.updateSelection();
            break;
         }
      }
   }

   /**
    @see FocusListener
    **/
   public void focusLost( FocusEvent event )
   {
   }

   public void valueChanged( ListSelectionEvent event )
   {
      // Once the selection settles, a table content pane reasserts its
      // toolbar actions.

      if ( event.getValueIsAdjusting() )
         return;

      IContentPane pane = getContentPane();

      if ( pane != null &&
            pane instanceof AbstractTableContentPane )
      {
         MgmtConsole.getMgmtConsole().getToolBar().setActions( pane );
      }
   }

   /**
    Expands and collapses tree nodes, optionally on a separate thread.
    **/
   class PluginTreeExpansionListener implements TreeWillExpandListener
   {
      private boolean      m_bAsync = true;

      /**
       * Expansion only builds children; it never updates the content pane.
       */
      public void treeWillExpand( TreeExpansionEvent event )
      {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
         doExpansion( node, false, false, m_bAsync );
      }

      public void treeWillCollapse( TreeExpansionEvent event )
      {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
         doCollapse( node );
      }

      public void setAsyncMode( boolean bAsync )
      {
         m_bAsync = bAsync;
      }

      public boolean getAsyncMode()
      {
         return m_bAsync;
      }
   }


   public void updateToolbarIfRequired( IPlugin plugin )
   {
      // If the plugin in question is currently selected, then
      // we cause the toolbar actions for the workspace window be
      // refreshed.

      if ( m_tree == getFocusComponent() &&
            isShowing() &&
            m_tree.getSelectionCount() > 0 )
      {
         DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) m_tree.getSelectionPath().getLastPathComponent();

         if ( treeNode == plugin )
         {
            MgmtConsole.getMgmtConsole().getToolBar().setActions( treeNode );
         }
      }
   }

   /**
    Given a path of "/abc/def/ghi/jkl", "/abc/def/ghi" is returned.
    */
   private String stripTerminalNode( String sPath )
   {
      String newPath = new String( sPath );
      int pos = sPath.lastIndexOf( '/' );

      // A path with no '/' is returned whole, so its parent lookup resolves the path itself.
      if ( pos != -1 )
      {
         newPath = sPath.substring( 0, pos );
      }
      return newPath;
   }
}
