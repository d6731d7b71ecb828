/*
 * Serializable record that ties an API method description to a server time and a sync time; both
 * times can be changed later, while the description is fixed.
 */
package ro.pelletix.music.model;

import java.io.Serializable;

public class ApiSyncDescriptor implements Serializable{
	long serverTime, apiSyncTime;
	String apiMethodDesc;

	/**
	 * The parameter order is description, server time, then sync time.
	 */
	public ApiSyncDescriptor(String mApiMethodDesc, long mServerTime, long mApiSyncTime) {
		this.apiSyncTime = mApiSyncTime;
		this.serverTime = mServerTime;
		this.apiMethodDesc = mApiMethodDesc;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getApiSyncTime() {
		return apiSyncTime;
	}

	public void setApiSyncTime(long apiSyncTime) {
		this.apiSyncTime = apiSyncTime;
	}

	public String getApiMethodDesc() {
		return apiMethodDesc;
	}
}
