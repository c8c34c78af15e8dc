package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * 替身(stand-in),不是真正的数据库驱动:Oracle、DM、SQL Server替身驱动的公共部分。
 * 接受该数据库自己的JDBC URL,改连target/standin/下的H2文件库(该数据库的兼容模式),
 * 每次连接时运行同一包下的catalogue.sql,建立DAO读取的系统目录。
 */
public abstract class H2StandInDriver implements Driver {

	private final String urlPrefix;// 接受的URL前缀

	private final String name;// H2库文件名

	private final String mode;// H2兼容模式

	protected H2StandInDriver(String urlPrefix, String name, String mode) {
		this.urlPrefix = urlPrefix;
		this.name = name;
		this.mode = mode;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// Unlike a real driver, this ignores the URL's host, port and database: every connection
		// opens one local H2 file and reruns catalogue.sql.
		Connection conn = DriverManager.getConnection("jdbc:h2:./target/standin/" + name + ";MODE=" + mode, info);
		String script = getClass().getPackage().getName().replace('.', '/') + "/catalogue.sql";
		try (Statement st = conn.createStatement()) {
			st.execute("runscript from 'classpath:/" + script + "'");
		} catch (SQLException e) {
			conn.close();
			throw e;
		}
		return conn;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(urlPrefix);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

}
