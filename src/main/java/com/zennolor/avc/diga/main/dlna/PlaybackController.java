/*
 * Tracks one playback session on a DLNA renderer and turns control requests into background tasks.
 * startTransfer runs DmrTransferTask, and the session becomes active only when TransferHandler
 * sees status 0; the renderer's capability flags and chapter list are stored at the same moment.
 * Each control method checks active, and most also check a bit of flags, before it starts its
 * task; a failed check is reported at once through the callback and no task runs. endSession runs
 * SessionEndTask, and SessionEndHandler clears active afterwards, so startTransfer must succeed
 * before any other call does work.
 */
package com.zennolor.avc.diga.main.dlna;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.bridge.CommandHandler.ContentParams;

import java.util.ArrayList;

public class PlaybackController {
    /**
     * Filled by InfoHandler for loadInfo. transportState is remapped from 1..3 to 0..2.
     */
    public class RendererState {
        public int playPoint;
        public int transportState;
        public int volume;
        public int mute;
    }
    
    public interface Callback {
        void onResult(Object... argv);
    }
    
    public interface ResultCallback {
        void onResult(JsonParams item, int status, int result, Object record);
    }
    public interface StatusCallback {
        void onStatus(JsonParams item, int status, Object state);
    }
    /**
     * Must be the MOJApplication instance, because startTransfer and the tasks cast it to reach
     * the renderer, the device list and the DlnaManager.
     */
    Context context;
    /**
     * Set only by TransferHandler on status 0 and cleared only by SessionEndHandler; every control
     * method is refused while it is false.
     */
    private boolean active = false;
    /**
     * Set by startTransfer and used by endSession only while active, which TransferHandler sets
     * after this field is stored.
     */
    private Activity activity = null;
    /**
     * chapterList and flags are replaced together only on a successful start.
     */
    ArrayList<Integer> chapterList = null;
    /**
     * Capability bits checked by the control methods: 1 for play and pause, 2 for seek, 4 for skip
     * and 8 for volume and mute; stop checks none.
     */
    private int flags = 0;
    
    public PlaybackController(Context context) {
        this.context = context;
    }
    
    /**
     * Errors go out as a three-element array of status, code and item, the same shape
     * VolumeSetTask reports; 3000000007 is sent when no session is active and 3500000001 when the
     * needed bit is missing.
     */
    public void setMute(int mute, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 8) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new MuteSetTask(this).execute(mute, item, callback);
    }
    
    /**
     * Status 2 means no home device and 3 means no device matches "deviceId16". Status 4 refuses
     * tuner content when the target is the home device and home lacks MC_DMRSBC. Any other outcome
     * arrives through TransferHandler.
     */
    public void startTransfer(Activity activity, ContentParams content, JsonParams item, final ResultCallback callback) {
        DeviceEntry home = ((MOJApplication)context).getRenderer();
        DeviceEntry device = ((MOJApplication)context).findDevice(item.getValue("deviceId16"));
        if (home == null) {
            callback.onResult(item, 2, 0, null);
            return;
        }
        if (device == null) {
            callback.onResult(item, 3, 0, null);
            return;
        }
        // Stored before the task starts so that TransferHandler and endSession can reach its window.
        this.activity = activity;
        String target = device.deviceInfo.getUuid();
        String home_id = home.deviceInfo.getUuid();
        // activity has already been replaced at this point, even when status 4 is then returned.
        if (!home.deviceInfo.hasDeviceCap("MC_DMRSBC") && target.equals(home_id)) {
            if (content.contentSourceType.equals("tuner")) {
                callback.onResult(item, 4, 0, null);
                return;
            }
        }
        // The holder rides through the task as its tag and comes back to TransferHandler, which
        // casts it to recover the caller's item and callback.
        RequestHolder holder = new RequestHolder();
        holder.item = item;
        holder.callback = callback;
        TransferHandler handler = new TransferHandler();
        new DmrTransferTask(this.context, item, content, home, device, holder, handler).execute();
        
    }
    
    public void endSession(JsonParams item, final StatusCallback callback) {
        if (!active) {
            if (callback != null) {
                callback.onStatus(item, 2, null /** record **/);
            }
            return;
        }
        
        // Clears the keep-screen-on flag that TransferHandler set when the session started.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        SessionEndHandler handler = new SessionEndHandler();
        CallbackHolder holder = new CallbackHolder();
        holder.item = item;
        holder.callback = callback;
        // active stays true until SessionEndHandler runs, so calls made before then still pass the
        // active check.
        new SessionEndTask(context, holder, handler).execute();
    }
    
    public void pause(JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 1) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new PauseTask(this).execute(item, callback);
    }
    
    public void seek(String val, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 2) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        
        new TimeSeekTask(this).execute(val, item, callback);
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void skip(int direction, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 4) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        
        // A session whose transfer supplied no chapter list is refused with the same code as a
        // missing bit 4.
        if (chapterList == null) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new SkipTask(this).execute(direction, item, callback);
    }
    
    public void setVolume(String val, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 8) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        
        // The range is inclusive: 0 and 100 both pass. A null or non-numeric value counts as -1.
        int volume = -1;
        try {
            // Only the range is checked here; VolumeSetTask parses the original string again, so
            // only strings that pass this check reach it.
            volume = Integer.valueOf(val);
        } catch (NumberFormatException e) {
        }
        if (volume < 0 || volume > 100) {
            callback.onResult(new Object[]{"error", "1000000002", item});
            return;
        }
        new VolumeSetTask(this).execute(val, item, callback);
    }

    /**
     * Unlike endSession, callback must not be null, because it is called directly when inactive
     * and again by InfoHandler.
     */
    public void loadInfo(JsonParams item, final StatusCallback callback) {
        if (!active) {
            callback.onStatus(item, 2, null /** record **/);
            return;
        }
        
        InfoHandler handler = new InfoHandler();
        CallbackHolder holder = new CallbackHolder();
        holder.item = item;
        holder.callback = callback;
        new InfoLoadTask(context, holder, handler).execute();
    }

    public void play(JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 1) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new PlayTask(this).execute(item, callback);
    }

    public void stop(JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        new StopTask(this).execute(item, callback);
    }

    /**
     * RequestHolder and CallbackHolder pair a request's item with its callback, so one object can
     * travel through a task as its tag.
     */
    private class RequestHolder {
        JsonParams item;
        ResultCallback callback;
    }
    private class CallbackHolder {
        JsonParams item;
        StatusCallback callback;
    }
    /**
     * On status 0 it starts the session: active is set, the screen is kept on, and chapterList and
     * flags are replaced. On any other status the controller keeps its earlier state. Whatever the
     * status, the callback gets the task's flags in its result slot.
     */
    private class TransferHandler implements DmrTransferTask.ResultCallback{
        @Override
        public void onTaskFinished(int status, ArrayList<Integer> list, int flags, Object tag) {
            RequestHolder holder = (RequestHolder) tag;
            JsonParams item = holder.item;
            ResultCallback callback = holder.callback;
            if (status == 0) {
                PlaybackController.this.active = true;
                PlaybackController.this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                PlaybackController.this.chapterList = list;
                PlaybackController.this.flags = flags;
            }
            callback.onResult(item, status, flags, null);
        }
        
    }
    /**
     * The record is built and delivered even on a non-zero status, when its values are the task's
     * defaults of 0, and the task's status is passed through unchanged.
     */
    public class InfoHandler implements InfoLoadTask.InfoCallback {
        @Override
        public void onInfo(int status, int playPoint, int transportState, int volume, int mute, Object tag) {
            CallbackHolder holder = (CallbackHolder) tag;
            JsonParams item = holder.item;
            StatusCallback callback = holder.callback;
            RendererState record = new RendererState();
            record.playPoint = playPoint;
            // Values 1, 2 and 3 map to 0, 1 and 2. Any other value leaves record.transportState at its
            // default of 0.
            if (transportState == 1) {
                record.transportState = 0;
            } else if (transportState == 2) {
                record.transportState = 1;
            } else if (transportState == 3) {
                record.transportState = 2;
            }
            record.volume = volume;
            record.mute = mute;
            callback.onStatus(item, status, record);
        }
    }
    /**
     * active is cleared after the callback whatever the status, so a failed end still closes the
     * session; a null callback is skipped, matching endSession.
     */
    public class SessionEndHandler implements SessionEndTask.SessionEndCallback {
        @Override
        public void onResult(int status, Object tag) {
            CallbackHolder holder = (CallbackHolder) tag;
            JsonParams item = holder.item;
            StatusCallback callback = holder.callback;
            if (callback != null) {
                callback.onStatus(item, status, null /** record **/);
            }
            PlaybackController.this.active = false;
        }
    }

}
