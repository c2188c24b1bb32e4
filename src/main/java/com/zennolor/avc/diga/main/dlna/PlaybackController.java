package com.zennolor.avc.diga.main.dlna;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.bridge.CommandHandler.ContentParams;

import java.util.ArrayList;

/**
 * Holds one playback session. active becomes true only when startTransfer's task reports status 0,
 * and false once endSession's ready check returns. While inactive, every Callback operation
 * answers 3000000007.
 */
public class PlaybackController {
    /**
     * Filled by InfoHandler for loadInfo. mode is remapped from 1..3 to 0..2.
     */
    public class ChannelState {
        public int level;
        public int mode;
        public int volume;
        public int index;
    }
    
    /**
     * Results arrive as three values: status string ("error" or "success"), result code, then the
     * request item.
     */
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
     * Must be the MOJApplication instance, because every task casts it to reach the settings
     * manager.
     */
    Context context;
    private boolean active = false;
    private Activity activity = null;
    /**
     * list and flags are replaced together only on a successful start.
     */
    ArrayList<Integer> list = null;
    private int flags = 0;
    
    public PlaybackController(Context context) {
        this.context = context;
    }
    
    /**
     * Codes seen across these operations: 3000000007 when inactive, 3500000001 from the flag or
     * list check, 1000000002 for a bad argument, 3000000002 for a wrong task param count,
     * 3000000011 when the session call fails, 0000000000 on success.
     */
    public void setIndex(int index, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 8) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new IndexSetTask(this).execute(index, item, callback);
    }
    
    /**
     * Status 2 means no home device and 3 means no device matches "deviceId16". Status 4 refuses
     * tuner content when the target is the home device and home lacks MC_DMRSBC. Any other outcome
     * arrives through ListHandler.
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
        // Stored before the task starts so that ListHandler and endSession can reach its window.
        this.activity = activity;
        String target = device.deviceInfo.getUuid();
        String home_id = home.deviceInfo.getUuid();
        if (!home.deviceInfo.hasDeviceCap("MC_DMRSBC") && target.equals(home_id)) {
            if (content.a.equals("tuner")) {
                callback.onResult(item, 4, 0, null);
                return;
            }
        }
        RequestHolder holder = new RequestHolder();
        holder.item = item;
        holder.callback = callback;
        ListHandler handler = new ListHandler();
        new DmrRecordTask(this.context, item, content, home, device, holder, handler).execute();
        
    }
    
    /**
     * callback may be null here. When inactive, the callback receives status 2.
     */
    public void endSession(JsonParams item, final StatusCallback callback) {
        if (!active) {
            if (callback != null) {
                callback.onStatus(item, 2, null /** record **/);
            }
            return;
        }
        
        // Clears the keep-screen-on flag that ListHandler set when the session started.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        ReadyHandler handler = new ReadyHandler();
        CallbackHolder holder = new CallbackHolder();
        holder.item = item;
        holder.callback = callback;
        // active stays true until ReadyHandler runs, so calls made before then still pass the
        // active check.
        new ReadyCheckTask(context, holder, handler).execute();
    }
    
    public void checkLevel(JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 1) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new LevelCheckTask(this).execute(item, callback);
    }
    
    public void setTime(String val, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 2) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        
        new TimeSetTask(this).execute(val, item, callback);
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void selectItem(int index, JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 4) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        
        if (list == null) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new ItemSelectTask(this).execute(index, item, callback);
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
     * Unlike endSession, callback must not be null here, even when inactive.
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

    public void checkMode(JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        
        if ((this.flags & 1) == 0) {
            callback.onResult(new Object[]{"error", "3500000001", item});
            return;
        }
        new ModeCheckTask(this).execute(item, callback);
    }

    /**
     * Only the active check applies here; there is no flag check.
     */
    public void checkThreshold(JsonParams item, Callback callback) {
        if (!active) {
            callback.onResult(new Object[]{"error", "3000000007", item});
            return;
        }
        new ThresholdCheckTask(this).execute(item, callback);
    }

    private class RequestHolder {
        JsonParams item;
        ResultCallback callback;
    }
    private class CallbackHolder {
        JsonParams item;
        StatusCallback callback;
    }
    private class ListHandler implements DmrRecordTask.ResultCallback{
        @Override
        public void onTaskFinished(int status, ArrayList<Integer> list, int flags, Object tag) {
            RequestHolder holder = (RequestHolder) tag;
            JsonParams item = holder.item;
            ResultCallback callback = holder.callback;
            if (status == 0) {
                PlaybackController.this.active = true;
                PlaybackController.this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                PlaybackController.this.list = list;
                PlaybackController.this.flags = flags;
            }
            callback.onResult(item, status, flags, null);
        }
        
    }
    public class InfoHandler implements InfoLoadTask.InfoCallback {
        @Override
        public void onInfo(int status, int level, int mode, int volume, int index, Object tag) {
            CallbackHolder holder = (CallbackHolder) tag;
            JsonParams item = holder.item;
            StatusCallback callback = holder.callback;
            ChannelState record = new ChannelState();
            record.level = level;
            // Values 1, 2 and 3 map to 0, 1 and 2. Any other value leaves record.mode at its
            // default of 0.
            if (mode == 1) {
                record.mode = 0;
            } else if (mode == 2) {
                record.mode = 1;
            } else if (mode == 3) {
                record.mode = 2;
            }
            record.volume = volume;
            record.index = index;
            callback.onStatus(item, status, record);
        }
    }
    public class ReadyHandler implements ReadyCheckTask.ReadyCallback {
        @Override
        public void onResult(int status, Object tag) {
            CallbackHolder holder = (CallbackHolder) tag;
            JsonParams item = holder.item;
            StatusCallback callback = holder.callback;
            // callback may be null when endSession was called without one.
            if (callback != null) {
                callback.onStatus(item, status, null /** record **/);
            }
            // The session is marked inactive after the callback runs, whatever status the ready
            // check returned.
            PlaybackController.this.active = false;
        }
    }

}
