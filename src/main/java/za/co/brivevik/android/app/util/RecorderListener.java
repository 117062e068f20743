/*
 * Callbacks a Recorder uses to report either its captured audio or a failure.
 */
package za.co.brivevik.android.app.util;

public interface RecorderListener {

	public void recorderFinishedError(String message);
	public void recorderFinishedWithAudio(byte audio[]);
}
