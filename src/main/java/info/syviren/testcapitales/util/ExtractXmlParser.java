/*
 * Returns the text of the first extract element in an XML stream and stops reading there. It
 * returns null when no such element appears or the XML cannot be parsed, and it leaves closing the
 * stream to the caller.
 */
package info.syviren.testcapitales.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtractXmlParser {

	public static String parseExtract(InputStream in) {

		XmlPullParser parser = Xml.newPullParser();
		String extract = null;
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					switch (name) {
					case "extract":
						// nextText returns the element's text and leaves the parser on the
						// matching end tag.
						extract = parser.nextText();
						done = true;
						break;
					default:
						break;
					}
				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		return extract;
	}
}
