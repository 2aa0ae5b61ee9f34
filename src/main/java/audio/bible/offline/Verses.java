/*
 * Shows one chapter of a book as a list of verses loaded from a content provider, and lets the
 * reader highlight, favourite, annotate, share, search and listen to verses. onCreate reads the
 * target book and chapter from the launch extras and the reading settings from preferences. It
 * builds the list with a title header and a row adapter that looks up headings, commentaries and
 * notes in BibleDatabase for each row, then starts the loader whose cursor onLoadFinished hands to
 * that adapter. A change to a verse's mark or favourite state is written to the database and
 * followed by a loader restart, so the rows are rebound from fresh data. Chapter changes start a
 * new instance of this activity with the target book and chapter as extras, text to speech is
 * rebuilt in onResume from the default preferences, and ads are requested in a fallback chain when
 * the network is up and ads are not switched off.
 */
package audio.bible.offline;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.SearchView;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own loader callback for the verse cursor and as the search box's query listener, so
 * both the loader (id 0) and the text filter feed the same verseAdapter.
 */
public class Verses extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Application context taken from Bible.getAppContext(). It is used to open the preferences
     * file and to build the AdMob native loader instead of the activity itself.
     */
    public Context appContext;
    TextView verseIdView, verseNumView, verseTextView;
    ListView listView;
    TextToSpeech tts;
    /**
     * Speech pitch and rate, derived in onResume from integer settings scaled by a tenth and
     * applied once the engine reports success.
     */
    double ttsPitch, ttsSpeed;
    /**
     * ttsReady turns true only after the engine initialises successfully. searchActive blocks both
     * speak methods while the search view is open or a query has been typed. showComments and
     * showNotes mirror the preferences that toggleComments and toggleNotes flip.
     */
    boolean ttsReady, searchActive, showComments, showNotes, noBanner;
    /**
     * lastReadKey holds the chapter saved under "last" + bookName, as a string, or null if none
     * was saved.
     */
    String bookName, ttsLanguage, bookNameMode, lastReadKey;
    SharedPreferences prefs, defaultPrefs;
    /**
     * Boxed values taken from the launch extras. They stay null if the activity starts without
     * extras. Comparisons between two of them use equals, while comparisons with int literals
     * unbox them.
     */
    Integer bookId, chapterId, verseNumber, lastChapter, bookIndex, dailyFlag;
    /**
     * Colours are resolved once in onCreate. A fontSize of 0 means no size was saved, so every
     * text view keeps its layout size. nativeOrder picks which ad network is tried first.
     */
    int whiteColor, blackColor, markColor, yellowColor, primaryColor, softColor, fontSize, bookCount, nativeOrder, softGrayColor, modType;
    ImageView soundButton, prevButton, nextButton, textSizeButton, commentsButton, notesButton;
    RelativeLayout loadingLayout;
    LinearLayout contentLayout, footerLayout, menuTopLayout, adLayout, nativeAdView;
    CursorListAdapter verseAdapter;
    /**
     * The three dialogs are built at field initialisation with this activity as their owner, so
     * they exist before onCreate runs.
     */
    FontSizeDialog fontDialog = new FontSizeDialog(this);
    ChapterMenu chapterDialog = new ChapterMenu(this);
    NotePopup noteDialog = new NotePopup(this);
    TextView toolbarTitle;
    BibleDatabase bibleDb;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private NativeBannerAd fbBanner;
    // Ad requests made by this screen. The Facebook native, AdMob native and AdMob banner requests
    // fall back to one another in a ring, so each is made once and the ring stops after three.
    private int adRequests;
    /**
     * Kept in a field so acCused can dismiss the sheet that showColorPicker opened.
     */
    private android.support.design.widget.BottomSheetDialog bottomSheet;
    /**
     * Read from the "meaneStsed" preference. Together with noBanner it suppresses every ad request
     * and hides the footer.
     */
    private boolean noAdsSubscribed;
    /**
     * Used throughout for event tracking and, on daily launches, for initialising ads.
     */
    private AdManager analytics;
    AppUtils utils;

    /**
     * Cursor columns are bound by index to the view ids below: "_id" to speAketh, "numero" to
     * ver_numero, "texto" to ver_texto, "mark" to ver_mark and "bis" to ver_bis. getView and the
     * click handlers later read these TextViews back as strings rather than querying the cursor.
     */
    String[] projection = new String[]{"_id", "numero", "texto", "mark", "bis"};
    int[] viewIds = new int[]{R.id.speAketh, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};

    /**
     * Binds an AdMob app-install ad to its layout: it registers the asset views, copies the
     * headline, body and call-to-action text into them, and attaches the ad last so the library
     * sees the registered views.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        // The video callback only defers to the default behaviour on end, so video ads play
        // without extra handling.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // The icon is optional, so the image view keeps its layout default when the ad supplies
        // none.
        if (nativeAppInstallAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Binds an AdMob content ad the same way as the app-install ad, but with a main image in place
     * of an icon.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is shown. An empty list or a null first entry leaves the image view
        // unchanged.
        if (images.size() > 0 && images.get(0) != null) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * First link of the ad fallback ring: it tries a Facebook native banner when the Facebook app
     * is present and falls back to the AdMob native loader on error.
     */
    private void loadFacebookNative() {
        // The counter is shared by the three loaders. With nativeOrder 1 and every request
        // failing, the calls run Facebook (1), AdMob native (2) and AdMob banner (3), and the
        // fourth call returns here because 4 > 3.
        if (++adRequests > 3) {
            return;
        }
        // Without the Facebook app the request still counts as one and control passes straight to
        // the AdMob native loader.
        if (utils.isFacebookInstalled()) {
            fbBanner = new NativeBannerAd(this, getString(R.string.fb_native));
            NativeAdListener adListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    analytics.trackEvent("Facebook Ads", "Native", "Error: " + error.getErrorMessage());
                    // Removes whatever nativeAdView holds before the next network is tried, so a
                    // half-filled Facebook layout does not stay in the ad area.
                    adLayout.removeView(nativeAdView);
                    loadAdmobNative();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The listener reads the fbBanner field rather than its ad argument, so a null
                    // field is treated like a load error.
                    if (fbBanner != null) {
                        // Clears any earlier view registration before a fresh layout is registered
                        // for clicks.
                        fbBanner.unregisterView();
                        LayoutInflater inflater = LayoutInflater.from(Verses.this);
                        // Inflated without attaching (false) and added by hand below, only when
                        // both the new view and adLayout are non-null.
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_native, adLayout, false);
                        if (nativeAdView != null && adLayout != null) {
                            adLayout.addView(nativeAdView);
                            AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                            Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                            nativeAdTitle.setText(fbBanner.getAdvertiserName());
                            nativeAdBody.setText(fbBanner.getAdBodyText());
                            nativeAdCallToAction.setText(fbBanner.getAdCallToAction());
                            // Looked up from the activity, which finds the container inside
                            // nativeAdView now that it sits in adLayout.
                            LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                            AdChoicesView adChoicesView = new AdChoicesView(Verses.this, fbBanner, true);
                            adChoicesContainer.addView(adChoicesView);
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);
                            // Registers the whole layout with the icon view, and only the title,
                            // body and call-to-action views as clickable areas.
                            fbBanner.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
                        }
                    } else {
                        analytics.trackEvent("Facebook Ads", "Native", "Error: null onAdLoaded");
                        adLayout.removeView(nativeAdView);
                        loadAdmobNative();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    analytics.trackEvent("Facebook Ads", "Native", "Click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            fbBanner.setAdListener(adListener);
            fbBanner.loadAd();
        } else {
            loadAdmobNative();
        }
    }

    /**
     * Third link of the ring: it places an adaptive-width AdMob banner centred in adLayout, and a
     * load failure sends control back to the Facebook native loader.
     */
    private void loadAdmobBanner() {
        if (++adRequests > 3) {
            return;
        }
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adLayout.setGravity(Gravity.CENTER);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // The banner is added to the layout before loading, so its space is taken even while the
        // request is pending.
        adLayout.addView(adView);
        adView.loadAd(adRequest.build());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                analytics.trackEvent("Google Admob", "Banner", "Error: " + errorCode);
                loadFacebookNative();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

        });
    }

    /**
     * Second link of the ring: it uses the AdMob native loader when the banner_native resource is
     * "1", and otherwise goes straight to the banner, which counts as another request.
     */
    private void loadAdmobNative() {
        if (++adRequests > 3) {
            return;
        }
        if (getString(R.string.banner_native).equals("1")) {
            // One loader accepts both native formats. Whichever format is served is inflated,
            // bound and appended to adLayout, and a failure moves on to the banner.
            AdLoader adLoader = new AdLoader.Builder(appContext, getString(R.string.admob_native))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_app, null);
                            bindAppInstallAd(nativeAppInstallAd, adView);
                            adLayout.addView(adView);
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.admob_cont, null);
                            bindContentAd(nativeContentAd, adView);
                            adLayout.addView(adView);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            analytics.trackEvent("Google Admob", "Native", "Error: " + errorCode);
                            loadAdmobBanner();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build())
                    .build();
            // An empty request with default targeting.
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            loadAdmobBanner();
        }
    }


    /**
     * Builds the loader for loader id 0. The query uses the URI from Slaughter.versUri, with the
     * chapter id passed as the selection argument and the book id as the sort-order argument, both
     * as strings.
     */
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = Slaughter.versUri;
        return new android.support.v4.content.CursorLoader(this, baseUri, null, String.valueOf(chapterId), null, String.valueOf(bookId));
    }

    /**
     * Reads a whole chapter aloud, or stops reading if speech is already running, so the sound
     * button and the "listen" menu item work as a toggle. It queues the book name and chapter, a
     * one-second pause, and then each verse's "texto" column followed by an 800 ms pause.
     */
    public void speakChapter(Cursor cursor) {
        analytics.trackEvent("Chapter", "TTS", bookName + " " + chapterId);
        // The muted warning is shown even when speech is then skipped.
        if (utils.isMuted()) {
            utils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        // Nothing is spoken until the engine has initialised or while search is active.
        if (ttsReady && !searchActive) {
            HashMap<String, String> ttsParams = new HashMap<>();
            // The utterance id lets SpeechListener.onDone fire, which restores the sound button
            // colour.
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (tts.isSpeaking()) {
                tts.stop();
                // The button returns to the primary colour when speech stops, and turns black
                // while reading.
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterId, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A missing or closed cursor, such as before the first load finishes, leaves only
                // the title and pause queued.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    do {
                        String bibleText = cursor.getString(cursor.getColumnIndex("texto"));
                        tts.speak(bibleText, TextToSpeech.QUEUE_ADD, ttsParams);
                        tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                    } while (cursor.moveToNext());
                }
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, ttsParams);
            }
        }
    }

    /**
     * Saves the verse id, its list position and its current background colour to preferences, then
     * opens the colour bottom sheet. acCused reads the three values back when a colour is chosen.
     */
    public void showColorPicker(String _id, int position, int color) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("speAketh_color", _id);
        editor.putInt("thiTher_color", position);
        editor.putInt("ver_prior_color", color);
        editor.apply();

        // Inflated without a parent because the sheet supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheet = new android.support.design.widget.BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Reads one verse aloud with the same stop-or-start toggle as speakChapter. It queues book,
     * chapter and verse number, a one-second pause, then the verse text carrying the utterance id
     * that SpeechListener waits for.
     */
    public void speakVerse(String verseText, String verseNum) {
        if (utils.isMuted()) {
            utils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        if (ttsReady && !searchActive) {
            HashMap<String, String> ttsParams = new HashMap<>();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                tts.speak(bookName + " " + chapterId + " " + verseNum, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(verseText, TextToSpeech.QUEUE_ADD, ttsParams);
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, ttsParams);
            }
        }
    }

    /**
     * Detaches the cursor when the loader is reset, so the adapter stops reading from data the
     * loader is about to close.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        verseAdapter.swapCursor(null);
    }

    /**
     * Hides the loading overlay and hands the new cursor to the adapter. Every restartLoader call
     * in this class ends here, and the rows are rebound from the fresh cursor.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
    }

    // Called from the colour buttons of the bottom sheet: applies the picked colour to the verse saved by showColorPicker
    public void acCused(View view) {
        // The defaults ("1", position 0 and white) only apply if showColorPicker never stored
        // values.
        String _id = prefs.getString("speAketh_color", "1");
        int position = prefs.getInt("thiTher_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", whiteColor);
        // The position is a list position that counts the header row, which is the same numbering
        // onItemClick and onContextItemSelected pass to showColorPicker.
        View verseView = utils.getViewByPosition(position, listView);
        int grayMark = getResources().getColor(R.color.crImson);
        int blueMark = getResources().getColor(R.color.earnEstly);
        int greenMark = getResources().getColor(R.color.isRael);
        int skyblueMark = getResources().getColor(R.color.shEmaiah);
        int marineblueMark = getResources().getColor(R.color.judGing);
        int pinkMark = getResources().getColor(R.color.forSook);
        int yellowMark = getResources().getColor(R.color.receiVe);

        // Any view id outside the seven colours leaves picked false. Nothing is written or
        // animated, but the loader is still restarted and the sheet dismissed.
        boolean picked = true;
        int newColor = 0;
        switch (view.getId()) {
            case R.id.blue:
                newColor = blueMark;
                break;
            case R.id.gray:
                newColor = grayMark;
                break;
            case R.id.green:
                newColor = greenMark;
                break;
            case R.id.marineblue:
                newColor = marineblueMark;
                break;
            case R.id.pink:
                newColor = pinkMark;
                break;
            case R.id.skyblue:
                newColor = skyblueMark;
                break;
            case R.id.yellow:
                newColor = yellowMark;
                break;
            default:
                picked = false;
                break;
        }
        if (picked) {
            // When setMark succeeds, the row fades from the old colour to the new one and a
            // confirmation is shown. When it fails, the row fades from the new colour back to the
            // old one.
            if (bibleDb.setMark(_id, newColor)) {
                utils.animateBackgroundColor(verseView, priorColor, newColor, 300, dailyFlag);
                utils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                utils.animateBackgroundColor(verseView, newColor, priorColor, 300, dailyFlag);
            }
        }
        // The loader restart reloads the chapter so the stored mark colour is bound by getView.
        // The sheet is dismissed only if one was opened.
        view.setSelected(true);
        getSupportLoaderManager().restartLoader(0, null, this);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Inflates the search and verse menus, wires the search view to this activity, and adjusts the
     * toggle titles and visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.verse_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // For example, with bookName "Acts" and chapterId 2, the hint reads the search_verse text
        // followed by "Acts 2...".
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterId + "...");
        // The searchable info, submit button and query listener are attached only when the system
        // search service is available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem notesMenu = menu.findItem(R.id.notes);
        MenuItem comenMenu = menu.findItem(R.id.comen);
        MenuItem noteMenu = menu.findItem(R.id.note);
        // Menu titles switch to their "hide" wording when comments or notes are currently shown.
        if (showComments) {
            comenMenu.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        if (showNotes) {
            noteMenu.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        // When the notary resource is "0", the notes list entry is hidden.
        if (getResources().getString(R.string.notary).equals("0")) {
            notesMenu.setVisible(false);
        }

        // The show/hide notes entry is hidden in every case, so notes are toggled only through the
        // footer button.
        noteMenu.setVisible(false);

        android.support.v4.view.MenuItemCompat.OnActionExpandListener searchViewCallback = new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Opening the search view greys the sound button and blocks speech through
                // searchActive.
                analytics.trackEvent("Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                // Closing the search view restarts the loader, which replaces any filtered cursor
                // with the full chapter.
                getSupportLoaderManager().restartLoader(0, null, Verses.this);
                return true;
            }
        };

        android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchMenuItem, searchViewCallback);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its own submit handling.
        return false;
    }

    /**
     * Each keystroke marks search as active and runs the adapter filter, which queries through the
     * FilterQueryProvider set in onCreate.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        searchActive = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * Builds the whole screen. Apart from the setup of ads, toolbar, preferences and colours, the
     * chapter-dependent setup runs only when the launch intent carries extras.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verses);

        appContext = Bible.getAppContext();
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        utils = new AppUtils();
        analytics = new AdManager();
        menuTopLayout = findViewById(R.id.menuTop);
        adLayout = findViewById(R.id.adLayout);

        // An interstitial ad is requested through AppUtils before the layout is populated.
        utils.showInterstitialAd(this);

        // The default title is replaced by a custom toolbar view whose title text opens the
        // chapter menu.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams")
            View customView = inflater.inflate(R.layout.toolbar, null);
            toolbarTitle = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Reading state lives in the "BiblePreferences" file, while speech settings come from the
        // default preferences read in onResume.
        prefs = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        bookNameMode = prefs.getString("piecEs", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        bookCount = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        noBanner = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", 1);
        noAdsSubscribed = prefs.getBoolean("meaneStsed", false);
        // The default comes from the native_order string resource parsed as an int, so that
        // resource must hold digits.
        nativeOrder = prefs.getInt("natives", Integer.parseInt(getString(R.string.native_order)));

        // Value 1 starts the ad ring at Facebook and 2 starts it at AdMob native. Any other value
        // requests no ads.
        if (utils.isNetworkConnected() && !noBanner && !noAdsSubscribed) {
            switch (nativeOrder) {
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
            }
        }

        // With ads switched off, the footer is removed and the content padding that made room for
        // it is zeroed.
        if (noBanner || noAdsSubscribed) {
            footerLayout = findViewById(R.id.footer);
            footerLayout.setVisibility(View.GONE);
            contentLayout = findViewById(R.id.contenido);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        if (analytics.tracker != null) {
            analytics.tracker.trackScreen("Verses");
        }

        verseIdView = findViewById(R.id.speAketh);
        verseNumView = findViewById(R.id.ver_numero);
        verseTextView = findViewById(R.id.ver_texto);

        whiteColor = getResources().getColor(R.color.colorWhite);
        blackColor = getResources().getColor(R.color.colorBlack);
        markColor = getResources().getColor(R.color.colorMark);
        softColor = getResources().getColor(R.color.colorSoft);
        softGrayColor = getResources().getColor(R.color.colorSoftGray);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        yellowColor = getResources().getColor(R.color.colorYellow);

        // Applies the saved night-mode setting, which defaults to 1, before the rows are drawn.
        android.support.v7.app.AppCompatDelegate.setDefaultNightMode(modType);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key. Launches from navigateChapter carry
            // neither "Ver" nor "Daily", so those screens start with verseNumber 0 and dailyFlag
            // 0.
            bookId = extras.getInt("Book");
            chapterId = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            lastChapter = extras.getInt("againSt");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // A daily launch also initialises ads, records this chapter as the last read for the
            // book and as the last book, and cancels notification 3010.
            if (dailyFlag == 1) {

                if (utils.isNetworkConnected()) {
                    analytics.initAds();
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterId));
                editor.putInt("lastBook", bookId);
                editor.apply();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }

            // Read after the daily write above, so on a daily launch it holds this chapter.
            lastReadKey = prefs.getString("last" + bookName, null);

            listView = findViewById(android.R.id.list);
            listView.setTextFilterEnabled(true);

            // A white overlay with a centred spinner is laid over the whole content view.
            // onLoadFinished hides it once the first cursor arrives.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            ProgressBar pbProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pbProgressBar.setLayoutParams(params);
            pbProgressBar.setIndeterminate(true);
            // The list also uses the same spinner as its empty view, so the list manages the
            // spinner's visibility while it has no rows.
            listView.setEmptyView(pbProgressBar);

            RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(100, 100);
            pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(pbProgressBar, pbParams);

            ViewGroup rootView = this.findViewById(android.R.id.content);
            rootView.addView(loadingLayout);
            // Loader id 0 is the same id that every restartLoader call in this class refreshes.
            getSupportLoaderManager().initLoader(0, null, this);

            // The database is opened here and closed in onDestroy. The row adapter, the click
            // handlers and navigateChapter all query it.
            bibleDb = new BibleDatabase(this);
            bibleDb.open();

            toolbarTitle.setText(String.format("%s %s", bookName, chapterId));
            // Headings, commentaries and notes are looked up by this index rather than by bookId.
            bookIndex = bibleDb.getBookIndex(bookId);

            LinearLayout layoutHeader = new LinearLayout(this);
            layoutHeader.setOrientation(LinearLayout.VERTICAL);
            TextView chapterHeader = new TextView(this);

            chapterHeader.setText(String.format("%s %s", bookName, chapterId));
            // A saved size of 18 gives the header 31, while no saved size (0) gives 34.
            chapterHeader.setTextSize((fontSize > 0) ? fontSize + 13 : 34);
            chapterHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
            chapterHeader.setPadding(utils.dpToPx(15.0F), utils.dpToPx(15.0F), 0, utils.dpToPx(15.0F));
            chapterHeader.setGravity(Gravity.START);

            // A freshly built LinearLayout has no layout params yet, so the else branch normally
            // supplies new list params.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) layoutHeader.getLayoutParams();
            if (lp != null) {
                lp.width = AbsListView.LayoutParams.MATCH_PARENT;
                lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }
            layoutHeader.setPadding(0, utils.dpToPx(10.0F), 0, 0);
            layoutHeader.setLayoutParams(lp);
            layoutHeader.addView(chapterHeader);
            // The header is added as not selectable, and it shifts every verse row down by one
            // list position.
            listView.addHeaderView(layoutHeader, null, false);

            chapterHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chapterDialog.showChapterMenu(bookId, lastChapter, bookName);
                }
            });

            // The adapter starts with no cursor and receives one in onLoadFinished. getView
            // decorates each bound row with extra data and handlers.
            verseAdapter = new CursorListAdapter(this, R.layout.list_verses, null, projection, viewIds, 0) {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // The parent class has already filled the five projected columns, so every
                    // value below is read back from the row's TextViews.
                    final View view = super.getView(position, convertView, parent);
                    final TextView viewVersId = view.findViewById(R.id.speAketh);
                    final TextView verseTextView = view.findViewById(R.id.ver_texto);
                    final TextView viewVersHead = view.findViewById(R.id.ver_head);
                    final TextView verseNumberTextView = view.findViewById(R.id.ver_numero);
                    final TextView viewVersMark = view.findViewById(R.id.ver_mark);
                    final TextView viewVersBis = view.findViewById(R.id.ver_bis);
                    final TextView verComments = view.findViewById(R.id.ver_com);
                    final TextView verNote = view.findViewById(R.id.ver_nota);
                    ImageView verseMenu = view.findViewById(R.id.ver_menu);
                    ImageView verseShare = view.findViewById(R.id.share_fb);
                    // The raw text is captured before HTML conversion and is reused in the share
                    // quote.
                    final String verseText = String.valueOf(verseTextView.getText());

                    verseTextView.setText(Html.fromHtml(verseText));

                    verseMenu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    verseShare.setColorFilter(getResources().getColor(R.color.colorFB));

                    // Verse number and id must be numeric text. Integer.valueOf throws on anything
                    // else.
                    final int verseNum = Integer.valueOf(verseNumberTextView.getText().toString());
                    final int verseId = Integer.valueOf(viewVersId.getText().toString());

                    final String emojiTextFace = "✝️ " + bookName + " " + chapterId + ":" + verseNum + " \u201C" + verseText + "\u201D 🙏";

                    // Section headings appear only when the headers resource is "1" and the
                    // database has a heading for this verse, and are sized three points above the
                    // saved font size.
                    if (getResources().getString(R.string.headers).equals("1")) {
                        String verseHeading = bibleDb.getHeading(bookIndex, chapterId, verseNum);
                        if (verseHeading != null) {
                            viewVersHead.setVisibility(View.VISIBLE);
                            viewVersHead.setText(verseHeading);
                            if (fontSize > 0) {
                                viewVersHead.setTextSize(fontSize + 3);
                            }
                        } else {
                            viewVersHead.setVisibility(View.GONE);
                        }
                    } else {
                        viewVersHead.setVisibility(View.GONE);
                    }

                    // Commentaries appear only when the commentaries resource is "1", the database
                    // has one, and showComments is set. VerseLinkMethod handles the links inside
                    // the HTML.
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        verComments.setMovementMethod(new VerseLinkMethod());
                        String commentary = bibleDb.getCommentary(bookIndex, chapterId, verseNum);
                        if (commentary != null && showComments) {
                            verComments.setVisibility(View.VISIBLE);
                            verComments.setText(Html.fromHtml(commentary));
                            if (fontSize > 0) {
                                verComments.setTextSize(fontSize - 4);
                            }
                        } else {
                            verComments.setVisibility(View.GONE);
                        }
                    } else {
                        verComments.setVisibility(View.GONE);
                    }

                    // Only the text before the first "|" is shown, so a stored "abc|def" displays
                    // "abc".
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String note = bibleDb.getNote(bookIndex, chapterId, verseNum);
                        if (note != null && showNotes) {
                            verNote.setVisibility(View.VISIBLE);
                            verNote.setText(note.split("\\|")[0]);
                            if (fontSize > 0) {
                                verNote.setTextSize(fontSize - 4);
                            }
                        } else {
                            verNote.setVisibility(View.GONE);
                        }
                    } else {
                        verNote.setVisibility(View.GONE);
                    }

                    final String markText = viewVersMark.getText().toString();
                    final String bisText = viewVersBis.getText().toString();

                    // On a daily launch, the verse matching verseNumber is highlighted in the
                    // primary colour, but only while it carries no mark ("0").
                    if ((dailyFlag == 1) && (verseNum == verseNumber) && markText.equals("0")) {
                        view.setBackgroundColor(primaryColor);
                        verseTextView.setTextColor(whiteColor);
                        verseNumberTextView.setTextColor(yellowColor);
                        verseMenu.setColorFilter(yellowColor);
                        verseShare.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        view.setBackgroundColor(whiteColor);
                        verseTextView.setTextColor(blackColor);
                        verseNumberTextView.setTextColor(primaryColor);
                        verseMenu.setColorFilter(primaryColor);
                        verseShare.setColorFilter(getResources().getColor(R.color.colorFB));
                        // The local markColor hides the field. A stored "1" maps to the colorMark
                        // resource (the field), "0" gives white, and any other number is used
                        // directly as the background colour.
                        int markColor = Integer.parseInt(markText);
                        if (markColor == 1) {
                            markColor = Verses.this.markColor;
                        }
                        if (!markText.equals("0")) {
                            view.setBackgroundColor(markColor);
                        } else {
                            view.setBackgroundColor(whiteColor);
                        }
                    }

                    // A "bis" value of "1" italicises the verse, and any other value sets normal
                    // style so recycled rows do not keep italics.
                    if (bisText.equals("1")) {
                        verseTextView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        verseTextView.setTypeface(null, Typeface.NORMAL);
                    }

                    // For a saved size of 18, the verse number is 20 and the text 18. Commentaries
                    // and notes above use 14, and headings use 21.
                    if (fontSize > 0) {
                        verseNumberTextView.setTextSize(fontSize + 2);
                        verseTextView.setTextSize(fontSize);
                    }

                    // The handlers are set again on every bind because rows are recycled, so each
                    // handler captures the values of the verse currently shown.
                    verNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noteDialog.showNotePopup(verseId);
                        }
                    });

                    verseMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openContextMenu(view);
                        }
                    });

                    verseShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            analytics.trackEvent("Verse", "Menu", "Facebook");
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setQuote(emojiTextFace)
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                            + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                    .build();
                            com.facebook.share.widget.ShareDialog facebookShare = new com.facebook.share.widget.ShareDialog(Verses.this);
                            facebookShare.show(content);
                        }
                    });

                    return view;
                }

            };
            listView.setAdapter(verseAdapter);

            // Scrolling is posted so it runs after the list has laid out. Because the header takes
            // position 0, position n is the n-th verse row.
            if (verseNumber != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(verseNumber);
                    }
                });
            }

            prevButton = findViewById(R.id.prev);
            nextButton = findViewById(R.id.next);

            // The previous arrow is greyed at book 1, chapter 1, and the next arrow at the last
            // book's final chapter. navigateChapter does nothing at those ends.
            if (bookId == 1 && chapterId.equals(1)) {
                prevButton.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                prevButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

            if (bookId == bookCount && chapterId.equals(lastChapter)) {
                nextButton.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                nextButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

            prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {
                    navigateChapter("prev");
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {
                    navigateChapter("next");
                }
            });

            soundButton = findViewById(R.id.sound);
            soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {
                    // Speaks whatever cursor the adapter holds at the moment of the tap.
                    speakChapter(verseAdapter.getCursor());
                }
            });

            // With the commentaries resource set to "0", the button is hidden and no click handler
            // is attached. The same pattern applies to notes below.
            commentsButton = findViewById(R.id.comments);
            if (getResources().getString(R.string.commentaries).equals("0")) {
                commentsButton.setVisibility(View.GONE);
            } else {
                if (showComments) {
                    commentsButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                commentsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View button) {
                        toggleComments();
                    }
                });
            }

            notesButton = findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")) {
                notesButton.setVisibility(View.GONE);
            } else {
                if (showNotes) {
                    notesButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    notesButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                notesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View button) {
                        toggleNotes();
                    }
                });
            }

            textSizeButton = findViewById(R.id.text);
            textSizeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textSizeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {
                    analytics.trackEvent("Chapter", "Click", "Font");
                    // The font dialog receives the whole reading position, including the daily
                    // flag.
                    fontDialog.showFontSizeDialog(
                            verseNumber,
                            bookId,
                            chapterId,
                            lastChapter,
                            bookName,
                            dailyFlag
                    );
                }
            });
            // Long-pressing a row opens verses_menu through onCreateContextMenu.
            registerForContextMenu(listView);

            // A tap toggles a verse's mark. An unmarked verse ("0") opens the colour picker, while
            // a marked one is cleared to 0, faded to white and then reloaded.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    RelativeLayout verHolder = view.findViewById(R.id.ver_holder);
                    final String _id = String.valueOf(((TextView) verHolder.findViewById(R.id.speAketh)).getText());
                    final String priorColor = String.valueOf(((TextView) verHolder.findViewById(R.id.ver_mark)).getText());
                    // The cast relies on getView having set the row background with
                    // setBackgroundColor.
                    final int color = ((ColorDrawable) view.getBackground()).getColor();
                    if (priorColor.equals("0")) {
                        showColorPicker(_id, pos, color);
                    } else {
                        bibleDb.setMark(_id, 0);
                        utils.animateBackgroundColor(verHolder, color, whiteColor, 300, dailyFlag);
                        utils.showSnackbar(findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    view.setSelected(true);
                    getSupportLoaderManager().restartLoader(0, null, Verses.this);
                }
            });

        }

        // An empty query returns the adapter's current cursor. A single character returns the
        // whole chapter, while two or more characters run a search, so "a" lists every verse and
        // "lo" searches for "lo".
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if ((constraint == null) || (constraint.length() == 0)) {
                    return verseAdapter.getCursor();
                }
                if (constraint.length() > 1) {
                    return bibleDb.searchVerses(bookId, chapterId, constraint.toString());
                } else {
                    return bibleDb.getVerses(bookId, chapterId);
                }
            }
        });

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapterDialog.showChapterMenu(bookId, lastChapter, bookName);
            }
        });

        // Swiping right goes to the previous chapter and swiping left to the next. Swiping up
        // hides the top menu and swiping down shows it again.
        listView.setOnTouchListener(new GestureTouchListener(Verses.this) {
            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeUp() {
                menuTopLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeDown() {
                menuTopLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // Opens the previous or next chapter, crossing into the neighbouring book at its edges
    public void navigateChapter(String button) {
        Intent intent;
        // Any speech is stopped before leaving, since the new screen builds its own engine.
        switch (button) {
            case "next":
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Inside the book, the next chapter is saved as the book's last-read chapter and
                // opened with the same lastChapter. On a daily launch this screen finishes first,
                // so back does not return to it.
                if (!chapterId.equals(lastChapter)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterId + 1));
                    editor.apply();
                    intent = new Intent(this, Verses.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterId + 1);
                    intent.putExtra("againSt", lastChapter);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                        startActivity(intent);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    // At the last chapter, the next book opens at chapter 1. Its name goes through
                    // utils.decryptRc4 with bookNameMode, and its chapter count becomes the new
                    // lastChapter. For example, book 3's last chapter leads to book 4, chapter 1.
                    int nroBook = bookId + 1;
                    if (nroBook <= bookCount) {
                        String libro = bibleDb.getBookName(nroBook);
                        libro = utils.decryptRc4(libro, bookNameMode);
                        int lastCap = bibleDb.getChapterCount(nroBook);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + libro, String.valueOf(1));
                        editor.apply();

                        intent = new Intent(this, Verses.class);
                        intent.putExtra("Book", nroBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("againSt", lastCap);
                        intent.putExtra("BookName", libro);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                    } else {
                        // Past the final book nothing is launched, and the return also skips the
                        // slide animation.
                        return;
                    }
                }
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case "prev":
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Inside the book, the previous chapter is saved and opened.
                if (chapterId != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterId - 1));
                    editor.apply();
                    intent = new Intent(this, Verses.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterId - 1);
                    intent.putExtra("againSt", lastChapter);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                        startActivity(intent);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    // At chapter 1, the previous book opens at its last chapter, and that chapter
                    // count is both the starting chapter and the new lastChapter. From book 1 the
                    // index becomes 0 and the method returns without launching.
                    int nroBook = bookId - 1;
                    if (nroBook != 0) {
                        String libro = bibleDb.getBookName(nroBook);
                        libro = utils.decryptRc4(libro, bookNameMode);
                        int lastCap = bibleDb.getChapterCount(nroBook);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + libro, String.valueOf(lastCap));
                        editor.apply();

                        intent = new Intent(this, Verses.class);
                        intent.putExtra("Book", nroBook);
                        intent.putExtra("Chap", lastCap);
                        intent.putExtra("againSt", lastCap);
                        intent.putExtra("BookName", libro);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                    } else {
                        return;
                    }
                }
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Prepares the long-press menu for the pressed row. The share entry for the com.whatsapp
     * package appears only when that package is installed, and the favourite and mark titles
     * reflect the verse's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verses_menu, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);

        // The pressed row's root is expected to be the RelativeLayout that holds the verse views.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verHolder = (RelativeLayout) info.targetView;

        String _id = String.valueOf(((TextView) verHolder.findViewById(R.id.speAketh)).getText());

        if (getResources().getString(R.string.notary).equals("0")) {
            note.setVisible(false);
        }
        if (utils.isPackageInstalled("com.whatsapp")) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        if (bibleDb.isFavorite(_id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }
        // The mark title depends on the background colour. White reads as unmarked, and any other
        // colour offers removal.
        int color = ((ColorDrawable) verHolder.getBackground()).getColor();
        if (color == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Handles the long-press menu for one verse. Every value comes from the pressed row's
     * TextViews, so the shared text is the HTML-converted text as displayed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        RelativeLayout verHolder = (RelativeLayout) info.targetView;

        final TextView viewVersId = verHolder.findViewById(R.id.speAketh);
        final TextView viewVersNum = verHolder.findViewById(R.id.ver_numero);
        final TextView viewVersText = verHolder.findViewById(R.id.ver_texto);
        final TextView viewVersMark = verHolder.findViewById(R.id.ver_mark);
        final TextView viewVersBis = verHolder.findViewById(R.id.ver_bis);

        final String priorColor = String.valueOf(viewVersMark.getText());
        final String _id = String.valueOf(viewVersId.getText());
        final String verse = String.valueOf(viewVersNum.getText());
        final String verseText = String.valueOf(viewVersText.getText());

        final String emojiTextFace = "✝️ " + bookName + " " + chapterId + ":" + verse + " \u201C" + verseText + "\u201D 🙏";

        // The plain-text share body holds the reference, the quoted verse, the app name and its
        // store page address.
        final String sharedText = bookName + " " + chapterId + ":" + verse + "\n\"" + verseText + "\"\n" + getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent;

        switch (item.getItemId()) {
            case R.id.face:
                analytics.trackEvent("Chapter", "Menu", "Facebook");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(emojiTextFace)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                com.facebook.share.widget.ShareDialog facebookShare = new com.facebook.share.widget.ShareDialog(this);
                facebookShare.show(content);
                return true;
            case R.id.share:
                analytics.trackEvent("Chapter", "Menu", "Share");
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                return true;
            case R.id.copy:
                analytics.trackEvent("Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(sharedText);
                    String copyOk = String.valueOf(getResources().getText(R.string.copy_ok));
                    utils.showSnackbar(findViewById(android.R.id.content), copyOk, "SHORT");
                }
                return true;
            case R.id.fav:
                analytics.trackEvent("Chapter", "Menu", "Favorites");
                // toggleFavorite returns true when the verse became a favourite and false when it
                // was removed, which picks the message shown.
                if (bibleDb.toggleFavorite(_id)) {
                    String favOk = String.valueOf(getResources().getText(R.string.fav_ok));
                    utils.showSnackbar(findViewById(android.R.id.content), favOk, "SHORT");
                } else {
                    String favOk = String.valueOf(getResources().getText(R.string.fav_ok_del));
                    utils.showSnackbar(findViewById(android.R.id.content), favOk, "SHORT");
                }
                getSupportLoaderManager().restartLoader(0, null, Verses.this);
                return true;
            case R.id.mark:
                analytics.trackEvent("Chapter", "Menu", "Mark");
                int color = ((ColorDrawable) verHolder.getBackground()).getColor();
                if (priorColor.equals("0")) {
                    // Marking mirrors the row tap: an unmarked verse opens the colour sheet, and a
                    // marked one is cleared. The clearing animation here is given 0 in place of
                    // dailyFlag.
                    showColorPicker(_id, position, color);
                } else {
                    bibleDb.setMark(_id, 0);
                    utils.animateBackgroundColor(verHolder, color, whiteColor, 300, 0);
                    String removed = String.valueOf(getResources().getText(R.string.mark_ok_del));
                    utils.showSnackbar(findViewById(android.R.id.content), removed, "SHORT");
                }
                getSupportLoaderManager().restartLoader(0, null, Verses.this);
                return true;
            case R.id.listen:
                analytics.trackEvent("Chapter", "Menu", "Listen");
                speakVerse(verseText, verse);
                return true;
            case R.id.note:
                analytics.trackEvent("Chapter", "Menu", "Notes");
                // The verse id must be numeric text for the note popup.
                noteDialog.showNotePopup(Integer.parseInt(_id));
                return true;
            case R.id.whats:
                // The package is checked again, and an ActivityNotFoundException is ignored so the
                // menu still closes normally.
                if (utils.isPackageInstalled("com.whatsapp")) {
                    try {
                        analytics.trackEvent("Chapter", "Menu", "Whatspapp");
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Top menu entries either open other screens, start the chapter-wide speech, or call the
        // same toggles and dialogs as the footer buttons.
        switch (item.getItemId()) {
            case R.id.chapters:
                analytics.trackEvent("Chapter", "Top Menu", "Chap modal");
                chapterDialog.showChapterMenu(bookId, lastChapter, bookName);
                return true;
            case R.id.comen:
                analytics.trackEvent("Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;
            case R.id.favorites:
                analytics.trackEvent("Chapter", "Top Menu", "Favorites");
                intent = new Intent(Verses.this, Favorites.class);
                startActivity(intent);
                return true;
            case R.id.init:
                analytics.trackEvent("Chapter", "Top Menu", "Home");
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;
            case R.id.listen:
                analytics.trackEvent("Chapter", "Top Menu", "Listen");
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.menu_ads:
                analytics.trackEvent("Chapter", "Top Menu", "Remove ads");
                intent = new Intent(this, Subscription.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                analytics.trackEvent("Chapter", "Top Menu", "Settings");
                intent = new Intent(Verses.this, Settings.class);
                startActivity(intent);
                return true;
            case R.id.note:
                analytics.trackEvent("Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;
            case R.id.notes:
                analytics.trackEvent("Chapter", "Top Menu", "Notes");
                intent = new Intent(Verses.this, Notes.class);
                startActivity(intent);
                return true;
            case R.id.text_size:
                analytics.trackEvent("Chapter", "Top Menu", "Text size");
                fontDialog.showFontSizeDialog(
                        verseNumber,
                        bookId,
                        chapterId,
                        lastChapter,
                        bookName,
                        dailyFlag
                );
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The toolbar's up arrow follows the same path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Saves the flipped setting and recreates the activity, so onCreate rebinds every row with the
     * new visibility and button colour.
     */
    public void toggleComments() {
        boolean show = !showComments;
        if (!show) {
            commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showComments", show).apply();
        recreate();
    }

    /**
     * Same flip-and-recreate cycle as toggleComments, applied to notes.
     */
    public void toggleNotes() {
        boolean show = !showNotes;
        if (!show) {
            notesButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNotes", show).apply();
        recreate();
    }

    @Override
    public void onBackPressed() {
        // A screen opened at a specific verse, and not from the daily notification, simply closes.
        // Every other case, including launches from navigateChapter where verseNumber is 0,
        // replaces this screen with the book's chapter list.
        if (verseNumber != 0 && dailyFlag == 0) {
            finish();
        } else {
            Intent intent = new Intent(this, Chapters.class);
            intent.putExtra("Book", bookId);
            intent.putExtra("BookName", bookName);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the speech engine and the database handle before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // bibleDb is null if onCreate did not reach the chapter.
        if (bibleDb != null) {
            bibleDb.close();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the speech settings on every resume and, unless speech is under way, replaces the
     * engine so new settings take effect.
     */
    @Override
    public void onResume() {
        super.onResume();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = defaultPrefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        // Both settings are stored as integers where 0 means not set.
        ttsSpeed = defaultPrefs.getInt("pref_audio_speed", 0);
        ttsPitch = defaultPrefs.getInt("pref_audio_voice", 0);

        // An unset speed gives 1.1 and a stored 15 gives 1.5. An unset pitch gives 0.8 and a
        // stored 12 gives 1.2.
        ttsSpeed = (ttsSpeed == 0) ? 1.1 : (float) ttsSpeed / 10.0F;
        ttsPitch = (ttsPitch == 0) ? 0.8 : (float) ttsPitch / 10.0F;

        // An engine bound at an earlier resume is kept while it reads; otherwise it is shut down
        // before it is replaced, so that changed settings apply.
        if (tts != null && tts.isSpeaking()) {
            return;
        }
        if (tts != null) {
            tts.shutdown();
        }
        // The engine is requested by the package name com.google.android.tts. ttsReady is set and
        // the language, pitch and rate are applied only on success.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    // The language setting is read as a BCP 47 tag.
                    tts.setLanguage(Locale.forLanguageTag(ttsLanguage));
                    tts.setPitch((float) ttsPitch);
                    tts.setSpeechRate((float) ttsSpeed);
                }
            }
        }, "com.google.android.tts");

        // The listener is attached straight away, before initialisation finishes, so utterances
        // queued later report their completion.
        tts.setOnUtteranceProgressListener(new SpeechListener());
    }

    /**
     * Listens for utterance events and restores the sound button when speech that carries an
     * utterance id finishes.
     */
    public class SpeechListener extends UtteranceProgressListener {
        @Override
        public void onStart(String s) {
        }

        @Override
        public void onError(String s) {
        }

        @Override
        public void onDone(String s) {
            // Progress callbacks arrive off the main thread, so the colour change is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }
}
