/*
 * Runs JDBC queries and statement batches against the database chosen by the current thread's
 * DBConfig. Each call opens a new connection and closes it with try-with-resources. Queries return
 * rows as Object arrays and wrap SQLException in RuntimeException. executeSql instead runs
 * statements in order and reports the first failure in a ReturnMsg. The thread's dbConfig must be
 * set before any call.
 */
package com.garvarel.tablegen.util;

import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据库操作:每次调用按dbConfig打开连接,用完关闭
 *
 */
public class DBUtil {

	/**
	 * Thread-local, so two threads can work on different databases at once. On a thread that never
	 * set it, get() returns null and getConnection throws NullPointerException.
	 */
	public static final ThreadLocal<DBConfig> dbConfig = new ThreadLocal<DBConfig>();// 当前线程的数据库连接信息

	private static Connection getConnection() throws SQLException {
		DBConfig config = dbConfig.get();
		try {
			// Loading the class runs its static initializer, which is where JDBC drivers register
			// with DriverManager.
			Class.forName(config.getDriver());
		} catch (ClassNotFoundException e) {
			throw new SQLException("找不到驱动类:" + config.getDriver(), e);
		}
		return DriverManager.getConnection(config.getUrl(), config.getUsername(), config.getPassword());
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		// A null params array binds nothing; otherwise values bind to placeholders 1..n in order.
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/**
	 * 查询第一行第一列,没有数据返回null
	 */
	public static Object getSingle(String sql, Object... params) {
		List<Object[]> list = queryByNativeSQLObj(sql, params);
		// Gives null both when there are no rows and when the first column is null.
		return list.isEmpty() ? null : list.get(0)[0];
	}

	/**
	 * 查询,每行为一个Object[]
	 */
	public static List<Object[]> queryByNativeSQLObj(String sql, Object... params) {
		List<Object[]> list = new ArrayList<Object[]>();
		try (Connection conn = getConnection();
				PreparedStatement ps = prepare(conn, sql, params);
				ResultSet rs = ps.executeQuery()) {
			// Each row is copied into a new array before the result set closes.
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					row[i] = rs.getObject(i + 1);
				}
				list.add(row);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return list;
	}

	public static ReturnMsg executeSql(String sql, Object... params) {
		// Called with no varargs, params is an empty array and nothing is bound.
		return executeSql(Collections.singletonList(sql), null, Collections.singletonList(params));
	}

	public static ReturnMsg executeSql(List<String> sqlList) {
		return executeSql(sqlList, null, null);
	}

	public static ReturnMsg executeSql(List<String> sqlList, List<String> colNameList) {
		return executeSql(sqlList, colNameList, null);
	}

	/**
	 * 按顺序执行sql,遇到第一个错误即停止
	 * @param sqlList sql语句
	 * @param colNameList 与sqlList对应的字段名,可为null
	 * @param paramList 与sqlList对应的参数,可为null
	 * @return 出错时success为false,msg为数据库的错误信息,colName为出错语句对应的字段
	 */
	public static ReturnMsg executeSql(List<String> sqlList, List<String> colNameList, List<Object[]> paramList) {
		ReturnMsg returnMsg = new ReturnMsg();
		int i = 0;
		// One connection serves the whole list. i is declared outside the loop so the catch can
		// tell which statement failed, e.g. a failure on the third reports colNameList.get(2).
		// Under JDBC's default auto-commit, statements that ran before the failure stay applied.
		try (Connection conn = getConnection()) {
			for (; i < sqlList.size(); i++) {
				// If paramList is given, it needs an entry at every index of sqlList; a null entry
				// binds nothing.
				try (PreparedStatement ps = prepare(conn, sqlList.get(i), paramList == null ? null : paramList.get(i))) {
					ps.execute();
				}
			}
		} catch (SQLException e) {
			returnMsg.setSuccess(false);
			returnMsg.setMsg(e.getMessage());
			// If opening the connection fails, i is still 0 and the first entry is reported.
			if (colNameList != null && i < colNameList.size()) {
				returnMsg.setColName(colNameList.get(i));
			}
		}
		return returnMsg;
	}

}
