package oracle.standin;

import java.sql.DriverManager;
import java.sql.SQLException;

import standin.H2StandInDriver;

/**
 * 替身(stand-in),不是真正的Oracle驱动:URL jdbc:oracle:thin:@主机:端口:实例,
 * 改连H2(Oracle兼容模式)的target/standin/oracle,系统目录见catalogue.sql。
 */
public class OracleStandInDriver extends H2StandInDriver {

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public OracleStandInDriver() {
		// Unlike Oracle's driver, this ignores the URL's host and instance.
		super("jdbc:oracle:thin:@", "oracle", "Oracle");
	}

}
