package biz.teltaren.librivox;

/**
 * Starts the fetch of a book for the library on the UI thread: a retail book when a source id is
 * given, else the book with the LibriVox id.
 */
class FetchStarter implements Runnable {
    final LibriVoxActivity activity;
    final String sourceId;
    final int lvid;
    final boolean finishOnLaunch;

    FetchStarter(LibriVoxActivity activity, String sourceId, int lvid, boolean finishOnLaunch) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.lvid = lvid;
        this.finishOnLaunch = finishOnLaunch;
    }

    @Override
    public void run() {
        if (sourceId != null) {
            new FetchRetailBookTask(activity, finishOnLaunch).execute(sourceId);
        } else {
            new FetchBookTask(activity, finishOnLaunch).execute(lvid);
        }
    }
}
