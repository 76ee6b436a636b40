/*
 * Shows and edits preferences kept in a SessionAdapter: four on/off switches (voice, weather,
 * timekeeping, animation) and text labels for sound, speed, timekeeping mode, weather time and
 * weather city. onCreate reads each stored value, falls back to a default when the value is
 * missing or unparseable, and sets the widgets. Only after that does it attach listeners that
 * write "1" or "0" back when a switch flips. Row views forward clicks to their checkboxes, the
 * city row opens WeatherCitySetting for a result, and the update row starts an update check with
 * the installed version name. The session is closed in onStop and reopened by onResume or
 * onActivityResult, whichever needs it first.
 */
package cn.com.valmevo.qcxtaxisj.three.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.adapter.TabAdapter;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.Callback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.Window;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

public class Setting extends BaseActivity {

    private TextView signOutBtn, exitBtn;

    /**
     * Set to null in onStop; code that uses it after that point must reopen it first, as
     * onActivityResult does.
     */
    private SessionAdapter session;
    private Context context;
    private CheckBox animation_switch, timekeeping_switch,
            weather_switch, voice_player_switch;
    private View welcome, selected_sound, selected_speed, timekeeping, voice_player,
            weather, weather_voice, weather_city, animation_show, timekeeping_number, update;
    private TextView selected_sound_text, selected_speed_text,
            timekeeping_number_text, weather_voice_text,
            weather_city_text;

    /**
     * Keys for values stored through the SessionAdapter. The switch keys hold "1" or "0", the city
     * number holds the value returned by the city picker, and the remaining keys hold display
     * text.
     */
    public static final String _WEATHER_CITY_NAME = "_weather_city_name";
    public static final String _WEATHER_CITY_NUMBER = "_weather_city_number";
    public static final String _ANIMATION_SWITCH = "_animation_switch";
    public static final String _VOICE_PLAYER = "_voice_player";
    public static final String _WEATHER_PLAYER = "_weather_player";
    public static final String _TIMEKEEPING = "_timekeeping";
    public static final String _SELECTED_SOUND = "_selected_sound";
    public static final String _SELECTED_SPEED = "_selected_speed";
    public static final String _TIMEKEEPING_NUMBER = "_timekeeping_number";
    public static final String _WEATHER_TIME = "_weather_time";

    private String select_speed_str;
    public static final int _WEATHER_CITY_RESULT_CODE = 10001; // a FragmentActivity takes request codes of 16 bits only

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        context = this;
        session = new SessionAdapter(context);

        // While this screen is shown, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        TextView name = (TextView) findViewById(R.id.title_name);
        name.setText(getString(R.string.menu_setting));

        Button back = (Button) findViewById(R.id.title_back);
        back.setText(R.string.title_back_text);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        welcome = (View) findViewById(R.id.welcome_layout);
        selected_sound = (View) findViewById(R.id.selected_sound_layout);
        selected_speed = (View) findViewById(R.id.selected_speed_layout);
        timekeeping = (View) findViewById(R.id.timekeeping_layout);
        voice_player = (View) findViewById(R.id.voice_is_player_layout);
        weather = (View) findViewById(R.id.weather_layout);
        weather_voice = (View) findViewById(R.id.weather_voice_layout);
        animation_show = (View) findViewById(R.id.animation_is_show_layout);
        timekeeping_number = (View) findViewById(R.id.timekeeping_number);
        weather_city = (View) findViewById(R.id.weather_city_layout);
        update = (View) findViewById(R.id.update_layout);

        animation_switch = (CheckBox) findViewById(R.id.animation_switch);
        timekeeping_switch = (CheckBox) findViewById(R.id.timekeeping_switch);
        weather_switch = (CheckBox) findViewById(R.id.weather_switch);
        voice_player_switch = (CheckBox) findViewById(R.id.voice_is_player_switch);

        selected_sound_text = (TextView) findViewById(R.id.selected_sound_text);
        selected_speed_text = (TextView) findViewById(R.id.selected_speed_text);
        timekeeping_number_text = (TextView) findViewById(R.id.timekeeping_number_text);
        weather_voice_text = (TextView) findViewById(R.id.weather_voice_text);
        weather_city_text = (TextView) findViewById(R.id.weather_city_text);

        signOutBtn = (TextView) findViewById(R.id.btn_cancled);
        signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSignOut();
            }
        });

        exitBtn = (TextView) findViewById(R.id.btn_quit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // The default of 1 means voice is on when the stored value cannot be parsed:
        // Integer.parseInt throws on null or on text such as "abc", leaving 1 in place. A parsed
        // value other than 0 or 1, such as 2, hits the default branch and leaves the checkbox as
        // the layout set it.
        int voice_player_switch_value = 1;
        try {
            voice_player_switch_value = Integer.parseInt(session.get(_VOICE_PLAYER));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setChecked runs before the change listeners are attached further down, so restoring the
        // saved state writes nothing back and shows no toast.
        switch (voice_player_switch_value) {
            case 0:
                voice_player_switch.setChecked(false);
                break;
            case 1:
                voice_player_switch.setChecked(true);
                break;
            default:
                break;
        }

        // The weather switch defaults to off when the stored value cannot be parsed.
        int weather_switch_value = 0;
        try {
            weather_switch_value = Integer.parseInt(session.get(_WEATHER_PLAYER));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (weather_switch_value) {
            case 0:
                weather_switch.setChecked(false);
                break;
            case 1:
                weather_switch.setChecked(true);
                break;
            default:
                break;
        }

        // The timekeeping switch also defaults to off.
        int time_switch_value = 0;
        try {
            time_switch_value = Integer.parseInt(session.get(_TIMEKEEPING));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (time_switch_value) {
            case 0:
                timekeeping_switch.setChecked(false);
                break;
            case 1:
                timekeeping_switch.setChecked(true);
                break;
            default:
                break;
        }

        // The animation switch defaults to on, like voice.
        int anim_switch_value = 1;
        try {
            anim_switch_value = Integer.parseInt(session.get(_ANIMATION_SWITCH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (anim_switch_value) {
            case 0:
                animation_switch.setChecked(false);
                break;
            case 1:
                animation_switch.setChecked(true);
                break;

            default:
                break;
        }

        // The catch keeps the default only if get throws. A returned null, empty string or "null"
        // replaces the default and is corrected by the checks further down.
        String select_sound_str = "王静";
        try {
            select_sound_str = session.get(_SELECTED_SOUND);
        } catch (Exception e) {
        }

        // The speed falls back to "6" either here, if get throws, or in the unset check below.
        try {
            select_speed_str = (session.get(_SELECTED_SPEED));
        } catch (Exception e) {
            select_speed_str = "6";
        }

        String time_number_str = "报时优先";
        try {
            time_number_str = session.get(_TIMEKEEPING_NUMBER);
        } catch (Exception e) {
        }

        String weather_voice_str = "启动时播报";
        try {
            weather_voice_str = session.get(_WEATHER_TIME);
        } catch (Exception e) {
        }

        String city = "默认城市";
        try {
            city = session.get(_WEATHER_CITY_NAME);
        } catch (Exception e) {
        }

        // Null, empty and the literal text "null" all count as unset. Calling equals on the
        // literal avoids calling a method on a null value.
        if ("".equals(select_sound_str) || select_sound_str == null
                || "null".equals(select_sound_str)) {
            select_sound_str = "王静";
        }
        if ("".equals(select_speed_str) || select_speed_str == null
                || "null".equals(select_speed_str)) {
            select_speed_str = "6";
        }
        if ("".equals(time_number_str) || time_number_str == null
                || "null".equals(time_number_str)) {
            time_number_str = "报时优先";
        }
        if ("".equals(city) || city == null || "null".equals(city)) {
            city = "默认城市";
        }
        if ("".equals(weather_voice_str) || weather_voice_str == null
                || "null".equals(weather_voice_str)) {
            weather_voice_str = "启动时播报";
        }
        selected_sound_text.setText(select_sound_str);
        selected_speed_text.setText(select_speed_str);
        timekeeping_number_text.setText(time_number_str);
        weather_voice_text.setText(weather_voice_str);
        weather_city_text.setText(city);

        // performClick toggles the checkbox and fires its listener, so tapping the row has the
        // same effect as tapping the box.
        timekeeping.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timekeeping_switch.performClick();
            }
        });
        voice_player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                voice_player_switch.performClick();
            }
        });

        weather.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                weather_switch.performClick();
            }
        });
        weather_city.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WeatherCitySetting.class);
                // The request code sent here must also come back as the result code, because
                // onActivityResult requires both to equal it.
                startActivityForResult(intent, _WEATHER_CITY_RESULT_CODE);
            }
        });
        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi;
                try {
                    // Flag 0 asks only for basic package info. The installed versionName is passed
                    // to Util.checkUpdate with true. A NameNotFoundException for this app's own
                    // package is only logged.
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                    Util.checkUpdate(TaxiApp.self, pi.versionName, true);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        animation_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animation_switch.performClick();
            }
        });
        // Stores the new value first and then calls TabAdapter.getAnimSwitch, so that call runs
        // after the write. A toast notes that some animations need a restart.
        animation_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    session.set(_ANIMATION_SWITCH, "1");
                } else {
                    session.set(_ANIMATION_SWITCH, "0");
                }
                TabAdapter.getAnimSwitch();
                ToastUtil.show(context, "修改成功，某些动画需要重启软件生效！");
            }
        });

        // Timekeeping and weather changes are only written to the session; nothing else is updated
        // here.
        timekeeping_switch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            session.set(_TIMEKEEPING, "1");
                        } else {
                            session.set(_TIMEKEEPING, "0");
                        }
                    }
                });
        weather_switch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            session.set(_WEATHER_PLAYER, "1");
                        } else {
                            session.set(_WEATHER_PLAYER, "0");
                        }
                    }
                });
        // Besides storing the value, this keeps the static TaxiApp.isVoiceTTSPlayer flag in step
        // with it, so code reading the flag sees the change without going back to the session.
        voice_player_switch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            session.set(_VOICE_PLAYER, "1");
                            TaxiApp.isVoiceTTSPlayer = true;
                        } else {
                            session.set(_VOICE_PLAYER, "0");
                            TaxiApp.isVoiceTTSPlayer = false;
                        }
                    }
                });

    }

    /**
     * Util.exitKeepHeartbeat runs only after the user confirms; this method does not finish the
     * activity itself.
     */
    protected void confirmExit() {

        Window.confirm(context, "确定退出?", new Callback<Object>() {
            @Override
            public void handle(Object param) {
                Util.exitKeepHeartbeat();
            }

        });

    }

    /**
     * After confirmation, signs out through Util.signOut and then closes this screen.
     */
    protected void confirmSignOut() {
        Window.confirm(context, "确定注销?", new Callback<Object>() {
            @Override
            public void handle(Object param) {
                Util.signOut();
                finish();
            }

        });
    }

    @Override
    protected void onStop() {
        // The adapter is closed before the field is cleared; the null is what tells onResume and
        // onActivityResult to open a new one.
        session.close();
        session = null;
        super.onStop();
    }

    @Override
    protected void onResume() {
        // A new adapter is created on resume only when the previous one was closed in onStop.
        if (session == null) {
            session = new SessionAdapter(context);
        }
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must equal 10001, so WeatherCitySetting has to return that value as its
        // result code; any other result is ignored. data is read without a null check, so a
        // matching result must carry an intent with the "name" and "number" extras.
        if (requestCode == resultCode && resultCode == _WEATHER_CITY_RESULT_CODE) {
            // onActivityResult runs before onResume, when the session may have been closed in
            // onStop, so a new one is opened before writing if needed.
            if (session == null) {
                session = new SessionAdapter(context);
            }
            String name = data.getStringExtra("name");
            String number = data.getStringExtra("number");
            // Only the name is shown on screen; both the name and the number are stored.
            weather_city_text.setText(name);
            session.set(_WEATHER_CITY_NAME, name);
            session.set(_WEATHER_CITY_NUMBER, number);
        }
        // super runs after the handling, for every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
