/*
 * Starts MovieActivity with a resource id in the "r" extra. Through the VideoView's shadow it
 * checks that the activity plays the android.resource URI built from the package name and that id,
 * and that the completion listener finishes the activity.
 */
package jp.co.misarel.redmoon_taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

	@Test
	public void playsTheGivenResourceAndClosesWhenPlaybackEnds() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("r", 1234);
		MovieActivity activity = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();

		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.movieview_videoview));
		assertEquals("android.resource://jp.co.misarel.redmoon_taiwan/1234", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Fires the completion callback by hand, with null as the player.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}
}
