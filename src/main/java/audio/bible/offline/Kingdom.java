/*
 * Opens the database and takes one random verse, reading its book id, chapter, number and text
 * plus the book's decrypted name and chapter count. It closes the cursor and database before
 * building the notification. Those values become the Verses extras in the tap's PendingIntent and
 * the notification's title and text. On Android 8 and later the channel is created before posting.
 */
package audio.bible.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Fired by the daily-verse alarm: posts notification 3010 with a verse from the database. A tap
 * opens the verse highlighted ("Daily" 1); its action opens the settings through Thing.
 */
public class Kingdom extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils utils = new AppUtils();
        BibleDatabase bibleDb = new BibleDatabase(context);
        // open must precede the queries, which all use its handle.
        bibleDb.open();
        // getVerse has already moved to the row, so columns are read directly; an empty table
        // gives an empty cursor here.
        Cursor verse = bibleDb.getRandomVerse();
        int bookId = verse.getInt(verse.getColumnIndex("libro"));
        int chapter = verse.getInt(verse.getColumnIndex("capitulo"));
        int number = verse.getInt(verse.getColumnIndex("numero"));
        String text = verse.getString(verse.getColumnIndex("texto"));
        String key = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getString("piecEs", "DEFAULT");
        String bookName = utils.decryptRc4(bibleDb.getBookName(bookId), key);
        // Passed as againSt, the chapter count Verses also receives from the other screens.
        int lastChapter = bibleDb.getChapterCount(bookId);
        verse.close();
        bibleDb.close();

        Intent readIntent = new Intent(context, Verses.class);
        readIntent.putExtra("Book", bookId);
        readIntent.putExtra("Chap", chapter);
        readIntent.putExtra("Ver", number);
        readIntent.putExtra("againSt", lastChapter);
        readIntent.putExtra("BookName", bookName);
        readIntent.putExtra("Daily", 1);
        // Request codes 0 and 1 keep the two PendingIntents separate. FLAG_UPDATE_CURRENT replaces
        // the extras of an earlier one, so a tap opens this alarm's verse rather than an older
        // one.
        PendingIntent read = PendingIntent.getActivity(context, 0, readIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent settings = PendingIntent.getActivity(context, 1, new Intent(context, Thing.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists with the same values does nothing, so this
            // can run on every alarm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_verse), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(bookName + " " + chapter + ":" + number)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(read)
                .setAutoCancel(true)
                .addAction(0, context.getString(R.string.settings), settings);
        // A fixed id replaces the previous daily notification instead of adding another.
        manager.notify(3010, builder.build());
    }
}
