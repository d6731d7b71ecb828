/*
 * A ViewPager that can ignore all touches and can advance one page every ten seconds through a
 * Timer whose task posts setCurrentItem to the UI thread. The timer and the started flag are
 * static, so all instances share one schedule, and starting paging on one pager cancels another
 * pager's timer. A touch pauses auto paging, and lifting the finger restarts it with a fresh
 * ten-second delay.
 */
package ro.pelletix.music.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class BetterViewPager extends ViewPager{
	private static boolean started = false;
	private boolean isSwipeEnabled = true;
	private float xDistance, yDistance, lastX, lastY;
	private static Timer mTimer;
	private static final int BANNER_TIMER = 10000;

	public BetterViewPager(Context context, AttributeSet set){
		super(context, set);
	}

	public void setSwipeEnabled(boolean enabled){
		this.isSwipeEnabled = enabled;
	}

	public void enableAutoPaging(boolean enabled){
		if(enabled){
			startPaging();
		}else{
			stopPaging();
		}
		started = enabled;
	}

	private void startPaging(){
		if(mTimer != null){
			mTimer.cancel();
			// A cancelled Timer cannot schedule again, so a new one is needed either way.
			mTimer = new Timer();
		}else{
			mTimer = new Timer();
		}

		// The first page change comes 10000 ms after this call, and then one follows every 10000
		// ms.
		mTimer.scheduleAtFixedRate(new BannerSwitchTask(),BANNER_TIMER,BANNER_TIMER);
	}

	private void stopPaging(){
		if(mTimer != null){
			mTimer.cancel();
		}
	}
	
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With swipes disabled the pager consumes no touches and never pauses auto paging.
		if(!isSwipeEnabled){
			return false;
		}
		switch (ev.getAction()) {  
	         case MotionEvent.ACTION_MOVE:  
	        	 float curX = ev.getX();  
	              float curY = ev.getY();  
	              xDistance += Math.abs(curX - lastX);  
	              yDistance += Math.abs(curY - lastY);  
	              lastX = curX;  
	              lastY = curY;  
	              // A drag that has so far moved more horizontally than vertically asks the
	              // parents not to intercept, so the swipe stays in this pager.
	              if (xDistance > yDistance)  
	            	  requestDisallowInterceptTouchEvent(true);  
	              break;  
	         case MotionEvent.ACTION_DOWN:  
	        	 xDistance = yDistance = 0f;  
	        	 lastX = ev.getX();  
	             lastY = ev.getY();  
	             if(started){
	            	 stopPaging();
	             }
	             break;
	         case MotionEvent.ACTION_CANCEL:
	         case MotionEvent.ACTION_UP:
	        	 if(started){
	        		 startPaging();
	        	 }
	     } 
		getCurrentItem();
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isSwipeEnabled){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	

	private class BannerSwitchTask extends TimerTask {
		
		private Activity mActivity;
		
		public BannerSwitchTask() {
			// The view must be created with an Activity context, or this cast throws when paging
			// starts.
			mActivity = (Activity) getContext();
		}
		
		@Override
		public void run() {
			//the timer task runs on a background thread,
			//so the page switch is posted to the UI thread
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(BetterViewPager.this != null){
						try{
							BetterViewPager.this.setCurrentItem(BetterViewPager.this.getCurrentItem()+1, true);
						}catch(Exception e){
						}

					}
				}
			});
		}
	}
}
