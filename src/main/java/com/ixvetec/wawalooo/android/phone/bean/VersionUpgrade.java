/*
 * Carries the fields of one version-upgrade reply as text: status, a message, version name,
 * version code and a path. package_name and version_code can only be written here, since no getter
 * reads them back.
 */
package com.ixvetec.wawalooo.android.phone.bean;

/**
 * 版本升级信息
 */
public class VersionUpgrade {
	private String status;
	private String version_information;
	private String package_name;
	private String reson;
	private String version_name;
	private String path;
	/**
	 * Held as a String, so any numeric comparison of versions needs parsing first.
	 */
	private String version_code;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVersion_information() {
		return version_information;
	}
	public void setVersion_information(String version_information) {
		this.version_information = version_information;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getReson() {
		return reson;
	}
	public void setReson(String reson) {
		this.reson = reson;
	}
	public String getVersion_name() {
		return version_name;
	}
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
}
