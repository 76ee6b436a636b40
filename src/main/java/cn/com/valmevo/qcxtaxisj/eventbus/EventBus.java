/*
 * Maps string keys to lists of EventObserver and hands an optional data object to each observer
 * registered under a key. Every method works on the one instance from getInstance, which also
 * creates the static map, so getInstance must run before any other call. List changes happen under
 * the instance lock, while delivery runs on a copy outside it.
 */
package cn.com.valmevo.qcxtaxisj.eventbus;

import cn.com.valmevo.qcxtaxisj.util.ETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventBus {
	
	static final String TAG = "EventBus";
	private static EventBus instance;  
	private static HashMap<String, List<EventObserver>> observerTypes;  
  
    public static EventBus getInstance() {
        // Locking on the class means only one thread can check and create the instance, even when
        // several threads call this at once.
        synchronized (EventBus.class) {
            if (instance == null) {
                instance = new EventBus();
                observerTypes = new HashMap<String, List<EventObserver>>();
            }
        }
        return instance;
    }
	
    public void addObserver(String key,EventObserver observer) {
        if (observer == null) {
            throw new NullPointerException();
        }
        synchronized (this) {
        	List<EventObserver> observers = observerTypes.get(key);
        	if(observers == null){
        		observers = new ArrayList<EventObserver>();
        		observerTypes.put(key, observers);
        	}
            // Duplicates are found with equals and skipped, so adding the same observer twice
            // leaves one entry.
            if (!observers.contains(observer)) {
            	ETLog.d(TAG,"addObserver:key="+key+",observer:"+observer);
                observers.add(observer);
            }
        }
    }

    public int countObservers(String key) {
    	List<EventObserver> observers = observerTypes.get(key);
    	return observers != null ? observers.size() : 0;
    }

    public synchronized void deleteObserver(String key,EventObserver observer) {
    	List<EventObserver> observers = observerTypes.get(key);
    	if(observers != null){
    		EventObserver del = null;
    		Iterator<EventObserver> ites = observers.iterator();
    		while(ites.hasNext()){
    			EventObserver tmp = ites.next();
    			// Matches by identity, not equals; when nothing matches, del stays null and
    			// remove(null) is called.
    			if(tmp == observer){
    				del = tmp;
    				break;
    			}
    		}
    		ETLog.d(TAG,"deleteObserver:key="+key+",observer:"+observer);
    		observers.remove(del);
    	}
    }

    public synchronized void deleteObservers(String key) {
    	List<EventObserver> observers = observerTypes.remove(key);
        ETLog.d(TAG, "deleteObservers:key="+key+",observers:"+observers);
    	if(observers != null)observers.clear();
    }

    public void notifyObservers(String key) {
    	notifyObservers(key,null);
    }

    public void notifyObservers(String key,Object data) {
    	List<EventObserver> observers;
    	synchronized (this) {
    		observers = observerTypes.get(key);
    	}
    	if(observers != null){
    		List<EventObserver> arrays;
    		// Copying under the lock lets an observer add or remove itself during update without
    		// changing the list being iterated.
    		synchronized (this) {
    			int size = observers.size();
    			arrays = new ArrayList<EventObserver>(size);
    			arrays.addAll(observers);
    		}
    		if(arrays != null){
    			for(EventObserver observer:arrays){
    				if(observer != null){
    					if(observer != null){
    						// An observer that throws is logged and skipped, so the others still
    						// get the event; update runs on the caller's thread.
    						try{
    							observer.update(data);
    						}
    						catch(Throwable e){
    							e.printStackTrace();
    						}
    					}
    				}
    			}
    		}	
    	}
    }

	public void destory() {
		observerTypes.clear();
	}
}
