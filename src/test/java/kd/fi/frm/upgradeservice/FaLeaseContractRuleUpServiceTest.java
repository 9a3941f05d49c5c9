/*
 * Tests FaLeaseContractRuleUpService's after-SQL step against a fresh in-memory H2 database for
 * each test, loaded from the classpath script t_ai_schema.sql. Each test seeds t_ai_recdatarule,
 * runs the step and compares row counts or column values, read back as flat string lists. The
 * first test runs the step twice so that rerun behaviour is covered too.
 */
package kd.fi.frm.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;

class FaLeaseContractRuleUpServiceTest {

    /**
     * A static counter, so each test gets a database name of its own and sees no rows from another
     * test.
     */
    private static int databases;

    private String url;

    @BeforeEach
    void createSchema() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // which is needed because every helper call opens and closes its own connection.
        url = "jdbc:h2:mem:fi" + databases++ + ";DB_CLOSE_DELAY=-1";
        // The DB stub resolves route fi through db.fi.url, so this points that route at this
        // test's database.
        System.setProperty("db.fi.url", url);
        sql("RUNSCRIPT FROM 'classpath:/t_ai_schema.sql'");
    }

    @Test
    void addsLeaseRulesToEachActiveRuleOfTheApp() throws SQLException {
        // Only rules 1 and 2 have both the app value and flag '0'; rule 3 has flag '1' and rule 4
        // has another app, so neither should get entries.
        sql("INSERT INTO t_ai_recdatarule VALUES (1, '83bfebc800001aac', '0'), (2, '83bfebc800001aac', '0'),"
                + " (3, '83bfebc800001aac', '1'), (4, 'otherapp', '0')");

        for (int run = 1; run <= 2; run++) {
            assertTrue(upgrade().isSuccess());
            // The six shared tables keep the same counts after the second run, while the rule
            // entries grow by 12 per qualifying rule and run, for example 24 for rule 1 after run
            // 2.
            assertEquals(List.of("2", "2", "5", "5", "5", "5"), rows("SELECT (SELECT COUNT(*) FROM t_ai_amounttypeentry),"
                    + " (SELECT COUNT(*) FROM t_ai_amounttypeentry_l), (SELECT COUNT(*) FROM t_ai_rec_common_filter),"
                    + " (SELECT COUNT(*) FROM t_ai_rec_common_filter_l), (SELECT COUNT(*) FROM t_ai_rec_common_entry),"
                    + " (SELECT COUNT(*) FROM t_ai_acctfieldmapentry)"));
            // The rule entries are added again on every run, each with an id of its own.
            assertEquals(List.of("1", String.valueOf(12 * run), String.valueOf(12 * run),
                            "2", String.valueOf(12 * run), String.valueOf(12 * run)),
                    rows("SELECT fid, COUNT(*), COUNT(DISTINCT fentryid) FROM t_ai_recdataruleentry GROUP BY fid ORDER BY fid"));
        }
        // Each of the twelve entries of a rule has a sequence of its own.
        assertEquals(List.of("12"), rows("SELECT COUNT(DISTINCT fseq) FROM t_ai_recdataruleentry WHERE fid = 1"));
        // The rows come back flattened as fnumber, fperiod, fbizdate per row, so two rows give six
        // values, with a single space in the empty date columns.
        assertEquals(List.of("fa_card_lease", " ", "finaccountdate", "lease_close", " ", " "),
                rows("SELECT fnumber, fperiod, fbizdate FROM t_ai_rec_common_filter"
                        + " WHERE fid IN (2097953196051083264, 2097280088130530304) ORDER BY fnumber"));
    }

    @Test
    void writesNothingWithoutAnActiveRuleOfTheApp() throws SQLException {
        // Neither rule qualifies, so every target table must stay empty.
        sql("INSERT INTO t_ai_recdatarule VALUES (3, '83bfebc800001aac', '1'), (4, 'otherapp', '0')");

        assertTrue(upgrade().isSuccess());
        assertEquals(List.of("0", "0", "0"), rows("SELECT (SELECT COUNT(*) FROM t_ai_amounttypeentry),"
                + " (SELECT COUNT(*) FROM t_ai_rec_common_filter), (SELECT COUNT(*) FROM t_ai_recdataruleentry)"));
    }

    @Test
    void failingStatementFailsTheStep() throws SQLException {
        sql("INSERT INTO t_ai_recdatarule VALUES (1, '83bfebc800001aac', '0')");
        // Dropping a table the step writes to makes one of its statements fail.
        sql("DROP TABLE t_ai_rec_common_filter");

        UpgradeResult result = upgrade();
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().startsWith("UPGRADE LEASE_CONTRACT REC DATA RULE ERROR"), result.getErrorInfo());
        // No rule entry is left behind after the failure.
        assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM t_ai_recdataruleentry"));
    }

    private UpgradeResult upgrade() {
        // Calls only the after-SQL step, with route key fi.
        return new FaLeaseContractRuleUpService().afterExecuteSqlWithResult("1.0", "1", "fi", "upgrade.sql");
    }

    private void sql(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private List<String> rows(String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                // Adds every column of every row in order, so the GROUP BY query above yields fid,
                // count and distinct count for rule 1 and then for rule 2.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    values.add(resultSet.getString(i));
                }
            }
        }
        return values;
    }
}
