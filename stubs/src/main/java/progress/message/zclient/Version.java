// Stand-in for a class of the outside messaging client the console was written against (not the
// vendor's code): the client's release and build, here those of this stand-in.
package progress.message.zclient;

public class Version {
	public static String getReleaseName() {
		return "1.0 (stand-in)";
	}

	public static String getBuildNumber() {
		return "1";
	}
}
