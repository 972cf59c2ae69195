/*
 * Links chapter files to their database records. Download requests go to DownloadService as
 * intents carrying lvid and chid. getFile resolves a chapter's stored filename only when its
 * download flag is 1. deleteFile removes the file, resets the flag to 0 and sends a local
 * broadcast. Each method opens its own BooksDbAdapter and closes it before returning.
 */
package biz.teltaren.librivox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

public class FileManager {

  private Context mContext;
  
  public FileManager(Context ctx) {
    mContext = ctx;
  }
  
  /**
   * Unlike downloadFile, this sends chid 0 and writes no download status to the database.
   */
  void downloadBook(int lvid) {
    Intent downloadService = new Intent(mContext, DownloadService.class);
    downloadService.putExtra("lvid", lvid);
    downloadService.putExtra("chid", 0);
    ComponentName name = mContext.startService(downloadService);
    // A null ComponentName means the service could not be found; the failure is only logged and
    // the caller is not told.
    if (name == null) Log.e("LibriVox", "Unable to start download service");
  }

  void downloadFile(int lvid, int chid) {
    BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
    dbHelper.open();
    Intent downloadService = new Intent(mContext, DownloadService.class);
    downloadService.putExtra("lvid", lvid);
    downloadService.putExtra("chid", chid);
    // The chapter's status is set to 2 before the service is asked to start.
    dbHelper.updateDownloadStatus(lvid, chid, 2L);
    dbHelper.close();
    ComponentName name = mContext.startService(downloadService);
    if (name == null) Log.e("LibriVox", "Unable to start download service");    
  }

  /**
   * Returns null in three cases: no row exists, downloaded is anything other than exactly 1, or
   * the filename column is null. The returned File is not checked for existence.
   */
  File getFile(int lvid, int chapter) {
    File file = null;
    BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
    dbHelper.open();
    Cursor fileCursor = dbHelper.fetchChapter(lvid, chapter);
    if (fileCursor.getCount() < 1) {
      Log.e("LibriVox", "Could not find database entry for chapter " + chapter);
      fileCursor.close();
      dbHelper.close();
    } else {
      fileCursor.moveToFirst();
      int downloaded = fileCursor.getInt(fileCursor.getColumnIndex("downloaded"));
      if (downloaded == 1) {
        String fileName = fileCursor.getString(fileCursor.getColumnIndex("filename"));
        fileCursor.close();
        dbHelper.close();
        if (fileName != null) file = new File(fileName);
      } else {
        fileCursor.close();
        dbHelper.close();
      }
    }
    return file;
  }

  /**
   * With no matching row this returns without changing status or broadcasting. Otherwise the
   * status is reset to 0 even when the filename is null or the delete fails.
   */
  public void deleteFile(int lvid, int chapter) {
    // delete a downloaded file
    BooksDbAdapter dbHelper = new BooksDbAdapter(mContext);
    dbHelper.open();
    Cursor fileCursor = dbHelper.fetchChapter(lvid, chapter);
    if (fileCursor.getCount() == 0) {
      fileCursor.close();
      dbHelper.close();
      return;
    }
    fileCursor.moveToFirst();
    String filename = fileCursor.getString(fileCursor.getColumnIndex("filename"));
    if (filename != null) {
      File file = new File(filename);
      boolean delete = file.delete();
      if (! delete) Log.e("LibriVox", "Unable to delete file " + filename);
    }
    dbHelper.updateDownloadStatus(lvid, chapter, 0L);
    fileCursor.close();
    dbHelper.close();
    // LocalBroadcastManager delivers only to receivers registered inside this app.
    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(mContext);
    Intent intent = new Intent("biz.teltaren.librivox.DOWNLOAD_NOTIFICATION");
    mgr.sendBroadcast(intent);
  }
}
