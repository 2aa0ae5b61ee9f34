/*
 * Shows a list dialog of text sizes. On a pick it writes the size to the preferences and restarts
 * Verses with the same book, chapter, verse, chapter count, name and Daily flag the caller passed
 * in.
 */
package audio.bible.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Picks the text size of the verses. The pick is stored in "fontSize" (0 keeps the layout's sizes)
 * and the chapter is opened again with it.
 */
public class FontSizeDialog {

    /**
     * Dialog item i stores SIZES[i]; item 0 is labelled with font_default and stores 0.
     */
    private static final int[] SIZES = {0, 14, 18, 22, 26};
    private final Context context;

    public FontSizeDialog(Context context) {
        this.context = context;
    }

    public void showFontSizeDialog(final int ver, final int book, final int chap, final int lastChap, final String name, final int daily) {
        String[] labels = new String[SIZES.length];
        labels[0] = context.getString(R.string.font_default);
        for (int i = 1; i < SIZES.length; i++) {
            labels[i] = String.valueOf(SIZES[i]);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_size)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, the third item stores 18.
                        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                                .putInt("fontSize", SIZES[which]).apply();
                        Intent intent = new Intent(context, Verses.class);
                        intent.putExtra("Book", book);
                        intent.putExtra("Chap", chap);
                        intent.putExtra("Ver", ver);
                        intent.putExtra("againSt", lastChap);
                        intent.putExtra("BookName", name);
                        intent.putExtra("Daily", daily);
                        context.startActivity(intent);
                        // Finishing the current screen when it is an Activity leaves only the
                        // reopened one; with any other Context the old screen stays.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
