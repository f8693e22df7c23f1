// Stand-in for a class of the outside messaging client the console was written against (not the
// vendor's code): a topic of that client, as the client's users see it.
package progress.message.jclient;

public abstract class Topic implements javax.jms.Topic {
	/** The topic's name without its qualifier. */
	public abstract String getName();
}
