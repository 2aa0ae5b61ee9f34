package audio.bible.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handler for verse text. URLs starting with "B" are read as "B:<bookId>
 * <chapter>:<verse>[-<end>]" and open Verses. All other links go to LinkMovementMethod.
 */
public class VerseLinkMethod extends LinkMovementMethod
{
 static private VerseLinkMethod instance = new VerseLinkMethod();

 BibleDatabase bookDb;
 String storedKey;
 SharedPreferences prefs;

 @Override
 public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
 {
  boolean toReturn = false;

  Context context = Bible.getInstance();
  AppUtils textUtil = new AppUtils();

  prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
  storedKey = prefs.getString("piecEs", "DEFAULT"); //Obtengo la clave

  bookDb = new BibleDatabase(context);
  bookDb.open();

  int action = event.getAction();
  if (action == MotionEvent.ACTION_UP)
  {
   int x = (int) event.getX();
   int y = (int) event.getY();

   // Converts the touch point to text coordinates: padding is removed and scroll is added, so hits
   // stay correct in a scrolled TextView.
   x -= widget.getTotalPaddingLeft();
   y -= widget.getTotalPaddingTop();

   x += widget.getScrollX();
   y += widget.getScrollY();

   Layout layout = widget.getLayout();
   int line = layout.getLineForVertical(y);
   int off = layout.getOffsetForHorizontal(line, x);

   // Only the first span at the touched offset is used.
   URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

   if (links.length != 0)
   {
    String cadena = links[0].getURL();

    if (cadena.startsWith("B")) //Si el elemento comienza con B (B:ID_LIBRO CAPITULO:VERSICULO)
    {
     // Example: "B:12 3:4-7" gives book id 12, chapter 3 and verse 4, and the range end is
     // ignored. Exactly one space is expected; missing parts throw an index exception.
     String[] separarCadena = cadena.split(" ");

     String refBook[] = separarCadena[0].split(":"); //La primer parte de la cadena es la del libro
     String refPassage[] = separarCadena[1].split(":"); //La segunda es la ref de capítulo y versículo
     int mensajePasaKap = Integer.parseInt(refPassage[0]); //El capítulo
     int mensajePasaVer = Integer.parseInt(refPassage[1].split("-")[0]); //Y el versículo
     String bookName = textUtil.decryptRc4(bookDb.getReferencedBookName(Integer.parseInt(refBook[1])), storedKey); //Obtengo el nombre del libro seleccionado

     // The "Book" extra and "lastBook" get getReferencedBookNumber's result, not the id taken from
     // the link.
     int lastBook = bookDb.getReferencedBookNumber(Integer.parseInt(refBook[1])); //Cuento en qué lugar de la lista está el libro actual
     int capitulos = bookDb.getChapterCount(lastBook); //y cuántos capitulos tiene

     //Guardo el nuevo libro y capítulo actuales
     SharedPreferences.Editor editor = prefs.edit();
     // Keyed by the decrypted name, the same key ChapterMenu reads to highlight the chapter.
     editor.putString("last" + bookName, String.valueOf(mensajePasaKap)); //El último capítulo leido en ese libro
     editor.putInt("lastBook", lastBook); //La genérica del último libro leído
     editor.apply();

     //Me cambio de Activity
     Intent intentVerSet = new Intent(context, Verses.class);
     intentVerSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     intentVerSet.putExtra("Book", lastBook);
     intentVerSet.putExtra("Chap", mensajePasaKap);
     intentVerSet.putExtra("Ver", mensajePasaVer);
     intentVerSet.putExtra("againSt", capitulos);
     intentVerSet.putExtra("BookName", bookName);
     context.startActivity(intentVerSet);

     toReturn = true;
    }
   }
  }

  bookDb.close();

  // Returning true consumes the touch. Otherwise the default link handling runs.
  return toReturn? toReturn : super.onTouchEvent(widget, buffer, event);
 }
}
