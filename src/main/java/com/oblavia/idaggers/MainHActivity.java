/*
 * Hosts the game's native engine. The static block loads the native libraries, and onCreate hands
 * the surface view to StellaActivity and stores the instance in a static field. Static entry
 * points (sendMessage, logOnEvent, levelAnalysis) reach that instance and post their work onto the
 * UI thread. sendMessage takes semicolon-separated commands that drive looping background music
 * through MediaPlayer and throttled sound effects through a lazily created SoundPool, with files
 * read from unpackPath. MobclickAgent events follow the lifecycle, and onDestroy releases the
 * audio objects.
 */
package com.oblavia.idaggers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dalsanex.lib.StellaActivity;

public class MainHActivity extends StellaActivity {
	
	static {
        // System.loadLibrary throws UnsatisfiedLinkError when a library cannot be loaded, which
        // fails initialisation of this class.
        System.loadLibrary("stella-rt");
        System.loadLibrary("stella-base");
        System.loadLibrary("Foundation");
        System.loadLibrary("StellaGraphics");      
        System.loadLibrary("StellaKit");
        System.loadLibrary("StellaStore");
        System.loadLibrary("StellaMedia");
        System.loadLibrary("StellaDenshion");
        System.loadLibrary("iDaggers");
    }
    
    /**
     * The unzip thread reads obbPath + obbName and writes its entries under unpackPath. Audio file
     * names are resolved against unpackPath.
     */
    public static final String obbName = "main.3.com.oblavia.idaggers.obb";
    /**
     * Evaluated once, at class initialisation, from the storage directory reported at that moment.
     */
    public static final String obbPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb/com.oblavia.idaggers/";  
    public static final String unpackPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/yeecco/com.oblavia.idaggers/";  

    private Context mContext;
    
    private MediaPlayer backgroundMusic = null;
    
    private SoundPool soundPool = null;
    /**
     * Maps a file name to its SoundPool id and load state. An entry is added on first request and
     * marked loaded by the load-complete listener.
     */
    private HashMap<String, SoundPoolStatus> soundPoolMap = new HashMap<String, SoundPoolStatus>();
    
    /**
     * These three fields throttle sound effects. The counter drops by one for every 500 ms since
     * lastPlayTime, and a play is refused while it is at or above this cap.
     */
    private final int MaxSoundEffectNum = 1;
    private int currentSoundEffectNum = 0;
    private long lastPlayTime = 0;
    
    /**
     * Assigned in onCreate. The static callers dereference it, so onCreate must have run before
     * any of them.
     */
    public static MainHActivity _sharedActivity;
    
    public static MainHActivity sharedMainActivity() {
        return _sharedActivity;
    }
    
    @Override    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        System.out.println("yeecco: external storage location = "+Environment.getExternalStorageDirectory());
        
        mContext = this;
        	
        setContentView(R.layout.main);          
        
        final SurfaceView surfaceView = findViewById(R.id.surfaceview_handroid);
        
        super.setSurfaceView(surfaceView);  
        
        _sharedActivity = this;
        // Starts the duration event that onDestroy ends.
        MobclickAgent.onEventBegin(this, "GameDuration");
    }    
	
	@Override
	public void onDestroy() {
		MobclickAgent.onEventEnd(this, "GameDuration");		
		// Audio is released before super.onDestroy.
		stopBackgroundMusic();
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();		
	}
	

    @Override
    public void onStart() {
    	super.onStart();    	
    }    
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override 
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();    	
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    
    /**
     * For callers without an instance. Forwards to the live activity, which posts the analytics
     * event on the UI thread.
     */
    public static void logOnEvent(final String event_id)
    {
    	sharedMainActivity()._logOnEvent(event_id);
    }
    
    private void _logOnEvent(final String event_id)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(MainHActivity.this, event_id);
			}
		});
    }
    
    /**
     * The event map takes String values, so the level is turned into text; level 3 is sent as "3".
     */
    public static void levelAnalysis(final String event_id, int level)
    {  
    	Map<String, String> levelInfo = new HashMap<String, String>();
    	levelInfo.put("level", "" + level);
    	sharedMainActivity()._levelAnalysis(event_id, levelInfo);
    }
    
    private void _levelAnalysis(final String event_id, final Map<String, String> level)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(MainHActivity.this, event_id, level);
			}	
		});
    }
    
    private void _purchase(final String item)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(mContext, "Purchase", item);
			}	
		});
    }
    
    /**
     * Back is consumed (returns true) so the activity does not close at once. The dialog cannot be
     * dismissed by other means, and only "yes" finishes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
            .setTitle("iDaggers")
            .setMessage("exit game?")
            .setCancelable(false)
            .setPositiveButton("yes",
	    			new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int id) {
            				MainHActivity.this.finish();
            			}
          	    })
          	    .setNegativeButton("no",
          	    		new DialogInterface.OnClickListener() {
      	    			public void onClick(DialogInterface dialog, int id) {
      	    				dialog.cancel();
      	    			}
          	    }).show(); 
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Posts to the UI thread, so command handling and the MediaPlayer and SoundPool calls it makes
     * happen there.
     */
    public static void sendMessage(final String message)
    {  
    	_sharedActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MainHActivity.sharedMainActivity().ReceivedObjectiveCMessage(message);				
			}
    	});
    }
    
    private void ReceivedObjectiveCMessage(final String message) {
    	// Format is "command;argument". For example, "playSoundEffect;hit.wav" gives
    	// ["playSoundEffect","hit.wav"]. "playSoundEffect;" splits to one element, because
    	// trailing empty strings are dropped, so commands that need an argument are ignored.
    	// Unknown commands do nothing.
    	String[] cmd = message.split(";");
    	if (cmd[0].equals("playBackgroundMusic") && cmd.length > 1) {
    		//play background music
    		playBackgroundMusic(cmd[1]);    		
    	} else if (cmd[0].equals("stopBackgroundMusic")) {
    		stopBackgroundMusic();
    	} else if (cmd[0].equals("pauseBackgroundMusic")) {
    		pauseBackgroundMusic();
    	} else if (cmd[0].equals("resumeBackgroundMusic")) {
    		resumeBackgroundMusic();
    	} else if (cmd[0].equals("playSoundEffect") && cmd.length > 1) {
    		//play sound effect
    		playSoundEffect(cmd[1]);    		
    	} else if (cmd[0].equals("purchase") && cmd.length > 1) {
    		//log purchase
    		_purchase(cmd[1]);    		
    	}    	
    }
    
    /**
     * Discards any current player and builds a new one for unpackPath + fileName. An exception is
     * printed and leaves the new, unprepared player in the field.
     */
    private void playBackgroundMusic(String fileName) {
    	if (backgroundMusic != null) {
    		backgroundMusic.stop();
    		backgroundMusic.release();
    	}
    	backgroundMusic = new MediaPlayer();
    	try {
    		backgroundMusic.setDataSource(unpackPath+fileName);
    		backgroundMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    			public void onPrepared(MediaPlayer mp) {
    				mp.start();
    				mp.setLooping(true);
    			}
    		});
    		// Preparation runs asynchronously so reading the file does not block the UI thread.
    		// Playback starts, looping, in onPrepared.
    		backgroundMusic.prepareAsync();    		
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    private void stopBackgroundMusic()  {
    	if (backgroundMusic != null) {
    		backgroundMusic.stop();
    		backgroundMusic.release();
    		backgroundMusic = null;
    	}
    }
    
    /**
     * Pause and resume do nothing when no player exists.
     */
    private void pauseBackgroundMusic() {
    	if (backgroundMusic != null) {
    		backgroundMusic.pause();
    	}
    }
    
    private void resumeBackgroundMusic() {
    	if (backgroundMusic != null) {
    		backgroundMusic.start();
    	}
    }
    
    /**
     * Creates the pool on first use. Names containing "dagger" are skipped, and throttled calls
     * are dropped. The first request for a file only starts loading, and the completion listener
     * plays it. Later requests play directly once loaded.
     */
    private void playSoundEffect(String fileName) {
    	        
        if (soundPool == null) {
            // Up to 250 simultaneous streams on the music stream, with the source-quality argument
            // 0.
            soundPool = new SoundPool(250, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int soundId,
						int status) {
					// Plays the sound as soon as it loads, so the request that triggered the load
					// is still heard. It then finds the map entry with this id by a linear scan
					// and marks it loaded.
					soundPool.play(soundId, 1.f, 1.f, 0, 0, 1.0f);				
			
					Iterator<String> iter = soundPoolMap.keySet().iterator();  
		            while(iter.hasNext()){  
		            	String fileName = iter.next();  
		            	SoundPoolStatus entry = soundPoolMap.get(fileName);
		            	if (entry.id == soundId) {
		            		entry.loaded = true;
		            		break;
		            	}
		            }                
				}            	
            });
        }
                    
        
        if (fileName.contains("dagger")) {
            return;
        }
        // Example with counter 1: after 600 ms, 600/500 = 1, so the counter becomes 0 and the play
        // proceeds. After 400 ms, 400/500 = 0, so the counter stays 1, reaches the cap, and the
        // call returns. The result never exceeds the old counter, so the cast to int is exact.
        long interval = System.currentTimeMillis() - lastPlayTime;
        currentSoundEffectNum = (int)Math.max(0, currentSoundEffectNum - interval/500);
        if (currentSoundEffectNum >= MaxSoundEffectNum) {
            return;
        }
        
        try {            
            // A repeat request before loading finishes plays nothing, but it still updates
            // lastPlayTime and the counter below.
            if (soundPoolMap.containsKey(fileName)) {                
                SoundPoolStatus status = soundPoolMap.get(fileName);
                int soundId = status.id;
                if (status.loaded) {
                    soundPool.play(soundId, 1.f, 1.f, 0, 0, 1.0f);
                }
            } else {
                // Priority 1. The entry is stored as not loaded until the listener finds its id.
                int soundId = soundPool.load(unpackPath+fileName, 1); 
                soundPoolMap.put(fileName, new SoundPoolStatus(soundId, false));
            }
            lastPlayTime = System.currentTimeMillis();
            currentSoundEffectNum++;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
