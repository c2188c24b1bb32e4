/*
 * Shows the details of one renderer device and lets the user view its picture-quality options and
 * choose it as the app-wide renderer. The host sets the UDN, renderer and callback, and
 * onCreateView then looks the device up by UDN in the application and fills two quality lists, one
 * for home and one for outside. The renderer choice rows appear only for devices with the
 * "MC_DMRS" capability, and their clicks store or clear the renderer in the application. The back
 * image hands the current renderer to the callback.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.Fragment;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.control.NameValue;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private final static String TAG = "v";

	/**
	 * Host activity, captured during attach and used for every application lookup and as the
	 * adapters' context.
	 */
	Activity activity = null;
	/**
	 * Must be set before onCreateView and before any list row is bound, because both look the
	 * device up by this UDN.
	 */
	String rendererUdn = null;
	private JsonParams renderer = null;

	/**
	 * The renderer stored in the application, while deviceRendererInfo is the device being shown;
	 * they match when the two UUIDs are equal.
	 */
	private DeviceEntry settingRendererInfo = null;
	private DeviceEntry deviceRendererInfo = null;
	/**
	 * Read from the "NOLOGIN" argument and used only to hide the renderer description.
	 */
	private boolean noLogin = false;

	private LinearLayout rendererSettingLayout;
	private LinearLayout notSettingRenderer;
	private LinearLayout settingRenderer;
	private ImageView notSettingRendererCheck;
	private ImageView settingRendererCheck;
	private ImageView deviceDetailBackImg;
	private TextView deviceDetailText;
	private ImageView pictureQualityImgHome;
	private ImageView pictureQualityImgInet;
	private TextView pictureQualityDescriptionHome;
	private TextView pictureQualityDescriptionInet;

	private final String locationKey = "LOCATION";

	private final String nameKey = "NAME";

	private RenderCallback callback = null;

	public interface RenderCallback {
		public void onRendererSelected(JsonParams renderer);
	}

	public void setCallback(RenderCallback callback) {
		this.callback = callback;
	}

	public void setRenderer(JsonParams renderer) {
		this.renderer = renderer;
	}

	public void setRendererUdn(String rendererUdn) {
		this.rendererUdn = rendererUdn;
	}

	/**
	 * Gives the same result as tapping the back image, so the callback must already be set.
	 */
	public void notifyRendererSelected() {
		callback.onRendererSelected(renderer);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// From API M on, onAttach(Context) stores the activity, so this overload returns early
		// there and stores it only on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		} else {
			activity = a;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the fragment's host to be an Activity.
		activity = (Activity)context;
	}

	@Override
	public void onClick(View v) {
		int tid = v.getId();

		switch(tid){
			case R.id.device_detail_back_img:
				// The back image reports the renderer passed to setRenderer, not the device shown
				// here.
				callback.onRendererSelected(renderer);
				break;
			case R.id.not_setting_renderer:
				// The stored renderer is cleared only when it is this device, so choosing "not
				// setting" while another device is stored leaves that one in place and only moves
				// the check marks.
				if(settingRendererInfo != null && settingRendererInfo.deviceInfo.getUuid().equals(deviceRendererInfo.deviceInfo.getUuid())){
					((MOJApplication)activity.getApplication()).clearRenderer();
					settingRendererInfo = null;
				}
				notSettingRendererCheck.setVisibility(View.VISIBLE);
				settingRendererCheck.setVisibility(View.GONE);
				break;
			case R.id.setting_renderer:
				((MOJApplication)activity.getApplication()).storeRenderer(deviceRendererInfo);
				settingRendererInfo = deviceRendererInfo;
				notSettingRendererCheck.setVisibility(View.GONE);
				settingRendererCheck.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_detail, container, false);

		DebugLog.logInfo(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Tablets may rotate freely, while phones are locked to portrait.
		if (((MOJApplication)getActivity().getApplication()).isTablet()) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final Bundle args = getArguments();
		// Arguments must have been supplied, because they are read with no null check.
		noLogin = args.getBoolean("NOLOGIN", false);

		// The UDN must resolve to a known device, since the friendly name and quality lists are
		// read from it straight away.
		deviceRendererInfo = ((MOJApplication)activity.getApplication()).findDevice(rendererUdn);

		deviceDetailBackImg = (ImageView)view.findViewById(R.id.device_detail_back_img);
		deviceDetailBackImg.setOnClickListener(this);
		deviceDetailBackImg.setOnTouchListener(this);
		deviceDetailBackImg.setVisibility(View.VISIBLE);

		deviceDetailText = (TextView)view.findViewById(R.id.device_detail_text);
		deviceDetailText.setText(R.string.device_detail);
		deviceDetailText.setOnLongClickListener(new PlaybackMethodLongClickListener(this));
		TextView deviceDetailFriendlyText = (TextView)view.findViewById(R.id.device_detail_friendly_name);
		deviceDetailFriendlyText.setText(deviceRendererInfo.deviceInfo.getFriendlyName());

		pictureQualityImgHome = (ImageView)view.findViewById(R.id.picture_quality_img_home);
		pictureQualityImgInet = (ImageView)view.findViewById(R.id.picture_quality_img_inet);
		pictureQualityDescriptionHome = (TextView)view.findViewById(R.id.picture_quality_descripttion_home);
		pictureQualityDescriptionInet = (TextView)view.findViewById(R.id.picture_quality_descripttion_inet);
		pictureQualityDescriptionHome.setVisibility(View.VISIBLE);
		pictureQualityDescriptionInet.setVisibility(View.VISIBLE);

		TextView rendererDescription = (TextView)view.findViewById(R.id.renderer_description);
		if (noLogin) {
			// INVISIBLE keeps the description's space in the layout, so nothing shifts when it is
			// hidden.
			rendererDescription.setVisibility(View.INVISIBLE);
		} else {
			rendererDescription.setVisibility(View.VISIBLE);
		}

		//ListView設定(自宅)
		ArrayList<QualityOption> optionListHome = new ArrayList<QualityOption>();
		List<NameValue> homePictureQualityList = deviceRendererInfo.deviceInfo.parseHomeEncQualities();
		for(int i= 0; i < homePictureQualityList.size(); i++){
			// Type 1 marks a home option. The NameValue's name becomes the option's value, which
			// is compared with the stored quality, and its value becomes the visible label.
			QualityOption option = new QualityOption(1, homePictureQualityList.get(i).getName(), homePictureQualityList.get(i).getValue());
			optionListHome.add(option);
		}
		homeAdapter = new QualityAdapter(activity, optionListHome);
		homeListView = (ListView)view.findViewById(R.id.picture_quality_options_of_home);
		ViewGroup.LayoutParams paramsHome = homeListView.getLayoutParams();
		// Multiplies the layout's height by the number of options so every row fits without
		// scrolling; for example, a height of 48 with 3 options becomes 144, and with no options
		// it becomes 0.
		paramsHome.height *= optionListHome.size();
		homeListView.setLayoutParams(paramsHome);
		homeListView.setAdapter(homeAdapter);
		homeListView.setVisibility(View.VISIBLE);
		homeListView.setOnItemClickListener(itemClickListener);

		//ListView設定(外出先)
		ArrayList<QualityOption> optionListInet = new ArrayList<QualityOption>();
		List<NameValue> inetPictureQualityList = deviceRendererInfo.deviceInfo.parseInetEncQualities();
		for(int i=0; i < inetPictureQualityList.size(); i++){
			// Type 2 marks an outside option, so getView compares it with the inet quality instead
			// of the home quality.
			QualityOption option = new QualityOption(2, inetPictureQualityList.get(i).getName(), inetPictureQualityList.get(i).getValue());
			optionListInet.add(option);
		}
		inetAdapter = new QualityAdapter(activity, optionListInet);
		inetListView = (ListView)view.findViewById(R.id.picture_quality_options_of_inet);
		ViewGroup.LayoutParams paramsInet = inetListView.getLayoutParams();
		paramsInet.height *= optionListInet.size();
		inetListView.setLayoutParams(paramsInet);
		inetListView.setAdapter(inetAdapter);
		inetListView.setVisibility(View.VISIBLE);
		inetListView.setOnItemClickListener(itemClickListener);

		// The renderer rows get click listeners only here, so onClick can reach the check-mark
		// views only for devices that have this capability.
		if (deviceRendererInfo.deviceInfo.hasDeviceCap("MC_DMRS")) {
			rendererSettingLayout = (LinearLayout)view.findViewById(R.id.renderer_setting_layout);
			notSettingRenderer = (LinearLayout)view.findViewById(R.id.not_setting_renderer);
			notSettingRenderer.setOnClickListener(this);
			settingRenderer = (LinearLayout)view.findViewById(R.id.setting_renderer);
			settingRenderer.setOnClickListener(this);
			notSettingRendererCheck = (ImageView)view.findViewById(R.id.not_setting_renderer_check);
			settingRendererCheck = (ImageView)view.findViewById(R.id.setting_renderer_check);

			rendererSettingLayout.setVisibility(View.VISIBLE);
			settingRendererInfo = ((MOJApplication)activity.getApplication()).getRenderer();
			// Comparing UUIDs decides which of the two check marks starts out visible.
			if(settingRendererInfo != null && settingRendererInfo.deviceInfo.getUuid().equals(deviceRendererInfo.deviceInfo.getUuid())){
				notSettingRendererCheck.setVisibility(View.GONE);
				settingRendererCheck.setVisibility(View.VISIBLE);
			}
			else{
				notSettingRendererCheck.setVisibility(View.VISIBLE);
				settingRendererCheck.setVisibility(View.GONE);
			}
		}

		return view;
	}

	//画質ListView
	QualityAdapter homeAdapter = null;
	ListView homeListView = null;
	QualityAdapter inetAdapter = null;
	ListView inetListView = null;

	/**
	 * One selectable quality row. Its type (1 for home, otherwise outside) decides which stored
	 * quality it is compared with.
	 */
	class QualityOption {
		int type;
		String value;
		String label;

		public QualityOption(int type, String value, String label) {
			this.type = type;
			this.value = value;
			this.label = label;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Binds quality options to rows and shows a check mark on the row whose value equals the
	 * device's current quality.
	 */
	class QualityAdapter extends ArrayAdapter<QualityOption> {
		private LayoutInflater inflater;

		public QualityAdapter(Context context, ArrayList<QualityOption> options) {
			super(context, R.layout.quality_list_cell, options);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Recycled rows are reused and only inflated when the list supplies none.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.quality_list_cell, null);
			}

			int type = getItem(position).getType();
			String value = getItem(position).getValue();
			String label = getItem(position).getLabel();

			TextView infoTextView = (TextView)rowView.findViewById(R.id.text_quality_option);
			infoTextView.setText(label);
			ImageView infoIcon = (ImageView)rowView.findViewById(R.id.ic_quality_option_check);
			String currentQuality;
			// The device is looked up again on every bind rather than taken from
			// deviceRendererInfo, so a row shows whatever quality is stored at the moment it is
			// drawn.
			DeviceEntry device = ((MOJApplication)activity.getApplication()).findDevice(rendererUdn);
			if (type == 1) {
				currentQuality = device.getHomeQuality();
			} else {
				currentQuality = device.getInetQuality();
			}
			// The stored quality must be non-null, because equals is called on it.
			if (currentQuality.equals(value)) {
				infoIcon.setVisibility(View.VISIBLE);
			} else {
				infoIcon.setVisibility(View.GONE);
			}

			return rowView;
		}
	}

	/**
	 * Created when the fragment is constructed and shared by both lists. Each option's type tells
	 * the two lists' items apart.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new QualityItemClickListener(this);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.device_detail_back_img)
		{
			// Dims the back image while it is pressed and restores full opacity on release.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				deviceDetailBackImg.setAlpha(0.09803922f);
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				deviceDetailBackImg.setAlpha(1.0f);
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}
}
