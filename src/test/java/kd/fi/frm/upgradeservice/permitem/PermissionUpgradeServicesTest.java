/*
 * Tests two permission upgrade services through their before-SQL step against an in-memory H2
 * database on route sys, whose t_perm_grant table is created from stubs/perm_grant.sql and seeded
 * with three grants. Each service runs twice, and the grants table, read back sorted, must then
 * match an exact list, so a second run may add no duplicate rows. A last test leaves the route
 * unset and expects a failed result with an error prefix.
 */
package kd.fi.frm.upgradeservice.permitem;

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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

class PermissionUpgradeServicesTest {

    /**
     * The counter gives each test a database name of its own.
     */
    private static int databases;

    private String url;

    @BeforeEach
    void createGrants() throws SQLException {
        url = "jdbc:h2:mem:sys" + databases++ + ";DB_CLOSE_DELAY=-1";
        System.setProperty("db.sys.url", url);
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'stubs/perm_grant.sql'");
            // u1 and u2 hold item 47150e89000000ac on two different app and form pairs, while u3
            // holds another item and so must gain nothing.
            statement.execute("INSERT INTO t_perm_grant VALUES"
                    + " ('u1', '1VUEMJU4W57X', 'frm_reconciliation_scheme', '47150e89000000ac'),"
                    + " ('u2', '3815fd11000209ac', 'ai_reconciliation_scheme', '47150e89000000ac'),"
                    + " ('u3', '1VUEMJU4W57X', 'frm_reconciliation_scheme', 'otheritem')");
        }
    }

    @AfterEach
    void clearRoute() {
        // System properties are shared by the whole JVM, so the route is cleared after each test.
        System.clearProperty("db.sys.url");
    }

    @Test
    void importGrantsImportAndPlanImportView() throws SQLException {
        assertTrue(runTwice(new FrmFormIdPermUpgradeService()).isSuccess());
        // The import service gives u1 and u2 item 4730fc9f000003ae on their own form and item
        // 47150e89000000ac on frm_recplan_impor under their own app, leaving u3 as it was.
        assertEquals(List.of(
                "u1 1VUEMJU4W57X frm_reconciliation_scheme 47150e89000000ac",
                "u1 1VUEMJU4W57X frm_reconciliation_scheme 4730fc9f000003ae",
                "u1 1VUEMJU4W57X frm_recplan_impor 47150e89000000ac",
                "u2 3815fd11000209ac ai_reconciliation_scheme 47150e89000000ac",
                "u2 3815fd11000209ac ai_reconciliation_scheme 4730fc9f000003ae",
                "u2 3815fd11000209ac frm_recplan_impor 47150e89000000ac",
                "u3 1VUEMJU4W57X frm_reconciliation_scheme otheritem"), grants());
    }

    @Test
    void exportGrantsExportOnly() throws SQLException {
        // The export service only adds item 4730fc9f000004ae on each holder's own form.
        assertTrue(runTwice(new FrmPermItemUpgradeService()).isSuccess());
        assertEquals(List.of(
                "u1 1VUEMJU4W57X frm_reconciliation_scheme 47150e89000000ac",
                "u1 1VUEMJU4W57X frm_reconciliation_scheme 4730fc9f000004ae",
                "u2 3815fd11000209ac ai_reconciliation_scheme 47150e89000000ac",
                "u2 3815fd11000209ac ai_reconciliation_scheme 4730fc9f000004ae",
                "u3 1VUEMJU4W57X frm_reconciliation_scheme otheritem"), grants());
    }

    @Test
    void unreachablePermissionStoreFailsTheStep() {
        // With db.sys.url unset, the DB stub's connect throws IllegalStateException, and the step
        // must report this as a failed result rather than throw.
        System.clearProperty("db.sys.url");

        UpgradeResult result = new FrmFormIdPermUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "sys", "upgrade.sql");
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().startsWith("UPGRADE_PERMISSION_ERROR"), result.getErrorInfo());
    }

    private UpgradeResult runTwice(IUpgradeService service) {
        UpgradeResult first = service.beforeExecuteSqlWithResult("1.0", "1", "sys", "upgrade.sql");
        // The first run must succeed, with its error info as the assertion message. The second
        // run's result is returned so the caller can check it as well.
        assertTrue(first.isSuccess(), first.getErrorInfo());
        return service.beforeExecuteSqlWithResult("1.0", "1", "sys", "upgrade.sql");
    }

    private List<String> grants() throws SQLException {
        List<String> grants = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT fholder, fappid, fformid, fpermitemid FROM t_perm_grant ORDER BY 1, 2, 3, 4")) {
            while (resultSet.next()) {
                // Each grant becomes one space-joined line of holder, app, form and permission
                // item.
                grants.add(String.join(" ", resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4)));
            }
        }
        return grants;
    }
}
