/*
 * Plays one video URL, passed in the launching intent, full screen with either a Media3 player or
 * an ExoPlayer 2 player. onCreate picks the player family by whether the Media3 layout inflates,
 * and usesOldPlayer then routes every lifecycle call to the matching initialize and release pair.
 * On API 23 and below the player lives from onStart to onStop; above that it lives from onResume
 * to onPause. Each release saves the position, item index and playWhenReady, and the next
 * initialize restores them. Both listeners show or hide the progress bar and report readiness or
 * failure to PribeLix as a "video_clip" event.
 */
package com.pribelix.android.sdk.internal.content.video_player

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem as Media3MediaItem
import androidx.media3.common.PlaybackException as Media3PlaybackException
import androidx.media3.common.Player as Media3Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer as Media3ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector as Media3TrackSelector
import androidx.media3.ui.PlayerView as Media3PlayerView
import com.jalvatro.R
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import com.pribelix.android.sdk.PribeLix
import com.pribelix.android.sdk.internal.log.Logger

class FullScreenVideoActivity : Activity() {
    private var videoUrl: String? = ""
    /**
     * Filled from the "ol_stream_id" and "p" extras, and may be null if those extras are absent;
     * both values go into every event that the listeners register.
     */
    var streamId: String? = ""
        private set
    var playerTag: String? = ""
        private set

    /**
     * onCreate assigns only one of the two views, so the other stays null for the whole life of
     * the activity.
     */
    var newPlayerView: Media3PlayerView? = null
        private set
    var oldPlayerView: PlayerView? = null
        private set

    private var newPlayer: Media3ExoPlayer? = null
    private var oldPlayer: ExoPlayer? = null

    private var closeButton: ImageView? = null
    var progressBar: ProgressBar? = null
        private set
    /**
     * These three fields carry playback state across player instances. For example, a release at
     * 12000 ms on item 0 stores those values, and the next player calls seekTo(0, 12000). A first
     * start uses (0, 0) and plays at once.
     */
    private var playWhenReady = true

    private var mediaItemIndex = 0
    /**
     * Set once in onCreate and never changed, so every later branch uses the same player family.
     */
    private var usesOldPlayer = false
    private var position = 0L

    /**
     * Both listeners are built once, when the activity is constructed, and the same object is
     * attached to each new player instance.
     */
    private val exoPlayerListener: Player.Listener = createExoPlayerListener()

    private val media3PlayerListener: Media3Player.Listener = createMedia3PlayerListener()

    /**
     * Accepts all cookies. onCreate installs it as the process-wide default CookieHandler.
     */
    private val cookieManager = CookieManager()

    init {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
    }

    @SuppressLint("InlinedApi")
    private fun setupFullScreen() {
        // Lets the content draw behind the system bars, so the hidden bars leave no empty insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // When the old layout is in use, newPlayerView!! throws NullPointerException, and the
        // catch builds the controller on oldPlayerView.
        try {
            WindowInsetsControllerCompat(window, newPlayerView!!).run {
                hide(WindowInsetsCompat.Type.systemBars())
                // Hidden bars come back briefly after a swipe from the screen edge, then hide
                // again.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } catch (e: Exception) {
            WindowInsetsControllerCompat(window, oldPlayerView!!).run {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    private fun initializeNewPlayer() {
        val trackSelector = Media3TrackSelector(this).apply {
            // Limits track selection to standard-definition video sizes.
            setParameters(buildUponParameters().setMaxVideoSizeSd())
        }

        Log.e(Logger.TAG, "initializePlayer: $videoUrl")

        // Builds the player, attaches it to the view, restores the saved state, then prepares it.
        // The listener is added before prepare() so the first loading and state events reach it.
        newPlayer = Media3ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build()
                .also { exoPlayer ->
                    newPlayerView?.player = exoPlayer

                    // videoUrl is only set when the "url" extra exists; without that extra,
                    // onCreate finishes instead.
                    val mediaItem = Media3MediaItem.fromUri(videoUrl!!)
                    exoPlayer.setMediaItem(mediaItem)
                    exoPlayer.playWhenReady = playWhenReady
                    exoPlayer.seekTo(mediaItemIndex, position)

                    exoPlayer.addListener(media3PlayerListener)
                    exoPlayer.prepare()
                }
    }

    /**
     * Same steps as initializeNewPlayer, using the ExoPlayer 2 classes and exoPlayerListener.
     */
    private fun initializeOldPlayer() {
        val trackSelector = DefaultTrackSelector(this).apply {
            setParameters(buildUponParameters().setMaxVideoSizeSd())
        }

        Log.e(Logger.TAG, "initializePlayer: $videoUrl")

        oldPlayer = ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build()
                .also { exoPlayer ->
                    oldPlayerView?.player = exoPlayer

                    val mediaItem = MediaItem.fromUri(videoUrl!!)
                    exoPlayer.setMediaItem(mediaItem)
                    exoPlayer.playWhenReady = playWhenReady
                    exoPlayer.seekTo(mediaItemIndex, position)

                    exoPlayer.addListener(exoPlayerListener)
                    exoPlayer.prepare()
                }
    }

    private fun createMedia3PlayerListener() = object : Media3Player.Listener {
        // Shows the progress bar while the player is loading data and hides it otherwise.
        override fun onIsLoadingChanged(isLoading: Boolean) {
            super.onIsLoadingChanged(isLoading)
            Log.e(Logger.TAG, "onIsLoadingChanged: $isLoading")
            if (isLoading) {
                progressBar?.visibility = View.VISIBLE
            } else {
                progressBar?.visibility = View.GONE
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            val stateString: String = when (playbackState) {
                Player.STATE_IDLE -> "ExoPlayer.STATE_IDLE      -"
                Player.STATE_BUFFERING -> "ExoPlayer.STATE_BUFFERING -"
                // Each move into the ready state, including after any rebuffering, registers a
                // "video_clip" event with ol_stream_v : 1 and hides the playback controls. The
                // other states are only logged.
                Player.STATE_READY -> {
                    PribeLix.getInstance().registerEvent("video_clip", "ol_stream_id ${streamId} ol_stream_v : 1", playerTag)
                    newPlayerView?.hideController()
                    "ExoPlayer.STATE_READY     -"
                }
                Player.STATE_ENDED -> "ExoPlayer.STATE_ENDED     -"
                else -> "UNKNOWN_STATE             -"
            }
            Log.e(Logger.TAG, "changed state to $stateString")
        }

        // A playback error registers the same event with ol_stream_v : 0.
        override fun onPlayerError(error: Media3PlaybackException) {
            Log.e(Logger.TAG, "onPlayerError: ${error.errorCodeName}")
            PribeLix.getInstance().registerEvent("video_clip", "ol_stream_id ${streamId} ol_stream_v : 0", playerTag)
        }
    }

    /**
     * Mirrors createMedia3PlayerListener for the ExoPlayer 2 player.
     */
    private fun createExoPlayerListener() = object : Player.Listener {
        override fun onIsLoadingChanged(isLoading: Boolean) {
            super.onIsLoadingChanged(isLoading)
            Log.e(Logger.TAG, "onIsLoadingChanged: $isLoading")
            if (isLoading) {
                progressBar?.visibility = View.VISIBLE
            } else {
                progressBar?.visibility = View.GONE
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            val stateString: String = when (playbackState) {
                Player.STATE_IDLE -> "ExoPlayer.STATE_IDLE      -"
                Player.STATE_BUFFERING -> "ExoPlayer.STATE_BUFFERING -"
                Player.STATE_READY -> {
                    PribeLix.getInstance().registerEvent("video_clip", "ol_stream_id ${streamId} ol_stream_v : 1", playerTag)
                    oldPlayerView?.hideController()
                    "ExoPlayer.STATE_READY     -"
                }

                Player.STATE_ENDED -> "ExoPlayer.STATE_ENDED     -"
                else -> "UNKNOWN_STATE             -"
            }
            Log.e(Logger.TAG, "changed state to $stateString")
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e(Logger.TAG, "onPlayerError: ${error.errorCodeName}")
            PribeLix.getInstance().registerEvent("video_clip", "ol_stream_id ${streamId} ol_stream_v : 0", playerTag)
        }
    }

    private fun releaseNewPlayer() {
        // The state is read before release() because the next initialize needs it. Nothing happens
        // if no player exists.
        newPlayer?.run {
            position = this.currentPosition
            mediaItemIndex = this.currentMediaItemIndex
            // The qualifier is needed because, inside run, a bare playWhenReady names the player's
            // property.
            this@FullScreenVideoActivity.playWhenReady = this.playWhenReady
            this.release()
        }
        // Clearing the field lets onResume's null check on API 23 and below know that a player
        // must be built.
        newPlayer = null
    }

    /**
     * Same save-then-release sequence for the ExoPlayer 2 player.
     */
    private fun releaseOldPlayer() {
        oldPlayer?.run {
            position = this.currentPosition
            mediaItemIndex = this.currentMediaItemIndex
            this@FullScreenVideoActivity.playWhenReady = this.playWhenReady
            this.release()
        }
        oldPlayer = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // falls back to the ExoPlayer 2 layout when the Media3 one cannot be used
        usesOldPlayer = try {
            // If the Media3 layout throws while inflating, the catch loads the ExoPlayer 2 layout
            // and marks usesOldPlayer as true.
            setContentView(R.layout.new_player)
            newPlayerView = findViewById(R.id.new_player_view)
            Logger.e("VIDEO PLAYER", "Using new player")
            false
        } catch (e: Exception) {
            setContentView(R.layout.old_player)
            oldPlayerView = findViewById(R.id.old_player_view)
            Logger.e("VIDEO PLAYER", "Using old player")
            true
        }

        // Both layouts are expected to contain close_button and progress_bar.
        closeButton = findViewById(R.id.close_button)
        progressBar = findViewById(R.id.progress_bar)

        // Sets the Cookie Handler
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        // Without a "url" extra the activity finishes at once, and videoUrl, streamId and
        // playerTag keep their "" defaults.
        if (intent.hasExtra("url")) {
            videoUrl = intent.getStringExtra("url")
            streamId = intent.getStringExtra("ol_stream_id")
            playerTag = intent.getStringExtra("p")
        } else finish()

        closeButton?.setOnClickListener { finish() }
    }

    public override fun onStart() {
        super.onStart()
        // On API 23 and below the player is created in onStart and released in onStop. On newer
        // APIs it is created in onResume and released in onPause.
        if (Util.SDK_INT <= 23) {
            if (usesOldPlayer) {
                initializeOldPlayer()
            } else {
                initializeNewPlayer()
            }
        }
    }

    public override fun onResume() {
        super.onResume()

        // Full-screen mode is reapplied on every resume.
        setupFullScreen()

        if (usesOldPlayer) {
            // Above API 23 a new player is always built here. On API 23 and below, onStart has
            // usually built one already, and a player is only built if the field is still null.
            if (Util.SDK_INT > 23 || oldPlayer == null) {
                initializeOldPlayer()
            }
        } else {
            if (Util.SDK_INT > 23 || newPlayer == null) {
                initializeNewPlayer()
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        // Above API 23 the player is released as soon as the activity leaves the foreground.
        if (Util.SDK_INT > 23) {
            if (usesOldPlayer) {
                releaseOldPlayer()
            } else {
                releaseNewPlayer()
            }
        }
    }

    public override fun onStop() {
        super.onStop()
        // On API 23 and below the player that onStart created is released here; newer APIs
        // released theirs in onPause.
        if (Util.SDK_INT <= 23) {
            if (usesOldPlayer) {
                releaseOldPlayer()
            } else {
                releaseNewPlayer()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Above API 23 the player is released before finish(). A later onPause then finds the
        // field null and does nothing.
        if (Util.SDK_INT > 23) {
            if (usesOldPlayer) {
                releaseOldPlayer()
            } else {
                releaseNewPlayer()
            }
        }

        finish()
    }
}
