/*
 * Fetches an XML document from a URL and streams it through a SAX parser into the caller's
 * handler, which is then returned so the caller can read what the handler collected. When the
 * application has a session, the request carries headers built from it, including a KEY derived
 * from the session value and the session manager's id. A parse error makes the result null, while
 * configuration and I/O errors are only printed and the handler is still returned, so a non-null
 * result does not prove the feed was read.
 */
package app.layout;

import com.quarolor.cedarc.RCApplication;

import util.HashUtil;
import net.jalvovia.RequestConfig;
import net.jalvovia.RequestHeadersSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFeedLoader {

    /**
     * The int argument is ignored and the loader keeps no fields, so one instance can serve any
     * number of calls.
     */
    public XmlFeedLoader(int unused) {}

    public DefaultHandler loadFeed(URL url, DefaultHandler xmlh, RCApplication application)  {
        try {
            XMLReader parser =
                    SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            parser.setContentHandler(xmlh);
            // External entities are never resolved
            parser.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            URLConnection urlcon = url.openConnection();

            // Without a session the request goes out with none of the headers below.
            RequestHeadersSource headers = application.session;
            if(headers != null) {
                String password;
                String nonce = application.sessionManager.getSessionId();

                // KEY is the hash of the session value followed by the hashed nonce
                password = HashUtil.hash(((RequestConfig) headers).session + HashUtil.hash(nonce));

                urlcon.setRequestProperty("KEY", password);

                urlcon.setRequestProperty("User-Agent", ((RequestConfig) headers).userAgent);
                urlcon.setRequestProperty("Salt", ((RequestConfig) headers).salt);

                urlcon.setRequestProperty("Auth", ((RequestConfig) headers).authToken);

                urlcon.setRequestProperty("Referer", ((RequestConfig) headers).referer);
                urlcon.setRequestProperty("Authorization", ((RequestConfig) headers).authorization);
            }

            // Headers must be set before getInputStream(), because that call opens the connection;
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream istr = urlcon.getInputStream()) {
                parser.parse(new InputSource(istr));
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
            // Only a parse failure nulls the result, so callers must check for null before using
            // the handler.
            xmlh = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xmlh;
    }
}
