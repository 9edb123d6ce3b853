/*
 * Builds Oracle thin-driver connection settings from a four-value session preference, then serves
 * raw SQL queries and updates over JDBC. Each call to query or delOrUp opens a new connection
 * through getconn and stores it in the conn field. query leaves that connection and its result set
 * open, so the caller must read the rows before calling closeConn. delOrUp closes its own
 * connection in every case.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnOra {
   static String driverClass = "oracle.jdbc.driver.OracleDriver";
   private String url;
   private String user;
   private String password;
   Connection conn = null;
   ResultSet resultSet = null;
   Statement statement;

   public ConnOra(TCSession session) throws TCException {
      TCPreferenceService preferenceService = session.getPreferenceService();
      String[] values = preferenceService.getStringValues("BH_CAPP_Oracle");
      // The preference must hold exactly four values: host, service name, user and password. With
      // any other count only a message is printed and the fields stay null.
      if(values.length != 4) {
         System.out.println("未正确获取到首选项信息！");
      } else {
         // The port is fixed at 1521, so host "db1" with service "orcl" gives
         // jdbc:oracle:thin:@db1:1521/orcl.
         this.url = "jdbc:oracle:thin:@" + values[0] + ":1521/" + values[1];
         this.user = values[2];
         this.password = values[3];
         System.out.println("获取连接Oracle数据库信息成功！\n url = " + this.url + "\n user = " + this.user + "\n pw = ******");
      }

   }

   /**
    * A failed connect is printed and thrown, so no earlier connection is handed back.
    */
   public Connection getconn() throws SQLException {
      System.out.println("...连接Oracle工具开始执行");

      try {
         Class.forName(driverClass);
         this.conn = DriverManager.getConnection(this.url, this.user, this.password);
         System.out.println("连接成功");
      } catch (SQLException e) {
         e.printStackTrace();
         throw e;
      } catch (ClassNotFoundException cnfe) {
         cnfe.printStackTrace();
      }

      return this.conn;
   }

   public ResultSet query(String sql) throws SQLException {
      System.out.println("开始执行query方法");
      // Every call replaces conn with a new connection, so closeConn afterwards closes only the
      // one behind the latest result set.
      this.conn = this.getconn();

      try {
         System.out.println("开始组织并执行具体的sql语句···");
         this.statement = this.conn.createStatement();
         this.resultSet = this.statement.executeQuery(sql);
      } catch (SQLException e) {
         e.printStackTrace();
         throw e;
      }

      return this.resultSet;
   }

   public void closeConn() {
      try {
         this.conn.close();
      } catch (SQLException e) {
         e.printStackTrace();
      }

   }

   public boolean delOrUp(String sql) throws SQLException {
      this.conn = this.getconn();
      boolean actResult = false;

      try {
         Statement statement = this.conn.createStatement();
         int flag = statement.executeUpdate(sql);
         // Returns true only when at least one row changed. An SQL error in the statement is
         // printed and yields false rather than being thrown, while a connect failure from getconn
         // still throws.
         if(flag > 0) {
            actResult = true;
         }
      } catch (SQLException e) {
         e.printStackTrace();
         return actResult;
      } finally {
         // Runs on both the success and the error path, so no connection from this method stays
         // open.
         try {
            this.conn.close();
         } catch (SQLException e1) {
            e1.printStackTrace();
         }

      }

      return actResult;
   }
}
