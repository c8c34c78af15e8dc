/*
 * Base for the per-database table generators: it declares the existence check, create,
 * compare-and-alter and catalog-reading steps that each database implements, and supplies two
 * shared helpers that build the null clause and the primary key statement.
 */
package com.garvarel.tablegen.dao;

import com.garvarel.tablegen.SystemConstants;
import com.garvarel.tablegen.entity.ColumnInfo;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.entity.TableInfo;

import java.util.List;

/**
 * 表维护接口,各数据库实现
 *
 */
public abstract class TableGenDao {

	/**
	 * 判断表是否存在
	 */
	public abstract boolean checkTableExists(String tabName);

	/**
	 * 创建表
	 */
	public abstract ReturnMsg createTable(TableGen tableGen);

	/**
	 * 更新表注释
	 */
	public abstract void updateTableComment(TableInfo tableInfo);

	/**
	 * 更新列
	 */
	public abstract ReturnMsg updateColList(TableGen tableGen);

	/**
	 * 获取数据库中的字段列表
	 */
	public abstract List<ColumnInfo> getColumnInfoList(TableInfo tableInfo);

	/**
	 * 字段类型转数据库字段类型
	 */
	public abstract String getColType(ColumnInfo entity);

	/**
	 * 是否可空
	 * @return " not null" 或 " null"
	 */
	protected String getNullStr(ColumnInfo entity) {
		// Only a value equal to SystemConstants.FALSE gives " not null"; null, "" or any other
		// value gives " null".
		return SystemConstants.FALSE.equals(entity.getNullable()) ? " not null" : " null";
	}

	/**
	 * 添加主键的sql
	 * @return 没有主键字段时返回""
	 */
	protected String getAddPkSql(TableGen tableGen) {
		StringBuilder pkCols = new StringBuilder();
		// Collects key columns in list order, e.g. ID and CODE both marked as keys give "ID,CODE".
		for (ColumnInfo entity : tableGen.getColList()) {
			if (SystemConstants.TRUE.equals(entity.getIsPk())) {
				pkCols.append(pkCols.length() == 0 ? "" : ",").append(entity.getFieldName());
			}
		}
		if (pkCols.length() == 0) {
			return "";
		}
		String tableName = tableGen.getTableInfo().getTableName();
		// The constraint is named PK_ plus the table name, e.g. "alter table T add constraint PK_T
		// primary key (ID)".
		return new StringBuilder("alter table ").append(tableName).append(" add constraint PK_").append(tableName)
				.append(" primary key (").append(pkCols).append(")").toString();
	}

}
