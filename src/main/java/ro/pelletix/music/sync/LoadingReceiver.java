/*
 * Receives loading broadcasts and passes them to the subclass callbacks, but only when the
 * intent's method extra equals getMethod() or "method_all"; the action then picks started, ended
 * or info.
 */
package ro.pelletix.music.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class LoadingReceiver extends BroadcastReceiver {

    public static final String ACTION_STARTED = "ro.pelletix.music.action.started";
    public static final String ACTION_ENDED = "ro.pelletix.music.action.ended";
    public static final String ACTION_INFO = "ro.pelletix.music.action.info";
    public static final String EXTRA_METHOD = "ro.pelletix.music.extra.method";
    /**
     * onReceive has no branch for this action, so intents carrying it are ignored here.
     */
    public static final String ACTION_PARSED = "ro.pelletix.music.action.parsed";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String method = intent.getStringExtra(EXTRA_METHOD);
		// Intents that lack either the action or the method extra are dropped.
		if((action != null) && (method != null)){
			if(method.equals(getMethod()) || method.equals("method_all")){
				if(ACTION_STARTED.equals(action))
					onLoadStarted();
				else if(ACTION_ENDED.equals(action))
					onLoadEnded();
				else if(ACTION_INFO.equals(action)){
					// The message extra may be null and is passed on as is.
					String s = intent.getStringExtra("message");
					onInfo(s);
				}
			}
		}
	}
	
	public abstract void onLoadStarted();
	
	public abstract void onLoadEnded();
	
	public abstract void onInfo(String info);
	
	public abstract String getMethod();

}
