package com.torralor.common.sqlite;

/**
 * Maps an image URL to its local storage path, with one row per URL.
 */
public interface ImageDao {
	/**
	 * 添加一条图片路径记录。
	 * @param url
	 * @param location
	 * 
	 */
	public void insertImageRecord(String url,String location);
	
	/**
	 * 更新一条图片路径记录。
	 * @param url
	 * @param location
	 * 
	 */
	public void updateImageRecord(String url,String location);
	
	/**
	 * 删除一条图片路径记录。
	 * @param url
	 * 
	 */
	public void deleteImageRecord(String url);
	
	/**
	 * 根据图片URL获取图片再本地的存储路径。
	 * @param url
	 * @return
	 * 
	 */
	public String getLocation(String url);
}
