package com.garvarel.tablegen;

import com.garvarel.tablegen.entity.DBConfig;

import java.util.Arrays;
import java.util.List;

/**
 * DM:stubs/下的替身驱动(H2,Oracle兼容模式)
 */
public class DMTableGenTest extends TableGenTestBase {

	@Override
	protected DBConfig dbConfig() {
		// Class.forName in DBUtil loads this driver class, and its static block registers it.
		return new DBConfig("dm.standin.DmStandInDriver", "jdbc:dm://localhost:5236", "sa", "");
	}

	@Override
	protected String columnsSql() {
		// Each row reads back as name, type, length, scale, nullable and comment, in that order.
		return "select a.NAME, a.TYPE$, a.LENGTH$, a.SCALE, a.NULLABLE$, b.COMMENT$ from SYSCOLUMNS a, SYSCOLUMNCOMMENTS b"
				+ " where a.ID = (select ID from SYSOBJECTS where NAME = b.TVNAME) and b.COLNAME = a.NAME and b.TVNAME = ?";
	}

	@Override
	protected String tableCommentSql() {
		return "select COMMENT$ from SYSTABLECOMMENTS where TVNAME = ?";
	}

	@Override
	protected List<String> createdColumns() {
		// Listed alphabetically because rows() sorts its output; CODE's empty comment reads back
		// as null.
		return Arrays.asList("AMOUNT NUMBER 10 2 Y 金额", "CODE VARCHAR2 10 null Y null",
				"DOC CLOB 2147483647 null Y 文档", "ID NUMBER 20 0 N 主键", "NAME VARCHAR2 20 null Y 名称",
				"PIC BLOB 2147483647 null Y 图片");
	}

	@Override
	protected List<String> updatedColumns() {
		// After the update, CODE has length 30 and is not null, NAME's comment is 姓名, and MEMO has
		// been added.
		return Arrays.asList("AMOUNT NUMBER 10 2 Y 金额", "CODE VARCHAR2 30 null N null",
				"DOC CLOB 2147483647 null Y 文档", "ID NUMBER 20 0 N 主键", "MEMO VARCHAR2 50 null Y 备注",
				"NAME VARCHAR2 20 null Y 姓名", "PIC BLOB 2147483647 null Y 图片");
	}

}
