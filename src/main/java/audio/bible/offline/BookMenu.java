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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Dialog listing the books. Names are stored encrypted and are decrypted row by row with the key
 * from "piecEs".
 */
public class BookMenu
{
 private BibleDatabase bookDb;
 private Cursor bookCursor;
 private ListView bookList;
 private AppUtils textUtil;
 private String storedKey;
 private CursorListAdapter bookAdapter;
 private TextView selectedBookView;
 private TextView selectedNameView;
 private SharedPreferences prefs;
 private Context context;

 public BookMenu(Context c)
 {
  this.context = c;
 }

 public void showBookMenu(final int lastBook)
 {
  //Creo los objetos y el dialog
  textUtil = new AppUtils();
  bookDb = new BibleDatabase(context);
  bookDb.open();
  bookCursor = bookDb.getBooks(); //Obtengo el cursor con la lista de libros

  prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
  // "DEFAULT" is used if AdManager.initAds has not yet stored a key.
  storedKey = prefs.getString("piecEs", "DEFAULT"); //Obtengo la clave para decodificar los nombres

  final Dialog dialog = new Dialog(context);
  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  dialog.setCancelable(true);

  RelativeLayout bookLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.book_menu, null);
  // This is scaledDensity, so the minimum height falls as density rises. For example, 4000 / 2.0
  // gives 2000 px.
  float scaledDensity = bookLayout.getResources().getDisplayMetrics().scaledDensity; //Obtengo la densidad de la pantalla

  bookLayout.setMinimumHeight((int) (4000 / scaledDensity));
  dialog.setContentView(bookLayout);

  String[] from = new String[] //Mapeo de columnas
  {
   "_id", "nombre"
  };
  int[] to = new int[]
  {
   R.id.prePared, R.id.beginnIng
  };

  //Para que haya un título arriba del listado uso esta truchada
  TextView bookOnTop = new TextView(context);
  bookOnTop.setText(context.getResources().getString(R.string.book_list));
  bookOnTop.setTextSize(32);
  bookOnTop.setTextColor(context.getResources().getColor(R.color.colorPrimary));
  bookOnTop.setGravity(Gravity.START);
  bookOnTop.setBackgroundResource(R.drawable.border_bottom);
  bookOnTop.setPadding(textUtil.dpToPx(15), textUtil.dpToPx(15), 0, textUtil.dpToPx(15));

  AbsListView.LayoutParams lp = (AbsListView.LayoutParams) bookOnTop.getLayoutParams();
  if (lp == null)
  {
   lp = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
  }
  else
  {
   lp.width = ListView.LayoutParams.MATCH_PARENT;
   lp.height = ListView.LayoutParams.WRAP_CONTENT;
  }
  bookOnTop.setLayoutParams(lp);

  bookList = bookLayout.findViewById(R.id.librosListing);
  // Passing false makes the header unselectable. It still takes list position 0, so every book
  // sits one position later in the list than in the adapter.
  bookList.addHeaderView(bookOnTop, null, false);
  bookList.setDivider(null);

  //Ahora creo el adaptador
  bookAdapter = new CursorListAdapter(context, R.layout.list_books, null, from, to, 0)
  {
   @Override
   public View getView(int pos, View inView, ViewGroup parent)
   {
    View v = super.getView(pos, inView, parent);

    //Obtengo los elementos que me interesan para pintar la selección
    TextView idBook = v.findViewById(R.id.prePared);
    TextView nameBook = v.findViewById(R.id.beginnIng);
    ImageView imageBook = v.findViewById(R.id.book);

    // The "_id" column bound to prePared must hold an integer string, or parseInt throws.
    int bookId = Integer.parseInt(idBook.getText().toString());

    // The decrypted name is written back into the view, so onItemClick reads and passes on plain
    // text.
    String nameString = textUtil.decryptRc4(nameBook.getText().toString(), storedKey);
    nameBook.setText(nameString); //Le seteo el nombre del libro

    if (bookId == lastBook) //Comparo el libro actual con el que se está leyendo, en caso de coincidir...
    {
     // pos is the adapter position; + 1 converts it to the list position behind the header.
     bookList.setItemChecked(pos + 1, true); //Selecciono el elemento (actualizo la selección)
     imageBook.setColorFilter(context.getResources().getColor(R.color.colorDarkGray)); //Resalto el ícono
    }
    else
    {
     imageBook.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
    }

    return v;
   }
  };
  bookList.setAdapter(bookAdapter);

  bookList.setOnItemClickListener(new AdapterView.OnItemClickListener()
   {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int p, long id)
    {
     selectedBookView = v.findViewById(R.id.prePared);
     Integer selectedBook = Integer.valueOf(selectedBookView.getText().toString()); //Guardo el ID del libro elegido

     selectedNameView = v.findViewById(R.id.beginnIng);
     String selectedName = selectedNameView.getText().toString(); //Guardo su nombre

     SharedPreferences.Editor editor = prefs.edit(); //Guardo también el último libro elegido
     editor.putInt("lastBook", selectedBook);
     editor.apply();

     v.setSelected(true);

     dialog.dismiss(); //Cierro el diálogo

     Intent selectedIntent = new Intent(context, Chapters.class);
     // NEW_TASK lets this start from a context that is not an Activity.
     selectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     selectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     selectedIntent.putExtra("Book", selectedBook);

     selectedIntent.putExtra("BookName", selectedName);
     context.startActivity(selectedIntent); //Abro la siguiente actividad
    }
   });

  // The adapter was created with a null cursor. Data is attached only after the adapter and the
  // click listener are set.
  bookAdapter.swapCursor(bookCursor);
  // The list's cursor is closed with the dialog, however it goes away.
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
   {
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
     bookCursor.close();
    }
   });

  bookDb.close(); //Cierro la base de datos

  //Luego de construido el menú muevo el cursor hasta el libro que estaba leyendo
  bookList.post(new Runnable()
   {
    @Override
    public void run()
    {
     bookList.setSelection(lastBook);
    }
   });

  dialog.show(); //Muestra el diálogo
 }
}
