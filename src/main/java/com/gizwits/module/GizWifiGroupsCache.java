/*
 * A process-wide singleton that holds the group listener the module registers. setGrouplist
 * attaches that listener to each group in a list. getGroupByGID searches the SDK's group list for
 * a matching gid.
 */
package com.gizwits.module;

import com.gizwits.gizwifisdk.api.GizWifiGroup;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.listener.GizWifiGroupListener;

import java.util.List;

public class GizWifiGroupsCache {

	private static GizWifiGroupsCache groupsCache = new GizWifiGroupsCache();

	public static GizWifiGroupsCache getInstance() {
		return groupsCache;
	}
	
	//组回调
	private GizWifiGroupListener grouplistener;
	public void setGroupListener(GizWifiGroupListener listener){
		
		this.grouplistener = listener;
	}
	/**
	 * 更新分组对象的Listener回调
	 * 
	 * @param groups
	 */
	public void setGrouplist(List<GizWifiGroup> groups) {
		for (GizWifiGroup gizWifiGroup : groups) {
			gizWifiGroup.setListener(grouplistener);
		}
	}

	/**
	 * 根据gid获取分组对象
	 * 
	 * @param gid
	 * @return
	 */
	public GizWifiGroup getGroupByGID(String gid) {
			
		// A linear scan that returns the first group whose gid equals the argument. A null gid
		// matches nothing, and no match returns null.
		for (GizWifiGroup group :GizWifiSDK.sharedInstance().getGroupList()) {
			if ( group.getGid().equals(gid)) {
				return group;
			}
		}
		return null;
	}
}
