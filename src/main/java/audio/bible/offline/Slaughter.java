/*
 * Read-only content provider that serves book, chapter, verse, favorite and note cursors from
 * BibleDatabase under the audio.bible.offline authority. query turns the URI path into a code
 * through the static UriMatcher and calls the matching helper query. insert, update, delete and
 * getType do nothing and return 0 or null.
 */
package audio.bible.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class Slaughter extends ContentProvider {
    public static final Uri booksUri = Uri.parse("content://audio.bible.offline/books");
    private static final int BOOKS = 1;
    public static final Uri chapsUri = Uri.parse("content://audio.bible.offline/chaps");
    private static final int CHAPS = 2;
    public static final Uri versUri = Uri.parse("content://audio.bible.offline/vers");
    private static final int VERS = 3;
    public static final Uri favsUri = Uri.parse("content://audio.bible.offline/favs");
    private static final int FAVS = 4;
    public static final Uri notsUri = Uri.parse("content://audio.bible.offline/nots");
    private static final int NOTS = 5;
    /**
     * With NO_MATCH as the root code, an unknown path gives -1, which falls through query's switch
     * to null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    BibleDatabase dbHelper;

    static {
        uriMatcher.addURI("audio.bible.offline", "books", BOOKS);
        uriMatcher.addURI("audio.bible.offline", "chaps", CHAPS);
        uriMatcher.addURI("audio.bible.offline", "vers", VERS);
        uriMatcher.addURI("audio.bible.offline", "favs", FAVS);
        uriMatcher.addURI("audio.bible.offline", "nots", NOTS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is opened on each query.
        dbHelper = new BibleDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        // The database is opened before the match is checked, so an unknown URI still opens it.
        dbHelper.open();
        switch (uriType) {
            case BOOKS:
                return dbHelper.queryBooks();
            case CHAPS:
                // The sortOrder argument carries an integer parameter rather than an ordering. A
                // null or non-numeric value throws NumberFormatException.
                return dbHelper.queryChapters(Integer.valueOf(sortOrder));
            case VERS:
                // Takes two integers, sortOrder first and selection second. Example: sortOrder "3"
                // and selection "12" call queryVerses(3, 12).
                return dbHelper.queryVerses(Integer.valueOf(sortOrder), Integer.valueOf(selection));
            case FAVS:
                return dbHelper.queryFavorites();
            case NOTS:
                return dbHelper.queryNotes();
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }
}
