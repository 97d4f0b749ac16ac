// Stand-in for the nl.matshofman.saxrssreader library, which no registry serves: only what
// FetchFeed calls. The items of one RSS feed, in feed order.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

    final ArrayList<RssItem> items = new ArrayList<>();

    public ArrayList<RssItem> getRssItems() {
        return items;
    }
}
