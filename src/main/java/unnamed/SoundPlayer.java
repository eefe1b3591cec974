/*
 * Plays short sounds from eight numbered slots, each holding either a Nokia Sound for ringing
 * tones or a Media API Player for other formats. onTimedEvent loads a resource into a slot, onKey
 * only records which slot should play next, and run, called separately, starts that request;
 * update stops whatever is current. Between sounds a tiny MIDI player is kept prefetched; it is
 * deallocated before a slot plays and prefetched again when one stops or is released. Whether
 * anything plays depends on flags in the owning GameEngine, read through isActive.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
 implements Controller, SoundListener, Runnable, PlayerListener 
 	{
	 private GameEngine owner;
     // near-silent MIDI clip kept prefetched to hold the audio device between sounds
     private static byte[] toneData;
     /**
      * Set to 8 by the constructor; every per-slot array has this length, so slot ids must lie in
      * 0..7.
      */
     private int slotCount;
     /**
      * Set when the Media API reports the audio device unavailable; playerUpdate checks it to
      * decide whether a later deviceAvailable needs recovery.
      */
     boolean deviceLost;
     /**
      * Passed to VolumeControl.setLevel, whose range is 0 to 100.
      */
     private int volume = 100;

     /**
      * Acts only when the requested state differs from isActive; once the owner has finished init,
      * only prevNeedsRefresh changes and playback is not stopped, otherwise update stops playback
      * before the flag flips.
      */
     public final void setFocused(boolean playing) 
     {
         if (isActive() != playing) 
         {
             if (owner.initDone) 
             {
                 owner.prevNeedsRefresh = playing;
                 return;
             }
             update();
             if (owner.initDone)
                 owner.prevNeedsRefresh = playing;
             else
                 owner.needsRefresh = playing;
             owner.markLoaded();
         }
     }

     /**
      * Set by soundStateChanged when a Sound stops, so the next run prefetches the tone player
      * again.
      */
     private boolean needsPrefetch;

     /**
      * Starts the slot chosen by onKey, but only when both isActive and the owner's needsRefresh
      * are true.
      */
     public final synchronized void run() 
     {
         if (isActive() && owner.needsRefresh) 
         {
             if (needsPrefetch) 
             {
                 needsPrefetch = false;
                 // 300 is Player.PREFETCHED; the tone is reclaimed only when no slot Player is
                 // current and no Sound is playing, so it does not take the device from a live
                 // sound.
                 if (tonePlayer.getState() != 300 && currentPlayer == null && (currentSound == null || currentSound.getState() != Sound.SOUND_PLAYING)) 
                 {
                     try 
                     {
                         tonePlayer.prefetch();
                     } 
                     catch (Throwable ex) 
                     {
                     }
                 }
             }
             int soundID = pendingSlot;
             if (soundID >= 0) 
             {
                 // Only one slot Player is kept prefetched at a time, so switching to another slot
                 // deallocates the previous one first.
                 int previousPrefetch = prefetchedSlot;
                 if (previousPrefetch != soundID) 
                 {
                     Player previousPlayer;
                     if (previousPrefetch >= 0 && (previousPlayer = players[previousPrefetch]) != null)
                         try 
                     	{
                             previousPlayer.deallocate();
                     	} 
                         catch (Throwable ex) 
                     	{
                     	}
                     // only player slots are kept prefetched
                     if (sounds[soundID] != null) 
                         prefetchedSlot = -1;
                     else
                         prefetchedSlot = soundID;
                 }
                 // Clearing the request before starting means a failed start is not retried on the
                 // next run.
                 pendingSlot = -1;
                 Player nextPlayer;
                 if ((nextPlayer = players[soundID]) != null) 
                 {
                     // The tone player gives up the device before the slot Player prefetches; if
                     // that prefetch fails, the tone is prefetched again and the request is
                     // dropped.
                     if (tonePlayer != null && tonePlayer.getState() == 300)
                         tonePlayer.deallocate();
                     try 
                     {
                         nextPlayer.prefetch();
                     } 
                     catch (Throwable ex) 
                     {
                         if (tonePlayer != null)
                         {
                             try 
                             {
                                 tonePlayer.prefetch();
                                 return;
                             } 
                             catch (Throwable ex2) 
                             {
                                 return;
                             }
                         }
                         return;
                     }
                     try
                     {
                         // Rewinds a Player that has played before; setMediaTime may throw for
                         // media that cannot seek, which is ignored.
                         nextPlayer.setMediaTime(0);
                     }
                     catch (Throwable ex) 
                     {
                     }
                     // Removing first keeps this listener registered once when the same slot is
                     // replayed.
                     nextPlayer.removePlayerListener(this);
                     nextPlayer.addPlayerListener(this);
                     try
                     {
                         nextPlayer.setLoopCount(loopCounts[soundID]);
                     }
                     catch (Throwable t)
                     {
                     }
                     VolumeControl vControl = (VolumeControl)((Controllable)nextPlayer).getControl("VolumeControl");
                     if (vControl != null)
                         vControl.setLevel(volume);
                     try 
                     {
                         nextPlayer.start();
                     } 
                     catch (Throwable ex) 
                     {
                         return;
                     }
                     // currentPlayer is set only after start returns, so update and onKey see a
                     // Player that was started.
                     currentPlayer = nextPlayer;
                 } 
                 else 
                 {
                     Sound nextSound;
                     if ((nextSound = sounds[soundID]) != null) 
                     {
                         int count = loopCounts[soundID];
                         if (tonePlayer != null && tonePlayer.getState() == 300)
                             tonePlayer.deallocate();
                         // Player loops endlessly on -1 while Sound.play uses 0 for that, so -1 is
                         // translated and other counts pass through.
                         nextSound.play(count == -1 ? 0 : count);
                     }
                     currentSound = nextSound;
                 }
                 currentSlot = soundID;
             }
         }
     }


	/**
	 * Also calls owner.markLoaded() as a side effect. Returns false after close().
	 */
	private boolean isActive() 
    {
         owner.markLoaded();
         // After owner init the gate is prevNeedsRefresh, before it needsRefresh.
         return !closed && ((owner.initDone ? owner.prevNeedsRefresh : owner.needsRefresh));
    }
	
     /**
      * Runs once: releaseSlot(-1) frees every slot, then the tone player is closed; later timed
      * events and run see closed and do nothing.
      */
     public final synchronized void close() 
     {
         if (!closed) 
         {
             closed = true;
             releaseSlot(-1);
             if (tonePlayer != null)
                 tonePlayer.close();
         }
     }

     /**
      * Maps resource format codes to MIME types for Manager.createPlayer; any other code,
      * including the 0 used for the tone data, falls back to audio/midi.
      */
     private static String mimeTypeOf(byte mimeCode) 
     {
         if (mimeCode == 14)
             return "video/3gp";
         if (mimeCode == 16)
             return "video/h263-2000";
         if (mimeCode == 19)
             return "video/mpeg4";
         if (mimeCode == 7)
             return "application/vnd.nokia.ringing-tone";
         if (mimeCode == 8)
             return "audio/x-tone-seq";
         return "audio/midi";
     }

     /**
      * A request loses to a pending or playing slot with strictly higher priority; since
      * onTimedEvent gives every slot priority 1, a newer request replaces an older one.
      */
     public final void onKey(final int keyVal) 
     {
         final int soundID = keyVal;
         if (!isActive()) {
             return;
         }
         if (sounds[soundID] == null && players[soundID] == null) {
             return;
         }
         if (pendingSlot >= 0 && priorities[pendingSlot] > priorities[soundID]) {
             return;
         }
         int curId = currentSlot;
         if (curId >= 0) {
             Player curPlayer = currentPlayer;
             // 400 is Player.STARTED, so a current Player that has finished or stopped does not
             // block the request.
             if (curPlayer != null && curPlayer.getState() == 400 && priorities[curId] > priorities[soundID]) {
                 return;
             }
             Sound curSound = currentSound;
             if (curSound != null && curSound.getState() == Sound.SOUND_PLAYING && priorities[curId] > priorities[soundID]) {
                 return;
             }
         }
         pendingSlot = soundID;
     }

     /**
      * Loads resource resourceId into slot id after freeing whatever the slot held; any failure
      * while loading leaves the slot empty through releaseSlot.
      */
     public final synchronized void onTimedEvent(final int id, final int resourceId, final int loopCount) 
     {
		 final int soundID = id;
		 if (closed) 
		 {
		     return;
		 }
		 if (sounds[soundID] != null || players[soundID] != null)
		     releaseSlot(soundID);
		 
         loopCounts[soundID] = loopCount;
		 priorities[soundID] = 1;
         try 
     	 {
             final byte[] data = ResourceLoader.loadBytes(resourceId);
             // flag 7 marks a Nokia ringing tone, played through the Sound API
             if (ResourceLoader.getFlag(resourceId) == 7)
             {
                 sounds[soundID] = new Sound(data, Sound.FORMAT_TONE);
                 sounds[soundID].setSoundListener(this);
                 return;
             }
             // Players are only realized here; prefetch, which takes the audio device, waits until
             // run starts the slot.
             players[soundID] = Manager.createPlayer(new ByteArrayInputStream(data), mimeTypeOf(ResourceLoader.getFlag(resourceId)));
             players[soundID].realize();
             return;
		 }
		 catch (Throwable t) 
		 {
		     releaseSlot(soundID);
		     return;
		 }
	 }
	                	
	/**
	 * An id of -1 releases every slot; if the slot is current or pending, update stops playback
	 * first so no current reference points at a closed Player.
	 */
	private synchronized void releaseSlot(int soundID) 
	{
	    if (soundID == -1) 
	    {
	        for (int i = 0; i < slotCount; i++) 
	        {
	            releaseSlot(i);
	        }
	        return;
	    }
	    if (soundID == currentSlot || soundID == pendingSlot) 
	    {
	     update();
	    }
	    if (players[soundID] != null) 
	    {
	        // 0 is Player.CLOSED, on which listener calls are not allowed.
	        if (players[soundID].getState() != 0) 
	        {
	            players[soundID].removePlayerListener(this);
	        }
	        players[soundID].close();
	        
	        // Releasing the slot that held the device hands it back to the tone player.
	        if (tonePlayer != null && soundID == prefetchedSlot)
	            try {
	                tonePlayer.prefetch();
	            } catch (Throwable ex) {}
	        players[soundID] = null;
	    }
	    if (sounds[soundID] != null) 
	    {
	        sounds[soundID].setSoundListener(null);
	        sounds[soundID].release();
	        sounds[soundID] = null;
	    }
	}

 	/**
 	 * deviceUnavailable only sets deviceLost; a later deviceAvailable then re-prefetches the tone
 	 * player and sets the owner's pauseFlag.
 	 */
 	public final void playerUpdate(final Player p, final String event, final Object eventData) 
 	{
 	    if ("deviceAvailable".equals(event)) 
 	    {
 	        if (deviceLost) 
 	        {
 	            if (tonePlayer != null)
 	                try {
 	                    tonePlayer.prefetch();
 	                } catch (Throwable ex) {}
 	            // Recovery after device loss is handed to the owner through pauseFlag.
 	            owner.pauseFlag = true; 
 	            return;
 	        }
 	    } 
 	    else if ("deviceUnavailable".equals(event)) 
 	    {
 	        deviceLost = true;
 	    }
 	}

 /**
  * Callback from the Nokia Sound API; it does not prefetch here but leaves that to run through
  * needsPrefetch.
  */
 public final void soundStateChanged(final Sound t, final int event) 
 {
     if ((event == Sound.SOUND_STOPPED || 
     		event == Sound.SOUND_UNINITIALIZED) && tonePlayer != null) 
     {
         needsPrefetch = true;
     }
 }

 /**
  * A prefetched slot Player counts first; otherwise prefetchedSlot is cleared and the tone player
  * is prefetched now, and with no tone player the result is true.
  */
 final synchronized boolean isToneReady()
 {
	  if (prefetchedSlot >= 0 && players[prefetchedSlot] != null) 
	  {
		  if (players[prefetchedSlot].getState() == 300) 
		  {
		      return true;
		  }
		  prefetchedSlot = -1;
	  }
	 boolean ready = false;
	 if (tonePlayer == null)
	     ready = true;
	 else
	 {
	     try { 
	         tonePlayer.prefetch();
	         ready = tonePlayer.getState() == 300;
	     } catch (Throwable ex) {}
	 }
	 return ready;
	}

  /**
   * Slot requested by onKey and not yet started, or -1.
   */
  private int pendingSlot;
  /**
   * Slot last started by run, or -1 after update.
   */
  private int currentSlot;
  
  private Player currentPlayer;
  private Sound currentSound;
	
	private Player tonePlayer;

	private int[] loopCounts;

	private int[] priorities;

	private Sound[] sounds;

	private Player[] players;

	/**
	 * Slot whose Player run left prefetched, or -1; only Player slots are recorded.
	 */
	private int prefetchedSlot;
	
	private volatile boolean closed;

	/**
	 * True when the slot's Player is started or its Sound is playing; -1 asks whether any slot is,
	 * and after close every slot reports false.
	 */
	public final synchronized boolean isKeyPressed(int keyVal) 
{
		if (keyVal == -1) 
		{
		    for (int i = 0; i < slotCount; i++) 
		    {
		        if (isKeyPressed(i)) 
		        {
		            return true;
		        }
		    }
		    return false;
		}
		if (!closed) 
		{
            Player plr;	
            if ((plr = players[keyVal]) != null && plr.getState() == 400)
                return true;
            Sound snd;
            if ((snd = sounds[keyVal]) != null && snd.getState() == Sound.SOUND_PLAYING)
                return true;
		}
		return false;
  }

	/**
	 * True when the slot holds a loaded Sound or Player, whether or not it is playing.
	 */
	public final boolean isKeyHeld(int soundID) 
	{
		if (sounds[soundID] == null && players[soundID] == null)
			return false;
		return true;
	}
	
	/**
	 * A started Player with a loop count other than 1 is deallocated and the tone player
	 * prefetched again, while a single-play Player is only stopped and keeps its resources; both
	 * pending and current slots are then cleared.
	 */
	public final synchronized void update() 
	{
		if (currentPlayer != null)
		{
	        try 
	    	{
	            if (currentPlayer.getState() == 400) 
	            {
					if (loopCounts[currentSlot] != 1) 
	            	{
	                    currentPlayer.deallocate();
	                    if (tonePlayer != null)
	                        try {
	                            tonePlayer.prefetch();
	                        } catch (Throwable ex) {}
	            	}
	            	else
	            		currentPlayer.stop();
	            }
	        } 
	    	catch (Throwable ex) 
	    	{}
	    	currentPlayer = null;
		}
		if (currentSound != null) 
		{
		    try 
		    {
		        if (currentSound.getState() == Sound.SOUND_PLAYING) 
		        {
		            currentSound.stop();
		        }
		    } 
	    	catch (Throwable ex) 
	    	{}
        	currentSound = null;
		}
		
		pendingSlot = -1;
	    currentSlot = -1;
	}
 	
    /**
     * Builds eight empty slots and one tone player from the shared static toneData; if creating or
     * prefetching it fails, tonePlayer may stay null, which the later tone steps check for. The
     * last step registers this object as the engine's handler.
     */
    public SoundPlayer(GameEngine gameEngine) {
		this.owner = gameEngine;
		this.pendingSlot = -1;
		this.currentSlot = -1;
		this.slotCount = 8;
		
		this.loopCounts = new int[slotCount];
		this.priorities = new int[slotCount];
		this.sounds = new Sound[slotCount];
		this.players = new Player[slotCount];
		
		this.prefetchedSlot = -1;
		try {
			if(toneData == null)
    toneData = new byte[]{
            'M', 'T', 'h', 'd',
            // chunk ID
            0, 0, 0, 6,
            // chunk length
            0, 0,
            // format 0
            0, 1,
            // 1 track
            1, (byte)0x28,
            // time division 0x0128
            'M', 'T', 'r', 'k',
            // chunk ID
            0, 0, 0, (byte)0x0f, // chunk length
            0, (byte)0xc0, 0,
            // program change, channel 0
            0, (byte)0x90, 0x14, 0x01,
            // delta=0, note on, note 0x14, velocity 0x01
            (byte)0x8f, 0x50, 0x14, 0,
            // delta=2000, note 0x14 with velocity 0 (running status)
            0,(byte)0xff, 0x2f, 0, // delta=0, end of track
};
			 
			 // Code 0 maps to audio/midi in mimeTypeOf.
			 tonePlayer = Manager.createPlayer(new ByteArrayInputStream(toneData), mimeTypeOf((byte)0));

          tonePlayer.realize();
          tonePlayer.prefetch();
		} catch (Throwable ex) {
		}
		gameEngine.handler = this;
	}
}
