/*
 * Sends every request the client makes to one backend and turns each JSON reply into a bean. Each
 * public method builds a map of form parameters, posts it with HttpUtil.post to HOST plus an
 * endpoint path whose query string selects the operation, and parses the reply with Gson into a
 * ReturnInfo, a ListDataBean list or a single bean. Callers reach it only through getInstance,
 * which creates the one shared object on first use. The object holds no other state, so its
 * methods can be called in any order. Any exception thrown inside a method's try block is caught
 * and the method returns null.
 */
package com.torralor.common.network;

import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.handler.DetailActivityHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NetData {
	
	/**
	 * 单例 数据获取入口
	 */
	private static NetData instance;
	/**
	 * Read once, when the class loads, from the system property guke.host, with a built-in
	 * default. Every endpoint path is appended without a separator, so the value must end with a
	 * slash.
	 */
	public static final String HOST = System.getProperty("guke.host", "https://stock-app.example/");
	/**
	 * 无更新数据标志
	 */
	public static final int NODATA = -1;

	/**
	 * 返回当前单例
	 */
	public static NetData getInstance() {
		// Creates the instance on the first call and returns the same object on every later call.
		if (null == instance) {
			instance = new NetData();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private NetData() {
	}

	/**
	 * LoginGooke
	 */
	public ReturnInfo LoginGooke(UserInfo user) {
		String url = HOST + "api/LoginSinaAPI.php?t=1";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getUserId());
		// The nickname is URL-encoded here, before HttpUtil.post receives it, while the other
		// values are passed unchanged.
		params.put("nickName", URLEncoder.encode(user.getNickName()));
		params.put("iconUrl", user.getIconUrl());
		params.put("userUrl", user.getUserUrl());
		params.put("attentions", String.valueOf(user.getFriends()));
		params.put("statuses", String.valueOf(user.getStatuses()));
		params.put("comments", String.valueOf(user.getComments()));
		params.put("accessToken", user.getAccess_token());
		params.put("endTime", user.getExpire());

		try {
			// The reply is cut down to the span from the first '{' to the last '}', both included,
			// so text around the JSON object is dropped. For example, a trimmed reply of
			// ok{"errorno":"0"}x becomes {"errorno":"0"}.
			String json = StringUtils.trimToEmpty(HttpUtil.post(url, params));
			int start = StringUtils.indexOf(json, '{');
			int end = StringUtils.lastIndexOf(json, '}');
			// If either brace is missing, there is no object to parse and the method returns null.
			if (start != -1 && end != -1) {
				json = StringUtils.substring(json, start, end + 1);
				Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
				Gson gson = new Gson();
				return gson.fromJson(json, collectionType);
			} else {
				return null;
			}
		} catch (Exception e) {
		}

		return null;
	}

	/** 获取所有股票,如果传入id,则返回背影新的数据,否则全部返回 */
	public List<GuKeBean> getAllGuke(String keyword,UserInfo user,int firstId,int lastId) {
		String url = HOST + "api/GetDataAPI.php?t=1";
		HashMap<String, String> params = new HashMap<String, String>();
		// The user is optional; a null user simply leaves out the uid parameter.
		if (null!=user) {
			params.put("uid", String.valueOf(user.getUserId()));
		}
		// firstId and lastId are sent together, and only when firstId is not NODATA, so lastId is
		// ignored whenever firstId is -1.
		if (firstId!=NODATA) {
			params.put("firstId", String.valueOf(firstId));
			params.put("lastId", String.valueOf(lastId));
		}
		if (StringUtils.isNotBlank(keyword)) {
			params.put("keyword", StringUtils.trimToEmpty(keyword));
		}
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ListDataBean<GuKeBean>>(){}.getType();
			Gson gson = new Gson();
			ListDataBean<GuKeBean> result = 
					gson.fromJson(json,collectionType);
			// If Gson yields null, for example on an empty reply, getList throws; the exception is
			// caught and the method returns null.
			return result.getList();
		} catch (Exception e) {
		}

		return null;
	}

	/** 获取用户关注的所有股市 */
	public List<CollectBean> getAllCollect(String userId) {
		String url = HOST + "api/LoginSinaAPI.php?t=5";
		HashMap<String, String> params = new HashMap<String, String>();
		// A null userId is sent as an empty string, because trimToEmpty turns null into "".
		params.put("uid", StringUtils.trimToEmpty(userId));
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ListDataBean<CollectBean>>(){}.getType();
			Gson gson = new Gson();
			ListDataBean<CollectBean> result = 
					gson.fromJson(json,collectionType);
			return result.getList();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 获取所点击微博的内容
	 */
	public List<CollectBean> getAllCollectBlog(List<CollectBean> ids){
		String url = HOST + "api/LoginSinaAPI.php?t=6";
		HashMap<String, String> params = new HashMap<String, String>();
		String id = "" ;
		// The list is joined into one comma-separated id parameter, so an empty or null list means
		// there is nothing to send.
		if(null==ids || ids.size()==0){
			return null;
		}
		for (CollectBean collectBean : ids) {
			if (null==collectBean) {
				continue;
			}
			// Null entries are skipped. For example, beans with ids 3 and 7 produce "3,7,".
			id += collectBean.getId() +",";
		}
		// Reached when every entry was null: id is still empty and no request is made.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		id = id.trim();
		// Drops the trailing comma, so "3,7," becomes "3,7".
		id = id.substring(0,id.length()-1).trim();
		params.put("id", id);
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ListDataBean<CollectBean>>(){}.getType();
			Gson gson = new Gson();
			ListDataBean<CollectBean> result = gson.fromJson(json,collectionType);
			return result.getList();
		}catch(Exception e){
		}
		return null;
		
	}
	
	
	
	

	/** 获取用户对应 股市的微博,如果 lastId传入,则为当前ID之后的微博 */
	public CollectBean getAllWeiBo(CollectBean param,String lastId,UserInfo user) {
		String url = HOST + "api/LoginSinaAPI.php?t=3";
		HashMap<String, String> params = new HashMap<String, String>();
		// When lastId is non-blank, it is sent as firstId and the literal "10" is sent as lastId.
		// When lastId is blank, both are omitted.
		if (StringUtils.trimToEmpty(lastId).length() != 0) {
			params.put("firstId", lastId);
			params.put("lastId", "10");
		}
		params.put("exchange", param.getExchange());
		params.put("code", param.getCode());
		// user is dereferenced before the try block, so a null user throws here instead of
		// returning null.
		params.put("uid", user.getUserId());
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<CollectBean>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}

	/** 获取用户对应的微博的所有评论 */
	public WeiBoBean getAllComment(WeiBoBean weiboParam, String lastId) {
		String url = HOST + "api/LoginSinaAPI.php?t=4";
		HashMap<String, String> params = new HashMap<String, String>();
		// Same paging rule as getAllWeiBo: a non-blank lastId is sent as firstId, together with
		// the literal "10" as lastId.
		if (StringUtils.trimToEmpty(lastId).length() != 0) {
			params.put("firstId", lastId);
			params.put("lastId", "10");
		}
		params.put("statusId", weiboParam.getStatusId());
		params.put("refresh", "0");
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<WeiBoBean>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}

	/** 添加股市,如果成功则返回信息,否则为null --------返回为错误信息,或正常信息 */
	public ReturnInfo addGuKe(GuKeBean param, UserInfo user) {
		// addGuKe and removeGuKe post to the same endpoint and differ only in flag, 0 here and 1
		// in removeGuKe.
		String url = HOST + "api/GetDataAPI.php?t=2&flag=0";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + user.getUserId());
		params.put("exchange", param.getExchange());
		params.put("code", param.getCode());
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}

	/** 移除股市,如果成功则返回信息,否则为null --------返回为错误信息,或正常信息 */
	public ReturnInfo removeGuKe(CollectBean param, UserInfo user) {
		String url = HOST + "api/GetDataAPI.php?t=2&flag=1";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + user.getUserId());
		params.put("exchange", param.getExchange());
		params.put("code", param.getCode());
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 移动 股票
	 */
	public ReturnInfo moveGuKe(CollectBean from,CollectBean to) {
		String url = HOST + "api/PointSinaAPI.php?t=2";
		HashMap<String, String> params = new HashMap<String, String>();
		// Each fid is sent with the other bean's sort value, which swaps the two sort positions.
		// For example, from (fid 5, sort 2) and to (fid 8, sort 4) send id1=5, sort1=4, id2=8,
		// sort2=2.
		params.put("id1", from.getFid()+"");
		params.put("sort1", to.getSort()+"");
		params.put("id2", to.getFid()+"");
		params.put("sort2", from.getSort()+"");
		try {
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * 点评
	 */
	public ReturnInfo stockView(CollectBean param,UserInfo user,DetailActivityHandler.VOTETYPE type){
		String url = HOST + "api/PointSinaAPI.php?t=1";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + user.getUserId());
		params.put("exchange", param.getExchange());
		params.put("code", param.getCode());
		// UP, FLAT, DOWN and ALL map to "1" to "4". Any other value, including null, leaves
		// zhangshi out of the request.
		if(type==DetailActivityHandler.VOTETYPE.UP){
			params.put("zhangshi", "1");
		}else if(type==DetailActivityHandler.VOTETYPE.FLAT){
			params.put("zhangshi", "2");
		}else if(type==DetailActivityHandler.VOTETYPE.DOWN){
			params.put("zhangshi", "3");
		}else if(type==DetailActivityHandler.VOTETYPE.ALL){
			params.put("zhangshi", "4");
		}
		try {   
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 发布微博
	 */
	public ReturnInfo publishWeiBo(CollectBean param,UserInfo user,String content){
		String url = HOST + "api/PointSinaAPI.php?t=6";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + user.getUserId());
		params.put("code",  param.getCode());
		params.put("name",  param.getName());
		// Content is trimmed and then URL-encoded, so null content is sent as an encoded empty
		// string. No exchange parameter is sent here, unlike addGuKe.
		params.put("comment",  URLEncoder.encode(StringUtils.trimToEmpty(content)));
		try {   
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据weiboId删除自己发布的微博
	 */
	public ReturnInfo deleteWeiBo(String weiboId) {
		String url = HOST + "api/PointSinaAPI.php?t=7";
		HashMap<String, String> params = new HashMap<String, String>();
		// A null weiboId is sent as an empty string rather than rejected.
		params.put("weiboId", StringUtils.trimToEmpty(weiboId));
		try {   
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 转发 与评论
	 */
	public ReturnInfo commentZhuangFa(WeiBoBean microBlog,UserInfo user,String content){
		String url = HOST + "api/PointSinaAPI.php?t=4";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", microBlog.getStatusId());
		params.put("uid", "" + user.getUserId());
		// The status text is sent only when non-blank, and unlike in commentPinLun it is trimmed
		// but not URL-encoded.
		if (StringUtils.isNotBlank(content)) {
			params.put("status", StringUtils.trimToEmpty(content));
		}
		try {   
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 评论
	 */
	public ReturnInfo commentPinLun(WeiBoBean microblog,UserInfo user,String content){
		String url = HOST + "api/PointSinaAPI.php?t=3";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", microblog.getStatusId());
		params.put("uid", "" + user.getUserId());
		// The comment is always sent, trimmed and URL-encoded, even when empty.
		params.put("comment", URLEncoder.encode(StringUtils.trimToEmpty(content)));
		try {   
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 转发评论 
	 */
	public ReturnInfo commentPinLunAndZhuangFa(WeiBoBean microblog,UserInfo user,String content){
		String url = HOST + "api/PointSinaAPI.php?t=5";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", microblog.getStatusId());
		params.put("uid", "" + user.getUserId());
		// Builds the same parameters as commentPinLun; only the t value in the URL differs.
		params.put("comment", URLEncoder.encode(StringUtils.trimToEmpty(content)));
		try {   
			String json = HttpUtil.post(url, params);
			Type collectionType = new TypeToken<ReturnInfo>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json,collectionType);
		} catch (Exception e) {
		}
		return null;
	}
}
