// Stand-in for the GVoice native library (libDHGVoice.so): a Robolectric shadow of GVoiceNative's natives.
package com.dh.stubs;

import com.dh.voice.channel.gvoice.GVoiceNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests answer 0 and queue their result; poll() fires each queued On* callback once with
 * GCloud's codes: join 1, quit 6, message key 7, upload 11 (12 on error), download 13 (14),
 * speech to text 15 (17), play end 18. Uploaded recordings are kept in memory under a file id.
 * A recording is a file holding what was "said": who spoke and for how long.
 */
@Implements(GVoiceNative.class)
public class ShadowGVoiceNative {

    private final List<Runnable> events = new ArrayList<Runnable>();
    private final Map<String, byte[]> cloud = new HashMap<String, byte[]>();
    private String openId = "";
    private String mode = "";
    private String recording;
    private long recordStart;

    /**
     * appId and appKey are ignored and no service is contacted, whereas the GVoice library uses
     * them to sign in to its service.
     */
    @Implementation
    protected int init(String appId, String appKey, String openId) {
        this.openId = openId;
        return 0;
    }

    @Implementation
    protected int setMode(String mode) {
        this.mode = mode;
        return 0;
    }

    /**
     * Does nothing and returns 0, where the library starts capturing from the microphone.
     */
    @Implementation
    protected int openMic() {
        return 0;
    }

    @Implementation
    protected int closeMic() {
        return 0;
    }

    @Implementation
    protected int openSpeaker() {
        return 0;
    }

    @Implementation
    protected int closeSpeaker() {
        return 0;
    }

    @Implementation
    protected int onResume() {
        return 0;
    }

    @Implementation
    protected int onStop() {
        return 0;
    }

    @Implementation
    protected int joinNationalRoom(final String roomName, String bizBuff, final int memberId) {
        return joinTeamRoom(roomName, memberId);
    }

    @Implementation
    protected int joinTeamRoom(final String roomName, final int memberId) {
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnJoinRoom(1, roomName, memberId);
            }
        });
    }

    @Implementation
    protected int quitRoom(final String roomName, int memberId) {
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnQuitRoom(6, roomName);
            }
        });
    }

    @Implementation
    protected int applyMessageKey(int typeMsg) {
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnApplyMessageKey(7);
            }
        });
    }

    /**
     * Only remembers the path and the start time; no audio is captured, and the file is written
     * only when stopRecording runs.
     */
    @Implementation
    protected int startRecording(String fileName) {
        recording = fileName;
        recordStart = System.currentTimeMillis();
        return 0;
    }

    @Implementation
    protected int stopRecording() {
        if (recording != null) {
            String said = openId + " spoke " + (System.currentTimeMillis() - recordStart) + " ms in " + mode;
            write(recording, said.getBytes());
            recording = null;
        }
        return 0;
    }

    @Implementation
    protected int uploadRecordedFile(final String filePath, int type) {
        final byte[] data = read(filePath);
        final String fileId = data == null ? "" : "gvfile" + (cloud.size() + 1);
        if (data != null) {
            cloud.put(fileId, data);
        }
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnUploadFile(data == null ? 12 : 11, filePath, fileId);
            }
        });
    }

    @Implementation
    protected int downloadRecordedFile(final String id, final String filePath, int type) {
        final boolean done = cloud.containsKey(id) && write(filePath, cloud.get(id));
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnDownloadFile(done ? 13 : 14, filePath, id);
            }
        });
    }

    @Implementation
    protected int playRecordedFile(final String filePath) {
        if (read(filePath) == null) {
            return 1;
        }
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnPlayRecordedFile(18, filePath);
            }
        });
    }

    @Implementation
    protected int stopPlayFile() {
        return 0;
    }

    /**
     * length and language are ignored and nothing is transcribed: the text is the stored
     * recording's bytes read back as a string.
     */
    @Implementation
    protected int speechToText(final String fileId, int length, String language) {
        final byte[] data = cloud.get(fileId);
        return queue(new Runnable() {
            public void run() {
                GVoiceNative.OnSpeechToText(data == null ? 17 : 15, fileId, data == null ? "" : new String(data));
            }
        });
    }

    @Implementation
    protected int poll() {
        List<Runnable> due = new ArrayList<Runnable>(events);
        events.clear();
        for (Runnable event : due) {
            event.run();
        }
        return 0;
    }

    private int queue(Runnable event) {
        events.add(event);
        return 0;
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(String path, byte[] data) {
        try {
            Files.write(new File(path).toPath(), data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
