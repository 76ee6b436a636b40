/*
 * Hands a fixed list of page views to a ViewPager and loads pending orders for each of the first
 * four pages. Each time one of those pages is instantiated, it points the shared static index,
 * listView and list_number at that page's widgets. It then starts a background load of
 * TaxiApp.pendingList, and the page decides how the list is ordered. The count label is filled at
 * once from whatever pendingList already holds. The worker later replaces pendingList and notifies
 * the handler given to the most recent constructor. Code that reads the static fields sees the
 * page instantiated last, which may not be the page on screen.
 */
package cn.com.valmevo.qcxtaxisj.one.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;

import java.util.ArrayList;

public class OnePagerAdapter extends PagerAdapter {
    /**
     * Page views in page order; the position argument indexes this list directly in getCount,
     * instantiateItem and destroyItem.
     */
    private ArrayList<View> listViews;
    private Context context;
    /**
     * Static but assigned by each constructor, so the static getData posts to the handler of the
     * adapter created most recently.
     */
    private static Handler handler;
    /**
     * Holds 0 to 3, set just before each getData call so the worker can copy it.
     */
    public static int index = 0;
    public static ListView listView;
    public static TextView list_number;

    public OnePagerAdapter(Context context, ArrayList<View> listViews, Handler handler){
        this.context = context;
        this.listViews = listViews;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return arg0 == arg1;
    }

    /**
     * Only detaches the view; it stays in listViews so the same instance can be added again later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(listViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(listViews.get(position));
        // Maps position to ordering: 0 calls getPendingListByNeer with the app's lat/lng, 1
        // getPendingListByUseTime, 2 getPendingListByDistance, 3 getPendingListByEarnst; other
        // positions leave the static fields as they were and load nothing.
        switch (position){
            case 0:
                index = 0;
                // findViewById runs on the ViewPager, which searches every attached page, so each
                // page uses its own ids.
                listView = (ListView) container.findViewById(R.id.one_one_listview);
                list_number = (TextView) container.findViewById(R.id.one_one_list_number);
                getData();
                break;
            case 1:
                index = 1;
                listView = (ListView) container.findViewById(R.id.one_two_listview);
                list_number = (TextView) container.findViewById(R.id.one_two_list_number);
                getData();
                break;
            case 2:
                index = 2;
                listView = (ListView) container.findViewById(R.id.one_three_listview);
                list_number = (TextView) container.findViewById(R.id.one_three_list_number);
                getData();
                break;
            case 3:
                index = 3;
                listView = (ListView) container.findViewById(R.id.one_four_listview);
                list_number = (TextView) container.findViewById(R.id.one_four_list_number);
                getData();
                break;
            default:
                break;
        }

        // Shows the size pendingList has before the new load ends; the fresh size comes later in
        // the handler message.
        list_number.setText(TaxiApp.pendingList.size()+"");
        return listViews.get(position);
    }

    /**
     * The worker uses the static index as it was when started. After loading, it
     * waits 2 s and sends what = -3 with the list size as a string under "listSize".
     */
    public static void getData() {
        final int page = index;
        new Thread(){
            @Override
            public void run() {
                super.run();
                switch (page) {
                    case 0:
                        // lat and lng are read on the worker thread at the moment it runs, not
                        // when the page was created.
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListByNeer(TaxiApp.getInstance().lat,TaxiApp.getInstance().lng);
                        break;
                    case 1:
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListByUseTime();
                        break;
                    case 2:
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListByDistance();
                        break;
                    case 3:
                        TaxiApp.pendingList = TaxiApp.bds.getPendingListByEarnst();
                        break;
                }
                try{
                    Thread.sleep(2000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = -3;
                Bundle bundle = new Bundle();
                bundle.putString("listSize", TaxiApp.pendingList.size()+"");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();

    }


}
