// Stand-in for the nl.matshofman.saxrssreader library, which no registry serves: only what
// FetchFeed calls. One <item> of an RSS feed, filled by RssReader.
package nl.matshofman.saxrssreader;

import java.util.Date;

public class RssItem {

    String title;
    String link;
    Date pubDate;
    String description;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getDescription() {
        return description;
    }
}
