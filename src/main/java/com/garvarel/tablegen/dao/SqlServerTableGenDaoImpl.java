/*
 * Generates and runs SQL Server DDL for a table described by a TableGen. The create path queues
 * one create table statement, one comment statement for the table and for each column, and an
 * optional primary key. The update path reads the current columns from sys.columns and queues
 * alter and comment statements only for the differences. Comments are MS_Description extended
 * properties, written by sp_addextendedproperty when none exists yet and by
 * sp_updateextendedproperty otherwise. Types are compared as full strings such as varchar(20) or
 * numeric(10,2), so getColType2's spelling must match the requested columnType. Each statement has
 * a parameter array at the same index, and DBUtil.executeSql runs them in order and stops at the
 * first failure.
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
 * sqlServer表维护接口,注释存为扩展属性MS_Description
 * 
 */
public class SqlServerTableGenDaoImpl extends TableGenDao {

	@Override
	public boolean checkTableExists(String tabName) {
		// count(1) always returns one row; str2Int turns a null or non-numeric result into 0,
		// which is read as a missing table. The name is matched in every schema, since sys.tables
		// is not filtered by schema here.
		String sql = "select count(1) from sys.tables t where t.name = ?";
		int count = StringUtil.str2Int(DBUtil.getSingle(sql, tabName));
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
		List<Object[]> paramList = new ArrayList<Object[]>();
		StringBuffer sb = new StringBuffer();
		String sql = "";
		// Builds e.g. "create table T ( ID numeric(20) not null,NAME varchar(20) null," with a
		// comma after every column.
		sb.append("create table " + tableInfo.getTableName() + " ( ");
		for (ColumnInfo entity : colList) {
			sb.append(entity.getFieldName() + " " + entity.getColumnType() + this.getNullStr(entity) + ",");
		}
		sql = sb.toString();
		// Replaces the comma left after the last column with the closing bracket.
		sql = sql.substring(0, sql.length()-1) + ")";
		sqlList.add(sql);
		// The create statement has no placeholders; the null entry keeps paramList aligned by
		// index with sqlList, since executeSql looks parameters up by position.
		paramList.add(null);

		// A new table has no MS_Description yet, so the add form is used; the parameters are the
		// comment and the table name, matching the two placeholders.
		sqlList.add(getCommentSql(false, false));
		paramList.add(new Object[] { tableInfo.getTableComment(), tableInfo.getTableName() });
		// One add statement is queued per column whatever its comment, with comment, table and
		// column as the three parameters.
		for (ColumnInfo entity : colList) {
			sqlList.add(getCommentSql(false, true));
			paramList.add(new Object[] { entity.getFieldComment(), tableInfo.getTableName(), entity.getFieldName() });
		}
		// The key is added last, once the table exists; an empty string means no column is marked
		// as a key, and nothing is queued.
		String pkSql = getAddPkSql(tableGen);
		if(!pkSql.equals("")){
			sqlList.add(pkSql);
			paramList.add(null);
		}
		// colNameList is null here, so a failed create reports only the database message and no
		// column.
		ReturnMsg returnMsg= DBUtil.executeSql(sqlList, null, paramList);
		return returnMsg;
	}

	@Override
	public void updateTableComment(TableInfo tableInfo) {
		// class 1 with minor_id 0 addresses the table itself rather than one of its columns.
		String queryComment = "select p.value from sys.extended_properties p, sys.tables t"
				+ " where p.class = 1 and p.major_id = t.object_id and p.minor_id = 0"
				+ " and p.name = 'MS_Description' and t.name = ?";
		List<Object[]> result = DBUtil.queryByNativeSQLObj(queryComment, tableInfo.getTableName());
		// 没有注释时为null
		String tableComment = result.isEmpty() ? null : StringUtil.null2String(result.get(0)[0]);
		// A null stored comment picks the add procedure and any other value picks update, e.g.
		// stored 测试表, wanted 测试表2 gives sp_updateextendedproperty. The wanted comment must not be
		// null, since equals is called on it.
		if (!tableInfo.getTableComment().equals(tableComment)) {
			DBUtil.executeSql(getCommentSql(tableComment != null, false), tableInfo.getTableComment(),
					tableInfo.getTableName());
		}
	}

	@Override
	public ReturnMsg updateColList(TableGen tableGen) {
		TableInfo tableInfo = tableGen.getTableInfo();
		List<ColumnInfo> newColList = tableGen.getColList();
		// 数据库中,字段列表
		List<ColumnInfo> colList = this.getColumnInfoList(tableInfo);
		List<String> sqlList = new ArrayList<String>();
		// Holds, for each queued statement, the new column's comment rather than its name; DBUtil
		// reports that entry as colName when the statement fails, so it must grow in step with
		// sqlList.
		List<String> colNameList = new ArrayList<String>();
		List<Object[]> paramList = new ArrayList<Object[]>();
		boolean isNew = true;
		String sql = "";
		// Wanted columns are matched to database columns by exact, case-sensitive name. A match
		// can queue a comment change and an alter column, and no match queues an add. Database
		// columns that are not in the wanted list are left untouched.
		for (ColumnInfo newCol : newColList) {
			isNew = true;
			Object[] commentParams = new Object[] { newCol.getFieldComment(), tableInfo.getTableName(),
					newCol.getFieldName() };
			for (ColumnInfo col : colList) {
				if (newCol.getFieldName().equals(col.getFieldName())) {
					// null and "" compare equal here, so a comment changed from "" to null queues
					// nothing. A null comment in the database selects the add procedure.
					if (!StringUtil.null2String(newCol.getFieldComment()).equals(StringUtil.null2String(col.getFieldComment()))) {
						// 修改字段的备注,原来没有备注时添加
						sqlList.add(getCommentSql(col.getFieldComment() != null, true));
						paramList.add(commentParams);
						colNameList.add(newCol.getFieldComment());
					}
					// Compared as text: varchar(10) against varchar(30), or nullable "N" against
					// the catalog's "Y", each queue one alter column with the full new type and
					// null clause. A wanted "" also differs from "Y" and queues an alter.
					if (!newCol.getColumnType().equals(col.getColumnType())
							|| !newCol.getNullable().equals(col.getNullable())) {
						// 修改字段的类型
						sql = "alter table " + tableInfo.getTableName() + " alter column " + newCol.getFieldName() + " "
								+ newCol.getColumnType() + this.getNullStr(newCol);
						sqlList.add(sql);
						paramList.add(null);
						colNameList.add(newCol.getFieldComment());
					}
					// The first name match wins and the scan stops.
					isNew = false;
					break;
				}
			}
			if (isNew) {
				// 不存在,添加该字段
				sql = "alter table " + tableInfo.getTableName() + " add " + newCol.getFieldName() + " "
						+ newCol.getColumnType() + this.getNullStr(newCol);
				sqlList.add(sql);
				paramList.add(null);
				colNameList.add(newCol.getFieldComment());
				// A new column gets a comment statement only when the comment is non-blank, and
				// always the add form, because the column has no property yet.
				if (!StringUtil.isEmpty(newCol.getFieldComment())) {
					sqlList.add(getCommentSql(false, true));
					paramList.add(commentParams);
					colNameList.add(newCol.getFieldComment());
				}
			}
		}
		ReturnMsg returnMsg= DBUtil.executeSql(sqlList, colNameList, paramList);
		return returnMsg;
	}

	@Override
	public List<ColumnInfo> getColumnInfoList(TableInfo tableInfo) {
		// Returns one row per column of each table with this name. The left join keeps columns
		// that have no description, with a null in the last position. The CASE turns is_nullable
		// into the Y/N form used in ColumnInfo.nullable.
		String sql = "select c.name, ty.name, case when c.is_nullable = 1 then 'Y' else 'N' end,\n" + 
				"       c.max_length, c.precision, c.scale, p.value\n" + 
				"  from sys.columns c\n" + 
				"  join sys.tables t on t.object_id = c.object_id\n" + 
				"  join sys.types ty on ty.user_type_id = c.user_type_id\n" + 
				"  left join sys.extended_properties p on p.class = 1 and p.major_id = c.object_id\n" + 
				"   and p.minor_id = c.column_id and p.name = 'MS_Description'\n" + 
				" where t.name = ?";
		List<Object[]> result = DBUtil.queryByNativeSQLObj(sql, tableInfo.getTableName());
		ColumnInfo oc = null;
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		for (Object[] obj : result) {
			oc = new ColumnInfo();
			oc.setFieldName(StringUtil.null2String(obj[0]));
			// Lower-cased so that getColType2 matches "varchar", "varbinary" and "numeric".
			oc.setFieldType(StringUtil.null2String(obj[1]).toLowerCase());
			oc.setNullable(StringUtil.null2String(obj[2]));
			// max_length is -1 for the (max) types, which getColType2 relies on.
			oc.setDataLength(StringUtil.strToLong(obj[3]));
			oc.setDataPrecision(StringUtil.strToInt(obj[4]));
			oc.setDataScale(StringUtil.strToInt(obj[5]));
			// 没有备注时为null
			oc.setFieldComment(obj[6] == null ? null : obj[6].toString());
			// Rebuilds the full type for comparison in updateColList, e.g. varchar with max_length
			// 20 gives varchar(20), and numeric with precision 10 and scale 2 gives numeric(10,2).
			oc.setColumnType(this.getColType2(oc));
			list.add(oc);
		}

		return list;
	}

	@Override
	public String getColType(ColumnInfo entity) {// 判断字段类型:string/number/clob/blob
		// A field type that matches none of the four constants returns "".
		String colType = "";
		String fieldType = entity.getFieldType();
		if (fieldType.equals(SystemConstants.STRING)) {
			// e.g. string with dataLength 30 gives varchar(30).
			colType = "varchar(" + entity.getDataLength() + ")";
		} else if (fieldType.equals(SystemConstants.NUMBER)) {
			// A null or zero scale gives numeric(p), e.g. 20 and 0 give numeric(20); otherwise
			// numeric(p,s), e.g. 10 and 2 give numeric(10,2). getColType2 uses the same rule, so
			// the read-back compares equal.
			if (StringUtil.isEmpty(entity.getDataScale()) || entity.getDataScale()==0) {
				colType = "numeric(" + entity.getDataPrecision() + ")";
			} else {
				colType = "numeric("+entity.getDataPrecision()+","+entity.getDataScale()+")";
			}
		} else if (fieldType.equals(SystemConstants.BLOB)) {
			// blob and clob map to the (max) forms, which getColType2 rebuilds from max_length -1.
			colType = "varbinary(max)";
		} else if (fieldType.equals(SystemConstants.CLOB)) {
			colType = "varchar(max)";
		}
		return colType;
	}

	protected String getColType2(ColumnInfo entity) {// 根据数据库字段类型拼接完整类型:varchar/varbinary/numeric
		String colType =entity.getFieldType();
		// Any other type, such as int, is returned without a size.
		if (colType.equals("varchar") || colType.equals("varbinary")) {
			// max_length为-1即(max)
			colType = colType + "(" + (entity.getDataLength() == -1 ? "max" : entity.getDataLength()) + ")";
		} else if (colType.equals("numeric")) {
			if (StringUtil.isEmpty(entity.getDataScale()) || entity.getDataScale()==0) {
				colType = "numeric(" + entity.getDataPrecision() + ")";
			} else {
				colType = "numeric("+entity.getDataPrecision()+","+entity.getDataScale()+")";
			}
		}
		return colType;
	}

	/**
	 * 注释(扩展属性MS_Description)的sql,参数:注释,表名[,字段名]
	 * @param exists 已有注释时用sp_updateextendedproperty,否则sp_addextendedproperty
	 * @param isColumn 字段注释为true,表注释为false
	 */
	private String getCommentSql(boolean exists, boolean isColumn) {
		// e.g. exists=false, isColumn=true gives "exec sp_addextendedproperty 'MS_Description', ?,
		// 'SCHEMA', 'dbo', 'TABLE', ?, 'COLUMN', ?". The schema is fixed to dbo.
		return "exec " + (exists ? "sp_updateextendedproperty" : "sp_addextendedproperty")
				+ " 'MS_Description', ?, 'SCHEMA', 'dbo', 'TABLE', ?" + (isColumn ? ", 'COLUMN', ?" : "");
	}

}
