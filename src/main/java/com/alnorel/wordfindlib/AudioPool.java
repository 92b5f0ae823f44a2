package com.alnorel.wordfindlib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.gnc.wordrise.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Maps pool ids, starting at 1, to resource URIs and plays them through one MediaPlayer that is
 * created on demand and released whenever the queue runs empty.
 */
public class AudioPool {
	int idCounter;
	HashMap<Integer, String> resourceUris;
	LinkedList<Integer>queue;
	Context context;
	int currentId;
	MediaPlayer player;
	boolean muted;
	static String TAG = "AudioPool";
	
	public AudioPool(Context context) {
		this.context = context;
		resourceUris = new HashMap<Integer, String>();
		this.queue = new LinkedList<Integer>();
		this.idCounter = 0;
	}
	
	/**
	 * Adds a raw resource to the audio pool. A resource is added only once;
	 * if the same resource was added before, its existing id is returned.
	 *  
	 * @param resId raw resource id
	 * @return id of the resource in the pool
	 */
	public int addResource(int resId) {
		Log.d(TAG, "adding audio resource  to the pool");
		int id;
		String uri = "android.resource://" + context.getPackageName() + "/" + resId;
		// A URI gets at most one id, so adding a resource again returns the id found by the linear
		// search in findResourceId.
		if(resourceUris.containsValue(uri)) { // if the uri is already there
			id = findResourceId(uri);
		} else {
			// Pre-increment makes the first id 1. Ids are never reused.
			id = ++idCounter;
			resourceUris.put(id, uri);
		}
		
		return id;
	}
	
	public void loadSounds(){
		// add all sound resources here
		addResource(R.raw.word_found);
		addResource(R.raw.empty);
		addResource(R.raw.pop2);
		addResource(R.raw.startgame);
		addResource(R.raw.game_finish);
		addResource(R.raw.turning);
		addResource(R.raw.power_up);
		addResource(R.raw.tick);
		
	}
	
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	/**
	 * Plays the audio with the given audioId if it exists and sound is not muted.
	 * If audio is already playing, the request is queued and the queue is advanced at once.
	 * 
	 * @param audioId - id provided by the audio pool
	 * @return - success or failure
	 */
	public synchronized boolean play(int audioId) {
		boolean played = false;
		// check if this is a valid resource id
		if(!muted) {
			if(resourceUris.containsKey(audioId)) {
				// playNext releases the player once the queue is empty, so it may need creating
				// again here.
				if(player == null) createPlayer();
				played = true;
				try {
					
					if(player.isPlaying() == false) {
						played = playNow(audioId); // just play now
					} else {
						Log.d(TAG, "adding audio " + audioId + " to the audio queue");
						// The queued id is taken at once by playNext, which stops the current
						// sound unless the same id is requested.
						queue.add(audioId);
						playNext();
						return true;
					}
				} catch(IllegalStateException e) {
					
				}
			}
		}
		
		return played;
	}
	
	/**
	 * Cleanly releases the audio resources
	 */
	public synchronized void release() {
		if(player != null) {
			player.release();
			player = null;
		}
	}
	
	private boolean playNow(int audioId) {
		this.currentId = audioId;
		
		// now just play the current resource from scratch
		try {
			Log.d(TAG, "playing audio " + audioId + " now");
			player.reset();
			String uri = resourceUris.get(audioId);
			// android.resource URIs need the Context overload of setDataSource; other strings are
			// passed as a path or URL.
			if(uri.startsWith("android.resource")) {
				player.setDataSource(context, Uri.parse(uri));
			} else {
				player.setDataSource(uri);
			}
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			Log.d(TAG, "problems playing audio " + e.getMessage());
		}
		return false;
	}
	
	private boolean replay() {
		boolean played = false;
		
		// now just play the current resource from scratch
		try {
			player.seekTo(0);
			player.start();
			played = true;
			
		} catch(Exception e) {
			Log.d(TAG, "problems playing audio");
		}
		
		return played;
	}
	
	
	private void createPlayer() {
		player = new MediaPlayer();
		// setup the media player
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				playNext();
			}
		});
	}
	
	/**
	 * Called from play and from the completion listener. An empty queue releases the player, so
	 * the next play creates a new one.
	 */
	private synchronized void playNext() {
		// play the next item in the queue if there's any
		if(queue.size() > 0) {
			Log.d(TAG, queue.size() + " audios in queue");
			int queuedAudio = queue.removeFirst();
			// The same id is already loaded, so it seeks to the start instead of resetting and
			// preparing again.
			if(currentId == queuedAudio) {
				replay();
			} else {
				if(player.isPlaying()) player.stop();
				
				playNow(queuedAudio);	
			}
		} else {
			release();
		}
	}
	
	private int findResourceId(String uri) {
		// Stays -1 when no entry matches.
		int id = -1;
		for(Map.Entry<Integer, String> entry : resourceUris.entrySet()) {
			if(entry.getValue().compareTo(uri) == 0) {
				id = entry.getKey();
				break;
			}
		}
		
		return id;
	}
	
	
}
