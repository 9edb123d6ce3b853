/*
 * Holds one Oracle JDBC connection in a field that is opened on demand by openDataBase and reused
 * until closeDataBase closes it. Connection settings come from explicit arguments or from a
 * three-value session preference. The query methods return live result sets bound to that shared
 * connection. The modify methods open, run and then close it, so a caller must finish reading any
 * rows before running an update. SQL errors are printed rather than thrown, so a failed query
 * returns null. The table helpers below build read-then-update-or-insert steps and counters on top
 * of these methods.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

public class DataBaseControl {
    Connection conn;
    ResultSet rs;
    PreparedStatement pstmt;
    Statement stmt;
    String strSQLQuery;
    /**
     * Set by orgQuery to a message naming the query when dbQuery gave back no result set.
     */
    public String str_Information = "";
    private String strDriver = "oracle.jdbc.driver.OracleDriver";
    private String strUrl = "";
    private String strUserName = "";
    private String strPassword = "";

    public DataBaseControl(String strDriver, String strUrl, String strUserName, String strPassword) {
        this.strDriver = strDriver;
        this.strUrl = strUrl;
        this.strUserName = strUserName;
        this.strPassword = strPassword;

        try {
            Class.forName(strDriver);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

    }

    public DataBaseControl(TCSession session) {
        // The preference needs exactly three values: the text placed after "@" (e.g.
        // localhost:1521:tc12), the user and the password. Otherwise an error box is shown and the
        // URL stays empty.
        String[] stringArray = session.getPreferenceService().getStringArray(4, "DFL2_SQL_Connect");
        if(stringArray != null && stringArray.length == 3) {
            this.strUrl = "jdbc:oracle:thin:@" + stringArray[0];
            this.strUserName = stringArray[1];
            this.strPassword = stringArray[2];
        } else {
            MessageBox.post("未配置DFL2_SQL_Connect首选项，无法获得连接信息!", "错误", 1);
        }

        try {
            Class.forName(this.strDriver);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

    }

    /**
     * Behaves like the single-argument constructor, but the preference name is passed in, and the
     * error box names that preference.
     */
    public DataBaseControl(TCSession session, String connect) {
        String[] stringArray = session.getPreferenceService().getStringArray(4, connect);
        if(stringArray != null && stringArray.length == 3) {
            this.strUrl = "jdbc:oracle:thin:@" + stringArray[0];
            this.strUserName = stringArray[1];
            this.strPassword = stringArray[2];
        } else {
            MessageBox.post("未配置" + connect + "首选项，无法获得连接信息!", "错误", 1);
        }

        try {
            Class.forName(this.strDriver);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

    }

    /**
     * The affected-row count and any SQL error are not reported to the caller, and the shared
     * connection is closed afterwards.
     */
    public void dbModify(String strSQLQuery) {
        this.openDataBase();

        try {
            this.stmt = this.conn.createStatement();
            this.stmt.executeUpdate(strSQLQuery);
        } catch (SQLException sqle2) {
            sqle2.printStackTrace();
        }

        this.closeDataBase();
    }

    public ResultSet dbQuery(String strSQLQuery) {
        ResultSet rs_result = null;
        // A connection is opened only when the field is null. The statement is kept in stmt so
        // that closeDataBase can close it together with the connection.
        if (this.conn == null) {
            this.openDataBase();
        }

        try {
            this.stmt = this.conn.createStatement();
            rs_result = this.stmt.executeQuery(strSQLQuery);
        } catch (SQLException sqle2) {
            sqle2.printStackTrace();
        }

        return rs_result;
    }

    /**
     * 带参数的查询
     */
    public ResultSet dbQuery2(String strSQLQuery, Object[] strs) {
        ResultSet rs_result = null;
        if (this.conn == null) {
            this.openDataBase();
        }

        try {
            PreparedStatement ps = this.conn.prepareStatement(strSQLQuery);
            // Elements are bound in array order, element i going to placeholder i+1 because JDBC
            // parameters start at 1.
            for (int i = 0; i < strs.length; i++) {
                ps.setObject(i + 1, strs[i]);
            }
            rs_result = ps.executeQuery();
        } catch (SQLException sqle2) {
            sqle2.printStackTrace();
        }

        return rs_result;
    }

    public ResultSet dbQuery3(String strSQLQuery) {
        ResultSet rs_result = null;
        if (this.conn == null) {
            this.openDataBase();
        }

        try {
            // A scrollable, read-only result set lets callers move backward or jump to a row,
            // unlike the forward-only default used by dbQuery.
            this.stmt = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs_result = this.stmt.executeQuery(strSQLQuery);
        } catch (SQLException sqle2) {
            sqle2.printStackTrace();
        }

        return rs_result;
    }

    /**
     * 带参数的更新
     */
    public void dbModify2(String strSQLQuery, Object[] strs) {
        this.openDataBase();

        try {
            PreparedStatement ps = this.conn.prepareStatement(strSQLQuery);
            for (int i = 0; i < strs.length; i++) {
                ps.setObject(i + 1, strs[i]);
            }
            ps.executeUpdate();
        } catch (SQLException sqle2) {
            sqle2.printStackTrace();
        }
        // Closing here also closes the connection that dbQuery and dbQuery2 share, so any result
        // set still held from them becomes unreadable.
        this.closeDataBase();
    }

    public void openDataBase() {
        try {
            // The connection is reopened when the field is null or already closed, so the next
            // call after closeDataBase gets a new connection. On failure an error box is shown and
            // conn keeps its old value.
            if (this.conn == null || this.conn.isClosed()) {
                this.conn = DriverManager.getConnection(this.strUrl, this.strUserName, this.strPassword);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            MessageBox.post("数据库连接错误" + sqle.getMessage(), "错误", 1);
        }

    }

    public void closeDataBase() {
        try {
            if (this.rs != null) {
                try {
                    this.rs.close();
                } catch (SQLException sqlec) {
                    sqlec.printStackTrace();
                }
            }

            // Each close has its own catch, so a failure closing the statement does not stop the
            // connection from being closed.
            if (this.stmt != null) {
                try {
                    this.stmt.close();
                } catch (SQLException sqlec) {
                    sqlec.printStackTrace();
                }
            }

            if (this.conn != null && !this.conn.isClosed()) {
                try {
                    this.conn.close();
                } catch (SQLException sqlecon) {
                    sqlecon.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts every row into a map from column name to string value, keeping row order in the
     * Vector. The connection is left open for the caller to close.
     */
    public Vector orgQuery(String strSQLQuery) {
        this.openDataBase();
        Vector v_result = new Vector();

        try {
            ResultSet rs_get = this.dbQuery(strSQLQuery);
            if (rs_get != null) {
                ResultSetMetaData metaData = rs_get.getMetaData();
                int i_ColumnCount = metaData.getColumnCount();

                while (rs_get.next()) {
                    HashMap hm_unit = new HashMap();
                    for (int i = 1; i <= i_ColumnCount; ++i) {
                        // getString is used for every column, so numbers and dates come back as
                        // text. A repeated column name overwrites the earlier value in the map.
                        hm_unit.put(metaData.getColumnName(i), rs_get.getString(i));
                    }

                    v_result.add(hm_unit);
                }

                return v_result;
            }

            this.str_Information = "【" + strSQLQuery + "】" + "查询的结果集为空\n";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v_result;
    }

    /**
     * 获取意见
     */
    public String getTaskIdea(String uid) throws Exception {
        this.openDataBase();
        String query = "select IDEA from PLM_Perform_Task where PUID= ?";
        ResultSet rs = this.dbQuery2(query, new Object[]{uid});
        String taskIdea = "";
        // Returns "" when no row matches uid. The row is read before closeDataBase because closing
        // invalidates rs.
        if (rs.next()) {
            taskIdea = rs.getString(1);
            System.out.println("taskIdea=" + taskIdea);
        }
        this.closeDataBase();
        return taskIdea;
    }

    /**
     * 设置意见（存在则更新，否则插入）
     */
    public void setTaskIdea(String uid, String idea) throws Exception {
        this.openDataBase();
        String query = "select IDEA from PLM_Perform_Task where PUID= ?";
        ResultSet rs = this.dbQuery2(query, new Object[]{uid});
        // Whether to update or insert depends on whether a row exists. The check must finish
        // before dbModify2, because dbModify2 closes the shared connection.
        if (rs.next()) {
            String upin = "update PLM_Perform_Task set  IDEA= ?  where PUID= ?";
            this.dbModify2(upin, new Object[]{idea, uid});
        } else {
            String upin = "insert into PLM_Perform_Task(PUID,IDEA) values ( ? , ?  )";
            this.dbModify2(upin, new Object[]{uid, idea});
        }
        this.closeDataBase();
    }

    /**
     * 获取流水码
     *
     * @param col 流水码格式
     */
    public String getNewCode(String type, String prefix, String col) throws Exception {
        this.openDataBase();
        String query = "select PREFIX,LSH from PLM_LSH where PLMTYPE= ? and PREFIX= ?";
        ResultSet rs = this.dbQuery2(query, new Object[]{type, prefix});
        // col is also the value stored for a new prefix, as the comment before the insert below
        // explains.
        String lshstr = col == null ? "0" : col;
        String pre = "";
        String lsh = "";
        if (rs.next()) {
            pre = rs.getString(1);
            lsh = rs.getString(2);
            System.out.println("sspre=" + pre);
            System.out.println("sslsh=" + lsh);
            if ("".equals(lsh)) {
                throw new Exception("流水码为空！");
            }
            // The stored counter is incremented and formatted with col as a DecimalFormat pattern.
            // For example, stored "0041" with col "0000" gives 41+1=42, formatted "0042", so
            // prefix "pz" yields "pz0042". A counter that is not a number throws
            // NumberFormatException.
            int ls = Integer.parseInt(lsh) + 1;
            lshstr = ls + "";
            if (col != null) {
                DecimalFormat df = new DecimalFormat(col);
                lshstr = df.format(ls);
            }
            String upin = "update PLM_LSH set  LSH= ?  where PLMTYPE= ? and PREFIX= ? ";
            // The formatted value is written back, so the next call starts from 42.
            this.dbModify2(upin, new Object[]{lshstr, type, prefix});
        } else {
            // With no row, col itself ("0" when col is null) is stored and used as the first
            // code, e.g. prefix + "0000".
            String upin = "insert into PLM_LSH(PLMTYPE,PREFIX,LSH) values ( ? , ? , ? )";
            this.dbModify2(upin, new Object[]{type, prefix, lshstr});
        }
        this.closeDataBase();
        String newId = prefix + lshstr;
        return newId;
    }

    /**
     * 按 WF_MJID 更新或插入 WF_MJ_XJ_T 记录
     */
    public void setSqlConn(String mjId, String yxj, String time, String user) throws Exception {
        this.openDataBase();
        String query = "select WF_MJID from WF_MJ_XJ_T where WF_MJID = ? ";
        ResultSet rs = this.dbQuery2(query, new Object[]{mjId});
        String wfmjid = "";
        // The row is keyed by mjId. A match updates priority, date and user, and otherwise a new
        // row is inserted with all four values.
        if (rs.next()) {
            System.out.println("更新");
            wfmjid = rs.getString(1);
            System.out.println("wfmjid=" + wfmjid);
            String upup = "UPDATE  WF_MJ_XJ_T set WF_YXJ = ? ,WF_DATE= ?, WF_USER = ? WHERE WF_MJID = ? ";
            this.dbModify2(upup, new Object[]{yxj, time, user, mjId});
        } else {
            System.out.println("插入");
            System.out.println("wfmjid=" + mjId);
            String upin = "insert into WF_MJ_XJ_T(WF_MJID,WF_YXJ,WF_DATE,WF_USER) values ( ?,? , ? , ? )";
            this.dbModify2(upin, new Object[]{mjId, yxj, time, user});
        }
        this.closeDataBase();
    }

    /**
     * values must hold exactly three elements in the order ITEM_ID, ZHANGTAO, WAREHOUSE. The
     * result is "" when nothing matches.
     */
    public String getNum(Object[] values) throws Exception {
        this.openDataBase();
        String sql = "select NUM from DFL_OLD_ITEM where ITEM_ID= ? and ZHANGTAO= ? and WAREHOUSE= ?";
        String num = "";
        ResultSet rs = this.dbQuery2(sql, values);
        if (rs.next()) {
            num = rs.getString(1);
        }
        this.closeDataBase();
        return num;
    }

    public double getNums(String sql) throws Exception {
        this.openDataBase();
        double nums = 0;
        // The caller's SQL is run as given, and only the first column of the first row is read.
        ResultSet rs = this.dbQuery(sql);
        if (rs.next()) {
            // Read as a double, so a fractional part is kept; with no row the result is 0.
            nums = rs.getDouble(1);
        }
        this.closeDataBase();
        return nums;
    }

    /**
     * Connects with explicit settings and asks for the next code of type PLMITEMID with prefix
     * "pz" and pattern "0000". This writes to PLM_LSH: with no row it inserts "0000" and prints
     * pz0000, and with a stored "0000" it prints pz0001.
     */
    public static void main(String[] args) {
        try {
            String str_DataBaseDriver = "oracle.jdbc.driver.OracleDriver";
            String str_URL = "jdbc:oracle:thin:@localhost:1521:tc12";
            String str_UserName = "infodba";
            String str_Password = "<password>";
            DataBaseControl dbc = new DataBaseControl(str_DataBaseDriver,
                    str_URL,
                    str_UserName,
                    str_Password);
            System.out.println("连接成功");
            String newid = dbc.getNewCode("PLMITEMID", "pz", "0000");
            System.out.println(newid);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
