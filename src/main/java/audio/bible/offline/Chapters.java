/*
 * Shows one book's chapters in a grid fed by a CursorLoader on Slaughter.chapsUri. The loader's
 * cursor goes into chapterAdapter in onLoadFinished and is released in onLoaderReset. A chapter
 * tap stores that chapter under "last" plus the book name. It then starts Verses with the book id,
 * chapter, chapter count and name.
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
import android.widget.GridView;
import android.widget.TextView;

/**
 * A book's chapters ("Book", "BookName"). A tap opens the chapter; the title opens the book menu.
 */
public class Chapters extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    int bookId;
    String bookName;
    SharedPreferences prefs;
    CursorListAdapter chapterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chap_menu);
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // Falls back to book 1 when the extra is missing.
        bookId = getIntent().getIntExtra("Book", 1);
        bookName = getIntent().getStringExtra("BookName");
        setTitle(bookName);

        TextView title = findViewById(R.id.gridHeader);
        title.setText(bookName);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BookMenu(Chapters.this).showBookMenu(bookId);
            }
        });

        // Only capitulo is bound, into the frIends view of each cell.
        chapterAdapter = new CursorListAdapter(this, R.layout.list_chapters, null,
                new String[]{"capitulo"}, new int[]{R.id.frIends}, 0);
        GridView chapterGrid = findViewById(R.id.capitulosListing);
        chapterGrid.setAdapter(chapterAdapter);
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chapter's row id is its number
                prefs.edit().putString("last" + bookName, String.valueOf(id)).apply();
                Intent intent = new Intent(Chapters.this, Verses.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", (int) id);
                // againSt gets the number of chapter rows in the adapter, which equals the highest
                // chapter when chapters run from 1 without gaps.
                intent.putExtra("againSt", chapterAdapter.getCount());
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });
        // initLoader reuses an existing loader with id 0 after a configuration change instead of
        // querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    // As Verses does, the book id goes in sortOrder
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, Slaughter.chapsUri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        chapterAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
        // closes it, so the adapter only drops its reference here.
        chapterAdapter.swapCursor(null);
    }
}
