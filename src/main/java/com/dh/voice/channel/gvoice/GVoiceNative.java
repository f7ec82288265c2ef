/*
 * Wraps a native voice library in a single shared object whose native methods return int results,
 * and it handles setup, microphone and speaker control, joining and quitting rooms, message-key
 * requests, recording, playback, file transfer and speech-to-text. The static On* methods report
 * outcomes, and each reads shared state from the DHVoice2gvoice singleton: the activity, current
 * mode, result callback, openId, join time and recording timestamps. Each one packs its arguments
 * into a JSON string and passes it to mCallback.onDHSDKResult with a command id and a status,
 * usually 0 when the event code matches its success value and 1 otherwise. Successful room and
 * file events first send an eleven-slot record through VoiceLogReporter, and quit, drop and upload
 * reset the timing fields they used.
 */
package com.dh.voice.channel.gvoice;

import android.app.Activity;
import android.util.Log;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.voice.utils.VoiceLogReporter;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支持以下操作：
 * 1>初始化SDK，相关参数配置
 * 2>加入房间，退出房间
 * 3>打开和关闭麦克风、扬声器等
 * 4>录制、停止录制、播放文件、上传文件、下载文件
 */
public class GVoiceNative {
    /**
     * Assigned once in the static block, after the library loads; if loadLibrary throws, class
     * initialization fails and no instance is ever created.
     */
    private static GVoiceNative mGVoiceNative;

    static {
        Log.v("DHUnion", "load libDHGVoice.so");
        // The library has to be loaded before any native method below runs, and putting it in the
        // static block ties loading to the first use of this class.
        System.loadLibrary("DHGVoice");
        mGVoiceNative = new GVoiceNative();
    }


    /**
     * Private, so the instance built in the static block is the only one.
     */
    private GVoiceNative() {
    }

    /**
     * Returns the instance created at class load, so no lazy creation or locking is needed here.
     */
    public static GVoiceNative getInstance() {
        return mGVoiceNative;
    }

    /**
     * 初始化SDK
     */
    public native int init(String name, String openId, String environment);

    /**
     * Each microphone and speaker toggle returns the native int result to the caller unchanged.
     */
    public native int openMic();

    public native int closeMic();

    public native int openSpeaker();

    public native int closeSpeaker();

    /**
     * 加入国家频道
     */
    public native int joinNationalRoom(String roomName, String bizBuff, int memberId);

    /**
     * 加入队伍频道
     */
    public native int joinTeamRoom(String roomName, int memberId);

    public native int quitRoom(String roomName, int memberId);

    public native int applyMessageKey(int typeMsg);

    /**
     * Recording, playback, transfer and speech-to-text calls also return only the native int, and
     * their outcomes are reported through the static On* methods below.
     */
    public native int startRecording(String fileName);
    public native int stopRecording();
    public native int playRecordedFile(String filePath);
    public native int stopPlayFile();
    public native int uploadRecordedFile(String filePath, int type);
    /**
     *  @param id 语音ID
     *  @param filePath 语音文件路径
     */
    public native int downloadRecordedFile(String id, String filePath, int type);
    public native int speechToText(String filePath, int length, String originText);

    public native int onResume();
    public native int onStop();

    /**
     * 轮询语音事件回调
     */
    public native int poll();

    public native int setMode(String mode);


    /**
     * Picks the command id from the current mode, 8 for team and 9 for national; in any other mode
     * the id stays -1 and nothing is dispatched, although the event is still logged. Only code 1
     * counts as success, and it sends a room log and status 0; any other code sends status 1 with
     * the same JSON.
     */
    public static void OnJoinRoom(int code, String name, int memberID) {
        com.dh.logsdk.log.Log.d("OnJoinRoom, code:" + code + ", roomName:" + name + ", memberId:" + memberID);
        int cmdId = -1;
        Activity activity = DHVoice2gvoice.getInstance().mActivity;
        if (DHVoice2gvoice.getInstance().mMode == DHVoice2gvoice.MODE_TEAM) {
            cmdId = 8;
        }else if (DHVoice2gvoice.getInstance().mMode == DHVoice2gvoice.MODE_NATIONAL) {
            cmdId = 9;
        }
        if (DHVoice2gvoice.getInstance().mCallback != null && cmdId >= 0) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("roomName", name);
            json.addProperty("memberId", memberID);
            String result = json.toString();
            if (code == 1) {
                // Only slots 2, 3, 7, 8, 9 and 10 are filled, so the other slots stay null when
                // the array is passed to reportRoomLog.
                String[] logFields = new String[11];
                logFields[2] = "";
                logFields[3] = DHVoice2gvoice.getInstance().openId;
                logFields[7] = name;
                try {
                    // The message contains the JSON result, so it is URL-encoded: a space becomes
                    // '+' and a double quote becomes %22. If UTF-8 is reported unsupported, the
                    // exception is logged and the text is kept unencoded, without the result part.
                    logFields[8] = URLEncoder.encode("join room mode:" + DHVoice2gvoice.getInstance().mMode + " result:" + result, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    new DHException(e).log();
                    logFields[8] = "join room mode:" + DHVoice2gvoice.getInstance().mMode;
                }
                // joinTime is read but not cleared on join; only a successful quit or a drop
                // resets it.
                logFields[9] = DHVoice2gvoice.getInstance().joinTime;
                logFields[10] = "";

                VoiceLogReporter.reportRoomLog(activity, logFields);
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(cmdId, 0, result);
            } else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(cmdId, 1, result);
            }
        }
    }

    public static void OnQuitRoom(int code,String name) {
        // The end time is taken when the method is entered, before the callback check, so it
        // records when the event arrived.
        String endTime = VoiceLogReporter.formatTime(System.currentTimeMillis());
        Activity activity = DHVoice2gvoice.getInstance().mActivity;
        com.dh.logsdk.log.Log.d("OnQuitRoom, code:" + code + ", roomName:" + name);
        if (DHVoice2gvoice.getInstance().mCallback!= null) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("roomName", name);
            String result = json.toString();
            // Only code 6 counts as a successful quit, and both outcomes use command id 10.
            if(code == 6) {
                String[] logFields = new String[11];
                logFields[2] = "";
                logFields[3] = DHVoice2gvoice.getInstance().openId;
                logFields[7] = name;
                try {
                    logFields[8] = URLEncoder.encode("quit room mode:" + DHVoice2gvoice.getInstance().mMode + " result:" + result, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    new DHException(e).log();
                    logFields[8] = "quit room mode:" + DHVoice2gvoice.getInstance().mMode;
                }
                logFields[9] = DHVoice2gvoice.getInstance().joinTime;
                logFields[10] = endTime;

                VoiceLogReporter.reportRoomLog(activity, logFields);
                // Cleared after reporting, so a later quit or drop log does not reuse this
                // session's join time.
                DHVoice2gvoice.getInstance().joinTime = "";
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(10,0,result);
            }else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(10,1,result);
            }

        }

    }

    /**
     * Builds the same JSON shape as OnJoinRoom, but the status decides the command id, not the
     * reply status.
     */
    public static void OnStatusUpdate(int status, String name, int memberID) {
        String endTime = VoiceLogReporter.formatTime(System.currentTimeMillis());
        Activity activity = DHVoice2gvoice.getInstance().mActivity;
        com.dh.logsdk.log.Log.d("OnStatusUpdate, code:" + status + ", roomName:" + name + ", memberId:" + memberID);
        if (DHVoice2gvoice.getInstance().mCallback != null) {
            JsonObject json = new JsonObject();
            json.addProperty("code", status);
            json.addProperty("roomName", name);
            json.addProperty("memberId", memberID);
            String result = json.toString();
            // Status 19 is handled as a drop from the room. It is logged like a quit and sent as
            // command 10 with status 0, the same as a successful quit. Every other status goes out
            // as command 11, also with status 0, so the receiver has to tell them apart by command
            // id and the JSON code.
            if(status == 19) {
                String[] logFields = new String[11];
                logFields[2] = "";
                logFields[3] = DHVoice2gvoice.getInstance().openId;
                logFields[7] = name;
                try {
                    logFields[8] = URLEncoder.encode("drop room mode:" + DHVoice2gvoice.getInstance().mMode + " result:" + result, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    new DHException(e).log();
                    logFields[8] = "drop room mode:" + DHVoice2gvoice.getInstance().mMode;
                }
                logFields[9] = DHVoice2gvoice.getInstance().joinTime;
                logFields[10] = endTime;

                VoiceLogReporter.reportRoomLog(activity, logFields);
                DHVoice2gvoice.getInstance().joinTime = "";
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(10, 0, result);
            }else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(11, 0, result);
            }
        }
    }

    /**
     * 成员说话状态回调，数组依次为 memberId、status
     * @param memberVoice
     */
    public static void OnMemberVoice(int[] memberVoice) {
        String result = "";
        if (memberVoice != null) {
            // The array holds memberId and status pairs; with an odd length the last element is
            // ignored. For example, [101, 1, 202, 0] gives a size of 2 and two items: memberId 101
            // with status 1, and memberId 202 with status 0.
            int size = memberVoice.length / 2;
            ArrayList<HashMap<String, Integer>> voiceItems = new ArrayList<HashMap<String, Integer>>(size);
            for (int i = 0; i < size; ++i) {
                int memberID = memberVoice[i * 2];
                int voice = memberVoice[i * 2 + 1];
                HashMap<String, Integer> voiceItem = new HashMap<String, Integer>();
                voiceItem.put("memberId", memberID);
                voiceItem.put("status", voice);
                voiceItems.add(voiceItem);
            }
            // The list is serialized and logged even when no callback is registered; only the
            // dispatch needs one.
            result = DHJsonUtils.toJson(voiceItems);
            com.dh.logsdk.log.Log.d(result);
            if (DHVoice2gvoice.getInstance().mCallback!= null) {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(12,0,result);
            }
        }else {
            // A null array sends status 1 with an empty string as the result.
            if (DHVoice2gvoice.getInstance().mCallback != null) {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(12,1,result);
            }
        }
    }

    /**
     * 申请语音密钥回调
     * @param status
     */
    public static void OnApplyMessageKey(int status) {
        com.dh.logsdk.log.Log.d("OnApplyMessageKey, code:" + status);
        int cmdId = -1;
        // Only message mode (command 13) and translation mode (command 14) dispatch; in any other
        // mode, or with no callback, the method returns after logging.
        if (DHVoice2gvoice.getInstance().mMode == DHVoice2gvoice.MODE_MESSAGE) {
            cmdId = 13;
        } else if (DHVoice2gvoice.getInstance().mMode == DHVoice2gvoice.MODE_TRANSLATION) {
            cmdId = 14;
        }
        if (cmdId < 0 || DHVoice2gvoice.getInstance().mCallback == null) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", status);
        // Status 7 is the only success value and adds "enter success"; every other status is
        // reported as "enter failed" with status 1.
        if (status == 7) {
            json.addProperty("msg", "enter success");
            DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(cmdId, 0, json.toString());
        } else {
            json.addProperty("msg", "enter failed");
            DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(cmdId, 1, json.toString());
        }
    }

    /**
     * 录音文件上传回调
     * @param code
     * @param srcPath 文件路径
     * @param destPath 文件ID
     */
    public static void OnUploadFile(int code, String srcPath, String destPath) {
        com.dh.logsdk.log.Log.d("OnUploadFile, path:" + srcPath + ", fileId:" + destPath);
        String result = "";
        Activity activity = DHVoice2gvoice.getInstance().mActivity;
        if (DHVoice2gvoice.getInstance().mCallback != null) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("path", srcPath);
            json.addProperty("fileId", destPath);
            result = json.toString();
            // Code 11 is the only upload success value and the only case that sends a file log.
            if (code == 11) {
                // The duration is the difference between the recording timestamps stored on
                // DHVoice2gvoice, and it is multiplied by 1000 before logging: a start of 100 and
                // a stop of 103 gives "3000".
                long duration = DHVoice2gvoice.getInstance().stopRecordTime - DHVoice2gvoice.getInstance().startRecordTime;
                String[] logFields = new String[11];
                logFields[2] = "";
                // File logs put openId in slot 6 and the duration in slot 7, while room logs use
                // slot 3 for openId and slot 7 for the room name.
                logFields[6] = DHVoice2gvoice.getInstance().openId;
                logFields[7] = "" + duration * 1000;
                try {
                    logFields[8] = URLEncoder.encode("upload mode:" + DHVoice2gvoice.getInstance().mMode + " result:" + result, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    new DHException(e).log();
                    logFields[8] = "upload mode:" + DHVoice2gvoice.getInstance().mMode;
                }
                logFields[9] = VoiceLogReporter.formatTime(DHVoice2gvoice.getInstance().startRecordTime);
                logFields[10] = VoiceLogReporter.formatTime(DHVoice2gvoice.getInstance().stopRecordTime);
                VoiceLogReporter.reportFileLog(activity, logFields);
                // Both timestamps go back to 0 only after a successful upload, so the next
                // recording's duration starts from fresh values; a failed upload leaves them as
                // they were.
                DHVoice2gvoice.getInstance().startRecordTime = 0;
                DHVoice2gvoice.getInstance().stopRecordTime = 0;
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(15, 0, result);
            } else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(15, 1, result);
            }

        }
    }

    /**
     * 下载返回
     * @param code
     * @param srcPath 文件路径
     * @param destPath 文件ID
     */
    public static void OnDownloadFile(int code, String srcPath, String destPath) {
        com.dh.logsdk.log.Log.d("OnDownloadFile, path:" + srcPath + ", fileId:" + destPath);
        String result = "";
        Activity activity = DHVoice2gvoice.getInstance().mActivity;
        if (DHVoice2gvoice.getInstance().mCallback != null) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("path", srcPath);
            json.addProperty("fileId", destPath);
            result = json.toString();
            // Code 13 is the only download success value; the duration slot is left empty because
            // no recording is timed here.
            if (code == 13) {
                String[] logFields = new String[11];
                logFields[2] = "";
                logFields[6] = DHVoice2gvoice.getInstance().openId;
                logFields[7] = "";
                try {
                    logFields[8] = URLEncoder.encode("download mode:" + DHVoice2gvoice.getInstance().mMode + " result:" + result, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    new DHException(e).log();
                    logFields[8] = "download mode:" + DHVoice2gvoice.getInstance().mMode;
                }
                // The download log formats the same recording timestamps as the upload log and
                // does not reset them.
                logFields[9] = VoiceLogReporter.formatTime(DHVoice2gvoice.getInstance().startRecordTime);
                logFields[10] = VoiceLogReporter.formatTime(DHVoice2gvoice.getInstance().stopRecordTime);
                VoiceLogReporter.reportFileLog(activity, logFields);
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(16, 0, result);
            } else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(16, 1, result);
            }
        }
    }

    /**
     * 收到录音播放结束回调
     * @param code
     * @param filePath
     */
    public static void OnPlayRecordedFile(int code, String filePath) {
        com.dh.logsdk.log.Log.d("OnPlayRecordedFile, path:" + filePath + ", code:" + code);
        if (DHVoice2gvoice.getInstance().mCallback != null) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("path", filePath);
            // Code 18 marks the end of playback as a success; both outcomes use command id 17.
            if (code == 18) {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(17, 0, json.toString());
            } else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(17, 1, json.toString());
            }
        }
    }

    /**
     * 语音转文字回调
     * @param code
     * @param fileID
     * @param resultText
     */
    public static void OnSpeechToText(int code, String fileID, String resultText) {
        com.dh.logsdk.log.Log.d("OnSpeechToText, code:" + code + ", fileId:" + fileID + ", translation:" + resultText);
        if (DHVoice2gvoice.getInstance().mCallback != null) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("fileId", fileID);
            json.addProperty("translation", resultText);
            // Code 15 is the only speech-to-text success value; both outcomes use command id 18
            // and carry the file id and the returned text.
            if (code == 15) {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(18, 0, json.toString());
            } else {
                DHVoice2gvoice.getInstance().mCallback.onDHSDKResult(18, 1, json.toString());
            }
        }
    }

}
