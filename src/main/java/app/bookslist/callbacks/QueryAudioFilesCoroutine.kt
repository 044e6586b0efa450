/*
 * Scans the device's external audio MediaStore and builds Audiobook entries into the list given to
 * the constructor. query() reads a folder filter and a grouping flag from the default shared
 * preferences, walks every cursor row, drops files by extension and folder, and turns each
 * remaining file into a one-chapter Audiobook. The view model decides whether a row starts a new
 * book or belongs to one already in the list. In that case the file is merged in as a chapter, the
 * chapters are re-sorted by file name and the book's duration grows. The list is changed in place
 * and is the only output.
 */
package app.bookslist.callbacks

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import app.audiobook.util.AudiobookUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.TreeMap

/**
 * The audiobooks list is both read, for matching, and appended to, so it should hold the books
 * gathered so far.
 */
class QueryAudioFilesCoroutine(
    private val viewModel: LibraryViewModel,
    private val artworkUri: Uri,
    private val audiobooks: MutableList<Audiobook>
) {
    /**
     * Nothing is returned; results appear only as additions and merges in the audiobooks list.
     */
    suspend fun query() {
        val context: Context = viewModel.getApplication()

        val collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val audiobookFolder = sharedPreferences.getString("audiobook_folder_key", "") as String

        val showAudiobooksByFolder = sharedPreferences
            .getBoolean("show_audiobooks_by_folder", false)

        // A null projection asks for every column, and a null cursor ends the scan with the list
        // unchanged.
        val query = context.contentResolver.query(
            collection,
            null,
            null,
            null,
            null
        ) ?: return

        // use closes the cursor even when the loop throws.
        query.use { cursor ->
            while (cursor.moveToNext()) {
                // Any exception in one row is printed and the loop moves on to the next row, so
                // one bad file does not stop the scan.
                try {
                    val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))

                    val titleColumn = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                    val authorColumn = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                    val albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                    // RELATIVE_PATH only exists on Android 10 and later, so older devices fall
                    // back to an empty relative path.
                    val relativePath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH)) != null) {
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH))
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }

                    val dataPathColumn = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                    val file: File = File(dataPathColumn)
                    val fileUri = file.toURI()

                    // External
                    val storageUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                        id
                    ).toString()
                    // Album
                    val coverUri = ContentUris.withAppendedId(
                        artworkUri,
                        albumId
                    ).toString()

                    val separator = File.separator

                    // postFix keeps the leading separator: "/Music/Book/01.mp3" gives postFix
                    // "/01.mp3", chapterFileName "01.mp3" and extension ".mp3".
                    val postFix = dataPathColumn.substring(dataPathColumn.lastIndexOf(separator))
                    val chapterFileName = dataPathColumn
                        .substring(dataPathColumn.lastIndexOf(separator) + 1)

                    // Skip non audio file
                    if (!postFix.contains(".")) {
                        continue
                    }
                    // The extension keeps its dot and is lowercased before lookup, so
                    // "/Book/01.MP3" yields ".mp3".
                    val extension = postFix.substring(postFix.lastIndexOf("."))
                    if (!AudiobookUtils.audioFileExtensions
                            .contains(extension.lowercase(Locale.ROOT))
                    ) {
                        continue
                    }

                    // Skip files outside the audiobook folder
                    if (!dataPathColumn.contains(audiobookFolder, true) &&
                        !relativePath.contains(audiobookFolder, true)
                    ) {
                        continue
                    }

                    dataPathColumn.replace(postFix, separator + id + extension, false)

                    val duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                    // Integer division truncates to whole seconds: 125678 ms becomes 125000 ms.
                    val durationRounded = duration / 1000 * 1000

                    var author = authorColumn
                    if (TextUtils.isEmpty(author)) {
                        author = ""
                    }
                    var title = titleColumn

                    var picture: ByteArray = byteArrayOf()
                    // Keep the strings read so far if fixing them fails
                    try {
                        author = AudiobookUtils.fixMojibake(author)
                        title = AudiobookUtils.fixMojibake(title)
                    } catch (e: Exception) {
                        picture = byteArrayOf()
                    }

                    // The folder passed here is the file path up to its last slash, so
                    // "/Music/Book/01.mp3" gives "/Music/Book". The chapter JSON holds one entry
                    // with the file name, rounded duration and content URI.
                    val audiobook = Audiobook(
                        id, author, title, "",
                        coverUri,
                        fileUri.path.substring(0, fileUri.path.lastIndexOf("/")),
                        0,
                        0,
                        0,
                        false,
                        false,
                        0,
                        0,
                        durationRounded,
                        JSONArray()
                            .put(
                                JSONObject().put("chapter", chapterFileName)
                                    .put("duration", durationRounded)
                                    .put("documentUri", storageUri)
                            )
                            .toString(),
                        picture, true, "", "",
                        0, false,
                        "",
                        "",
                        fileUri.path,
                        false,
                        "",
                        1.0f,
                        "",
                        ""
                    )
                    // bookFolderName is the text after the last slash of the book's fileURI.
                    audiobook.bookFolderName = audiobook.fileURI
                        .substring(audiobook.fileURI.lastIndexOf("/") + 1, audiobook.fileURI.length)
                    // Matching is delegated to the view model and depends on
                    // showAudiobooksByFolder.
                    if (!viewModel.containsBook(
                            audiobook,
                            audiobooks,
                            showAudiobooksByFolder
                        )) {
                        // It's a new audiobook
                        audiobooks.add(audiobook)
                    } else {
                        // It's an existing chapter. Merge to the existing one
                        val rowIndex = viewModel
                            .indexOfBook(
                                author,
                                fileUri.path.substring(
                                    0,
                                    fileUri.path.lastIndexOf("/")
                                ),
                                audiobooks,
                                showAudiobooksByFolder
                            )
                        // indexOfBook looks the book up again by author and folder path, and a
                        // negative index drops this chapter without a merge.
                        if (rowIndex >= 0) {
                            val existingBook = audiobooks[rowIndex]
                            // The chapters are expected to be a TreeMap. Any other map type makes
                            // the cast throw, and the outer catch then skips the row. A chapter
                            // file name already present replaces its earlier entry.
                            val chapters = existingBook.getChapters()
                            (chapters as TreeMap<String, Array<Any>>)[chapterFileName] = arrayOf(durationRounded, storageUri)
                            // The copy keeps natural String order by file name, so "10.mp3" sorts
                            // before "2.mp3".
                            val sortedChapters = TreeMap(chapters)
                            existingBook.chaptersJSON = existingBook.chaptersToJson(sortedChapters)
                                .toString()
                            // Each merged chapter adds its rounded duration to the book's total.
                            existingBook.duration += durationRounded
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
