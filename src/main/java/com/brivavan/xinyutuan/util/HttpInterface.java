/*
 * Builds every server URL from the two base strings that setDomain stores, so setDomain must be
 * called first; otherwise each URL starts with "null". domain, the host, is used for share, image
 * and third-party binding links. entry, the host plus a path, is the base for API calls grouped
 * under "/Tuan", "/User", "/Index" and "/Special". Many endpoints end in "&" so that
 * HttpUtil.format can append encoded query pairs right after them. For example, with host "H" and
 * path "P", login() gives "HP/User/login&".
 */
package com.brivavan.xinyutuan.util;

public enum HttpInterface {

	INSTANCE;
	
    
	private String entry;
	private String domain;
	
	//应用分享地址
	public String shareUrl(String id) {
		
		// Built from domain, not entry, so it does not include the API path.
		return  domain+ "/team.php?id="+id;
	}
	
	
	public String imageUrlDomain(String picUrl) {
		
		return this.domain + picUrl;
	}
	
	public String imageUrlStatic(String uri) {

		return this.imageBaseUrl() + uri;
	}
	
	public String imageBaseUrl() {
	    
		return this.domain + "/static/"; 
	}

	public String getDomain() {
		return domain;
	}
	
	/**  QQ空间绑定地址*/
	public String tencentBindingUrl() {
	
		return this.domain + "/thirdpart/qzone/index.php";
	}
	
	
	/**
	 * Example: setDomain("H", "P") sets domain to "H" and entry to "HP".
	 */
	public void setDomain(String host,String path) {
		domain = host;
		entry = host + path;
	}

	private String apiTuan() {
		
		return this.entry + "/Tuan";
	}

	private String apiUser() {
		
		return this.entry + "/User";
	}
	
	public String typeList() {
		// Already carries one query pair; further pairs added by HttpUtil.format follow straight
		// after "type=1" with no separator.
		return  this.apiTuan() + "/typeList" + "&type=1";
	}
	
	public String cityList() {
		return  this.apiTuan() + "/cityList";
	}
	
	public String productList() {
		return this.apiTuan() + "/goodsList&";
	}
	
	public String productById() {
		return this.apiTuan() + "/goodById&";
	}
	
	public String buy(){
		return this.apiTuan() + "/buy&";
	}
	public String appPay(){
		return this.apiTuan() + "/appPay&";
	}
	
	 public String detailById(){
		 // Ends in "id=", so the caller appends the id value directly.
		 return this.apiTuan() + "/detail_mobile&id=";
	 }
	
	public String hotKeys() {
		return this.apiTuan() + "/hotKeys";
	}
	
	public String register() {
		return this.apiUser() + "/reg&";
	}
	
	public String verifyCode() {
		return this.apiUser() + "/mobileVerify&";
	}
	
	public String login() {
		return this.apiUser() + "/login&";
	}

    public String isLogin() {
	
		return this.apiUser() + "/isLogin&";
	}
	
	public String logout() {
		return this.apiUser() + "/logout";
	}
	
	public String coupon() {
		return this.apiUser() + "/coupon&";
	}
	public String couponById() {
		return this.apiUser() + "/coupon&";
	}
	
	public String getRemark() {
		return this.apiUser() + "/getRemark&";
	}
	public String getEntry(){
		return this.entry;
	}
	public String myOrders() {
		return this.apiUser() + "/myOrders&";
	}

	public String suggest() {
		return this.apiUser() + "/suggest&";
	}
	
	public String collect(){
		return this.apiUser() + "/getCollect&";
	}
	
	public String remark(){
		return this.apiUser() + "/remark";
	}
	
	
	public String help() {
		// Unlike the other builders, no '/' is placed between entry and "Pages/help".
		return this.entry + "Pages/help";
		
		
	}
	
	public String weiboUrl() {
		return "";
	}

	private String apiIndex() {
		return this.entry + "/Index";
	}
	
	public String checkUpdate() {
		return this.apiIndex() + "/checkUpdate&";
	}
	
	public String appConfig(){
		return this.apiIndex() + "/appConfig&";
	}
	
	public String adInfo(){
		return this.apiIndex() + "/appMid";
	}
	public String appStart(){
		return this.apiIndex() + "/appStart";
	}
	public String special(){
		return this.entry + "/Special/index&";
	}
	public String recommend(){
		return this.entry + "/Special/topic&";
	}
	public String myRefund() {
		return this.apiUser() + "/myRefund";
	}
	

	
}
