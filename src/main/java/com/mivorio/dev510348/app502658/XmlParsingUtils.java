/*
 * Helpers for XmlPullParser: read an element's text and look up attributes. Each returns a string,
 * not null, where the parser does.
 */
package com.mivorio.dev510348.app502658;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParsingUtils {

    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = parser.nextText();
        // nextText normally leaves the parser on the element's END_TAG. Otherwise this advances to
        // the next tag.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    public static String getAttribute(XmlPullParser parser, String name) {
        // An empty string is returned when the name is null or empty, or when no attribute
        // matches.
        String result = "";

        if ((name == null) || "".equals(name)) {
            return result;
        }

        int len = parser.getAttributeCount();
        for (int i = 0; i < len; i++) {
            // Names match without regard to case, and the first match wins.
            if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
                result = parser.getAttributeValue(i);
                break;
            }
        }

        return result;
    }
}
