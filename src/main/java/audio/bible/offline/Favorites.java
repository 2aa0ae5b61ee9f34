/*
 * Lists verses from a CursorLoader on listUri, which is the favourites Uri unless a subclass such
 * as Notes assigns another in its constructor before onCreate runs. Each row binds texto into
 * text2 and builds text1 from the book name, chapter and verse number. A tap hands the row's book
 * name, chapter, book id, verse number and chapter count to AppUtils.openChapter.
 */
package audio.bible.offline;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
 * The favourite verses, each as its reference and text. A tap opens the verse. Notes lists the
 * notes through the same screen.
 */
public class Favorites extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Read only in onCreateLoader, so a subclass must set it before the loader starts.
     */
    Uri listUri = Slaughter.favsUri;
    AppUtils utils;
    String storedKey;
    CursorListAdapter listAdapter;

    private String bookName(Cursor cursor) {
        // The nombre column goes through decryptRc4 with the stored key, as in MainActivity and
        // Kingdom.
        return utils.decryptRc4(cursor.getString(cursor.getColumnIndex("nombre")), storedKey);
    }

    private int column(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_menu);
        utils = new AppUtils();
        // The key comes from the "piecEs" preference, with a fallback when it is unset.
        storedKey = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getString("piecEs", "DEFAULT");

        listAdapter = new CursorListAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"nombre", "texto"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false lets SimpleCursorAdapter bind text2 from texto in its usual way.
                if (view.getId() != android.R.id.text1) {
                    return false;
                }
                ((TextView) view).setText(bookName(cursor) + " " + column(cursor, "capitulo") + ":" + column(cursor, "numero"));
                return true;
            }
        });
        ListView list = findViewById(R.id.librosListing);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem moves the adapter's cursor to the tapped row and returns it, so the
                // column reads below come from that row.
                Cursor cursor = (Cursor) listAdapter.getItem(position);
                utils.openChapter(bookName(cursor), column(cursor, "capitulo"), column(cursor, "libro"),
                        column(cursor, "numero"), column(cursor, "capitulos"));
            }
        });
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, listUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        listAdapter.swapCursor(null);
    }
}
