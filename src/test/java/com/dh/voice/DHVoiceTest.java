/*
 * Drives the voice singleton through its gvoice channel against a local account server from
 * Answers.serve, whose log lines the test polls. Setup resets two private fields of the channel
 * singleton by reflection, starts the server and calls init. Until load() passes userId "u1",
 * calls fail; afterwards they succeed. Results reach one shared callback as "requestCode
 * resultCode data" strings, and last() returns the newest one.
 */
package com.dh.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dh.Answers;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.stubs.AccountServer;
import com.dh.voice.channel.gvoice.DHVoice2gvoice;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DHVoiceTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DHVoice voice = DHVoice.getInstance();
    private final List<String> results = new ArrayList<String>();
    private final IDHSDKCallback callback = new IDHSDKCallback() {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String data) {
            results.add(requestCode + " " + resultCode + " " + data);
        }
    };
    /**
     * MD5 of the user id "u1" that load() sends. Server log lines and the speech-to-text result
     * are expected to contain it.
     */
    private final String openId = DHSecurityUtils.getMd5("u1");
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // The channel is a singleton: put it back as before loadConfig.
        DHVoice2gvoice channel = DHVoice2gvoice.getInstance();
        // Each pair names a private field and the value to write into it: mGvoice becomes null and
        // openId becomes empty.
        for (String[] field : new String[][]{{"mGvoice", null}, {"openId", ""}}) {
            Field f = DHVoice2gvoice.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(channel, field[1]);
        }
        server = Answers.serve();
        // init runs in setUp, so results.get(0) is the init answer in every test.
        voice.init(activity, callback);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userId", "u1");
        voice.loadConfig(data);
    }

    private String last() {
        // Throws IndexOutOfBoundsException if no result has arrived yet.
        return results.get(results.size() - 1);
    }

    /** The voice log line that starts with prefix, waiting for it up to 10 s. */
    private String log(String prefix) throws InterruptedException {
        // Polls for up to 10 s because report lines can reach the server after the call returns.
        // Each round idles the main looper, scans every logged line for "voice " plus the prefix,
        // then sleeps 20 ms. On timeout the error lists all logs seen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : server.logs()) {
                if (line.startsWith("voice " + prefix)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no voice log " + prefix + " in " + server.logs());
    }

    @Test
    public void initLoadConfigAndMicSpeaker() {
        assertEquals("0 0 init gvoice result", results.get(0));
        // Before load, the mic, speaker and stop-playback calls all return -1.
        assertArrayEquals(new int[]{-1, -1, -1, -1, -1},
                new int[]{voice.openMic(), voice.openSpeaker(), voice.closeMic(), voice.closeSpeaker(), voice.stopPlayFile()});
        voice.enterModeTeamRoom("t1", callback);
        voice.uploadRecording("x");
        // Before load, entering a room (code 8) and uploading (code 15) both fail with "gvoice not
        // prepare".
        assertEquals("[0 0 init gvoice result, 8 1 gvoice not prepare, 15 1 gvoice not prepare]", results.toString());
        load();
        // After load, the four mic and speaker calls return 0.
        assertArrayEquals(new int[]{0, 0, 0, 0},
                new int[]{voice.openMic(), voice.openSpeaker(), voice.closeMic(), voice.closeSpeaker()});
    }

    @Test
    public void teamAndNationalRoomsAndQuitWithRoomLogs() throws Exception {
        load();
        voice.enterModeTeamRoom("team1", callback);
        assertEquals("8 0 {\"code\":1,\"roomName\":\"team1\",\"memberId\":0}", last());
        // The join line ends with a comma because its end-time field is still empty.
        assertTrue(log("room,1,," + openId + ",537,0,0.2,team1,join room mode:0 result:{").endsWith(",")); // no end time yet
        voice.enterModeNationalRoom("land1", "role", callback);
        assertEquals("9 0 {\"code\":1,\"roomName\":\"land1\",\"memberId\":0}", last());
        log("room,1,," + openId + ",537,0,0.2,land1,join room mode:1");
        voice.quitRoom("land1");
        // quitRoom answers under request code 10.
        assertEquals("10 0 {\"code\":6,\"roomName\":\"land1\"}", last());
        String quit = log("room,1,," + openId + ",537,0,0.2,land1,quit room mode:1");
        // After quitting, the line ends with two timestamps: a four-digit year, two-digit month
        // and day, then eight digits and colons.
        assertTrue(quit, quit.matches(".*,\\d{4}/\\d\\d/\\d\\d/[\\d:]{8},\\d{4}/\\d\\d/\\d\\d/[\\d:]{8}"));
    }

    @Test
    public void messageAndTranslationModesGateSpeechToText() {
        load();
        voice.enterModeMessage(callback);
        assertEquals("13 0 {\"code\":7,\"msg\":\"enter success\"}", last());
        voice.speechToText("gvfile1", "en");
        // Speech-to-text is rejected in message mode with request code 18.
        assertEquals("18 1 stt mode is wrong mode:2", last());
        voice.enterModeTranslation(callback);
        // Entering translation mode succeeds after message mode, answering under code 14.
        assertEquals("14 0 {\"code\":7,\"msg\":\"enter success\"}", last());
    }

    @Test
    public void recordUploadDownloadPlayAndSpeechToText() throws Exception {
        load();
        // Translation mode is entered first because speechToText at the end of the test fails in
        // other modes.
        voice.enterModeTranslation(callback);
        File recorded = new File(activity.getCacheDir(), "rec.amr");
        File fetched = new File(activity.getCacheDir(), "got.amr");
        assertEquals(0, voice.startRecording(recorded.getPath()));
        assertEquals(0, voice.stopRecording());
        voice.uploadRecording(recorded.getPath());
        // Skips the five characters "15 0 " so the rest of the result parses as JSON, then takes
        // its fileId for the download and speech-to-text calls.
        String fileId = JsonParser.parseString(last().substring(5)).getAsJsonObject().get("fileId").getAsString();
        assertTrue(last(), last().startsWith("15 0 {\"code\":11,\"path\":\"" + recorded.getPath()));
        log("file,1,,0.2,537,0," + openId + ",");
        voice.downloadRecordedFile(fileId, fetched.getPath());
        assertTrue(last(), last().startsWith("16 0 {\"code\":13"));
        // The downloaded file must hold exactly the recorded bytes.
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(fetched.toPath()));
        voice.playRecordedFile(fetched.getPath());
        assertTrue(last(), last().startsWith("17 0 {\"code\":18"));
        assertEquals(0, voice.stopPlayFile());
        voice.speechToText(fileId, "en");
        // The translation is expected to begin with openId.
        assertTrue(last(), last().startsWith("18 0 {\"code\":15,\"fileId\":\"" + fileId + "\",\"translation\":\"" + openId));
        voice.uploadRecording(new File(activity.getCacheDir(), "none.amr").getPath());
        // Uploading a file that does not exist fails under code 15 with code 12 in its data.
        assertTrue(last(), last().startsWith("15 1 {\"code\":12"));
    }
}
