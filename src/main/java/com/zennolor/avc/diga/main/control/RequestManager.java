/*
 * Starts the app's server requests and routes their results back to caller listeners. Most request
 * kinds keep their running task in a field that acts as a busy flag: a call made while that field
 * is non-null returns without doing anything, and this class never sets those fields back to null.
 * The caller's listener is stored in a field next to a handler object built with a reference to
 * this manager, and that handler is passed to the task. The isNetworkDirect flag, true by default,
 * picks between two request types for login, device listing, registration and pass info, so it
 * must be set before those calls.
 */
package com.zennolor.avc.diga.main.control;

import android.content.Context;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.task.ListLoader;
import com.zennolor.avc.diga.main.p2pchk.msg.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestManager {

	/** アプリコンテキスト */
	Context context = null;

	DeviceIdTask deviceIdTask = null;

	InfoDestRequest infoDestTask = null;

	InfoPassRequest infoPassTask = null;

	PassInfoRequest passInfoTask = null;

	RvLoginRequest rvLoginTask = null;

	LoginRequest loginTask = null;

	PairingRegistrationRequest pairingRegistrationTask = null;

	RegistAccessDeviceRequest registAccessDeviceTask = null;

	PairingReferRequest pairingReferTask = null;

	RvAuthRequest rvAuthTask = null;

	ListLoader childListLoader = null;

	ListLoader browseListLoader = null;

	BaseRequestTask requestTask = null;

	DeviceUnregisterRequest deviceUnregisterTask = null;

	TransferRequest transferTask = null;

	/**
	 * Starts true, so direct-mode request types are used until setNetworkDirect(false) is called.
	 */
	private boolean isNetworkDirect = true;

	OnCompleteListener deviceIdListener = null;
	private DeviceIdCallback deviceIdResultHandler = new DeviceIdResultHandler(this);

	OnLogoutListener logoutListener = null;
	private ApiTask.Callback infoDestHandler = new InfoDestHandler(this);

	OnLoginListener loginListener = null;
	private ApiTask.Callback infoPassHandler = new InfoPassHandler(this);

	private ApiTask.Callback passInfoHandler = new PassInfoHandler(this);

	OnStatusListener accountListener = null;
	private ApiTask.Callback rvLoginHandler = new RvLoginHandler(this);

	String pendingCustomerId = null;
	ArrayList<DeviceRecord> pendingDeviceRecords = null;
	private ApiTask.Callback loginHandler = new LoginHandler(this);

	private ApiTask.Callback loginPassInfoHandler = new LoginPassInfoHandler(this);

	OnItemListListener itemListListener = null;
	private ApiTask.Callback rvAuthHandler = new RvAuthHandler(this);

	OnDetailListener detailListener = null;
	private ApiTask.Callback pairingRegistrationHandler = new PairingRegistrationHandler(this);

	private ApiTask.Callback registAccessDeviceCallback = new RegistAccessDeviceCallback(this);

	OnContentListListener contentListListener = null;
	private ApiTask.Callback listDevicesCallback = new ListDevicesCallback(this);

	OnRegisterListener registerListener = null;
	private ApiTask.Callback pairingInfoCallback = new PairingInfoCallback(this);

	OnUnregisterListener unregisterListener = null;
	private ApiTask.Callback resultCallback = new ResultCallback(this);

	private ApiTask.Callback deviceUnregisterCallback = new DeviceUnregisterCallback(this);

	OnPlaylogListener playlogListener = null;
	private ApiTask.Callback transferCallback = new TransferCallback(this);

	private ApiTask.Callback natCheckCallback = new NatCheckCallback(this);

	OnFinishListener finishListener = null;
	/**
	 * Receives health check results; the matching finishListener also serves as the busy flag for
	 * startHealthCheck.
	 */
	private HealthCheckTask.HealthCheckListener statusForwarder = new StatusForwarder(this);

	public interface OnCompleteListener {
		void onComplete(int status);
	}

	public interface OnLogoutListener {
		void onLogout(int status, String messages);
	}

	public interface OnStatusListener {
		void onStatus(int status, String userStatus, String sessionKey,
				String validTerm, Integer timeout,
				ArrayList<DeviceRecord> postUri, String servBody,
				ArrayList<String> resultName);
	}

	public interface OnDeviceListListener {
		void onDeviceList(int status, String errorCode, String errorStr, String deviceList);
	}

	public interface OnLoginListener {
		void onLogin(int status, int errorCode, String deviceName);
	}

	public interface OnItemListListener {
		void onItemList(int status, String errorCode, String errorStr, ArrayList<DeviceRecord> itemList, String expireDate);
	}

	public interface OnDetailListener {
		void onDetail(int status, String pairingDevice);
	}

	public interface OnContentListListener {
		void onContentList(int status, String errorCode, String errorStr, ArrayList<DeviceRecord> contentList);
	}

	public interface OnRegisterListener {
		void onRegister(int status, String deviceId, String errorCode, String errorStr);
	}

	public interface OnUnregisterListener {
		void onUnregister(int status, String errorCode, String errorStr);
	}

	public interface OnPlaylogListener {
		void onPlaylog(int status, String errorCode, String errorStr);
	}

	public interface OnFinishListener {
		void onFinish(int status);
	}

	/**
	 * Passes upload results to the listener that travels as the task's custom data. Status 1 hands
	 * over the JSON body built in UploadPlaylogTask.parseResponse, statuses 2 and 3 hand over
	 * null, and any other status or a null listener does nothing.
	 */
	private class PlaylogResultAdapter
			implements ApiTask.Callback {

		@Override
		public void onResponse(int status, int httpStatus, int errorCode, ApiTask.ApiResult response, Object data) {
			OnPlaylogResponseListener l =
					(OnPlaylogResponseListener) data;
			if (l != null) {
				// response must be an UploadResult or null, because this cast runs before the
				// status is checked.
				UploadPlaylogTask.UploadResult result =
						(UploadPlaylogTask.UploadResult) response;
				switch (status) {
				case 1:
					l.onResult(1, result.body);
					break;
				case 2:
					l.onResult(2, null);
					break;
				case 3:
					l.onResult(3, null);
					break;
				default:
					break;
				}
			}
		}
	}

	public interface OnPlaylogResponseListener {

		/**
		 * Callback at posting playlog.
		 *
		 * @param result  the status of posting.
		 *                (1, 2 or 3)
		 * @param json a server response. may be null.
		 */
		void onResult(int result, JSONObject json);
	}

	/**
	 * context must be the MOJApplication instance, because listDevices casts it.
	 */
	public RequestManager(Context context) {
		this.context = context;
	}

	public boolean isNetworkDirect() { return isNetworkDirect; }

	/**
	 * Only the device-id task is cancelled; any other running task is left alone.
	 */
	public void cancel() {
		if (deviceIdTask != null) deviceIdTask.cancelGetDeviceId();
	}

	/**
	 * Only type "UNREGISTER" reads the list and takes its first id, which then must exist; type
	 * "UNREGISTER" with ["a","b"] sends "a", and any other type sends a null id.
	 */
	public void unregister(OnUnregisterListener l, ArrayList<String> deviceId, String type) {
		if (deviceUnregisterTask != null) return;
		String devId = null;
		if ("UNREGISTER".equals(type)) {
			devId = deviceId.get(0);
		}
		unregisterListener = l;
		deviceUnregisterTask = new DeviceUnregisterRequest(context, deviceUnregisterCallback, devId, type, null);
		deviceUnregisterTask.execute();
	}

	public void requestDeviceId(OnCompleteListener l) {
		if (deviceIdTask != null) return;
		deviceIdListener = l;
		deviceIdTask = new DeviceIdTask(context, deviceIdResultHandler);
		deviceIdTask.execute();
	}

	public void requestInfoDest(OnLogoutListener l) {
		if (infoDestTask != null) return;
		logoutListener = l;
		infoDestTask = new InfoDestRequest(context, infoDestHandler, null);
		infoDestTask.execute();
	}

	/**
	 * The listener is replaced before the busy check, so even a call dropped as busy overwrites
	 * accountListener. Non-direct mode sends only remoteId and remotePass, while direct mode also
	 * sends loginId, and each mode has its own busy field.
	 */
	public void login(OnStatusListener l, String remoteId, String remotePass, String loginId) {
		accountListener = l;
		if (!isNetworkDirect) {
			if (loginTask != null) return;
			loginTask = new LoginRequest(context, remoteId, remotePass, loginHandler, null);
			loginTask.execute();
		} else {
			if (rvLoginTask != null) return;
			rvLoginTask = new RvLoginRequest(context, remoteId, remotePass, loginId, rvLoginHandler, null);
			rvLoginTask.execute();
		}
	}

	/**
	 * No busy check: every call starts a new request. The listener goes along as custom data
	 * instead of into a field, so overlapping checks each keep their own listener.
	 */
	public void checkNat(OnDeviceListListener l, String msisdn) {
		(new NatCheckRequest(context, msisdn, natCheckCallback, l)).execute();
	}

	/**
	 * As in login, itemListListener is stored even when the call is then dropped as busy.
	 */
	public void rvAuth(OnItemListListener l) {
		itemListListener = l;
		if (rvAuthTask != null) return;
		rvAuthTask = new RvAuthRequest(context, rvAuthHandler, null);
		rvAuthTask.execute();
	}

	public void listDevices(OnContentListListener l) {
		// Non-direct mode answers synchronously. The listener gets status 1 before this method
		// returns, with one record per entry in the application's device list whose name is that
		// entry's device id, or an empty list when there are none, and the field is then cleared.
		if (!isNetworkDirect) {
			this.contentListListener = l;

			ArrayList<DeviceRecord> dstList = new ArrayList<DeviceRecord>();
			ArrayList<DeviceEntry> srcList = ((MOJApplication)context).getDeviceList();
			if(srcList != null && srcList.size() != 0) {
				for (int i=0;i<srcList.size(); i++) {
					DeviceRecord dstRecord = new DeviceRecord();
					dstRecord.deviceName = srcList.get(i).deviceInfo.getDeviceId();
					dstList.add(dstRecord);
				}
			}

			contentListListener.onContentList(1, null, null, dstList);
			contentListListener = null;
		} else {
			// Direct mode asks the server instead, and the listener is stored only after the busy
			// check passes.
			if (pairingReferTask != null) return;
			this.contentListListener = l;
			pairingReferTask = new PairingReferRequest(context, listDevicesCallback, null);
			pairingReferTask.execute();
		}
	}

	/**
	 * Non-direct mode sends the password and ignores flag, while direct mode sends flag and
	 * ignores the password; each mode has its own busy field.
	 */
	public void registerDevice(OnDetailListener l, boolean flag, String host, String port, String password) {
		if (!isNetworkDirect) {
			if (registAccessDeviceTask != null) return;
			detailListener = l;
			registAccessDeviceTask = new RegistAccessDeviceRequest(context, registAccessDeviceCallback, host, port, password, null);
			registAccessDeviceTask.execute();
		} else {
			if (pairingRegistrationTask != null) return;
			detailListener = l;
			pairingRegistrationTask = new PairingRegistrationRequest(context, pairingRegistrationHandler, flag, host, port, null);
			pairingRegistrationTask.execute();
		}
	}

	public void startHealthCheck(OnFinishListener l) {
		// Guarded by the listener instead of a task field, so a call with a null listener leaves
		// no guard set for the next call.
		if (finishListener != null) return;
		this.finishListener = l;
		new HealthCheckTask(statusForwarder).execute();
	}

	public void transfer(OnPlaylogListener l, ArrayList<String> filePath) {
		if (transferTask != null) return;
		playlogListener = l;
		transferTask = new TransferRequest(context, transferCallback, filePath, null);
		transferTask.execute();
	}

	/**
	 * The upload's success result is not observed here.
	 */
	public void uploadLog(DeviceInfo deviceInfo, byte[] fileData, int routerNum) {
		(new LogUploadTask(fileData, deviceInfo, routerNum)).execute();
	}

	/**
	 * No callback is given, so the outcome is not reported back; a non-null reserveId adds a
	 * resume point to the upload.
	 */
	public void uploadPlaylog(String reserveId, CommandHandler.ContentParams params, JsonParams output) {
		(new UploadPlaylogTask(context, null, reserveId, null, params, output, null)).execute();
	}

	/**
	 * In non-direct mode remoteId becomes the device name of a one-record list. That path shares
	 * passInfoTask with requestPassInfo(), so either one blocks the other.
	 */
	public void passInfo(String remoteId, OnLoginListener l) {
		loginListener = l;
		if (!isNetworkDirect) {
			if (passInfoTask != null) return;
			ArrayList<DeviceRecord> list = new ArrayList<DeviceRecord>();
			DeviceRecord d = new DeviceRecord();
			d.deviceName = remoteId;
			list.add(0, d);
			passInfoTask = new PassInfoRequest(context, list, passInfoHandler, null);
			passInfoTask.execute();
		} else {
			// Direct mode sends remoteId as is and is guarded by infoPassTask instead.
			if (infoPassTask != null) return;
			infoPassTask = new InfoPassRequest(context, remoteId, infoPassHandler, null);
			infoPassTask.execute();
		}
	}

	/**
	 * Uses the same busy field as non-direct passInfo but hands results to loginPassInfoHandler
	 * instead of passInfoHandler, whatever the network mode.
	 */
	public void requestPassInfo(ArrayList<DeviceRecord> list) {
		if (passInfoTask != null) return;
		passInfoTask = new PassInfoRequest(context, list, loginPassInfoHandler, null);
		passInfoTask.execute();
	}

	/**
	 * reserveId is null here, so no resume point is sent. The listener goes as custom data to a
	 * new PlaylogResultAdapter, so overlapping uploads report separately.
	 */
	public void uploadPlaylogWithResult(ArrayList<PlayLogEntry> logs,
			CommandHandler.ContentParams params, JsonParams json,
			OnPlaylogResponseListener l) {
		(new UploadPlaylogTask(context, new PlaylogResultAdapter(),
				null, logs, params, json, l)).execute();
	}

	/**
	 * Affects only requests started after this call; UploadPlaylogTask, for one, reads the mode
	 * when it is constructed.
	 */
	public void setNetworkDirect(boolean isNetworkDirect) {
		this.isNetworkDirect = isNetworkDirect;
	}

	/**
	 * Both modes stop passInfoTask if present. This method does not clear the field itself.
	 */
	public void cancelPassInfo() {
		if (!isNetworkDirect) {
			if(passInfoTask != null) {
				passInfoTask.stopRequest();
			} else {
				return;
			}
		} else {
			if(passInfoTask != null) passInfoTask.stopRequest();
		}
	}

	public void cancelInfoDest() {
		// The task field is left as is, and requestInfoDest keeps returning early while it is
		// non-null.
		if(infoDestTask != null) infoDestTask.stopRequest();
	}

	public void cancelPairingRegistration() {
		if(pairingRegistrationTask != null) pairingRegistrationTask.stopRequest();
	}

} // RequestManager
