/*
 * Stand-in for the host's SAX parser: Android's own parser hands each element's local name to the
 * app's handlers, the JVM's default one only when namespace-aware. The JVM that runs the app
 * (tests and the start command) selects this factory with
 * -Djavax.xml.parsers.SAXParserFactory=host.NamespaceAwareSAXParserFactory.
 */
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
