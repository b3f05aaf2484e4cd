/*
 * Drives the app's content screens under Robolectric against the backend services the helpers post
 * to. A login before each test stores the current user, and each test then opens a screen through
 * a main-screen tile, a drawer item or a notification-style intent, waits for its list to fill,
 * taps rows and checks the intent that follows. Started activities are read from the application's
 * shadow queue. There, next() discards every intent ahead of the one it seeks, so lookups must
 * follow the order in which screens start them. Waiting goes through waitFor, which alternately
 * advances the main looper and sleeps, because list contents arrive asynchronously.
 */
package com.app.faithappsrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/* Content screens: news, books, papers, movies, library search, PDF viewer, radio, live video, favourites, messages. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Shared by every helper; its shadow holds the queue of started-activity intents that next()
     * and mainActivity() drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so every screen sees a logged-in user; a failed login throws here and
     * fails the test before it starts.
     */
    @Before
    public void logInAnne() throws Exception {
        // The form body is already URL-encoded, and post() sends it unchanged as a POST.
        JSONObject answer = new JSONObject(post("https://www.appservice.example/app/service/login_user.php",
                "email=anne%40users.example&password=anne123"));
        // Only the "data" object of the reply becomes the stored user, serialised back to a JSON
        // string for UserProf.
        PrefUtils.setCurrentUser(new UserProf(answer.getJSONObject("data").toString()), app);
    }

    /**
     * The three arrays are parallel: drawer item i must show exactly one row titled news[i] under
     * toolbar title titles[i].
     */
    @Test
    public void eachNewsKindListsItsOwnItemsFromDrawerAndNotification() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        int[] items = {R.id.nav_news, R.id.nav_pop_news, R.id.nav_news_cardianl_news, R.id.nav_news_prayer_request,
                R.id.nav_news_animation_news};
        String[] titles = {"Church Around", "Habemus Papam", "Shepherd's Voice", "Power House", "Faith Animation"};
        String[] news = {"Church bazaar in Colombo", "Message for the Year of Prayer", "Pastoral letter",
                "Pray for the sick", "The Good Samaritan (cartoon)"};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            RecyclerView list = rows(main, R.id.newsItemRecycler, 1);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(news[i], text(list, 0, R.id.txtNewsTitle));
            assertEquals(titles[i], ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        }
        // After the loop the list on screen belongs to the last drawer item, so this taps the
        // animation news row, which opens a media link rather than an activity.
        list(main, R.id.newsItemRecycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://www.api-host.example/files/movie-samaritan.wav", next(Intent.ACTION_VIEW).getDataString());

        // A fresh activity whose intent carries noti, type and news_type "cardinal" opens straight
        // on that kind's list, the same one drawer item 2 showed.
        FaithAppMainActivity pushed = mainActivity(new Intent().putExtra("noti", true).putExtra("type", true)
                .putExtra("news_type", "cardinal"));
        assertEquals("Pastoral letter", text(rows(pushed, R.id.newsItemRecycler, 1), 0, R.id.txtNewsTitle));
    }

    @Test
    public void bookCategoryListsItsBooksAndOneOpensInTheViewer() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        tile(main, R.id.rippleBookRead);
        // At least two categories must be laid out before row 0 is read.
        RecyclerView categories = rows(main, R.id.bookreadCategoryItemRecycler, 2);
        assertEquals("Prayer Books", text(categories, 0, R.id.txtPdfCategoryName));
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();

        PdfMovieListActivity books = start(PdfMovieListActivity.class);
        RecyclerView list = rows(books, R.id.pdfOrMovieListRecyclerView, 2);
        assertEquals("Daily Prayers", text(list, 0, R.id.txtPdfCategoryName));
        assertEquals("Rosary Guide", text(list, 1, R.id.txtPdfCategoryName));
        // The search button passes the current category as the search folder, and next() pops that
        // intent so the row tap below is looked up after it.
        books.findViewById(R.id.fab_search_pdf_or_movie).performClick();
        Intent search = next(SearchPdfActivity.class);
        assertEquals("library", search.getStringExtra("table"));
        assertEquals("Prayer Books", search.getStringExtra("folder"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening a book finishes the list screen while starting the viewer.
        assertTrue(books.isFinishing());
        PdfViewActiviy viewer = start(PdfViewActiviy.class);
        assertEquals("http://www.api-host.example/files/book-daily-prayers.pdf", viewer.getIntent().getStringExtra("pdf"));
        RecyclerView pages = rows(viewer, R.id.pdfPagesRecyclerView, 1);
        // The sample book has exactly two pages; scrolling to the second and waiting for two rows
        // forces page 1 to be rendered into its ImageView.
        assertEquals(2, pages.getAdapter().getItemCount());
        pages.scrollToPosition(1);
        rows(viewer, R.id.pdfPagesRecyclerView, 2);
        ImageView page = (ImageView) pages.findViewHolderForAdapterPosition(1).itemView;
        Bitmap drawn = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The page bitmap keeps a 612:792 width-to-height ratio with integer division, e.g. width
        // 1080 gives 1080*792/612 = 1397.
        assertEquals(drawn.getWidth() * 792 / 612, drawn.getHeight());
        // A pixel near the corner is white, so the rendered page has a white background rather
        // than a transparent one.
        assertEquals(Color.WHITE, drawn.getPixel(1, 1));
        assertEquals(View.GONE, viewer.findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    public void pdfThatCannotBeFetchedShowsTheErrorText() throws Exception {
        // Built directly with its pdf extra, without passing through the main screen.
        PdfViewActiviy viewer = Robolectric.buildActivity(PdfViewActiviy.class, new Intent(app, PdfViewActiviy.class)
                .putExtra("pdf", "http://www.api-host.example/files/no-such-book.xyz")).setup().get();
        final View error = viewer.findViewById(R.id.txtNoDataFound);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        // The error text and the page list are exclusive: once loading fails the list is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.pdfPagesRecyclerView).getVisibility());
    }

    @Test
    public void newspaperCategoryListsItsPapersAndOneOpensInTheViewer() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        tile(main, R.id.rippleNewsPaperRead);
        RecyclerView categories = rows(main, R.id.newspaperCategoryItemRecycler, 2);
        // Category 1 is tapped here, so the list screen gets the second category's papers.
        assertEquals("Parish Bulletin", text(categories, 1, R.id.txtPdfCategoryName));
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();

        PdfMovieListActivity papers = start(PdfMovieListActivity.class);
        RecyclerView list = rows(papers, R.id.pdfOrMovieListRecyclerView, 1);
        assertEquals("Bulletin Easter", text(list, 0, R.id.txtPdfCategoryName));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://www.api-host.example/files/paper-bulletin-easter.pdf",
                next(PdfViewActiviy.class).getStringExtra("pdf"));
    }

    /**
     * Detaching and re-attaching the fragment destroys and recreates its view. Equal counts before
     * and after show that building the view again does not append a second copy of the categories.
     */
    @Test
    public void categoriesOfBooksPapersAndMoviesListOnceWhenTheirViewIsMadeAgain() throws Exception {
        int[] tiles = {R.id.rippleBookRead, R.id.rippleNewsPaperRead, R.id.rippleVideoButton};
        int[] lists = {R.id.bookreadCategoryItemRecycler, R.id.newspaperCategoryItemRecycler,
                R.id.imgFaithNewsCategoryItemRecycler};
        // A fresh main activity for each tile keeps one tile's fragment from affecting the next.
        for (int i = 0; i < tiles.length; i++) {
            FaithAppMainActivity main = mainActivity(new Intent());
            FragmentManager fragments = main.getSupportFragmentManager();
            tile(main, tiles[i]);
            int shown = rows(main, lists[i], 2).getAdapter().getItemCount();
            Fragment screen = fragments.findFragmentById(R.id.mainActivityframelayout);
            // commitNow runs each transaction at once, so the view is gone and rebuilt before the
            // count is read.
            fragments.beginTransaction().detach(screen).commitNow();
            fragments.beginTransaction().attach(screen).commitNow();
            assertEquals(shown, rows(main, lists[i], 2).getAdapter().getItemCount());
        }
    }

    @Test
    public void movieOpensItsLinkFromTheListAndFromItsSearch() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        tile(main, R.id.rippleVideoButton);
        RecyclerView categories = rows(main, R.id.imgFaithNewsCategoryItemRecycler, 2);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The same list screen as for books serves movies, and a row tap here starts ACTION_VIEW
        // instead of the PDF viewer.
        PdfMovieListActivity movies = start(PdfMovieListActivity.class);
        RecyclerView list = rows(movies, R.id.pdfOrMovieListRecyclerView, 2);
        assertEquals("Noah's Ark", text(list, 0, R.id.txtPdfCategoryName));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://www.api-host.example/files/movie-noah.wav", next(Intent.ACTION_VIEW).getDataString());

        movies.findViewById(R.id.fab_search_pdf_or_movie).performClick();
        SearchPdfActivity search = start(SearchPdfActivity.class);
        // The search screen's table extra says which kind of item it queries.
        assertEquals("movies", search.getIntent().getStringExtra("table"));
        searchFor(search, "goliath");
        rows(search, R.id.pdfSearchRecylerView, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://www.api-host.example/files/movie-david.wav", next(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void librarySearchFindsASeededBookThenNothing() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        tile(main, R.id.rippleBookRead);
        // The main screen's own search button, not the list screen's, opens the library search.
        main.findViewById(R.id.fab_search_pdf).performClick();
        SearchPdfActivity search = start(SearchPdfActivity.class);

        searchFor(search, "rosary");
        RecyclerView found = rows(search, R.id.pdfSearchRecylerView, 1);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Rosary Guide", text(found, 0, R.id.txtPdfCategoryName));

        // A query with no match shows the empty text and hides the result list. That same list
        // object was returned by the first search.
        searchFor(search, "no such title");
        final View none = search.findViewById(R.id.txtNoDataFound);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return none.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, found.getVisibility());

        // Searching again after an empty result still lists and opens the book.
        searchFor(search, "rosary");
        rows(search, R.id.pdfSearchRecylerView, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://www.api-host.example/files/book-rosary.pdf", next(PdfViewActiviy.class).getStringExtra("pdf"));
    }

    @Test
    public void aStationPlaysAndAnotherStopsIt() throws Exception {
        // Must run before the radio screen exists, since it resets the static player state that
        // the screen reads.
        radioStations();
        drawer(mainActivity(new Intent()), R.id.nav_radio);
        RadioActivity radio = start(RadioActivity.class);
        RecyclerView grid = rows(radio, R.id.card_recycler_view, 2);
        assertEquals("Faith Radio One", text(grid, 0, R.id.txtRadioName));
        assertEquals("Gospel Radio Two", text(grid, 1, R.id.txtRadioName));

        tapStation(grid, 0);
        // The player is a static on RadioActivity; the later assertions reuse this one instance,
        // so switching stations keeps the same MediaPlayer.
        final MediaPlayer player = RadioActivity.mediaPlayer;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        // The shadow records the source passed to setDataSource, which must be station 0's URL.
        assertEquals(DataSource.toDataSource(PrefUtils.RADIO_LIST.get(0).getUrlStr()),
                ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());

        tapStation(grid, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        assertEquals(DataSource.toDataSource(PrefUtils.RADIO_LIST.get(1).getUrlStr()),
                ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());
        // After the switch only the playing station shows the pause icon; the first one is back to
        // play.
        assertEquals(R.drawable.play_icon, shadowOf(icon(grid, 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pause_icon, shadowOf(icon(grid, 1).getDrawable()).getCreatedFromResId());

        // Tapping the playing station again stops it at once: only idle() runs before the check,
        // with no waiting.
        tapStation(grid, 1);
        assertTrue(!player.isPlaying());
        // The banner loads asynchronously from the image entry seeded in radioStations.
        final ImageView banner = (ImageView) radio.findViewById(R.id.imgRadioBanner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getDrawable() != null;
            }
        });
    }

    @Test
    public void aStationThatFailedIsPreparedAgainAndAPauseWhilePreparingHolds() throws Exception {
        radioStations();
        // Built directly instead of through the drawer, so no main activity intents need draining.
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        RecyclerView grid = rows(radio, R.id.card_recycler_view, 2);
        DataSource first = DataSource.toDataSource(PrefUtils.RADIO_LIST.get(0).getUrlStr());
        // Every prepare of station 0's source now throws, so the first tap fails and leaves the
        // player stopped with the play icon.
        ShadowMediaPlayer.addException(first, new IOException("unreachable"));
        tapStation(grid, 0);
        prepared(grid);
        MediaPlayer player = RadioActivity.mediaPlayer;
        assertTrue(!player.isPlaying());
        assertEquals(R.drawable.play_icon, shadowOf(icon(grid, 0).getDrawable()).getCreatedFromResId());
        // Registers a null exception for the same source, after which the second tap prepares and
        // plays.
        ShadowMediaPlayer.addException(first, (IOException) null);
        tapStation(grid, 0);
        prepared(grid);
        assertTrue(player.isPlaying());

        ImageView second = icon(grid, 1);
        // Two clicks with no looper step between them, so the second lands while station 1 is
        // still preparing. Once preparation ends the pause holds and nothing plays.
        second.performClick();
        second.performClick();
        prepared(grid);
        assertTrue(!player.isPlaying());
        // A later tap on the same station starts it normally.
        tapStation(grid, 1);
        assertTrue(player.isPlaying());
    }

    @Test
    public void liveVideoTileOpensItsLink() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        main.findViewById(R.id.rippleVideoNews).performClick();
        // The live video tile opens a fixed external link through ACTION_VIEW.
        assertEquals("http://www.ustream.tv/channel/HEytk9TcmmN", next(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void favouritesListTheUsersPlaceWhichOpensItsDetail() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        drawer(main, R.id.nav_favorite);
        RecyclerView list = rows(main, R.id.favoritesItemRecycler, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("St. Mary's Church Negombo", text(list, 0, R.id.txtPlaceName));

        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The tap reaches the list as raw down and up events 5 px inside the first row, 10 ms
        // apart, so it passes through the RecyclerView's touch dispatch. performClick on the row
        // would not.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        // The place travels as a serialised extra, and its id identifies the favourite.
        PlaceItem place = (PlaceItem) next(PlaceDetailActivity.class).getSerializableExtra("place");
        assertEquals(3, place.getPlace_id());
    }

    @Test
    public void messagesListWhatTheServerHoldsForTheUser() throws Exception {
        FaithAppMainActivity main = mainActivity(new Intent());
        drawer(main, R.id.nav_message);
        RecyclerView list = rows(main, R.id.notificationItemsRecyclerView, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Your place was approved", text(list, 0, R.id.txtNotificationTitle));
        assertEquals("Welcome to the app.", text(list, 1, R.id.txtNotificationMessage));

        // An intent with only noti set, without type, opens the message list rather than news.
        FaithAppMainActivity pushed = mainActivity(new Intent().putExtra("noti", true));
        assertEquals("Welcome", text(rows(pushed, R.id.notificationItemsRecyclerView, 2), 1, R.id.txtNotificationTitle));
    }

    /**
     * Each call builds a new activity through create, start and resume, then runs queued
     * main-looper work.
     */
    private FaithAppMainActivity mainActivity(Intent intent) throws Exception {
        FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class,
                intent.setClass(app, FaithAppMainActivity.class)).setup().get();
        idle();
        // Calling getNextStartedActivity in the condition pops one intent per pass, so the empty
        // loop drains the queue until it is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen opens by itself (ads, services) is not part of these tests
        }
        return main;
    }

    private void tile(FaithAppMainActivity main, int tile) {
        main.findViewById(tile).performClick();
        // Without this the fragment the tile commits would not be attached, and findViewById would
        // not see its list yet.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private void drawer(FaithAppMainActivity main, int item) {
        // Calls the activity's listener directly with the real menu item instead of opening the
        // drawer and clicking.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Class<T> cls) throws Exception {
        // Builds the activity from the intent it was started with, so the extras the caller put
        // there arrive.
        return (T) Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    /**
     * Pops intents until one names cls as its component. Any intent before it is dropped, and an
     * empty queue fails the test.
     */
    private Intent next(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /**
     * Same draining as the class lookup, but it matches the intent action and ignores intents
     * without one.
     */
    private Intent next(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    private void searchFor(SearchPdfActivity search, String query) throws Exception {
        // Queued work runs first so the toolbar menu and its search view exist before the query is
        // set.
        idle();
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
    }

    /* The seeded stations, ready to play, and a radio screen that starts with nothing playing. */
    private void radioStations() throws Exception {
        // The station list comes from the service's "data" array, and PrefUtils.RADIO_LIST is
        // refilled in that order, so grid position i is station i.
        JSONArray stations = new JSONObject(post("http://www.api-host.example/app/service/radio_list.php", ""))
                .getJSONArray("data");
        PrefUtils.RADIO_LIST.clear();
        for (int i = 0; i < stations.length(); i++) {
            RadioItem station = new RadioItem(stations.getJSONObject(i).toString());
            PrefUtils.RADIO_LIST.add(station);
            // Gives the shadow player a 60000 ms duration and a zero preparation delay for each
            // station URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getUrlStr()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        PrefUtils.APP_IMAGES.clear();
        // The radio screen's banner image comes from this single entry.
        PrefUtils.APP_IMAGES.add(new ImageItem(
                "{\"name\":\"Radio Bottom Ad Banner\",\"splash_icons\":\"http://www.api-host.example/files/banner-radio.png\"}"));
        // These statics outlive any one activity, so without resetting them state from an earlier
        // test would carry over.
        RadioActivity.mediaPlayer = null;
        RadioActivity.initialStage = true;
        RadioActivity.playPause = false;
        RadioActivity.hitRadioPosition = 0;
        RadioActivity.preparing = null;
    }

    /* Waits until the station being prepared is ready or has failed and the grid is shown again. */
    private void prepared(RecyclerView grid) throws Exception {
        // Row 1 must be laid out again as well, so both station rows are back on screen when the
        // wait ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && grid.findViewHolderForAdapterPosition(1) != null);
    }

    private void tapStation(RecyclerView grid, int position) throws Exception {
        // The click is followed by idle() so the work it posts to the main looper has run before
        // the caller checks.
        icon(grid, position).performClick();
        idle();
    }

    private ImageView icon(RecyclerView grid, int position) {
        return (ImageView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgPlaypause);
    }

    private RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /* Waits until the list's adapter holds at least n rows and they are laid out. */
    private RecyclerView rows(Activity activity, int id, final int n) throws Exception {
        final RecyclerView list = list(activity, id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three checks are needed: the adapter may be unset, short of n items, or not
                // yet laid out. With n = 2, the holder at position 1 must exist.
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= n
                        && list.findViewHolderForAdapterPosition(n - 1) != null;
            }
        });
        return list;
    }

    private String text(RecyclerView list, int position, int id) {
        // Only rows already laid out have holders, so callers first wait through rows() for enough
        // rows.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Each pass advances the looper clock by 50 ms, runs due tasks, then sleeps 50 ms of
            // real time. Two hundred passes give the ten seconds named in the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * setDoOutput(true) together with getOutputStream makes HttpURLConnection send a POST, and the
     * reply body is decoded as UTF-8.
     */
    static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return new String(read(connection.getInputStream()), "UTF-8");
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at end of stream, then closes the input.
     */
    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
