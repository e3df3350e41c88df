/*
 * parse() opens the feed URL, runs a pull-parser event loop and turns each event into a call on
 * the subclass hooks. The hooks collect items and hand them to the manager at endDocument. URL,
 * network and XML errors are caught and printed. Runtime exceptions thrown by the hooks, such as
 * number parsing failures, propagate out of parse().
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.IManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base class for parsers that read XML from a URL and pass the data to a manager
 */
public abstract class Parser {

    public static final String TAG_NAME = "name";
    public static final String TAG_ID = "id";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_IMAGE = "image";

    /**
     * Feed address, set by subclass constructors and read by parse().
     */
    protected String URL;
    protected IManager manager;
    protected XmlPullParser xpp;

    /**
     * Set to false at END_DOCUMENT and never reset, so each instance parses only one document.
     */
    private boolean run = true;
    public String errorLOG = "ErrorLog";

    public Parser(){

    }

    public void parse(){
        InputStream instream = null;
        try {
            instream = getUrlData(URL);

            if ( instream != null ) {
                // Holds the last opened tag for TEXT events. It is cleared at each end tag, so
                // text after a closing tag, such as whitespace, reaches setTextData with an empty
                // name.
                String tag = "";
                while (run) {
                    switch (xpp.getEventType()) {
                        // начало документа
                        case XmlPullParser.START_DOCUMENT:
                            startDocument(xpp.getName());
                            break;
                        // начало тэга
                        case XmlPullParser.START_TAG:
                            tag = xpp.getName();
                            startElement(xpp.getName());
                            break;
                        // конец тэга
                        case XmlPullParser.END_TAG:
                            tag = "";
                            endElement(xpp.getName());
                            break;
                        // содержимое тэга
                        case XmlPullParser.TEXT:
                            setTextData(tag, xpp.getText());
                            break;
                        // конец документа
                        case XmlPullParser.END_DOCUMENT:
                            endDocument(xpp.getName());
                            // The loop still calls xpp.next() once more; at END_DOCUMENT the pull
                            // parser stays there.
                            run = false;
                        default:
                            break;
                    }
                    // следующий элемент
                    xpp.next();
                }
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Closes the URL stream whether parsing finished or failed; xpp reads from this same
            // stream.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void AbortParse(){
    }

    public String GetError(){
        return null;
    }

    /**
     * As a side effect, sets xpp to a namespace-aware pull parser on the URL. parse() reads events
     * from xpp; the returned stream is the one xpp reads, which parse() closes.
     */
    public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException, XmlPullParserException {
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();

            URL input = new URL(url);
            InputStream stream = input.openStream();
            // A null encoding lets the pull parser detect the encoding from the document itself.
            xpp.setInput(stream,null);

            return stream;
        }
    }

    public abstract void startDocument(String name);
    public abstract void startElement(String name);
    public abstract void endElement(String name);
    public abstract void endDocument(String name);
    public abstract void setTextData(String tag, String data);
}
