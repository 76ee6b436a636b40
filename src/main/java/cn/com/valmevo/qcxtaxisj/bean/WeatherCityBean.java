package cn.com.valmevo.qcxtaxisj.bean;

/**
 * 播报天气的城市：名称和城市编号（城市库 citys.db 中的 id）。
 */
public class WeatherCityBean {
	private final String name;
	private final String number;

	public WeatherCityBean(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
