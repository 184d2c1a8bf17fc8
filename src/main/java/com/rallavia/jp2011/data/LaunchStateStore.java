package com.rallavia.jp2011.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LaunchStateStore {
    private static final String STATE_FILE_NAME = "launcher.klw";

    /**
     * deviceId and password must be non-null, because writeUTF throws on null. If writing
     * fails after the file is opened, the file is deleted rather than left partly written.
     */
    public static void save(Context context, LaunchState launchState) {
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(context.openFileOutput(STATE_FILE_NAME, Context.MODE_PRIVATE));
            dos.writeUTF(launchState.deviceId);
            dos.writeUTF(launchState.password);
            dos.writeBoolean(launchState.firstLaunch);
            dos.writeBoolean(launchState.agreed);
            dos.flush();
        } catch (FileNotFoundException e) {
            // The state file could not be opened; nothing is saved
        } catch (IOException e) {
            // Drop the partly written file
            context.getFileStreamPath(STATE_FILE_NAME).delete();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The reads must follow the order used by save. A missing file leaves launchState untouched. A
     * short or corrupt file keeps the fields read before the failure and leaves the rest as they
     * were.
     */
    public static void load(Context context, LaunchState launchState) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(context.openFileInput(STATE_FILE_NAME));
            launchState.deviceId = dis.readUTF();
            launchState.password = dis.readUTF();
            launchState.firstLaunch = dis.readBoolean();
            launchState.agreed = dis.readBoolean();
        } catch (FileNotFoundException e) {
            // No state saved yet
        } catch (IOException e) {
            // Unreadable state; keep what was read so far
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
