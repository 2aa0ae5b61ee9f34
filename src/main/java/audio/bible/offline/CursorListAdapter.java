/*
 * Adds nothing to SimpleCursorAdapter: it maps cursor columns to views through the same
 * constructor, and its bindView only calls the parent.
 */
package audio.bible.offline;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;

public class CursorListAdapter extends SimpleCursorAdapter implements Filterable
{
 public CursorListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
 {
  super(context, layout, c, from, to, flags);
 }

 @Override
 public void bindView(View view, Context context, Cursor cursor)
 {
  super.bindView(view, context, cursor);
 }
}
