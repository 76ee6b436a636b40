/*
 * Gson maps JSON keys such as mark, path and patchPath onto public fields named msg, fullUrl and
 * patchUrl; the primitives force, packageType and size read false or 0 when absent.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

public class Update {
	@SerializedName("version")
	public String newVersion;
	@SerializedName("mark")
	public String msg;
	@SerializedName("force")
	public boolean force;
	@SerializedName("path")
	public String fullUrl;
	@SerializedName("patchPath")
	public String patchUrl;
	@SerializedName("packageType")
	public int packageType;
	@SerializedName("error")
	public String error;
	@SerializedName("size")
	public int size;
	
}
