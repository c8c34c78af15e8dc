/*
 * Pairs the table's name and comment with its wanted columns. The list order sets the column order
 * in create table and the key column order in the primary key.
 */
package com.garvarel.tablegen.entity;

import java.util.List;

/**
 * 表结构:表信息与字段列表
 *
 */
public class TableGen {

	private TableInfo tableInfo;// 表信息

	private List<ColumnInfo> colList;// 字段列表

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	public void setTableInfo(TableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	public List<ColumnInfo> getColList() {
		return colList;
	}

	public void setColList(List<ColumnInfo> colList) {
		this.colList = colList;
	}

}
