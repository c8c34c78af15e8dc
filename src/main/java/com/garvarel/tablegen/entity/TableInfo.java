/*
 * Table name and comment; the name is concatenated directly into DDL and is also bound as a
 * parameter in catalog lookups.
 */
package com.garvarel.tablegen.entity;

/**
 * 表信息
 *
 */
public class TableInfo {

	private String tableName;// 表名

	private String tableComment;// 表注释

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableComment() {
		return tableComment;
	}

	public void setTableComment(String tableComment) {
		this.tableComment = tableComment;
	}

}
