package modelobjects.util.protocol.classpath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

//--............................................................................

/**
 * An URLConnection to a classpath resource.
 *
 */

public class ClasspathURLConnection extends URLConnection {

//--------------------------------------------------------------------------
// ClasspathURLConnection implementation
//--------------------------------------------------------------------------

    /**
     * Construct a connection.
     */
    public ClasspathURLConnection(URL u) {
        // Input only; output is refused in getOutputStream.
        super(u);
        doInput = true;
        doOutput = false;
    }

    /**
     * Open the connection to the resource.
     */
    public void connect() {
        // Nothing is opened here; the resource is looked up on each getInputStream call.
        connected = true;
    }

    /**
     * Get an InputStream for the connection.
     */
    public InputStream getInputStream () throws IOException {
        // Remove leading / (assumed to be in URL) from path.
        String path = url.getFile().substring (1);
        // Resolves against the loader of this class, so only resources visible to that loader are
        // reachable.
        ClassLoader loader = this.getClass().getClassLoader();
        // Throws when the resource is not found rather than returning null.
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        return in;
    }

    /**
     * Open an OutputStream for writing to the connection.
     */
    public OutputStream getOutputStream () throws IOException {
        // UnknownServiceException is the URLConnection convention for an unsupported direction.
        throw new UnknownServiceException
            ("classpath protocol does not support output");
    }

}
