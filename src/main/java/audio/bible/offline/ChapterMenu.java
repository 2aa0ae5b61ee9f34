package audio.bible.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Grid dialog of a book's chapters. It highlights and scrolls to the chapter stored under "last" +
 * bookName.
 */
public class ChapterMenu
{
 private BibleDatabase bibleDb;
 private Cursor chapterCursor;
 private GridView chapterGrid;
 private AppUtils textUtil;
 private String lastChapter;
 private CursorListAdapter chapterAdapter;
 private TextView selectedChapterView;
 private Context context;
 private SharedPreferences prefs;

 public ChapterMenu(Context c)
 {
  this.context = c;
 }

 public void showChapterMenu(final int bookId, final int totalChapters, final String bookName)
 {
  //Creo los objetos y el dialog
  textUtil = new AppUtils();
  bibleDb = new BibleDatabase(context);
  bibleDb.open();

  chapterCursor = bibleDb.getChapters(bookId); //Obtengo el cursor con la lista de capítulos

  prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
  // This is null when no chapter has been recorded for the book; then nothing is highlighted or
  // scrolled. bookName must match the decrypted name VerseLinkMethod uses for the same key.
  lastChapter = prefs.getString("last" + bookName, null);

  final Dialog dialog = new Dialog(context);
  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  dialog.setCancelable(true);

  RelativeLayout chapterLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chap_menu, null);
  float scaledDensity = chapterLayout.getResources().getDisplayMetrics().scaledDensity; //Obtengo la densidad de la pantalla

  // Same sizing as BookMenu. For example, with scaledDensity 2.0 the minimum height is 2000 px.
  chapterLayout.setMinimumHeight((int) (4000 / scaledDensity));
  dialog.setContentView(chapterLayout);

  String[] from = new String[] //Mapeo de columnas
  {
   "capitulo"
  };
  int[] to = new int[]
  {
   R.id.frIends,
  };

  //Para que haya un título arriba del listado uso esta truchada
  TextView chapterOnTop = chapterLayout.findViewById(R.id.gridHeader);
  chapterOnTop.setText(context.getResources().getString(R.string.chap_list));
  chapterOnTop.setTextSize(32);
  chapterOnTop.setTextColor(context.getResources().getColor(R.color.colorPrimary));
  chapterOnTop.setGravity(Gravity.START);
  chapterOnTop.setBackgroundResource(R.drawable.border_bottom);
  chapterOnTop.setPadding(textUtil.dpToPx(15), textUtil.dpToPx(15), 0, textUtil.dpToPx(15));

  chapterGrid = chapterLayout.findViewById(R.id.capitulosListing);

  //Ahora creo el adaptador
  chapterAdapter = new CursorListAdapter(context, R.layout.list_chapters, null, from, to, 0)
  {
   @Override
   public View getView(int pos, View inView, ViewGroup parent)
   {
    View v = super.getView(pos, inView, parent);

    //Obtengo los elementos que me interesan para pintar la selección
    TextView chapterCircle = v.findViewById(R.id.frIends);
    String chapterString = (String) chapterCircle.getText();

    // This is a text comparison; for example, stored "3" matches a cell showing "3".
    if ((lastChapter != null) && (chapterString.equals(lastChapter))) //Comparo el cap actual con el que se está leyendo, en caso de coincidir...
    {
     chapterCircle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_text_dark));
     chapterCircle.setTextColor(context.getResources().getColor(android.R.color.white));
    }
    else
    {
     chapterCircle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_text)); //Deselecciono el elemento
     chapterCircle.setTextColor(context.getResources().getColor(R.color.colorBlack));
    }

    return v;
   }
  };
  chapterGrid.setAdapter(chapterAdapter);

  chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
   {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
     selectedChapterView = v.findViewById(R.id.frIends);
     // The cell text must be an integer string, or valueOf throws.
     Integer selectedChapter = Integer.valueOf(selectedChapterView.getText().toString());

     v.setSelected(true);

     SharedPreferences.Editor editor = prefs.edit();
     // Saved before leaving, so the next menu for this book highlights this chapter.
     editor.putString("last" + bookName, String.valueOf(selectedChapter)); //Guardo el último capítulo
     editor.apply();

     dialog.dismiss();

     Intent selectedIntent = new Intent(context, Verses.class);
     selectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     selectedIntent.putExtra("Book", bookId);
     selectedIntent.putExtra("Chap", selectedChapter);
     // totalChapters is passed through unchanged as "againSt".
     selectedIntent.putExtra("againSt", totalChapters);
     selectedIntent.putExtra("BookName", bookName);
     context.startActivity(selectedIntent);
    }
   });

  chapterAdapter.swapCursor(chapterCursor);
  // The list's cursor is closed with the dialog, however it goes away.
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
   {
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
     chapterCursor.close();
    }
   });
  bibleDb.close(); //Cierro la base de datos

  //Luego de construir el menú muevo el cursor hasta el capítulo que estaba leyendo
  if (lastChapter != null)
  {
   chapterGrid.post(new Runnable()
    {
     @Override
     public void run()
     {
      // Posted so it runs after layout. The stored value must parse as an int.
      chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
     }
    });
  }

  dialog.show(); //Muestra el diálogo
 }
}
