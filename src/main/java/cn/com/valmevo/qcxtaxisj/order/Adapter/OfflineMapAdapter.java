/*
 * Lists offline map cities with a progress bar and one action button per row, and drives downloads
 * through the Baidu MKOfflineMap it is given. getView reuses rows through a Holder stored under
 * the layout id, then setStatus renders the info's title, progress and state. Each button click
 * changes the shared SimpleDownloadInfo and calls setStatus again, so the row redraws from the new
 * state. A city not yet in MapUtil.cityIdName is first resolved by searchAndStart on a background
 * thread, which posts the redraw back through the Handler.
 */
package cn.com.valmevo.qcxtaxisj.order.Adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.SimpleDownloadInfo;
import cn.com.valmevo.qcxtaxisj.util.MapUtil;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.ArrayList;

public class OfflineMapAdapter extends BaseAdapter {
	ArrayList<SimpleDownloadInfo> datas;
	LayoutInflater inflater;
	MKOfflineMap offline;
	Handler handler;
	public OfflineMapAdapter(MKOfflineMap offline,ArrayList<SimpleDownloadInfo> datas,LayoutInflater inflater,Handler handler){
		this.offline=offline;
		this.datas=datas;
		this.inflater=inflater;
		this.handler=handler;
	}
	
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SimpleDownloadInfo getItem(final int i) {
    	return datas.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.offline_map_download_item, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.download_title);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.download_progressBar);
            holder.opt = (Button) convertView.findViewById(R.id.download_opt);
            // The tag is keyed by the layout id, so the holder must be read back with the same
            // key.
            convertView.setTag(R.layout.offline_map_download_item, holder);
        }else{
            holder = (Holder) convertView.getTag(R.layout.offline_map_download_item);
        }
        SimpleDownloadInfo info = getItem(position);
        setStatus(info, holder);
        
        return convertView;
	}
    
    public static class Holder{
        TextView title;
        ProgressBar progress;
        Button opt;
    }

    /**
     * State 0 offers download, 1 offers pause and 2 disables the button as installed. For any
     * other state the button keeps the text and listener left by a recycled row.
     */
    public void setStatus(final SimpleDownloadInfo info, final Holder holder) {
        TextView titleView = holder.title;
        titleView.setText(info.title);
        
        ProgressBar progressBar = holder.progress;
        progressBar.setTag(info.title);
        progressBar.setMax(100);
        progressBar.setProgress(info.progress);
        
        Button optBut = holder.opt;
        if(info.state==0){
            optBut.setEnabled(true);
            optBut.setText("下载");
            optBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the cached id when this title was resolved before; otherwise the city
                    // is searched first.
                    Integer cityId = MapUtil.cityIdName.get(info.title);
                    if(cityId==null){
                        searchAndStart(info,holder);
                    }else{
                        offline.start(cityId);
                        info.state=1;
                        setStatus(info, holder);
                    }
                }
            });
        }else if(info.state==1){
            optBut.setEnabled(true);
            optBut.setText("暂停");
            optBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer cityId = MapUtil.cityIdName.get(info.title);
                    offline.pause(cityId);
                    info.state=0;
                    setStatus(info, holder);
                }
            });
        }else if(info.state==2){
            optBut.setEnabled(false);
            optBut.setText("已安装");
        }
        
    }

    /**
     * The search runs off the calling thread. Only an exact single match is cached and started, so
     * zero or several matches leave the row in state 0 with no visible change.
     */
    protected void searchAndStart(final SimpleDownloadInfo info,final Holder holder) {
        new Thread(){
            public void run() {
                ArrayList<MKOLSearchRecord> records = offline.searchCity(info.title);
                if(records!=null&&records.size()==1){
                    Integer cityId = records.get(0).cityID;
                    MapUtil.cityIdName.put(info.title, cityId);
                    offline.start(cityId);
                    info.state=1;
                   // The row widgets are updated on the Handler's thread rather than on the search
                   // thread.
                   handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        setStatus(info, holder);
                    }
                });
                }
            }
        }.start();
    }
}
