package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for the browser's Java plug-in, which can't run here: it does the plug-in's part for
 * one applet and no more. The page's parameters come in as name=value arguments; showDocument
 * calls are printed instead of loading a page; init() and start() run at once, stop() and
 * destroy() at the end of standard input, and then the applet's getException(), if any, is
 * printed. Nothing is drawn.
 *
 * java -Djava.awt.headless=false -Djna.library.path=target -cp 'target/classes:target/lib/*'
 *      standin.AppletHost com.brilavio.sdkweb.applets.Locator name=value ...
 */
public class AppletHost
    implements AppletStub, AppletContext
{
    private Applet mApplet;
    private Hashtable mParams = new Hashtable();
    private PrintStream mOut;

    public AppletHost(String[] args, PrintStream out) throws Exception
    {
        mOut = out;
        for (int n = 1; n < args.length; n++) {
            int equalIndex = args[n].indexOf('=');
            mParams.put(args[n].substring(0, equalIndex), args[n].substring(equalIndex + 1));
        }
        mApplet = (Applet)Class.forName(args[0]).newInstance();
        mApplet.setStub(this);
        mApplet.init();
        mApplet.start();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("usage: standin.AppletHost appletClass [name=value ...]");
            System.exit(2);
        }
        AppletHost host = new AppletHost(args, System.out);
        while (System.in.read() >= 0) {
        }
        host.close();
    }

    /**
     * Leaves the page: stop() and destroy(), then the applet's last exception as a page would
     * read it.
     */
    public void close() throws Exception
    {
        mApplet.stop();
        mApplet.destroy();
        String exception = (String)mApplet.getClass().getMethod("getException").invoke(mApplet);
        if (exception.length() > 0) {
            mOut.println("getException(): " + exception);
        }
    }

    public String getParameter(String name)
    {
        return (String)mParams.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void showDocument(URL url)
    {
        mOut.println("showDocument(" + url + ")");
    }

    public void showDocument(URL url, String target)
    {
        mOut.println("showDocument(" + url + ", " + target + ")");
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return null;
    }

    public URL getCodeBase()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        return null;
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration getApplets()
    {
        return new Vector().elements();
    }

    public void showStatus(String status)
    {
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator getStreamKeys()
    {
        return new Vector().iterator();
    }
}
