/*
 * Gate screen shown before the game. If the unpack directory already holds at least maxFiles
 * entries, it goes straight to MainHActivity. Otherwise it shows a progress bar while a
 * UNZipAPKExpansion thread extracts the archive. The worker posts file counts through mHandler and
 * calls changeActivity when it is done.
 */
package com.oblavia.idaggers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.io.File;

public class APKExpansion extends Activity {
    /**
     * Number of unpacked files expected. It is both the "already unpacked" threshold and the
     * progress bar maximum, so the bar fills as files are written.
     */
    public static final int maxFiles = 496;
    public ProgressBar unzipProgressBar;
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the view.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            unzipProgressBar.setProgress(msg.arg1);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        File unpackDir = new File(Environment.getExternalStorageDirectory()+"/yeecco/com.oblavia.idaggers/");
        if (unpackDir.exists() && unpackDir.listFiles().length >= maxFiles) {
            changeActivity();
        } else {
            setContentView(R.layout.unzip);
            unzipProgressBar = findViewById(R.id.unzipProgressBar);
            unzipProgressBar.setMax(maxFiles);
            unzipProgressBar.setProgress(0);
        }    
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // The worker repeats the file-count check itself, so it skips extraction when the files
        // already exist.
        new UNZipAPKExpansion(this).start();
    }
    
    public void changeActivity() { 
        Intent intent = new Intent();
        intent.setClass(this, MainHActivity.class);
        startActivity(intent);
        finish();
    }
}
