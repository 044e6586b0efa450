/*
 * Utility helpers for audiobook records. They find a book or tag in a list, repair text that was
 * decoded with the wrong charset, locate the current chapter in a book's chapter map, merge a
 * backup copy of a book with its database copy, and convert tags and bookmarks to and from JSON
 * strings. The three chapter helpers all read the zero-based actualPlayChapter and walk the
 * chapter map in iteration order, so they agree on which entry is current. tagsToJson writes the
 * id-to-name object that parseTags reads back. JSON errors leave through rethrow without being
 * declared.
 */
package app.audiobook.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.audiobook.model.Audiobook;
import app.audiobook.model.Tag;

import cz.teldario.ltaudiobookplayer.common.Application;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudiobookUtils {
    public static final AudiobookUtils INSTANCE = null;
    // Fragments that appear when UTF-8 text was decoded as ISO-8859-1
    public static final List<String> mojibakeMarkers = kotlin.collections.CollectionsKt.listOf(new String[]{"\u0139", "\u017b", "\u0139\u017b", "\u00c4", "\u00c3",
            "\u00a1", "\u00c5", "\u00c3\u00a1", "\u00c4\u008d", "\u008d", "\u00c3\u00bd", "\u00bd"});
    public static final List<String> audioFileExtensions = kotlin.collections.CollectionsKt.listOf(new String[]{".mp3", ".mp4", ".m4a", ".m4b", ".awb", ".ogg",
            ".wma", ".aac", ".flac", ".wav"});

    /**
     * True only when every listening and user field is at its default: empty strings, zero
     * counters and false flags. Identity, path, duration and chapter fields are not checked. A
     * null author or any other null string field gives false, because areEqual compares null only
     * with null.
     */
    public static final boolean isEmptyAudiobook(Audiobook audiobook) {
        return Intrinsics.areEqual(audiobook.bookAuthor, "") && audiobook.readStatus == 0 && audiobook.startReading == 0L && audiobook.stopReading == 0L && !audiobook.isFavourite && audiobook.actualPlayTime == 0L && audiobook.actualPlayChapter == 0 && Intrinsics.areEqual(audiobook.bookReview, "") && Intrinsics.areEqual(audiobook.bookGenre, "") && audiobook.bookReviewStars == 0 && !audiobook.isHidden && Intrinsics.areEqual(audiobook.tags, "") && Intrinsics.areEqual(audiobook.bookmarks, "") && !audiobook.isDeleted && Intrinsics.areEqual(audiobook.calendar, "");
    }

    /**
     * Linear search that returns the first matching index, or -1 when nothing matches. The
     * matching rule depends on a preference read on every call.
     */
    public static final int indexOfAudiobook(Audiobook audiobook, List<Audiobook> bookList) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        boolean showByFolder = preferences.getBoolean("show_audiobooks_by_folder", false);
        Iterator<Audiobook> it = bookList.iterator();
        int index = 0;
        while (it.hasNext()) {
            int nextIndex = index + 1;
            Audiobook book = it.next();
            // With folder view on, only fileURI is compared. Otherwise a match on either name or
            // URI is enough. Both comparisons ignore case.
            if (showByFolder) {
                if (StringsKt.equals(book.fileURI, audiobook.fileURI, true)) {
                    return index;
                }
            } else if (StringsKt.equals(book.bookName, audiobook.bookName, true) || StringsKt.equals(book.fileURI, audiobook.fileURI, true)) {
                return index;
            }
            index = nextIndex;
        }
        return -1;
    }

    /**
     * Returns the first tag whose name equals the given name ignoring case, or -1. Ids are not
     * compared.
     */
    public static final int indexOfTag(Tag tag, List<Tag> tagList) {
        Iterator<Tag> it = tagList.iterator();
        int index = 0;
        while (it.hasNext()) {
            int nextIndex = index + 1;
            if (StringsKt.equals(it.next().name, tag.name, true)) {
                return index;
            }
            index = nextIndex;
        }
        return -1;
    }

    public static final String fixMojibake(String text) {
        boolean hasMarker = false;
        // Any single marker, matched ignoring case, is enough to trigger the conversion below.
        // Text without a marker is returned unchanged.
        for (String marker : mojibakeMarkers) {
            if (kotlin.text.StringsKt.contains(text, marker, true)) {
                hasMarker = true;
            }
        }
        if (!hasMarker) {
            return text;
        }
        Charset latin1 = Charset.forName("ISO-8859-1");
        // ISO-8859-1 maps each character from U+0000 to U+00FF to one byte, so this recovers the
        // bytes that were wrongly decoded. Those bytes are then read again as UTF-8. Characters
        // outside that range become '?' here.
        byte[] bytes = text.getBytes(latin1);
        Charset utf8 = Charset.forName("UTF-8");
        return new String(bytes, utf8);
    }

    /**
     * actualPlayChapter is used as a zero-based index into the chapters' iteration order. Returns "" when
     * audiobook or chapters is null, or when actualPlayChapter is out of range.
     */
    public static final String getCurrentKey(Audiobook audiobook) {
        Map<String, Object[]> chapters = audiobook == null ? null : audiobook.getChapters();
        if (chapters != null) {
            int index = 0;
            // The key returned is the actualPlayChapter-th key in the map's iteration order, not a
            // key looked up by value.
            for (Map.Entry<String, Object[]> entry : chapters.entrySet()) {
                String key = entry.getKey();
                if (index == audiobook.actualPlayChapter) {
                    return key;
                }
                index++;
            }
        }
        return "";
    }

    /**
     * getChapters must return a non-null TreeMap here, and value[0] must be a Long. An
     * out-of-range actualPlayChapter gives 0.
     */
    public static final long getCurrentFileLength(Audiobook audiobook) {
        if (audiobook != null) {
            int index = 0;
            // A map of any other type throws ClassCastException. For a TreeMap, the entries come
            // in sorted key order, so the index counts keys in that order.
            for (Map.Entry<String, Object[]> entry : ((TreeMap<String, Object[]>) audiobook.getChapters()).entrySet()) {
                Object[] value = entry.getValue();
                if (index == audiobook.actualPlayChapter) {
                    return (Long) value[0];
                }
                index++;
            }
        }
        return 0L;
    }

    /**
     * Sums the lengths of the entries before index actualPlayChapter. For lengths 100, 250 and 300 with
     * actualPlayChapter 2, total reaches 650 and the result is 650 - 300 = 350. Index 0 and an out-of-range
     * actualPlayChapter both give 0.
     */
    public static final long getCurrentFileStartPosition(Audiobook audiobook) {
        if (audiobook != null) {
            long total = 0L;
            Iterator<Map.Entry<String, Object[]>> it = ((TreeMap<String, Object[]>) audiobook.getChapters()).entrySet().iterator();
            int index = 0;
            while (it.hasNext()) {
                Map.Entry<String, Object[]> entry = it.next();
                long fileLength = (Long) entry.getValue()[0];
                total += fileLength;
                if (index == audiobook.actualPlayChapter) {
                    // Subtracting the current entry's own length leaves only the sum of the
                    // earlier entries.
                    return total - fileLength;
                }
                index++;
            }
        }
        return 0L;
    }

    /**
     * Identity, location, playing-now flag, duration, chapter data, storage state and cover come from the
     * database copy. Listening state and user data come from the backup. The byte array is always
     * reset to empty.
     */
    public static final Audiobook mergeAudiobook(Audiobook backupAudiobook, Audiobook databaseAudiobook) {
        // Argument order matters: the first argument is the backup. Speed, equalizer and
        // bookFolderName also come from the backup.
        return new Audiobook(databaseAudiobook.id, databaseAudiobook.bookName, databaseAudiobook.bookChapter, backupAudiobook.bookAuthor, databaseAudiobook.path, databaseAudiobook.fileURI, backupAudiobook.readStatus, backupAudiobook.startReading, backupAudiobook.stopReading, backupAudiobook.isFavourite, databaseAudiobook.isPlayingNow, backupAudiobook.actualPlayTime, backupAudiobook.actualPlayChapter, databaseAudiobook.duration, databaseAudiobook.chaptersJSON, new byte[0], databaseAudiobook.existsInStorage, backupAudiobook.bookReview, backupAudiobook.bookGenre, backupAudiobook.bookReviewStars, backupAudiobook.isHidden, backupAudiobook.tags, backupAudiobook.bookmarks, databaseAudiobook.coverArt, backupAudiobook.isDeleted, backupAudiobook.calendar, backupAudiobook.speed, backupAudiobook.equalizer, backupAudiobook.bookFolderName);
    }

    /**
     * Builds one JSON object that maps each tag id, as a decimal string, to its name. For example,
     * tag 3 named Fantasy gives {"3":"Fantasy"}. A repeated id keeps only the last name put.
     */
    public static final String tagsToJson(List<Tag> tagList) {
        try {
            JSONObject jsonTagList = new JSONObject();
            for (Tag tag : tagList) {
                jsonTagList.put(String.valueOf(tag.tagId), tag.name);
            }
            return jsonTagList.toString();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static final String formatPlaybackSpeed(float playbackSpeed) {
        // The pattern always prints one to three fraction digits in the default locale, so 1.25
        // gives "1.25" and 2 gives "2.0". Some locales print "2,0" instead.
        String format = new DecimalFormat("#0.0##").format(Float.valueOf(playbackSpeed));
        boolean trimTrailingZero = false;
        // The ",0" and ".0" checks keep the one required fraction digit, so a whole speed still
        // shows as 2.0.
        if (format.endsWith("0") && !format.endsWith(",0") && !format.endsWith(".0")) {
            trimTrailingZero = true;
        }
        if (trimTrailingZero) {
            format = format.substring(0, format.length() - 1);
        }
        String formatted = String.format("%sx", Arrays.copyOf(new Object[]{format}, 1));
        // Replacing the comma makes the output use a dot whatever the locale. For example, 1.5
        // gives "1.5x" everywhere.
        return formatted.replace(",", ".");
    }

    /**
     * Expects a JSON array of objects, each with a numeric "time" and a string "bookmark". Each
     * bookmark becomes a map holding time, then text. An empty string gives a new mutable list. A
     * missing key or malformed JSON throws a JSONException, passed on unchecked.
     */
    public static final List<Map<String, Object>> parseBookmarks(String bookmarks) {
        try {
            if (bookmarks.length() == 0) {
                return new ArrayList<>();
            }
            JSONArray bookmarkArray = new JSONArray(bookmarks);
            List<Map<String, Object>> bookmarkList = new ArrayList<>();
            int length = bookmarkArray.length();
            // The loop reads index 0 before it tests the bound, so this guard keeps "[]" from
            // failing on getJSONObject(0).
            if (length > 0) {
                int index = 0;
                while (true) {
                    int nextIndex = index + 1;
                    JSONObject bookmarkObject = bookmarkArray.getJSONObject(index);
                    Map<String, Object> bookmark = new LinkedHashMap<>();
                    bookmark.put("time", Long.valueOf(bookmarkObject.getLong("time")));
                    String bookmarkText = bookmarkObject.getString("bookmark");
                    bookmark.put("bookmark", bookmarkText);
                    bookmarkList.add(bookmark);
                    if (nextIndex >= length) {
                        break;
                    }
                    index = nextIndex;
                }
            }
            return bookmarkList;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Each key must parse as a long, or NumberFormatException is thrown. Empty input returns the
     * static empty list rather than a new list.
     */
    public static final List<Tag> parseTags(String tags) {
        try {
            if (tags.length() == 0) {
                // Callers must not add to this list, because the Kotlin empty list is read-only.
                return kotlin.collections.CollectionsKt.emptyList();
            }
            List<Tag> tagList = new ArrayList<>();
            // Reads the format written by tagsToJson. Every value must be a string, or getString
            // fails.
            JSONObject jsonTagList = new JSONObject(tags);
            Iterator<String> keys = jsonTagList.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                long tagId = Long.parseLong(id);
                String tagName = jsonTagList.getString(id);
                tagList.add(new Tag(tagId, tagName));
            }
            return tagList;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Lets checked exceptions pass through without being declared
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat T as RuntimeException at call sites. The
        // original exception therefore propagates unchanged, and nothing is ever returned.
        throw (T) thrown;
    }
}
