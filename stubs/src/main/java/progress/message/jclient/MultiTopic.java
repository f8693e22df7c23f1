// Stand-in for a class of the outside messaging client the console was written against (not the
// vendor's code): one destination that stands for several member topics.
package progress.message.jclient;

import java.util.Iterator;

import javax.jms.JMSException;

public abstract class MultiTopic extends Topic {
	/** Adds a member; a multi-topic cannot be a member. */
	public abstract void add(javax.jms.Topic topic) throws JMSException;

	public abstract void remove(javax.jms.Topic topic) throws JMSException;

	/** The members, in the order they were added. */
	public abstract Iterator<Topic> iterator() throws JMSException;
}
