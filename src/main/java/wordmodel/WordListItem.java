package wordmodel;

import com.quanevan.service.social.model.eWordListType;

/**
 * One of the word lists of a user: a fixed list of the user's word service, or all words of a
 * book.
 */
public class WordListItem {
    public final eWordListType type;
    public String serviceType;
    public String bookName;
    public String bookId;

    public WordListItem(eWordListType type, String serviceType) {
        this.type = type;
        this.serviceType = serviceType;
    }

    public WordListItem(eWordListType type, String bookName, String bookId) {
        this.type = type;
        this.bookName = bookName;
        this.bookId = bookId;
    }
}
