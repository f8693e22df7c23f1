/*
 * Wraps a JMultiTopicHelperPanel in a dialog so a caller can build or edit a MultiTopic and read
 * it back. Each constructor chain ends in setTopic, which normalizes the given topic into m_mt: an
 * existing MultiTopic is reused, any other topic is wrapped in a new MultiTopic, and null yields
 * an empty one. maInitialize then hands m_mt, the read-only flag and the type to the panel.
 * getResult reads from that panel.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.BorderLayout;

import javax.jms.JMSException;
import javax.jms.Topic;

import progress.message.jclient.DestinationFactory;
import progress.message.jclient.MultiTopic;

public class JMultiTopicHelperDialog extends JMADialog
{
    /**
     * The type constants decide which qualifier choices the panel offers: ALL gives none, group
     * and routing node; RECEIVE gives none and group; any other value, such as SEND, gives none
     * and routing node.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_RECEIVE = 1;
    public static final int TYPE_SEND = 2;

    protected boolean m_bIsReadOnly = false;
    private MultiTopic m_mt = null;
    private JMultiTopicHelperPanel m_panelMTHelper = null;
    private int m_nType = TYPE_ALL;

    public JMultiTopicHelperDialog(JMAFrame windowParent, int nType)
    {
        this(windowParent, false, nType);
    }

    public JMultiTopicHelperDialog(JMADialog windowParent, int nType)
    {
        this(windowParent, false, nType);
    }

    public JMultiTopicHelperDialog(JMAFrame windowParent, boolean fIsReadOnly, int nType)
    {
        this(windowParent, fIsReadOnly, null, nType);
        m_bIsReadOnly = fIsReadOnly;
    }
    
    public JMultiTopicHelperDialog(JMADialog windowParent, boolean fIsReadOnly, int nType)
    {
        this(windowParent, fIsReadOnly, null, nType);
        m_bIsReadOnly = fIsReadOnly;
    }

    public JMultiTopicHelperDialog(JMAFrame windowParent, boolean fIsReadOnly, Topic topic, int nType)
    {
		super(windowParent,"JMultiTopicHelperDialog");
        m_bIsReadOnly = fIsReadOnly;
        m_nType = nType;
        setTopic(topic);
    }

    public JMultiTopicHelperDialog(JMADialog windowParent, boolean fIsReadOnly, Topic topic, int nType)
    {
        super(windowParent,"JMultiTopicHelperDialog");
        m_bIsReadOnly = fIsReadOnly;
        m_nType = nType;
        setTopic(topic);
    }
    
    /**
     * Only usable after maInitialize, because that is the only place m_panelMTHelper is assigned.
     */
    public MultiTopic getResult()
    {
        return m_panelMTHelper.getResult();
    }
    
    protected void maInitialize()
    {
        m_panelMTHelper = new JMultiTopicHelperPanel(this, m_bIsReadOnly, m_mt, m_nType);
        getContentPane().add(m_panelMTHelper, BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(getButtonActions()), BorderLayout.SOUTH);
    }
	
	protected void maCleanup()
	{
	}

    /**
     * If creating the MultiTopic fails, m_mt stays null and the panel later creates its own empty
     * MultiTopic instead.
     */
    private void setTopic(Topic t)
    {
        try 
        {
            if (t != null && t instanceof MultiTopic)
            {
                m_mt = (MultiTopic)t;
            } 
            else 
            {
                m_mt = DestinationFactory.createMultiTopic();
            }
            
            // A plain topic becomes the first and only member of the freshly created MultiTopic.
            if (t != null && !(t instanceof MultiTopic))
            {
                m_mt.add(t);
            } 
        } 
        catch (JMSException e) 
        {
            MgmtConsole.displayMessage(4, "Could not create MultiTopic.", e, true);
        }
    }
}
