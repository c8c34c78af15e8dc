/*
 * Dialect for DM databases: every statement is built as text and run through DBUtil. Table and
 * column metadata come from the catalog views systablecomments, syscolumns, syscolumncomments and
 * sysobjects. checkTableExists chooses between two paths. createTable emits one create statement,
 * comment statements and an optional primary-key statement. updateColList compares the requested
 * columns with those read back by getColumnInfoList. getColType renders requested types and
 * getColType2 renders catalog types in the same varchar2(n)/number(p[,s]) form, so the two can be
 * compared as plain strings.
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

public class DMTableGenDaoImpl extends TableGenDao {

	@Override
	public boolean checkTableExists(String tabName) {
		// Counts the comment rows for the table name; any nonzero count means the table exists.
		String sql = "select count(1) from systablecomments t where t.tvname = '"+quoteText(tabName)+"'";
		int count = StringUtil.str2Int(DBUtil.getSingle(sql));
		// false  创建新的表
		// true 修改表结构
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public ReturnMsg createTable(TableGen tableGen) {
		TableInfo tableInfo = tableGen.getTableInfo();
		List<ColumnInfo> colList = tableGen.getColList();
		List<String> sqlList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		String sql = "";
		sb.append("create table " + tableInfo.getTableName() + " ( ");
		for (ColumnInfo entity : colList) {
			sb.append(entity.getFieldName() + " " + entity.getColumnType() + this.getNullStr(entity) + ",");
		}
		sql = sb.toString();
		// Replaces the last character, the final comma, with the closing parenthesis. With an
		// empty column list, the space after the opening parenthesis is cut instead.
		sql = sql.substring(0, sql.length()-1) + ")";

		sqlList.add(sql);
		sql = "comment on table " + tableInfo.getTableName() + " is '" + quoteText(tableInfo.getTableComment())+"'";
		sqlList.add(sql);
		for (ColumnInfo entity : colList) {
			sql = "comment on column " + tableInfo.getTableName() + "." + entity.getFieldName() + " is '"
					+ quoteText(entity.getFieldComment())+"'";
			sqlList.add(sql);
		}
		// An empty string from getAddPkSql adds no key statement. All the statements go to DBUtil
		// together as one list.
		String pkSql = getAddPkSql(tableGen);
		if(!pkSql.equals("")){
			sqlList.add(pkSql);
		}
		ReturnMsg returnMsg= DBUtil.executeSql(sqlList);
		return returnMsg;
	}
	

	@Override
	public void updateTableComment(TableInfo tableInfo) {
		String queryComment = "select t.comment$ from systablecomments t where t.tvname = '"
				+ quoteText(tableInfo.getTableName()) + "'";
		String updateComment = "comment on table " + tableInfo.getTableName() + " is '"
				+ quoteText(tableInfo.getTableComment()) + "'";
		// The comment statement is issued only when the stored comment differs from the requested
		// one.
		String tableComment = StringUtil.null2String(DBUtil.getSingle(queryComment));
		if (!tableInfo.getTableComment().equals(tableComment)) {
			DBUtil.executeSql(updateComment);
		}
	}

	@Override
	public ReturnMsg updateColList(TableGen tableGen) {
		TableInfo tableInfo = tableGen.getTableInfo();
		List<ColumnInfo> newColList = tableGen.getColList();
		// 数据库中,字段列表
		List<ColumnInfo> colList = this.getColumnInfoList(tableInfo);
		List<String> sqlList = new ArrayList<String>();
		// Holds one field comment per statement, added in step with sqlList, so both lists stay
		// the same length for executeSql.
		List<String> colNameList = new ArrayList<String>();
		boolean isNew = true;
		String sql = "";
		for (ColumnInfo newCol : newColList) {
			isNew = true;
			// Matches by exact, case-sensitive field name. Columns found only in the database
			// produce no statement and are left as they are.
			for (ColumnInfo col : colList) {
				if (newCol.getFieldName().equals(col.getFieldName())) {
					if (!StringUtil.null2String(newCol.getFieldComment()).equals(col.getFieldComment())) {
						// 修改字段的备注
						sql = "comment on column " + tableInfo.getTableName() + "." + newCol.getFieldName() + " is '"
								+ quoteText(newCol.getFieldComment())+"'";
						sqlList.add(sql);
						colNameList.add(newCol.getFieldComment());
					}
					// Both sides are rendered type strings. For example, a requested varchar2(11)
					// against a stored varchar2(10) gives an alter table ... modify statement, and
					// a change in the nullable value alone also triggers one.
					if (!newCol.getColumnType().equals(col.getColumnType())
							|| !newCol.getNullable().equals(col.getNullable())) {
						// 修改字段的类型
						sql = "alter table " + tableInfo.getTableName() + " modify " + newCol.getFieldName() + " "
								+ newCol.getColumnType() + this.getNullStr(newCol);
						sqlList.add(sql);
						colNameList.add(newCol.getFieldComment());
					}
					isNew = false;
					break;
				}
			}
			if (isNew) {
				// 不存在,添加该字段
				sql = "alter table " + tableInfo.getTableName() + " add " + newCol.getFieldName() + " "
						+ newCol.getColumnType() + this.getNullStr(newCol);
				sqlList.add(sql);
				colNameList.add(newCol.getFieldComment());
				// A new column gets a comment statement only when its comment is not empty.
				if (!StringUtil.isEmpty(newCol.getFieldComment())) {
					sql = "comment on column " + tableInfo.getTableName() + "." + newCol.getFieldName() + " is '"
							+ quoteText(newCol.getFieldComment())+"'";
					sqlList.add(sql);
					colNameList.add(newCol.getFieldComment());
				}
			}
		}
		ReturnMsg returnMsg= DBUtil.executeSql(sqlList, colNameList);
		return returnMsg;
	}

	@Override
	public List<ColumnInfo> getColumnInfoList(TableInfo tableInfo) {
		// The (+) markers outer-join the comment view, so columns without a comment are still
		// returned. length$ is selected twice to fill both length and precision.
		String sql = "select a.name, a.type$, a.nullable$,a.length$,a.length$ as precision, a.scale, b.comment$\n" + 
				"  from syscolumns a, syscolumncomments b\n" + 
				" where a.id = (select id\n" + 
				"          from sysobjects\n" + 
				"         where name = '"+quoteText(tableInfo.getTableName())+"')\n" + 
				"   and b.tvname(+) = '"+quoteText(tableInfo.getTableName())+"'\n" + 
				"   and a.name = b.colname(+)\n";
		List<Object[]> result = DBUtil.queryByNativeSQLObj(sql);
		ColumnInfo oc = null;
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		for (Object[] obj : result) {
			oc = new ColumnInfo();
			oc.setFieldName(StringUtil.null2String(obj[0]));
			// Lowercased so that getColType2 can match catalog type names such as varchar2 and
			// number.
			oc.setFieldType(StringUtil.null2String(obj[1]).toLowerCase());
			oc.setNullable(StringUtil.null2String(obj[2]));
			oc.setDataLength(StringUtil.strToLong(obj[3]));
			oc.setDataPrecision(StringUtil.strToInt(obj[4]));
			oc.setDataScale(StringUtil.strToInt(obj[5]));
			// Line breaks are removed from stored comments before updateColList compares them with
			// requested ones.
			oc.setFieldComment(StringUtil.null2String(obj[6]).replace("\n", ""));
			// Rebuilt here so it compares directly with the string getColType produces for the
			// requested column.
			oc.setColumnType(this.getColType2(oc));
			list.add(oc);
		}

		return list;
	}

	private static String quoteText(String value) {
		// Doubles single quotes for use inside SQL string literals, so it's becomes it''s. Null
		// becomes an empty string.
		return value == null ? "" : value.replace("'", "''");
	}

	@Override
	public String getColType(ColumnInfo entity) {// 判断字段类型:string/number/clob/blob
		String colType = "";
		String fieldType = entity.getFieldType();
		// A scale that is empty or 0 gives number(p): precision 20 with scale 0 gives number(20),
		// while precision 10 with scale 2 gives number(10,2). Any other field type yields an empty
		// string.
		if (fieldType.equals(SystemConstants.STRING)) {
			colType = "varchar2(" + entity.getDataLength() + ")";
		} else if (fieldType.equals(SystemConstants.NUMBER)) {
			/* 数字类型处理问题 */
			if (StringUtil.isEmpty(entity.getDataScale()) || entity.getDataScale()==0) {
				// 如果是整型number(10)
				colType = "number(" + entity.getDataPrecision() + ")";
			} else {
				colType = "number("+entity.getDataPrecision()+","+entity.getDataScale()+")";
			}
		} else if (fieldType.equals(SystemConstants.BLOB)) {
			// 处理BLOB类型
			colType = "blob";
		} else if (fieldType.equals(SystemConstants.CLOB)) {
			// 处理CLOB类型
			colType = "clob";
		}
		return colType;
	}
	
	
	
	protected String getColType2(ColumnInfo entity) {// 根据数据库字段类型拼接完整类型:varchar2/number
		String colType =entity.getFieldType();
		// Only varchar2 and number are rebuilt with their sizes. Other catalog types such as clob
		// keep their bare lowercased name, which matches what getColType returns for them.
		if (colType.equals("varchar2")) {
			colType = "varchar2(" + entity.getDataLength() + ")";
		} else if (colType.equals("number")) {
			/* 数字类型处理问题 */
			if (StringUtil.isEmpty(entity.getDataScale()) || entity.getDataScale()==0) {
				// 如果是整型number(10)
				colType = "number(" + entity.getDataPrecision() + ")";
			} else {
				colType = "number("+entity.getDataPrecision()+","+entity.getDataScale()+")";
			}
		} 
		return colType;
	}

	/**
	 * 判断某个表的字段类型是否修改
	 * 
	 * @param tableInfo 表信息
	 * @param newCol 新结构字段信息
	 * @param col 老结构字段信息
	 * @return true 修改 false 没有修改
	 */
	private boolean isColUpdate(TableInfo tableInfo, ColumnInfo newCol, ColumnInfo col) {

		/*
		 * 目前字段修改策略 只能做一些简单的修改 比如说， varchar2(20)修改为varchar2(30) number(10)修改为number(11) 等等
		 * 不能做复杂的修改 例如：varchar2(20)转换为number(10) 或者 clob转换blob类型等等
		 */
		boolean result = false;
		String newColType = newCol.getFieldType();
		String colType = col.getFieldType();
		if (!"varchar2,number".contains(colType)) {
			return result;
		} else {
			if (newColType.equals(SystemConstants.STRING) || newColType.equals(SystemConstants.NUMBER)) {
				result = true;
			}
		}
	
		return result;
	}

}
