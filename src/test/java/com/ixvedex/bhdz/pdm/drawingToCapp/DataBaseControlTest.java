package com.ixvedex.bhdz.pdm.drawingToCapp;

import com.teamcenter.rac.kernel.TCComponentUser;
import com.teamcenter.rac.kernel.TCSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The PLM database helpers on the Oracle stand-in, one fresh database folder for the class. */
class DataBaseControlTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void databaseFolder() {
        System.setProperty("oracle.stub.dir", dir.toString());
    }

    private static DataBaseControl plm() {
        // The SID form of the URL selects database plm, the same for every call.
        return new DataBaseControl("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@localhost:1521:plm", "infodba", "pw");
    }

    @Test
    void newCodeStartsAtTheFormatThenCountsUpFormatted() throws Exception {
        // Each prefix counts on its own and pads to the format's width: pz goes 0000, 0001, 0002,
        // while qa starts again at 0000.
        assertEquals("pz0000", plm().getNewCode("PLMITEMID", "pz", "0000"));
        assertEquals("pz0001", plm().getNewCode("PLMITEMID", "pz", "0000"));
        assertEquals("qa0000", plm().getNewCode("PLMITEMID", "qa", "0000"));
        assertEquals("pz0002", plm().getNewCode("PLMITEMID", "pz", "0000"));
        // With no format the number is not padded, giving nf0 then nf1.
        assertEquals("nf0", plm().getNewCode("PLMITEMID", "nf", null));
        assertEquals("nf1", plm().getNewCode("PLMITEMID", "nf", null));
    }

    @Test
    void taskIdeaAndWorkflowRowsAreInsertedThenUpdated() throws Exception {
        DataBaseControl dbc = plm();
        // An unknown task gives an empty string, not null.
        assertEquals("", dbc.getTaskIdea("T1"));
        dbc.setTaskIdea("T1", "同意");
        // A second idea for T1 replaces the first one.
        dbc.setTaskIdea("T1", "驳回");
        assertEquals("驳回", dbc.getTaskIdea("T1"));

        dbc.setSqlConn("M1", "1", "2026-12-01", "u1");
        // The same WF_MJID again updates the row, so the single row below carries the second
        // call's values.
        dbc.setSqlConn("M1", "2", "2026-12-02", "u2");
        List<Map<String, String>> rows = dbc.orgQuery("select WF_MJID, WF_YXJ, WF_DATE, WF_USER from WF_MJ_XJ_T");
        dbc.closeDataBase();
        assertEquals(List.of(Map.of("WF_MJID", "M1", "WF_YXJ", "2", "WF_DATE", "2026-12-02", "WF_USER", "u2")), rows);
        // The test expects orgQuery to answer after closeDataBase. The two setTaskIdea calls leave
        // one PLM_Perform_Task row.
        assertEquals(1, dbc.orgQuery("select PUID from PLM_Perform_Task").size());
    }

    @Test
    void numsAreReadFromOldItems() throws Exception {
        DataBaseControl dbc = plm();
        String insert = "insert into DFL_OLD_ITEM(ITEM_ID,ZHANGTAO,WAREHOUSE,NUM) values (?,?,?,?)";
        dbc.dbModify2(insert, new Object[]{"I1", "Z1", "W1", 5});
        dbc.dbModify2(insert, new Object[]{"I1", "Z1", "W2", 7});
        // The three keys pick the W2 row's NUM as a string. A combination with no row gives "".
        assertEquals("7", dbc.getNum(new Object[]{"I1", "Z1", "W2"}));
        assertEquals("", dbc.getNum(new Object[]{"I1", "Z2", "W1"}));
        // getNums returns the sum 5 + 7 as the double 12.0.
        assertEquals(12.0, dbc.getNums("select sum(NUM) from DFL_OLD_ITEM"));
    }

    @Test
    void sessionConstructorsReadTheirPreference() throws Exception {
        TCSession session = new TCSession(new TCComponentUser("u", "u"));
        session.getPreferenceService().setStringValues("DFL2_SQL_Connect", "localhost:1521/plm2", "infodba", "pw");
        session.getPreferenceService().setStringValues("OTHER_SQL_Connect", "localhost:1521/plm3", "infodba", "pw");
        // The one-argument constructor reads DFL2_SQL_Connect, whose database plm2 is shared by
        // both calls, so the second code is ab0001.
        assertEquals("ab0000", new DataBaseControl(session).getNewCode("T", "ab", "0000"));
        assertEquals("ab0001", new DataBaseControl(session).getNewCode("T", "ab", "0000"));
        // OTHER_SQL_Connect points to plm3, whose counter is fresh.
        assertEquals("ab0000", new DataBaseControl(session, "OTHER_SQL_Connect").getNewCode("T", "ab", "0000"));

        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // A session without the preference prints a message instead of throwing.
            new DataBaseControl(new TCSession(new TCComponentUser("u", "u")));
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("未配置DFL2_SQL_Connect首选项，无法获得连接信息!"));
    }
}
