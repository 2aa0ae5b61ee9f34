/*
 * Wraps the SQLite file bible.db. The first getWritableDatabase call finds no database, so
 * onCreate runs the raw SQL script once; createDatabase forces that without keeping a handle. open
 * stores the writable handle in db, which every query method uses, so open must come before any
 * query. Methods returning a Cursor leave closing it to the caller, while firstString and firstInt
 * close their own. getBookIndex and getReferencedBookNumber translate between book id and book
 * index.
 */
package audio.bible.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible database: books, verses with their marks and favourites, and headings, commentary and
 * notes keyed by the book index. It is built from res/raw/bible.sql the first time it is opened.
 * A book's id is its place in the book list; its index is what headings, commentary, notes and
 * "B:" links use.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bible.db";
    /**
     * Base verse query with book id and chapter as its two placeholders; callers append the
     * ordering or extra conditions. The _id column is what Android's CursorAdapter needs for row
     * ids.
     */
    private static final String VERSE_COLUMNS = "SELECT _id, numero, texto, mark, bis FROM versiculos WHERE libro = ? AND capitulo = ?";
    // Rows of the favourites and notes lists: the verse, its book's name and last chapter, and a text
    private static final String LISTED_VERSE = "SELECT v._id, v.libro, v.capitulo, v.numero, %s AS texto, l.nombre, "
            + "(SELECT MAX(capitulo) FROM versiculos WHERE libro = v.libro) AS capitulos FROM ";
    /**
     * Used only by onCreate to open the raw script.
     */
    private final Context context;
    /**
     * Null until open() is called.
     */
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        // Version 1: onCreate runs only while the file has no schema version yet, and onUpgrade is
        // empty.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    // Runs each statement of the script: a statement ends with ";" at the end of a line
    @Override
    public void onCreate(SQLiteDatabase database) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.bible), "UTF-8"))) {
            // Collects lines until one ends with ';', then runs them as one statement. For
            // example, a line ending in "VALUES (1," followed by one ending in "'x');" execute
            // together. Text after the last line ending in ';' is never executed.
            StringBuilder statement = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                // Only lines starting exactly with -- are dropped; an indented comment line stays
                // part of the statement.
                if (line.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.endsWith(";")) {
                    database.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // Rethrown unchecked so the open fails. SQLiteOpenHelper runs onCreate inside a
            // transaction, so the partial schema is rolled back and the script runs again on the
            // next open.
            throw new IllegalStateException("Cannot read the Bible script", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void createDatabase() {
        getWritableDatabase();
        // Closes the helper's database again, so db stays unset and open() is still needed before
        // queries.
        close();
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Returns column 0 of the first row as text, or null when there is no row or the value is SQL
     * NULL; the finally block closes the cursor even if getString throws.
     */
    private String firstString(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps null to 0. For example, getChapterCount for a book with no verses gets one row holding
     * NULL from MAX, hence 0. Non-numeric text makes parseInt throw.
     */
    private int firstInt(String sql, String... args) {
        String value = firstString(sql, args);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Cursor queryBooks() {
        return db.rawQuery("SELECT _id, nombre FROM libros ORDER BY _id", null);
    }

    public Cursor getBooks() {
        return queryBooks();
    }

    public String getBookName(int bookId) {
        return firstString("SELECT nombre FROM libros WHERE _id = ?", String.valueOf(bookId));
    }

    /**
     * Returns 0 when no book has this id; getReferencedBookNumber likewise returns 0 for an
     * unknown index.
     */
    public int getBookIndex(int bookId) {
        return firstInt("SELECT indice FROM libros WHERE _id = ?", String.valueOf(bookId));
    }

    public String getReferencedBookName(int bookIndex) {
        return firstString("SELECT nombre FROM libros WHERE indice = ?", String.valueOf(bookIndex));
    }

    public int getReferencedBookNumber(int bookIndex) {
        return firstInt("SELECT _id FROM libros WHERE indice = ?", String.valueOf(bookIndex));
    }

    public int getChapterCount(int bookId) {
        return firstInt("SELECT MAX(capitulo) FROM versiculos WHERE libro = ?", String.valueOf(bookId));
    }

    public Cursor queryChapters(int bookId) {
        // Aliasing capitulo to _id makes an adapter's row id the chapter number itself, which
        // Chapters passes on as Chap; GROUP BY yields one row per chapter.
        return db.rawQuery("SELECT capitulo AS _id, capitulo FROM versiculos WHERE libro = ? GROUP BY capitulo ORDER BY capitulo",
                new String[]{String.valueOf(bookId)});
    }

    public Cursor getChapters(int bookId) {
        return queryChapters(bookId);
    }

    public Cursor queryVerses(int bookId, int chapter) {
        return db.rawQuery(VERSE_COLUMNS + " ORDER BY numero", new String[]{String.valueOf(bookId), String.valueOf(chapter)});
    }

    public Cursor getVerses(int bookId, int chapter) {
        return queryVerses(bookId, chapter);
    }

    public Cursor searchVerses(int bookId, int chapter, String text) {
        // The text is wrapped in % on both sides so it matches anywhere in the verse; a % or _
        // inside it acts as a wildcard.
        return db.rawQuery(VERSE_COLUMNS + " AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(bookId), String.valueOf(chapter), "%" + text + "%"});
    }

    // The verse's row, already on it
    public Cursor getVerse(int rowId) {
        Cursor cursor = db.rawQuery("SELECT _id, libro, capitulo, numero, texto FROM versiculos WHERE _id = ?",
                new String[]{String.valueOf(rowId)});
        // When no row matches, moveToFirst returns false and the cursor is empty, so reading a
        // column then fails; the caller closes the cursor.
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getRandomVerse() {
        // firstInt gives 0 on an empty table, and getVerse(0) then returns an empty cursor.
        return getVerse(firstInt("SELECT _id FROM versiculos ORDER BY RANDOM() LIMIT 1"));
    }

    /**
     * Headings, commentary and notes are looked up by book index, not id, and give null when the
     * verse has none.
     */
    public String getHeading(int bookIndex, int chapter, int verse) {
        return firstString("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    public String getCommentary(int bookIndex, int chapter, int verse) {
        return firstString("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    public String getNote(int bookIndex, int chapter, int verse) {
        return firstString("SELECT texto FROM notas WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    // Stores "text|yyyy-MM-dd HH:mm:ss", in place of an earlier note on the verse
    public void saveNote(int bookIndex, int chapter, int verse, String text) {
        // The stored value is the text, then '|', then this time. queryNotes cuts at the first
        // '|', so a '|' inside the text shortens the listed note.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        db.execSQL("INSERT OR REPLACE INTO notas (libro, capitulo, numero, texto) VALUES (?, ?, ?, ?)",
                new Object[]{bookIndex, chapter, verse, text + "|" + date});
    }

    // 0 removes the mark; true when a row changed
    public boolean setMark(String rowId, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        // update returns the number of changed rows; an unknown rowId gives 0 and so false.
        return db.update("versiculos", values, "_id = ?", new String[]{rowId}) > 0;
    }

    public boolean isFavorite(String rowId) {
        // A missing row gives 0 through firstInt, so false.
        return firstInt("SELECT fav FROM versiculos WHERE _id = ?", rowId) == 1;
    }

    // True when the verse became a favourite
    public boolean toggleFavorite(String rowId) {
        // 1 - fav flips 0 to 1 and 1 to 0. For example, fav 0 becomes 1 and the re-read returns
        // true. An unknown rowId changes nothing and returns false.
        db.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new Object[]{rowId});
        return isFavorite(rowId);
    }

    public Cursor queryFavorites() {
        // %s becomes the verse text column, and the table and join are appended after
        // LISTED_VERSE's trailing FROM. Verses store the book id, hence the join on l._id.
        return db.rawQuery(String.format(LISTED_VERSE, "v.texto")
                + "versiculos v JOIN libros l ON l._id = v.libro WHERE v.fav = 1 ORDER BY v._id", null);
    }

    // The note's text without its date
    public Cursor queryNotes() {
        // Notes store the book index, so libros is joined on indice and versiculos on l._id plus
        // chapter and number; a note whose verse has no row is dropped by the inner join. substr
        // up to instr - 1 keeps the part before the first '|'; for example, a stored "amen|<time>"
        // lists as "amen".
        return db.rawQuery(String.format(LISTED_VERSE, "substr(n.texto, 1, instr(n.texto, '|') - 1)")
                + "notas n JOIN libros l ON l.indice = n.libro JOIN versiculos v ON v.libro = l._id"
                + " AND v.capitulo = n.capitulo AND v.numero = n.numero ORDER BY v._id", null);
    }
}
