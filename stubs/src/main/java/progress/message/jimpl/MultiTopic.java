// Stand-in for a class of the outside messaging client the console was written against (not the
// vendor's code): a multi-topic holding its members; its qualifier is that of its first member
// that has one (a group before a routing node).
package progress.message.jimpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;

import progress.message.jclient.DestinationFactory;

public class MultiTopic extends progress.message.jclient.MultiTopic {
	private final List<Topic> members = new ArrayList<>();

	/** A topic of another client is taken in through its text form. */
	public void add(javax.jms.Topic topic) throws JMSException {
		javax.jms.Topic member = topic instanceof Topic ? topic : DestinationFactory.createTopic(topic.getTopicName());
		if (member instanceof progress.message.jclient.MultiTopic)
			throw new JMSException("A multi-topic cannot be a member of a multi-topic");
		members.add((Topic) member);
	}

	public void remove(javax.jms.Topic topic) throws JMSException {
		if (!members.remove(topic))
			throw new JMSException("Not a member of the multi-topic: " + topic);
	}

	public Iterator<progress.message.jclient.Topic> iterator() {
		return new ArrayList<progress.message.jclient.Topic>(members).iterator();
	}

	public String getName() {
		StringBuilder s = new StringBuilder();
		for (Topic t : members)
			s.append(s.length() > 0 ? "," : "").append(t.getName());
		return s.toString();
	}

	public String getTopicName() throws JMSException {
		StringBuilder s = new StringBuilder();
		for (Topic t : members)
			s.append(s.length() > 0 ? "," : "").append(t.getTopicName());
		return s.toString();
	}

	private Topic qualified(boolean group) {
		for (Topic t : members)
			if (group ? t.hasGroup() : t.hasRouting())
				return t;
		return null;
	}

	public boolean hasGroup() {
		return qualified(true) != null;
	}

	public String getGroupName() {
		return hasGroup() ? qualified(true).getGroupName() : null;
	}

	public boolean hasRouting() {
		return qualified(false) != null;
	}

	public String getRouting() {
		return hasRouting() ? qualified(false).getRouting() : null;
	}
}
