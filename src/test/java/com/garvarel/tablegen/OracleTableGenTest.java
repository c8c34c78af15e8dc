package com.garvarel.tablegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.util.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Oracle:stubs/下的替身驱动(H2,Oracle兼容模式)
 */
public class OracleTableGenTest extends TableGenTestBase {

	@Override
	protected DBConfig dbConfig() {
		return new DBConfig("oracle.standin.OracleStandInDriver", "jdbc:oracle:thin:@localhost:1521:orcl", "sa", "");
	}

	@Override
	protected String columnsSql() {
		// Each row reads back as name, type, length, precision, scale, nullable and comment.
		return "select a.COLUMN_NAME, a.DATA_TYPE, a.DATA_LENGTH, a.DATA_PRECISION, a.DATA_SCALE, a.NULLABLE, b.COMMENTS"
				+ " from user_tab_columns a, user_col_comments b"
				+ " where b.TABLE_NAME = a.TABLE_NAME and b.COLUMN_NAME = a.COLUMN_NAME and a.TABLE_NAME = ?";
	}

	@Override
	protected String tableCommentSql() {
		return "select COMMENTS from user_tab_comments where TABLE_NAME = ?";
	}

	@Override
	protected List<String> createdColumns() {
		// Expected lengths are 22 for NUMBER and 4000 for CLOB and BLOB, with precision and scale
		// as requested.
		return Arrays.asList("AMOUNT NUMBER 22 10 2 Y 金额", "CODE VARCHAR2 10 null null Y null",
				"DOC CLOB 4000 null null Y 文档", "ID NUMBER 22 20 0 N 主键", "NAME VARCHAR2 20 null null Y 名称",
				"PIC BLOB 4000 null null Y 图片");
	}

	@Override
	protected List<String> updatedColumns() {
		return Arrays.asList("AMOUNT NUMBER 22 10 2 Y 金额", "CODE VARCHAR2 30 null null N null",
				"DOC CLOB 4000 null null Y 文档", "ID NUMBER 22 20 0 N 主键", "MEMO VARCHAR2 50 null null Y 备注",
				"NAME VARCHAR2 20 null null Y 姓名", "PIC BLOB 4000 null null Y 图片");
	}

	/** 数据库拒绝的修改:停在该语句,带数据库的错误信息和该字段 */
	@Test
	public void reportsRejectedColumnChange() {
		assertTrue(TableGenUtil.editTable(dbConfig(), sample()).isSuccess());
		// The 'abc' in NAME makes a numeric conversion of that column fail.
		DBUtil.executeSql("insert into " + TABLE + " (ID, NAME) values (1, 'abc')");
		TableGen tableGen = sample();
		// NAME (index 1) becomes number and CODE (index 2) gets a comment. The failure on NAME
		// must stop the batch before CODE's comment is written, which the last assert checks.
		tableGen.getColList().get(1).setFieldType("number");
		tableGen.getColList().get(2).setFieldComment("代码");
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), tableGen);
		assertFalse(returnMsg.isSuccess());
		assertTrue(returnMsg.getMsg(), returnMsg.getMsg().contains("abc"));
		assertEquals("名称", returnMsg.getColName());
		assertTrue(rows(columnsSql()).contains("CODE VARCHAR2 10 null null Y null"));
	}

	/** TestTableGen.main:第一次建表GC_T0001,第二次走修改,两次都成功 */
	@Test
	public void mainCreatesThenUpdatesSampleTable() {
		// Dropping the table first means the first run finds no table.
		DBUtil.executeSql("drop table if exists GC_T0001");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures stdout so that the ReturnMsg each run prints can be compared; the finally block
		// restores the original stream.
		System.setOut(new PrintStream(buffer, true));
		try {
			TestTableGen.main(new String[0]);
			TestTableGen.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String success = "ReturnMsg [success=true, msg=null, colName=null]" + System.lineSeparator();
		// Both runs must print exactly one success line each.
		assertEquals(success + success, buffer.toString());
		assertEquals("测试", DBUtil.getSingle("select COMMENTS from user_tab_comments where TABLE_NAME = 'GC_T0001'"));
		assertTrue(DBUtil.queryByNativeSQLObj("select 1 from user_tab_columns where TABLE_NAME = 'GC_T0001'").size() == 7);
	}

}
