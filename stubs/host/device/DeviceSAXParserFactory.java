/*
 * Stand-in for the device's SAX parser (the host's part, not the app's): the Android device's default SAX reader
 * reports element local names, which the app's grid parsers match on. The desktop JVM's default factory has
 * namespace processing off and reports none, so the tests' JVM takes this one, registered in
 * META-INF/services/javax.xml.parsers.SAXParserFactory. It is the JDK's own parser with namespaces on.
 */
package device;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class DeviceSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory parsers = SAXParserFactory.newDefaultInstance();

    public DeviceSAXParserFactory() {
        parsers.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return parsers.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        parsers.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return parsers.getFeature(name);
    }
}
