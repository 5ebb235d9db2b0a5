/*
 * Callback receiving each position the audio pod view reports.
 */
package au.com.nordalix.library.branding;

public interface BrandedAudioPodViewListener {

	public void onProgress(int progress);
}
