/*
 * Lists the books from a CursorLoader on Slaughter.booksUri, showing each _id and decrypted name.
 * A tap opens Chapters with the tapped book's id and displayed name. Each load result's count is
 * written to "bookTotal" before the adapter takes the cursor. When started with Ref "Speech", it
 * increments "numRun" and may show the rate prompt through AppUtils.
 */
package audio.bible.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The book list. A tap opens the book's chapters. It stores the number of books in "bookTotal",
 * which Verses needs to move across books, and counts the starts from the splash in "numRun".
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // The start from which the rate prompt shows, at each start while "numRun" is under 100 (its Yes and No set 100)
    private static final int RATE_RUN = 3;
    SharedPreferences prefs;
    AppUtils utils;
    String storedKey;
    CursorListAdapter bookAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_menu);
        utils = new AppUtils();
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The same "piecEs" key the other screens use to read book names.
        storedKey = prefs.getString("piecEs", "DEFAULT");

        if ("Speech".equals(getIntent().getStringExtra("Ref"))) {
            int numRun = prefs.getInt("numRun", 0);
            // Counting stops at 100. For example, the first two starts store 1 and 2, and the
            // third stores 3 and shows the prompt. The prompt then shows at each start until
            // numRun reaches 100.
            if (numRun < 100) {
                numRun++;
                prefs.edit().putInt("numRun", numRun).apply();
                if (numRun >= RATE_RUN) {
                    utils.showRatePrompt(this);
                }
            }
        }

        // _id is bound into prePared and nombre into beginnIng.
        bookAdapter = new CursorListAdapter(this, R.layout.list_books, null,
                new String[]{"_id", "nombre"}, new int[]{R.id.prePared, R.id.beginnIng}, 0);
        // Book names are stored encrypted, as BookMenu reads them
        bookAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {
                // Other views, such as the _id one, keep the adapter's default binding.
                if (view.getId() != R.id.beginnIng) {
                    return false;
                }
                ((TextView) view).setText(utils.decryptRc4(cursor.getString(column), storedKey));
                return true;
            }
        });
        ListView bookList = findViewById(R.id.librosListing);
        bookList.setAdapter(bookAdapter);
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, Chapters.class);
                intent.putExtra("Book", (int) id);
                // The name is read back from the row's view, so Chapters receives it already
                // decrypted; the row id is the book's _id.
                intent.putExtra("BookName", String.valueOf(((TextView) view.findViewById(R.id.beginnIng)).getText()));
                startActivity(intent);
            }
        });
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, Slaughter.booksUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Written on every load, so the stored total follows the current cursor's row count.
        prefs.edit().putInt("bookTotal", data.getCount()).apply();
        bookAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        bookAdapter.swapCursor(null);
    }
}
