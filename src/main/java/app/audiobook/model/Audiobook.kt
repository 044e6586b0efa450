/*
 * Holds one audiobook's stored metadata and playback state. The chapter list is kept as a JSON
 * array string in chaptersJSON. getChapters parses that string into a map sorted by chapter title,
 * and chaptersToJson turns such a map back into a JSON array with the same field names. updateFrom
 * copies only storage-related fields from another copy of the book and reports whether any of them
 * changed. Favourites, reviews, bookmarks and play position are left as they are.
 */
package app.audiobook.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.TreeMap

class Audiobook(@JvmField val id: Long, @JvmField val bookName: String, @JvmField val bookChapter: String, @JvmField var bookAuthor: String, @JvmField var path: String, @JvmField var fileURI: String, @JvmField var readStatus: Int, @JvmField var startReading: Long, @JvmField var stopReading: Long, @JvmField var isFavourite: Boolean, @JvmField var isPlayingNow: Boolean, @JvmField var actualPlayTime: Long, @JvmField var actualPlayChapter: Int, @JvmField var duration: Long, @JvmField var chaptersJSON: String, @JvmField var pictureByteArray: ByteArray, @JvmField var existsInStorage: Boolean, @JvmField var bookReview: String, @JvmField var bookGenre: String, @JvmField var bookReviewStars: Int, @JvmField var isHidden: Boolean, @JvmField var tags: String, @JvmField var bookmarks: String, @JvmField var coverArt: String, @JvmField var isDeleted: Boolean, @JvmField var calendar: String, @JvmField var speed: Float, @JvmField var equalizer: String, @JvmField var bookFolderName: String) : Serializable {

    /**
     * Each chapter maps to [duration as Long, documentUri or empty string]. A duplicate title
     * keeps its last entry. The TreeMap orders titles by plain String comparison, so "Chapter 10"
     * comes before "Chapter 2". Malformed JSON throws JSONException.
     */
    fun getChapters(): Map<String, Array<Any>> {
        val jsonArray = JSONArray(chaptersJSON)
        val map = mutableMapOf<String, Array<Any>>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.get(i) as JSONObject
            val chapterTitle = jsonObject.getString("chapter")
            val duration = jsonObject.getLong("duration")
            // Entries without a documentUri get an empty string, so value[1] always exists.
            val documentUri = if (jsonObject.has("documentUri")) jsonObject.getString("documentUri") else ""
            map[chapterTitle] = arrayOf(duration, documentUri)
        }
        return TreeMap(map)
    }

    @Throws(JSONException::class)
    fun chaptersToJson(map: Map<String, Array<Any>>): JSONArray {
        val jsonArray = JSONArray()
        for ((key, value) in map) {
            val chapterJson = JSONObject()
            chapterJson.put("chapter", key)
            chapterJson.put("duration", value[0])
            chapterJson.put("documentUri", value[1])
            jsonArray.put(chapterJson)
        }
        return jsonArray
    }

    /**
     * Returns true if any of the eight compared fields changed, so a caller can skip a write when
     * nothing did. String fields are compared ignoring case, so a change only in letter case is
     * neither copied nor counted.
     */
    fun updateFrom(book: Audiobook): Boolean {
        var updated = false
        if (this.existsInStorage != book.existsInStorage) {
            this.existsInStorage = book.existsInStorage
            updated = true
        }
        if (!this.path.equals(book.path, ignoreCase = true)) {
            this.path = book.path
            updated = true
        }
        if (!this.fileURI.equals(book.fileURI, ignoreCase = true)) {
            this.fileURI = book.fileURI
            updated = true
        }
        if (this.duration != book.duration) {
            this.duration = book.duration
            updated = true
        }
        if (!this.chaptersJSON.equals(book.chaptersJSON, ignoreCase = true)) {
            this.chaptersJSON = book.chaptersJSON
            updated = true
        }
        if (!this.coverArt.equals(book.coverArt, ignoreCase = true)) {
            this.coverArt = book.coverArt
            updated = true
        }
        if (this.isDeleted != book.isDeleted) {
            this.isDeleted = book.isDeleted
            updated = true
        }
        if (!this.bookFolderName.equals(book.bookFolderName, ignoreCase = true)) {
            this.bookFolderName = book.bookFolderName
            updated = true
        }
        return updated
    }

    fun getDisplayTitle(useFolderName: Boolean): String {
        // The folder name is used only when it is requested and not empty.
        return if (useFolderName && this.bookFolderName.isNotEmpty()) {
            this.bookFolderName
        } else {
            this.bookName
        }
    }
}
