/*
 * Shows a dialog for one verse, where the user reads the decrypted verse with its book, chapter
 * and number, and writes or edits its note. showNotePopup opens the database, reads the verse row
 * and any saved note, and fills the layout. It leaves the database and cursor open so the button
 * handlers can use them. Pressing OK with non-empty text saves the note and opens Verses at that
 * verse, while Cancel or an empty note only closes the dialog. The dismiss listener closes the
 * cursor and database whenever the dialog goes away.
 */
package audio.bible.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class NotePopup
{
 private EditText noteInput;
 private TextView noteDate;
 private TextView chapterView;
 private TextView bookView;
 private TextView verseNumView;
 private TextView verseText;
 private BibleDatabase bibleDb;
 private Button okButton;
 private Button cancelButton;
 private String storedKey;
 SharedPreferences prefs;
 private Context context;

 public NotePopup(Context c)
 {
  this.context = c;
 }

 /**
  * selectedRow goes straight to getVerse, and the column values are then read from the returned
  * cursor without moving it.
  */
 public void showNotePopup(final int selectedRow)
 {
  AppUtils textUtil = new AppUtils();

  bibleDb = new BibleDatabase(context);
  bibleDb.open();

  final Cursor verseCursor = bibleDb.getVerse(selectedRow); //Obtiene la fila seleccionada

  prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
  // The same key decrypts both the book name and the verse text below.
  storedKey = prefs.getString("piecEs", "DEFAULT"); //Obtengo la clave para decodificar los nombres

  final Dialog dialog = new Dialog(context);
  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  dialog.setCancelable(true);

  ScrollView notePopupLayout = (ScrollView) LayoutInflater.from(context).inflate(R.layout.notes_popup, null);
  float scaledDensity = notePopupLayout.getResources().getDisplayMetrics().scaledDensity;

  // With a scaledDensity of 2.0 the minimum height is 4000 / 2.0 = 2000 px, and the int cast drops
  // any fraction.
  notePopupLayout.setMinimumHeight((int) (4000 / scaledDensity));

  final String chapterNum = verseCursor.getString(verseCursor.getColumnIndex("capitulo"));
  final String verseNum = verseCursor.getString(verseCursor.getColumnIndex("numero"));
  final int bookId = Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndex("libro")));
  final String bookName = textUtil.decryptRc4(bibleDb.getBookName(bookId), storedKey);
  // Notes are looked up and saved by bookIndex, while the Verses intent gets the raw bookId.
  final int bookIndex = bibleDb.getBookIndex(bookId);
  String plainText = verseCursor.getString(verseCursor.getColumnIndex("texto")); //Obtiene el texto
  plainText = textUtil.decryptRc4(plainText, storedKey); //Desencripta el verso

  //Obtiene la nota del verso
  String noteString = bibleDb.getNote(bookIndex, Integer.parseInt(chapterNum), Integer.parseInt(verseNum));

  //Inicializa todas las variables a partir de este layout
  verseText = notePopupLayout.findViewById(R.id.ver_texto);
  verseNumView = notePopupLayout.findViewById(R.id.ver_num);
  chapterView = notePopupLayout.findViewById(R.id.ver_chap);
  bookView = notePopupLayout.findViewById(R.id.ver_book);
  noteInput = notePopupLayout.findViewById(R.id.ver_nota);
  noteDate = notePopupLayout.findViewById(R.id.note_date);
  okButton = notePopupLayout.findViewById(R.id.ok);
  cancelButton = notePopupLayout.findViewById(R.id.cancel);

  bookView.setText(bookName);
  chapterView.setText(chapterNum + ":");
  verseNumView.setText(verseNum);
  verseText.setText(plainText);

  if (noteString != null) //Si tenía una nota la muestra
  {
   // The saved note is split on the pipe: the part before the first | fills the edit field, and
   // the next part is formatted as the creation date shown in brackets.
   String[] noteAndDate = noteString.split("\\|");
   noteInput.setText(noteAndDate[0]); //Nota
   String noteCreationDate = "(" + textUtil.formatDate(noteAndDate[1]) + ")"; //Fecha
   noteDate.setText(noteCreationDate);
  }
  else //Oculta el control, porque no aplica
  {
   noteDate.setVisibility(View.GONE);
  }

  dialog.setContentView(notePopupLayout);
  // However the dialog closes (OK, Cancel, Back or a tap outside), the verse cursor and the
  // database are closed with it, after saveNote and getChapterCount have used them.
  dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
   {
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
     verseCursor.close();
     bibleDb.close();
    }
   });
  // The button listeners are set after show(), but clicks are handled later on the UI thread, so
  // the buttons already have their listeners when pressed.
  dialog.show();

  okButton.setOnClickListener(new View.OnClickListener()
   {
    @Override
    public void onClick(View view)
    {
     //Guardo en la base de datos el nuevo mensaje
     String noteText = noteInput.getText().toString().trim();
     // Because the text is trimmed, input of only spaces counts as empty: nothing is saved or
     // opened, and the dialog just closes.
     if (!noteText.equals("")) //Siempre que no esté vacío
     {
      bibleDb.saveNote(bookIndex, Integer.parseInt(chapterNum), Integer.parseInt(verseNum), noteText);

      Intent intentNoteVer = new Intent(context, Verses.class);
      intentNoteVer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intentNoteVer.putExtra("Book", bookId);
      intentNoteVer.putExtra("Chap", Integer.parseInt(chapterNum));
      // getChapterCount needs the database still open, which is why dismiss, and so the close,
      // comes after this block.
      intentNoteVer.putExtra("againSt", bibleDb.getChapterCount(bookId));
      intentNoteVer.putExtra("BookName", bookName);
      intentNoteVer.putExtra("Ver", Integer.parseInt(verseNum));
      context.startActivity(intentNoteVer);
     }

     dialog.dismiss();
    }
   });

  cancelButton.setOnClickListener(new View.OnClickListener()
   {
    @Override
    public void onClick(View view)
    {
     dialog.dismiss();
    }
   });
 }
}
