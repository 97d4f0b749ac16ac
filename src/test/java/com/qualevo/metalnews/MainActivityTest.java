/*
 * Runs the app under Robolectric from MainActivity and checks the list and article screens through
 * the views the user sees. setUp maps host plus path to a feed body in feeds and routes every
 * AsyncTask's background work to a paused executor, so nothing loads until a test calls fetch(),
 * which runs that work and then delivers its results on the main looper. Tests then read the list
 * back through rows() and drive it with tapTitle, scrollTo, pressBack and the Reload item. The
 * requests counter shows whether an action went to the network at all.
 */
package com.qualevo.metalnews;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Drives the app from MainActivity, with every feed served by a local server through the JVM's
 * HTTP proxy settings: sources with no feed here answer 404, Metal Hammer answers with no XML.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The three items the Blabbermouth and Metal Sucks feeds give, newest first, as the list is
     * expected to show them. For example, "tour DATES announced" dated Thu, 17 Dec 2026 10:00:00
     * +0000 is expected as "2026-12-17 10:00|Blabbermouth|Tour Dates Announced".
     */
    private static final List<String> FIRST_ROWS = Arrays.asList(
            "2026-12-17 10:00|Blabbermouth|Tour Dates Announced",
            "2026-12-16 12:15|Metal Sucks|Band Splits Up",
            "2026-12-15 08:30|Blabbermouth|New Album Out");

    /**
     * Keyed by Host header plus path, as in "noisecreep.com/feed/". The server thread reads it
     * while tests change it between loads, hence the concurrent map.
     */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    /**
     * Counts every request, 404s included; one full load is expected to make 10.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private PausedExecutorService executor;

    @Before
    public void setUp() throws Exception {
        // The expected dates come from +0000 pubDates, so the default zone must be UTC for them to
        // match on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        feeds.put("www.blabbermouth.net/feed.rss", rss(
                item("NEW album OUT", "http://b.example/album", "Tue, 15 Dec 2026 08:30:00 +0000", "<p>Album <b>out</b> now</p>"),
                item("tour DATES announced", "http://b.example/tour", "Thu, 17 Dec 2026 10:00:00 +0000", "<p>Tour <i>dates</i></p>")));
        feeds.put("feeds.feedburner.com/Metalsucks", rss(
                item("band SPLITS up", "http://s.example/split", "Wed, 16 Dec 2026 12:15:00 +0000", "Split")));
        feeds.put("metalhammer.teamrock.com/news/feed", "not xml");

        // Port 0 takes any free port; the proxy port is then read back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Through a proxy the request URI is absolute, so only its path is taken and the host
            // comes from the Host header.
            String feed = feeds.get(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
            byte[] body = feed == null ? new byte[0] : feed.getBytes(UTF_8);
            // A length of -1 sends no body; 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(feed == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        // The paused executor holds background jobs until runAll, so a test can check the loading
        // state or recreate the activity before a load ends.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Test
    public void startShowsListUnderActionBarWithReload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shown(activity) instanceof ListNewsFragment);
        // The list screen shows no Up arrow.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals("Reload", reloadItem(activity).getTitle().toString());
    }

    @Test
    public void fetchListsAllItemsNewestFirstAndSkipsFailingSources() {
        // This item has no pubDate, so it is expected with an empty date, after every dated item.
        feeds.put("noisecreep.com/feed/", rss("<item><title>no DATE</title></item>"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While a load runs the Reload item carries an action view; it is expected to be gone once
        // the load ends.
        assertNotNull(reloadItem(activity).getActionView());

        fetch();

        List<String> rows = new ArrayList<>(FIRST_ROWS);
        rows.add("|Noisecreep|No Date");
        assertEquals(rows, rows(activity));
        // The sources that answer 404 or unreadable XML still count here.
        assertEquals(10, requests.get());
        assertNull(reloadItem(activity).getActionView());
    }

    @Test
    public void fetchEndingAfterRotationListsItemsOnNewScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The load starts on the first activity and ends only after the recreate, so its rows must
        // reach the new screen.
        controller.recreate();
        fetch();

        assertEquals(FIRST_ROWS, rows(controller.get()));
    }

    @Test
    public void noConnectionShowsToastWithoutFetch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup, so the connectivity check at start already sees no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        MainActivity activity = controller.setup().get();
        fetch();

        assertEquals("No internet connectivity. Please check you connection settings.", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so no load was started.
        assertEquals(0, requests.get());
        assertNull(reloadItem(activity).getActionView());
    }

    @Test
    public void reloadResetsScrollPositionAndReplacesItems() {
        serveManyItems();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        fetch();
        scrollTo(activity, 20);
        // Pausing and resuming after the scroll keeps position 20 in whatever state the list
        // carries across them; the reload below must still return to the top.
        controller.pause().resume();
        // Blabbermouth now answers 404 and Noisecreep gains one newer item, so the list becomes 40
        // Decibel items, 1 Metal Sucks and 1 Noisecreep: 42 rows, headed by Noisecreep (18 Dec)
        // and then Metal Sucks (16 Dec).
        feeds.remove("www.blabbermouth.net/feed.rss");
        feeds.put("noisecreep.com/feed/", rss(item("RELOADED", "http://n.example/r", "Fri, 18 Dec 2026 09:00:00 +0000", "R")));

        // Triggers the Reload item as a tap would.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.reload, 0);
        assertNotNull(reloadItem(activity).getActionView());
        fetch();

        List<String> rows = rows(activity);
        assertEquals(42, rows.size());
        assertEquals(Arrays.asList("2026-12-18 09:00|Noisecreep|Reloaded", FIRST_ROWS.get(1)), rows.subList(0, 2));
        assertEquals(0, list(activity).getFirstVisiblePosition());
    }

    @Test
    public void tappingTitleOpensThatArticleAndBackReturns() {
        MainActivity activity = start();

        tapTitle(activity, 1);
        Fragment article = shown(activity);
        assertTrue(article instanceof ArticleFragment);
        // Position 1 is the Metal Sucks item, whose description is "Split".
        assertEquals("Split", article.getArguments().getString("DESCRIPTION"));
        assertEquals("http://s.example/split", article.getArguments().getString("LINK"));

        pressBack(activity);
        assertTrue(shown(activity) instanceof ListNewsFragment);
    }

    @Test
    public void articleShowsTextAndLinkAndUpReturns() {
        MainActivity activity = start();

        tapTitle(activity, 0);
        // The paragraph tag leaves trailing line breaks in the converted HTML, hence the trim.
        assertEquals("Tour dates", ((TextView) activity.findViewById(R.id.article_description)).getText().toString().trim());
        assertEquals("http://b.example/tour", ((TextView) activity.findViewById(R.id.article_link)).getText().toString());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // popBackStack runs later on the main looper, so the looper is idled before checking.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ListNewsFragment);
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void backAtListRebuildsItWithoutFetchAtItsScrollPosition() {
        serveManyItems();
        MainActivity activity = start();
        scrollTo(activity, 20);

        tapTitle(activity, 2);
        pressBack(activity);
        // Running any pending background work after Back shows that returning to the list starts
        // no new load: requests stays at the 10 of the first one.
        fetch();

        assertEquals(FIRST_ROWS, rows(activity).subList(0, 3));
        assertEquals(20, list(activity).getFirstVisiblePosition());
        assertEquals(10, requests.get());
    }

    /** Decibel serves 40 items older than the others, so that the list scrolls. */
    private void serveManyItems() {
        String[] items = new String[40];
        for (int i = 0; i < items.length; i++) {
            // Minutes run from 10:10 for item 0 to 10:49 for item 39, all on 14 Dec, so the whole
            // block sorts after FIRST_ROWS with item 39 first; more than 50 items would give
            // minutes past 59.
            items[i] = item("item " + i, "http://d.example/" + i, "Mon, 14 Dec 2026 10:" + (10 + i) + ":00 +0000", "D");
        }
        feeds.put("feeds.feedburner.com/DecibelMagazine", rss(items));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fetch();
        return activity;
    }

    private void fetch() {
        // Background work must run first, since its results are only posted to the main looper,
        // which idle then processes.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /** Back as Android handles it; Robolectric's shadow of onBackPressed only finishes. */
    private static void pressBack(MainActivity activity) {
        // @Direct calls the platform's own onBackPressed, which pops the fragment back stack; the
        // pop completes on the looper.
        reflector(ActivityReflector.class, activity).onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static MenuItem reloadItem(MainActivity activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.reload);
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static void tapTitle(MainActivity activity, int position) {
        // A fresh row is built with no view to reuse, and the click goes to its title view, where
        // the list is expected to open the article.
        list(activity).getAdapter().getView(position, null, list(activity)).findViewById(R.id.news_title).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void scrollTo(MainActivity activity, int position) {
        list(activity).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    /** Each row as date|source|title. */
    private static List<String> rows(MainActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        // Goes by the adapter's count, not the visible children, so rows scrolled off screen are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.news_pubdate)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.news_source)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.news_title)).getText());
        }
        return rows;
    }

    private static String item(String title, String link, String pubDate, String description) {
        return "<item><title>" + title + "</title><link>" + link + "</link><pubDate>" + pubDate
                + "</pubDate><description><![CDATA[" + description + "]]></description></item>";
    }

    private static String rss(String... items) {
        // Minimal RSS 2.0; the channel's own title and link sit outside any item, so RssReader
        // keeps neither.
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title><link>http://feed.example/</link>"
                + String.join("", items) + "</channel></rss>";
    }
}
