/*
 * Serializable profile of a driver and vehicle read by Gson, with most JSON keys in upper-case
 * underscore form such as _ID and _TAXI_NUMBER. Some fields keep defaults when a key is missing:
 * id is 0, type is 255 and avatarUrl is null. The five photo fields carry no SerializedName, so
 * Gson matches them only by their own field names. Accessors are plain reads and writes with no
 * checks.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxiBean implements Serializable {
	
	/**
	 * Defaults to 0L, so an instance built without the _ID key still returns a non-null id.
	 */
	@SerializedName("_ID")
	private Long id = 0L;
	@SerializedName("_CITY_ID")
	private String cityId;
	@SerializedName("_TAXI_COMPANYID")
	private String companyId;
	@SerializedName("_CITY_NAME")
	private String cityName;
	@SerializedName("_PHONE")
	private String phone;
	@SerializedName("_DRIVER_NAME")
	private String driverName;
	@SerializedName("_TAXI_NUMBER")
	private String taxiNumber;
	@SerializedName("_TAXI_COMPANY")
	private String taxiCompany;
	@SerializedName("_DRIVING_PERMIT")
	private String drivingPermit;
	/**
	 * 255 is what remains when the JSON lacks _TYPE; the field is boxed, so setType can still
	 * store null.
	 */
	@SerializedName("_TYPE")
	private Integer type = 255;
	@SerializedName("_AVATAR_IMAGE")
	private String avatarUrl = null;
	
	/**
	 * A primitive int, unlike type, so it reads 0 when _DRIVERTYPE is absent and can never be
	 * null.
	 */
	@SerializedName("_DRIVERTYPE")
	private int driverType;				//司机类型
	
	@SerializedName("cxmc")
	private String cxmc; 				//车型
	
	@SerializedName("sjlx")
	private String sjlx; 				//接待类型说明
	
	@SerializedName("_CAR_COLOR")
	private String carColor; 			//车色
	
	@SerializedName("cjb")
	private String cjb; 				//车价表
	
	

	/**
	 * These five photo fields have no annotation and no initial value, so they stay null unless
	 * JSON keys with exactly these names appear or their setters are called.
	 */
	private String sfzzp; //司机身份证照片
	private String xxzzp; //学习证照片
	private String jszzp; //驾驶证照片
	private String yyzzp; //营运证照片
	private String scsfzzp; //老司机的身份证照片
	
	
	
	public String getSfzzp() {
		return sfzzp;
	}
	public void setSfzzp(String sfzzp) {
		this.sfzzp = sfzzp;
	}
	public String getXxzzp() {
		return xxzzp;
	}
	public void setXxzzp(String xxzzp) {
		this.xxzzp = xxzzp;
	}
	public String getJszzp() {
		return jszzp;
	}
	public void setJszzp(String jszzp) {
		this.jszzp = jszzp;
	}
	public String getYyzzp() {
		return yyzzp;
	}
	public void setYyzzp(String yyzzp) {
		this.yyzzp = yyzzp;
	}
	
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getScsfzzp() {
		return scsfzzp;
	}
	public void setScsfzzp(String scsfzzp) {
		this.scsfzzp = scsfzzp;
	}
	public String getSjlx() {
		return sjlx;
	}
	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}

	public int getDriverType() {
		return driverType;
	}

	public void setDriverType(int driverType) {
		this.driverType = driverType;
	}

	public String getCjb() {
		return cjb;
	}
	public void setCjb(String cjb) {
		this.cjb = cjb;
	}
	public String getCxmc() {
		return cxmc;
	}
	public void setCxmc(String cxmc) {
		this.cxmc = cxmc;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getTaxiNumber() {
		return taxiNumber;
	}
	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}
	public String getTaxiCompany() {
		return taxiCompany;
	}
	public void setTaxiCompany(String taxiCompany) {
		this.taxiCompany = taxiCompany;
	}
	public String getDrivingPermit() {
		return drivingPermit;
	}
	public void setDrivingPermit(String drivingPermit) {
		this.drivingPermit = drivingPermit;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	/**
	 * Stores the argument as given, null included, replacing the null default.
	 */
	public void setAvatarUrl(String avatarUrl_) {
		this.avatarUrl = avatarUrl_;
	}
	
}
