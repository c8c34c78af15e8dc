/*
 * Wraps each connection from the parent driver in a proxy that removes "(+)" from SQL passed to
 * prepare methods before delegating.
 */
package dm.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import standin.H2StandInDriver;

/**
 * 替身(stand-in),不是真正的DM驱动:URL jdbc:dm://主机:端口,
 * 改连H2(Oracle兼容模式)的target/standin/dm,系统目录见catalogue.sql。
 * H2不认外连接标记(+),准备语句时将其去掉;SYSCOLUMNCOMMENTS每个字段都有一行,结果不变。
 */
public class DmStandInDriver extends H2StandInDriver {

	static {
		try {
			DriverManager.registerDriver(new DmStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public DmStandInDriver() {
		super("jdbc:dm://", "dm", "Oracle");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Connection conn = super.connect(url, info);
		if (conn == null) {
			return null;
		}
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (method.getName().startsWith("prepare") && args[0] instanceof String) {
						args[0] = ((String) args[0]).replace("(+)", "");
					}
					try {
						return method.invoke(conn, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

}
