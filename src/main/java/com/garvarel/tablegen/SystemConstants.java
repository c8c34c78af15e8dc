/*
 * Shared string constants: database kinds matched against the JDBC driver name, the requested
 * column kinds, and the Y/N flags used for nullable and primary-key columns.
 */
package com.garvarel.tablegen;

public class SystemConstants {
	
	//数据库
	public static final String ORACLE = "oracle";
	public static final String SQLSERVER = "sqlserver";
	public static final String MYSQL = "mysql";
	public static final String DM = "dm";
	
	//字段类型
	public static final String STRING = "string";
	public static final String NUMBER = "number";
	public static final String BLOB = "blob";
	public static final String CLOB = "clob";
	
	public static final String TRUE = "Y";
	public static final String FALSE = "N";

}
