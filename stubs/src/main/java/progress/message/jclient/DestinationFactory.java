// Stand-in for a class of the outside messaging client the console was written against (not the
// vendor's code): makes topics from their text form without a connection. The text form of this
// stand-in: a topic is "name", "{group:G}name" or "{routing:N}name"; a multi-topic is its members'
// forms joined by commas. Names are checked when the topic name is asked for.
package progress.message.jclient;

import javax.jms.JMSException;

public class DestinationFactory {
	public static javax.jms.Topic createTopic(String text) throws JMSException {
		if (text.indexOf(',') >= 0) {
			MultiTopic multi = createMultiTopic();
			for (String member : text.split(",", -1))
				multi.add(createTopic(member));
			return multi;
		}
		String name = text, qualifier = null;
		if (text.startsWith("{") && text.indexOf('}') > 0) {
			qualifier = text.substring(1, text.indexOf('}'));
			name = text.substring(text.indexOf('}') + 1);
		}
		progress.message.jimpl.Topic topic = new progress.message.jimpl.Topic(name);
		if (qualifier == null)
			return topic;
		if (qualifier.startsWith("group:"))
			topic.initGroupName(qualifier.substring(6));
		else if (qualifier.startsWith("routing:"))
			topic.initRouting(qualifier.substring(8));
		else
			throw new JMSException("Unknown topic qualifier: " + qualifier);
		return topic;
	}

	public static MultiTopic createMultiTopic() throws JMSException {
		return new progress.message.jimpl.MultiTopic();
	}
}
