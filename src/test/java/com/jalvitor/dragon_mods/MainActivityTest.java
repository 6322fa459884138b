/*
 * Robolectric tests for MainActivity and ModListActivity. A loopback HttpServer answers the app's
 * lookup with whatever `answer` holds and records each request URI. Calls to the ad SDK are
 * checked through the lines it logs under the "StartApp" tag, and the consent choice is checked
 * through the CONSENT_PREFS shared preferences. serve() has to run before a launch, because the
 * lookup starts as the activity is created; the server is stopped after every test.
 */
package com.jalvitor.dragon_mods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MOD_BUTTONS and COMPANIONS are index-aligned: entry i of each belongs to set i + 1, so the
     * buttons and their sets stay paired.
     */
    static final int[] MOD_BUTTONS = {R.id.wtivtbjqslxx, R.id.l1dizdm, R.id.kbjxidnrr2ig0ok,
            R.id.nhkfl1bz, R.id.ayikpr9bt1i, R.id.aqknitqymdkn};
    static final int[] COMPANIONS = {R.id.gwoszbrpfd, R.id.Mv3x8oy3rochi34p, R.id.Iosnt2gmyyy,
            R.id.Kijvoidm, R.id.Lngmtkhze, R.id.Drykiy6kvts};

    /**
     * The handler runs on the server's own thread while the test thread reads these fields. That
     * is why the list is copy-on-write and `answer` is volatile, so that a new answer set between
     * launches is seen.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String answer;
    private HttpServer server;

    /** Answers the app-info lookup on the port that the app's server URL names. */
    private void serve(String lines) throws Exception {
        answer = lines;
        // Takes the port from the app's own server URL resource, so the app's lookup reaches this
        // server with no change to the app.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.Tmb2vsjisg62rpgh)).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path gets the same 200 reply with the current answer. The URI is recorded before
        // replying, so the request is already listed once the lookup has been handled.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Tests that never call serve() leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    private MainActivity start() throws Exception {
        return AppLauncher.launch();
    }

    private static String adLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartApp")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.CONSENT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Checks that the dialog is showing, that its title and message match, and that it cannot be
     * cancelled.
     */
    private static void assertAlert(String title, String message, Dialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void startScreenShowsSixModButtonsBesideTheirCompanionsAndInitialisesAds() throws Exception {
        MainActivity activity = start();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getSupportActionBar().isShowing());
        for (int set = 1; set <= 6; set++) {
            Button mod = activity.findViewById(MOD_BUTTONS[set - 1]);
            Button companion = activity.findViewById(COMPANIONS[set - 1]);
            assertEquals(activity.getString(R.string.kmlizdjtcxr) + " " + set, mod.getText().toString());
            assertSame(mod.getParent(), companion.getParent());
            assertTrue(companion.getText().length() > 0);
        }
        // startsWith requires init to be the very first line logged, ahead of any other ad SDK
        // call.
        assertTrue(adLog().startsWith("StartAppSDK.init(" + activity.getString(R.string.L2vs2srsoazuelrh7) + ", true)\n"));
    }

    @Test
    public void withoutNetworkNoLookupRunsAndOkOnTheExitDialogFinishes() throws Exception {
        serve("1\n1:FR\n");
        // Clearing the active network makes the device look offline. The activity is built
        // directly rather than through launch(), so no time is spent waiting for a lookup that
        // never arrives.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no network, the latest dialog is the exit alert.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertAlert(activity.getString(R.string.u3lbo4l3g), activity.getString(R.string.d52tpkxlrhl5jo8), exit);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Waiting 500 ms before checking gives a late request time to arrive, so an empty list
        // means no lookup was made at all.
        Thread.sleep(500);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void eachModButtonAndItsCompanionOpenTheirSet() throws Exception {
        MainActivity activity = start();
        // Ends up holding the intent from set 6's companion, which is then reused to build
        // ModListActivity.
        Intent opened = null;
        for (int set = 1; set <= 6; set++) {
            for (int button : new int[] {MOD_BUTTONS[set - 1], COMPANIONS[set - 1]}) {
                activity.findViewById(button).performClick();
                opened = shadowOf(activity).getNextStartedActivity();
                assertEquals(ModListActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(String.valueOf(set), opened.getStringExtra("rwwq5f4nv5pzw"));
            }
        }

        ModListActivity modList = Robolectric.buildActivity(ModListActivity.class, opened).setup().get();
        assertEquals(activity.getString(R.string.kmlizdjtcxr) + " 6", modList.getTitle().toString());
        // ModListActivity sets a bare ListView as its content, so it is the first child of
        // android.R.id.content.
        ListView shown = (ListView) ((ViewGroup) modList.findViewById(android.R.id.content)).getChildAt(0);
        List<String> mods = Arrays.asList(modList.getResources().getStringArray(R.array.mods_6));
        assertEquals(mods.size(), shown.getCount());
        for (int i = 0; i < mods.size(); i++) {
            assertEquals(mods.get(i), shown.getItemAtPosition(i));
        }
    }

    @Test
    public void menuOpensBothLinksAndReopensConsentWhereOnlyYesOrNoSave() throws Exception {
        MainActivity activity = start();
        // PopupMenu is used only to obtain a Menu instance for onCreateOptionsMenu to fill; the
        // null anchor is never shown.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);

        int[][] links = {{R.id.r4pooamrzg, R.string.cevbs2pmpjyo6m}, {R.id.Vpxvvar7x5q1r, R.string.Fgpmvwl8jkn41t}};
        for (int[] itemAndUrl : links) {
            activity.onOptionsItemSelected(menu.findItem(itemAndUrl[0]));
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(activity.getString(itemAndUrl[1]), link.getDataString());
        }

        activity.onOptionsItemSelected(menu.findItem(R.id.B3uh0x5ope4e7k));
        // Cancelling the consent dialog saves nothing, so the preference key stays absent.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(prefs().contains("prgd_delegshown"));
        // Clearing the log makes the later matches() cover exactly the one setUserConsent line
        // that the click logs, with consent false.
        ShadowLog.clear();
        activity.onOptionsItemSelected(menu.findItem(R.id.B3uh0x5ope4e7k));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.df9v3itygccf).performClick();
        assertFalse(consent.isShowing());
        assertTrue(prefs().getBoolean("prgd_delegshown", false));
        assertTrue(adLog().matches("StartAppSDK.setUserConsent\\(pas, \\d+, false\\)\n"));
    }

    @Test
    public void backIsSeenByTheAdSdkAndFinishes() throws Exception {
        MainActivity activity = start();
        activity.onBackPressed();
        assertTrue(adLog().endsWith("StartAppAd.onBackPressed(MainActivity)\n"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookupAsksForTheAppIdAndHandsTheAnswerLinesToTheUi() throws Exception {
        // The answer lines are a code, the region, an extra line, the title, the message and the
        // store URL. Each is expected in its own field, and with code 1 no dialog appears.
        serve("1\n0:DE\nextra\nTitle\nMessage\nhttps://example.com/store\n");
        MainActivity activity = start();

        assertEquals(Arrays.asList("/?i=" + activity.getString(R.string.oa2hy43s0fe2p)), requests);
        assertEquals("0:DE", activity.regionInfo);
        assertEquals("extra", activity.extraInfo);
        assertEquals("Title", activity.dialogTitle);
        assertEquals("Message", activity.dialogMessage);
        assertEquals("https://example.com/store", activity.storeUrl);
        assertNull(ShadowDialog.getLatestDialog());

        // An answer holding only the code leaves regionInfo empty, and the splash is still shown.
        answer = "1\n";
        ShadowLog.clear();
        assertEquals("", start().regionInfo);
        assertTrue(adLog().contains("StartAppAd.showSplash("));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aFirstLineThatIsNoNumberKeepsTheDeviceRegionAndShowsNoRateDialog() throws Exception {
        // With the device locale fr-FR, a first line that is not a number makes regionInfo fall
        // back to "1:FR", ignoring the served "0:US".
        serve("x\n0:US\n\nTitle\nMessage\nmarket://details?id=x\n");
        MainActivity activity = start();

        assertEquals("1:FR", activity.regionInfo);
        // After the consent click and the rate delay, only the consent dialog has ever been shown,
        // so no rate dialog followed.
        ShadowDialog.getLatestDialog().findViewById(R.id.Wbwg9hnlvvobo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentDialogShowsOnlyInTheListedRegionAndOnlyUntilAChoiceIsSaved() throws Exception {
        // A region outside the listed one shows no consent dialog, saves no preference and shows
        // the splash straight away.
        serve("1\n0:US\n");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs().contains("prgd_delegshown"));
        assertTrue(adLog().contains("StartAppAd.showSplash("));

        answer = "1\n1:FR\n";
        ShadowLog.clear();
        start();
        // In "1:FR" the consent dialog holds back the splash until a choice is made; clicking
        // R.id.Wbwg9hnlvvobo then logs consent true and saves the preference.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(adLog().contains("StartAppAd.showSplash("));
        consent.findViewById(R.id.Wbwg9hnlvvobo).performClick();
        assertTrue(adLog().contains("StartAppAd.showSplash("));
        assertTrue(adLog().matches("(?s).*StartAppSDK.setUserConsent\\(pas, \\d+, true\\)\n"));
        assertTrue(prefs().getBoolean("prgd_delegshown", false));

        // ShadowDialog's list builds up across launches within a test, so a count still at 1 means
        // the third launch showed no new dialog.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void codeThreeWithAStoreUrlShowsTheRateDialogAndOkOpensTheStore() throws Exception {
        // Code 3 together with a store URL brings up the non-cancelable rate alert. Its positive
        // button starts an ACTION_VIEW intent for exactly that URL.
        serve("3\n0:US\n\nRate us\nDo you like the mods?\nmarket://details?id=com.jalvitor.dragon_mods\n");
        MainActivity activity = start();

        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertAlert("Rate us", "Do you like the mods?", rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalvitor.dragon_mods", store.getDataString());
    }
}
