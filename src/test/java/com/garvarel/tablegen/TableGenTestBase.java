/*
 * Shared JUnit tests that every database subclass runs. Before each test, the subclass config is
 * set on DBUtil's thread-local and the sample table is dropped. TableGenUtil.editTable then
 * creates or changes the table, and the result is read back through the subclass's catalog
 * queries. Rows are compared as sorted, space-joined strings, so subclasses list them in
 * alphabetical order.
 */
package com.garvarel.tablegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvarel.tablegen.entity.ColumnInfo;
import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.entity.TableInfo;
import com.garvarel.tablegen.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 各数据库共用的建表、改表测试:经TableGenUtil.editTable执行,再从该库的系统目录读回
 */
public abstract class TableGenTestBase {

	protected static final String TABLE = "TG_SAMPLE";

	/**
	 * Also passed to editTable, which takes its config as an argument.
	 */
	protected abstract DBConfig dbConfig();

	/** 读回字段的sql,参数为表名,每行拼成"字段 类型... 可空 注释" */
	protected abstract String columnsSql();

	/** 读回表注释的sql,参数为表名 */
	protected abstract String tableCommentSql();

	protected abstract List<String> createdColumns();

	protected abstract List<String> updatedColumns();

	@Before
	public void dropTable() {
		// Set before the drop, because executeSql and every later read-back use the thread-local.
		DBUtil.dbConfig.set(dbConfig());
		DBUtil.executeSql("drop table if exists " + TABLE);
	}

	protected static TableGen sample() {
		TableInfo tableInfo = new TableInfo();
		tableInfo.setTableName(TABLE);
		tableInfo.setTableComment("测试表");
		TableGen tableGen = new TableGen();
		tableGen.setTableInfo(tableInfo);
		// Returns a mutable ArrayList so tests can add columns. Tests address columns by index: 0
		// ID, 1 NAME, 2 CODE, 3 AMOUNT, 4 DOC, 5 PIC. Only ID has nullable "N" and isPk "Y".
		tableGen.setColList(new ArrayList<ColumnInfo>(Arrays.asList(
				new ColumnInfo("ID", "主键", "number", 20L, 0, "N", "Y"),
				new ColumnInfo("NAME", "名称", "string", 20L, null, "", ""),
				new ColumnInfo("CODE", "", "string", 10L, null, "", ""),
				new ColumnInfo("AMOUNT", "金额", "number", 10L, 2, "", ""),
				new ColumnInfo("DOC", "文档", "clob", null, null, "", ""),
				new ColumnInfo("PIC", "图片", "blob", null, null, "", ""))));
		return tableGen;
	}

	/** 查询结果每行以空格拼接,排序后返回 */
	protected static List<String> rows(String sql) {
		List<String> list = new ArrayList<String>();
		for (Object[] row : DBUtil.queryByNativeSQLObj(sql, TABLE)) {
			StringBuilder sb = new StringBuilder();
			for (Object value : row) {
				// A null value appends as the text "null", e.g. a missing comment.
				sb.append(sb.length() == 0 ? "" : " ").append(value);
			}
			list.add(sb.toString());
		}
		// Sorting makes the comparison independent of catalog order.
		Collections.sort(list);
		return list;
	}

	@Test
	public void createsTable() {
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), sample());
		assertTrue(returnMsg.toString(), returnMsg.isSuccess());
		assertEquals(createdColumns(), rows(columnsSql()));
		assertEquals("测试表", DBUtil.getSingle(tableCommentSql(), TABLE));
		// Only ID may appear in a key constraint; the query uses INFORMATION_SCHEMA, which every
		// tested database must answer.
		assertEquals(Arrays.asList("ID"),
				rows("select COLUMN_NAME from INFORMATION_SCHEMA.KEY_COLUMN_USAGE where TABLE_NAME = ?"));
	}

	/** 改表注释、NAME的注释、CODE的类型和可空(注释由空串改为null,不算修改),新增MEMO */
	@Test
	public void updatesTable() {
		assertTrue(TableGenUtil.editTable(dbConfig(), sample()).isSuccess());
		TableGen tableGen = sample();
		tableGen.getTableInfo().setTableComment("测试表2");
		List<ColumnInfo> colList = tableGen.getColList();
		colList.get(1).setFieldComment("姓名");
		colList.get(2).setDataLength(30L);
		colList.get(2).setNullable("N");
		colList.get(2).setFieldComment(null);
		// MEMO is new, so the update path must add it along with its comment.
		colList.add(new ColumnInfo("MEMO", "备注", "string", 50L, null, "", ""));
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), tableGen);
		assertTrue(returnMsg.toString(), returnMsg.isSuccess());
		assertEquals(updatedColumns(), rows(columnsSql()));
		assertEquals("测试表2", DBUtil.getSingle(tableCommentSql(), TABLE));
	}

}
