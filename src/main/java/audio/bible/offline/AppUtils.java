/*
 * Collects helpers that the app's screens call through an instance. They cover unit and device
 * queries, list-view lookup, string decoding and RC4 decryption, snackbar and dialog display,
 * chapter navigation, and a repeating verse reminder. Each instance takes the application context
 * from Bible.getContext() when it is built, and most methods use it to reach system services,
 * resources, or the "BiblePreferences" and default shared preferences. The click counter on the
 * Bible application object links showInterstitialAd, which advances it, with showRatePrompt, which
 * reports it. scheduleVerseReminder calls cancelVerseReminder first, and both build the same
 * broadcast intent to Kingdom with request code 0.
 */
package audio.bible.offline;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /**
     * Replaced by a new AdManager on each call to showInterstitialAd or showRatePrompt. The rate
     * prompt's button listeners read this field when clicked, so a later call on the same instance
     * changes which tracker they use.
     */
    private AdManager tracker;

    /**
     * Captured once at construction and used by nearly every method, so Bible.getContext() must
     * already return a context when an AppUtils is created.
     */
    private Context context = Bible.getContext();

    /**
     * Upper-cases the first letter at the start and the first letter after any whitespace, leaving
     * everything else as it is. Null or empty input is returned unchanged. A digit does not clear
     * the flag, so " 3rd gen" becomes " 3Rd Gen" and "galaxy  s9" becomes "Galaxy  S9".
     */
    private String capitalizeWords(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        boolean capital = true;

        String result = "";
        for (char c : input.toCharArray()) {
            if (capital && Character.isLetter(c)) {
                result += Character.toUpperCase(c);
                capital = false;
                // Skips the plain append below, since the upper-case form was already added.
                continue;
            } else if (Character.isWhitespace(c)) {
                capital = true;
            }
            result += c;
        }

        return result;
    }

    /**
     * Scales by the display density and truncates toward zero. At a density of 2.0, 10.6 dp gives
     * 21.2 and returns 21.
     */
    public int dpToPx(float val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, context.getResources().getDisplayMetrics());
    }

    /**
     * Both ends are inclusive: randomBetween(1, 2) yields 1 or 2, because nextInt(2) gives 0 or 1.
     * max must not be below min, or nextInt receives a non-positive bound and throws
     * IllegalArgumentException.
     */
    public int randomBetween(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * A row on screen is returned as its live child view. Any other position asks the adapter for
     * a new view with no recycled view, and that view is not attached to the list.
     */
    public View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // With first visible position 10 and 5 children, the last is 14. Position 12 then maps to
        // child index 2, while position 20 goes to the adapter.
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - firstListItemPosition);
        }
    }

    public String getInstallerPackage() {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * Decodes the input and returns the result as a UTF-8 string.
     */
    public String decodeUtf8(String in) {
        // Starts as an empty array, so if Decoder.decode throws, the method carries on and returns
        // an empty string.
        byte[] decoded = new byte[0];
        try {
            decoded = Decoder.decode(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // UTF-8 is a charset every Java platform must support, so out stays null only if that
        // catch runs.
        String out = null;

        try {
            out = new String(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Decrypts an encoded RC4 cipher text with the given key and returns the plain text, or null on failure.
     */
    public String decryptRc4(String cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            // The key bytes and the returned string both use the platform default charset. A null
            // key throws NullPointerException, which none of these catches handle.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "RC4");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The cipher text passes through Decoder.decode before decryption. Any of the caught
            // exceptions makes the method return null.
            byte[] plainText = cipher.doFinal(Decoder.decode(cipherText));
            return new String(plainText);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides from the shared click count whether to show an interstitial, then increments the
     * count on every call. With first_inter 3 and other_inter 5, clicks 3 shows type 1, and clicks
     * 8, 13, 18 pass the modulo test.
     */
    public void showInterstitialAd(Activity activity) {
        tracker = new AdManager();
        int clicks = ((Bible) activity.getApplication()).getClickCount();
        // Both resources must hold integer text, or Integer.valueOf throws NumberFormatException.
        // An other_inter of zero makes the remainder below throw ArithmeticException.
        int otherInter = Integer.valueOf(context.getResources().getString(R.string.other_inter));
        int firstInter = Integer.valueOf(context.getResources().getString(R.string.first_inter));
        if (clicks == firstInter) {
            tracker.trackEvent("Counter", "Admob", "Click: " + clicks);
            tracker.showInterstitial(1);
        } else {
            // Java's remainder of a negative multiple is zero, so counts below first_inter can
            // qualify too. With 10 and 5, clicks 0 and 5 both pass.
            if ((clicks - firstInter) % otherInter == 0) {
                tracker.trackEvent("Counter", "FB", "Click: " + clicks);
                if (isFacebookInstalled()) {
                    // Pick one of the two interstitial types at random
                    tracker.showInterstitial(randomBetween(1, 2));
                } else {
                    tracker.showInterstitial(1);
                }
            }
        }
        // The increment comes after the checks, so the comparisons above use the count as it was
        // before this call.
        int newCount = clicks + 1;
        ((Bible) activity.getApplication()).setClickCount(newCount);
    }

    // Animates an existing view
    public void animateBackgroundColor(final View view, final int colorFrom, final int colorTo, int duration, final int mode) {
        // The view must contain these four children for mode 1. Other modes never touch them and
        // change only the background.
        final TextView text = view.findViewById(R.id.ver_texto);
        final TextView num = view.findViewById(R.id.ver_numero);
        final ImageView menu = view.findViewById(R.id.ver_menu);
        final ImageView share = view.findViewById(R.id.share_fb);
        // ArgbEvaluator interpolates alpha, red, green and blue as one color between the two
        // packed ints.
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((int) animator.getAnimatedValue());
                // Update other views
                if (mode == 1) {
                    text.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    num.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    menu.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                    share.setColorFilter(context.getResources().getColor(R.color.colorFB));
                }
            }
        });
        colorAnimation.start();
    }

    /**
     * length must be exactly "SHORT" or "LONG". Any other value shows nothing, and null makes the
     * string switch throw NullPointerException.
     */
    public void showSnackbar(View view, String text, String length) {
        Snackbar snackbar = null;
        switch (length) {
            case "SHORT":
                snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
                break;
            case "LONG":
                snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
                break;
        }
        if (snackbar != null) {
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(context.getResources().getColor(R.color.colorSoft));
            // Looks up the design library's own snackbar_text id inside the snackbar layout to
            // restyle its message.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            textView.setTextSize(15);
            textView.setMaxLines(2);
            snackbar.show();
        }
    }

    /**
     * Stores the chapter as a string under "last" plus the book name and the book index under
     * "lastBook", then opens Verses with all five values as extras.
     */
    public void openChapter(String book, int newChap, int openBook, int verse, int lastChapter) {
        String openChap = String.valueOf(newChap);
        SharedPreferences.Editor editor = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit();
        editor.putString("last" + book, openChap);
        editor.putInt("lastBook", openBook);
        editor.apply();
        Intent viewChapter = new Intent(context, Verses.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        viewChapter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewChapter.putExtra("Book", openBook);
        viewChapter.putExtra("Chap", newChap);
        viewChapter.putExtra("Ver", verse);
        viewChapter.putExtra("againSt", lastChapter);
        viewChapter.putExtra("BookName", book);
        context.startActivity(viewChapter);
    }

    public int getVersionCode() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if it is not, the checked exception
            // becomes an unchecked one.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Builds a titleless dialog that only its buttons can close. "No" and "Yes" both store numRun
     * 100 and log the click count; "Later" only dismisses.
     */
    public void showRatePrompt(final Activity activity) {
        tracker = new AdManager();
        final int clicks = ((Bible) activity.getApplication()).getClickCount();
        final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(activity);
        if (!Build.VERSION.RELEASE.startsWith("1.") && !Build.VERSION.RELEASE.startsWith("2.0") &&
                !Build.VERSION.RELEASE.startsWith("2.1") &&
                (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW ||
                        context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM)) {
            assert context.getSystemService(Context.WINDOW_SERVICE) != null;
            // The rotation is queried but not acted on
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.rate_prompt, null);
        ImageView stars = layout.findViewById(R.id.stars);
        // This counter belongs to the listener, so it restarts with each dialog and begins at 1.
        // The fourth tap reaches 5 and sets noBanner true, the ninth reaches 10 and sets it false,
        // and later taps do nothing.
        stars.setOnClickListener(new View.OnClickListener() {
            int clicks = 1;

            public void onClick(View v) {
                this.clicks++;
                if (this.clicks == 5) {
                    prefs.edit().putBoolean("noBanner", true).apply();
                    return;
                }
                if (this.clicks == 10) {
                    prefs.edit().putBoolean("noBanner", false).apply();
                }
            }
        });
        TextView message = layout.findViewById(R.id.promptMessage);
        message.setText(activity.getString(R.string.like_message));
        Button no = layout.findViewById(R.id.promptNo);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Uses the outer final clicks, the application count read when the dialog was
                // built, not the stars listener's own counter.
                tracker.trackEvent("Rate Popup", "No", String.valueOf(clicks));
                Toast toast = Toast.makeText(activity, activity.getString(R.string.like_sorry), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                prefs.edit().putInt("numRun", 100).apply();
            }
        });
        Button later = layout.findViewById(R.id.promptLater);
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yes = layout.findViewById(R.id.promptYes);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                tracker.trackEvent("Rate Popup", "Yes", String.valueOf(clicks));
                Toast toast = Toast.makeText(activity, activity.getString(R.string.like_vote), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                prefs.edit().putInt("numRun", 100).apply();
                // Builds the store details link from this app's package name and opens it with
                // ACTION_VIEW.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Schedules the verse notification at the given time and frequency
     */
    public void scheduleVerseReminder(String time, String frequency) {
        // Uses the default shared preferences, not the "BiblePreferences" file that openChapter
        // and showRatePrompt use.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Cancel existing reminders
        cancelVerseReminder();
        // Schedule new reminder
        String[] tokens = time.split(":");
        // time must be "hours:minutes"; "7:05" gives hours 7 and minutes 5. It is later stored as
        // "7:5", because the integers lose their padding.
        int minutes = Integer.parseInt(tokens[1]);
        int hours = Integer.parseInt(tokens[0]);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, Kingdom.class);
        // Same intent and request code 0 as cancelVerseReminder. FLAG_UPDATE_CURRENT reuses a
        // matching pending intent if one exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the alarm
        Calendar correctTime = Calendar.getInstance();
        correctTime.set(Calendar.HOUR_OF_DAY, hours);
        correctTime.set(Calendar.MINUTE, minutes);
        // Milliseconds are not reset, so the trigger time keeps the current millisecond value.
        correctTime.set(Calendar.SECOND, 0);
        // Without an AlarmManager nothing is saved, although the old reminder was already
        // cancelled.
        if (alarmManager != null) {
            switch (frequency) {
                case "day":
                    // A time already past today starts tomorrow.
                    if (!correctTime.after(Calendar.getInstance())) {
                        correctTime.add(Calendar.DATE, 1);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, correctTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                    editor.putString("verTime", hours + ":" + minutes).apply();
                    break;
                case "week":
                    editor.putString("verTime", hours + ":" + minutes).apply();
                    // Moves to Sunday within the current week as the default locale counts weeks,
                    // which can fall before or after today.
                    correctTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    // A Sunday already past, this week or earlier today, gives way to the next one.
                    if (!correctTime.after(Calendar.getInstance())) {
                        correctTime.add(Calendar.DATE, 7);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, correctTime.getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                case "never":
                    // No alarm is set here; the earlier cancel leaves none. The value is saved by
                    // the apply call after the switch.
                    editor.putString("verTime", "0:00");
                    break;
                // An unknown frequency also leaves no alarm, yet it is still stored as verFreq.
                default:
                    break;
            }
            editor.putString("verFreq", frequency);
            editor.apply();
        }
    }

    /**
     * Returns true exactly when the package manager returns application info for the name.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives the API level, then the release string, for example "28 (9)".
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * Drops the final character. An empty string makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public String removeLastChar(String string) {
        return string.substring(0, string.length() - 1);
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "acme" with model "X1" gives "Acme X1", while
        // model "acme X1" alone becomes "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", then reformats with the default SimpleDateFormat pattern of
     * the default locale. If parsing fails, myDate stays null and format throws.
     */
    public String formatDate(String oldDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date myDate = null;
        try {
            myDate = dateFormat.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat();
        return timeFormat.format(myDate);
    }

    /**
     * Tries the SIM country first, then the network country, but only on phones that are not CDMA.
     * A code is accepted only if it has exactly two letters, and it is returned in lower case;
     * otherwise the result is null.
     */
    public String getCountryCode() {
        String countryCode = null;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm != null ? tm.getSimCountryIso() : null;
            if (countryCodeValue != null && countryCodeValue.length() == 2) {
                countryCode = countryCodeValue.toLowerCase(Locale.US);
            } else if ((tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)) {
                countryCodeValue = tm != null ? tm.getNetworkCountryIso() : null;
                if (countryCodeValue != null && countryCodeValue.length() == 2) {
                    countryCode = countryCodeValue.toLowerCase(Locale.US);
                }
            }
        } catch (Exception ignore) {
            // Any exception returns whatever was set so far, which is null in this method.
            return countryCode;
        }
        return countryCode;
    }

    /**
     * Joins the UTF-16 code unit values with colons, so "Hi" gives "72:105" and "é" gives "233".
     * An empty string gives "".
     */
    public String toAsciiCodes(final String string) {
        final StringBuilder r = new StringBuilder();

        for (int i = 0; i < string.length(); i++) {
            r.append((int) string.charAt(i));
            if (i != string.length() - 1) {
                r.append(":");
            }
        }

        return r.toString();
    }

    /**
     * Integer form of isFacebookInstalled, 1 for true and 0 for false.
     */
    public int getFacebookInstalledFlag() {
        return isFacebookInstalled() ? 1 : 0;
    }

    /**
     * True if any one of the four listed packages is installed; evaluation stops at the first
     * match.
     */
    public boolean isFacebookInstalled() {
        return isPackageInstalled("com.facebook.katana")
                || isPackageInstalled("com.facebook.orca")
                || isPackageInstalled("com.facebook.android")
                || isPackageInstalled("com.facebook.lite");
    }

    /**
     * Only the music stream is checked, and a missing AudioManager is reported as not muted.
     */
    public boolean isMuted() {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
    }

    /**
     * True if any listed network reports CONNECTED; the loop keeps going after a match without
     * changing the result.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    public void cancelVerseReminder() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, Kingdom.class);
        PendingIntent alarmPendingIntent =
                PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (alarmManager != null) {
            try {
                // Any exception from cancel is ignored, including one caused by a null lookup when
                // nothing was scheduled.
                alarmManager.cancel(alarmPendingIntent);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns the 24-hour hour and the minute, so 3:07 pm gives {15, 7}.
     */
    public int[] getCurrentHourMinute() {
        Calendar cal = Calendar.getInstance();
        int mHour = cal.get(Calendar.HOUR_OF_DAY);
        int mMinute = cal.get(Calendar.MINUTE);
        return new int[]{mHour, mMinute};
    }
}
