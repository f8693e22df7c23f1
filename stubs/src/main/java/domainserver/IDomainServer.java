/*
 * Stand-in for the domain's management server (not the real product): the RMI interface
 * through which the client API replacement in stubs/ reaches the domain stand-in process.
 */
package domainserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface IDomainServer extends Remote
{
    /** Name under which the server is bound in its RMI registry. */
    String BIND_NAME = "DomainServer";

    /**
     * Opens a session after checking domain name, user and password.
     * @return the session id used in the other calls
     * @throws SecurityException when domain, user or password is wrong
     */
    String login(String domain, String user, String password) throws RemoteException;

    void logout(String session) throws RemoteException;

    /**
     * Runs one operation. Targets starting with "DS" go to the directory store, all others
     * (MBean object names) go to the runtime store.
     */
    Object invoke(String session, String target, String operation, Object[] args) throws Exception;

    /** Waits up to timeoutMillis for the session's queued notifications and returns them. */
    List<Object> poll(String session, long timeoutMillis) throws RemoteException;
}
