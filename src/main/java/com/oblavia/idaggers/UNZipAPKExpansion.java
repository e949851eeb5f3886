/*
 * Background thread that extracts the expansion archive and then moves on to the game. run
 * compares the unpack directory's file count with APKExpansion.maxFiles and calls unpackZip when
 * it is short. It then sends a full progress value and calls changeActivity on the owning
 * APKExpansion. unpackZip streams each entry to disk, skips entries whose canonical path falls
 * outside the output directory, and reports one progress step per written file through the
 * activity's handler.
 */
package com.oblavia.idaggers;

import android.os.Environment;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UNZipAPKExpansion extends Thread {
    /**
     * Used for its handler and for changeActivity.
     */
    APKExpansion oldActivity;

    public UNZipAPKExpansion(APKExpansion old) {
        oldActivity = old;
    }

    /**
     * Entry names are appended directly to outputPath, so outputPath must end with a separator
     * (unpackPath does). Returns false on any IOException, after closing the open streams.
     */
    private boolean unpackZip(String path, String zipname, String outputPath)  {
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try  {
              is = new FileInputStream(path+zipname);         
              zis = new ZipInputStream(new BufferedInputStream(is));          
              ZipEntry ze;
              byte[] buffer = new byte[1024];
              // Counts written files only. Directories and skipped entries do not advance it. The
              // value is sent before the increment, so the first file reports 0.
              int progress = 0;
              int count;
              // The trailing separator makes the prefix test reject siblings:
              // ".../com.oblavia.idaggersX/a" does not start with ".../com.oblavia.idaggers/".
              String outputRoot = new File(outputPath).getCanonicalPath() + File.separator;
              
              while ((ze = zis.getNextEntry()) != null) {

                  String filename = ze.getName();
                  // skip entries that would land outside the output directory
                  if (!new File(outputPath+filename).getCanonicalPath().startsWith(outputRoot)) {
                      zis.closeEntry();
                      continue ;
                  }
                  if (ze.isDirectory()) {
                      File dir = new File(outputPath+filename);
                      dir.mkdirs();
                      continue ;
                  }
                  
                  fout = new FileOutputStream(outputPath+filename);             
                  System.out.println("unzip: "+filename); 
                  
                  // Copies in 1 KB chunks until read returns -1 at the end of the current entry.
                  while ((count = zis.read(buffer)) != -1) 
                  {
                      fout.write(buffer, 0, count);             
                  }
                  
                  // updating progress bar
                  updateProgressBar(progress);
                  progress++;
                  
                  // Each file is closed before fout is reassigned for the next entry.
                  fout.close();
                  zis.closeEntry();
              }

              zis.close();
        }
        catch(IOException e)
        {
           e.printStackTrace();
           try {
               if (fout != null) fout.close();
               if (zis != null) zis.close();
           } catch (IOException closeFailed) {
           }
           return false;
        }
        return true;
     }
    
    @Override
    public void run() {
        File unpackDir = new File(Environment.getExternalStorageDirectory()+"/yeecco/com.oblavia.idaggers/");
        // Same threshold test as APKExpansion.onCreate. mkdirs creates the output root before any
        // entry is written.
        if (!unpackDir.exists() || unpackDir.listFiles().length < APKExpansion.maxFiles) {
            unpackDir.mkdirs();
            if (!unpackZip(MainHActivity.obbPath, MainHActivity.obbName, MainHActivity.unpackPath)) {
                // The game is not started with missing or partial data files.
                return;
            }
        }
        // The bar is forced to full once the files are in place.
        updateProgressBar(APKExpansion.maxFiles);
        // Reached only when the files were already present or extraction returned true.
        oldActivity.changeActivity();
    }
        
    /**
     * arg1 carries the value. The handler applies it with setProgress on the main thread.
     */
    public void updateProgressBar(int value) {    
        System.out.println("value = "+value);
        Message msg = new Message();
        msg.arg1 = value;
        oldActivity.mHandler.sendMessage(msg);
    }
}
