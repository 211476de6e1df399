/*
 * Callbacks for an index selection, a reset, and a finished RecordedAudio result.
 */
package app.resource;

public interface Listener {
	
	void onItemSelected(int index);
	
	void onReset();
	
	void onResult(RecordedAudio recordedAudio);
}
