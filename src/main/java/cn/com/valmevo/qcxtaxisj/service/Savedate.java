/*
 * Queues track points for upload and hands them out in batches of at most 20, oldest first.
 * getNear20 moves a batch off the queue into currentUpList and bumps the batch ID. That same batch
 * is returned on every call until removeListForId with the matching ID empties it. addList and
 * getlistForCache lock on the list object.
 */
package cn.com.valmevo.qcxtaxisj.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存待上传的轨迹数据，每次取前20条
 *
 */
public class Savedate {

    private List<dateBean> list = new ArrayList<dateBean>();
    /**
     * Starts at 1 and is incremented before the first batch is taken, so the first batch ID is 2.
     */
    private int currentUpID = 1;
    private List<dateBean> currentUpList;

    public List<dateBean> getList() {
        return list;
    }

    public void setList(List<dateBean> list) {
        this.list = list;
    }

    public void addList(dateBean bean) {
        if (this.list == null) {
            this.list = new ArrayList<dateBean>();
        }

        synchronized (this.list) {
            this.list.add(bean);
        }
    }

    /**
     * A new batch is taken only when the current one is empty. An empty queue therefore yields an
     * empty batch and a new ID on each call.
     */
    public List<dateBean> getNear20() {
        if (currentUpList == null || currentUpList.isEmpty()) {
            currentUpList = getlistForCache();
            this.currentUpID++;
        }

        return currentUpList;
    }

    //取缓存前20条
    public List<dateBean> getlistForCache() {
        synchronized (list) {
            List<dateBean> msgBeans = new ArrayList<dateBean>();
            int len = list.size();
            if(len > 20) {
                len = 20;
            }
            for (int i = 0; i < len; i++) {
                msgBeans.add(list.get(i));
            }

            this.RemovedateBean(msgBeans);

            return msgBeans;
        }
    }

    /**
     * Clears the in-flight batch only when currentid matches the current ID. A stale ID leaves the
     * batch in place to be resent.
     */
    public void removeListForId(int currentid) {
        if (currentid == currentUpID && currentUpList != null) {
            currentUpList.clear();
        }
    }

    public void RemovedateBean(List<dateBean> list) {
        this.list.removeAll(list);
    }

    public int getCurrentUpID() {
        return currentUpID;
    }
}
