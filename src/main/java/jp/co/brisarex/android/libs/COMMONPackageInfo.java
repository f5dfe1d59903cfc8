/*
 * Plain holder for one entry describing an app that can open a URL: its package name, a URL
 * fragment to match and a class name, each an empty string until set.
 */
package jp.co.brisarex.android.libs;

/**
 * URLを開くアプリの情報（R.array.COMMONPackageInfo* の1項目）
 *
 */
public class COMMONPackageInfo {
	private String pkgName = "";
	private String urlContains = "";
	private String clsName = "";

	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getUrlContains() {
		return urlContains;
	}
	public void setUrlContains(String urlContains) {
		this.urlContains = urlContains;
	}
	public String getClsName() {
		return clsName;
	}
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
}
