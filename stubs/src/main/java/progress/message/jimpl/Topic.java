// Stand-in for a class of the outside messaging client the console was written against (not the
// vendor's code): a topic with an optional qualifier, a group name or a routing node.
package progress.message.jimpl;

import javax.jms.JMSException;

public class Topic extends progress.message.jclient.Topic {
	private String name;
	private String group;
	private String routing;

	public Topic(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTopicNameOnly() {
		return name;
	}

	public void setTopicName(String name) throws JMSException {
		check(name);
		this.name = name;
	}

	/** The text form with the qualifier; fails if the name is not valid. */
	public String getTopicName() throws JMSException {
		check(name);
		return group != null ? "{group:" + group + "}" + name : routing != null ? "{routing:" + routing + "}" + name : name;
	}

	private static void check(String name) throws JMSException {
		if (name == null || name.isEmpty() || !name.matches("[^\\s,{}]+"))
			throw new JMSException("Invalid topic name: '" + name + "'");
	}

	public boolean hasGroup() {
		return group != null;
	}

	public String getGroupName() {
		return group;
	}

	public void initGroupName(String group) {
		this.group = group;
	}

	public boolean hasRouting() {
		return routing != null;
	}

	public String getRouting() {
		return routing;
	}

	public void initRouting(String routing) {
		this.routing = routing;
	}
}
