/*
 * Checks ConnOra's statements and queries against a fresh H2-backed database in a temporary
 * folder, using connection details taken from the BH_CAPP_Oracle preference. It also checks that
 * SendDrawingToCappAction builds the same thin URL from that preference and that the URL connects.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.kernel.TCComponentUser;
import com.teamcenter.rac.kernel.TCSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The CAPP database, reached through the preference BH_CAPP_Oracle, on the Oracle stand-in. */
class ConnOraTest {
    @TempDir
    Path dir;

    @Test
    void changesAndReadsRowsOfTheCappDatabase() throws Exception {
        System.setProperty("oracle.stub.dir", dir.toString());
        TCSession session = new TCSession(new TCComponentUser("u", "u"));
        // The values are host, service, user and password; localhost and capp become the URL
        // asserted below.
        session.getPreferenceService().setStringValues("BH_CAPP_Oracle", "localhost", "capp", "cappuser", "secret");

        ConnOra conn = new ConnOra(session);
        // As asserted, delOrUp is true only when rows change. Create changes none, the insert adds
        // one, and the update matches no MSG.
        assertFalse(conn.delOrUp("create table TASK (MSG varchar2(64), STATUS varchar2(16))"));
        assertTrue(conn.delOrUp("insert into TASK values ('A100-B', '未开始')"));
        assertFalse(conn.delOrUp("update TASK set STATUS = '完成' where MSG = 'A100-C'"));
        ResultSet rs = conn.query("select MSG, STATUS from TASK");
        assertTrue(rs.next());
        assertEquals("A100-B", rs.getString(1));
        assertEquals("未开始", rs.getString(2));
        conn.closeConn();
        // After closeConn, a query is expected to throw SQLException.
        assertThrows(SQLException.class, () -> conn.query("select MSG from NO_SUCH_TABLE"));

        Map<String, Object> param = new SendDrawingToCappAction(new AbstractAIFApplication(session, null) {
        }, null, null).readyParamMap();
        assertEquals("jdbc:oracle:thin:@localhost:1521/capp", param.get("url"));
        DriverManager.getConnection((String) param.get("url"), (String) param.get("user"), (String) param.get("password")).close();
    }
}
