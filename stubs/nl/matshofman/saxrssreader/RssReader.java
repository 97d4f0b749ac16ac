// Stand-in for the nl.matshofman.saxrssreader library, which no registry serves: only what
// FetchFeed calls. Reads an RSS 2.0 feed with the JDK's SAX parser.
package nl.matshofman.saxrssreader;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssReader extends DefaultHandler {

    // RFC 822, with English day and month names whatever the default locale.
    private final SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private final RssFeed feed = new RssFeed();
    private final StringBuilder text = new StringBuilder();
    private RssItem item;

    /** Throws when the feed cannot be fetched or parsed. */
    public static RssFeed read(URL url) throws Exception {
        RssReader reader = new RssReader();
        try (InputStream in = url.openStream()) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, reader);
        }
        return reader.feed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("item")) {
            item = new RssItem();
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Outside an item, the channel's own title and link are not kept.
        if (item == null) {
            return;
        }
        String value = text.toString().trim();
        switch (qName) {
            case "title": item.title = value; break;
            case "link": item.link = value; break;
            case "description": item.description = value; break;
            case "pubDate":
                try {
                    item.pubDate = rfc822.parse(value);
                } catch (ParseException e) {
                    // Left null, as when pubDate is missing: the item stays, with no date.
                }
                break;
            case "item": feed.items.add(item); item = null; break;
        }
    }
}
