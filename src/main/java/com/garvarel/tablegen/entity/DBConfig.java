/*
 * Connection settings that DBUtil reads from its thread-local. Driver, URL and credentials are
 * fixed by the constructor, while dbType starts null and is set afterwards.
 */
package com.garvarel.tablegen.entity;

/**
 * 数据库连接信息
 *
 */
public class DBConfig {

	/**
	 * DBUtil loads this class by name before every connection.
	 */
	private String driver;// 驱动类名

	private String url;

	private String username;

	private String password;

	private String dbType;// 数据库类型,由驱动类名判断

	public DBConfig(String driver, String url, String username, String password) {
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

}
