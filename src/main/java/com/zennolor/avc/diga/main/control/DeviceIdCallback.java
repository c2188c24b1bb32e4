package com.zennolor.avc.diga.main.control;

/**
 * DeviceIdTaskの結果を受け取るコールバック
 * <p>
 * Exactly one of the three is called once per task.
 */
public interface DeviceIdCallback {

    /** The cloud did not hand out a device id (network error, non-200 reply or status other than OK). */
    void onFailure();

    /** The task was cancelled by cancelGetDeviceId(). */
    void onCancel();

    /**
     * @param newId the device id the cloud gave this app
     * @param newUserName the encrypted device secret (Base64), as DeviceIdStore stores it
     */
    void onSuccess(String newId, String newUserName);
}
