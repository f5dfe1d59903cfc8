/*
 * Full-screen video player. It plays a raw resource whose id arrives as the int extra "r", turned
 * into an android.resource URI for this package, and closes itself when playback ends.
 */
package jp.co.misarel.redmoon_taiwan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

public class MovieActivity extends Activity {
	private VideoView mVideoView;
	
	@Override
	public void onCreate (Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	     setContentView(R.layout.movie_layout);
	     
	     mVideoView = (VideoView) findViewById(R.id.movieview_videoview);
	     mVideoView.setVisibility(View.VISIBLE);
	     mVideoView.setVideoURI(Uri.parse( ContentResolver.SCHEME_ANDROID_RESOURCE +
	    		 "://" + getApplicationContext().getPackageName() + "/" + getIntent().getIntExtra("r", 0)));
	     mVideoView.start();
	     mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	            @Override
	            public void onCompletion(MediaPlayer mediaPlayer) {
	                // Finishing on completion returns the user to the activity that started the
	                // video.
	                finish();
	            }
	     });
	}
        
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     // Android calls this only for configuration changes the activity declares it handles
	     // itself. In that case the activity is not recreated, so playback continues.
	     super.onConfigurationChanged(newConfig);
	}
}
