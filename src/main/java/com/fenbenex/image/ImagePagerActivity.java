/*
 * Shows a swipeable pager of images whose URLs come from the launching intent, with a caption
 * showing the page number, the page count and that image's description, where emoticon codes in
 * the text are drawn as images. onCreate reads the extras, initialises the shared ImageLoader with
 * caching on or off, and attaches an adapter that builds one detail fragment per URL. A
 * page-change listener rewrites the caption on every page change. The current page goes into the
 * saved instance state and wins over the intent's start index when the activity is recreated.
 */
package com.fenbenex.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.main.MainPageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片表行栏类
 *
 */
public class ImagePagerActivity extends FragmentActivity {

    /**
     * Bundle key that onSaveInstanceState writes the current page under and onCreate reads back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Intent extra keys: the start index (defaults to 0), a String[] of image URLs, and a String[]
     * of descriptions matched to the URLs by index.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_DES = "image_des";

    public static final int IMAGE_TYPE_COL = 0;
    public static final int IMAGE_TYPE_ESSAY = 1;
    
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    
    /**
     * Descriptions matched to pages by index; the array may be null, shorter than the URL list or
     * hold nulls, and the caption code then shows an empty description.
     */
    private String[] strImgDes;

	private static final String TAG = "ImagePagerActivity";

	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	
	
	/**
	 * Read from the "add_cache" extra (default true); it picks the display options below and is
	 * passed on to each detail fragment.
	 */
	boolean addToCache=true;
	   private Pattern mPattern;   //Emojo
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager); // 布局图片载体
        
        // changeText looks up each match of this pattern in MyApplication.mSmileyToRes to turn
        // emoticon codes into images.
        mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
        
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);      //加载图片的位置
        String[] imageUrls = (String[]) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);          // 图片URL地址 
        strImgDes = (String[])getIntent().getSerializableExtra(EXTRA_IMAGE_DES);   //描述
        addToCache = getIntent().getBooleanExtra("add_cache",true);
        // Create global configuration and initialize ImageLoader with this configuration
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        
       
        // The two branches differ only in memory and disk caching; ARGB_8888 keeps full colour at
        // 4 bytes per pixel.
        if(addToCache){
       options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
       Log.i("test2 addtocache",addToCache+"");
        }else{
        options = new DisplayImageOptions.Builder()
    			.cacheInMemory(false)
    			.cacheOnDisc(false)
    			.bitmapConfig(Bitmap.Config.ARGB_8888)
    			.build();
        Log.i("test2 addtocache",addToCache+"");
        }
        
        mPager = (HackyViewPager) findViewById(R.id.pager);
        // The page count equals the number of URLs, or 0 when the URL extra is missing.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.indicator);

        // The first caption always reads page 1; if the pager later opens on another page, the
        // listener registered below replaces it.
        String content = "";
        if(strImgDes!=null && strImgDes.length>0 && strImgDes[0]!=null){
        	content = strImgDes[0];
        }
        // The format gets the 1-based page, the total and the description, e.g. first page of 5
        // gives 1 and 5.
        String text = getString(
				R.string.viewpager_indicator, 1, mPager
						.getAdapter().getCount(), content);
        
        SpannableStringBuilder builder = changeText(text);

        indicator.setText(builder);
        
        
        mPager.setOnPageChangeListener(new OnPageChangeListener() {
        	
			@Override
			public void onPageSelected(int position) {
				String content = "";
				// The length check keeps a description list shorter than the image list from
				// throwing; unlike the first caption, this text is trimmed.
				if(strImgDes!=null && strImgDes.length>position && strImgDes[position]!=null){
					content = strImgDes[position].trim();
				}
				String textLeft = getString(
						R.string.viewpager_indicator,
						position + 1, mPager.getAdapter()
								.getCount(),content);
				
				 SpannableStringBuilder builder = changeText(textLeft);
		        
				indicator.setText(builder);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        
        
        
        Log.d(TAG,"-------"+pagerPosition);
        // After recreation the saved page replaces the intent index, so the user returns to the
        // page last shown.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // The listener is already attached, so moving to a page other than 0 fires onPageSelected
        // and fixes the caption.
        mPager.setCurrentItem(pagerPosition);

        
        
        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Supplies one ImageDetailFragment per URL; FragmentStatePagerAdapter keeps only nearby
     * fragments alive and saves the state of the others.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so fileList is non-null here.
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url,addToCache);
        }

    }
    
    public void setCacheEnable(boolean enable){

    	
    }
    
    
    

	/**
	 * Wraps the text and covers each pattern match with an ImageSpan of the matching emoticon
	 * resource; null text yields an empty builder.
	 */
	private SpannableStringBuilder changeText(String text) {
		if (text == null) {
			text = "";
		}
		
		SpannableStringBuilder builder = new SpannableStringBuilder(
				text);
		
		Matcher matcher = mPattern.matcher(text);
		 while(matcher.find()) {
	        	// The matched text itself is the key into mSmileyToRes.
	        	int resId = MyApplication.mSmileyToRes.get(matcher.group());
	        	// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match out of its
	        	// span.
	        	builder.setSpan(new ImageSpan(this, resId), matcher.start(), matcher.end(),
	                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
	        }
		return builder;
	}
	
	
	 @Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 	System.gc();
	 }

}
