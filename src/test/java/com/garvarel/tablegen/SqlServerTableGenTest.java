package com.garvarel.tablegen;

import com.garvarel.tablegen.entity.DBConfig;

import java.util.Arrays;
import java.util.List;

/**
 * SQL Server:stubs/下的替身驱动(H2,MSSQLServer兼容模式)
 */
public class SqlServerTableGenTest extends TableGenTestBase {

	@Override
	protected DBConfig dbConfig() {
		return new DBConfig("sqlserver.standin.SqlServerStandInDriver",
				"jdbc:sqlserver://localhost:1433;databaseName=test", "sa", "");
	}

	@Override
	protected String columnsSql() {
		// The left join keeps columns without a property, which then show null.
		return "select c.name, ty.name, c.max_length, c.precision, c.scale, c.is_nullable, p.value"
				+ " from sys.columns c join sys.tables t on t.object_id = c.object_id"
				+ " join sys.types ty on ty.user_type_id = c.user_type_id"
				+ " left join sys.extended_properties p on p.major_id = c.object_id and p.minor_id = c.column_id"
				+ " where t.name = ?";
	}

	@Override
	protected String tableCommentSql() {
		// minor_id 0 selects the table's own property rather than a column's.
		return "select p.value from sys.extended_properties p join sys.tables t on t.object_id = p.major_id"
				+ " where p.minor_id = 0 and t.name = ?";
	}

	@Override
	protected List<String> createdColumns() {
		// varchar and varbinary show max_length -1 for the (max) forms, the value getColType2
		// turns back into (max); AMOUNT shows precision 10 and scale 2.
		return Arrays.asList("AMOUNT numeric 9 10 2 true 金额", "CODE varchar 10 0 0 true null",
				"DOC varchar -1 0 0 true 文档", "ID numeric 13 20 0 false 主键", "NAME varchar 20 0 0 true 名称",
				"PIC varbinary -1 0 0 true 图片");
	}

	@Override
	protected List<String> updatedColumns() {
		// Differs from createdColumns in CODE's length and nullability, NAME's comment and the
		// added MEMO.
		return Arrays.asList("AMOUNT numeric 9 10 2 true 金额", "CODE varchar 30 0 0 false null",
				"DOC varchar -1 0 0 true 文档", "ID numeric 13 20 0 false 主键", "MEMO varchar 50 0 0 true 备注",
				"NAME varchar 20 0 0 true 姓名", "PIC varbinary -1 0 0 true 图片");
	}

}
