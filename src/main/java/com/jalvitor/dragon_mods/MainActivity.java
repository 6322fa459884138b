/*
 * Runs the home screen: six pairs of buttons open ModListActivity with an index, and the options
 * menu opens links or the consent dialog again. On create, a worker thread builds a "flag:country"
 * region string from the device locale, asks a remote endpoint for overrides and dialog texts, and
 * hands the result to the main thread through messageHandler, spinning until onCreate has assigned
 * it. The handler decides whether the consent dialog is needed. Only after the user chooses, or
 * when no choice is needed, does it show the ad splash, set the interstitial timing and perhaps
 * schedule the rate dialog. Without an active network only the exit dialog appears.
 */
package com.jalvitor.dragon_mods;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences file holding the dialog-shown flag; saveConsent writes it and runWithConsent
     * reads it, so both must use this name.
     */
    public static final String CONSENT_PREFS = "prgd_myprefs";
    private static final String CONSENT_DIALOG_SHOWN = "prgd_delegshown";

    /**
     * Volatile because the worker thread started in onCreate reads it in a spin loop while the
     * main thread assigns it afterwards; without volatile the loop might never see the new value.
     */
    volatile Handler messageHandler;

    /**
     * These fields are filled by handleMessage from the worker's bundle and stay null until then;
     * showRateDialog reads the title, message and store URL from here.
     */
    String dialogMessage;
    /**
     * Holds "flag:country", such as "0:US", or whatever the second line of a successful server
     * answer was.
     */
    String regionInfo;
    String extraInfo;
    String dialogTitle;
    /**
     * Only a value starting with "mark" lets the rate dialog be scheduled; its OK button opens
     * this value as a URI.
     */
    String storeUrl;

    // Country codes for which the consent dialog is shown
    String[] euCountryCodes = {"NO", "DK", "EE", "IT", "LV", "LT", "MC", "AT", "ME", "YT", "RE", "MF", "BG", "FI", "HR",
            "CY", "IE", "CZ", "BE", "FR", "DE", "GR", "BM", "AX", "PL", "NC", "TF", "AI", "SE", "GB", "GI", "HU", "PN",
            "SX", "AW", "CW", "SM", "VA", "JE", "GG", "PM", "GL", "BL", "SI", "ES", "AD", "MQ", "WF", "PF", "IO", "VG",
            "KY", "FK", "MS", "GF", "GP", "TC", "IS", "LI", "EU", "SK", "SH", "LU", "MT", "GS", "NL", "PT", "RO"
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible; its items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.m7kazpvvevuukqk, menu);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The ad SDK gets the back event before the default handling finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }



    /**
     * Passes the user's choice to the ad SDK with the current time, then marks the dialog as shown
     * whatever the answer was, so runWithConsent skips it on later launches.
     */
    private void saveConsent(boolean pConsent) {
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                pConsent);
        // commit() writes synchronously, so the flag is stored before the dialog is dismissed.
        getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE).edit().
                putBoolean(CONSENT_DIALOG_SHOWN, true).commit();
    }

    /**
     * Builds a full-screen dialog from a layout with a yes button and a no button; each runs
     * pCallback first, then stores the answer and dismisses. pCallback may be null, as it is from
     * the menu; then only the answer is stored.
     */
    private void showConsentDialog(final Runnable pCallback) {
        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.cnyb4wa, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(content);
        Button dialog_is_btn_yes = content.findViewById(R.id.Wbwg9hnlvvobo);
        dialog_is_btn_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before saveConsent, so code inside it still sees the shown
                // flag as false.
                if (pCallback != null) {
                    pCallback.run();
                }
                saveConsent(true);
                dialog.dismiss();
            }
        });
        Button dialog_is_btn_no = content.findViewById(R.id.df9v3itygccf);
        dialog_is_btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pCallback != null) {
                    pCallback.run();
                }
                saveConsent(false);
                dialog.dismiss();
            }
        });
        // Back or an outside tap cancels the dialog; a refusal is stored only when a callback
        // exists, so cancelling after opening from the menu stores nothing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pCallback != null) {
                    pCallback.run();
                    saveConsent(false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Gates pCallback behind the consent dialog. Once any answer is stored, the callback runs at
     * once even in a consent region. Outside a region it also runs at once, but nothing is stored,
     * so the check repeats on every launch.
     */
    private void runWithConsent(final boolean pIsInConsentRegion,
                                final Runnable pCallback) {
        SharedPreferences prefs = getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE);
        boolean dialogAlreadyShown = prefs.getBoolean(CONSENT_DIALOG_SHOWN, false);
        if (dialogAlreadyShown) {
            // The dialog has been shown and the user decided.
            pCallback.run();
            return;
        }
        if (pIsInConsentRegion) {
            showConsentDialog(pCallback);
        } else {
            pCallback.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialised before any other StartAppAd call in this activity, with its id taken from a
        // string resource.
        StartAppSDK.init(this, getString(R.string.L2vs2srsoazuelrh7), true);

        // The automatic splash is off here; the consent callback shows the splash itself, so it
        // appears only once consent is settled.
        StartAppAd.disableSplash();

        // Runs on a worker thread because it opens a network connection; it touches no views and
        // reports back only through messageHandler.
        final Runnable getAppInfo = new Runnable() {
            @Override
            public void run() {

                // These defaults reach the main thread when the request fails or the answer is
                // short: empty strings and response code 0.
                String extraInfo_ = "";
                String message_ = "";
                String dlgTitle_ = "";
                String storeUrl_ = "";
                String consentRegionFlag = "0";
                String appID_ = getString(R.string.oa2hy43s0fe2p);
                String countryCode_;
                String line;
                int responseCode = 0;

                // From API 24 the first configured locale is used; older versions expose a single
                // locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    countryCode_ = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    countryCode_ = getResources().getConfiguration().locale.getCountry();
                }

                if (Arrays.asList(euCountryCodes).contains(countryCode_)) {
                    consentRegionFlag = "1";
                }

                // The region string is the flag, a colon, then the country: locale country "DE"
                // gives "1:DE", "US" gives "0:US", and an empty country gives "0:".
                countryCode_ = consentRegionFlag + ":" + countryCode_;

                // Any failure in here, network or parsing, is swallowed, and the defaults are sent
                // instead, so the main thread still gets a message.
                try {
                    // The request URL is a base from a string resource, with the app id as the i
                    // query parameter.
                    URL url = new URL(getString(R.string.Tmb2vsjisg62rpgh)
                            + "?i="
                            + appID_);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // Any other status keeps every default, so only the locale-derived region is
                    // passed on.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            // Pre-filled with empty strings so missing lines read as "" rather
                            // than null; a three-line answer, for example, leaves the title,
                            // message and store URL empty.
                            String[] responseLines = new String[13];
                            Arrays.fill(responseLines, "");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            int lineCount = 0;
                            // Reads up to 10 lines; a line is read before the count is checked
                            while (((line = reader.readLine()) != null) & (lineCount < 10))
                            {
                                // At most 10 lines are stored, so indices 10 to 12 always stay
                                // empty.
                                responseLines[lineCount] = line;
                                ++lineCount;
                            }
                            // The first line must be an integer. An empty answer or a non-numeric
                            // line throws NumberFormatException into the outer catch, so
                            // responseCode stays 0 and the region stays the locale one.
                            responseCode = Integer.parseInt(responseLines[0]);
                             // A non-zero code takes the fields by position: region, extra info,
                             // title, message, then store URL on lines two to six.
                             if (responseCode != 0) {
                                 countryCode_ = responseLines[1];
                                 extraInfo_ = responseLines[2];
                                 dlgTitle_ = responseLines[3];
                                 message_ = responseLines[4];
                                 storeUrl_ = responseLines[5];
                             } else {
                                 // With response code 0, only the region string is taken from the
                                 // response. Title, message and store URL stay empty.
                                 countryCode_ = responseLines[1];
                             }
                        } finally {
                            // Disconnecting in finally releases the connection even when parsing
                            // throws.
                            connection.disconnect();
                        }
                    } else {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                }

                // The field is assigned in onCreate just after this thread starts; being volatile,
                // the assignment becomes visible to this loop.
                while (messageHandler == null) {
                    // Wait for the main thread. The handler is waiting for the
                    // data.

                }

                // The bundle keys must match those read in handleMessage exactly; a mismatch
                // yields null strings and a zero code there.
                Message msg = messageHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("yvxksczs", extraInfo_);
                b.putInt("Wmofejjyjbppi", responseCode);
                b.putString("gadkxafem1bf", countryCode_);
                b.putString("oximtv3ey6fj", message_);
                b.putString("semezoahogs6p2", dlgTitle_);
                b.putString("Zrwreehrr9ci1p", storeUrl_);

                msg.setData(b);
                // sendMessage queues the bundle on the main looper, so handleMessage runs on the
                // UI thread, where dialogs can be shown.
                messageHandler.sendMessage(msg);
            }
        };

        // With no active network the worker never starts, so messageHandler never gets a message,
        // and neither the consent dialog nor the splash is shown.
        final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null) {
            Thread thread = new Thread(getAppInfo);
            thread.start();
        } else {
            // showExitDialog is a field initialised when the activity is constructed, so it is
            // ready here even though it is declared below onCreate.
            showExitDialog.run();
        }

        // The no-argument Handler binds to the looper of the thread creating it, here the main
        // thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();

                // Copied into fields because showRateDialog runs later from a delayed post and
                // reads them there.
                storeUrl = b.getString("Zrwreehrr9ci1p");
                dialogTitle = b.getString("semezoahogs6p2");
                // Final so the consent callback created below can read it.
                final int responseCode = b.getInt("Wmofejjyjbppi");
                extraInfo = b.getString("yvxksczs");
                regionInfo = b.getString("gadkxafem1bf");
                dialogMessage = b.getString("oximtv3ey6fj");

                // Only the first character is checked. For example, "1:FR" means the consent
                // dialog may be shown; an empty region from a short answer counts as outside.
                boolean inConsentRegion = regionInfo.startsWith("1");

                // All ad setup waits for this callback, so nothing ad-related happens until
                // consent is settled or not needed.
                runWithConsent(inConsentRegion, new Runnable() {
                    @Override
                    public void run() {
                        // savedInstanceState is captured from onCreate and handed to the splash.
                        StartAppAd.showSplash(MainActivity.this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.SKY));
                        StartAppAd.disableAutoInterstitial();
                        // "in 64 seconds"
                        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(64));

                        // Both operands are evaluated, and storeUrl is never null here because the
                        // worker always puts a string. Code 3 with a URL beginning "mark"
                        // schedules the dialog; code 3 with an empty URL does not.
                        if (responseCode == 3 & storeUrl.startsWith("mark")) {
                            // Posted 264 ms later on a new Handler for the main thread, after the
                            // splash call has returned.
                            new Handler().postDelayed(showRateDialog,
                                    264);
                        }
                    }
                });
            }


        };

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each mod has a main button and a help button; both start ModListActivity with the same
        // string index under the "rwwq5f4nv5pzw" extra, and the main button's label is a shared
        // string resource plus the number.
        Button mod_load1 = findViewById(R.id.wtivtbjqslxx);
        mod_load1.setText(getString(R.string.kmlizdjtcxr) + " 1");
        Button mod_load_hlp1 = findViewById(R.id.gwoszbrpfd);
        mod_load1.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View viewParam) {
                                                        Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                                                        intent.putExtra("rwwq5f4nv5pzw", "1");
                                                        startActivity(intent);
                                                    }
                                                }
                 );

                mod_load_hlp1.setOnClickListener(new OnClickListener() {
                         @Override
                         public void onClick(View viewParam) {
                             Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                             intent.putExtra("rwwq5f4nv5pzw", "1");
                             startActivity(intent);
                         }
                     }
                 );

        // Same pattern for index "2".
        Button mod_load2 = findViewById(R.id.l1dizdm);
        mod_load2.setText(getString(R.string.kmlizdjtcxr) + " 2");
        Button mod_load_hlp2 = findViewById(R.id.Mv3x8oy3rochi34p);

        mod_load2.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "2");
                               startActivity(intent);
                           }
                       }
        );

        mod_load_hlp2.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "2");
                               startActivity(intent);
                           }
                       }
        );

        // Same pattern for index "3".
        Button mod_load3 = findViewById(R.id.kbjxidnrr2ig0ok);
        mod_load3.setText(getString(R.string.kmlizdjtcxr) + " 3");
        Button mod_load_hlp3 = findViewById(R.id.Iosnt2gmyyy);

        mod_load3.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "3");
                               startActivity(intent);
                           }
                       }
        );

        mod_load_hlp3.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "3");
                               startActivity(intent);
                           }
                       }
        );

        // Same pattern for index "4".
        Button mod_load4 = findViewById(R.id.nhkfl1bz);
        mod_load4.setText(getString(R.string.kmlizdjtcxr) + " 4");
        Button mod_load_hlp4 = findViewById(R.id.Kijvoidm);

        mod_load4.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "4");
                               startActivity(intent);
                           }
                       }
        );

        mod_load_hlp4.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "4");
                               startActivity(intent);
                           }
                       }
        );

        // Same pattern for index "5".
        Button mod_load5 = findViewById(R.id.ayikpr9bt1i);
        mod_load5.setText(getString(R.string.kmlizdjtcxr) + " 5");
        Button mod_load_hlp5 = findViewById(R.id.Lngmtkhze);

        mod_load5.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "5");
                               startActivity(intent);
                           }
                       }
        );

        mod_load_hlp5.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "5");
                               startActivity(intent);
                           }
                       }
        );

        // Index "6" is the highest this screen sends.
        Button mod_load6 = findViewById(R.id.aqknitqymdkn);
        mod_load6.setText(getString(R.string.kmlizdjtcxr) + " 6");
        Button mod_load_hlp6 = findViewById(R.id.Drykiy6kvts);

        mod_load6.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "6");
                               startActivity(intent);
                           }
                       }
        );

        mod_load_hlp6.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View viewParam) {
                               Intent intent = new Intent(MainActivity.this, ModListActivity.class);
                               intent.putExtra("rwwq5f4nv5pzw", "6");
                               startActivity(intent);
                           }
                       }
        );

    }

    /**
     * Reached only through the delayed post in the consent callback. It is not cancelable, so the
     * user must press OK, which opens storeUrl with ACTION_VIEW.
     */
    final Runnable showRateDialog = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder;
            // Showing a dialog can throw when the activity's window is gone; such errors are
            // ignored and no dialog appears.
            try {
                // The Material alert theme needs API 21; older devices use the default dialog
                // theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(
                            MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(MainActivity.this);
                }

                builder
                        .setTitle(dialogTitle)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final Uri uri = Uri.parse(storeUrl);

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // startActivity throws when no app handles the URI; the exception
                                // is swallowed and the dialog simply closes.
                                try {
                                    startActivity(intent);
                                } catch (Exception exp) {
                                }

                            }
                        })
                        .setMessage(dialogMessage)
                        .show();
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Shown when no network is found at start. It cannot be cancelled, and its only button
     * finishes the activity, so the user cannot stay on this screen.
     */
    final Runnable showExitDialog = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(
                            MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(MainActivity.this);
                }

                builder
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.d52tpkxlrhl5jo8))
                        .setCancelable(false)
                        .setTitle(getString(R.string.u3lbo4l3g))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Handles three menu items. Unknown ids match no case, and true is returned for every item, so
     * each selection counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int idItem = item.getItemId();

        switch (idItem){

            // Opens a link from a string resource in whatever app handles ACTION_VIEW; failures,
            // including having no handler, are ignored.
            case R.id.r4pooamrzg:
                Uri uri = Uri.parse(getString(R.string.cevbs2pmpjyo6m));
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception exOpenBrowser) {
                }

                break;

            case R.id.Vpxvvar7x5q1r:
                // Reuses the uri variable declared in the first case, since all switch cases share
                // one scope.
                uri = Uri.parse(getString(R.string.Fgpmvwl8jkn41t));
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception exp) {
                }

                break;

            case R.id.B3uh0x5ope4e7k:
                try {
                    // Passing null shows the dialog again without rerunning the splash and ad
                    // setup; yes or no still updates the stored consent.
                    showConsentDialog(null);
                } catch (Exception exp) {
                }

                break;
        }

        return true;
    }

}
