/*
 * Fills a grid of items, each cell showing the first image's thumb and one line of text. A new
 * cell gets an image height of half the screen width minus 24dp. Thumb paths not starting with
 * "http" are prefixed with baseUrl. The caption falls back from description to name and is hidden
 * when both are empty. Views are cached in a Holder kept in the tag.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLinkAdapter extends ArrayAdapter<BaseItem> {
	private String baseUrl;
	private GridView gridView;
	private Context context;

	private DisplayImageOptions mDisOptions;
	private Pattern mPattern;

	private DensityUtil mDensityUtil;
   

	public ImageLinkAdapter(Activity context, List<BaseItem> imageAndTexts,
			GridView grid) {
		super(context, 0, imageAndTexts);
		gridView = grid;
		baseUrl = "http://www.photoshare.example/";
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		this.context=context;
		// Used only by changeText, which maps each match to an emoticon ImageSpan.
		mPattern=MainPageActivity.buildPattern(MyApplication.defaultExpressionName,"(");
		mDensityUtil=new DensityUtil(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Activity context = (Activity) getContext();
		Holder holder;
		// reuse views
		if (view == null) {
			holder=new Holder();
			view = context.getLayoutInflater().inflate(R.layout.grid_col_list,null);
			//获取控件实例
			holder.iv=(ImageView)view.findViewById(R.id.iv_col_pic);
			holder.tvName    =(TextView)view.findViewById(R.id.tv_col_des);
			//设置图片高度 = 1/2 屏幕宽度 - 24dp
			holder.iv.getLayoutParams().height=mDensityUtil.getScreenWidth()/2-mDensityUtil.dip2px(24);
			//configure view holder
			view.setTag(holder);
		} else {
			holder=(Holder)view.getTag();			
		}

		BaseItem imageAndText = getItem(position);
		// fill data
		String dataUrl = imageAndText.getItem_image().get(0).getThumb();
		// Paths that already start with "http" pass through unchanged; any other path, such as
		// "a/b.jpg", becomes baseUrl followed by that path.
		if (!dataUrl.startsWith("http")) {
			dataUrl = baseUrl + dataUrl;
		}
		ImageView imageView = holder.iv;
		imageView.setTag(dataUrl);
		// The placeholder goes in before the load starts, so a recycled cell never shows its
		// previous image while the new one loads.
		imageView.setImageResource(R.drawable.collection_loading_default);
		ImageLoader.getInstance().displayImage(dataUrl, imageView, mDisOptions);
	    
		//动态设置文字
		//描述文字为空取标题，标题为空不显示
		if(imageAndText.getItem_des()!=null && !imageAndText.getItem_des().equals("")){
			holder.tvName.setText(imageAndText.getItem_des());
			holder.tvName.setVisibility(View.VISIBLE);
		}
		else if(imageAndText.getItem_name()!=null && !imageAndText.getItem_name().equals("")){
			holder.tvName.setText(imageAndText.getItem_name());
			holder.tvName.setVisibility(View.VISIBLE);
		}
		else{
			// The text is cleared as well as hidden, so a recycled cell carries no stale caption.
			holder.tvName.setText("");
			holder.tvName.setVisibility(View.GONE);
		}
		return view;
	}

	public void recycle(){

		
	}
	
	public class Holder{
	     //ImageView图像
	     public  ImageView iv;
	     public  TextView tvName;
	}
	
	public class ViewHolder {
		// Item名称
		public TextView tvName;
		// 加入图像
		public ImageView iv;
		 
		public TextView itemview;
		//商品列表信息数据
		public TextView tvPrice;	
		public TextView tvLikeNum;
		public TextView tvCategory;
		
	}
	/**
	 * Null becomes empty text. Each mPattern match is looked up in MyApplication.mSmileyToRes and
	 * covered by an ImageSpan of that drawable.
	 */
	private SpannableStringBuilder changeText(String str) {
		Log.e("aaaa", "content:" + str);
		if (str == null)
			str = "";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);

		Matcher matcher = mPattern.matcher(str);
		while (matcher.find()) {
			int resId = MyApplication.mSmileyToRes.get(matcher
					.group()).intValue();
			builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher
					.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
