/*
 * The first call writes a random UUID to the file if the file is missing, then reads the whole
 * file back and caches its text. Later calls return the cached text, and synchronized keeps two
 * first calls from both writing.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.beach.lite.CustomApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id made once per install and kept in the app's files folder.
 */
public class Installation {
  private static final String INSTALLATION = "INSTALLATION";
  private static String sID = null;

  public synchronized static String id() {
    if (sID == null) {
      File installation = new File(CustomApplication.getContext().getFilesDir(), INSTALLATION);
      try {
        if (!installation.exists()) {
          FileOutputStream out = new FileOutputStream(installation);
          out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
          out.close();
        }
        RandomAccessFile in = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) in.length()];
        in.readFully(bytes);
        in.close();
        sID = new String(bytes, "UTF-8");
      } catch (IOException e) {
        // An I/O failure surfaces as an unchecked exception and sID stays null, so the next call
        // tries again.
        throw new RuntimeException(e);
      }
    }
    return sID;
  }
}
