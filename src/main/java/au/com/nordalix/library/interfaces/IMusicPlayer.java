/*
 * Callbacks a player sends its host: track start and finish by position, playlist end, errors,
 * wait cursor, messages and samples.
 */
package au.com.nordalix.library.interfaces;

public interface IMusicPlayer {
	void StartedTrack(int position);
	void FinishedTrack(int position);
	void AllTracksPlayed();
	void raiseError(String message);
    void showWaitCursor();
    void hideWaitCursor();
    void DisplayMessage(String message);
    public void SampleData(int sample);
}
