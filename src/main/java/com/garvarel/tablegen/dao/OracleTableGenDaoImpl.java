/*
 * Generates and runs Oracle DDL that creates a table, or brings an existing table in line with a
 * TableGen description. Table and column comments are set through separate "comment on" statements
 * rather than inside the create or alter clauses. Current columns come from user_tab_columns
 * joined to user_col_comments. getColType2 rebuilds their types in the same varchar2(n) and
 * number(p[,s]) form that getColType produces, so updateColList can compare them as strings.
 * updateColList sends one column label per statement alongside its statements, and every comment
 * literal passes through escapeSql.
 */
package com.garvarel.tablegen.dao;

import com.garvarel.tablegen.SystemConstants;
import com.garvarel.tablegen.entity.ColumnInfo;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.entity.TableInfo;
import com.garvarel.tablegen.util.DBUtil;
import com.garvarel.tablegen.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * oracle表维护接口
 * 
 */
public class OracleTableGenDaoImpl extends TableGenDao{
	/**
	 * 判断表是否存在
	 * 		1、查询user_tables视图 是否有指定表名存在
	 * @param tabName
	 * @return boolean 存在返回true，否则false
	 * */
	public boolean checkTableExists(String tabName) {
		//查询user_tables视图
		String sql = new StringBuilder("select count(1)").append(" from user_tables t")
    			 .append(" where t.TABLE_NAME = '").append(escapeSql(tabName)).append("'").toString();
		
		//执行sql
		int count = StringUtil.str2Int(DBUtil.getSingle(sql));
		
		// user_tables lists only the current user's tables; any nonzero count of exact name
		// matches means the table exists.
		if(0==count) return false;
		else return true;
	};

	/**
	 * 创建表
	 * 		1、表名 表注释 主键
	 * 		1、拼接Sql
	 * 		2、执行Sql
	 */
	public ReturnMsg createTable(TableGen tableGen) {
		TableInfo tableInfo = tableGen.getTableInfo();
		List<ColumnInfo> colList = tableGen.getColList();
		//存放sql语句
		List<String> sqlList = new ArrayList<String>();

		//创建表拼接
		StringBuffer sb = new StringBuffer();
    	String sql = "";
    	sb.append(new StringBuilder("create table ").
    			append(tableInfo.getTableName()).append(" ( ").toString());
    	for(ColumnInfo entity : colList) {
    		// Columns here carry only name, type and the getNullStr fragment; their comments are
    		// set by separate statements below.
    		sb.append(new StringBuilder(String.valueOf(entity.getFieldName())).append(" ")
    				.append(entity.getColumnType()).append(getNullStr(entity))
    				.append(",").toString());
    	}
    	sql = sb.toString();
    	// Removes the trailing comma after the last column and closes the list.
    	sql = new StringBuilder(sql.substring(0,sql.length()-1)).append(")").toString();
    	sqlList.add(sql);
    	
    	//分别对表/字段添加注释
    	sql = new StringBuilder("comment on table ").append(tableInfo.getTableName())
    			.append(" is '").append(escapeSql(tableInfo.getTableComment())).append("'").toString();
    	// Queue order is create table, table comment, one comment per column, then primary key, so
    	// every comment targets a table that already exists.
    	sqlList.add(sql);
    	for(ColumnInfo entity : colList) {
    		sql = new StringBuilder("comment on column ").append(tableInfo.getTableName()).append(".")
    				.append(entity.getFieldName()).append(" is '").append(escapeSql(entity.getFieldComment()))
    				.append("'").toString();
    		sqlList.add(sql);
    	}
    	String pkSql = getAddPkSql(tableGen);
    	// An empty string from getAddPkSql queues no primary-key statement.
    	if(!pkSql.equals("")) sqlList.add(pkSql);
    			
    	ReturnMsg returnMsg = DBUtil.executeSql(sqlList);
    	return returnMsg;
	}

	/**
	 * 更新注释
	 * 
	 * @param tableInfo
	 * @return void
	 * */
	public void updateTableComment(TableInfo tableInfo) {
		//查询USER_TAB_COMMENTS视图
		String queryComment = new StringBuilder("select t.comments")
				.append(" from USER_TAB_COMMENTS t")
				.append(" where t.table_name = '").append(escapeSql(tableInfo.getTableName())).append("'").toString();

		//更新注释
		String updateComment = new StringBuilder("comment on table ").append(tableInfo.getTableName())
				.append(" is ").append("'").append(escapeSql(tableInfo.getTableComment()))
				.append("'").toString();

		//执行sql
		String tableComment = StringUtil.null2String(DBUtil.getSingle(queryComment));
		// The table comment is rewritten only when the stored comment differs from the wanted one.
		if(!tableInfo.getTableComment().equals(tableComment)) DBUtil.executeSql(updateComment);
	}

	/**
	 * 更新列
	 * 		1、分别查询表结构与表单列信息，并比较是否需要更新
	 * 		2、有变化则更新
	 * @param tableGen
	 * @return ReturnMsg
	 * */
	public ReturnMsg updateColList(TableGen tableGen) {
		TableInfo tableInfo = tableGen.getTableInfo();
		//新结构
		List<ColumnInfo> newColList = tableGen.getColList();
		//老结构
		List<ColumnInfo> colList = getColumnInfoList(tableInfo);

		List<String> sqlList = new ArrayList<String>();
		// Holds one label per queued statement, the wanted column's comment, so entry i belongs to
		// statement i of sqlList.
		List<String> colNameList = new ArrayList<>();
		boolean isNew = true;
		String sql = "";
		for(ColumnInfo newCol : newColList) {
			isNew = true;
			for(ColumnInfo col : colList) {
				// Stored and wanted columns are matched by case-sensitive name.
				if(newCol.getFieldName().equals(col.getFieldName())) {
					//只新增和修改列名称
					if(!StringUtil.null2String(newCol.getFieldComment()).equals(col.getFieldComment())) {
						// A changed comment alone needs only a comment statement, with no alter of
						// the column definition.
						sql = new StringBuilder("comment on column ").append(tableInfo.getTableName()).append(".")
		    					.append(newCol.getFieldName()).append(" is '").append(escapeSql(newCol.getFieldComment()))
		    					.append("'").toString();
						sqlList.add(sql);
						colNameList.add(newCol.getFieldComment());
					}
					// Type or nullability changes go in a separate modify, so a column whose
					// comment and type both changed gets two statements and two labels.
					if(!newCol.getColumnType().equals(col.getColumnType()) || !newCol.getNullable().equals(col.getNullable())) {
						// modify restates the column's full type plus the getNullStr fragment.
						sql = new StringBuilder("alter table ").append(tableInfo.getTableName())
		    					.append(" modify ").append(newCol.getFieldName()).append(" ")
		    					.append(newCol.getColumnType()).append(getNullStr(newCol)).toString();
						sqlList.add(sql);
						colNameList.add(newCol.getFieldComment());
					}
					isNew = false;
					break;
				}
			}
			// Unmatched names are added; stored columns absent from the wanted list are left as
			// they are, never dropped.
			if(isNew == true) {
				sql = new StringBuilder("alter table ").append(tableInfo.getTableName())
    					.append(" add ").append(newCol.getFieldName()).append(" ")
    					.append(newCol.getColumnType()).append(getNullStr(newCol)).toString();
				sqlList.add(sql);
				colNameList.add(newCol.getFieldComment());
				// A new column gets a comment statement only when its comment is not empty, so it
				// contributes one or two statements.
				if(!StringUtil.isEmpty(newCol.getFieldComment())) {
					sql = new StringBuilder("comment on column ").append(tableInfo.getTableName()).append(".")
	    					.append(newCol.getFieldName()).append(" is '").append(escapeSql(newCol.getFieldComment()))
	    					.append("'").toString();
					sqlList.add(sql);
					colNameList.add(newCol.getFieldComment());
				}
			}
		}
		// The labels are passed together with the statements, both in build order.
		ReturnMsg returnMsg = DBUtil.executeSql(sqlList,colNameList);
		return returnMsg;
	}

	/**
	 * 获取ColumnInfo列表
	 * 
	 * @param tableInfo
	 * @return List<ColumnInfo>
	 * */
	public List<ColumnInfo> getColumnInfoList(TableInfo tableInfo) {
		//查询表结构
		String sql = new StringBuilder("SELECT a.COLUMN_NAME,\n")
				.append("       a.DATA_TYPE,\n")
				.append("       a.NULLABLE,\n")
				.append("       a.DATA_LENGTH,\n")
				.append("       a.DATA_PRECISION,\n")
				.append("       a.DATA_SCALE,\n")
				.append("       b.COMMENTS\n")
				.append("  FROM user_tab_columns a\n")
				.append(" INNER JOIN user_col_comments b\n")
				.append("    ON b.TABLE_NAME = a.TABLE_NAME\n")
				.append("   AND b.COLUMN_NAME = a.COLUMN_NAME\n")
				.append(" WHERE a.table_name = '").append(escapeSql(tableInfo.getTableName())).append("' \n").toString();
		//执行sql
		//COLUMN_NAME,DATA_TYPE,NULLABLE,DATA_LENGTH,DATA_PRECISION,DATA_SCALE,COMMENTS
		List<Object[]> result = DBUtil.queryByNativeSQLObj(sql);
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		for(Object[] obj : result) {
			ColumnInfo oc = new ColumnInfo();
			oc.setFieldName(StringUtil.null2String(obj[0]));
			oc.setFieldType(StringUtil.null2String(obj[1]).toLowerCase());
			// NULLABLE is kept as the raw value from user_tab_columns, and that value is what
			// updateColList compares with the wanted nullable value.
			oc.setNullable(StringUtil.null2String(obj[2]));
			oc.setDataLength(StringUtil.strToLong(obj[3]));
			oc.setDataPrecision(StringUtil.strToInt(obj[4]));
			oc.setDataScale(StringUtil.strToInt(obj[5]));
			// Newlines are stripped from the stored comment before comparison.
			oc.setFieldComment(StringUtil.null2String(obj[6]).replace("\n",""));
			// DATA_TYPE was lower-cased above so getColType2 can match "varchar2" and "number".
			oc.setColumnType(getColType2(oc));
			list.add(oc);
		}
		return list;
	}

	/**
	 * Tab转Oracle 表字段类型转换
	 *
	 * @return java.lang.String
	 * @param entity
	 */
	public String getColType(ColumnInfo entity) {
		String colType = "";
		String fieldType = entity.getFieldType();
		// An unknown field type yields an empty string.
		if (fieldType.equals(SystemConstants.STRING)) {
			//varchar2(50)
			colType = new StringBuilder("varchar2(").append(entity.getDataLength()).append(")").toString();
		} else if (fieldType.equals(SystemConstants.NUMBER)) {
			// A present, nonzero scale gives number(p,s), otherwise number(p); e.g. precision 11
			// with scale 2 gives "number(11,2)", and scale 0 gives "number(11)".
			if(!StringUtil.isEmpty(entity.getDataScale()) && 0 != entity.getDataScale()) {
				//number(11,2)
				colType = new StringBuilder("number(").append(entity.getDataPrecision()).append(",").append(entity.getDataScale()).append(")").toString();
			}else {
				//number(11)
				colType = new StringBuilder("number(").append(entity.getDataPrecision()).append(")").toString();
			}
		} else if (fieldType.equals(SystemConstants.BLOB)) {
			// blob and clob take no size.
			colType = "blob";
		}
		else if (fieldType.equals(SystemConstants.CLOB)) {
			colType = "clob";
		}

		return colType;
	}

	/**
	 * 从数据库拿出来的正式字段类型
	 * @param entity
	 * @return 字段类型
	 */
	protected String getColType2(ColumnInfo entity) {
		String colType = entity.getFieldType();
		// Rebuilds varchar2 with its DATA_LENGTH, e.g. 50 gives "varchar2(50)"; types such as blob
		// and clob stay as the lower-cased DATA_TYPE.
		if (colType.equals("varchar2")) {
			colType = new StringBuilder("varchar2(").append(entity.getDataLength()).append(")").toString();
		} else if (colType.equals("number")) {
			// Same scale rule as getColType, so a stored number(11,2) compares equal to a wanted
			// number with precision 11 and scale 2.
			if(!StringUtil.isEmpty(entity.getDataScale()) && 0 != entity.getDataScale()) {
				//number(11,2)
				colType = new StringBuilder("number(").append(entity.getDataPrecision()).append(",").append(entity.getDataScale()).append(")").toString();
			}else {
				//number(11)
				colType = new StringBuilder("number(").append(entity.getDataPrecision()).append(")").toString();
			}
		}
		return colType;
	}

	/**
	 * 判断字段需不需要更新
	 * @param tableInfo
	 * @param newCol
	 * @param col
	 * @return 原类型与目标类型都可转换时返回true
	 */
	private boolean isColUpdate(TableInfo tableInfo, ColumnInfo newCol, ColumnInfo col) {
		boolean result = false;
		String newColType = newCol.getFieldType();
		String colType = col.getFieldType();
		// True only when the stored type appears within the text "varchar2,number" and the new
		// form type is STRING or NUMBER; otherwise false.
		if("varchar2,number".contains(colType)) {
			if(newColType.equals(SystemConstants.STRING) || newColType.equals(SystemConstants.NUMBER)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		if(value == null) return "";
		// Only single quotes are doubled, because an Oracle string literal gives a backslash no
		// special meaning; e.g. it's becomes it''s.
		return value.replace("'", "''");
	}
}
