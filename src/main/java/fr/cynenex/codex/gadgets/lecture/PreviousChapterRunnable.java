/*
 * Defers a call to the bridge's previousChapitre until this Runnable is run, on whichever thread
 * it is posted to.
 */
package fr.cynenex.codex.gadgets.lecture;

class PreviousChapterRunnable implements Runnable
{
    final ReaderJsBridge chapterView;

    PreviousChapterRunnable(ReaderJsBridge readerJsBridge) {
        chapterView = readerJsBridge;
    }

    public void run() {
        chapterView.previousChapitre();
    }
}
