/*
 * Mutable bus event pairing an ApiSyncFactoryUtil.ApiSyncEnum method with a long time value, both
 * set at construction and each replaceable through its setter.
 */
package ro.pelletix.music.busevents;

import ro.pelletix.music.util.ApiSyncFactoryUtil;

/**
 * Acest eveniment transmite metoda de sincronizare cu API-ul și momentul
 * sincronizării.
 */
public class ApiSyncEvent {
	ApiSyncFactoryUtil.ApiSyncEnum syncApiMethod;
	/**
	 * Package-private like the method field, so classes in the same package can also read or write
	 * both without the accessors.
	 */
	long apiSyncTime;
	public ApiSyncEvent(ApiSyncFactoryUtil.ApiSyncEnum apiMethod, long time){
		this.syncApiMethod = apiMethod;
		this.apiSyncTime = time;
	}
	public ApiSyncFactoryUtil.ApiSyncEnum getSyncApiMethod() {
		return syncApiMethod;
	}
	public void setSyncApiMethod(ApiSyncFactoryUtil.ApiSyncEnum syncApiMethod) {
		this.syncApiMethod = syncApiMethod;
	}
	public long getApiSyncTime() {
		return apiSyncTime;
	}
	public void setApiSyncTime(long apiSyncTime) {
		this.apiSyncTime = apiSyncTime;
	}
	
}
