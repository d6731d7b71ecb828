package ro.pelletix.music.busevents;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * An Otto bus that delivers every event on the main thread: a post from the main thread is
 * delivered at once, a post from any other thread is handed to the main looper. All instances
 * share one bus, so an event posted on a new MainThreadBus reaches the subscribers registered
 * through BusProvider. Subscribers may register from any thread.
 */
public class MainThreadBus extends Bus {

	private static final Bus sBus = new Bus(ThreadEnforcer.ANY);

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void register(Object object) {
		sBus.register(object);
	}

	@Override
	public void unregister(Object object) {
		sBus.unregister(object);
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			sBus.post(event);
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					sBus.post(event);
				}
			});
		}
	}
}
