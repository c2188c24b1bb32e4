/*
 * Shows a five-page introduction in a ViewPager, with previous and next arrows and a page
 * indicator, and on close asks for the EULA area through a dialog. The adapter builds each page
 * from a BitmapHolder: it loads the bitmap when the page is created and recycles it when the page
 * is destroyed. The chosen area is stored in the application as the EEA version, then the EULA
 * screen opens and this activity finishes. initDtcp and releaseDtcp follow onResume and onPause.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennolor.avc.diga.main.BitmapHolder;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.TopViewPagerIndicator;
import com.zennolor.avc.diga.main.utility.AreaSelectDialogFragment;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.List;

// Top画面。チュートリアル表示とEULAエリア選択ダイアログ表示
public class MOJTopActivity extends BaseConnectActivity implements
	View.OnClickListener,
		AreaSelectDialogFragment.AreaSelectListener {
	/**
	 * Tag for the area dialog; onAreaResult acts only on results that carry this tag.
	 */
	private static String eulaTag = "eula_area";
	private Activity activity = this;
	private AreaSelectDialogFragment eulaDialog = null;
	/**
	 * Stays 0 until the area dialog answers; a positive answer gives 1 and a negative one gives 2.
	 */
	private int eulaChoice = 0;
	private FrameLayout topViewFrame;
	private List<BitmapHolder> topItems;
    private ViewPager pager;
	private TextView closeButton;
    ImageView nextButton;
    ImageView previewButton;
    TopViewPagerIndicator indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mojtop);
		boolean isTablet = ((MOJApplication) getApplication()).isTablet();
        // Tablets follow the user's rotation; phones stay in portrait.
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		previewButton = (ImageView) findViewById(R.id.preview_pager);
		previewButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.next_pager);
		nextButton.setOnClickListener(this);

		closeButton = (TextView) findViewById(R.id.close_text);
		closeButton.setOnClickListener(this);

        // The list is built before the adapter, which keeps and reads this same list.
        topItems = buildTopItems(this);

        // ViewPagerインスタンス作成
		TopPagerAdapter adapter = new TopPagerAdapter(this, topItems);
        pager = new ViewPager(this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

		// From API level N the listener is added with addOnPageChangeListener; below that, the
		// single-listener setter is used with a different listener class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			pager.addOnPageChangeListener(new PageIndicatorListener(this));
		} else {
			pager.setOnPageChangeListener(new TopPageIndicatorListener(this));
		}

        indicator = (TopViewPagerIndicator)findViewById(R.id.indicator);
		// The indicator is sized to the adapter's page count, which is five with buildTopItems.
		indicator.setCount(adapter.getCount());

		previewButton = (ImageView) findViewById(R.id.preview_pager);
		previewButton.setOnClickListener(this);

		nextButton = (ImageView) findViewById(R.id.next_pager);
		nextButton.setOnClickListener(this);
	}

	final void showEulaDialog() {
	    eulaDialog = new AreaSelectDialogFragment();

	    Bundle bundle = new Bundle();
	    eulaDialog.setArguments(bundle);
	    // Each tap on close creates a new dialog; the empty Bundle carries no arguments.
	    eulaDialog.show(getSupportFragmentManager(), eulaTag);
	}

	private void openEulaActivity() {
		Intent intent = new Intent(this, EULAActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	public void onAreaResult(String tag, Dialog dialog, int which) {
		// If neither button is reported, eulaChoice keeps its last value (0 the first time), and
		// that value is still saved before the EULA screen opens.
		if(tag.equals(eulaTag)) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				// The dialog is dismissed for either button before the choice is recorded.
				dialog.dismiss();
				eulaChoice = 1;
			}
			else if(which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
				eulaChoice = 2;
			}

			// flagのセットなど
			((MOJApplication)getApplication()).setEulaEeaVersion(eulaChoice);
			// openEulaActivity finishes this activity, so the introduction is not kept on the back
			// stack.
			openEulaActivity();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        releaseDtcp();
	}

	@Override
	public void onResume() {
		super.onResume();
        initDtcp(null);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.preview_pager:
				// ViewPager clamps out-of-range items, so previous on the first page and next on
				// the last page leave the page unchanged.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				break;
			case R.id.next_pager:
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				break;
			case R.id.close_text:
                showEulaDialog();
				break;
		}
	}

	   // ViewPagerのアダプタクラス
   public class TopPagerAdapter extends PagerAdapter {
       /**
        * These fields hold the views of the most recently created page only.
        */
       private ImageView imageView;
       private TextView topText;
       private TextView bottomText;
       private TextView welcomeText;

	   LayoutInflater inflater = null;
       private List<BitmapHolder> items = null;

       public TopPagerAdapter(Context context, List<BitmapHolder> pagerItems) {
           // コンテキストからLayoutInflaterのインスタンスを取得
           inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           items = pagerItems;
       }

       @Override
       public int getCount() {
           return items.size();
       }

       @Override
       public Object instantiateItem(ViewGroup container, int position) {
           // レイアウトファイルから、レイアウトの元(View)を作成
           FrameLayout pagerLayout = (FrameLayout) inflater.inflate(
                   R.layout.top_view, null);
            topViewFrame = (FrameLayout)pagerLayout.findViewById(R.id.top_view_framelayout);

			// On tablets the padding follows orientation. Portrait puts the horizontal margin left
			// and right and the vertical margin top and bottom; landscape swaps the two.
			if(((MOJApplication)getApplication()).isTablet()) {
		        int topHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		        int topVerticalMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
		        if(((MOJApplication)getApplication()).isPortrait()) {
		        	topViewFrame.setPadding(topHorizontalMargin, topVerticalMargin, topHorizontalMargin, topVerticalMargin);
		        } else {
		        	topViewFrame.setPadding(topVerticalMargin, topHorizontalMargin, topVerticalMargin, topHorizontalMargin);
		        }
			}

            welcomeText = (TextView)pagerLayout.findViewById(R.id.welcome_text_top);
            welcomeText.setText(R.string.welcome_text_top);

            topText = (TextView) pagerLayout.findViewById(R.id.string_top);
            bottomText = (TextView) pagerLayout.findViewById(R.id.string_bottom);
            // Each page's text resource goes in the bottom line, and topText is cleared for every
            // position.
            bottomText.setText(items.get(position).getTextResId());
            imageView = (ImageView) pagerLayout.findViewById( R.id.image_welcome);

           // loadBitmap gets the activity as its context; destroyItem later recycles the bitmap
           // through the same holder.
           imageView.setImageBitmap(items.get(position).loadBitmap(activity));

            // ページ位置によってstring設定
            switch(position) {
                // Position 4 is the fifth and last page, and only its image reacts to taps,
                // through TopMenuClickListener.
                case 4:
                   topText.setText(null);
                    imageView.setOnClickListener(new TopMenuClickListener(this));
                    break;
                default:
                   topText.setText(null);
                    break;
           }
           // ViewPagerに生成したViewを追加
           container.addView(pagerLayout);
           // 生成したViewを交換できるようにオブジェクトで返す
           return pagerLayout;
       }

       @Override
       public void destroyItem(ViewGroup container, int position, Object obj) {
           // ViewPagerから削除
           if (imageView != null) {
               items.get(position).recycleBitmap();
           }
           imageView = null;
           container.removeView((View) obj);
       }

       @Override
       public boolean isViewFromObject(View view, Object obj) {
           // Viewとオブジェクトを比較し、両者が同じならtrueを返す
           return view == (FrameLayout) obj;
       }

   }

    /**
     * Five holders in display order. Each pairs an image resource with the text resource shown
     * under it and passes null as the first argument.
     */
    public List<BitmapHolder> buildTopItems(Context context) {
    	List<BitmapHolder> topItems = new ArrayList<BitmapHolder>();
    	topItems.add(new BitmapHolder(null, Integer.valueOf(R.drawable.img_firsttop_mhc), Integer.valueOf(R.string.first_top_view_top)));
    	topItems.add(new BitmapHolder(null, Integer.valueOf(R.drawable.img_secondtop_mhc), Integer.valueOf(R.string.second_top_view_top)));
    	topItems.add(new BitmapHolder(null, Integer.valueOf(R.drawable.img_thirdtop_mhc), Integer.valueOf(R.string.third_top_view_top)));
    	topItems.add(new BitmapHolder(null, Integer.valueOf(R.drawable.img_fourthtop_mhc), Integer.valueOf(R.string.fourth_top_view_top)));
    	topItems.add(new BitmapHolder(null, Integer.valueOf(R.drawable.img_welcome_for_diga), Integer.valueOf(R.string.fifth_top_view_bottom)));
        return topItems;
    }

}
