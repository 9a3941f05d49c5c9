/*
 * Stand-in for the platform's permission upgrade service, over the grants table t_perm_grant on
 * route sys (DDL in stubs/perm_grant.sql).
 */
package kd.bos.ext.permission.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionUpgradeServiceImpl {

    private static final DBRoute SYS = DBRoute.of("sys");

    /**
     * Grants each of newItems on (newApp, newForm) to every holder of existItem on (existApp,
     * existForm) that does not hold it yet.
     */
    public void addPermItemsByExistPermItem(String existItem, String existForm, String existApp,
                                            String newForm, String newApp, List<String> newItems) {
        String insertSql = "INSERT INTO t_perm_grant(fholder,fappid,fformid,fpermitemid)"
                + " SELECT g.fholder, CAST(? AS VARCHAR), CAST(? AS VARCHAR), CAST(? AS VARCHAR) FROM t_perm_grant g"
                + " WHERE g.fpermitemid = ? AND g.fformid = ? AND g.fappid = ? AND NOT EXISTS ("
                + "SELECT 1 FROM t_perm_grant h WHERE h.fholder = g.fholder AND h.fappid = ? AND h.fformid = ? AND h.fpermitemid = ?)";
        List<Object[]> params = new ArrayList<>(newItems.size());
        for (String newItem : newItems) {
            params.add(new Object[]{newApp, newForm, newItem, existItem, existForm, existApp, newApp, newForm, newItem});
        }
        DB.executeBatch(SYS, insertSql, params);
    }
}
