package modelobjects.util.protocol.classpath;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

//--............................................................................

/**
 * A URLStreamHandler that handles classpath resources.
 *
 */

public class Handler extends URLStreamHandler {

//--------------------------------------------------------------------------
// Handler implementation
//--------------------------------------------------------------------------

    /**
     * Open a connection to a resource.  If the URL path does not
     * begin with a forward slash, throws an IOException.
     */
    public URLConnection openConnection(URL u) throws IOException {
        // ClasspathURLConnection strips the first character as the leading slash, so a path
        // without it would lose a real character.
        if (!u.getFile().startsWith("/")) {
            throw new IOException
                ("classpath protocol url path must be an absolute path"
                 +" beginning with a forward slash");
        }
        // The connection is not opened here; callers connect or read through it.
        return new ClasspathURLConnection (u);
    }

}
