/*
 * Draws two round action buttons stacked in the bottom-right corner of an overlay view and turns
 * taps on them into callbacks: a menu button, with a friends button above it. onMeasure places
 * both hit rectangles from the measured size and the menu bitmap's size. onDraw picks the normal
 * or pressed bitmap from the shared status field. onTouchEvent sets that status on press, clears
 * it on release or cancel, and calls the listener set through setOnMainMenuClickListener.
 */
package com.fenbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenbenex.R;

public class CustomPopMenuView extends View{
	
	//菜单区域恢复到初始状态
	private static int STATUS_MENU_NOR=1;
	
	//菜单区域按下状态
	private static int STATUS_NEMU_PRESS=2;
	
	//好友按钮按下状态
	private static int STATUS_NEMU_FRIENDS_PRESS=3;

	//像素密度
	private float density;
	
	//菜单实例
	private Bitmap bmpMenu;
	
	//选择菜单实例
	private Bitmap bmpSelectMenu;

	//好友按钮实例
	private Bitmap bmpMenuFriends;
	
	//选择好友按钮实例
	private Bitmap bmpSelecMenuFriends;

	//画笔
	private Paint mPaint;
		
	//菜单离底部的距离
	private int paddingBottom=10;
	
	//菜单离右边的距离
	private int paddingRight=10;
	
	//当前状态
	private int status=STATUS_MENU_NOR;  
	
	private OnMainMenuClickListener onMainMenuClickListener;
	
	/**
	 * srcMenu covers the whole menu bitmap, and dstMenu is the same size centred on the origin; a
	 * 100x100 bitmap gives (-50,-50,50,50). onDraw translates to each button's centre and draws
	 * into dstMenu, so all four bitmaps are scaled to the menu bitmap's size.
	 */
	private Rect srcMenu,dstMenu;
	
	//菜单按钮显示区域
	private  Rect rectMenu;

	//好友按钮显示区域
	private Rect rectMenuFriends;
	
	public CustomPopMenuView(Context context) {
		this(context, null);
	}
	public CustomPopMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CustomPopMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// The paddings are in dp and are multiplied by this density to get pixels.
		density=getResources().getDisplayMetrics().density;
		mPaint=new Paint();
		mPaint.setAntiAlias(true);

		//初始化菜单按钮
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_nor);
		bmpMenu=bd.getBitmap();
		BitmapDrawable bd1 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_press);
		bmpSelectMenu=bd1.getBitmap();
		
		//初始化好友按钮
		BitmapDrawable bd2 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_action_nor);
		bmpMenuFriends=bd2.getBitmap();
		BitmapDrawable bd3 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_action_menu_action_press);
		bmpSelecMenuFriends=bd3.getBitmap();
		
		//按bmpMenu的尺寸计算源区域和以中心为原点的目标区域
		srcMenu=new Rect(0,0,bmpMenu.getWidth(),bmpMenu.getHeight());
		dstMenu=new Rect((int)(bmpMenu.getWidth()*-0.5),(int)(bmpMenu.getHeight()*-0.5),(int)(bmpMenu.getWidth()*0.5),(int)(bmpMenu.getHeight()*0.5));
		rectMenu=new Rect();
		rectMenuFriends=new Rect();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int heightSize=MeasureSpec.getSize(heightMeasureSpec);
		// If either size is zero the rectangles keep their earlier values. They start empty, so in
		// that case no touch can hit them.
		if(widthSize!=0&&heightSize!=0){
			//计算Menu的区域
			rectMenu.left=(int) (widthSize-(paddingRight*density)-bmpMenu.getWidth()); 
			rectMenu.right=(int) (widthSize-(paddingRight*density));
			rectMenu.top=(int) (heightSize-(paddingBottom*density)-bmpMenu.getHeight());
			rectMenu.bottom=(int) (heightSize-(paddingBottom*density));
			
			rectMenuFriends.left=(int) (widthSize-(paddingRight*density)-bmpMenu.getWidth()); 
			rectMenuFriends.right=(int) (widthSize-(paddingRight*density));
			// The friends button sits one bitmap height plus one more padding above the menu
			// button. In the same example its top is 1920 - 40 - 200 = 1680 and its bottom is
			// 1780, leaving a 20-pixel gap. Its size also comes from bmpMenu.
			rectMenuFriends.top=(int) (heightSize-(paddingBottom*density)*2-bmpMenu.getHeight()*2);
			rectMenuFriends.bottom=(int) (heightSize-(paddingBottom*density)*2-bmpMenu.getHeight());
		}
		// The view always takes exactly the sizes carried by the specs, whatever their mode.
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		
		canvas.translate((rectMenu.left+rectMenu.right)/2, (rectMenu.top+rectMenu.bottom)/2);
		// Each button shows its pressed bitmap only while it is the one pressed; pressing the
		// other button leaves it in its normal image.
		if(status==STATUS_MENU_NOR||status==STATUS_NEMU_FRIENDS_PRESS){
			Log.i("test ondraw", "111111111111");
			canvas.drawBitmap(bmpMenu, srcMenu, dstMenu, mPaint);
		}else if(status==STATUS_NEMU_PRESS){
			canvas.drawBitmap(bmpSelectMenu, srcMenu, dstMenu, mPaint);
		}
		
		canvas.restore();
		
		canvas.save();
		
		canvas.translate((rectMenuFriends.left+rectMenuFriends.right)/2, (rectMenuFriends.top+rectMenuFriends.bottom)/2);
		if(status==STATUS_MENU_NOR||status==STATUS_NEMU_PRESS){
			canvas.drawBitmap(bmpMenuFriends, srcMenu, dstMenu, mPaint);
		}else if(status==STATUS_NEMU_FRIENDS_PRESS){
			canvas.drawBitmap(bmpSelecMenuFriends, srcMenu, dstMenu, mPaint);
		}
		
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true only for a down inside a button claims the gesture, so the matching
			// up arrives here. Downs elsewhere return false and pass to the views beneath.
			// requestDisallowInterceptTouchEvent stops the parent from taking over mid-press.
			if (rectMenu.contains((int) event.getX(), (int) event.getY())) {
				status = STATUS_NEMU_PRESS ;
				invalidate();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}else if(rectMenuFriends.contains((int) event.getX(), (int) event.getY())){
				status = STATUS_NEMU_FRIENDS_PRESS ;
				invalidate();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;

		// A cancelled gesture clears the pressed look without calling the listener.
		case MotionEvent.ACTION_CANCEL:
			status=STATUS_MENU_NOR;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			
			//如果状态为菜单按下状态
			if(status==STATUS_NEMU_PRESS){
				
				// The up position is not checked, so releasing anywhere after pressing the menu
				// button still fires its callback.
				status=STATUS_MENU_NOR;
				invalidate();
				//响应点击事件
				if(onMainMenuClickListener!=null){
					onMainMenuClickListener.onMainMenuClick();
				}
			}
			
			
			// The first block has already reset status to normal, so at most one callback runs per
			// release.
			if(status==STATUS_NEMU_FRIENDS_PRESS){
				
				status=STATUS_MENU_NOR;
				invalidate();
				//响应点击事件
				if(onMainMenuClickListener!=null){
					onMainMenuClickListener.onMainMenuFriendsClick();
				}
			}
			
			break;
		}
		// All events other than a claimed down report false.
		return false;
	}
	
	public interface OnMainMenuClickListener{
		void onMainMenuClick();
		void onMainMenuFriendsClick();
	}

	public void setOnMainMenuClickListener(OnMainMenuClickListener l) {
		this.onMainMenuClickListener=l;
	}

}
