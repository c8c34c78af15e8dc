/*
 * Runs the shared tests against a MySQL-protocol server on the local host and adds four cases: a
 * refused shortening of a text column that holds data, a statement the database rejects, a table
 * with the same name in another database, and two threads editing different databases at once.
 */
package com.garvarel.tablegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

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
		// table_schema = database() limits the read-back to the connected database;
		// ignoresSameNamedTableInOtherDatabase depends on this.
		return "select COLUMN_NAME, COLUMN_TYPE, IS_NULLABLE, COLUMN_COMMENT from information_schema.columns"
				+ " where table_schema = database() and table_name = ?";
	}

	@Override
	protected String tableCommentSql() {
		return "select TABLE_COMMENT from information_schema.tables where table_schema = database() and table_name = ?";
	}

	@Override
	protected List<String> createdColumns() {
		// MySQL keeps an empty comment as "", so CODE's row ends in a space after YES.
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
		// Creates the table first so that a row can be inserted before the change.
		assertTrue(TableGenUtil.editTable(dbConfig(), sample()).isSuccess());
		// Runs on the thread-local config set in dropTable.
		DBUtil.executeSql("insert into " + TABLE + " (ID, NAME) values (1, 'abc')");
		TableGen tableGen = sample();
		// Shrinks NAME (index 1) from 20 to 5 while a row holds 'abc'.
		tableGen.getColList().get(1).setDataLength(5L);
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), tableGen);
		assertFalse(returnMsg.isSuccess());
		// The exact message is asserted, and colName holds NAME's comment 名称, not the name NAME.
		assertEquals("当前列有数据,文本长度要比原长度大,原长度是20", returnMsg.getMsg());
		assertEquals("名称", returnMsg.getColName());
		// The column must be unchanged after the refusal.
		assertTrue(rows(columnsSql()).contains("NAME varchar(20) YES 名称"));
	}

	/** 数据库拒绝的语句:success为false,带数据库的错误信息 */
	@Test
	public void reportsRejectedStatement() {
		TableGen tableGen = sample();
		// Renames the column at index 2 to NAME, so the create lists NAME twice.
		tableGen.getColList().get(2).setFieldName("NAME");
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig(), tableGen);
		assertFalse(returnMsg.isSuccess());
		assertTrue(returnMsg.getMsg(), returnMsg.getMsg().contains("Duplicate column name 'NAME'"));
	}

	/** 同一服务器的其他库有同名表时:本库照常建表,改表只看本库的字段 */
	@Test
	public void ignoresSameNamedTableInOtherDatabase() {
		// Statements run on this thread's test database connection.
		DBUtil.executeSql("create database if not exists tg_other");
		DBUtil.executeSql("drop table if exists tg_other." + TABLE);
		DBUtil.executeSql("create table tg_other." + TABLE + " (ID int, MEMO varchar(50))");
		try {
			// Reruns the shared update test while the other table exists; finally drops the extra
			// database even if the test fails.
			updatesTable();
		} finally {
			DBUtil.executeSql("drop database tg_other");
		}
	}

	/** 两个线程同时用不同的库改表:各自只连自己的库,都成功 */
	@Test
	public void editsTwoDatabasesConcurrently() throws InterruptedException {
		final AtomicInteger failures = new AtomicInteger();
		List<Thread> threads = new ArrayList<Thread>();
		for (final DBConfig config : Arrays.asList(dbConfig(), new OracleTableGenTest().dbConfig())) {
			// Exceptions thrown in a thread other than the test's do not fail the test, so they
			// are counted as failures alongside false results.
			Thread thread = new Thread(() -> {
				for (int i = 0; i < 20; i++) {
					try {
						if (!TableGenUtil.editTable(config, sample()).isSuccess()) failures.incrementAndGet();
					} catch (RuntimeException e) {
						failures.incrementAndGet();
					}
				}
			});
			thread.start();
			threads.add(thread);
		}
		// Waits for both threads before reading the shared counter.
		for (Thread thread : threads) thread.join();
		assertEquals(0, failures.get());
	}

}
