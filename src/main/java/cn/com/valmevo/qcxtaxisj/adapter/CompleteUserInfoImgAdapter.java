/*
 * Holds a fixed set of document photo slots, each pairing a PIC_TAGS label with a URL in
 * image_url. The grid shows four or five slots as chosen by setTag, whatever the size of the
 * inherited data list. An empty URL shows an add icon, and checkPic and getImgs read the filled
 * URLs back.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.AdapterMutil;
import cn.com.valmevo.qcxtaxisj.R;

import com.xc.lib.layout.ViewHolder;

import java.util.List;

public class CompleteUserInfoImgAdapter extends MyBaseAdapter<String> {

	public String[] PIC_TAGS = { "身份证", "手持身份证", "驾驶证" ,"行驶证","资格证"};
	public String[] image_url = { "", "", "" ,"","" };
	private int max=4;
	public CompleteUserInfoImgAdapter(Context context) {
		super(context);
		initLoader();
	}

	/**
	 * Returns the label of the first empty visible slot, or an empty string when all are filled,
	 * so with four slots the fifth is never checked.
	 */
	public String checkPic() {
		String tips = "";
		int len=getCount();
		for (int i = 0; i < len; i++) {
			if (TextUtils.isEmpty(image_url[i])) {
				tips = PIC_TAGS[i];
				break;
			}
		}
		return tips;
	}

    public void clear() {
    	int len=image_url.length;
    	for (int i = 0; i < len; i++) {
			image_url[i]="";
		}
    }


	@Override
	public int getCount() {
		return max;
	}
	
	@Override
	public void setDatas(List<String> datas) {
		super.setDatas(datas);
		if(datas!=null){
			int len=datas.size();
			if(len>5) len=5;
			for (int i = 0; i < len; i++) {
				image_url[i]=datas.get(i);
			}
		}
	}
	
	/**
	 * With four slots this returns a new array of the first four URLs, while with five it returns
	 * image_url itself, so writes to it change the slots.
	 */
	public String[] getImgs() {
		String[] ss = null;
		if (max==4) {
			ss=new String[4];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = image_url[i];
			}
		} else {
			ss = image_url;
		}
		return ss;
	}

    public void addItem(int index,String url) {
    	image_url[index]=url;
    }

	/**
	 * Passing 1 gives five slots and any other value gives four.
	 */
	public void setTag(int what) {
		max=what==1?5:4;
	}

	public int getRealCount() {
		return super.getCount();
	}

	public void removeLast() {
		try {
			datas.remove(datas.size()-1);
		} catch (Exception e) {}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { 
			convertView = inflater(R.layout.complete_userinfo_img_item); 
		}
		// While the parent is an AdapterMutil whose isOnMesure is true, the bare inflated view is
		// returned without binding images or labels.
		if (!(parent instanceof AdapterMutil) || !((AdapterMutil)parent).isOnMesure()) {
			ImageView imageview=ViewHolder.getView(convertView, R.id.imageview);
			TextView lable=ViewHolder.getView(convertView, R.id.lable);
			
			if(TextUtils.isEmpty(image_url[position])){
				imageview.setImageResource(R.mipmap.image_add);
			}else{
				imageloder.displayImage(image_url[position], imageview,0);
			}
			lable.setText(PIC_TAGS[position]);
		}
		return convertView;
	}

}
