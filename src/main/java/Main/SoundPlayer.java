/*
 * Plays a looping MIDI resource whose playback follows the volume. setVolume sets the
 * VolumeControl level, stops the player at 0, and starts it at any other level unless it is
 * already started. The player is realized but not started in the constructor, so the first nonzero
 * setVolume begins playback.
 */
package Main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	
	private Player player;

	private VolumeControl volumeControl;
	
	/** Creates a new instance of SoundPlayer */
	public SoundPlayer(String url) {
		InputStream is = getClass().getResourceAsStream(url);
		if (is == null) {
			System.out.println("Error happens: InputStream not found "+url);
         }		
		// An exception here is only printed. If it happens before getControl, volumeControl stays
		// null and setVolume does nothing.
		try {
			player = Manager.createPlayer(is,"audio/midi");
			player.realize(); 
			player.addPlayerListener(this);	
			// The track repeats 9999 times before stopping on its own.
			player.setLoopCount(9999);
			
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			 
		} catch (Exception e) {
			e.printStackTrace();
		}	}
	
	public final void setVolume(int value) {
		System.out.println("volume"+value);
		if (volumeControl == null) {
			return;
		}
		this.volumeControl .setLevel (value);
		 			
 		  	try {
	 		  		
					// Reads the level back, since VolumeControl clamps it to 0..100.
					if(volumeControl .getLevel ()==0)
					{
							player.stop();

					}else if(volumeControl .getLevel ()!=0&&player.getState()!=Player.STARTED){
						try {
							 player.start();
						} catch (MediaException ex) {
							ex.printStackTrace();	
						}
					}
				} catch (Exception e) {
					 
				}		  
	}

	public final void playerUpdate(Player player, String eventType, Object data) {

	
}
}
