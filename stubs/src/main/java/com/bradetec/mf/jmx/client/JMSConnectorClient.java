/*
 * Stand-in for the domain management client API (not the vendor's code): the connection to the
 * domain's management server. It reaches the domain stand-in (domainserver.DomainServer) over RMI,
 * runs each request with a timeout, hands late replies to the orphaned-reply listener, asks the
 * retry callback what to do when a request fails, and runs one thread that polls the session's
 * notifications, hands them to the listeners added for their source (or forwarder) and renews the
 * subscriptions before the server lets them expire.
 */
package com.bradetec.mf.jmx.client;

import com.bradetec.mf.comm.IRetryCallback;
import com.bradetec.mf.comm.InvokeTimeoutCommsException;
import com.bradetec.mf.comm.InvokeTimeoutException;

import domainserver.DomainServer;
import domainserver.IDomainServer;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIClientSocketFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class JMSConnectorClient implements IRemoteMBeanServer
{
    private static final long POLL_MILLIS = 2000;
    private static final long RECONNECT_MILLIS = 3000;
    private static final short[] RETRY_VALUES = { 0, 1, 2 };

    private final Object m_lock = new Object();
    private final List<Subscription> m_subscriptions = new ArrayList<>();
    private final ExecutorService m_calls = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Domain request");
        t.setDaemon(true);
        return t;
    });

    private IDomainServer m_server;
    private String m_session;
    private String m_url;
    private String m_domain;
    private String m_user;
    private String m_password;
    private long m_timeout;
    private volatile boolean m_connected;
    private volatile boolean m_closed;
    private int m_nextSubscription;
    private long m_subscriptionTimeout = 600000;
    private long m_renewalInterval = 30000;
    private long m_lastRenewal;

    private volatile IOrphanedReplyListener m_orphanedReplyListener;
    private volatile IConnectionListener m_connectionListener;
    private volatile IRetryCallback m_retryCallback;

    public JMSConnectorClient()
    {
    }

    /**
     * Logs in to the domain at url (tcp://host:port). The timeout bounds the connect and is the
     * default timeout of every request.
     */
    public void connect(String url, String domain, String user, String password, long timeoutMillis) throws Exception
    {
        m_url = url;
        m_domain = domain;
        m_user = user;
        m_password = password;
        m_timeout = timeoutMillis;
        try
        {
            login();
        }
        catch (RemoteException e)
        {
            throw new Exception("Cannot reach the domain at " + url, e);
        }
        m_connected = true;
        m_lastRenewal = System.currentTimeMillis();
        Thread poller = new Thread(this::pollNotifications, "Domain notifications " + url);
        poller.setDaemon(true);
        poller.start();
    }

    /** A raw call to the server for this session (targets starting with "DS" reach the directory). */
    public Object invokeServer(String target, String operation, Object[] args) throws Exception
    {
        return call(target, operation, args, m_timeout, true);
    }

    public void disconnect()
    {
        IDomainServer server;
        String session;
        synchronized (m_lock)
        {
            m_closed = true;
            m_connected = false;
            server = m_server;
            session = m_session;
            m_server = null;
            m_subscriptions.clear();
        }
        try
        {
            if (server != null) server.logout(session);
        }
        catch (Exception e)
        {
            // the server is gone already
        }
        m_calls.shutdown();
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception
    {
        return call(name.getCanonicalName(), operation, params, m_timeout, true);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature, ClassLoader loader) throws Exception
    {
        return withLoader(loader, () -> call(name.getCanonicalName(), operation, params, m_timeout, true));
    }

    /** A request with its own timeout: its timeout is thrown to the caller without asking the retry callback. */
    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature, long timeoutMillis) throws Exception
    {
        return call(name.getCanonicalName(), operation, params, timeoutMillis, false);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature, long timeoutMillis, ClassLoader loader) throws Exception
    {
        return withLoader(loader, () -> call(name.getCanonicalName(), operation, params, timeoutMillis, false));
    }

    public Object getAttribute(ObjectName name, String attribute) throws Exception
    {
        return call(name.getCanonicalName(), "getAttribute", new Object[] { attribute }, m_timeout, true);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) throws Exception
    {
        return (AttributeList)call(name.getCanonicalName(), "getAttributes", new Object[] { attributes }, m_timeout, true);
    }

    public void setAttribute(ObjectName name, Attribute attribute) throws Exception
    {
        call(name.getCanonicalName(), "setAttribute", new Object[] { attribute }, m_timeout, true);
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws Exception
    {
        return (MBeanInfo)call(name.getCanonicalName(), "getMBeanInfo", new Object[0], m_timeout, true);
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws Exception
    {
        String source = name.getCanonicalName();
        Subscription subscription = null;
        synchronized (m_lock)
        {
            for (Subscription s : m_subscriptions)
            {
                if (s.source.equals(source) && s.listener == listener && Objects.equals(s.handback, handback))
                {
                    subscription = s;
                }
            }
            if (subscription == null)
            {
                subscription = new Subscription("L" + (++m_nextSubscription), source, listener, handback);
                m_subscriptions.add(subscription);
            }
            subscription.filter = filter;
        }
        subscribe(subscription);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener) throws Exception
    {
        String source = name.getCanonicalName();
        List<Subscription> removed = new ArrayList<>();
        synchronized (m_lock)
        {
            for (Subscription s : m_subscriptions)
            {
                if (s.source.equals(source) && s.listener == listener) removed.add(s);
            }
            m_subscriptions.removeAll(removed);
        }
        if (removed.isEmpty()) throw new ListenerNotFoundException("Listener not registered with " + source);
        for (Subscription s : removed)
        {
            if (!s.source.startsWith("DS")) call(s.source, "removeNotificationListener", new Object[] { s.id }, m_timeout, true);
        }
    }

    public void setOrphanedReplyListener(IOrphanedReplyListener listener)
    {
        m_orphanedReplyListener = listener;
    }

    public void setConnectionListener(IConnectionListener listener)
    {
        m_connectionListener = listener;
    }

    public void registerRetryCallback(IRetryCallback callback)
    {
        m_retryCallback = callback;
    }

    public void deregisterRetryCallback()
    {
        m_retryCallback = null;
    }

    /** Seconds after which the server drops a subscription that was not renewed. */
    public void setNotificationSubscriptionTimeout(int seconds)
    {
        m_subscriptionTimeout = seconds * 1000L;
    }

    /** Seconds between renewals of the subscriptions. */
    public void setNotificationSubscriptionRenewalInterval(int seconds)
    {
        m_renewalInterval = seconds * 1000L;
    }

    public String toString()
    {
        return "JMSConnectorClient[" + m_url + ", " + m_domain + "]";
    }

    //---------------------------------------------------------------- connection

    /** Looks the server up and logs in; an unreachable server throws RemoteException, wrong credentials SecurityException. */
    private void login() throws Exception
    {
        String address = m_url.startsWith("tcp://") ? m_url.substring("tcp://".length()) : m_url;
        int colon = address.lastIndexOf(':');
        String host = colon == -1 ? address : address.substring(0, colon);
        int port = colon == -1 ? DomainServer.DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1).trim());
        IDomainServer server = (IDomainServer)LocateRegistry.getRegistry(host, port, new TimeoutSocketFactory((int)m_timeout))
            .lookup(IDomainServer.BIND_NAME);
        String session = server.login(m_domain, m_user, m_password);
        synchronized (m_lock)
        {
            m_server = server;
            m_session = session;
        }
    }

    /** Logs in again after the connection was lost and renews every subscription on the new session. */
    private synchronized void reconnect() throws Exception
    {
        if (m_connected) return;
        login();
        m_connected = true;
        for (Subscription s : subscriptions())
        {
            subscribe(s);
        }
        IConnectionListener listener = m_connectionListener;
        if (listener != null) listener.onReconnect(m_url);
    }

    private void pollNotifications()
    {
        while (!m_closed)
        {
            IDomainServer server;
            String session;
            synchronized (m_lock)
            {
                server = m_server;
                session = m_session;
            }
            try
            {
                if (server == null) return;
                for (Object notification : server.poll(session, POLL_MILLIS))
                {
                    dispatch((Notification)notification);
                }
                renewSubscriptions();
            }
            catch (Exception e)
            {
                if (m_closed) return;
                synchronized (m_lock)
                {
                    // a request may have connected again meanwhile
                    if (m_server != server) continue;
                }
                connectionLost();
            }
        }
    }

    private void connectionLost()
    {
        m_connected = false;
        IConnectionListener listener = m_connectionListener;
        if (listener != null) listener.onDisconnect();
        while (!m_closed && !m_connected)
        {
            try
            {
                Thread.sleep(RECONNECT_MILLIS);
                reconnect();
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (RemoteException e)
            {
                // still unreachable: try again
            }
            catch (Exception e)
            {
                listener = m_connectionListener;
                if (listener != null) listener.onFailure(e);
            }
        }
    }

    //---------------------------------------------------------------- requests

    private interface Call
    {
        Object run() throws Exception;
    }

    private static Object withLoader(ClassLoader loader, Call call) throws Exception
    {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        if (loader != null) thread.setContextClassLoader(loader);
        try
        {
            return call.run();
        }
        finally
        {
            thread.setContextClassLoader(old);
        }
    }

    /**
     * Runs a request; when the connection fails (or, if askOnTimeout, the request times out) the
     * retry callback chooses: 0 gives up, 1 retries, 2 connects again and retries.
     */
    private Object call(String target, String operation, Object[] args, long timeout, boolean askOnTimeout) throws Exception
    {
        while (true)
        {
            InvokeTimeoutException failure;
            try
            {
                return callOnce(target, operation, args, timeout);
            }
            catch (RemoteException e)
            {
                m_connected = false;
                failure = new InvokeTimeoutCommsException("Connection failure during " + operation + " on " + target, e);
            }
            catch (InvokeTimeoutException e)
            {
                if (!askOnTimeout) throw e;
                failure = e;
            }
            IRetryCallback callback = m_retryCallback;
            short answer = callback == null || m_closed ? 0 : callback.onRequestFailure(target, m_url, failure, RETRY_VALUES);
            if (answer == 2)
            {
                try
                {
                    reconnect();
                }
                catch (Exception e)
                {
                    throw failure;
                }
            }
            else if (answer != 1)
            {
                throw failure;
            }
        }
    }

    private Object callOnce(String target, String operation, Object[] args, long timeout) throws Exception
    {
        IDomainServer server;
        String session;
        synchronized (m_lock)
        {
            server = m_server;
            session = m_session;
        }
        if (server == null) throw new RemoteException("Not connected to " + m_url);
        long start = System.currentTimeMillis();
        AtomicBoolean settled = new AtomicBoolean();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Future<Object> reply = m_calls.submit(() -> {
            Thread.currentThread().setContextClassLoader(loader);
            try
            {
                Object result = server.invoke(session, target, operation, args);
                IOrphanedReplyListener listener = m_orphanedReplyListener;
                if (!settled.compareAndSet(false, true) && listener != null)
                {
                    listener.onSuccess(target, operation, result, start, System.currentTimeMillis());
                }
                return result;
            }
            catch (Exception e)
            {
                IOrphanedReplyListener listener = m_orphanedReplyListener;
                if (!settled.compareAndSet(false, true) && listener != null)
                {
                    listener.onFailure(target, operation, e, start, System.currentTimeMillis());
                }
                throw e;
            }
        });
        try
        {
            return timeout > 0 ? reply.get(timeout, TimeUnit.MILLISECONDS) : reply.get();
        }
        catch (TimeoutException e)
        {
            if (settled.compareAndSet(false, true))
            {
                throw new InvokeTimeoutException("No reply to " + operation + " on " + target + " within " + timeout + " ms");
            }
            return result(reply);
        }
        catch (ExecutionException e)
        {
            throw unwrap(e);
        }
    }

    private static Object result(Future<Object> reply) throws Exception
    {
        try
        {
            return reply.get();
        }
        catch (ExecutionException e)
        {
            throw unwrap(e);
        }
    }

    private static Exception unwrap(ExecutionException e)
    {
        Throwable cause = e.getCause();
        if (cause instanceof Exception) return (Exception)cause;
        if (cause instanceof Error) throw (Error)cause;
        return e;
    }

    //---------------------------------------------------------------- notifications

    private static final class Subscription
    {
        final String id;
        final String source;
        final NotificationListener listener;
        final Object handback;
        volatile NotificationFilter filter;

        Subscription(String id, String source, NotificationListener listener, Object handback)
        {
            this.id = id;
            this.source = source;
            this.listener = listener;
            this.handback = handback;
        }
    }

    private List<Subscription> subscriptions()
    {
        synchronized (m_lock)
        {
            return new ArrayList<>(m_subscriptions);
        }
    }

    /**
     * Sends the subscription to the server; the server applies a serializable filter, this side
     * applies any. The directory ("DS" sources) sends its notifications to every session unasked.
     */
    private void subscribe(Subscription s) throws Exception
    {
        if (s.source.startsWith("DS")) return;
        NotificationFilter filter = s.filter;
        Object serverFilter = filter instanceof Serializable ? filter : null;
        call(s.source, "addNotificationListener", new Object[] { s.id, serverFilter, Long.valueOf(m_subscriptionTimeout) }, m_timeout, true);
    }

    private void renewSubscriptions()
    {
        long now = System.currentTimeMillis();
        if (now - m_lastRenewal < m_renewalInterval) return;
        m_lastRenewal = now;
        for (Subscription s : subscriptions())
        {
            try
            {
                subscribe(s);
            }
            catch (Exception e)
            {
                IConnectionListener listener = m_connectionListener;
                if (listener != null) listener.onNotificationListenerRenewalFailure(e);
            }
        }
    }

    private void dispatch(Notification notification)
    {
        // a forwarded notification goes to the listeners added for its forwarder
        Object forwardedBy = notification instanceof MFNotification ? ((MFNotification)notification).getAttributes().get("ForwardedBy") : null;
        Object source = forwardedBy != null ? forwardedBy : notification.getSource();
        String key;
        try
        {
            key = source instanceof ObjectName ? ((ObjectName)source).getCanonicalName()
                                               : new ObjectName(String.valueOf(source)).getCanonicalName();
        }
        catch (Exception e)
        {
            key = String.valueOf(source);
        }
        for (Subscription s : subscriptions())
        {
            NotificationFilter filter = s.filter;
            if (s.source.equals(key) && (filter == null || filter.isNotificationEnabled(notification)))
            {
                try
                {
                    s.listener.handleNotification(notification, s.handback);
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Client sockets for the registry lookup that give up connecting after the timeout. */
    private static final class TimeoutSocketFactory implements RMIClientSocketFactory
    {
        private final int m_connectTimeout;

        TimeoutSocketFactory(int connectTimeout)
        {
            m_connectTimeout = connectTimeout;
        }

        public Socket createSocket(String host, int port) throws IOException
        {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), Math.max(m_connectTimeout, 0));
            return socket;
        }
    }
}
