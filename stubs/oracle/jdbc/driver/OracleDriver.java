/*
 * Stand-in for Oracle Database and its JDBC driver. It accepts the thin URLs
 * jdbc:oracle:thin:@HOST:PORT/SERVICE and jdbc:oracle:thin:@HOST:PORT:SID and hands on to H2 in its
 * Oracle mode: one database for each service or SID, kept in files in the folder that the system
 * property oracle.stub.dir names (target/oracle when unset). A database it creates gets the PLM
 * schema, plm.sql, that ships with the plug-in.
 */
package oracle.jdbc.driver;

import org.h2.tools.RunScript;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {
    private static final Pattern THIN = Pattern.compile("jdbc:oracle:thin:@[^:/]+:\\d+[/:](\\w+)");

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher matcher = THIN.matcher(url);
        if (!matcher.matches()) {
            return null;
        }
        Path file = Paths.get(System.getProperty("oracle.stub.dir", "target/oracle"), matcher.group(1)).toAbsolutePath();
        boolean created = !Files.exists(Paths.get(file + ".mv.db"));
        Connection conn = new org.h2.Driver().connect("jdbc:h2:" + file + ";MODE=Oracle", info);
        if (created) {
            try (Reader schema = new InputStreamReader(OracleDriver.class.getResourceAsStream("/plm.sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(conn, schema);
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        return conn;
    }

    @Override
    public boolean acceptsURL(String url) {
        return THIN.matcher(url).matches();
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
