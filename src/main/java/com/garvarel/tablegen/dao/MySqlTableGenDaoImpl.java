/*
 * Generates and runs MySQL DDL that creates a table, or brings an existing table in line with a
 * TableGen description of its name, comment and columns. Existence checks and current column
 * definitions are read from information_schema for the current database. getColumnInfoList
 * normalizes stored columns with getColType2, so they compare as strings against the types
 * getColType builds. updateColList only adds or redefines columns, and it consults isColUpdate
 * first so that a column holding data is not changed in a disallowed way. Every comment and name
 * literal passes through escapeSql, and each batch of statements goes to DBUtil in the order it
 * was built.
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
 * mySql表维护接口
 */
public class MySqlTableGenDaoImpl extends TableGenDao {

	/**
	 * Counts rows in information_schema.tables whose schema is the connection's current database,
	 * so a same-named table in another schema does not count.
	 */
	@Override
	public boolean checkTableExists(String tabName) {
		//查询information_schema.tables
		String sql = new StringBuilder("select count(1)").append(" from information_schema.tables t")
    			 .append(" where table_schema = database() and table_name = '").append(escapeSql(tabName)).append("'").toString();
		
		//执行sql
		int count = StringUtil.str2Int(DBUtil.getSingle(sql));
		
		// Any nonzero count means the table exists.
		if(0==count) return false;
		else return true;
	}

	/**
	 * 创建表
	 * 		1、表名 表注释 主键
	 * 		1、拼接Sql
	 * 		2、执行Sql
	 */
	@Override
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
			// Each column contributes its name, its type, an inline comment and the getNullStr
			// fragment, followed by a comma.
			sb.append(new StringBuilder(String.valueOf(entity.getFieldName())).append(" ")
			  .append(entity.getColumnType()).append(" comment ").append("'")
			  .append(escapeSql(entity.getFieldComment())).append("'").append(getNullStr(entity))
			  .append(",").toString());
		}
		sql = sb.toString();
		// Drops the last character, which is the comma after the final column, then closes the
		// list; with no columns it drops the space after "(" instead, giving "create table T ()".
		sql = new StringBuilder(sql.substring(0,sql.length()-1)).append(")").toString();
    	sqlList.add(sql);
		
		//添加表注释
    	sql = new StringBuilder("alter table ").append(tableInfo.getTableName())
				.append(" comment = '").append(escapeSql(tableInfo.getTableComment())).append("'").toString();
		// The table comment is set by a separate alter statement queued right after the create.
		sqlList.add(sql);
		//设置主键
		String pkSql = getAddPkSql(tableGen);
		// An empty string from getAddPkSql queues no primary-key statement.
		if(!pkSql.equals("")) sqlList.add(pkSql);

		// The statements run as one list in build order: create, table comment, then primary key.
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
		//查询information_schema.tables
		String queryComment = new StringBuilder("select TABLE_COMMENT").append(" from information_schema.tables t")
				.append(" where table_schema = database() and table_name = '").append(escapeSql(tableInfo.getTableName())).append("'").toString();
		//更新注释
		String updateComment = new StringBuilder("alter table ").append(tableInfo.getTableName()).append(" comment ")
				.append("= '").append(escapeSql(tableInfo.getTableComment())).append("'").toString();

		//执行sql
		String tableComment = StringUtil.null2String(DBUtil.getSingle(queryComment));
		// The alter is issued only when the stored comment differs from the wanted one, so an
		// unchanged comment causes no DDL.
		if(!tableInfo.getTableComment().equals(tableComment)) DBUtil.executeSql(updateComment);
	}

	/**
	 * 更新列信息
	 * 		1、分别查询表结构与表单列信息，并比较是否需要更新
	 * 		2、有变化则更新
	 *  	3、只做增加、修改列操作，如有数据提示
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
		boolean isNew = true;
		String sql = "";
		// For each wanted column, scans the stored columns for one with the same name;
		// String.equals makes the match case-sensitive.
		for(ColumnInfo newCol : newColList) {
			isNew = true;
			for(ColumnInfo col : colList) {
				if(newCol.getFieldName().equals(col.getFieldName())) {
					// A redefinition is needed when the comment, the type string or the nullable
					// flag differs; the type test works because stored types are rebuilt in
					// getColType's format, e.g. "varchar(50)".
					if(!StringUtil.null2String(newCol.getFieldComment()).equals(col.getFieldComment())
							|| !newCol.getColumnType().equals(col.getColumnType())
							|| !newCol.getNullable().equals(col.getNullable())) {
						ReturnMsg returnMsg = isColUpdate(tableInfo,newCol, col);
						// A rejected change returns at once, so no statement gathered so far,
						// including those for earlier columns, is executed.
						if(!returnMsg.isSuccess()) return returnMsg;

						// "change" repeats the column name as both old and new name, which keeps
						// the name while replacing type, comment and nullability.
						sql = new StringBuilder("alter table ").append(tableInfo.getTableName())
								.append("  change ").append(newCol.getFieldName()).append(" ")
								.append(newCol.getFieldName()).append(" ").append(newCol.getColumnType())
								.append("   comment ").append("'").append(escapeSql(newCol.getFieldComment())).append("'")
								.append(getNullStr(newCol)).toString();
						sqlList.add(sql);
					}
					// Marks the column as existing so it is not also added below.
					isNew = false;
					break;
				}
			}
			// Names not found among the stored columns are added; stored columns missing from the
			// wanted list get no statement, so no column is dropped here.
			if(isNew == true) {
				sql = new StringBuilder("alter table ").append(tableInfo.getTableName())
						.append(" add column ").append(newCol.getFieldName())
						.append(" ").append(newCol.getColumnType())
						.append("  comment ").append("'").append(escapeSql(newCol.getFieldComment()))
						.append("'").append(getNullStr(newCol)).toString();

				sqlList.add(sql);
			}
		}
		ReturnMsg returnMsg = DBUtil.executeSql(sqlList);	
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
		String sql = new StringBuilder("select t.COLUMN_NAME,\n")
				.append("       t.DATA_TYPE,\n")
				.append("       t.IS_NULLABLE,\n")
				.append("       t.CHARACTER_MAXIMUM_LENGTH,\n")
				.append("       t.NUMERIC_PRECISION,\n")
				.append("       t.NUMERIC_SCALE,\n")
				.append("       t.COLUMN_COMMENT\n")
				.append("  from information_schema.columns t\n")
				.append(" where t.table_schema = database() and t.table_name = '").append(escapeSql(tableInfo.getTableName())).append("' \n").toString();
		//执行sql
		List<Object[]> result = DBUtil.queryByNativeSQLObj(sql);
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		for(Object[] obj : result) {
			ColumnInfo oc = new ColumnInfo();
			oc.setFieldName(StringUtil.null2String(obj[0]));
			oc.setFieldType(StringUtil.null2String(obj[1]).toLowerCase());
			// Maps IS_NULLABLE "YES" to SystemConstants.TRUE and any other value to
			// SystemConstants.FALSE, the form updateColList compares against.
			oc.setNullable(StringUtil.null2String(obj[2]).equals("YES") ? SystemConstants.TRUE : SystemConstants.FALSE);
			oc.setDataLength(StringUtil.strToLong(obj[3]));
			oc.setDataPrecision(StringUtil.strToInt(obj[4]));
			oc.setDataScale(StringUtil.strToInt(obj[5]));
			// Newlines are removed from the stored comment before it is compared with the wanted
			// one.
			oc.setFieldComment(StringUtil.null2String(obj[6]).replace("\n",""));
			// DATA_TYPE was lower-cased above, so getColType2 sees "varchar" and turns it into
			// "varchar(50)" for a length of 50.
			oc.setColumnType(getColType2(oc));
			list.add(oc);
		}
		return list;
	}

	/**
	 * 表单类型转MySQL 表字段类型转换
	 *
	 * @return java.lang.String
	 * @param entity
	 */
	public String getColType(ColumnInfo entity) {
		String colType = "";
		String fieldType = entity.getFieldType();
		// An unknown field type leaves the result as an empty string.
		if (fieldType.equals(SystemConstants.STRING)) {
			//varchar(50)
			colType = new StringBuilder("varchar(").append(entity.getDataLength()).append(")").toString();
		} else if (fieldType.equals(SystemConstants.NUMBER)) {
			// Precision is ignored: a scale that is present and nonzero gives double (scale 2
			// gives double), otherwise int (scale 0 or empty gives int).
			if(!StringUtil.isEmpty(entity.getDataScale()) && 0 != entity.getDataScale()) {
				//double
				colType = "double";
			}else {
				//int
				colType = "int";
			}
		} else if (fieldType.equals(SystemConstants.BLOB)) {
			colType = "longblob";
		}
		else if (fieldType.equals(SystemConstants.CLOB)) {
			colType = "longtext";
		}

		return colType;
	}

	/**
	 * 从数据库拿出来的正式字段类型
	 * @param entity
	 * @return 字段类型
	 */
	protected String getColType2(ColumnInfo entity) {
		// Only varchar needs rebuilding; int, double, longblob and longtext already equal what
		// getColType produces.
		String colType = entity.getFieldType();
		if (colType.equals("varchar")) {
			colType = new StringBuilder("varchar(").append(entity.getDataLength()).append(")").toString();
		}
		return colType;
	}

	/**
	 * 判断字段是否有数据，验证是否可更改
	 * 规则
	 * 		1、字符转字符 长度必须大于或等于原字段长度，否则不允许
	 * 		2、字符转数字 不允许
	 * 		3、double转数字 精度不允许为空
	 * @param tableInfo 用户表
	 * @param newCol 准备修改的字段
	 * @param col 原字段
	 * @return ReturnMsg 不允许修改时返回失败及提示信息
	 */
	private ReturnMsg isColUpdate(TableInfo tableInfo, ColumnInfo newCol, ColumnInfo col) {
		ReturnMsg returnMsg = new ReturnMsg();
		String msg = "";
		//判断是否有数据
		String sql = new StringBuilder("select count(").append(newCol.getFieldName()).append(") from ").append(tableInfo.getTableName()).toString();
		String count = StringUtil.null2String(DBUtil.getSingle(sql));

		// The stored type is the lower-cased DATA_TYPE such as "varchar", while the new type is a
		// SystemConstants form type, so the rules compare across the two vocabularies.
		String newColType = newCol.getFieldType();
		String colType = col.getFieldType();
		//有数据
		if(!count.equals("0")) {
			//1、字符转字符 长度必须大于或等于原字段长度，否则不允许
			if(colType.equals("varchar") && newColType.equals(SystemConstants.STRING) && newCol.getDataLength() < col.getDataLength()) {
					// Example: a stored varchar(100) holding data with a new length of 50 fails,
					// and the message quotes the original length 100.
					msg = new StringBuilder("文本长度要比原长度大,原长度是").append(col.getDataLength()).toString();
			}
			//2、字符转数字 不允许
			if(colType.equals("varchar") && newColType.equals(SystemConstants.NUMBER)) {
					// The rules are checked in order, and a later matching rule overwrites the
					// message of an earlier one.
					msg = "不允许将文本类型转数字类型";
			}
			//3、原类型为double时，目标类型number精度不允许为空
			if("double,int".contains(colType)) {
				if(newColType.equals(SystemConstants.NUMBER)) {
					// Applies only when the stored type is double and the new scale converts to 0,
					// the case getColType would turn into int.
					if (colType.equals("double") && StringUtil.str2Int(newCol.getDataScale()) == 0) {
							msg = "数字精度不允许为空";
					}
				}
			}
			// Only a non-empty message marks failure; otherwise the ReturnMsg is returned as
			// constructed.
			if(!msg.equals("")) {
				msg = new StringBuilder("当前列有数据,").append(msg).toString();
				returnMsg.setSuccess(false);
				// The column's comment, not its name, is reported as the column label.
				returnMsg.setColName(newCol.getFieldComment());
				returnMsg.setMsg(msg);
			}
		}
		return returnMsg;
	}

	/**
	 * 转义SQL字符串字面量中的反斜杠和单引号
	 */
	private static String escapeSql(String value) {
		// A null value yields an empty literal ''.
		if(value == null) return "";
		// Backslashes are doubled before quotes because MySQL treats a backslash in a string
		// literal as an escape; e.g. a\b' becomes a\\b''.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
