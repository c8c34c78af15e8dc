package com.garvarel.tablegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.util.DBUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * MySQL:127.0.0.1:3306上的MariaDB,库test
 */
public class MySqlTableGenTest extends TableGenTestBase {

	@Override
	protected DBConfig dbConfig() {
		return new DBConfig("com.mysql.cj.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/test", "root", "");
	}

	@Override
	protected String columnsSql() {
		return "select COLUMN_NAME, COLUMN_TYPE, IS_NULLABLE, COLUMN_COMMENT from information_schema.columns"
				+ " where table_schema = database() and table_name = ?";
	}

	@Override
	protected String tableCommentSql() {
		return "select TABLE_COMMENT from information_schema.tables where table_schema = database() and table_name = ?";
	}

	@Override
	protected List<String> createdColumns() {
		return Arrays.asList("AMOUNT double YES 金额", "CODE varchar(10) YES ", "DOC longtext YES 文档",
				"ID int(11) NO 主键", "NAME varchar(20) YES 名称", "PIC longblob YES 图片");
	}

	@Override
	protected List<String> updatedColumns() {
		return Arrays.asList("AMOUNT double YES 金额", "CODE varchar(30) NO ", "DOC longtext YES 文档",
				"ID int(11) NO 主键", "MEMO varchar(50) YES 备注", "NAME varchar(20) YES 姓名", "PIC longblob YES 图片");
	}

	/** 有数据时缩短文本长度被拒绝,字段不变 */
	@Test
	public void refusesShorteningColumnWithData() {
		assertTrue(TableGenUtil.editTable(dbConfig(), sample()).isSuccess());
		DBUtil.executeSql("insert into " + TABLE + " (ID, NAME) values (1, 'abc')");
		TableGen tableGen = sample();
		tableGen.getColList().get(1).setDataLength(5L);
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), tableGen);
		assertFalse(returnMsg.isSuccess());
		assertEquals("当前列有数据,文本长度要比原长度大,原长度是20", returnMsg.getMsg());
		assertEquals("名称", returnMsg.getColName());
		assertTrue(rows(columnsSql()).contains("NAME varchar(20) YES 名称"));
	}

	/** 数据库拒绝的语句:success为false,带数据库的错误信息 */
	@Test
	public void reportsRejectedStatement() {
		TableGen tableGen = sample();
		tableGen.getColList().get(2).setFieldName("NAME");
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), tableGen);
		assertFalse(returnMsg.isSuccess());
		assertTrue(returnMsg.getMsg(), returnMsg.getMsg().contains("Duplicate column name 'NAME'"));
	}

}
