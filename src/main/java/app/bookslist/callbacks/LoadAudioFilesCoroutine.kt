/*
 * Fetches the audiobooks from the view model and publishes them as its audiobookList value.
 */
package app.bookslist.callbacks

class LoadAudioFilesCoroutine(private val viewModel: LibraryViewModel) {
    suspend fun loadAudioFiles() {
        val books = viewModel.loadAudiobooks()
        viewModel.audiobookList.setValue(books)
    }
}
