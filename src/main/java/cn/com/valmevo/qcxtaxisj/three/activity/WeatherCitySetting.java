/*
 * Lets the user search for a weather city and hands the chosen one back to the calling screen.
 * Each change to the text box refills the shared list with the matches from Util.getCityId and
 * refreshes the adapter, which reads that same list. Tapping a row returns that city's name and
 * number as the activity result and closes the screen.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.WeatherCityBean;
import cn.com.valmevo.qcxtaxisj.three.adapter.WeatherCityAdapter;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.util.ArrayList;

/**
 * 天气城市设置
 */
public class WeatherCitySetting extends BaseActivity {
	
	private EditText cityEdit;
	private ListView cityList;
	private WeatherCityAdapter adapter;
	/**
	 * The activity owns this list and shares it with the adapter, so it is changed in place rather
	 * than replaced; a new list would leave the adapter showing the old one.
	 */
	private ArrayList<WeatherCityBean> data;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_setting);
		
		context = this;
		data = new ArrayList<WeatherCityBean>();
		//设置音量控制
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		((TextView)findViewById(R.id.title_name)).setText("城市设置");
		Button back = (Button)findViewById(R.id.title_back);
		back.setText(R.string.title_back_text);
		back.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cityEdit = (EditText)findViewById(R.id.weather_city_edit);
		cityList = (ListView)findViewById(R.id.weather_city_list);
		
		// The adapter is built on the still-empty list, so the screen opens with no rows until
		// text is typed.
		adapter = new WeatherCityAdapter(context, data);
		
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the same list the adapter draws, so the two stay in
				// step as long as each change is followed by notifyDataSetChanged.
				WeatherCityBean bean = data.get(position);
				Intent intent = new Intent();
				intent.putExtra("name", bean.getName());
				intent.putExtra("number", bean.getNumber());
				// Returns the chosen city's name and number to the caller under result code
				// Setting._WEATHER_CITY_RESULT_CODE. The caller must check for that exact code.
				setResult(Setting._WEATHER_CITY_RESULT_CODE, intent);
				finish();
			}
		});
		
		cityEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The list is rebuilt from scratch on every text change. Clearing first keeps old
				// matches from piling up, and the notify call is what makes the list redraw.
				data.clear();
				data.addAll(Util.getCityId(context, cityEdit.getText().toString()));
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

}
