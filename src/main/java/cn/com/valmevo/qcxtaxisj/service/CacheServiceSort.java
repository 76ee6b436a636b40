/*
 * An in-memory cache that keeps one shared id-to-bean map per bean class and, for each cache id
 * (one per page, per the field comments), a descending set of the ids shown there. put and puts
 * fill all three maps. gets, get, remove and clear find a cache id's bean map through classMap and
 * its ids through cacheTreeMap. Because the bean map is shared by class, an id listed under two
 * cache ids refers to one stored bean. start schedules this object as a timer task, and dump
 * writes every cache id's beans to a file.
 */
package cn.com.valmevo.qcxtaxisj.service;

import cn.com.valmevo.qcxtaxisj.bean.CacheBean;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

// 一个简单的内存缓存
public class CacheServiceSort extends TimerTask {

    // key: class( 信息类型 ) ; value: 该信息类型下的信息列表 Map
    private Map<Class, HashMap<Long, CacheBean>> cacheObjectMap = Collections.synchronizedMap(new HashMap<Class, HashMap<Long, CacheBean>>());

    // key: cacheid( 每个 Fragment 的缓存数据的唯一ID ) ; value: 该页面 showed 的所有数据单元的 id 列表
    private Map<String, TreeSet<Long>> cacheTreeMap = Collections.synchronizedMap(new HashMap<String, TreeSet<Long>>());

    // key : cacheid ; value: cacheid 指定的类别( 信息类型 )
    private Map<String, Class> classMap = Collections.synchronizedMap(new HashMap<String, Class>());

    private Timer timer;
    private int capacity;

    /**
     * The first run comes 10 s after start and then every 60 s, but run is empty, so the schedule
     * never touches the maps. A TimerTask can be scheduled only once, so a second start on the
     * same object throws IllegalStateException.
     */
    public void start(int capacity) {
        timer = new Timer();
        timer.schedule(this, 10000, 60000);
    }

    public void stop() {
        timer.cancel();
    }

    /**
     * A null bean is ignored. The reference count lives on the newest object. Putting id 5 three
     * times, under any cache ids, leaves the last bean stored with a count of 3, and the earlier
     * objects are dropped from the class map.
     */
    public void put(String cacheId, CacheBean cacheBean) {
        if (cacheBean != null) {
            // 记录实体信息类型-实体信息数据表的关联关系
            HashMap<Long, CacheBean> cacheBeanMap = cacheObjectMap.get(cacheBean.getClass());
            if (cacheBeanMap == null) {
                cacheBeanMap = new HashMap<Long, CacheBean>();
                cacheObjectMap.put(cacheBean.getClass(), cacheBeanMap);
            }

            // 同一 id 再次放入时引用计数加一
            CacheBean old = cacheBeanMap.get(cacheBean.getId());
            if (old == null) {
                cacheBean.setCacheRef(1);
            } else {
                cacheBean.setCacheRef(old.getCacheRef() + 1);
            }
            cacheBeanMap.put(cacheBean.getId(), cacheBean);

            // id 按从大到小排序
            TreeSet<Long> treeSet = cacheTreeMap.get(cacheId);
            if (treeSet == null) {
                // Descending order, so ids 3, 10, 7 iterate as 10, 7, 3 and gets pages from the
                // largest id down. A set holds each id once per cache id, so re-puts add no
                // duplicate rows.
                treeSet = new TreeSet<Long>(new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return lhs > rhs ? -1 : lhs < rhs ? 1 : 0;
                    }
                });
                cacheTreeMap.put(cacheId, treeSet);
            }
            treeSet.add(cacheBean.getId());

            // The cache id maps to the class of the latest bean put under it, and every lookup for
            // that cache id then searches only that class's map.
            classMap.put(cacheId, cacheBean.getClass());
        }
    }

    /**
     * A null list does nothing. Each element goes through put in list order, so null elements are
     * skipped one by one.
     */
    public void puts(String cacheId, List<? extends CacheBean> cacheBeans) {
        if(cacheBeans != null)
            for( CacheBean cacheBean : cacheBeans)
                put(cacheId, cacheBean);
    }

    /**
     * Walks the cache id's ids in descending order, skips the first start of them and collects up
     * to size beans. With ids 10, 7, 3, start 1 and size 1, it returns the bean for 7. An unknown
     * cache id gives an empty list, and an id whose bean is gone from the class map yields a null
     * element. The cast to T is unchecked, so a wrong T fails only where the caller uses an
     * element.
     */
    public <T> List<T> gets(String cacheId, int start, int size) {
        TreeSet<Long> treeSet = cacheTreeMap.get(cacheId);
        @SuppressWarnings("unchecked")
        HashMap<Long, CacheBean> cacheBeanMap = cacheObjectMap.get(classMap.get(cacheId));  // 搜索实体信息数据表

        List<T> cacheBeans = null;

        // 寻找 start 开始, size 个的实体信息
        if (treeSet != null) {
            int index = 0;
            int len = 0;
            cacheBeans = new ArrayList<T>();

            Iterator<Long> iterator = treeSet.iterator();
            while(iterator.hasNext()) {
                Long id = iterator.next();

                if (index >= start) {
                    cacheBeans.add((T)cacheBeanMap.get(id));
                    len++;
                }

                index++;
                // The limit is checked right after a bean is taken, so the loop stops once size
                // beans are collected instead of scanning the rest of the set.
                if (len == size) {
                    break;
                }
            }
        } else {
            cacheBeans = new ArrayList<T>();
        }

        return cacheBeans;
    }

    /**
     * Returns the bean only when beanId is in this cache id's set, so an id stored under another
     * cache id of the same class is not visible here. Otherwise it returns null.
     */
    public CacheBean get(String cacheId, Long beanId) {
        CacheBean bean = null;
        TreeSet<Long> treeSet = cacheTreeMap.get(cacheId);

        if(treeSet != null && treeSet.contains(beanId)) {
            @SuppressWarnings("unchecked")
            HashMap<Long, CacheBean> cacheBeanMap = cacheObjectMap.get(classMap.get(cacheId));
            if(cacheBeanMap != null)
                bean = cacheBeanMap.get(beanId);
        }

        return bean;
    }

    /**
     * Removes the id from this cache id's set and the bean from the shared class map without
     * consulting its reference count. Other cache ids listing the same id then get null in gets.
     * Returns null when the cache id has no recorded class.
     */
    public CacheBean remove(String cacheId, Long beanid) {
        CacheBean bean = null;
        @SuppressWarnings("unchecked") // cacheObjectMap 是HashMap ( 实体信息数据表 )
        HashMap<Long, CacheBean> cacheBeanMap = cacheObjectMap.get(classMap.get(cacheId));
        if (cacheBeanMap == null) {
            bean = null;
        } else {
            TreeSet<Long> treeSet = cacheTreeMap.get(cacheId);
            if (treeSet != null) {
                treeSet.remove(beanid);
            }
            bean = cacheBeanMap.remove(beanid);
        }
        return bean;
    }

    /**
     * Drops the cache id's set and class mapping, then removes each of its ids from the shared
     * class map. Beans of that class not listed under this cache id stay cached.
     */
    public void clear(String cacheId) {
        // 清  CacheBean 信息表
        TreeSet<Long> treeSet = cacheTreeMap.remove(cacheId);  // 返回 cacheId 的信息单元清理
        Class cls = classMap.remove(cacheId);
        HashMap<Long, CacheBean> cacheBeanMap = cls == null ? null : cacheObjectMap.get(cls);
        if (treeSet != null && cacheBeanMap != null) {
            Iterator<Long> itr = treeSet.iterator();  // treeSet 去除了show 的缓存数据也就是当前所有bean
            while (itr.hasNext()) {
                cacheBeanMap.remove(itr.next());
            }
        }
    }

    // clear cache
    public void clearAll() {
        // Empties all three maps at once, for every cache id and class.
        cacheObjectMap.clear();
        cacheTreeMap.clear();
        classMap.clear();
    }

    @Override
    public void run() {
    }

    /**
     * For each cache id, writes a header of the key plus 20 dashes, then one toString line per
     * bean, then two blank lines, all in UTF-8 with CRLF line ends. A file already at path is
     * overwritten. Any failure is printed, and the stream is still closed in finally.
     */
    public void dump(String path) {
        OutputStream os = null;

        try {
            os = new FileOutputStream(path);

            Iterator<String> keys = cacheTreeMap.keySet().iterator();

            while(keys.hasNext()) {
                String key = keys.next();
                os.write((key + "--------------------").getBytes("utf-8"));
                os.write("\r\n".getBytes("utf-8"));

                // Integer.MAX_VALUE as size lists every id from the first. Null entries come from
                // ids whose bean was removed through another cache id; they are skipped below.
                List<CacheBean> block = gets(key, 0, Integer.MAX_VALUE);

                for (CacheBean cacheBean : block) {
                    if (cacheBean == null) {
                        continue;
                    }
                    os.write(cacheBean.toString().getBytes("utf-8"));
                    os.write("\r\n".getBytes("utf-8"));
                }

                os.write("\r\n\r\n".getBytes("utf-8"));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
