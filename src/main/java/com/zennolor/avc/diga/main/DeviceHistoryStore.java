/*
 * Persists up to 15 device entries in SharedPreferences files named History_0 upward, plus a
 * HISTORY_ORDER file holding the used slot numbers as a comma-separated string in insertion order.
 * saveHistoryEntry either overwrites the slot whose KEY_UUID matches or takes the lowest free slot
 * from findFirstFreeSlot and appends it to the order. removeHistoryEntry drops the number from the
 * order and clears the slot, and loadHistory walks the order to rebuild DeviceEntry objects. The
 * static historyPrefs is shared state that each writer assigns before setHistoryOrder uses it.
 * Renderer and selected device ids are single strings kept in their own files.
 */
package com.zennolor.avc.diga.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.avc.diga.main.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceHistoryStore {
    private static final String logTag = "c";
    /**
     * Handle on the HISTORY_ORDER file. It stays null until loadHistory, the new-entry path of
     * saveHistoryEntry or removeHistoryEntry assigns it, and setHistoryOrder writes through it.
     */
    private static SharedPreferences historyPrefs = null;

    // 空きスロットを探す
    private static int findFirstFreeSlot(String orderString) {
        // No stored order means no slot is in use, so slot 0 is free.
        if (null == orderString) return 0;

        // 保存済み履歴を配列化
        String[] stringArray = orderString.split(",");

        // 一旦ArrayListに格納
        ArrayList<Integer> orderArray = new ArrayList<Integer>();
        // Counts raw tokens, including any that fail to parse. split drops the trailing empty
        // token left by the final comma, so "0,1," counts as 2.
        int orderCount = stringArray.length;

        // 15件以上だったら、もう無理
        if (orderCount >= 15){
            // -1 tells saveHistoryEntry the history is full, and nothing is stored. At most 14
            // numbers get past this check, so any slot returned below is always in 0..14.
            return -1;
        }

        for (int i=0; i<orderCount; i++) {
            try{
                // Non-numeric tokens are skipped, including the single empty token that an empty
                // order string splits into.
                int slotNo = Integer.valueOf(stringArray[i]);
                orderArray.add(slotNo);
            }
            catch (Exception e) {
            }
        }

        // ソートして、空きを探す
        Collections.sort(orderArray);
        for(int i=0, n=orderArray.size(); i<n; i++) {
            // After sorting, the first index whose value differs is the lowest gap: [0,2,3]
            // returns 1.
            if (orderArray.get(i)!=i) {
                return i;
            }
        }

        // No gap was found, so this is the slot after the highest one: [0,1,2] returns 3.
        return orderArray.size();
    }

    // 履歴をロード
    public static ArrayList<DeviceEntry> loadHistory(Context context) {
        ArrayList<DeviceEntry> entryList;
        ArrayList<SharedPreferences> historyPrefsList;

        // ===== データプリファレンスリリスト作成作成 =====
        // 1) すべてのスロット（50エントリ）のリストを作成
        historyPrefsList = new ArrayList<SharedPreferences>();
        String prefsName = null;
        // All 50 slot files are opened even though saving uses only the first 15, so any order
        // number from 0 to 49 can be looked up. A number outside that range throws
        // IndexOutOfBoundsException at the lookup below.
        for (int i=0; i<50 ; i++) {
            prefsName="History_"+i;
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            historyPrefsList.add(prefs);
        }

        // ===== マスタプリファレンス作成 =====
        historyPrefs = context.getSharedPreferences("HISTORY_ORDER",Context.MODE_PRIVATE);
        if (historyPrefs == null){
            return null;
        }

        // ===== 保存されているスロット番号の並びを取得 =====
        String deviceIdOrder = historyPrefs.getString("HISTORY_ORDER", null);
        if (deviceIdOrder == null){
            // Returns null rather than an empty list when nothing has ever been saved.
            return null;
        }

        // === 保存されている順序にして配列化する ===
        String[] stringArray = deviceIdOrder.split(",");

        // 一旦ArrayListに格納
        ArrayList<Integer> orderArray = new ArrayList<Integer>();
        for (String s : stringArray) {
            try{
                int slotNo = Integer.valueOf(s);
                orderArray.add(slotNo);
            }
            catch (Exception e) {
            }
        }

        // ===== 順に履歴をロード =====
        entryList = new ArrayList<DeviceEntry>();
        for (int i=0, n=orderArray.size(); i<n; i++){
            DeviceEntry entry = new DeviceEntry();
            // Entries come back in stored order, not slot order. Slots whose loadFrom reports
            // false are left out of the result.
            if (true == entry.loadFrom(historyPrefsList.get(orderArray.get(i)))) {
                entryList.add(entry);
            }
        }

        return entryList;
    }

    // 履歴保存リクエスト
    public static void saveHistoryEntry(Context context, DeviceEntry entry) {
        ArrayList<SharedPreferences> historyPrefsList;

        // ===== 既に登録されているかを確認する =====
        // データプリファレンスリスト作成（登録の際には、15件のみ）
        historyPrefsList = new ArrayList<SharedPreferences>();
        String prefsName = null;
        // Only slots 0..14 are searched, which is the same range findFirstFreeSlot can hand out.
        for (int i=0; i<15 ; i++) {
            prefsName="History_"+i;
            SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
            historyPrefsList.add(prefs);
        }

        // まず登録済みかどうかを調べる
        int slotNo  = -1;
        int historyCount = historyPrefsList.size();
        for (int i=0;i<historyCount;i++) {
            // Matches on the stored KEY_UUID. An empty slot reads as "" and so matches only an
            // empty uuid.
            if (historyPrefsList.get(i).getString("KEY_UUID","") .equals(entry.deviceInfo.getUuid())) {
                slotNo = i;
                break;
            }
        }

        if (slotNo >= 0) {
            // 既に登録済みだったら、その部分を更新 IDの順番は変わらない
            entry.saveTo(historyPrefsList.get(slotNo));
        }
        else {

            // ===== マスタプリファレンス作成 =====
            historyPrefs = context.getSharedPreferences("HISTORY_ORDER",Context.MODE_PRIVATE);

            // === 空きを探す ===
            String deviceIdOrder = historyPrefs.getString("HISTORY_ORDER", null);
            // Gets -1 when the order already has 15 or more tokens, in which case the entry is not
            // saved and no error is raised.
            slotNo = findFirstFreeSlot(deviceIdOrder);
            if (slotNo >= 0) {
                entry.saveTo(historyPrefsList.get(slotNo));

                // カンマ区切りで番号を登録
                StringBuilder builder = new StringBuilder(historyPrefs.getString("HISTORY_ORDER", ""));
                builder.append(slotNo);
                builder.append(",");
                deviceIdOrder = new String(builder);
                setHistoryOrder(deviceIdOrder);
            }
        }
    }

    public static void setRendererDeviceId(Context context, String rendererDeviceId) {
        SharedPreferences   rendererPrefs;

        rendererPrefs = context.getSharedPreferences("RENDERER_DEVICE_MHC_DEVICE_ID",Context.MODE_PRIVATE);
        if (rendererPrefs == null) {
            return;
        }
        // commit writes synchronously, and its boolean result is ignored.
        rendererPrefs.edit().putString("RENDERER_DEVICE_MHC_DEVICE_ID", rendererDeviceId).commit();
    }

    public static String getRendererDeviceId(Context context) {
        String  rendererDeviceId = null;
        SharedPreferences   rendererPrefs;

        rendererPrefs = context.getSharedPreferences("RENDERER_DEVICE_MHC_DEVICE_ID",Context.MODE_PRIVATE);
        if (rendererPrefs != null) {
            rendererDeviceId = rendererPrefs.getString("RENDERER_DEVICE_MHC_DEVICE_ID", null);
        }
        return rendererDeviceId;
    }

    public static void clearRendererDeviceId(Context context) {
        SharedPreferences   rendererPrefs;

        rendererPrefs = context.getSharedPreferences("RENDERER_DEVICE_MHC_DEVICE_ID",Context.MODE_PRIVATE);
        // Clears every key in the RENDERER_DEVICE_MHC_DEVICE_ID file, not just the id.
        rendererPrefs.edit().clear().commit();
    }

    // 履歴削除リクエスト
    public static void removeHistoryEntry(Context context, DeviceEntry entry) {
        ArrayList<SharedPreferences> historyPrefsList;

        historyPrefsList = new ArrayList<SharedPreferences>();

        // ===== マスタプリファレンス作成 =====
        historyPrefs = context.getSharedPreferences("HISTORY_ORDER",Context.MODE_PRIVATE);

        // データプリファレンスリスト作成（50件すべて）
        String prefsName = null;
        for (int i=0; i<50 ; i++) {
            prefsName="History_"+i;
            SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
            historyPrefsList.add(prefs);
        }

        // 削除対象のスロットを探す
        int slotNo = -1;
        int historyCount = historyPrefsList.size();
        for (int i=0;i<historyCount;i++) {
            // Uses the same uuid match as saveHistoryEntry but across all 50 slots. slotNo stays
            // -1 if nothing matches.
            if (historyPrefsList.get(i).getString("KEY_UUID","").equals(entry.deviceInfo.getUuid())) {
                slotNo = i;
                break;
            }
        }

        String deviceIdOrder = historyPrefs.getString("HISTORY_ORDER", null);
        if (deviceIdOrder == null) {
            // With no stored order, the slot data is left untouched as well.
            return;
        }

        String[] slotNoSplit = deviceIdOrder.split(",");
        if (slotNoSplit == null) {
            return;
        }

        // 削除対象の番号を除いて並びを作り直す
        StringBuilder slotNoSb = new StringBuilder();
        int slotNoCount = slotNoSplit.length;
        String slotNoString;
        try {
            slotNoString = String.valueOf(slotNo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Rebuilds the order without tokens equal to the slot number: "0,2,3," minus slot 2 gives
        // "0,3,". With slotNo -1 no token matches, and the order is rewritten unchanged.
        for (int i=0; i<slotNoCount; i++) {
            if (!slotNoString.equals(slotNoSplit[i])) {
                slotNoSb.append(slotNoSplit[i]);
                slotNoSb.append(",");
            }
        }
        String deleteSlotNo = new String(slotNoSb);
        setHistoryOrder(deleteSlotNo);

        // The order has already been rewritten by this point, so an unmatched entry still costs
        // one write but clears no slot.
        if (slotNo == -1) {
            return;
        }
        entry.clearFrom(historyPrefsList.get(slotNo));
    }

    public static void setSelectedDeviceId(Context context, String selectedDeviceId) {
        SharedPreferences   selectedDevicePrefs;

        selectedDevicePrefs = context.getSharedPreferences("SELECTED_DEVICE_MHC_DEVICE_ID",Context.MODE_PRIVATE);
        if (selectedDevicePrefs == null) {
            return;
        }
        // Writes under the key SELECTED_DEVICE_MHCE_DEVICE_ID inside the
        // SELECTED_DEVICE_MHC_DEVICE_ID file. getSelectedDeviceId reads the same key, so the two
        // must change together.
        selectedDevicePrefs.edit().putString("SELECTED_DEVICE_MHCE_DEVICE_ID", selectedDeviceId).commit();
    }

    public static void clearSelectedDeviceId(Context context) {
        SharedPreferences selectedDevicePrefs;

        selectedDevicePrefs = context.getSharedPreferences("SELECTED_DEVICE_MHC_DEVICE_ID",Context.MODE_PRIVATE);
        // Clears every key in the file.
        selectedDevicePrefs.edit().clear().commit();
    }

    public static String getSelectedDeviceId(Context context) {
        String  selectedDeviceId = null;
        SharedPreferences   selectedDevicePrefs;

        selectedDevicePrefs = context.getSharedPreferences("SELECTED_DEVICE_MHC_DEVICE_ID",Context.MODE_PRIVATE);
        if (selectedDevicePrefs != null) {
            selectedDeviceId = selectedDevicePrefs.getString("SELECTED_DEVICE_MHCE_DEVICE_ID", null);
        }
        return selectedDeviceId;
    }

    /**
     * Sole writer of HISTORY_ORDER. It logs the new value and does nothing if historyPrefs has not
     * been assigned yet.
     */
    private static void setHistoryOrder(String deviceIdOrder){
        DebugLog.logInfo(logTag, "setHistoryOrder historyOrder=" + deviceIdOrder);
        if(historyPrefs == null){
            return;
        }
        historyPrefs.edit().putString("HISTORY_ORDER", deviceIdOrder).commit();
    }
}
