/*
 * Wraps the JDK's built-in SAX factory so that its parsers come out namespace-aware unless a
 * caller switches that off. Every parser and every feature goes to the wrapped factory. The
 * namespace flag is set on both this object and the wrapped one, so isNamespaceAware reports what
 * the parsers will do. The constructor's call runs through the override below, which keeps the two
 * in step from the start.
 */
package ru.prinoto.stickman;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parsers as Android makes them: namespace processing is on unless switched off (the
 * JDK's are off by default, and the SVG reader the app uses finds no elements without it). The
 * harness names this class in the system property javax.xml.parsers.SAXParserFactory.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance gives the JDK's own factory without reading the
     * javax.xml.parsers.SAXParserFactory property, so building it here cannot find this class
     * again and recurse.
     */
    private final SAXParserFactory mJdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public void setNamespaceAware(boolean aware) {
        // The superclass keeps the flag that isNamespaceAware reads; the wrapped factory needs it
        // too, because it is the one that builds the parsers.
        super.setNamespaceAware(aware);
        mJdk.setNamespaceAware(aware);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mJdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features live only in the wrapped factory, so getFeature reads back exactly what its
        // parsers will use.
        mJdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mJdk.getFeature(name);
    }
}
