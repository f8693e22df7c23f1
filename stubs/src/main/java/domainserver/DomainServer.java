/*
 * Stand-in for the domain's management server (not the real product). It commands no other
 * machines: it holds one domain in memory, seeded from a plain data file, and serves it over the
 * JDK's RMI on loopback only. Start: java -cp <classes> domainserver.DomainServer [port] [seed file]
 * (port 2506 and stubs/domain.txt by default; -Ddomain.port and -Ddomain.seed do the same).
 */
package domainserver;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class DomainServer implements IDomainServer
{
    public static final int DEFAULT_PORT = 2506;

    private final DirectoryStore m_directory;
    private final RuntimeStore m_runtime;
    private final Map<String, List<Object>> m_sessions = new HashMap<>();
    private final Map<String, String> m_users = new HashMap<>();
    private final AtomicLong m_requests = new AtomicLong();
    private Registry m_registry;

    public DomainServer(File seed) throws Exception
    {
        m_directory = new DirectoryStore(seed);
        m_directory.setServer(this);
        m_runtime = new RuntimeStore(this);
    }

    public static void main(String[] args) throws Exception
    {
        int port = Integer.getInteger("domain.port", DEFAULT_PORT);
        String seed = System.getProperty("domain.seed", "stubs/domain.txt");
        if (args.length > 0) port = Integer.parseInt(args[0]);
        if (args.length > 1) seed = args[1];
        DomainServer server = start(port, new File(seed));
        System.out.println("Domain " + server.m_directory.getDomainName() + " listening on localhost:" + port);
    }

    /** Starts a server on the loopback port; tests use this in-process. */
    public static DomainServer start(int port, File seed) throws Exception
    {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        DomainServer server = new DomainServer(seed);
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        server.m_registry = LocateRegistry.createRegistry(port, null, loopback);
        IDomainServer stub = (IDomainServer)UnicastRemoteObject.exportObject(server, port, null, loopback);
        server.m_registry.rebind(BIND_NAME, stub);
        return server;
    }

    public void stop() throws Exception
    {
        m_registry.unbind(BIND_NAME);
        UnicastRemoteObject.unexportObject(this, true);
        UnicastRemoteObject.unexportObject(m_registry, true);
        synchronized (m_sessions)
        {
            m_sessions.clear();
            m_sessions.notifyAll();
        }
    }

    public DirectoryStore getDirectory() { return m_directory; }

    /** Number of operations served since the start (a metric of the runtime). */
    public long getRequestsServed() { return m_requests.get(); }

    @Override
    public String login(String domain, String user, String password)
    {
        if (!m_directory.getDomainName().equals(domain))
            throw new SecurityException("Unknown domain: " + domain);
        if (!m_directory.checkUser(user, password))
            throw new SecurityException("Invalid user name or password");
        String session = UUID.randomUUID().toString();
        synchronized (m_sessions) { m_sessions.put(session, new ArrayList<>()); m_users.put(session, user); }
        return session;
    }

    /** The user the session logged in as (its permissions govern the session's operations). */
    public String getUser(String session)
    {
        synchronized (m_sessions) { return m_users.get(session); }
    }

    @Override
    public void logout(String session)
    {
        synchronized (m_sessions) { m_sessions.remove(session); m_users.remove(session); m_sessions.notifyAll(); }
        m_runtime.sessionClosed(session);
    }

    @Override
    public Object invoke(String session, String target, String operation, Object[] args) throws Exception
    {
        synchronized (m_sessions)
        {
            if (!m_sessions.containsKey(session)) throw new SecurityException("Not logged in");
        }
        m_requests.incrementAndGet();
        Store store = target.startsWith("DS") ? m_directory : m_runtime;
        return store.invoke(session, target, operation, args == null ? new Object[0] : args);
    }

    /** Queues a notification for one session. */
    public void notify(String session, Object notification)
    {
        synchronized (m_sessions)
        {
            List<Object> queue = m_sessions.get(session);
            if (queue != null) { queue.add(notification); m_sessions.notifyAll(); }
        }
    }

    /** Queues a notification for every open session. */
    public void notifyAll(Object notification)
    {
        synchronized (m_sessions)
        {
            for (List<Object> queue : m_sessions.values()) queue.add(notification);
            m_sessions.notifyAll();
        }
    }

    @Override
    public List<Object> poll(String session, long timeoutMillis) throws RemoteException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (m_sessions)
        {
            while (true)
            {
                List<Object> queue = m_sessions.get(session);
                if (queue == null) throw new SecurityException("Not logged in");
                long left = end - System.currentTimeMillis();
                if (!queue.isEmpty() || left <= 0)
                {
                    List<Object> out = new ArrayList<>(queue);
                    queue.clear();
                    return out;
                }
                try { m_sessions.wait(left); } catch (InterruptedException e) { return new ArrayList<>(); }
            }
        }
    }
}
