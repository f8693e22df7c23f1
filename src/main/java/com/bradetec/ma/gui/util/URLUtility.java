package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class URLUtility
{
    
    public static final String  TCP     = "tcp";
    public static final String  HTTP    = "http";
    private static final String HTTPS   = "https";
    public static final String  SSL     = "ssl";
    private static final String SSL_IAIK= "ssl.iaik";
    
    private String              m_brokerURL;
    private String              m_brokerHostName = "";
    /**
     * Kept as tcp when the URL has no recognised scheme prefix.
     */
    private String              m_brokerProtocol = TCP;
    /**
     * Stays -1 only when parseURL returns early on null or empty input; otherwise an absent port
     * becomes PORT.
     */
    private int                 m_brokerPort = -1;

    private static final int PORT = 2506;
    
    public URLUtility(String brokerURL) throws MalformedURLException
    {
        parseURL(brokerURL, true);
    }
    
    public URLUtility(String brokerURL, boolean needHost) throws MalformedURLException
    {
        parseURL(brokerURL, needHost);
    }
    
    public String getBrokerURL()
    {
        return m_brokerURL;
    }

    public String getBrokerHostName()
    {
        return m_brokerHostName;
    }
    
    public String getBrokerProtocol()
    {
        return m_brokerProtocol;
    }
    
    public int getBrokerPort()
    {
        return m_brokerPort;
    }
    
    private void parseURL(String brokerURL, boolean needHost) throws MalformedURLException
    {
        // Returning here leaves the URL null, the host "", the protocol tcp and the port -1.
        if (brokerURL == null || brokerURL.equals(""))
            return;
        
        brokerURL   = brokerURL.trim();
        m_brokerURL = brokerURL;
        String host;
        
        // Strip the protocol prefix from the broker URL
        if (brokerURL.length() >= 6 && brokerURL.substring(0,6).equalsIgnoreCase("tcp://"))
        {
            m_brokerProtocol = TCP;            
            host = brokerURL.substring(6);
        }
        else 
        if (brokerURL.length() >= 7 && brokerURL.substring(0,7).equalsIgnoreCase("http://"))
        {

            m_brokerProtocol = HTTP;
            host = brokerURL.substring(7);
        }
        else 
        if (brokerURL.length() >= 8 && brokerURL.substring(0,8).equalsIgnoreCase("https://"))
        {

            m_brokerProtocol = HTTPS;
            host = brokerURL.substring(8);
        }
        else
        if (brokerURL.length() >= 6 && brokerURL.substring(0,6).equalsIgnoreCase("ssl://"))
        {
            m_brokerProtocol = SSL;
            host = brokerURL.substring(6);
        }
        else
        if (brokerURL.length() >= 11 && brokerURL.substring(0,11).equalsIgnoreCase("ssl.iaik://"))
        {
            m_brokerProtocol = SSL;
            host = brokerURL.substring(11);
        }
        else
        {
            // With no known prefix, the whole string is taken as the host and the protocol stays
            // tcp.
            host = brokerURL;
        }
        
        // validate the host, allowing underscores
        try
        {
            if (needHost)
            {
                validateHostname(host);
            }
            
            URL  url = new URL("http://" +  host);

            m_brokerHostName = url.getHost();
            m_brokerPort = url.getPort();

            // With needHost false, validation is skipped and an empty host is accepted, yet the
            // port still gets its default.
            if (needHost && (m_brokerHostName == null || m_brokerHostName.length() == 0))
            {
                throw new MalformedURLException("Missing hostname");
            }
            // "broker1" ends up as tcp, host broker1, port 2506.
            if (m_brokerPort == -1)
            {
               m_brokerPort = PORT;
            }
        }
        catch (MalformedURLException mue)
        {
            // Both failure kinds are rethrown as MalformedURLException naming the host and the
            // full URL, with the original exception as the cause.
            MalformedURLException newMue = new MalformedURLException("Invalid host name syntax: " + host + " (broker url: " + brokerURL + ")");
            newMue.initCause(mue);
            throw newMue;
        }
        catch (URISyntaxException urise)
        {
            MalformedURLException newMue = new MalformedURLException("Invalid host name syntax: " + host + " (broker url: " + brokerURL + ")");
            newMue.initCause(urise);
            throw newMue;
        }
    }
    
    /**
     * This method will validate the host name with underscores. java.net.URI doesn't handle them well,
     * so replace the _ with Z before constructing the URI.
     * 
     * @param host
     * @throws MalformedURLException
     * @throws URISyntaxException 
     */
    private void validateHostname(String host)
            throws URISyntaxException, MalformedURLException
    {
        String brokerHostname = host;     
        
        // The URI only checks that a host can be found; the copy with Z in place of underscores is
        // not kept.
        URI uri = new URI("http://" + brokerHostname.replace('_', 'Z'));
        if (uri.getHost() == null || uri.getHost().length() == 0)
        {
            throw new MalformedURLException("Missing hostname");
        }

        brokerHostname = "";
        // The '#' check runs only when a colon follows the first character. For "host#x:2506", URI
        // reads "#x:2506" as a fragment and finds host "host", so the check above passes. The text
        // before the colon is "host#x", which is rejected here.
        if (host.indexOf(":") > 0) 
        {
            try
            {
                brokerHostname = host.substring(0, host.indexOf(":"));
            }
            catch(Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(64, e.getMessage(), e, false); 
            }
            if (brokerHostname != null && brokerHostname.indexOf("#") > 0)
    
                throw new MalformedURLException("Invalid hostname");
        }
    }
}
