/*
 * Plays offsets of a 4096-byte dataAudio.afgpack through AudioSystem, using Robolectric's
 * ShadowMediaPlayer. Each player's data source is named "audio@<offset>" and every medium is 1000
 * ms long, so a test finds the player for a sound by offset and state in players, which the create
 * listener fills. Commands take effect asynchronously, so each check polls until its condition
 * holds.
 */
package com.pelrovia.zge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.welberex.PackFilesManager;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Sounds of the dataAudio pack played by the engine's AudioSystem, its player pool and audio
 * focus. Its queue and players are static, and two running systems would take each other's events, so
 * one system serves every test, as one serves the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AudioSystemTest {
	/**
	 * Static like audio, so it holds every player created since the first test ran.
	 */
	private static final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
	private static AudioSystem audio;
	private ActivityController<TreasuresOfMontezumaActivity> controller;
	private PackFilesManager packs;

	/** What the engine does: creates and starts the system once and hands it the pack manager with the audio pack downloaded. */
	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup();
		packs = new PackFilesManager();
		packs.Init(controller.get());
		// Only a real file is needed for its descriptor; the shadow players take their length from
		// the provider below, not from these bytes.
		File pack = new File(packs.GetDestinationFileName("dataAudio.afgpack"));
		pack.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pack)) {
			out.write(new byte[4096]);
		}
		// Names each descriptor-based source by its offset: offset 100 becomes "audio@100", which
		// player matches.
		DataSource.setFileDescriptorTransform((fd, offset) -> "audio@" + offset);
		// Gives every source a length of 1000 ms, which is why idling 1100 ms ends an unlooped
		// sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The system is created and started only once; later tests just hand it their new pack
		// manager.
		if (audio == null) {
			audio = new AudioSystem(controller.get());
			audio.init();
		}
		audio.SetPackFilesManager(packs);
	}

	/** Leaves no sound of a test behind (the tests play offsets 100 to 1020), even of one that failed. */
	@After
	public void stopAll() throws InterruptedException {
		// Resumes first, undoing any pause a test left behind, then stops every offset from 100 to
		// 1020.
		AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);
		for (int offset = 100; offset <= 1020; offset++)
			AudioSystem.postCommandEvent(AudioSystemEvent.STOP, offset);
		await(() -> {
			for (int offset = 100; offset <= 1020; offset++)
				if (audio.IsSoundPlaying(offset))
					return false;
			return true;
		});
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Waits up to about two seconds, 200 rounds of 10 ms, without idling the main looper.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	private MediaPlayer player(int offset, State state) throws InterruptedException {
		DataSource source = DataSource.toDataSource("audio@" + offset);
		MediaPlayer[] found = new MediaPlayer[1];
		// Scans every player ever made, because a pooled player is reused for later offsets; the
		// last match wins.
		await(() -> {
			for (MediaPlayer p : players)
				if (source.equals(shadowOf(p).getDataSource()) && shadowOf(p).getState() == state)
					found[0] = p;
			return found[0] != null;
		});
		return found[0];
	}

	private static void await(MediaPlayer player, State state) throws InterruptedException {
		await(() -> shadowOf(player).getState() == state);
	}

	@Test
	public void engineSoundsPlayLoopPauseResumeVolumeAndStop() throws Exception {
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 100, 50);
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 200, 50);
		MediaPlayer once = player(100, State.STARTED);
		MediaPlayer loop = player(200, State.STARTED);
		assertFalse(once.isLooping());
		assertTrue(loop.isLooping());
		assertTrue(packs.GetAssetsFileDescriptorData("dataAudio.afgpack").FD.valid()); // the sounds' own descriptors are closed, not the engine's

		audio.postSetVolumeEvent(200, 0.5);
		AudioSystem.postCommandEvent(AudioSystemEvent.PAUSE, 200);
		await(loop, State.PAUSED);
		assertEquals(0.5f, shadowOf(loop).getLeftVolume(), 0f);
		AudioSystem.postCommandEvent(AudioSystemEvent.RESUME, 200);
		await(loop, State.STARTED);
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 300, 50);
		assertEquals(0.5f, shadowOf(player(300, State.STARTED)).getLeftVolume(), 0f); // the volume stays for later sounds

		// Moves the main looper's clock on 1100 ms, past the 1000 ms length, so the unlooped sound
		// at 100 completes while the looped one at 200 keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(audio.IsSoundPlaying(100)); // played to its end, its player is free again
		assertTrue(audio.IsSoundPlaying(200));
		AudioSystem.postCommandEvent(AudioSystemEvent.STOP, 200);
		await(loop, State.IDLE);
	}

	@Test
	public void poolHoldsTwentyPlayersAndStealsTheFirstUnloopedSound() throws Exception {
		// One looped sound plus 20 unlooped ones makes 21 sounds.
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 1000, 10);
		for (int i = 1; i <= 20; i++)
			audio.postPlayEventNew(AudioSystemEvent.PLAY, 1000 + i, 10);
		player(1020, State.STARTED);
		// Only 20 players exist for 21 sounds, so the last sound reused a player.
		assertEquals(20, players.size()); // every player ever made
		assertTrue(audio.IsSoundPlaying(1000));
		// 1001, the first unlooped sound, lost its player to 1020; the looped 1000 was passed over
		// and 1002 kept playing.
		assertFalse(audio.IsSoundPlaying(1001));
		assertTrue(audio.IsSoundPlaying(1002));
	}

	@Test
	public void focusLossPausesAllAndGainResumesAll() throws Exception {
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 500, 50);
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 600, 50);
		audio.postPlayEventNew(AudioSystemEvent.PLAY_LOOPED, 650, 50);
		MediaPlayer a = player(500, State.STARTED), b = player(600, State.STARTED);
		player(650, State.STARTED);

		AudioFocusHelperListener listener = new AudioFocusHelperListener();
		// A transient loss, even one that allows ducking, pauses every sound.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		await(a, State.PAUSED);
		await(b, State.PAUSED);
		audio.postPlayEventNew(AudioSystemEvent.PLAY, 700, 50); // dropped while paused
		AudioSystem.postCommandEvent(AudioSystemEvent.STOP, 650); // a stop while paused still ends its sound
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		await(a, State.STARTED);
		await(b, State.STARTED);
		assertFalse(audio.IsSoundPlaying(700));
		assertFalse(audio.IsSoundPlaying(650));

		AudioFocusHelper helper = new AudioFocusHelper(controller.get());
		// The helper is given the listener above, so abandoning focus drives the same pause.
		helper.m_focusListener = listener;
		// Abandoning focus pauses the sounds, as a loss does.
		assertTrue(helper.abandonFocus());
		await(a, State.PAUSED);
		controller.windowFocusChanged(false);
		// The request is refused while the window lacks focus.
		assertFalse(helper.requestFocus());
		controller.windowFocusChanged(true);
		// Once the window has focus again, the request succeeds and the sounds resume.
		assertTrue(helper.requestFocus());
		await(a, State.STARTED);
	}
}
