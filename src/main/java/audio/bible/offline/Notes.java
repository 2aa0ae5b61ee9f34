package audio.bible.offline;

/**
 * The notes, each as its verse's reference and the note's text. A tap opens the verse.
 */
public class Notes extends Favorites {

    public Notes() {
        listUri = Slaughter.notsUri;
    }
}
