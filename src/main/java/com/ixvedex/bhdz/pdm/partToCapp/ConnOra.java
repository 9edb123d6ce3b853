/*
 * Holds connection details for an Oracle database, read from the BH_CAPP_Oracle preference, and
 * runs SQL over JDBC with them. The constructor fills url, user and password. getconn opens a
 * fresh connection into the shared conn field, and query and delOrUp each call it before running
 * their statement. query leaves the connection open so the caller can read the result set and then
 * call closeConn, while delOrUp closes its own connection.
 */
package com.ixvedex.bhdz.pdm.partToCapp;

import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 *jdbc连接Oracle的工具类，连接信息取自首选项 BH_CAPP_Oracle
 */
public class ConnOra {
    /**
     * Loaded by name in getconn before each connection is requested.
     */
    static String driverClass = "oracle.jdbc.driver.OracleDriver";

    private String url;

    private String user;

    private String password;

    Connection conn = null;

    ResultSet resultSet = null;// 执行查询的结果集要放置到这个里面

    Statement statement;


    /**
     * 在其构造方法中，我们的目的是初始化整个Oracle数据库相关信息，具体是连接信息
     * 构造方法的目的只有一个，那就是当new这个对象时，能够初始化具体的数据库连接信息
     *
     * @throws TCException
     */
    public ConnOra(TCSession session) throws TCException {

        TCPreferenceService preferenceService = session.getPreferenceService();
        String[] values = preferenceService.getStringValues("BH_CAPP_Oracle");
        // Expects exactly four values, in the order host, service name, user and password. Any
        // other count only prints a message and leaves url, user and password null.
        if (values.length != 4) {
            System.out.println("未正确获取到首选项信息！");
        } else {
            // The port is fixed at 1521, so host "db1" with service "orcl" gives
            // jdbc:oracle:thin:@db1:1521/orcl.
            this.url = "jdbc:oracle:thin:@" + values[0] + ":1521/" + values[1];// OracleIP:port/数据库名
            this.user = values[2];// oracle用户名
            this.password = values[3];// 用户名对应登录密码

            System.out.println("获取连接Oracle数据库信息成功！"
                    + "\n url = " + this.url
                    + "\n user = " + this.user
                    + "\n pw = " + "******");

        }


    }

    public Connection getconn() throws SQLException {
        // 1.注册驱动
        System.out.println("...连接Oracle工具开始执行");
        try {

            Class.forName(driverClass);

            // Failures are printed and thrown, so on error no earlier conn is handed back.
            conn = DriverManager.getConnection(url, user, password);
            System.out.println("连接成功");
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        return conn;

    }

    public ResultSet query(String sql) throws SQLException {
        System.out.println("开始执行query方法");
        // Each call opens a new connection and replaces conn and statement, so a later closeConn
        // closes only the latest one. The returned ResultSet belongs to that connection and must
        // be read before closeConn.
        conn = getconn();
        try {
            System.out.println("开始组织并执行具体的sql语句···");
            statement = conn.createStatement();

            resultSet = statement.executeQuery(sql);

        } catch (SQLException e) {

            e.printStackTrace();
            throw e;
        }

        // A SQL failure is thrown above, so no earlier result set is handed back.
        return resultSet;
    }

    public void closeConn() {

        try {

            // Closing the connection also releases the statement and result set that query opened
            // on it.
            conn.close();
        } catch (SQLException e) {

            e.printStackTrace();
        }


    }


    /**
     * 删除和更改操作
     *
     * @param sql 需要执行的SQL语句
     * @return 执行是否成功
     * @throws SQLException
     */
    public boolean delOrUp(String sql) throws SQLException {
        // A SQLException from getconn is not caught here and reaches the caller.
        conn = getconn();// 用conn 接收返回值
        boolean actResult = false;
        try {
            Statement statement = conn.createStatement();// 定义一个statement 对象用来执行静态的sql语句
            int i = statement.executeUpdate(sql);// 执行insert delete 等时需要调用此函数
            // Gives true only when at least one row changed. Zero rows, or a SQL error (printed,
            // not thrown), gives false.
            if (i > 0) {
                actResult = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether or not the update worked, so this method never leaves its
                // connection open.
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return actResult;
    }


}
