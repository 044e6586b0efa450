package app.bookslist.callbacks;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Holds the suspended state of loadAudiobooks between resumptions.
 */
@DebugMetadata(c = "cz.appmaker.ltaudiobookplayer.ui.bookslist.BooksListViewModel", f = "BooksListViewModel.kt", l = {62}, m = "queryAudioFiles")
public final class QueryAudioFilesContinuation extends ContinuationImpl {
    public Object spilledValue;
    public Object result;
    public int label;
    public final LibraryViewModel viewModel;

    public QueryAudioFilesContinuation(LibraryViewModel libraryViewModel,
            Continuation<? super QueryAudioFilesContinuation> continuation) {
        super((Continuation) continuation);
        viewModel = libraryViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the sign bit marks this object as resumed, so loadAudiobooks continues from the
        // saved label and does not start over.
        label |= Integer.MIN_VALUE;
        return LibraryViewModel.loadAudiobooks(viewModel, this);
    }
}
