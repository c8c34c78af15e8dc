package sqlserver.standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import standin.H2StandInDriver;

/**
 * 替身(stand-in),不是真正的SQL Server驱动:URL jdbc:sqlserver://主机:端口;databaseName=库名,
 * 改连H2(MSSQLServer兼容模式)的target/standin/sqlserver,系统目录见catalogue.sql。
 * 扩展属性MS_Description存为H2的表、字段注释(REMARKS)。
 */
public class SqlServerStandInDriver extends H2StandInDriver {

	static {
		try {
			DriverManager.registerDriver(new SqlServerStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public SqlServerStandInDriver() {
		super("jdbc:sqlserver://", "sqlserver", "MSSQLServer;NON_KEYWORDS=VALUE");
	}

	/**
	 * sp_addextendedproperty:名称,值,'SCHEMA',架构,'TABLE',表[,'COLUMN',字段]
	 */
	public static void addExtendedProperty(Connection conn, String... args) throws SQLException {
		// Unlike SQL Server, the property name (args[0]) and the schema (args[3]) are ignored, so
		// any property name is written as the table or column comment, and always in schema
		// PUBLIC.
		setProperty(conn, false, args[1], args[5], args.length > 7 ? args[7] : null);
	}

	/**
	 * sp_updateextendedproperty:参数同sp_addextendedproperty
	 */
	public static void updateExtendedProperty(Connection conn, String... args) throws SQLException {
		setProperty(conn, true, args[1], args[5], args.length > 7 ? args[7] : null);
	}

	/**
	 * 写注释:添加时属性不能已存在,修改时属性必须已存在
	 */
	private static void setProperty(Connection conn, boolean exists, String value, String table, String column)
			throws SQLException {
		String sql = column == null ? "select REMARKS from INFORMATION_SCHEMA.TABLES where TABLE_NAME = ?"
				: "select REMARKS from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME = ? and COLUMN_NAME = ?";
		boolean found;
		try (PreparedStatement ps = conn.prepareStatement(sql + " and TABLE_SCHEMA = 'PUBLIC'")) {
			ps.setString(1, table);
			if (column != null) {
				ps.setString(2, column);
			}
			try (ResultSet rs = ps.executeQuery()) {
				found = rs.next() && rs.getString(1) != null;
			}
		}
		if (found != exists) {
			throw new SQLException("Property MS_Description " + (exists ? "does not exist" : "already exists")
					+ " for " + table + (column == null ? "" : "." + column));
		}
		String target = column == null ? "table " + table : "column " + table + "." + column;
		try (PreparedStatement ps = conn.prepareStatement("comment on " + target + " is ?")) {
			ps.setString(1, value);
			ps.execute();
		}
	}

}
