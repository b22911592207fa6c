/*
 * Robolectric tests check that analytics events from the game activity's lifecycle and from native
 * custom-event calls end up in the compressed JSON batch file under joyCache/analyse/1001/event/.
 * stored() first waits for the execute thread's handler to work through its queue. It then
 * decompresses and parses the current batch file. last() picks the newest event of a given name
 * from that batch, so each test reads its own events even if earlier ones are in the file.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.net.http.request.Compressor;
import com.welberex.NativeCallsReciever;
import com.welberex.montezumablitz.TreasuresOfMontezumaActivity;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CCAnalyseTest {
	/** The current batch, decompressed, once the execute thread has stored all it was sent. */
	static JSONArray stored() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// Messages on one handler run in the order they were posted. So when this countdown runs,
		// every store call posted before it has already run, and the file holds those events.
		ExecuteThreadHolder.getHandler().post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		String path = ((ExecuteHandler) ExecuteThreadHolder.getHandler()).eventStore.getFilePath();
		assertTrue(path, path.contains("/joyCache/analyse/1001/event/"));
		return new JSONArray(Compressor.decompress(SettingsCallback.readFile(new File(path))));
	}

	static JSONObject last(JSONArray events, String name) throws Exception {
		// The scan runs from the end so the newest event with this name wins over older copies in
		// the same batch.
		for (int i = events.length() - 1; i >= 0; i--)
			if (events.getJSONObject(i).getString("name").equals(name))
				return events.getJSONObject(i);
		throw new AssertionError(name + " not stored in " + events);
	}

	@Test
	public void gameActivityResumeAndPauseStoreActiveEvents() throws Exception {
		ActivityController<TreasuresOfMontezumaActivity> game =
				Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).create().start().resume();
		game.pause();
		JSONArray events = stored();
		JSONObject end = last(events, "cc_active");
		assertTrue(end.getBoolean("end"));
		assertEquals(1, end.getInt("type"));
		JSONObject begin = null;
		// The loop stops at the end event by reference, so begin becomes the last cc_active stored
		// before it: the matching resume event.
		for (int i = 0; i < events.length() && events.getJSONObject(i) != end; i++)
			if (events.getJSONObject(i).getString("name").equals("cc_active"))
				begin = events.getJSONObject(i);
		assertTrue(begin.getBoolean("begin") && begin.getBoolean("immediate"));
		// The end event's duration must equal the gap between the two events' time fields, e.g.
		// begin 1000 and end 1350 need duration 350.
		assertEquals(end.getLong("time") - begin.getLong("time"), end.getLong("duration"));
	}

	@Test
	public void customEventsAreStored() throws Exception {
		// customEvent calls go through the receiver's instance, so one is set up with a created
		// activity first.
		NativeCallsReciever.Instance(Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).create().get());
		NativeCallsReciever.customEvent("ENTER_GAME", 120, 4);
		NativeCallsReciever.customEvent("BUY", 7, 2);
		JSONArray events = stored();

		JSONObject enter = last(events, "ENTER_GAME").getJSONObject("params");
		assertEquals("120", enter.getString("house"));
		assertEquals("4", enter.getString("level"));
		// The BUY params must be exactly this one-key object, with the value sent as a string; the
		// call's last argument adds no key.
		assertEquals("{\"cryastal\":\"7\"}", last(events, "BUY").getJSONObject("params").toString());
	}
}
